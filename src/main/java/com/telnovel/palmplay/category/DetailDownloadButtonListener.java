/*
 * Keeps a download button, its progress bar and an optional download-count label in step with one
 * item's download state. Each InterfaceStatusChange callback first forwards the event to the
 * optional IMessenger with a code of its own. It then asks DownloadStatusManager.checkObserverData
 * whether the event concerns dataInfo, and if so redraws through updateStatusChanged. Progress
 * updates are the exception and redraw the bar directly. dataInfo must be set, by a constructor or
 * setmDataInfo, before a matching event arrives, because updateStatusChanged reads it without a
 * null check.
 */
package com.telnovel.palmplay.category;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.InterfaceStatusChange;
import com.telnovel.palmplay.model.CommonInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.IMessenger;

public class DetailDownloadButtonListener implements InterfaceStatusChange {
	private IMessenger messenger;
	private Button button;
	private ProgressBar progressBar;
	private Context context;
	private CommonInfo dataInfo;
	/**
	 * Gates only the progress callback. Every other event is forwarded whenever a messenger is
	 * set.
	 */
	private boolean messengerEnabled = false; //是否打开进度刷新
	private TextView countView;//下载量

	public DetailDownloadButtonListener(Context c, Button b, ProgressBar p) {
		this(c, b, p, null, null);
	}

	public DetailDownloadButtonListener(Context c, Button b, ProgressBar p,
										TextView t, CommonInfo i) {
		this.context = c;
		this.button = b;
		this.progressBar = p;
		this.countView = t;
		this.dataInfo = i;
	}

	public DetailDownloadButtonListener(Context c, Button b, ProgressBar p,
										CommonInfo i) {
		this(c, b, p, null, i);
	}

	public void setIMessenger(IMessenger messenger, boolean messengerEnabled) {
		this.messenger = messenger;
		this.messengerEnabled = messengerEnabled;
	}

	public void setmDataInfo(CommonInfo mDataInfo) {
		this.dataInfo = mDataInfo;
	}

	/**
	 * Registers dataInfo with DownloadStatusManager and sets the button text from its status, then
	 * chooses what to draw from observerStatus. The app check uses detailType through
	 * DetailType.getType, or cus_detailType when detailType is empty.
	 */
	public void updateStatusChanged() {
		DownloadStatusManager.getInstance().registerInfoInstance(dataInfo);
		button.setText(dataInfo.getStatusNameResID());

		boolean displayDownloadCount = DetailType.isApp(TextUtils.isEmpty(dataInfo.detailType) ? dataInfo.cus_detailType
				: DetailType.getType(dataInfo.detailType));
		switch (dataInfo.observerStatus) {
			// 直接设置状态
			case 0:
			case 5:
			case 6:
				CommonUtils.dispDownload(context, dataInfo.observerStatus,
						displayDownloadCount, button, progressBar);
				break;
			// 设置状态和进度
			case 1:
			case 2:
			case 3: {
				CommonUtils.dispDownload(context, dataInfo.observerStatus,
						displayDownloadCount, button, progressBar);
				// The bar gets a percent. For example, 3,000 of 12,000 bytes gives 25. Multiplying
				// before dividing keeps integer precision, and a zero sourceSize is skipped to
				// avoid dividing by zero.
				FileDownloadInfo fileInfo = DownloadManager.getInstance()
						.getDownloadingInfo(dataInfo.itemID);
				if (fileInfo != null) {
					if (fileInfo.sourceSize > 0) {
						long p = (fileInfo.downloadedSize * 100)
								/ fileInfo.sourceSize;
						progressBar.setProgress((int) p);
					}
				}
				break;
			}
			// 设置状态并显示下载量
			case 4:
			case 10:
			case 11:
				CommonUtils.dispDownload(context, dataInfo.observerStatus,
						displayDownloadCount, button, progressBar);
				// The count label is optional; constructors without a TextView leave it null.
				if (countView != null) {
					countView.setText("" + dataInfo.downloadCount);
				}
				break;

			// For any other status, only the button text set above changes.
			default:
				break;
		}
	}

