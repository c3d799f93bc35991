/*
 * Builds fixed 16-byte command frames for a light controller: two header bytes, a target byte
 * always set to the Bluetooth controller type, a command byte, eleven zero-padded data bytes and a
 * one-byte additive checksum. buildTask packs the caller's data as given. buildTask1 also writes
 * six bytes, parsed from the string returned by ConnectWorker.getAddress, into data positions 1 to
 * 6. The flag constants and the hex-dump helper are for reading replies.
 */
package com.Galdarex.Task;

import java.util.Arrays;

public class TaskBuilder {
	public static final byte HEAD0 = (byte) 0xFA;
	public static final byte HEAD1 = (byte) 0xAF;
	public static final byte OPEN_LIGHT_CMD = 0x01;
	public static final byte CLOSE_LIGHT_CMD = 0x02;
	public static final byte ADJUST_LIGHT_CMD = 0x03;
	public static final byte BT_ADDRESS_CMD = 0x04;
	public static final byte AUTO_INDUCT_CMD = 0x30;
	public static final byte CHECK_STATE_CMD = 0x31;

	public static final byte BLUETOOTH_LIGHT_CONTROLER = 0x01; // 蓝牙光源控制器
	public static final byte WIFI_LIGHT_CONTROLER = 0x02; // WiFi光源控制器
	public static final byte CARRIER_LIGHT_CONTROLER = 0x03; // 载波光源控制器

	public static final byte SUCCESS_FLAG = (byte) 0xED;
	public static final byte HEAD_ERROR_FLAG = (byte) 0xC1;
	public static final byte TASK_ERROR_FLAG = (byte) 0xC3;
	public static final byte CHECKSUM_ERROR_FLAG = (byte) 0xC6;
	public static final byte READ_DATA_ERROR_FLAG = (byte) 0xC5;
	public static final byte WRITE_DATA_ERROR_FLAG = (byte) 0xC4;
	public static final byte WRITE_TIME_ERROR_FLAG = (byte) 0xC8;
	public static final byte READ_TIME_ERROR_FLAG = (byte) 0xC7;
	public static final byte ADDRESS_ERROR = (byte) 0xC2;
	public static final byte NO_BLUETOOTH_ADDRESS_FLAG = (byte) 0xCD;
	public static final byte CANCEL_FAIL_ABSENT_FLAG = (byte) 0xCC;
	public static final byte STORE_FAIL_EXIST_FLAG = (byte) 0xCB;
	public static final byte STORE_FAIL_FULL_FLAG = (byte) 0xCA;

	/**
	 * Shared all-zero payload used when no data is passed; buildTask only reads it, while
	 * buildTask1 clones it because it writes the address into it.
	 */
	private final static byte[] zeroData = new byte[11];

	/**
	 * 
	 * @param cmd
	 *            服务ID
	 */
	public static byte[] buildTask(byte cmd) {
		return buildTask(cmd, null);
	}

	/**
	 * 
	 * @param cmd
	 *            服务ID
	 * @param data
	 *            用户数据
	 */
	public static byte[] buildTask(byte cmd, byte[] data) {
		byte[] task = new byte[16];

		// No.0 HEAD byte
		task[0] = HEAD0;
		// No.1 HEAD byte
		task[1] = HEAD1;

		// No.2 target byte
		task[2] = BLUETOOTH_LIGHT_CONTROLER;

		// No.3 command byte
		task[3] = cmd;

		if (data == null) {
			data = zeroData;
		}

		int dataLenth = data.length;
		// Payloads longer than 11 bytes give null; shorter ones fill bytes 4 onward and zeros fill
		// the rest up to byte 14.
		if (dataLenth <= 11) {
			for (int i = 0; i < dataLenth; i++) {
				task[i + 4] = data[i]; // No.4 - No.14 DATA byte
			}
			if (dataLenth < 11) {
				for (int i = 0; i < 11 - dataLenth; i++) {
					task[dataLenth + 4 + i] = 0;
				}
			}
			// No.15 CHECKSUM byte
			int checksum = 0;
			// Sums bytes 0 to 14 and keeps the low 8 bits, e.g. header FA+AF, target 01, cmd 01
			// and zero data give 427, so byte 15 is 0xAB.
			for (int i = 0; i < task.length - 1; i++) {
				checksum += task[i];
			}
			task[15] = (byte) checksum;
			return task;
		} else {
			return null;
		}
	}

