/*
 * Shows a four-row scan screen for cache, uninstall leftovers, APK files and memory, where each
 * row has a size label, a progress bar and a check icon, while the row container slides down in
 * steps. The host calls scanProgressUpdate as each scan type reports and onScanComplete at the
 * end; both swap progress bars for check icons and write formatted sizes. The slide is a loop
 * through a Handler message: startContainerAnimation queues one translation step, and the
 * animator's end listener posts the message again until the offset reaches four steps. onDetach
 * cancels the animator and drops queued messages so the loop stops with the fragment.
 */
package com.telnovel.palmplay.clean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseEventFragment;
import com.telnovel.palmplay.model.keeptojosn.CacheListItem;
import com.telnovel.palmplay.model.v6_6.ScanResult;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.ProcessAndMemoryUtil;
import com.hzay.market.R;

import java.io.File;

public class CleanCacheScaningFragment extends BaseEventFragment {

    private TextView cacheSizeText;
    private TextView uninstallSizeText;
    private TextView apkSizeText;
    private TextView memorySizeText;
    private ProgressBar cacheScanProgress;
    private ProgressBar uninstallScanProgress;
    private ProgressBar apkScanProgress;
    private ProgressBar memoryScanProgress;
    private ImageView cacheCheckedIcon;
    private ImageView uninstallCheckedIcon;
    private ImageView apkCheckedIcon;
    private ImageView memoryCheckedIcon;
    private LinearLayout containerLayout;
    private ViewPropertyAnimator containerAnimator;
    private int slideOffsetPx;
    private Activity activity;
    /**
     * Message code that marks the "run one more slide step" message; the handler ignores any other
     * code.
     */
    private final int animationMessageWhat = 11;
    /**
     * The no-argument Handler uses the Looper of the thread that constructs the fragment, so each
     * slide step starts on that thread.
     */
    private Handler animationHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == animationMessageWhat) {
                startContainerAnimation();
            }
        }
    };

    /**
     * 上下移动动画
     */
    private void startContainerAnimation() {
        // The animator and its listener are created once and reused, so every step's end goes
        // through the same check below.
        if (containerAnimator == null) {
            containerAnimator = containerLayout.animate()
                    .setDuration(500)
                    .setStartDelay(200);
            containerAnimator.setListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Keeps stepping while the offset is below four steps; with slideOffsetPx =
                    // 180 the steps end at 180, 360, 540 and 720, and 720 < 720 is false, so the
                    // loop makes four slides.
                    if (containerLayout.getTranslationY() < slideOffsetPx * 4) {
                        animationHandler.sendEmptyMessage(animationMessageWhat);
                    }
                }
            });
        }
        // translationYBy adds to the current translation instead of setting it, so each call moves
        // the container another slideOffsetPx down.
        containerAnimator.translationYBy(slideOffsetPx);
    }

    /**
     * Marks all four rows as done, whichever scan types actually reported.
     */
    private void showScanDoneIcons() {
        memoryScanProgress.setVisibility(View.GONE);
        memoryCheckedIcon.setVisibility(View.VISIBLE);
        apkScanProgress.setVisibility(View.GONE);
        apkCheckedIcon.setVisibility(View.VISIBLE);
        uninstallScanProgress.setVisibility(View.GONE);
        uninstallCheckedIcon.setVisibility(View.VISIBLE);
        cacheScanProgress.setVisibility(View.GONE);
        cacheCheckedIcon.setVisibility(View.VISIBLE);
    }

    public CleanCacheScaningFragment() {
    }

    public static CleanCacheScaningFragment newInstance() {
        return new CleanCacheScaningFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Computed here because it needs the activity saved in onAttach, and it must be set before
        // the first step; with 0 the step would not move and 0 < 0 would end the loop at once.
        slideOffsetPx = DisplayUtil.dip2px(activity, 60);
        startContainerAnimation();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_clean_cache_scaning, container, false);

        cacheSizeText = (TextView) root.findViewById(R.id.tv_cache_size);
        uninstallSizeText = (TextView) root.findViewById(R.id.tv_uninstall_size);
        apkSizeText = (TextView) root.findViewById(R.id.tv_apk_size);
        memorySizeText = (TextView) root.findViewById(R.id.tv_memory_size);

        cacheScanProgress = (ProgressBar) root.findViewById(R.id.cache_scaning_progress);
        uninstallScanProgress = (ProgressBar) root.findViewById(R.id.uninstall_scaning_progress);
        apkScanProgress = (ProgressBar) root.findViewById(R.id.apk_scaning_progress);
        memoryScanProgress = (ProgressBar) root.findViewById(R.id.memory_scaning_progress);

        cacheCheckedIcon = (ImageView) root.findViewById(R.id.cache_iv_checked);
        uninstallCheckedIcon = (ImageView) root.findViewById(R.id.uninstall_iv_checked);
        apkCheckedIcon = (ImageView) root.findViewById(R.id.apk_iv_checked);
        memoryCheckedIcon = (ImageView) root.findViewById(R.id.memory_iv_checked);

        containerLayout = (LinearLayout) root.findViewById(R.id.ll_container);
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling an animator still delivers onAnimationEnd, which can post a new step message;
        // removing messages afterwards clears that one too.
        if (containerAnimator != null) {
            containerAnimator.cancel();
        }
        animationHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 清理扫描结束
     */
    public void onScanComplete(ScanResult scanResult) {
        // Sizes come straight from the ScanResult totals rather than from summing lists; any total
        // of zero or less shows "0B".
        showScanDoneIcons();
        if (scanResult.memorySize > 0) {
            memorySizeText.setText(ProcessAndMemoryUtil.formatSizeKbMbGb(scanResult.memorySize, 1));
        } else {
            memorySizeText.setText("0B");
        }
        if (scanResult.apkFilesSize > 0) {
            apkSizeText.setText(ProcessAndMemoryUtil.formatSizeKbMbGb(scanResult.apkFilesSize, 1));
        } else {
            apkSizeText.setText("0B");
        }
        if (scanResult.uninstallSize > 0) {
            uninstallSizeText.setText(ProcessAndMemoryUtil.formatSizeKbMbGb(scanResult.uninstallSize, 1));
        } else {
            uninstallSizeText.setText("0B");
        }
        // The cache row shows app and system cache together, formatted when either part is
        // positive.
        if (scanResult.appCacheSize > 0 || scanResult.systemCacheSize > 0) {
            cacheSizeText.setText(ProcessAndMemoryUtil.formatSizeKbMbGb(scanResult.appCacheSize + scanResult.systemCacheSize, 1));
        } else {
            cacheSizeText.setText("0B");
        }

    }

    /**
     * 扫描进度更新
     */
    public void scanProgressUpdate(ScanResult scanResult, CacheListItem currentScan) {
        // Branches follow the scan order memory, MOUNTING (APK), uninstall, cache: each type also
        // marks the earlier rows done, and CACHE marks all four, but only the current type's size
        // label is updated.
        if (CacheListItem.Type.MEMORY == currentScan.type) {
            memoryScanProgress.setVisibility(View.GONE);
            memoryCheckedIcon.setVisibility(View.VISIBLE);

            // Null list counts as zero and shows "0B".
            long cache = 0;
            if (scanResult.getMemoryList() != null) {
                for (CacheListItem item : scanResult.getMemoryList()) {
                    cache += item.getSize();
                }
            }
            if (cache > 0) {
                memorySizeText.setText(ProcessAndMemoryUtil.formatSizeKbMbGb(cache, 1));
            } else {
                memorySizeText.setText("0B");
            }
        } else if (CacheListItem.Type.MOUNTING == currentScan.type) {
            memoryScanProgress.setVisibility(View.GONE);
            memoryCheckedIcon.setVisibility(View.VISIBLE);

            apkScanProgress.setVisibility(View.GONE);
            apkCheckedIcon.setVisibility(View.VISIBLE);
            long cache = 0;
            if (scanResult.getApkList() != null) {
                for (CacheListItem item : scanResult.getApkList()) {
                    // An APK item counts only if a file still exists at its apkPath, so files
                    // deleted during the scan are left out of the total.
                    File apk = new File(item.apkPath);
                    if (apk.exists()) {
                        cache += item.getSize();
                    }
                }
            }
            if (cache > 0) {
                apkSizeText.setText(ProcessAndMemoryUtil.formatSizeKbMbGb(cache, 1));
            } else {
                apkSizeText.setText("0B");
            }
        } else if (CacheListItem.Type.UNINSTALL == currentScan.type) {
            memoryScanProgress.setVisibility(View.GONE);
            memoryCheckedIcon.setVisibility(View.VISIBLE);

            apkScanProgress.setVisibility(View.GONE);
            apkCheckedIcon.setVisibility(View.VISIBLE);

            uninstallScanProgress.setVisibility(View.GONE);
            uninstallCheckedIcon.setVisibility(View.VISIBLE);
            long cache = 0;
            // Sums every item's size in the uninstall list.
            for (CacheListItem item : scanResult.getUninstallCacheList()) {
                cache += item.getSize();
            }
            if (cache > 0) {
                uninstallSizeText.setText(ProcessAndMemoryUtil.formatSizeKbMbGb(cache, 1));
            } else {
                uninstallSizeText.setText("0B");
            }
        } else if (CacheListItem.Type.CACHE == currentScan.type) {
            showScanDoneIcons();

            long cache = 0;
            // App and system cache lists add into one total, and a null list adds nothing; 3 MB of
            // app cache and 2 MB of system cache show as 5 MB.
            if (scanResult.getAppCacheList() != null) {
                for (CacheListItem item : scanResult.getAppCacheList()) {
                    cache += item.getSize();
                }
            }
            if (scanResult.getSystemCacheList() != null) {
                for (CacheListItem item : scanResult.getSystemCacheList()) {
                    cache += item.getSize();
                }
            }
            if (cache > 0) {
                cacheSizeText.setText(ProcessAndMemoryUtil.formatSizeKbMbGb(cache, 1));
            } else {
                cacheSizeText.setText("0B");
            }
        }
    }


}
