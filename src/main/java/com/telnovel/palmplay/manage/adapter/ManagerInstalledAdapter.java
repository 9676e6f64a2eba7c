/*
 * Shows the installed apps in a ListView and lets the user uninstall an app from a row. Rows are
 * filled from the package list that InstalledAppManager returns. The constructor attaches the
 * adapter and loads at once. Each reload walks the list's empty view to find its placeholder
 * image, text, button and spinner, then settles them into the no-content state. The callback from
 * loaderInterfaceStatusChange keeps the rows in step with the system: a package install reloads
 * everything, and an uninstall drops the matching row. Each uninstall request records a statistic
 * tagged with whatever PageParamInfo was last given to setPageParamInfo.
 */
package com.telnovel.palmplay.manage.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.adapter.PalmPlayBaseDownloadAdapter;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.customview.CommonPopupWindow;
import com.telnovel.palmplay.customview.CustomStateView;
import com.telnovel.palmplay.customview.PopMenuItemSelectedListener;
import com.telnovel.palmplay.download.InterfaceStatusChange;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.model.InstalledAppInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：ManagerInstalledAdapter is installed android application
 * in the list adapter
 */
public class ManagerInstalledAdapter extends PalmPlayBaseDownloadAdapter {

    private View emptyView;
    /**
     * Backing list for every row. Click listeners turn a row view into an index here through
     * getPositionForView, so this list must match what the ListView shows.
     */
    private List<InstalledAppInfo> installedApps = new ArrayList<InstalledAppInfo>();
    private ListView listView;
    TextView  noContentsText;
    ImageView noContentsImage;
    Button    noContentsButton;
    ImageView noContentsProgress;
    private CommonPopupWindow popupWindow;
    /**
     * Popup entries, used index for index with menuItemIcons. While this array is empty, every row
     * hides its operator button.
     */
    private int[] menuItemTexts = new int[] {};
    private int[] menuItemIcons = new int[] {};
    
    /**
     * Stays null until setPageParamInfo is called, and is passed as it is into each uninstall
     * statistic.
     */
    private PageParamInfo pageParamInfo;


    public ManagerInstalledAdapter(Activity activity, ListView listView, View emptyView) {
        super(activity);
        this.listView = listView;
        this.emptyView = emptyView;
        // The empty view is set before the adapter, so ListView can show it whenever getCount is
        // zero.
        if (this.emptyView != null) {
            this.listView.setEmptyView(this.emptyView);

        }
        listView.setAdapter(this);
        // Runs after setAdapter so that notifyDataSetChanged reaches the list, and after
        // setEmptyView so that getEmptyView below finds the placeholder.
        reloadInstalledApps();

    }

