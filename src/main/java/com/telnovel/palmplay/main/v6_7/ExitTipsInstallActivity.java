/*
 * Shows an exit prompt listing up to four downloaded but not installed apps, newest first, as a
 * horizontal row of icons, and lets the user close it, exit, or install them all. onCreate builds
 * the list from DownloadUtil, sizes the row gaps with
 * ExitTipsInstallViewHolder.getUninstallIconAttr, and hands the items to ExitTipsInstallAdapter.
 * The exit button, and a back press within five seconds of opening, set result code 200 before
 * finishing; the close button and later back presses finish without setting it. One-click install
 * opens the download manager, starts a silent install for each listed app whose file is on disk,
 * records one statistic per install, and closes.
 */
package com.telnovel.palmplay.main.v6_7;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.install.ApkInstallUtils;
import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.download.DownloadUtil;
import com.telnovel.palmplay.manage.ManageDownloadActivity;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DisplayUtil;
import com.hzay.market.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExitTipsInstallActivity extends BaseEventFragmentActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private ExitTipsInstallAdapter adapter;
    private List<FileDownloadInfo> uninstallInfos;
    private ImageView closeButton;
    private TextView oneClickInstallButton;
    /**
     * Set when the instance is constructed; dispatchKeyEvent measures the five-second back-press
     * window from this moment.
     */
    private long openTime = System.currentTimeMillis();

    /**
     * Newest download first. Because Collections.sort is stable, ties keep their list order.
     */
    private static final class DownloadTimeComparator implements Comparator<FileDownloadInfo> {

        /**
         * Orders by descending time: with lhs 100 and rhs 200, rhs is larger so the result is 1
         * and lhs sorts after rhs; equal times give 0.
         */
        private static int compareDownloadTime(FileDownloadInfo lhsItem, FileDownloadInfo rhsItem) {
            int value = 0;
            try {
                long lhs = Long.valueOf(lhsItem.downloadedTime);
                long rhs = Long.valueOf(rhsItem.downloadedTime);
                // newest download first
                value = rhs > lhs ? 1 : (rhs < lhs ? -1 : 0);
            } catch (NumberFormatException nfe) {
                // unparsable times compare as equal
            }
            return value;
        }

        @Override
        public int compare(FileDownloadInfo lhs, FileDownloadInfo rhs) {
            return compareDownloadTime(lhs, rhs);
        }
    }

    /**
     * Horizontal gaps for the icon row; the activity passes half the inner gap as spacing and the
     * outer margin as edgeSpacing.
     */
    private final class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;
        private int edgeSpacing;

        public SpaceItemDecoration(int spacing, int edgeSpacing) {
            this.spacing = spacing;
            this.edgeSpacing = edgeSpacing;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // A view being removed can report RecyclerView.NO_POSITION (-1), which matches neither
            // edge case, so it keeps the plain spacing on both sides.
            int itemPosition = parent.getChildAdapterPosition(view);
            // Each item gets half the inner gap on both sides, so two neighbours together show the
            // full gap. Position 0's left and the last item's right use the edge margin instead.
            outRect.left = spacing;
            // Example: an inner gap of 72 px gives spacing 36, so two neighbours together leave 36
            // + 36 = 72 px between their icons.
            outRect.right = outRect.left;

            if (itemPosition == 0) {
                outRect.left = edgeSpacing;
            }
            // With a single item, position 0 is also the last, so both of its sides get the edge
            // margin.
            if (itemPosition == state.getItemCount() - 1) {
                outRect.right = edgeSpacing;
            }
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isConsumed = false;

        int KeyCode = event.getKeyCode();
        int Action = event.getAction();

        // Only the back key's ACTION_DOWN is consumed here; its ACTION_UP and every other key go
        // through the normal dispatch.
        if (KeyCode == KeyEvent.KEYCODE_BACK) {
            if (Action == KeyEvent.ACTION_DOWN) {
                long useTime = System.currentTimeMillis() - openTime;
                // Example: a back press 3000 ms after opening sets result 200; one at 6000 ms just
                // finishes.
                if (useTime <= 5000) {
                    setResult(200);
                }
                finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event) || isConsumed;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;

            case R.id.tv_exit:
                // Unlike the close button, exit always reports result 200 to the caller.
                setResult(200);
                finish();
                break;

            case R.id.tv_one_click_install:

                // The download manager is started before the installs so it opens as this prompt
                // closes, with the "key_scrollTo" flag set to true.
                Intent into = ManageDownloadActivity.getIntoIntent(this, true, pageParamInfo);
                into.putExtra("key_scrollTo",true);
                startActivity(into);

                // Walks only the at most four items shown; entries that are not apps, or whose
                // file is missing on disk, are skipped with no install and no record.
                for (FileDownloadInfo downloadInfo : uninstallInfos) {
                    if (!DetailType.isApp(downloadInfo.type)) {
                        continue;
                    }
                    String file = FilePathManager.getDownloadedFilePath(downloadInfo);
                    File apkFile = new File(file);

                    if (apkFile.exists()) {

                        // The install record and the downloaded info carry this prompt's page
                        // parameters.
                        downloadInfo.pageParamInfo = pageParamInfo;
                        ApkInstallUtils.installSilently(file, downloadInfo.packageName);

                        // "F" is used when there is no extra info; otherwise the item's own
                        // isUpdate value goes into the record.
                        String updateFlag = downloadInfo.extraInfo == null ? "F" : downloadInfo.extraInfo.isUpdate;

                        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(
                                ClientOperationRecordNode.newClickManualInstallNode(pageParamInfo, downloadInfo.itemID, downloadInfo.packageName, String.valueOf(downloadInfo.version), updateFlag));
                    }
                }

                // Closes after the loop whether or not any install was started.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// must before setContent
        // Fullscreen with a transparent window background, filling the screen, so only the
        // layout's own views are visible over whatever lies beneath.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.FILL);

        List<FileDownloadInfo> mInfos = new ArrayList<>();
        List<FileDownloadInfo> appUninstall = DownloadUtil.getAppUninstall();
        // Sorting must happen before the cut below so the four kept items are the most recent
        // downloads.
        Collections.sort(appUninstall, new DownloadTimeComparator());

        // Keeps at most four items, the same count as LINE_COUNT used to size the icon row.
        for (FileDownloadInfo item : appUninstall) {
            mInfos.add(item);
            if (mInfos.size() == 4) {
                break;
            }
        }

        uninstallInfos = mInfos;

        // finish() does not end onCreate, so the layout is still built and the page statistic
        // still recorded for an empty list.
        if (uninstallInfos.size() == 0) {
            finish();
        }

        setContentView(R.layout.layout_exit_uninstall_tips);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        oneClickInstallButton = (TextView) findViewById(R.id.tv_one_click_install);
        oneClickInstallButton.setOnClickListener(this);

        findViewById(R.id.tv_exit).setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // attrs[0] is the full inner gap, halved per item for the decoration, and attrs[2] is the
        // outer margin; both are in pixels.
        int[] attrs = ExitTipsInstallViewHolder.getUninstallIconAttr(DisplayUtil.getScreenWidthPx(this));

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(attrs[0] / 2, attrs[2]));
        adapter = new ExitTipsInstallAdapter(this, uninstallInfos, pageParamInfo);
        recyclerView.setAdapter(adapter);
        // The current page must be set before the record is stored so that it is logged as
        // "Exit_Install".
        pageParamInfo.setCurPage("Exit_Install");
        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the input method manager no longer holds this activity
        // once it is destroyed.
        CommonUtils.fixInputMethodManagerLeak(this);
        super.onDestroy();

        recyclerView = null;
        adapter = null;
    }
}