	@Override
	public void onActivated(FileDownloadInfo info) {
		if (messenger != null) {
			messenger.onMessenger(2, info);
		}
		if (DownloadStatusManager.checkObserverData(dataInfo, info,
				DetailType.isApp(info.type))) {

			updateStatusChanged();
		}
	}

	@Override
	public void onAppPackageAdded(String packageName, int requestCode) {
		if (messenger != null) {
			messenger.onMessenger(7, packageName, requestCode);
		}
		if (DownloadStatusManager.checkObserverData(dataInfo, packageName, true)) {

			updateStatusChanged();
		}
	}

	@Override
	public void onAppPackageRemoved(String packageName, int requestCode) {
		if (messenger != null) {
			messenger.onMessenger(8, packageName, requestCode);
		}
		if (DownloadStatusManager.checkObserverData(dataInfo, packageName, true)) {

			updateStatusChanged();
		}
	}

	@Override
	public void onDownloadComplete(FileDownloadInfo info) {
		if (messenger != null) {
			messenger.onMessenger(2, info);
		}
		if (DownloadStatusManager.checkObserverData(dataInfo, info,
				DetailType.isApp(info.type))) {

			updateStatusChanged();
		}
	}

	@Override
	public void onDownloadDelete(FileDownloadInfo info) {
		if (messenger != null) {
			messenger.onMessenger(6, info);
		}
		if (DownloadStatusManager.checkObserverData(dataInfo, info,
				DetailType.isApp(info.type))) {

			updateStatusChanged();
		}
	}

	@Override
	public void onDownloadError(FileDownloadInfo info) {
		if (messenger != null) {
			messenger.onMessenger(3, info);
		}
		if (DownloadStatusManager.checkObserverData(dataInfo, info,
				DetailType.isApp(info.type))) {

			updateStatusChanged();
		}
	}

	@Override
	public void onDownloadPause(FileDownloadInfo info) {
		if (messenger != null) {
			messenger.onMessenger(4, info);
		}
		if (DownloadStatusManager.checkObserverData(dataInfo, info,
				DetailType.isApp(info.type))) {

			updateStatusChanged();
		}
	}

	@Override
	public void onDownloadProgressUpdate(FileDownloadInfo info,
										 long currentPosition, long newPosition, int percent) {
		if (messenger != null) {
			// Only this callback checks messengerEnabled, so progress reaches the messenger only
			// when asked for.
			if (messengerEnabled) {// 需要刷新进度才回调
				messenger.onMessenger(1, info, currentPosition, newPosition,
						percent);
			}
		}
		if (DownloadStatusManager.checkObserverData(dataInfo, info,
				DetailType.isApp(info.type))) {
			// Draws status 2 and takes the percent from the event itself rather than from
			// DownloadManager. The same guard against a zero sourceSize applies.
			boolean displayDownloadCount = DetailType.isApp(info.type);

			CommonUtils.dispDownload(context, 2,
					displayDownloadCount, button, progressBar);
			if (info.sourceSize > 0) {
				long i = (info.downloadedSize* 100)
						/ info.sourceSize;
				progressBar.setProgress((int) i);
			}
		}
	}

	@Override
	public void onDownloadResume(FileDownloadInfo info) {
		if (messenger != null) {
			messenger.onMessenger(5, info);
		}
		if (DownloadStatusManager.checkObserverData(dataInfo, info,
				DetailType.isApp(info.type))) {

			updateStatusChanged();
		}
	}

	@Override
	public void onDownloadStart(FileDownloadInfo info) {
		if (messenger != null) {
			messenger.onMessenger(0, info);
		}
		if (DownloadStatusManager.checkObserverData(dataInfo, info,
				DetailType.isApp(info.type))) {

			updateStatusChanged();
		}
	}

}
