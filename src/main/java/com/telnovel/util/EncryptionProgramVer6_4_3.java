package com.telnovel.util;

import com.telnovel.util.log.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

/**
 * The storage format of paid videos. A paid video is kept scrambled so that no player can use it
 * as it is: its first bytes are XOR-ed with a key stream and a trailer is appended that holds the
 * coin price, the item type, the scrambled length and a magic mark. Playback decrypts the file
 * (getting the coin back), and encrypts it again once the player has opened it.
 *
 * Trailer (big-endian, 20 bytes at the end of the file):
 * coin (int), type (int), scrambled length (int), magic (8 bytes).
 */
public class EncryptionProgramVer6_4_3 {

	private static final byte[] MAGIC = {'E', 'N', 'C', 'V', '0', '6', '4', '3'};
	private static final int TRAILER_LENGTH = 4 + 4 + 4 + MAGIC.length;
	/** How much of the start of the file is scrambled: enough to hide the container's header. */
	private static final int SCRAMBLE_LENGTH = 4096;
	private static final long KEY_SEED = 0x5f3759df6a09e667L;

	/** Whether the file carries the paid-video trailer. The type is not needed to tell. */
	public static boolean isEncryption(File file, int type) {
		if (file == null || !file.isFile() || file.length() < TRAILER_LENGTH) {
			return false;
		}
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			return readTrailer(raf) != null;
		} catch (IOException e) {
			LogUtils.e(e);
			return false;
		} finally {
			close(raf);
		}
	}

	/**
	 * Scrambles the file with the coin price. Free items (coin 0 or less) and files that are
	 * already encrypted are left as they are.
	 */
	public static void encryption(File file, int type, int coin) {
		if (coin <= 0 || file == null || !file.isFile() || isEncryption(file, type)) {
			return;
		}
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "rw");
			long length = raf.length();
			int scrambled = (int) Math.min(SCRAMBLE_LENGTH, length);
			xorRange(raf, scrambled, coin);
			raf.seek(length);
			raf.writeInt(coin);
			raf.writeInt(type);
			raf.writeInt(scrambled);
			raf.write(MAGIC);
		} catch (IOException e) {
			LogUtils.e(e);
		} finally {
			close(raf);
		}
	}

	/**
	 * Restores an encrypted file to the plain video and returns its coin price; a file that is not
	 * encrypted is left as it is and gives 0.
	 */
	public static int decryption(File file, int type) {
		if (file == null || !file.isFile()) {
			return 0;
		}
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "rw");
			int[] trailer = readTrailer(raf);
			if (trailer == null) {
				return 0;
			}
			int coin = trailer[0];
			int scrambled = trailer[2];
			raf.setLength(raf.length() - TRAILER_LENGTH);
			xorRange(raf, scrambled, coin);
			return coin;
		} catch (IOException e) {
			LogUtils.e(e);
			return 0;
		} finally {
			close(raf);
		}
	}

	/** {coin, type, scrambled length}, or null when the file has no valid trailer. */
	private static int[] readTrailer(RandomAccessFile raf) throws IOException {
		long length = raf.length();
		if (length < TRAILER_LENGTH) {
			return null;
		}
		raf.seek(length - TRAILER_LENGTH);
		int coin = raf.readInt();
		int type = raf.readInt();
		int scrambled = raf.readInt();
		byte[] magic = new byte[MAGIC.length];
		raf.readFully(magic);
		for (int i = 0; i < MAGIC.length; i++) {
			if (magic[i] != MAGIC[i]) {
				return null;
			}
		}
		if (scrambled < 0 || scrambled > length - TRAILER_LENGTH) {
			return null;
		}
		return new int[]{coin, type, scrambled};
	}

	/** XOR-s the first count bytes with the key stream of the coin; applying it twice restores them. */
	private static void xorRange(RandomAccessFile raf, int count, int coin) throws IOException {
		byte[] data = new byte[count];
		raf.seek(0);
		raf.readFully(data);
		byte[] key = new byte[count];
		new Random(KEY_SEED ^ coin).nextBytes(key);
		for (int i = 0; i < count; i++) {
			data[i] ^= key[i];
		}
		raf.seek(0);
		raf.write(data);
	}

	private static void close(RandomAccessFile raf) {
		if (raf != null) {
			try {
				raf.close();
			} catch (IOException e) {
				LogUtils.e(e);
			}
		}
	}
}
