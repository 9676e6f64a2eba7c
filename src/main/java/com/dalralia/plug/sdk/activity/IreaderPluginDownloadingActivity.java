/*
 * Shows a progress screen while a plugin is installed, then hands control back through an event.
 * onCreate reads three intent extras, records a page statistic, disables the current plugin and
 * starts installation with two listeners: one for the install outcome and one for download events.
 * Download progress drives the bar up to 90 percent. Once onRetry fires, a handler adds one point
 * per second and shows values below 100. On a successful install the activity finishes and posts
 * an EventBus event whose action is the entry extra and which carries the other two extras.
 */
package com.dalralia.plug.sdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseFragmentActivity;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;
import com.dalralia.plug.api.PluginManager;
import com.dalralia.plug.util.FormatUtil;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

public class IreaderPluginDownloadingActivity extends BaseFragmentActivity {

    private String interfaceName;
    private String javascriptParam;
    private String entryAction;

    private ProgressBar progressBar;
    private TextView progressText;
    private Handler progressHandler;

    /**
     * Formats one decimal place, so 45 is shown as "45.0".
     */
    private final DecimalFormat percentFormat = new DecimalFormat("0.0");
    /**
     * Shared by the download listener, which overwrites it, and the handler, which adds to it.
     */
    private double progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ireader_plugin_downloading);

        // These are kept in fields so the install callback can forward them unchanged in its
        // event.
        interfaceName = getIntent().getStringExtra("JavascriptInterfaceName");
        javascriptParam = getIntent().getStringExtra("JavascriptParam1");
        entryAction = getIntent().getStringExtra("com.hzay.marketaction.ireader.javascript.ansy.entry");

        progressBar = (ProgressBar) findViewById(R.id.plugin_downloading_progressbar);
        progressText = (TextView) findViewById(R.id.plugin_tv_progress);


        // Uses the inherited pageParamInfo, filled from the intent before the statistic node is
        // stored.
        pageParamInfo.deliverPageParamInfo(getIntent(), "Update");
        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);

        // Created in onCreate, the handler binds to this thread's looper. Each message reschedules
        // another one second later, so once started it ticks until onDestroy clears the queue.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                progress = progress + 1;

                // Example: after the download sets progress to 90, ten ticks bring it to 100. From
                // then on the display stays at 99.0% while the loop keeps running.
                if (progress < 100) {
                    String progressString = percentFormat.format(progress) + "%";
                    progressBar.setProgress((int) progress);
                    progressText.setText(progressString);
                }

                progressHandler.sendEmptyMessageDelayed(1, 1000);
            }
        };

        // 安装阅读器插件;
        PluginManager.disablePlugin();
        PluginManager.installPluginWithListener(this, new PluginManager.InstallCallback() {
            @Override
            public void onNoPluginFile() {

                LogUtils.e("iread", "mErrorTv >>没有插件文件");

                LogUtils.e("iread", "mNovelBtn >>" + "EBook");
            }

            @Override
            public void onInstallError(int errorCode, String errorMessage) {

                LogUtils.e("iread", "mErrorTv >>" + errorMessage);

                LogUtils.e("iread", "mNovelBtn >>" + "EBook");
            }

            @Override
            public void onInstallFinished(boolean isInstallSuccess) {
                // A failed install only logs, and the activity stays open.
                String btnTxt = "安装中";
                if (isInstallSuccess) {
                    btnTxt = "EBook";
                    // finish() only schedules the close, so the event below is still posted from
                    // this callback.
                    finish();

                    EventMainThreadEntity eventEntity = new EventMainThreadEntity();
                    // Appending "" turns a missing entry extra into the text "null" instead of a
                    // null action.
                    eventEntity.setAction(entryAction + "");

                    eventEntity.put("JavascriptInterfaceName", interfaceName);
                    eventEntity.put("JavascriptParam1", javascriptParam);
                    EventBus.getDefault().post(eventEntity);
                }

                LogUtils.e("iread", "mNovelBtn >>" + btnTxt);
            }
        }, new PluginManager.InstallListener() {
            @Override
            public void onStart() {
                LogUtils.e("iread", "mDownloadInfoTv >>插件检查更新开始");
            }

            @Override
            public void onError(int errorCode) {
                LogUtils.e("iread", "mDownloadInfoTv >>插件有更新，目标版本：" + errorCode);
            }

            @Override
            public void onProgress(long fileSize, long readSize) {
                String totalText = FormatUtil.formatSize(fileSize);
                String rateText = FormatUtil.formatPercent(readSize, fileSize);

                // The guard stops a zero or unknown size from producing a non-finite percent.
                if (fileSize > 0) {
                    // Scaled to 90 so the handler can fill the rest; readSize 500 of 1000 gives
                    // 500*100/1000*0.9 = 45.0.
                    progress = (float) readSize * 100 / (float) fileSize * 0.9f;
                    String progressString = percentFormat.format(progress) + "%";
                    progressBar.setProgress((int) progress);
                    progressText.setText(progressString);
                }

                LogUtils.e("iread", "mDownloadInfoTv >>插件更新 total: " + totalText + " rate: " + rateText);
            }

            @Override
            public void onMessage(String message) {
                LogUtils.e("iread", "mDownloadInfoTv >>" + message);
                // Any message from the installer is treated as a failure: it shows a toast and
                // closes the screen.
                ToastManager.getInstance().show(getApplication(), R.string.update_down_fail);
                finish();
            }

            @Override
            public void onFinish() {
                LogUtils.e("iread", "mDownloadInfoTv >>插件没有更新");
            }

            @Override
            public void onCancel() {
                LogUtils.e("iread", "mDownloadInfoTv >>插件下载开始");
            }

            @Override
            public void onRetry() {

                // Starts the one-second ticker; each call queues another message, so repeated
                // calls add ticks that run side by side.
                progressHandler.sendEmptyMessageDelayed(1, 1000);

                LogUtils.e("iread", "mDownloadInfoTv >>插件下载完成");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages stops the self-rescheduling loop from touching the views of a
        // finished activity.
        progressHandler.removeCallbacksAndMessages(null);
    }
}
