/*
 * Runs the full-device clean screen: it either shows the "already at best state" fragment or binds
 * to CleanNativeMemoryService and shows the scan. The choice depends on whether the
 * LAST_CLEAN_TIME preference is less than 120000 ms old. Once bound, the activity registers itself
 * as the service's listener and starts the scan. The service then drives the screens through
 * onScanStart, onScanProgressUpdate, onScanComplete, onCleanStart and onCleanComplete. The
 * activity fields scanService, totalCacheSize and scanResult carry state between these callbacks
 * and onKeyCleanClick, which starts the clean. onCleanComplete writes the timestamp that later
 * launches check.
 */
package com.telnovel.palmplay.clean;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telnovel.palmplay.ads_v6_8.AdsInfoBean;
import com.telnovel.palmplay.ads_v6_8.AdsInfoCache;
import com.telnovel.palmplay.ads_v6_8.AdsResouceContainer;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsLoadSingleProxy;
import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.keeptojosn.CacheListItem;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_6.ScanResult;
import com.telnovel.palmplay.service.CleanNativeMemoryService;
import com.hzay.market.R;

import java.io.File;

/**
 * 整机清理界面
 */

public class CleanNativeMemoryActivity extends BaseEventFragmentActivity implements
		CleanNativeMemoryService.OnScanEventListener, View.OnClickListener {
	public final static String FROM_POSITION_NOTIFICATION ="notification";
	private Button stopScanButton;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected, so it is null until the bind
	 * completes; every caller checks it before use.
	 */
	private CleanNativeMemoryService scanService;
	/**
	 * Non-null after initScan; onNewIntent and onDestroy unbind it, and onDestroy nulls it so it
	 * is not unbound twice.
	 */
	private ScanServiceConnection serviceConnection;

	private FrameLayout topContainer, bottomContainer,cleaningContainer;
	private LinearLayout bottomLayout;

	public final static String FROM_POSITION = "from_position";
	/**
	 * Holds the sum computed in onScanComplete until onKeyCleanClick overwrites it with the
	 * caller's value; onCleanStart hands whichever came last to the cleaning fragment.
	 */
	private long totalCacheSize;
	private CleanCacheScaningFragment scanningFragment;
	private CleanCacheProgressFragment progressFragment;
	private CleanCacheScanCompleteFragment scanCompleteFragment;
	private CleanCacheCleaningFragment cleaningFragment;
	private CleanPerfectStateFragment perfectStateFragment;

	/**
	 * Stored by onScanComplete after its per-category size fields are filled, then passed to the
	 * scan-complete fragment.
	 */
	private ScanResult scanResult;
	/**
	 * SharedPreferences key for the epoch-millis time of the last clean, written by onCleanComplete.
	 * onCreate and onNewIntent read it to choose between the perfect-state screen and a new scan.
	 */
	public final static String LAST_CLEAN_TIME= "last_clean_time";
	/**
	 * Once set by onBackPressed, addCleanCacheScanCompleteFragment commits nothing.
	 */
	private boolean backPressed;
	/**
	 * Set by initScan and not cleared anywhere in this class; onNewIntent reads it so a repeated
	 * intent does not bind a second connection.
	 */
	private boolean scanStarted;

	/**
	 * Hosts the scan-finish ad and is hidden when cleaning starts.
	 */
	private LinearLayout adContainer;
	private AdsLoadSingleProxy adProxy;

	/**
	 * Puts the progress fragment in the top container and the scanning fragment in the bottom one,
	 * then binds the service. The scan itself only starts later, in onServiceConnected, so the
	 * fragments exist before any scan callback arrives.
	 */
	private void initScan() {
		stopScanButton = (Button) findViewById(R.id.btn_stop_scan);
		stopScanButton.setOnClickListener(this);

		topContainer = (FrameLayout) findViewById(R.id.container_top);
		bottomContainer = (FrameLayout) findViewById(R.id.container_bottom);
		bottomLayout= (LinearLayout) findViewById(R.id.ll_bottom);
		// Made visible again here because onScanComplete and onCleanStart hide it.
		bottomLayout.setVisibility(View.VISIBLE);
		cleaningContainer= (FrameLayout) findViewById(R.id.container_cleaning);

		FragmentManager fragmentManager = getSupportFragmentManager();
		scanningFragment = CleanCacheScaningFragment.newInstance();
		progressFragment = CleanCacheProgressFragment.newInstance();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.container_bottom, scanningFragment, CleanCacheScaningFragment.class.getSimpleName());
		fragmentTransaction.replace(R.id.container_top, progressFragment, CleanCacheProgressFragment.class.getSimpleName());
		fragmentTransaction.commit();

		// 启动清理进程
		serviceConnection = new ScanServiceConnection();
		// BIND_AUTO_CREATE creates the service if it is not running; binding is asynchronous, so
		// scanService stays null until the connection callback runs.
		bindService(new Intent(this, CleanNativeMemoryService.class), serviceConnection, BIND_AUTO_CREATE);

		scanStarted = true;
	}

	public void addCleanCacheScanCompleteFragment() {
		// isDestroyed exists only from API 17 (above JELLY_BEAN), so older devices check
		// isFinishing alone. Nothing is shown after a back press or once the activity is going
		// away.
		if (!backPressed && (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN ? !isDestroyed() && !isFinishing() : !isFinishing())) {
			scanCompleteFragment = CleanCacheScanCompleteFragment.newInstance();
			scanCompleteFragment.setWaitingCleanCacheSize(totalCacheSize);
			scanCompleteFragment.setScanResult(scanResult);
			FragmentManager fragmentManager =getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container_bottom,scanCompleteFragment,CleanCacheScanCompleteFragment.class.getSimpleName());
			// commitAllowingStateLoss does not throw if this runs after the activity's state has
			// been saved, unlike commit.
			fragmentTransaction.commitAllowingStateLoss();
			// An ad is built only when the cache holds info for the CLEAN_SCAN_FINISH location;
			// the proxy is kept so onDestroy can release it.
			AdsInfoBean adsInfoBean = AdsInfoCache.getInstance().getAdsInfo(AdsInfoBean.AdsLocation.CLEAN_SCAN_FINISH);
			if (adsInfoBean != null) {
				adProxy = new AdsLoadSingleProxy(adsInfoBean, null, null, adContainer, true, false, pageParamInfo);
				adProxy.showAdsNext();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The flag is set before super so that a scan completing during finishing sees it.
		backPressed = true;
		super.onBackPressed();
	}

	/**
	 * Stores the caller's total for onCleanStart and hides the ad. If the service is not yet
	 * bound, no clean starts. The scanResult passed here goes only to the service, not into the
	 * field.
	 */
	public void onKeyCleanClick(long totalCacheSize, ScanResult scanResult) {
		this.totalCacheSize = totalCacheSize;
		adContainer.setVisibility(View.GONE);
		// 开始清理
		if (scanService != null) {
			scanService.startClean(scanResult);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clean_native_memory);

		// Fills pageParamInfo from the launching intent before the operation record is added, so
		// the record carries the delivered values.
		pageParamInfo.deliverPageParamInfo(getIntent(), "Deep_Clean");
		ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);

		findViewById(R.id.layout_title_back).setOnClickListener(this);
		adContainer = (LinearLayout) findViewById(R.id.container_ad);

		// Asks the system to stop any started instance of the scan service before choosing which
		// screen to show.
		stopService(new Intent(this, CleanNativeMemoryService.class));

		// Elapsed milliseconds since the last clean. A missing key defaults to 0, making the
		// elapsed value the current epoch time, which is far above 120000, so a scan runs.
		// Example: a clean 90 s ago gives 90000 < 120000, so the perfect state shows.
		long lastCleanTime = System.currentTimeMillis() - SPManager.getInstance().getLong(LAST_CLEAN_TIME, 0);
		if (lastCleanTime < 120000) {
			// 如果两分钟内进行过清理，显示已是最佳状态
			perfectStateFragment = CleanPerfectStateFragment.newInstance();
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container_cleaning, perfectStateFragment, CleanPerfectStateFragment.class.getSimpleName());
			fragmentTransaction.commit();
		} else {
			//显示扫描图
			initScan();

		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (perfectStateFragment != null) {
			long lastCleanTime = System.currentTimeMillis() - SPManager.getInstance().getLong(LAST_CLEAN_TIME, 0);
			if (lastCleanTime >= 120000) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.remove(perfectStateFragment);
				fragmentTransaction.commit();
				perfectStateFragment = null;
				if (serviceConnection != null) {
					// initScan replaces serviceConnection with a new object, so the old binding
					// must be released first or it could no longer be unbound.
					unbindService(serviceConnection);
				}
				initScan();
			}
		} else {
			stopService(new Intent(this, CleanNativeMemoryService.class));

			long lastCleanTime = System.currentTimeMillis() - SPManager.getInstance().getLong(LAST_CLEAN_TIME, 0);
			if (lastCleanTime < 120000) {
				// 如果两分钟内进行过清理，显示已是最佳状态
				perfectStateFragment = CleanPerfectStateFragment.newInstance();
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.container_cleaning, perfectStateFragment, CleanPerfectStateFragment.class.getSimpleName());
				fragmentTransaction.commit();
			} else {
				// Prevents a second bind and scan when onCreate or an earlier intent already
				// started one.
				if (!scanStarted) {
					//显示扫描图
					initScan();
				}
			}
		}
	}

	@Override
	public void onScanStart() {
		if (progressFragment != null) {
			progressFragment.onScanStart();
		}
	}

	@Override
	public void onScanComplete(long totalCacheSize, ScanResult scanResult) {
		bottomLayout.setVisibility(View.GONE);
		long systemCacheSize = totalCacheSize;
		long apkFilesSize = 0;
		long appCacheSize = 0;
		long uninstallSize = 0;
		long memorySize=0;

		// A null result is replaced with a new ScanResult so the size fields below can still be
		// written.
		if (scanResult==null) {
			scanResult=new ScanResult();
		}
		if (scanResult.memoryList!=null) {
			for(CacheListItem item:scanResult.memoryList) {
				if (item.isSelected()) {
					memorySize=memorySize+item.getSize();
				}
			}
		}

		if (scanResult.getApkList() != null) {
			for (CacheListItem sc : scanResult.getApkList()) {
				if (sc.isSelected()) {
					// Selected APKs whose file no longer exists at apkPath are left out of the
					// total.
					File file = new File(sc.apkPath);
					if (file.exists()) {
						apkFilesSize += sc.getSize();
					}
				}
			}
		}

		if (scanResult.getAppCacheList() != null) {
			for (CacheListItem sc : scanResult.getAppCacheList()) {
				if (sc.isSelected()) {
					appCacheSize += sc.getSize();
				}
			}
		}

		// Unlike the lists above, this one is not null-checked, so getUninstallCacheList must
		// return a non-null list.
		for (CacheListItem sc : scanResult.getUninstallCacheList()) {
			if (sc.isSelected()) {
				uninstallSize += sc.getSize();
			}
		}
		scanResult.systemCacheSize=systemCacheSize;
		scanResult.appCacheSize=appCacheSize;
		scanResult.uninstallSize=uninstallSize;
		scanResult.apkFilesSize=apkFilesSize;
		scanResult.memorySize=memorySize;
		this.scanResult= scanResult;

		// Example: system 10 MB, APK 5 MB, app cache 3 MB, uninstall 0 and memory 2 MB give a
		// total of 20 MB.
		this.totalCacheSize=systemCacheSize+apkFilesSize+appCacheSize+uninstallSize+memorySize;

		if (progressFragment != null) {
			progressFragment.onScanComplete(this.totalCacheSize);
		}
		if (scanningFragment != null) {
			scanningFragment.onScanComplete(scanResult);
		}
	}

	@Override
	public void onCleanStart() {
		cleaningFragment = CleanCacheCleaningFragment.newInstance();
		cleaningFragment.setCacheSize(totalCacheSize);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.container_cleaning, cleaningFragment);
		fragmentTransaction.commit();
		cleaningContainer.setVisibility(View.VISIBLE);
		topContainer.setVisibility(View.GONE);
		bottomContainer.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);

	}

	@Override
	public void onScanProgressUpdate(ScanResult scanResult,
									 CacheListItem sc) {
		if (scanningFragment != null) {
			scanningFragment.scanProgressUpdate(scanResult, sc);
		}

		if (progressFragment != null) {
			progressFragment.scanProgressUpdate(scanResult, sc);
		}
	}

	@Override
	public void onCleanComplete(final long totalCleanedSize) {
		// This timestamp is what onCreate and onNewIntent compare against 120000 ms to show the
		// perfect state.
		SPManager.getInstance().putLong(LAST_CLEAN_TIME, System.currentTimeMillis());
	}

	@Override
	protected void onDestroy() {
		// Unbinding the connection releases the bind, and the ad resources are released along with
		// it.
		super.onDestroy();
		if(serviceConnection!=null){
			unbindService(serviceConnection);
		}
		
		serviceConnection=null;
		adsResourceContainer.onDestroy();
		if (adProxy != null) {
			adProxy.onDestroy();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_title_back:
				onBackPressed();
				break;
			case R.id.btn_stop_scan:
				// Ignored until the service is bound.
				if (scanService != null) {
					scanService.stopScan();
				}
				break;
		}
	}

	/**
	 * Bridges the binder to the activity. On connection the listener is registered before
	 * startScan so the first scan callbacks reach this activity.
	 */
	private final class ScanServiceConnection implements ServiceConnection {

		@Override
		public final void onServiceConnected(final ComponentName name,
											  final IBinder service) {
			// The cast only works when the service returns its MyBinder, meaning it runs in the
			// same process.
			scanService = ((CleanNativeMemoryService.MyBinder) service).getService();
			scanService.setOnScanEventListener(CleanNativeMemoryActivity.this);
			scanService.startScan();
		}

		@Override
		public final void onServiceDisconnected(final ComponentName name) {
			// Detaching the listener stops the service from calling into this activity after the
			// connection is lost.
			scanService.setOnScanEventListener(null);
			scanService = null;
		}
	}

	public PageParamInfo getPageParamInfo() {
		return pageParamInfo;
	}
	/**
	 * Created with the activity and released in onDestroy.
	 */
	private AdsResouceContainer adsResourceContainer = new AdsResouceContainer();
}
