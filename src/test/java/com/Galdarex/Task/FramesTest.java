/*
 * Checks the 16-byte frame format three ways: the bytes TaskBuilder writes, ConnectThread turning
 * received frames into messages for a main-looper handler, and ConnectWorker.TaskReceiver cutting
 * a raw stream into frames. The handler copies each message into received, because Android
 * recycles a Message once handleMessage returns; tests then wait on or read that list. A
 * ConnectThread a test started is stopped after it by sending STOP to its handler.
 */
package com.Galdarex.Task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.Galdarex.AppTest;
import com.Galdarex.Host;
import com.Galdarex.App.MyApp;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The 16-byte frames: how they are built, cut from the input stream and read into messages. */
public class FramesTest extends AppTest {
	private final List<Message> received = new ArrayList<Message>();
	private final Handler ui = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// copyFrom takes what and a copy of the data Bundle before the original goes back to
			// the pool.
			Message copy = new Message();
			copy.copyFrom(msg);
			received.add(copy);
		}
	};
	/**
	 * Only the reply test sets this; elsewhere it stays null and stop() does nothing.
	 */
	private ConnectThread thread;

	@After
	public void stop() {
		if (thread != null) thread.getHandler().sendEmptyMessage(ConnectThread.STOP);
	}

	/**
	 * Builds a 16-byte frame from the given leading bytes and zero-fills the rest; ints let 0xFA
	 * be written without casts, and the cast keeps the low 8 bits.
	 */
	private static byte[] frame(int... b) {
		byte[] f = new byte[16];
		for (int i = 0; i < b.length; i++) f[i] = (byte) b[i];
		return f;
	}

	@Test
	public void buildTaskPadsDataAndSumsTheChecksum() {
		// Layout: head FA AF, 01, command, 11 data bytes at 4 to 14, and at 15 the low byte of the
		// sum of bytes 0 to 14; here FA+AF+01+01 is 0x1AB, giving AB.
		assertArrayEquals(frame(0xFA, 0xAF, 0x01, 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0xAB),
				TaskBuilder.buildTask((byte) 0x01));
		byte[] levels = TaskBuilder.buildTask((byte) 0x03, new byte[]{70, 10});
		assertEquals(70, levels[4]);
		assertEquals(10, levels[5]);
		assertEquals(0, levels[6]);
		assertEquals((byte) (0xFA + 0xAF + 0x01 + 0x03 + 70 + 10), levels[15]);
		// Twelve data bytes do not fit the 11 slots, so buildTask gives null.
		assertNull(TaskBuilder.buildTask((byte) 0x03, new byte[12]));
		byte[] full = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
		// 1 to 11 sum to 66, which holds only if byte 14, holding 11, is in the sum.
		assertEquals("the last data byte counts", (byte) (0xFA + 0xAF + 0x01 + 0x03 + 66), TaskBuilder.buildTask((byte) 0x03, full)[15]);
	}

	@Test
	public void buildTask1CarriesThePhoneAddressAndTheActivationFlag() {
		// For 0x30, byte 4 is 01, byte 5 stays 0 and bytes 6 to 10 must be 11 22 AA BB CC; the
		// checksum covers all of them.
		byte[] activate = TaskBuilder.buildTask1((byte) 0x30);
		assertArrayEquals(frame(0xFA, 0xAF, 0x01, 0x30, 0x01, 0x00, 0x11, 0x22, 0xAA, 0xBB, 0xCC, 0, 0, 0, 0,
				0xFA + 0xAF + 0x01 + 0x30 + 0x01 + 0x11 + 0x22 + 0xAA + 0xBB + 0xCC), activate);
		assertEquals("only 0x30 sets the flag", 0, TaskBuilder.buildTask1((byte) 0x04)[4]);
		byte[] full = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5};
		assertEquals("the last data byte counts", (byte) (0xFA + 0xAF + 0x01 + 0x04 + 0x11 + 0x22 + 0xAA + 0xBB + 0xCC + 5), TaskBuilder.buildTask1((byte) 0x04, full)[15]);
		// After the buildTask1 calls, plain buildTask must still give zero data; FA+AF+01+31 is
		// 0x1DB, giving DB.
		assertArrayEquals("the shared zero data stays zero", frame(0xFA, 0xAF, 0x01, 0x31, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0xDB),
				TaskBuilder.buildTask((byte) 0x31));
	}

	@Test
	public void repliesBecomeStateReportsCommandRepliesOrErrors() {
		// getHandler() can still be null just after start, so the test waits for it before
		// sending.
		thread = new ConnectThread(ui);
		thread.start();
		Host.await("the connection thread", () -> thread.getHandler() != null);
		// A 0x31 reply flagged ED becomes a state report; bytes 5 to 8 are is_open, is_active,
		// white and warm. The next three test a command reply, a wrong flag and a reversed head.
		receive(frame(0xFA, 0xAF, 0x01, 0x31, 0xED, 1, 0, 70, 10));
		receive(frame(0xFA, 0xAF, 0x01, 0x02, 0xED));
		receive(frame(0xFA, 0xAF, 0x01, 0x02, 0xC3));
		receive(frame(0xAF, 0xFA, 0x01, 0x02, 0xED));
		Host.await("four messages", () -> received.size() == 4);

		Message state = received.get(0);
		assertEquals(1, state.what);
		// The address comes from the message, not the frame.
		assertEquals("20:15:03:00:00:40", state.getData().getString("address"));
		assertEquals(1, state.getData().getInt("is_open"));
		assertEquals(0, state.getData().getInt("is_active"));
		assertEquals(70, state.getData().getInt("power"));
		assertEquals(10, state.getData().getInt("power_warm"));
		assertEquals(0, received.get(1).what);
		assertEquals(0x02, received.get(1).getData().getInt("cmd"));
		assertEquals("not ED: an error", 3, received.get(2).what);
		assertEquals("a bad head: an error", 3, received.get(3).what);
	}

	/**
	 * Feeds a frame as if read from a light, in the same RECEIVE form the receiver sends.
	 */
	private void receive(byte[] task) {
		Message m = new Message();
		m.what = ConnectThread.RECEIVE;
		m.getData().putByteArray("task", task);
		m.getData().putString("address", "20:15:03:00:00:40");
		thread.getHandler().sendMessage(m);
	}

	@Test
	public void receiverCutsTheStreamIntoFramesAndReportsTheLinkGone() throws Exception {
		final byte[] first = frame(0xFA, 0xAF, 0x01, 0x01, 0xED);
		final byte[] second = frame(0xFA, 0xAF, 0x01, 0x02, 0xED);
		// middle is bytes 10 to 15 of first followed by bytes 0 to 3 of second, so no read lines
		// up with a frame edge.
		byte[] middle = new byte[10];
		System.arraycopy(first, 10, middle, 0, 6);
		System.arraycopy(second, 0, middle, 6, 4);
		// What each read returns: noise, then two frames split across reads; then the link fails, or
		// its stream ends.
		final byte[][] reads = {{0x11, 0x22}, Arrays.copyOf(first, 10), middle, Arrays.copyOfRange(second, 4, 16)};
		// Runs twice: the stream throws after the last chunk, or returns -1; both must end in one
		// DISCONNECT.
		for (final boolean ends : new boolean[]{false, true}) {
			received.clear();
			InputStream link = new InputStream() {
				int next;

				@Override
				public int read() {
					// Only the bulk read works, so the receiver must read through read(byte[],
					// int, int).
					throw new UnsupportedOperationException();
				}

				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					if (next == reads.length && ends) return -1;
					if (next == reads.length) throw new IOException("link closed");
					// len is ignored, so each read assumes room for the whole chunk, at most 12
					// bytes.
					System.arraycopy(reads[next], 0, b, off, reads[next].length);
					return reads[next++].length;
				}
			};
			// TaskReceiver is an inner class, so it is created on a ConnectWorker instance.
			ConnectWorker.TaskReceiver receiver = new ConnectWorker(ui).new TaskReceiver("HTSL", "20:15:03:00:00:41", link, ui);
			MyApp.APP_STATE = 0;
			receiver.start();
			receiver.join(5000);
			MyApp.APP_STATE = -1;
			// Messages the receiver posted reach ui only when the main looper runs.
			Host.idle();
			// The two noise bytes give no message; the two frames come out whole, then the
			// DISCONNECT.
			assertEquals(3, received.size());
			assertEquals(ConnectThread.RECEIVE, received.get(0).what);
			assertArrayEquals(first, received.get(0).getData().getByteArray("task"));
			assertArrayEquals(second, received.get(1).getData().getByteArray("task"));
			assertEquals("the connection thread drops the link", ConnectThread.DISCONNECT, received.get(2).what);
		}
	}
}
