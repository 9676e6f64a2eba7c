/*
 * Static storage helpers. isExternalShared reports whether primary external storage is in the
 * MEDIA_SHARED state. The size methods multiply a StatFs block count by its block size. getStatFs
 * builds a StatFs for the data directory, so callers normally pass its result into either size
 * method.
 */
package com.telnovel.palmplay.manager;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class ExternalStorageStateManager {

	public static boolean isExternalShared() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_SHARED.equals(state)) {
			return true;
		}
		return false;
	}

	public static long getAvailableInternalMemorySize(StatFs stat) {
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both factors are held in long before multiplying, which avoids int overflow. Example:
		// 1,000,000 available blocks of 4096 bytes gives 4,096,000,000 bytes, more than an int can
		// hold.
		return availableBlocks*blockSize;
	}

	public static long getTotalInternalMemorySize(StatFs stat) {
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}
	
	public static StatFs getStatFs() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		return stat;
	}

}
