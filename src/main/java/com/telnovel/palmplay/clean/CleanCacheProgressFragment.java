/*
 * Shows cache-scan progress: a bar that sweeps across the screen in a loop, a running size total
 * and the current app name, over a background that fades between two colours. The host calls
 * onScanStart, then scanProgressUpdate for each item found, then onScanComplete with the final
 * size. Completion stops the sweep loop and shrinks the header. It then swaps in the final size
 * and casts the host to CleanNativeMemoryActivity to add the next fragment, so that activity must
 * host this fragment.
 */
package com.telnovel.palmplay.clean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseFragment;
import com.telnovel.palmplay.model.keeptojosn.CacheListItem;
import com.telnovel.palmplay.model.v6_6.ScanResult;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.ProcessAndMemoryUtil;
import com.hzay.market.R;

import java.io.File;

public class CleanCacheProgressFragment extends BaseFragment {

	private Activity activity;

	private LinearLayout backgroundLayout;
	private TextView sizeText, fileNameText;
	private TextView unitText;
	private TextView releaseText;
	private TextView completeSizeText;
	private TextView completeUnitText;

	private View progressView;
	private ProgressBar progressBar;

	private ValueAnimator colorAnimator, widthAnimator, heightAnimator;
	private RelativeLayout progressLayout;
	private RelativeLayout scanningSizeLayout, completeSizeLayout;

	/**
	 * Running total: scanProgressUpdate adds to it, and onScanComplete overwrites it with the
	 * final value.
	 */
	private long scannedSize;
	/**
	 * Set in onAttach; it is the sweep bar's full width.
	 */
	private int screenWidth;

