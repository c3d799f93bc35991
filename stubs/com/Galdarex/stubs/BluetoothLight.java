/*
 * Lights live in one static map keyed by address, so a test brings one in range before the app
 * connects and clear() empties the map between tests; each attached link gets a daemon thread that
 * reads whole 16-byte frames and writes one reply per frame.
 */
package com.Galdarex.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a Bluetooth smart light (a device, not rebuilt). It keeps its own is_open,
 * is_active, white and warm levels, applies the 16-byte frames it is sent (0x01 on, 0x02 off,
 * 0x03 levels, 0x30 activation, 0x31 state query) and answers each frame with a 16-byte reply:
 * FA AF 01 cmd flag is_open is_active white warm, zeros, checksum. The flag is ED on success,
 * C1 for a bad head, C6 for a bad checksum and C3 for an unknown command.
 */
public class BluetoothLight {
	private static final Map<String, BluetoothLight> inRange = new ConcurrentHashMap<String, BluetoothLight>();

	public final String address;
	public volatile int isOpen, isActive, white, warm;
	/** The command byte of every frame received, in order. */
	public final List<Integer> commands = Collections.synchronizedList(new ArrayList<Integer>());

	private BluetoothLight(String address) {
		this.address = address;
	}

	public static BluetoothLight bringInRange(String address) {
		BluetoothLight light = new BluetoothLight(address);
		inRange.put(address, light);
		return light;
	}

	/** The light at this address, or null when none is in range. */
	public static BluetoothLight inRange(String address) {
		return address == null ? null : inRange.get(address);
	}

	public static void clear() {
		inRange.clear();
	}

	/** Serves one RFCOMM link until the phone closes its end. */
	public void attach(final InputStream fromPhone, final OutputStream toPhone) {
		Thread t = new Thread("light " + address) {
			@Override
			public void run() {
				byte[] frame = new byte[16];
				try {
					while (true) {
						for (int n = 0; n < 16; ) {
							int r = fromPhone.read(frame, n, 16 - n);
							if (r < 0) return;
							n += r;
						}
						toPhone.write(answer(frame));
						toPhone.flush();
					}
				} catch (IOException e) {
					// The link is gone.
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	byte[] answer(byte[] f) {
		int cmd = f[3] & 0xFF;
		commands.add(cmd);
		byte flag = (byte) 0xED;
		if (f[0] != (byte) 0xFA || f[1] != (byte) 0xAF) {
			flag = (byte) 0xC1;
		} else if (sum(f, 15) != f[15]) {
			flag = (byte) 0xC6;
		} else if (cmd == 0x01) {
			isOpen = 1;
		} else if (cmd == 0x02) {
			isOpen = 0;
		} else if (cmd == 0x03) {
			white = f[4];
			warm = f[5];
		} else if (cmd == 0x30) {
			isActive = f[4] == 0x01 ? 1 : 0;
		} else if (cmd != 0x31) {
			flag = (byte) 0xC3;
		}
		byte[] reply = {(byte) 0xFA, (byte) 0xAF, 0x01, (byte) cmd, flag,
				(byte) isOpen, (byte) isActive, (byte) white, (byte) warm, 0, 0, 0, 0, 0, 0, 0};
		reply[15] = sum(reply, 15);
		return reply;
	}

	private static byte sum(byte[] b, int length) {
		int s = 0;
		for (int i = 0; i < length; i++) s += b[i];
		return (byte) s;
	}
}