	/**
	 * Static state set by buildTask1 and kept between calls, so all callers share it.
	 */
	private static byte addressByte1;
	private static byte addressByte2;
	private static byte addressByte3;
	private static byte addressByte4;
	private static byte addressByte5;
	private static byte addressByte6;

	public static byte[] buildTask1(byte cmd) {
		return buildTask1(cmd, null);
	}

	public static byte[] buildTask1(byte cmd, byte[] data) {
		byte[] task = new byte[16];

		// No.0 HEAD byte
		task[0] = HEAD0;
		// No.1 HEAD byte
		task[1] = HEAD1;

		// No.2 target byte
		task[2] = BLUETOOTH_LIGHT_CONTROLER;

		// No.3 command byte
		task[3] = cmd;

		if (data == null) {
			// 使用副本，避免地址写入共享的 zeroData
			data = zeroData.clone();
		}

		// Digit pairs are read at indices 0-1, 3-4 and so on up to 15-16, so the string needs at
		// least 17 characters, with one separator between pairs.
		String btaddr = ConnectWorker.getAddress(ConnectWorker.btAddress);// 获取蓝牙地址

		// 将地址字符串转换为字符数组
		char[] chars = ConnectWorker.getChars(btaddr);

		// Each hex character is turned into its value in place; the bytes are rebuilt on every
		// pass and end up final once all characters are converted, e.g. "1A" gives 1*16+10 = 0x1A.
		for (int i = 0; i < btaddr.length(); i++) {
			if ('0' <= chars[i] && chars[i] <= '9') {
				chars[i] = (char) (chars[i] - '0');
			}
			if ('A' <= chars[i] && chars[i] <= 'F') {
				chars[i] = (char) (chars[i] - 'A' + 10);
			}
			if ('a' <= chars[i] && chars[i] <= 'f') {
				chars[i] = (char) (chars[i] - 'a' + 10);
			}

			// 将每两个十六进制字符合并为一个地址字节
			addressByte1 = (byte) (chars[0] * 16 + chars[1]);
			addressByte2 = (byte) (chars[3] * 16 + chars[4]);
			addressByte3 = (byte) (chars[6] * 16 + chars[7]);
			addressByte4 = (byte) (chars[9] * 16 + chars[10]);
			addressByte5 = (byte) (chars[12] * 16 + chars[13]);
			addressByte6 = (byte) (chars[15] * 16 + chars[16]);
		}

		// 将分析得到的6个地址字节，依次拷贝到任务数据中
		byte[] address =
				{ addressByte1, addressByte2, addressByte3, addressByte4, addressByte5, addressByte6 };
		// Writes into the caller's array when one is given, which then needs at least 7 bytes or
		// arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(address, 0, data, 1, 6);
		int dataLenth = data.length;
		if (dataLenth <= 11) {
			for (int i = 0; i < dataLenth; i++) {
				task[i + 4] = data[i]; // No.4 - No.14 DATA byte
			}
			if (dataLenth < 11) {
				for (int i = 0; i < 11 - dataLenth; i++) {
					task[dataLenth + 4 + i] = 0;
				}
			}

			// Set after the copy and before the checksum, so the checksum covers this forced first
			// data byte.
			if (cmd == AUTO_INDUCT_CMD) {
				task[4] = 0x01;
			}

			// No.15 CHECKSUM byte
			int checksum = 0;
			for (int i = 0; i < task.length - 1; i++) {
				checksum += task[i];
			}
			task[15] = (byte) checksum;
			System.out.println("-------发送蓝牙命令---" + Arrays.toString(task));
			return task;
		} else {
			return null;
		}
	}

	/**
	 * 将字节数组转换为以空格分隔的十六进制字符串
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		// Null or empty input gives null, not an empty string.
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// The mask maps negative bytes to 0-255, e.g. 0xFA gives "fa ", and 0x05 is padded to
			// "05 "; every byte, including the last, is followed by a space.
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv + " ");
		}
		return stringBuilder.toString();
	}

}
