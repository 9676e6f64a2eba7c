package com.telnovel.palmplay.thirdlauncher;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads the comment of an APK's zip "end of central directory" record, where a v1-signed APK can
 * carry its channel configuration without breaking the signature.
 */
public class V1SchemeUtil {

	private static final int EOCD_SIGNATURE = 0x06054b50;
	/** Size of the end of central directory record without its comment. */
	private static final int EOCD_LENGTH = 22;
	private static final int MAX_COMMENT_LENGTH = 0xffff;

	/**
	 * The APK's zip comment as UTF-8 text, "" when it has none, or null when the file is not a zip
	 * archive (no end of central directory record).
	 */
	public static String readChannel(File file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			long fileLength = raf.length();
			if (fileLength < EOCD_LENGTH) {
				return null;
			}
			int tailLength = (int) Math.min(fileLength, EOCD_LENGTH + MAX_COMMENT_LENGTH);
			byte[] tail = new byte[tailLength];
			raf.seek(fileLength - tailLength);
			raf.readFully(tail);
			// The record is the last one whose comment length reaches exactly to the end of file.
			for (int pos = tailLength - EOCD_LENGTH; pos >= 0; pos--) {
				if (readIntLE(tail, pos) != EOCD_SIGNATURE) {
					continue;
				}
				int commentLength = readShortLE(tail, pos + 20);
				if (pos + EOCD_LENGTH + commentLength == tailLength) {
					return new String(tail, pos + EOCD_LENGTH, commentLength, StandardCharsets.UTF_8);
				}
			}
			return null;
		} finally {
			raf.close();
		}
	}

	private static int readIntLE(byte[] b, int pos) {
		return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff) << 16 | (b[pos + 3] & 0xff) << 24;
	}

	private static int readShortLE(byte[] b, int pos) {
		return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8;
	}
}
