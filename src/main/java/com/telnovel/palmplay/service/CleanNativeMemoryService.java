/*
 * Finds space that can be reclaimed and frees the parts the user picked. The scan covers memory
 * held by running processes, stray APK files on external storage, app folders listed in a JSON
 * file in the cache directory, and each installed package's system cache. A client binds through
 * MyBinder, registers an OnScanEventListener, calls startScan, and later calls startClean with the
 * ScanResult. Both steps run as AsyncTasks whose pre, progress and post callbacks reach the
 * listener on the main thread. The fields scanResult, systemCacheSize and totalCacheSize carry
 * data from the scan to the clean, and the running total is posted on EventBus after each step.
 */
package com.telnovel.palmplay.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.text.TextUtils;

import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.model.InstalledAppInfo;
import com.telnovel.palmplay.model.keeptojosn.CacheListItem;
import com.telnovel.palmplay.model.keeptojosn.CachePaths;
import com.telnovel.palmplay.model.v6_6.ScanResult;
import com.telnovel.palmplay.network.util.JsonUtil;
import com.telnovel.util.FileUtils;
import com.telnovel.util.ProcessAndMemoryUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CleanNativeMemoryService extends Service {
	private static final String TAG = "CleanNativeMemoryService";
	/**
	 * Receives scan and clean callbacks; while it is null, every callback is skipped.
	 */
	private OnScanEventListener listener;
	private MyBinder binder;
	/**
	 * An AsyncTask can execute only once, and startScan reuses this instance, so once it has left
	 * PENDING, later startScan calls do not run a new scan.
	 */
	private ScanTask scanTask;
    /**
     * Set from the start intent; when true, the scan's onPostExecute clears it and stops the
     * service.
     */
    private boolean singleScan;
	public static final String KEY_SINGLE_SCAN = "single_scan";
	public static final String ACTION_POST_SCAN_RESULT = "action_post_scan_result";
	public static final String KEY_SCAN_RESULT = "scan_result";
	public static final String CACHE_PATHS_FILE_NAME = "clean_cache_path";
    private CleanTask cleanTask;
    /**
     * Reflective handles looked up in onCreate; they stay null if the lookup throws
     * NoSuchMethodException.
     */
    private Method packageSizeMethod;
	private Method freeStorageMethod;
    /**
     * Sum of the per-package system cache sizes found by the scan, updated from observer
     * callbacks; CleanTask resets it and reuses it for the system-cache size it frees.
     */
    private long systemCacheSize;
    /**
     * Entries loaded from the JSON path file; each scan appends to this list and never clears it.
     */
    private List<CacheListItem> cachePathItems;
    private ScanResult scanResult;
    /**
     * Total of selected sizes set after a scan; after a clean, the freed byte count is subtracted
     * from it.
     */
    private long totalCacheSize;

    /**
     * 扫描指定的目录下面的apk文件。
     * @param file
     * @param currentLevel
     */
	private void scanApkFiles(File file,int currentLevel,List<CacheListItem> list) {
		// listFiles returns null for a path that is not a directory or cannot be read, and the
		// walk stops there.
		File[] listFiles = file.listFiles();
		if (listFiles == null) {
			return;
		}
		// ScanTask starts at level 0, so APKs are found in a top-level folder and in sub-folders
		// down to level 2, for example sdcard/A/B/C/x.apk; a level-3 folder is listed but then
		// ignored.
		if (currentLevel > 2) {
			return;
		}
		for (File file2 : listFiles) {
			if (file2.isDirectory()) {
				scanApkFiles(file2,currentLevel + 1,list);
			} else {
				// The suffix test is case-sensitive, and parseApkInfo returns null for uninstalled
				// valid APKs, so only broken or already-installed APKs are added.
				if (!TextUtils.isEmpty(file2.getName())
						&& file2.getName().endsWith(".apk")) {
					CacheListItem cacheListItem = parseApkInfo(
							CleanNativeMemoryService.this, file2);
					if(cacheListItem != null){
						list.add(cacheListItem);
					}
				}
			}
		}
	}
	/**
	 * Returns null until the first startScan creates the task.
	 */
	public AsyncTask.Status getScanStatus() {
		return scanTask != null ? scanTask.getStatus() : null;
	}
	public long getTotalCacheSize(){
		return  this.totalCacheSize;
	}
	@Override
	public IBinder onBind(Intent intent) {
		// One binder is created lazily and returned for every bind.
		if(binder == null){
			binder = new MyBinder();
		}
		return binder;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// getPackageSizeInfo and freeStorageAndNotify are not in the public SDK, so they are
		// looked up by reflection on the runtime PackageManager class.
		try {
			PackageManager packageManager = getPackageManager();
			packageSizeMethod = packageManager.getClass().getMethod(
					"getPackageSizeInfo",
					new Class[] { String.class,IPackageStatsObserver.class });

			Method freeStorageAndNotify = packageManager.getClass().getMethod(
					"freeStorageAndNotify", new Class[] { Long.TYPE, IPackageDataObserver.class });
			this.freeStorageMethod = freeStorageAndNotify;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
        // Must exist before ScanTask appends the JSON entries to it.
        this.cachePathItems = new ArrayList<CacheListItem>();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
        // Running tasks are cancelled before their references are dropped, so their callbacks see
        // the cancelled state.
        stopScan();
        this.scanTask = null;
        stopClean();
        this.cleanTask = null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			// Only an intent carrying KEY_SINGLE_SCAN true starts a scan here; other start intents
			// only keep the service started.
			singleScan = intent.getBooleanExtra(KEY_SINGLE_SCAN, false);
			if(singleScan){				
				startScan();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}


    /**
     * Builds an item from the file's name, length and absolute path, then parses the archive. An
     * unparsable file is kept with a "bad file" reason, an installed package is kept with an
     * "installed" reason, and a valid APK that is not installed gives null.
     */
    public CacheListItem parseApkInfo(Context context,File apkFile){

		CacheListItem info = new CacheListItem();
		info.setApplicationName(apkFile.getName());
		info.setSize(apkFile.length());
		info.apkPath = apkFile.getAbsolutePath();

		//解析apk
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {			
			packageInfo = packageManager.getPackageArchiveInfo(info.apkPath,
					0);
			//手动gc进行减少内存占用。
			if(apkParseCount++ > 5){
				LogUtils.e("do force garbage collection.");
				System.gc();
				apkParseCount = 0;
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e.toString());
		}		
		
		//解析失败说明这个文件已经损坏，不合法；已安装的也返回，未安装的不返回。
		if(packageInfo == null){
			info.reason = getResources().getString(R.string.file_is_bad);
		}else{
			if(InstalledAppManager.getInstance().isInstalled(
					packageInfo.packageName)){
				info.reason = getString(R.string.text_installed);
			}else{
				info = null;
			}
		}
		return info;

	}
	/**
	 * Shared across all instances; only parseApkInfo reads and resets it.
	 */
	private static int apkParseCount = 0;
	public void setOnScanEventListener(OnScanEventListener eventListener){
		this.listener = eventListener;
	}
	/**
	 * Stores the result so CleanTask's background work reads the caller's selections. The task
	 * runs only while it is PENDING, so a second clean with the same service does nothing.
	 */
	public void startClean(ScanResult result) {
		scanResult = result;
		if(cleanTask == null){
			cleanTask = new CleanTask();
		}
		if(cleanTask.getStatus() == AsyncTask.Status.PENDING){			
			cleanTask.execute();
		}
	}
	public void startScan() {
		if(scanTask == null){
			scanTask = new ScanTask();
		}
		if(scanTask.getStatus() == AsyncTask.Status.PENDING){
			scanTask.execute();
		}
	}
    public void stopClean() {
		if(cleanTask != null){
			cleanTask.cancel(true);
		}
	}
	public void stopScan() {
		if(scanTask != null){
			scanTask.cancel(true);
		}
	}
	/**
	 * Lets a client in the same process reach the service object directly after binding.
	 */
	public class MyBinder extends Binder {
		public CleanNativeMemoryService getService() {
			return CleanNativeMemoryService.this;
		}
	}
	/**
	 * Scan callbacks arrive as onScanStart, any number of onScanProgressUpdate, then
	 * onScanComplete; clean callbacks arrive as onCleanStart, then onCleanComplete.
	 */
	public interface OnScanEventListener {
		public void onScanProgressUpdate(ScanResult result, CacheListItem item);
		public void onScanStart();
		public void onScanComplete(long systemCacheSize,ScanResult result);
		public void onCleanStart();
		public void onCleanComplete(long freeSize);
	}
    /**
     * Runs four phases in order: memory, APK files, JSON-listed folders and system cache. After
     * each phase it publishes a marker item typed MEMORY, MOUNTING, UNINSTALL or CACHE. The
     * do/while(false) lets any cancellation check break straight to the return with the partial
     * result.
     */
    private final class ScanTask extends AsyncTask<Object, CacheListItem, ScanResult> {
        @Override
        protected final ScanResult doInBackground(Object[] params) {
            ScanResult result = null;
            do {
                if (isCancelled()) {
                    break;
                }
                // Reset so that sizes from an earlier scan are not added again by this scan's
                // observer callbacks.
                systemCacheSize = 0;
                File file = new File(getCacheDir(), CACHE_PATHS_FILE_NAME);
                if (file.exists()) {
                    // A missing file, a parse failure or an empty dataList leaves cachePathItems
                    // as it was.
                    CachePaths cachePaths = JsonUtil.parseJsonObject(file, CachePaths.class);
                    if (cachePaths != null && cachePaths.dataList != null && cachePaths.dataList.size() > 0) {
                        cachePathItems.addAll(cachePaths.dataList);
                    }
                }
                // Assigned to the field rather than a local so that onProgressUpdate passes the
                // result as it is being built and CleanTask later works on it.
                scanResult = new ScanResult();
                PackageManager packageManager = getPackageManager();
                scanResult.memoryList = ProcessAndMemoryUtil.getRunningProcessFullInfo(this, (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
                publishProgress(new CacheListItem(CacheListItem.Type.MEMORY));
                if (isCancelled()) {
                    result = scanResult;
                    break;
                }

                List<CacheListItem> list = new ArrayList<CacheListItem>();
                if (Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())) {
                    //sd卡路径，/mnt/sdcard/
                    File sdCardFile = new File(Environment.getExternalStorageDirectory()
                            .getPath());
                    File[] listFiles = sdCardFile.listFiles();
                    if (listFiles != null && listFiles.length > 0) {
                        // Cancellation is checked only between top-level entries, and each entry's
                        // path is published as a progress item before it is examined.
                        for (File file2 : listFiles) {
                            if (isCancelled()) {
                                break;
                            }

                            CacheListItem item = new CacheListItem();
                            item.setApplicationName(file2.getAbsolutePath());
                            publishProgress(item);

                            if (file2.isDirectory()) {
                                scanApkFiles(file2, 0, list);
                            } else {
                                if (!TextUtils.isEmpty(file2.getName())
                                        && file2.getName().endsWith(".apk")) {
                                    CacheListItem cacheListItem = parseApkInfo(
                                            CleanNativeMemoryService.this, file2);
                                    if (cacheListItem != null) {
                                        list.add(cacheListItem);
                                    }
                                }
                            }
                        }
                    }
                }
                // Set even when external storage is not mounted, in which case the list is empty.
                scanResult.setApkList(list);
                publishProgress(new CacheListItem(CacheListItem.Type.MOUNTING));
                if (isCancelled()) {
                    result = scanResult;
                    break;
                }

                try {
                    // An installed package's size is the sum of its cache paths under
                    // Android/data. A package that is not installed is sized by its uninstall
                    // paths, taken relative to the storage root. Only entries whose total is above
                    // zero become new items, and each keeps its name, its package and just the
                    // path list that was measured.
                    if (cachePathItems != null && !cachePathItems.isEmpty()) {
                        List<CacheListItem> uninstalledAppList = new ArrayList<CacheListItem>(
                                cachePathItems.size());
                        List<CacheListItem> installedAppList = new ArrayList<CacheListItem>(
                                cachePathItems.size());
                        for (CacheListItem stringItem : cachePathItems) {
                            if (isCancelled()) {
                                break;
                            }
                            // 已安装的应用
                            if (InstalledAppManager.getInstance().isInstalled(
                                    stringItem.getPackageName())) {
                                long appCacheSize = 0;
                                for (String path : stringItem.getCachePaths()){
                                    if (isCancelled()) {
                                        break;
                                    }
                                    // For example, the cache path pkg/cache becomes <external
                                    // storage>/Android/data/pkg/cache.
                                    String apCacheString = Environment.getExternalStorageDirectory()
                                            + File.separator + "Android/data"
                                            + File.separator + path;
                                    publishProgress(new CacheListItem()
                                            .setApplicationName(apCacheString));
                                    appCacheSize += FileUtils
                                            .recursionGetFileSize(apCacheString);
                                }
                                if (appCacheSize > 0) {
                                    CacheListItem item = new CacheListItem();
                                    item.setPackageName(stringItem.getPackageName());
                                    item.setApplicationName(stringItem.getApplicationName());
                                    item.setSize(appCacheSize);
                                    item.setCachePaths(stringItem.getCachePaths());
                                    installedAppList.add(item);
                                }
                            } else {
                                long appUninstallSize = 0;
                                for (String path : stringItem.getUninstallPaths()){
                                    if (isCancelled()) {
                                        break;
                                    }
                                    String apUninstallSiString = Environment
                                            .getExternalStorageDirectory() + File.separator + path;
                                    publishProgress(new CacheListItem()
                                            .setApplicationName(apUninstallSiString));
                                    appUninstallSize += FileUtils
                                            .recursionGetFileSize(apUninstallSiString);
                                }
                                if (appUninstallSize > 0) {
                                    CacheListItem item = new CacheListItem();
                                    item.setPackageName(stringItem.getPackageName());
                                    item.setApplicationName(stringItem.getApplicationName());
                                    item.setSize(appUninstallSize);
                                    item.setUninstallPaths(stringItem.getUninstallPaths());
                                    uninstalledAppList.add(item);
                                }
                            }
                        }
                        // Both lists are set only when JSON entries were loaded; otherwise the
                        // result keeps whatever it had.
                        scanResult.setAppCacheList(installedAppList);
                        scanResult.setUninstallCacheList(uninstalledAppList);
                    }
                    publishProgress(new CacheListItem(CacheListItem.Type.UNINSTALL));
                    if (isCancelled()) {
                        result = scanResult;
                        break;
                    }

                    // The latch holds one count per installed package, and each observer callback
                    // counts it down once, so await returns after every callback has run.
                    Collection<InstalledAppInfo> packages = InstalledAppManager.getInstance()
                            .getPackages();
                    final CountDownLatch countDownLatch = new CountDownLatch(
                            packages.size());
                    final List<CacheListItem> systemCacheList = new ArrayList<CacheListItem>();
                    for (InstalledAppInfo appInfo : packages) {
                        if (isCancelled()) {
                            break;
                        }
                        // The call returns at once, and the observer runs later on a binder
                        // thread, which is why list and sum updates are done under a lock on
                        // systemCacheList.
                        packageSizeMethod.invoke(packageManager, appInfo.packageName
                                , new IPackageStatsObserver.Stub() {
                                    @Override
                                    public void onGetStatsCompleted(PackageStats pStats
                                            , boolean succeeded) {
                                        synchronized (systemCacheList) {
                                            if (succeeded) {
                                                if (pStats.cacheSize > 0) {
                                                    CacheListItem item = new CacheListItem();
                                                    item.setPackageName(pStats.packageName);
                                                    item.setApplicationName(appInfo.appName);
                                                    item.setSize(pStats.cacheSize);
                                                    systemCacheList.add(item);
                                                    systemCacheSize += pStats.cacheSize;
                                                    publishProgress(item);
                                                }
											}
										}
										synchronized (countDownLatch) {
											countDownLatch.countDown();
										}
									}
								});
					}
					// The list is attached before waiting and is filled as callbacks arrive.
					scanResult.setSystemCacheList(systemCacheList);
					countDownLatch.await();
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e("扫描缓存", e.toString());
				}
				publishProgress(new CacheListItem(CacheListItem.Type.CACHE));
				result = scanResult;
			} while (false);
			return result;
		}
		@Override
		protected final void onCancelled(ScanResult result) {
			super.onCancelled(result);
			if (listener != null) {
				listener.onScanComplete(systemCacheSize, result);
			}
		}
		@Override
		protected final void onPostExecute(ScanResult result) {
			super.onPostExecute(result);
			if (listener != null && !isCancelled()) {
				listener.onScanComplete(systemCacheSize, result);
			}
			// Only selected items count, but systemCacheSize is added whole; for example, selected
			// memory 100, APKs 50, system cache 200 and no folder items give a total of 350.
			long memorySize = 0;
			if (result.memoryList != null) {
				for (CacheListItem item : result.memoryList) {
					memorySize = item.isSelected() ? memorySize + item.getSize() : memorySize;
				}
			}
			long apkFileSize = 0;
			for (CacheListItem item : result.getApkList()) {
				apkFileSize = item.isSelected() ? apkFileSize + item.getSize() : apkFileSize;
			}
			long installedAppCacheSize = 0;
			for (CacheListItem item : result.getAppCacheList()) {
				installedAppCacheSize = item.isSelected() ? installedAppCacheSize + item.getSize() : installedAppCacheSize;
			}
			long uninstalledAppCacheSize = 0;
			for (CacheListItem item : result.getUninstallCacheList()) {
				uninstalledAppCacheSize = item.isSelected() ? uninstalledAppCacheSize + item.getSize() : uninstalledAppCacheSize;
			}
			totalCacheSize = memorySize + systemCacheSize + apkFileSize + installedAppCacheSize + uninstalledAppCacheSize;
            if (totalCacheSize >= 0) {
				// The total is posted with action ACTION_POST_SCAN_RESULT under the key
				// KEY_SCAN_RESULT.
				EventMainThreadEntity eventMainThreadEntity = new EventMainThreadEntity();
                eventMainThreadEntity.setAction(ACTION_POST_SCAN_RESULT);
                eventMainThreadEntity.put(KEY_SCAN_RESULT, totalCacheSize);
                EventBus.getDefault().post(eventMainThreadEntity);
            }
            if (singleScan) {
                singleScan = false;
                stopSelf();
            }
		}
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			if (listener != null) {
				listener.onScanStart();
			}
		}
		@Override
		protected final void onProgressUpdate(CacheListItem[] values) {
			super.onProgressUpdate(values);
			if (listener != null) {
				// Forwards only the first published item, together with the result that is still
				// being built.
				listener.onScanProgressUpdate(scanResult,values[0]);
			}
		}
	}
    /**
     * Deletes the selected items of scanResult and returns the bytes counted as freed. System
     * cache is freed through the package manager only when an app-cache entry named as system
     * cache is selected.
     */
    private final class CleanTask extends AsyncTask<Object, Void, Long> {
        @Override
        protected final Long doInBackground(Object[] params) {
            if (isCancelled()) {
                return 0L;
            }
            // Stays 0 unless the system-cache entry is selected, so an unselected system cache
            // adds nothing to the freed total.
            systemCacheSize = 0;
            if (scanResult.getAppCacheList() != null) {
                boolean systemCacheSelected = false;
                for (CacheListItem cacheListItem : scanResult.getAppCacheList()) {
                    if (getString(R.string.text_system_cache).equals(cacheListItem.getApplicationName()) && cacheListItem.isSelected()) {
                        systemCacheSize = cacheListItem.getSize();
                        systemCacheSelected = true;
                        break;
                    }
                }
                //选中了系统缓存时，从系统内存清缓存
                if (systemCacheSelected) {
                    // The whole size of the data partition is passed as the amount for
                    // freeStorageAndNotify to free.
                    StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
                    long totalSpace = 0;
                    // Before API 18 only int getters exist, so both values are widened to long
                    // before multiplying; for example, 1,000,000 blocks of 4096 bytes is
                    // 4,096,000,000, which would overflow an int.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        long blockCount = (long)statFs.getBlockCount();
                        long n = (long)statFs.getBlockSize();
                        totalSpace = blockCount * n;
                    } else {
                        // Android 4.3以上
                        long blockCount = statFs.getBlockCountLong();
                        long n = statFs.getBlockSizeLong();
                        totalSpace = blockCount * n;
                    }
                    try {
                        // The observer ignores its result, so the freed amount counted here is the
                        // size found by the scan, not a measured one.
                        freeStorageMethod.invoke(getPackageManager(), totalSpace, new IPackageDataObserver.Stub() {
                            @Override
                            public void onRemoveCompleted(String packageName, boolean succeeded) {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            long apkFileSize = 0;
            for (CacheListItem cacheListItem : scanResult.getApkList()) {
                if (cacheListItem.isSelected()) {
                    File file = new File(cacheListItem.apkPath);
                    // A file counts toward the total only if it still exists and the delete
                    // succeeds.
                    if (!file.exists() || !file.delete()) {
                        continue;
                    }
                    apkFileSize += cacheListItem.getSize();
                    try {
                        com.telnovel.util.FileUtils.scanDownloadedFileDir(cacheListItem.apkPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            long installedAppCacheSize = 0;
            for (CacheListItem cacheListItem : scanResult.getAppCacheList()) {
                // The system-cache entry is skipped here because it was handled through
                // freeStorageMethod above.
                if (cacheListItem.isSelected() && !getString(R.string.text_system_cache).equals(cacheListItem.getApplicationName())) {
                    for (String path : cacheListItem.getCachePaths()) {
                        installedAppCacheSize += com.telnovel.util.FileUtils.recursionDeleteFile(Environment.getExternalStorageDirectory() + File.separator + "Android/data" + File.separator + path);
                    }
                }
            }
            long uninstalledAppCacheSize = 0;
            for (CacheListItem cacheListItem : scanResult.getUninstallCacheList()) {
                if (cacheListItem.isSelected()) {
                    for (String path : cacheListItem.getUninstallPaths()) {
                        uninstalledAppCacheSize += com.telnovel.util.FileUtils.recursionDeleteFile(Environment.getExternalStorageDirectory() + File.separator + path);
                    }
                }
            }
            // The system-cache part is the size from the scan, while the folder parts are whatever
            // recursionDeleteFile reported.
            return systemCacheSize + apkFileSize + installedAppCacheSize + uninstalledAppCacheSize;
        }
		@Override
		protected final void onCancelled(Long result) {
			super.onCancelled(result);
		}
		@Override
		protected final void onPostExecute(Long result) {
			super.onPostExecute(result);
			if (listener != null && !isCancelled()) {
				listener.onCleanComplete(result);
			}
			// For example, a scan total of 350 with 300 freed posts 50; if the difference is
			// negative, nothing is posted.
			totalCacheSize = totalCacheSize - result;
			if (totalCacheSize >= 0) {
					EventMainThreadEntity eventMainThreadEntity = new EventMainThreadEntity();
                eventMainThreadEntity.setAction(ACTION_POST_SCAN_RESULT);
                eventMainThreadEntity.put(KEY_SCAN_RESULT, totalCacheSize);
					EventBus.getDefault().post(eventMainThreadEntity);
			}
		}
		@Override
        protected final void onPreExecute() {
			super.onPreExecute();
			if (listener != null) {
				listener.onCleanStart();
			}
		}
		@Override
		protected final void onProgressUpdate(Void[] values) {
			super.onProgressUpdate(values);
		}

	}
}