	/**
	 * Message 11 restarts the sweep. widthAnimator's end posts it with a 1000 ms delay, so the bar
	 * sweeps, pauses for a second and sweeps again until cancelProgressAnimation clears the queue.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 11) {
				startProgressAnimation();
			}
		}
	};

	public static CleanCacheProgressFragment newInstance() {
		return new CleanCacheProgressFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (Activity) context;
		screenWidth = DisplayUtil.getScreenWidthPx(activity);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_clean_cache_progress, container, false);

		backgroundLayout = (LinearLayout) root.findViewById(R.id.ll_background);
		sizeText = (TextView) root.findViewById(R.id.tv_size);
		unitText = (TextView) root.findViewById(R.id.tv_unit);
		progressView = root.findViewById(R.id.progress_view);
		fileNameText = (TextView) root.findViewById(R.id.tv_fileName);
		progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
		progressLayout = (RelativeLayout) root.findViewById(R.id.rl_progress);

		releaseText = (TextView) root.findViewById(R.id.tv_release);

		scanningSizeLayout = (RelativeLayout) root.findViewById(R.id.rl_size_scaning);
		completeSizeLayout = (RelativeLayout) root.findViewById(R.id.rl_size_complete);

		completeSizeText = (TextView) root.findViewById(R.id.tv_size_complete);
		completeUnitText = (TextView) root.findViewById(R.id.tv_unit_complete);

		return root;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// ArgbEvaluator is needed because the colours are packed ints; plain int interpolation
		// would mix the channels and pass through unrelated colours. The fade runs once over 5000
		// ms.
		colorAnimator = ObjectAnimator.ofInt(backgroundLayout, "backgroundColor", new int[] {Color.parseColor("#0A9BEB"),
				Color.parseColor("#EE4866")});
		colorAnimator.setDuration(5000);
		colorAnimator.setEvaluator(new ArgbEvaluator());
		colorAnimator.start();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		cancelProgressAnimation();
		if (colorAnimator != null)
			colorAnimator.cancel();
		// Listeners go before cancel because cancel fires onAnimationEnd, whose handler calls into
		// the activity after the fragment has detached.
		if (heightAnimator != null && heightAnimator.isRunning()) {
			heightAnimator.removeAllListeners();
			heightAnimator.cancel();
		}
	}

	private void startProgressAnimation() {
		// Built once and reused, so the end listener is attached only once and restarts do not
		// stack listeners.
		if (widthAnimator == null) {
			widthAnimator = ValueAnimator.ofFloat(0f, 1f);
			widthAnimator.setDuration(1500);
			widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float cVal = (Float) animation.getAnimatedValue();
					// The fraction times the screen width; for example, 0.5 on a 1080 px screen
					// gives 540 px.
					progressView.getLayoutParams().width = (int) (screenWidth * cVal);
					progressView.requestLayout();
				}
			});
			widthAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					handler.sendEmptyMessageDelayed(11, 1000);
				}
			});
		}
		widthAnimator.start();
	}

	private void cancelProgressAnimation() {
		if (widthAnimator != null)
			widthAnimator.cancel();
		// cancel runs first because it triggers onAnimationEnd, which queues message 11; clearing
		// the handler afterwards drops that message and stops the loop.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Shows the final size, stops the sweep, hides the bar, and shrinks the header from 236 dp to
	 * 196 dp over 500 ms.
	 */
	public void onScanComplete(long scannedSize) {
		this.scannedSize = scannedSize;
		updateSizeText();
		cancelProgressAnimation();
		progressLayout.setVisibility(View.GONE);

		heightAnimator = ValueAnimator.ofInt(DisplayUtil.dip2px(activity, 236), DisplayUtil.dip2px(activity, 196));
		heightAnimator.setDuration(500);
		heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				backgroundLayout.getLayoutParams().height = (Integer) animation.getAnimatedValue();
				backgroundLayout.requestLayout();
			}
		});
		heightAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Copies the already formatted texts so the complete layout shows the same value
				// as the scanning one.
				completeSizeText.setText(sizeText.getText());
				completeUnitText.setText(unitText.getText());
				scanningSizeLayout.setVisibility(View.GONE);
				completeSizeLayout.setVisibility(View.VISIBLE);
				((CleanNativeMemoryActivity) activity).addCleanCacheScanCompleteFragment();
			}
		});
		heightAnimator.start();

	}

	public void onScanStart() {
		startProgressAnimation();
	}

	public void scanProgressUpdate(ScanResult scanResult, CacheListItem cacheListItem) {
		// Every item's size is added; a MEMORY item jumps the bar to 20 and a CACHE item to 100.
		scannedSize += cacheListItem.getSize();
		if (CacheListItem.Type.MEMORY == cacheListItem.type) {
			progressBar.setProgress(20);
		} else if (CacheListItem.Type.MOUNTING == cacheListItem.type) {
			// A MOUNTING item also adds the sizes of all APKs in the scan result whose files still
			// exist on disk.
			long apkSize = 0;
			if (scanResult.getApkList() != null) {
				for (CacheListItem apkItem : scanResult.getApkList()) {
					if (new File(apkItem.apkPath).exists())
						apkSize += apkItem.getSize();
				}
			}
			scannedSize += apkSize;
		} else if (CacheListItem.Type.CACHE == cacheListItem.type) {
			progressBar.setProgress(100);
		} else {
			// Other types step the bar by one, capped at 99: 98 becomes 99, and 99 stays.
			if (progressBar.getProgress() <= 98)
				progressBar.setProgress(progressBar.getProgress() + 1);
		}

		updateSizeText();
		// Appends the app name, or nothing when the name is empty.
		fileNameText.setText(activity.getString(R.string.text_scan_file_name) + (TextUtils.isEmpty(cacheListItem.getApplicationName()) ? "" : cacheListItem.getApplicationName()));
	}

	/**
	 * KB, MB and GB are checked before the bare B because each of them also ends in B; "3.2GB"
	 * gives "3.2" and "GB".
	 */
	private void updateSizeText() {
		String sizeStr = ProcessAndMemoryUtil.formatSizeKbMbGb(scannedSize, 1);
		if (sizeStr.endsWith("KB")) {
			sizeText.setText(sizeStr.substring(0, sizeStr.indexOf("KB")));
			unitText.setText("KB");
		} else if (sizeStr.endsWith("MB")) {
			sizeText.setText(sizeStr.substring(0, sizeStr.indexOf("MB")));
			unitText.setText("MB");
		} else if (sizeStr.endsWith("GB")) {
			sizeText.setText(sizeStr.substring(0, sizeStr.indexOf("GB")));
			unitText.setText("GB");
		} else if (sizeStr.endsWith("B")) {
			sizeText.setText(sizeStr.substring(0, sizeStr.indexOf("B")));
			unitText.setText("B");
		}
	}
}
