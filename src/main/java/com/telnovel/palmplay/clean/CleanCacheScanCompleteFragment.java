package com.telnovel.palmplay.clean;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.base.BaseFragment;
import com.telnovel.palmplay.model.keeptojosn.CacheListItem;
import com.telnovel.palmplay.model.v6_6.ScanResult;
import com.telnovel.util.ProcessAndMemoryUtil;
import com.hzay.market.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Scan result of the deep clean: every item found (memory, APK files, leftovers of removed apps,
 * app and system caches) with a check box, the size to be freed and the clean button, which
 * hands the selection to CleanNativeMemoryActivity.onKeyCleanClick.
 */
public class CleanCacheScanCompleteFragment extends BaseFragment {

    private Activity activity;
    private long waitingCleanCacheSize;
    private ScanResult scanResult;
    private final List<CacheListItem> items = new ArrayList<>();
    private ResultAdapter adapter;
    private TextView sizeText;

    public static CleanCacheScanCompleteFragment newInstance() {
        return new CleanCacheScanCompleteFragment();
    }

    /**
     * The total the scan found (what the progress view shows); the size to free is the selected
     * rows' alone.
     */
    public void setWaitingCleanCacheSize(long waitingCleanCacheSize) {
        this.waitingCleanCacheSize = waitingCleanCacheSize;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult == null ? new ScanResult() : scanResult;
        items.clear();
        items.addAll(this.scanResult.getMemoryList());
        for (CacheListItem item : this.scanResult.getApkList()) {
            if (item.apkPath != null && new File(item.apkPath).exists()) {
                items.add(item);
            }
        }
        items.addAll(this.scanResult.getUninstallCacheList());
        // The system caches are one app-cache row, the one CleanTask clears the system cache for.
        long systemCacheSize = 0;
        for (CacheListItem item : this.scanResult.getSystemCacheList()) {
            systemCacheSize += item.getSize();
        }
        if (systemCacheSize > 0) {
            CacheListItem systemCache = new CacheListItem();
            systemCache.setApplicationName(PalmplayApplication.getAppInstance().getString(R.string.text_system_cache));
            systemCache.setSize(systemCacheSize);
            this.scanResult.getAppCacheList().add(systemCache);
        }
        items.addAll(this.scanResult.getAppCacheList());
    }

    /**
     * Size of the selected items.
     */
    long getSelectedSize() {
        long size = 0;
        for (CacheListItem item : items) {
            if (item.isSelected()) {
                size += item.getSize();
            }
        }
        return size;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_clean_cache_scan_complete, container, false);
        sizeText = (TextView) root.findViewById(R.id.tv_waiting_clean_size);
        ListView listView = (ListView) root.findViewById(R.id.lv_scan_result);
        adapter = new ResultAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A tap anywhere on the row is passed to the row's rl_bg view, so its click handler runs.
                view.findViewById(R.id.rl_bg).performClick();
            }
        });
        root.findViewById(R.id.btn_one_key_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof CleanNativeMemoryActivity) {
                    ((CleanNativeMemoryActivity) activity).onKeyCleanClick(getSelectedSize(), scanResult);
                }
            }
        });
        showSelectedSize();
        return root;
    }

    private void showSelectedSize() {
        long size = getSelectedSize();
        sizeText.setText(size > 0 ? ProcessAndMemoryUtil.formatSizeKbMbGb(size, 1) : "0B");
    }

    private final class ResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.layout_clean_cache_scan_complete_item, parent, false);
            }
            final CacheListItem item = items.get(position);
            String name = item.getApplicationName();
            if (TextUtils.isEmpty(name)) {
                name = item.apkPath != null ? new File(item.apkPath).getName() : item.getPackageName();
            }
            ((TextView) convertView.findViewById(R.id.tv_item_name)).setText(name);
            ((TextView) convertView.findViewById(R.id.tv_item_size)).setText(ProcessAndMemoryUtil.formatSizeKbMbGb(item.getSize(), 1));
            ((ImageView) convertView.findViewById(R.id.iv_item_check)).setImageResource(
                    item.isSelected() ? R.drawable.account_choice_pressed : R.drawable.account_choice_normal);
            convertView.findViewById(R.id.rl_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setSelected(!item.isSelected());
                    notifyDataSetChanged();
                    showSelectedSize();
                }
            });
            return convertView;
        }
    }
}
