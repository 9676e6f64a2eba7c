/*
 * Records uncaught exceptions as a text report and then decides how the process ends.
 * getInstance() returns the single handler, and init() must run before any crash so that the
 * handler replaces the default one and keeps the previous handler. On a crash, uncaughtException
 * builds the report through addInformation, logs it, and hands it to saveCrashInfo2File, which
 * writes it to external storage only when that storage is mounted. A second, separate step then
 * shows a dialog or kills the process on a new Looper thread, or passes the exception to the
 * previous handler.
 */
package com.telnovel.util.log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.dialog.UncaughtExceptionAlertDialog;
import com.telnovel.palmplay.manager.AtyManager;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.PhoneDeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告。
 */
@SuppressLint("SimpleDateFormat")
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// CrashHandler实例
	private static CrashHandler instance;

	private static final String LOG_SUFFIX = ".log";

	private static final boolean isRecordLog = true;
	/**
	 * Every line of the report ends with CRLF, including the fallback lines written after failed
	 * lookups.
	 */
	private static final String ENTER = "\r\n";

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	/**
	 * Each group of facts sits in its own try, so a failure adds a "Could not get ..." line and
	 * the later groups still run. The Version and Package lines are outside any try here, so an
	 * exception from them reaches the catch in uncaughtException and the file is not saved.
	 */
	private void addInformation(String packageName, StringBuilder error) {
		try {
			Locale current = Locale.getDefault();
			error.append("Locale: ").append(current).append(ENTER);
		} catch (Exception e) {
			LogUtils.e(TAG, "Error", e);
			error.append("Could not get Locale information for ")
					.append(packageName).append(ENTER);
		}
		// 版本号
		error.append("Version: ").append(PalmPlayVersionManager.getInstance().getAppVersionName()).append(ENTER);
		// 包名
		error.append("Package: ").append(packageName).append(ENTER);
		try {
			// 手机的IMEI号
			error.append("Phone IMEI: ").append(maskId(PhoneDeviceInfo.getImei()))
					.append(ENTER);
			error.append("Phone IMSI: ").append(maskId(PhoneDeviceInfo.getImsi()))
					.append(ENTER);
		} catch (Exception e) {
			LogUtils.e(TAG, "Error", e);
			error.append("Could not get IMEI, IMSI information for ")
					.append(packageName).append(ENTER);
		}
		try {
			// android版本号
			error.append("Phone Model: ").append(android.os.Build.MODEL)
					.append(ENTER);
			error.append("Android Version: ")
					.append(android.os.Build.VERSION.RELEASE).append(ENTER);
			error.append("Board: ").append(android.os.Build.BOARD).append(ENTER);
			error.append("Brand: ").append(android.os.Build.BRAND).append(ENTER);
			error.append("Device: ").append(android.os.Build.DEVICE)
					.append(ENTER);
			error.append("Host: ").append(android.os.Build.HOST).append(ENTER);
			error.append("ID: ").append(android.os.Build.ID).append(ENTER);
			error.append("Model: ").append(android.os.Build.MODEL)
					.append(ENTER);
			error.append("Product: ").append(android.os.Build.PRODUCT)
					.append(ENTER);
			error.append("Type: ").append(android.os.Build.TYPE).append(ENTER);
		} catch (Exception e) {
			LogUtils.e(TAG, "Error", e);
			error.append("Could not get Build information for ")
					.append(packageName).append(ENTER);
		}
		try {

			StatFs stat = getStatFs();
			error.append("Total Internal memory: ")
					.append(getTotalInternalMemorySize(stat)).append(ENTER);
			error.append("Available Internal memory: ")
					.append(getAvailableInternalMemorySize(stat)).append(ENTER);
		} catch (Exception e) {
			LogUtils.e(TAG, "Error", e);
			error.append("Could not get SDCard storage information for ")
					.append(packageName).append(ENTER);
		}
	}

	private String maskId(String value) {
		// The report never holds the real IMEI or IMSI, only "none" for a null or empty value and
		// "(hidden)" otherwise.
		return value == null || value.length() == 0 ? "none" : "(hidden)";
	}

	/**
	 * 获取系统的内存
	 * 
	 */
	@SuppressWarnings("deprecation")
	private long getAvailableInternalMemorySize(StatFs stat) {
		// Both values are held as long before multiplying, so the product cannot overflow int; for
		// example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/** 获取单例 */
	public static CrashHandler getInstance() {
		// The first check skips locking once the instance exists. The second check, inside the
		// lock, stops two threads from both creating one.
		if (instance == null) {
			synchronized (CrashHandler.class) {
				if (instance == null) {
					instance = new CrashHandler();
				}
			}
		}
		return instance;
	}

	private StatFs getStatFs() {
		// Both memory figures come from this one StatFs on the data directory, not from the SD
		// card its fallback message names.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		return stat;
	}

	@SuppressWarnings("deprecation")
	private long getTotalInternalMemorySize(StatFs stat) {
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}
	
	/**
	 * 判断SD卡是否存在
	 * @return
	 */
	private boolean isHasSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}	
	
	/**
	 * 保存错误信息到文件中
	 * 
	 * @param data
	 * @return 写入成功时返回文件名称,否则返回原数据
	 */
	private String saveCrashInfo2File(String data) {
		// 判断sd存不存在
		String filePath = data;
		if (isHasSDCard()) {
			String versionName = PalmPlayVersionManager.getInstance().getAppVersionName(); // 版本名
			StringBuffer sb = new StringBuffer();

            // The pattern uses hyphens rather than colons, so the timestamp can go straight into
            // the file name.
            final String timestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
			sb.append(timestamp).append("==  ==  ==").append(data);
			// The millisecond suffix keeps two crashes within the same second from sharing a name.
			String fileName = versionName + "-crash-" + timestamp + "-" + System.currentTimeMillis() + LOG_SUFFIX;
			if (isRecordLog) {
				try {
					File dir = new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ File.separator + CommonUtils.CRASH_DIR
							);
					// The result of mkdirs is not checked; if it fails, opening the stream below
					// throws, the catch at the end handles it, and the raw report is returned.
					if (!dir.exists()) {
						dir.mkdirs();
					}
	                File f = new File(dir, fileName);
	                if (!f.exists()) {
	                    f.createNewFile();
	                }
					FileOutputStream fos = new FileOutputStream(new File(dir,
							fileName));
					// The finally block closes the stream even if write throws. getBytes uses the
					// platform default charset.
					try {
						fos.write(sb.toString().getBytes());
					} finally {
						fos.close();
					}
					// On success only the bare file name is returned, not the directory.
					filePath = fileName;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return filePath;
	}

	private void sendErrorMail(final StringBuilder error) {
	}

	public void init() {
		// 获取系统默认的UncaughtException处理器
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 设置该CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Catching Throwable here means a failure while building or saving the report still lets
		// the termination step below run.
		try {
			// 收集异常信息
			 Date curDate = new Date();
			 SimpleDateFormat formatter =
			 new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			 String dateStr = formatter.format(curDate);
			 StringBuilder error = new StringBuilder();
			 error.append("Error report collected on: ").append(dateStr)
			 .append(ENTER).append(ENTER);
			 error.append("Information: ").append(ENTER);
			 // The report layout is the header, the information block, the stack trace from
			 // printStackTrace into a StringWriter, and then an end marker.
			 addInformation(PalmPlayVersionManager.getMyPackageName(), error);
			 error.append(ENTER).append(ENTER);
			 error.append("Stack: ").append(ENTER);
			 final StringWriter result = new StringWriter();
			 final PrintWriter printWriter = new PrintWriter(result);
			 ex.printStackTrace(printWriter);
			 error.append(result.toString());
			 printWriter.close();
			 error.append(ENTER);
			 error.append("---  End of current Report ---");
			 LogUtils.e(TAG, "Error while sendErrorMail " +
			 error.toString());
			//保存错误报告文件
			saveCrashInfo2File(error.toString());
			sendErrorMail(error);
		} catch (Throwable e) {
			LogUtils.e(TAG, "Error while sending error email", e);
		}
		try {
			// The previous handler is not called when there is both an exception and a previous
			// handler. A new thread is started instead, because the dialog needs a thread with its
			// own Looper.
			if (ex != null && mDefaultHandler != null) {
				new Thread() {
					@Override
					public final void run() {
						// Looper.prepare must come before the dialog is built, and Looper.loop at
						// the end keeps this thread processing messages afterwards.
						Looper.prepare();
						Activity activity = AtyManager.getAtyManager().getCurrentActivity();
						if (null != activity ) {
							if(PhoneDeviceInfo.isBackgrounder()){ // 在后台时直接kill
								PalmplayApplication.killProcess();
							}else{
								new UncaughtExceptionAlertDialog(activity);
							}
						}else{ // 没有当前Activity
							// With no current activity and the app in the foreground, nothing is
							// shown or killed; the thread just loops.
							if(PhoneDeviceInfo.isBackgrounder()){ // 在后台时直接kill
								PalmplayApplication.killProcess();
							}
						}
						Looper.loop();
					}
					
				}.start();
			} else {
				mDefaultHandler.uncaughtException(thread, ex);
			}
		} catch (Exception e) {
			// Any exception in the termination step falls back to killing the process.
			LogUtils.e(e);
			PalmplayApplication.killProcess();
		}
	}
}