    /**
     * Searches depth first and matches only leaf views, by id and type, because any ViewGroup is
     * descended into rather than tested. It stores each hit in a field, hides the image, text and
     * button, and starts the spinner. If an id appears twice, the later match overwrites the
     * field.
     */
    private void findEmptyViews(ViewGroup vg){
        if(vg != null){
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = vg.getChildAt(i);
                if(child != null){
                    if(child instanceof ViewGroup) {
                        findEmptyViews((ViewGroup) child);
                    }else {
                        if(child instanceof ImageView && child.getId() == R.id.no_contents_img){
                            noContentsImage = (ImageView) child;
                            noContentsImage.setVisibility(View.GONE);
                        }else  if(child instanceof TextView && child.getId() == R.id.no_contents_tv){
                            noContentsText = (TextView) child;
                            noContentsText.setVisibility(View.GONE);
                        }else if(child instanceof ImageView && child.getId() == R.id.no_contents_progress){
                            noContentsProgress = (ImageView) child;
                            noContentsProgress.setImageResource(R.drawable.layer_list_palmplay_rotate_progress);
                            // The duration from the resource is overridden to 1000 ms. With the
                            // linear interpolator this gives one even sweep per second.
                            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_palmplay_offline_main_profile);
                            anim.setDuration(1000L);
                            anim.setInterpolator(new LinearInterpolator());
                            noContentsProgress.startAnimation(anim);
                        }else if(child instanceof Button && child.getId() == R.id.no_contents_btn){
                            noContentsButton = (Button) child;
                            noContentsButton.setVisibility(View.GONE);
                        }
                    }
                }

            }
        }

    }


    /**
     * reload the list data and update ui
     */
    protected final void reloadInstalledApps() {
        // findEmptyViews runs on every reload, so the fields are found again each time. Within
        // this same call, the steps below then stop the spinner and show the image, text and
        // button. The final state is the visible placeholder, which ListView displays only when no
        // apps load.
        View emptyViews = listView.getEmptyView();
        if(emptyViews != null){
            if(emptyViews instanceof ViewGroup)
                findEmptyViews((ViewGroup) emptyViews);
        }

        List<InstalledAppInfo> apps = InstalledAppManager.getInstance().getInstalledPackageList();
        // The list is cleared before refilling, so a reload replaces the rows instead of
        // appending. A null result leaves the list empty, and the empty view then shows.
        installedApps.clear();

        if(noContentsProgress != null){
            noContentsProgress.clearAnimation();
            noContentsProgress.setImageResource(R.drawable.transparent);
        }
        if(noContentsImage != null){
            noContentsImage.setVisibility(View.VISIBLE);
        }
        if(noContentsText != null){
            noContentsText.setVisibility(View.VISIBLE);
        }
        if(noContentsButton != null){
            noContentsButton.setVisibility(View.VISIBLE);
        }

        if (apps != null) {
            installedApps.addAll(apps);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return installedApps.size();
    }

    @Override
    public Object getItem(int position) {

        return installedApps.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are just positions, so an id does not follow its app across reloads or removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated rows keep their child views in a ViewHolder tag, so recycled rows skip
        // findViewById.
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_manage_installed_list_item, parent, false);
            vh = new ViewHolder();
            vh.icon = (ImageView) convertView.findViewById(R.id.item_for_applist_image);
            vh.title = (TextView) convertView.findViewById(R.id.item_for_applist_title);
            vh.size = (TextView) convertView.findViewById(R.id.item_for_applist_size);
            vh.versions = (TextView) convertView.findViewById(R.id.item_for_applist_versions);
            vh.menu = (CustomStateView) convertView.findViewById(R.id.manage_menu);
            vh.operator = (ImageButton) convertView.findViewById(R.id.ib_operator);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        InstalledAppInfo app = this.installedApps.get(position);
        vh.title.setText(app.appName);
        vh.size.setText(FileUtils.getSizeName(app.size));
        // There is no space after the prefix: versionName "2.1" displays as "Ver2.1".
        vh.versions.setText("Ver" + app.versionName);
        // One listener is shared by all rows. The row is found when the click happens, so recycled
        // views carry no position of their own.
        vh.menu.setOnClickListener(uninstallClickListener);

        // This branch only ever hides the button and never makes it visible again. That holds
        // because menuItemTexts does not change inside this class.
        if(menuItemTexts.length == 0){
            vh.operator.setVisibility(View.GONE);
        }else{
            vh.operator.setOnClickListener(operatorClickListener);

        }

        // Loads the icon from the app's file path and shows the launcher icon as the placeholder.
        ImageLoader.loadImage(app.filePath, R.drawable.ic_launcher, vh.icon);

        return convertView;
    }

    private final class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView size;
        public TextView versions;
        public CustomStateView menu;
        public ImageButton operator;
    }

    private View.OnClickListener uninstallClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int pos = listView.getPositionForView(v);
            InstalledAppInfo appInfo = installedApps.get(pos);
            // This only asks for the uninstall. The row disappears later, when onAppPackageRemoved
            // arrives.
            DownloadDecorator.uninstallApp(appInfo.packageName);
            
            //统计
            ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo, "Local_Soft_Uninstall"));

        }
    };

    /**
     * Launches the app of the tapped row, looked up by position in installedApps.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            InstalledAppInfo appInfo = installedApps.get(pos);
            DownloadDecorator.launchApp(appInfo.packageName, appInfo.appName);
        }
    };

    @Override
    public int loaderDetailType() {
        // This adapter reports -1 as its detail type.
        return -1;
    }

    @Override
    public InterfaceStatusChange loaderInterfaceStatusChange() {
        // Every download event is ignored here; only the package add and remove callbacks change
        // the list.
        InterfaceStatusChange interfaceStatusChange = new InterfaceStatusChange() {

            @Override
            public void onDownloadStart(FileDownloadInfo fileDownloadInfo) {

            }

            @Override
            public void onDownloadProgressUpdate(FileDownloadInfo fileDownloadInfo, long downloadedSize, long sourceSize, int progressRate) {

            }

            @Override
            public void onDownloadResume(FileDownloadInfo fileDownloadInfo) {

            }

            @Override
            public void onDownloadError(FileDownloadInfo fileDownloadInfo) {

            }

            @Override
            public void onDownloadComplete(FileDownloadInfo fileDownloadInfo) {

            }

            @Override
            public void onDownloadDelete(FileDownloadInfo fileDownloadInfo) {

            }

            @Override
            public void onDownloadPause(FileDownloadInfo fileDownloadInfo) {

            }

            @Override
            public void onActivated(FileDownloadInfo fileDownloadInfo) {

            }

            // A new app's place in the list is unknown, so the whole list is rebuilt from
            // InstalledAppManager.
            @Override
            public void onAppPackageAdded(String packageName, int versionCode) {
                // update installed list if add new application
                reloadInstalledApps();
            }

            @Override
            public void onAppPackageRemoved(String packageName, int versionCode) {
                // update list if uninstall application

                for (int i = 0; i < installedApps.size(); i++) {
                    // Only the first match is removed, and break stops the loop right after,
                    // before the shifted indices are read. For example, removing index 3 moves
                    // every later row down by one. When nothing matches, the list is unchanged but
                    // the adapter still notifies.
                    if (installedApps.get(i).packageName.equals(packageName)) {
                        installedApps.remove(i);
                        break;
                    }
                }
                notifyDataSetChanged();
            }
        };
        return interfaceStatusChange;

    }

    @Override
    public Object loaderInterfaceStatusChangeObjectKey() {
        // The adapter instance itself is the key for its status callback.
        return this;
    }

    /**
     * obj is the InstalledAppInfo handed to the popup in setData. Only a tag equal to the
     * localized uninstall string has any effect; other tags are ignored.
     */
    private PopMenuItemSelectedListener popMenuItemListener = new PopMenuItemSelectedListener() {
        @Override
        public void onItemClicked(Object obj, String tag) {
            InstalledAppInfo appInfo = (InstalledAppInfo) obj;
            if (null == appInfo || null == tag) {
                return;
            }
            if (null != installedApps) {

                if (tag.equals(activity.getString(R.string.text_uninstall))) {
                    DownloadDecorator.uninstallApp(appInfo.packageName);
                    
                    //统计
                    ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo, "Local_Soft_Uninstall"));

                }

            }
        }
    };

    private View.OnClickListener operatorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only ImageButton clicks open the popup, which matches the operator view type set up
            // in getView.
            if(v == null || !(v instanceof ImageButton)){
                return;
            }
            int pos = listView.getPositionForView(v);
            InstalledAppInfo appInfo = installedApps.get(pos);

            // The popup is created once and reused. setData runs on every click so the popup acts
            // on the row just tapped.
            if (popupWindow == null) {
                popupWindow = new CommonPopupWindow(activity);
            }
            popupWindow.setData(menuItemTexts, menuItemIcons,appInfo, popMenuItemListener);
            popupWindow.onShow(v);
        }
    };

    /**
     * Only statistics recorded after this call carry the new page info.
     */
    public void setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo = pageParamInfo;
    }

}
