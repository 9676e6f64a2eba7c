/*
 * Time formatting and parsing helpers built on "yyyy-MM-dd HH:mm:ss" in Locale.US and the default
 * time zone, plus helpers that write or read a whole text file and resolve an offline directory.
 * Each call builds its own SimpleDateFormat, so no formatter is shared between threads. getDateDir
 * joins getLocalDir with mFileName, and getLocalDir caches its path in mLocalDir on the first
 * call.
 */
package com.telnovel.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.telnovel.util.log.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	/**
	 * Milliseconds in one minute: 60 000.
	 */
	public static int one_minute = 1 * 60 * 1000;
	/**
	 * Starts with a separator so it can be appended straight to a directory path, as getDateDir
	 * does.
	 */
	public static String mFileName =File.separator+ "palmplay_activate_time.txt";
	public static String mFileNameVip =File.separator+ "palmplay_vip_time.txt";

	public static String mLocalDir;
	/**
	 * Returns the current time formatted as "yyyy-MM-dd HH:mm:ss".
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDate() {
		SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
		Calendar currentTime = Calendar.getInstance();
		String dateReturn = tempDate.format(currentTime.getTime());
		return dateReturn;
	}

	public static String getCurrentTimeMillis() {
		long time=System.currentTimeMillis();
		return time+"";
	}

	public static String getDateToString(long time){
		Date d=new Date(time);
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
		return sf.format(d);
	}

	/**
	 * Adds hour to the current time with day rollover. At 23:30 an hour of 2 gives 01:30 on the
	 * next day, and negative values go back.
	 */
	public static String getHourDate(int hour){
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, hour);
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
		return sdf.format(c.getTime());
	}

	/**
	 * Minutes from str1 to str2, both given as millisecond timestamps.
	 */
	public static long getDistanceTime(String str1, String str2) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
		long minutes = 0L;
		try {
			Date one;
			Date two;
			// Each timestamp is formatted to whole seconds and parsed back, so milliseconds are
			// dropped before subtracting. For example, str1 "999" and str2 "60000" become 0 s and
			// 60 s, which gives 1 minute. A non-numeric string throws NumberFormatException, which
			// is not caught here.
			one = df.parse(getDateToString(Long.parseLong(str1)));

			two = df.parse(getDateToString(Long.parseLong(str2)));

			long time1 = one.getTime();
			// Integer division truncates toward zero: 150 000 ms gives 2, and -90 000 ms gives -1.
			minutes = (two.getTime() - time1) / 60000L;

		} catch (ParseException e) {
			LogUtils.e(e);
		}
		return minutes;

	}

	public static long getStringToDate(String time){
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
		// Preset to now, so an unparsable string returns the current time instead of failing.
		Date d = new Date();
		try {
			d = sf.parse(time);
		} catch (ParseException e) {
			LogUtils.e(e);
		}
		return d.getTime();
	}

	public static String getDateToStringDay(long time) {
		Date d=new Date(time);
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd",Locale.US);
		return sf.format(d);
	}

	public static void deteleFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

	 /**
	  * Replaces any earlier content with str. Returns true only when both the write and the close
	  * succeed.
	  */
	 public static boolean setFileWriter(String filePath, String str) {
		 File tempFile =new File(filePath);
			if (!tempFile.exists()) {
				try {
					// A failed create is only logged, and the stream below is opened regardless.
					tempFile.createNewFile();
				} catch (IOException e) {
					LogUtils.e(e);
				}
			}
	        boolean result = false;
	        FileOutputStream os = null;
	        try {
	            File file = new File(filePath);
	            os = new FileOutputStream (file);
	            byte[] buff = str.getBytes();
	            String ansi_buf = new String(buff, "UTF-8");
	            os.write(ansi_buf.getBytes());
	            result = true;
			} catch (IOException e) {
				LogUtils.e(e);
			}finally{
	            if(os != null){
	                try {
						os.close();
					} catch (IOException e) {
						LogUtils.e(e);
						result = false;
					}
	            }
	        }

	        return result;
	    }

	 /**
	  * Returns the whole file as UTF-8 text, or "" if opening or reading throws. The buffer is
	  * sized from available() and filled by a single read.
	  */
	 public static String getReadFile(String inPath){
		 String tempText="";
		 FileInputStream inStream = null;
		 try {
			inStream = new FileInputStream(inPath);
	        byte[] buff = new byte[inStream.available()];
	        inStream.read(buff);
	        String ansi_buf = new String(buff, "UTF-8");
	        tempText=ansi_buf;
		} catch (Exception e) {
			LogUtils.e(e);
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					LogUtils.e(e);
				}
			}
		}
		return tempText;
	 }

	 /**
	  * Computed once and kept in mLocalDir: external storage when mounted, otherwise the app files
	  * dir, plus ".telnovel/offline". Later calls recreate the directory if it has been removed.
	  */
	 public static String getLocalDir(Context context) {
			if (mLocalDir == null) {
				String localPath = null;
				File file;
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					localPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				} else {
					localPath = context.getFilesDir().getAbsolutePath();
				}
				file = new File(localPath);
				// The path becomes <storage root>/.telnovel/offline.
				file = new File(file.getAbsolutePath() + File.separator + ".telnovel" + "/offline");
				if (!file.exists())
					file.mkdirs();
				mLocalDir = file.getAbsolutePath();
			} else {
				File file = new File(mLocalDir);
				if (!file.exists())
					file.mkdirs();
			}
			return mLocalDir;
		}

	 /**
	  * Builds the activation time file path inside the offline directory, creating that directory
	  * first if it is missing.
	  */
	 public static String getDateDir(Context context) {
		 return getLocalDir(context) + mFileName;
	}

}
