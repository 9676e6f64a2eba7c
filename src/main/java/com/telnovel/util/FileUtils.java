/*
 * Static helpers for copying, creating, deleting and measuring files, choosing a storage volume
 * with free space, storing objects with Java serialization, and formatting byte counts as short
 * size strings. The class keeps no mutable state; the only shared values are the binary unit
 * constants and the directory names. The storage helpers work together: getStoragePath lists
 * candidate volumes, getAppLocalDir and hasEnoughDiskSpace walk that list, and getAvailableBytes
 * checks free space on each. The put overloads write files that the getAsObject and
 * getAsListObject methods read back, so a file must be read with the method that matches how it
 * was written.
 */
package com.telnovel.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.util.log.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileUtils {

	public static final String APP_DIR = "Palmstore";
	/**
	 * Relative path "Palmstore/Ringtone" with the platform separator; callers must resolve it
	 * against a storage root.
	 */
	public static final String RINGTONE_DIR = APP_DIR + File.separator + "Ringtone";

	public static final long UNIT_1_B = 1;
	/**
	 * Units are binary, so 1 KB is 1024 bytes and 1 GB is 1073741824 bytes.
	 */
	public static final long UNIT_1_KB = 1024 * UNIT_1_B;// 1KB
	public static final long UNIT_1_MB = 1024 * UNIT_1_KB;// 1MB
	public static final long UNIT_1_GB = 1024 * UNIT_1_MB;// 1GB

	public static final String RINGTONE_SUFFIX = ".mp3";

	/**
	 * Returns newPath when the copy succeeds and also when oldPath does not exist, in which case
	 * nothing is copied; returns "" if any step throws.
	 */
	public static String copyFile(String oldPath, String newPath) {
		try {
			int byteread = 0;
			File oldFile = new File(oldPath);
			if (oldFile.exists()) { //文件存在时
				File newFile = new File(newPath);
				if (!newFile.exists()) { //如果文件不存在
					// Creating the target first also creates its missing parent directories, so
					// the FileOutputStream below can open it.
					createNewFile(newFile);
				}
				// The nested try/finally blocks close the output stream before the input stream,
				// and close both even when a read or write fails.
				InputStream inStream = new FileInputStream(oldPath); //读入原文件
				try {
					FileOutputStream fs = new FileOutputStream(newPath);
					try {
						byte[] buffer = new byte[1444];
						while ((byteread = inStream.read(buffer)) != -1) {
							fs.write(buffer, 0, byteread);
						}
					} finally {
						fs.close();
					}
				} finally {
					inStream.close();
				}
			}
			return newPath;
		} catch (Exception e) {
			newPath = "";
		}
		return newPath;
	}

	/**
	 * Returns the same File whether it already existed or was just created; returns null only when
	 * createNewFile throws an IOException. A null argument is returned as null.
	 */
	public static File createNewFile(File file) {
		File newFile = file;
		if (newFile != null && !newFile.exists()) {
			if (!newFile.getParentFile().exists()) {
				newFile.getParentFile().mkdirs();
			}
			try {
				newFile.createNewFile();
			} catch (IOException e) {
				LogUtils.e(e);
				newFile = null;
			}
		}
		return newFile;
	}

	/**
	 * Deletes everything below fileDir recursively but leaves fileDir itself in place; children
	 * are emptied before each directory is deleted, because File.delete only removes an empty
	 * directory.
	 */
	public static void deleteAllFiles(File fileDir) {
		File[] list = fileDir.listFiles();
		if (list != null) {
			for (File file : list) {
				if (file.isDirectory()) {
					deleteAllFiles(file);
					try {
						file.delete();
					} catch (Exception exc) {

					}
				} else {
					if (file.exists()) {
						// For a plain file listFiles returns null, so this call returns at once
						// and the file is then deleted.
						deleteAllFiles(file);
						try {
							file.delete();
						} catch (Exception exc) {

						}
					}
				}
			}
		}
	}

	/**
	 * Returns true only if the file existed and File.delete reported success; null or a missing
	 * file gives false.
	 */
	public static boolean deleteFile(File file) {
		if (file != null && file.exists()) {
			try {
				return file.delete();
			} catch (Exception npe) {
				LogUtils.e(npe);
			}
		}
		return false;
	}

	/**
	 * An empty path gives false, but a path that does not exist gives true, because the goal of
	 * the file being absent is already met.
	 */
	public static boolean deleteFile(String path) {
		try {
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				if (file != null && file.exists()) {
					return file.delete();
				}
				return true;
			}
		} catch (Exception npe) {
			LogUtils.e(npe);
		}
		return false;
	}

	/**
	 * Picks a root directory for app files: the primary external storage when it is mounted,
	 * otherwise the first volume from getStoragePath that qualifies. Returns null when the primary
	 * storage is unmounted and no volumes are listed.
	 */
	public static File getAppLocalDir(Context context) {
		File localDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			localDir = Environment.getExternalStorageDirectory();
		} else {
			String[] storageList = getStoragePath(context, true);
			if (storageList != null && storageList.length > 0) {
				// falls back to the last storage path when none qualifies
				for (String storagePath : storageList) {
					localDir = new File(storagePath);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(localDir))) {
							break;
						}
					} else if (getAvailableBytes(localDir) / 1024 / 1024 > 3) {
						break;
					}
				}
			}
		}
		return localDir;
	}

	/**
	 * Reads objects written one after another by put(File, List) and keeps reading until the
	 * underlying file stream reports no bytes left. A file that holds only the stream header gives
	 * an empty list; any failure, such as a missing file or a ClassCastException, gives null.
	 */
	public static <T> List<T> getAsListObject(File file) {
		long begin = System.currentTimeMillis();
		if (file != null) {
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			List<T> result = null;
			try {
				fis = new FileInputStream(file);
				ois = new ObjectInputStream(fis);
				result = new ArrayList<>();
				while (fis.available() > 0) {
					result.add((T) ois.readObject());
				}
				LogUtils.e("从" + file.getAbsolutePath() + "加载数据耗时" + (System.currentTimeMillis() - begin) + "毫秒。");
			} catch (Exception npe) {
				result = null;
				LogUtils.e(npe);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException ioExc) {
						LogUtils.e(ioExc);
					}
				}
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException ioExc) {
						LogUtils.e(ioExc);
					}
				}
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Reads one object written by put(File, T). Returns null when nothing follows the stream
	 * header, when the file is null, or when reading fails.
	 */
	public static <T> T getAsObject(File file) {
		long begin = System.currentTimeMillis();
		if (file != null) {
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			T result = null;
			try {
				fis = new FileInputStream(file);
				ois = new ObjectInputStream(fis);
				if (fis.available() > 0) {
					result = (T) ois.readObject();
				}
				LogUtils.e("从" + file.getAbsolutePath() + "加载数据耗时" + (System.currentTimeMillis() - begin) + "毫秒。");
			} catch (Exception npe) {
				result = null;
				LogUtils.e(npe);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException ioExc) {
						LogUtils.e(ioExc);
					}
				}
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException ioExc) {
						LogUtils.e(ioExc);
					}
				}
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Returns 0 for a null or missing path, so callers treat an unknown location as full.
	 */
	public static long getAvailableBytes(File path) {
		long availableBytes = 0;
		if (path != null && path.exists()) {
			StatFs fileStats = new StatFs(path.getAbsolutePath());
			if (Build.VERSION.SDK_INT <= 17) {
				// The cast to long comes before the multiply, so block count times block size
				// cannot overflow int on large volumes.
				availableBytes = (long) fileStats.getAvailableBlocks() * fileStats.getBlockSize();
			} else {
				availableBytes = fileStats.getAvailableBytes();
			}
		}
		return availableBytes;
	}

	public static double getDataDirFreeMBytes(Context context) {
		StatFs statFs = new StatFs(context.getDataDir().getAbsolutePath());
		// The division is done on longs, so the MB count is truncated to a whole number before it
		// is widened to double; 1.9 MB reads as 1.0.
		return statFs.getFreeBytes() / UNIT_1_MB;
	}

	public static double getExternalStorageFreeMBytes() {
		double result = 0;
		// Returns 0 when the primary external storage is not mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sdcardStatFs = new StatFs(sdcardDir.getAbsolutePath());
			long freeBytes;
			if (Build.VERSION.SDK_INT <= 17) {
				// On API 17 and below this counts blocks available to apps; newer levels use
				// getFreeBytes, which also counts blocks reserved for the system, so the two
				// branches can differ slightly.
				freeBytes = (long) sdcardStatFs.getAvailableBlocks() * sdcardStatFs.getBlockSize();
			} else {
				freeBytes = sdcardStatFs.getFreeBytes();
			}
			result = freeBytes / UNIT_1_MB;
		}
		return result;
	}

	public static double getExternalStorageTotalMBytes() {
		double total = 0;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sdcardStatFs = new StatFs(sdcardDir.getAbsolutePath());
			long totalBytes;
			if (Build.VERSION.SDK_INT <= 17) {
				totalBytes = (long) sdcardStatFs.getBlockCount() * sdcardStatFs.getBlockSize();
			} else {
				totalBytes = sdcardStatFs.getTotalBytes();
			}
			// Long division again truncates to whole MB before the result becomes a double.
			total = totalBytes / UNIT_1_MB;
		}
		return total;
	}

	/**
	 * Chooses the unit by strict greater-than tests, so a size equal to a boundary falls to the
	 * smaller unit: exactly 1073741824 bytes gives "1024.0M". Sizes up to 1 MB are shown as whole
	 * KB by truncation, so 1536 bytes gives 1.50 and then "1K", and 500 bytes gives "0K".
	 */
	public static String getFileSizeMapUnit(long sizeBytes, boolean spaceBetweenNumberAndUnit) {
		String sizeString = "";
		if (sizeBytes > UNIT_1_GB) {
			BigDecimal fileSizeUnit = getFileUnit(sizeBytes);
			sizeString = String.valueOf(fileSizeUnit.floatValue()) + (spaceBetweenNumberAndUnit ? " " : "") + "G";
		} else if (sizeBytes > UNIT_1_MB) {
			BigDecimal fileSizeUnit = getFileUnit(sizeBytes);
			sizeString = String.valueOf(fileSizeUnit.floatValue()) + (spaceBetweenNumberAndUnit ? " " : "") + "M";
		} else if (sizeBytes > 0) {
			BigDecimal fileSizeUnit = getFileUnit(sizeBytes);
			sizeString = String.valueOf(fileSizeUnit.intValue()) + (spaceBetweenNumberAndUnit ? " " : "") + "K";
		} else {
			sizeString = "0" + (spaceBetweenNumberAndUnit ? " " : "") + "K";
		}
		return sizeString;
	}

	/**
	 * Divides by the largest unit that the size exceeds and rounds half up to two decimals; sizes
	 * of 1 KB or less still divide by KB, so 512 bytes gives 0.50. Zero and negative sizes give 0.
	 */
	public static BigDecimal getFileUnit(long sizeBytes) {
		BigDecimal result = new BigDecimal(sizeBytes);
		if (sizeBytes > UNIT_1_GB) {
			result = result.divide(new BigDecimal(UNIT_1_GB), 2, BigDecimal.ROUND_HALF_UP);
		} else if (sizeBytes > UNIT_1_MB) {
			result = result.divide(new BigDecimal(UNIT_1_MB), 2, BigDecimal.ROUND_HALF_UP);
		} else if (sizeBytes > UNIT_1_KB) {
			result = result.divide(new BigDecimal(UNIT_1_KB), 2, BigDecimal.ROUND_HALF_UP);
		} else if (sizeBytes > 0) {
			result = result.divide(new BigDecimal(UNIT_1_KB), 2, BigDecimal.ROUND_HALF_UP);
		} else {
			result = BigDecimal.ZERO;
		}
		return result;
	}

	/**
	 * Uses less-than bounds, unlike getFileSizeMapUnit, so exactly 1048576 bytes gives "1.0M"; the
	 * value is rounded half up to two decimals, so 1536 bytes gives "1.5K".
	 */
	public static String getSizeName(long size) {
		double result = 0;
		String sizeName = "";
		if (size < 1024 * 1024) {
			result = size / 1024d;
			sizeName = "K";
		} else if (size < 1024 * 1024 * 1024) {
			result = size / (1024d * 1024d);
			sizeName = "M";
		} else {
			result = size / (1024d * 1024d * 1024d);
			sizeName = "G";
		}
		result = new BigDecimal(result).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		return result + sizeName;
	}

	/**
	 * Adding 0.5 before the int cast rounds a non-negative value half up to a whole number: 1536
	 * bytes is 1.5 KB, which gives "2K".
	 */
	public static String getSizeNameNoFloat(long size) {
		double result = 0;
		String sizeName = "";
		if (size < 1024 * 1024) {
			result = size / 1024d;
			sizeName = "K";
		} else if (size < 1024 * 1024 * 1024) {
			result = size / (1024d * 1024d);
			sizeName = "M";
		} else {
			result = size / (1024d * 1024d * 1024d);
			sizeName = "G";
		}
		return (int) (result + 0.5) + sizeName;
	}

	/**
	 * Lists mounted volume paths through StorageManager's getVolumePaths, called by reflection;
	 * returns null if that call fails. When isRemove is true and there is more than one path,
	 * duplicates are dropped and any path that prefixes another is removed.
	 */
	@SuppressLint("InlinedApi")
	@SuppressWarnings("rawtypes")
	public static String[] getStoragePath(Context context, boolean isRemove) {
		String[] paths = null;
		if (Build.VERSION.SDK_INT >= 9) {
			StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			try {
				paths = (String[]) sm.getClass().getMethod("getVolumePaths").invoke(sm);
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
		if (paths != null && paths.length > 1 && isRemove) {
			// Keyed by absolute path, so two entries that resolve to the same directory keep only
			// the last raw path. Paths that do not exist are dropped here.
			Map<String, String> fileMap = new HashMap<String, String>();
			for (String path : paths) {
				File directory = new File(path);
				if (directory.exists()) {
					String absPath = directory.getAbsolutePath();
					if (!TextUtils.isEmpty(absPath)) {
						fileMap.put(absPath, path);
					}
				}
			}
			List<String> dirs = new ArrayList<String>();
			Iterator iterator = fileMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				dirs.add(fileMap.get(key));
			}
			// drop paths that are parents of another volume path
			List<String> removeDirs = new ArrayList<String>();
			for (String dir : dirs) {
				iterator = fileMap.keySet().iterator();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					String iteratorDir = fileMap.get(key);
					if (!dir.equals(iteratorDir)) {
						// The test is a plain string prefix. For example, "/storage/emulated" is
						// removed when "/storage/emulated/0" is also present.
						if (dir.startsWith(iteratorDir)) {
							removeDirs.add(iteratorDir);
						}
					}
				}
			}
			dirs.removeAll(removeDirs);
			// The result follows HashMap iteration order, not the order the system returned.
			paths = new String[dirs.size()];
			try {
				paths = dirs.toArray(paths);
			} catch (Exception exp) {
				for (int k = 0; k < paths.length; k++) {
					paths[k] = dirs.get(k);
				}
			}
		}
		return paths;
	}

	/**
	 * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; returns ""
	 * if opening or reading fails.
	 */
	public static String getStringFromAssets(String fileName, Context context) {
		String result = "";
		InputStream in = null;
		try {
			in = context.getResources().getAssets().open(fileName);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			result = new String(buffer, "utf-8");
		} catch (Exception e) {
			result = "";
			LogUtils.e(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					LogUtils.e(e);
				}
			}
		}
		return result;
	}

	public static double getSystemAvailableMBytes() {
		File systemDir = Environment.getRootDirectory();
		StatFs systemStatFs = new StatFs(systemDir.getAbsolutePath());
		// Measures the system partition returned by getRootDirectory, not app storage, and
		// truncates to whole MB.
		return systemStatFs.getAvailableBytes() / UNIT_1_MB;
	}

	/**
	 * Free space on the user data partition; the per-API branches follow the same rule as
	 * getExternalStorageFreeMBytes.
	 */
	public static double getUserDataStorageFreeMBytes() {
		long result;
		File dataDir = Environment.getDataDirectory();
		StatFs dataStatFs = new StatFs(dataDir.getAbsolutePath());
		if (Build.VERSION.SDK_INT <= 17) {
			result = (long) dataStatFs.getAvailableBlocks() * dataStatFs.getBlockSize();
		} else {
			result = dataStatFs.getFreeBytes();
		}
		return result / UNIT_1_MB;
	}

	public static double getUserDataStorageTotalMBytes() {
		long result;
		File dataDir = Environment.getDataDirectory();
		StatFs dataStatFs = new StatFs(dataDir.getAbsolutePath());
		if (Build.VERSION.SDK_INT <= 17) {
			result = (long) dataStatFs.getBlockCount() * dataStatFs.getBlockSize();
		} else {
			result = dataStatFs.getTotalBytes();
		}
		return result / UNIT_1_MB;
	}

	/**
	 * Same rounding and bounds as getSizeName, but with two-letter units, so 1536 bytes gives
	 * "1.5KB".
	 */
	public static String getWebSizeName(long size) {
		double result = 0;
		String sizeName = "";
		if (size < 1024 * 1024) {
			result = size / 1024d;
			sizeName = "KB";
		} else if (size < 1024 * 1024 * 1024) {
			result = size / (1024d * 1024d);
			sizeName = "MB";
		} else {
			result = size / (1024d * 1024d * 1024d);
			sizeName = "GB";
		}
		result = new BigDecimal(result).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		return result + sizeName;
	}

	/**
	 * Returns true only when the chosen location has strictly more bytes free than fileByteS. With
	 * the primary storage unmounted and no volume large enough, availableBytes stays 0, so any
	 * non-negative request gives false.
	 */
	public static boolean hasEnoughDiskSpace(Context context, long fileByteS) {
		boolean has = true;

		File availableDir = null;
		long availableBytes = 0;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			availableDir = Environment.getExternalStorageDirectory();
			availableBytes = getAvailableBytes(availableDir);
		} else {
			availableBytes = 0;
			String[] storageList = getStoragePath(context, true);
			if (storageList != null && storageList.length > 0) {
				for (String storagePath : storageList) {
					availableDir = new File(storagePath);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(availableDir))) {
							// A volume counts only if it is mounted and its free space alone is
							// enough; free space is not added up across volumes.
							if (getAvailableBytes(availableDir) > fileByteS) {
								availableBytes = getAvailableBytes(availableDir);
								break;
							}
						}
					} else {
						if (getAvailableBytes(availableDir) > fileByteS) {
							availableBytes = getAvailableBytes(availableDir);
							break;
						}
					}
				}
			}
		}
		if (availableBytes <= fileByteS) {
			has = false;
		}
		return has;
	}

	/**
	 * Requires an existing regular file whose name ends in ".apk", compared without regard to
	 * case.
	 */
	public static boolean isApkFile(File file) {
		return file != null && file.isFile() && file.exists() && isApkFile(file.getName());
	}

	@SuppressLint("DefaultLocale")
	public static boolean isApkFile(String fileName) {
		if (!TextUtils.isEmpty(fileName)) {
			String tempFileName = fileName.toLowerCase();
			if (tempFileName.endsWith(".apk")) {
				return true;
			}
		}
		return false;
	}

	public static boolean isFileExists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/**
	 * Skips the write without any error unless the parent directory has at least 3 MiB free. A
	 * missing parent gives 0 free bytes, so nothing is written; a null file throws inside the try
	 * and is only logged.
	 */
	public static <T> void put(File file, T obj) {
		long begin = System.currentTimeMillis();
		FileOutputStream fileOut = null;
		ObjectOutputStream out = null;
		try {
			if (getAvailableBytes(file.getParentFile()) >= 3 * 1024 * 1024) {
				fileOut = new FileOutputStream(file);
				// format that Object write to file
				out = new ObjectOutputStream(fileOut);
				out.writeObject(obj);
				out.flush();
			}
		} catch (Exception npe) {
			LogUtils.e(npe);
		} finally {
			LogUtils.e("写入数据到" + (file != null ? file.getAbsolutePath() : "null") + "耗时"
					+ (System.currentTimeMillis() - begin) + "毫秒。");
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtils.e(e);
				}
			}
		}
	}

	/**
	 * A List argument binds to this overload, so its elements are written one by one into one
	 * stream; read them back with getAsListObject, not getAsObject. A null list writes nothing and
	 * leaves any existing file untouched.
	 */
	public static <T> void put(File file, List<T> objects) {
		long begin = System.currentTimeMillis();
		ObjectOutputStream out = null;
		FileOutputStream fileOut = null;
		try {
			if (getAvailableBytes(file.getParentFile()) >= 3 * 1024 * 1024) {
				if (objects != null) {
					fileOut = new FileOutputStream(file);
					// format that Object write to file
					out = new ObjectOutputStream(fileOut);
					int size = objects.size();
					for (int i = 0; i < size; i++) {
						out.writeObject(objects.get(i));
					}
					out.flush();
				}
			}
		} catch (Exception npe) {
			LogUtils.e(npe);
		} finally {
			LogUtils.e("写入数据到" + (file != null ? file.getAbsolutePath() : "null") + "耗时"
					+ (System.currentTimeMillis() - begin) + "毫秒。");
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtils.e(e);
				}
			}
		}
	}

	// 递归删除文件（不删除文件夹），返回删除的字节数
	public static long recursionDeleteFile(String path) {
		// Counts only the bytes of files that were actually deleted; a file whose delete fails
		// adds 0. Directories are walked but never removed.
		long deleteSize = 0;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				if (file.isDirectory()) {
					File[] files = file.listFiles();
					if (files != null) {
						for (File f : files) {
							deleteSize += recursionDeleteFile(f.getAbsolutePath());
						}
					}
				} else {
					deleteSize = file.length();
					if (!file.delete()) {
						deleteSize = 0;
					}
				}
			}
		}
		return deleteSize;

	}

	// 递归获得文件和文件夹的大小
	public static long recursionGetFileSize(String path) {
		// A directory adds only the lengths of its files, found recursively; a missing path or an
		// unreadable directory listing adds 0.
		long size = 0;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				if (file.isDirectory()) {
					File[] files = file.listFiles();
					if (files != null) {
						for (File f : files) {
							size += recursionGetFileSize(f.getAbsolutePath());
						}
					}
				} else {
					size = file.length();
				}
			}
		}
		return size;
	}

	public static void scanDownloadedFileDir(String filePath){
		Context context = PalmplayApplication.getAppInstance();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)  // 19
		{
			MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
		} else {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + filePath)));
		}
	}
}
