/*
 * Lists the APK files found in the downloaded-files directory in a ListView, lets the user select
 * entries and delete their files, and keeps the list in step with package install, package removal
 * and download-complete events. The constructor binds the adapter to the ListView and starts
 * EmptyStateTask, which scans on a background thread and then replaces installedApps on the main
 * thread. Item clicks and setSelectAll change selection, then call notifyDataSetChanged and the
 * optional IMessenger so the host can re-read getSelectedCountAndSize. cleanSelected deletes the
 * selected files, prunes download records and posts an EventBus event with the deleted paths and
 * its timestamp. cleanWithEvent applies such an event unless its time equals this adapter's own
 * lastCleanTime.
 */
package com.telnovel.palmplay.manage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.adapter.PalmPlayBaseDownloadAdapter;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.InterfaceStatusChange;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.InstalledAppInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.service.PalmplaySysService;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.telnovel.util.IMessenger;
import com.telnovel.util.ManageApkUtils;
import com.telnovel.util.NotificationUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ManagerApkFilesAdapter extends PalmPlayBaseDownloadAdapter
{
    /**
     * The list this adapter attaches itself to; EmptyStateTask reads its empty view rather than
     * the emptyView field.
     */
    private ListView listView;
    /**
     * Optional callback, null until setIMessenger is called; it is notified after user-driven
     * selection or list changes.
     */
    private IMessenger messenger;

    /**
     * Time in milliseconds of the last cleanSelected call; it is sent with the delete event and
     * compared in cleanWithEvent so this adapter skips its own event.
     */
    private long lastCleanTime;

    /**
     * Backing list for getCount, getItem and getView. EmptyStateTask replaces its contents, cleans
     * and package events shrink it, and onDownloadComplete inserts at the front. The loops here
     * skip null entries.
     */
    private List<InstalledAppInfo> installedApps = new ArrayList<InstalledAppInfo>();

    /**
     * Scanner reused by every EmptyStateTask run and cleared at the start of each scan.
     */
    private ManageApkUtils apkUtils;

    private View emptyView;

    /**
     * The empty view is set before setAdapter, and the scan starts last, so that
     * EmptyStateTask.onPreExecute can find the empty view through listView.getEmptyView and show
     * the loading state.
     */
    public ManagerApkFilesAdapter(Activity activity, ListView listView, View emptyView)
    {
        super(activity);

        this.listView = listView;
        this.emptyView = emptyView;

        if (this.emptyView != null)
        {
            listView.setEmptyView(this.emptyView);
        }

        listView.setAdapter(this);

        apkUtils = new ManageApkUtils(activity.getBaseContext());

        // onPreExecute runs on the calling thread, so the progress image is shown before this
        // constructor returns.
        new EmptyStateTask().execute();
    }

    /**
     * Deletes the files of the selected entries, drops the deleted entries from the list, and then
     * updates download records, notifications and other listeners.
     */
    public void cleanSelected()
    {
        // Recorded first so that the posted event carries the same value cleanWithEvent later
        // compares against.
        lastCleanTime = System.currentTimeMillis();

        List<String> filePathLis = new ArrayList<String>();
        List<InstalledAppInfo> remotelist = new ArrayList<InstalledAppInfo>();

        long cleanedFileSize = 0;

        // Every selected entry that reaches the isDelete check has just assigned it; system apps
        // in the installed states skip to the next entry before the check.
        boolean isDelete = false;
        for (InstalledAppInfo app : installedApps)
        {
            if (app != null && app.isSelected)
            {
                // An installed or installed-update entry marked as a system app is skipped: its
                // file is kept and it stays selected in the list.
                if(app.installedState == ManageApkUtils.INSTALLED || app.installedState == ManageApkUtils.INSTALLED_UPDATE){
                	if(!app.isSystemApp) {
                		isDelete = FileUtils.deleteFile(app.filePath);
                	} else {
                		continue;
                	}
                } else {
                	isDelete = FileUtils.deleteFile(app.filePath);
                }
                
                // Only entries whose file was actually deleted are counted; a failed delete leaves
                // the entry listed and still selected.
                if (isDelete)
                {
                    remotelist.add(app);
                    cleanedFileSize += app.size;
                    filePathLis.add(app.filePath);
                }
            }
        }

        // Removal waits until after the loop, because removing inside the for-each would throw
        // ConcurrentModificationException.
        installedApps.removeAll(remotelist);

        // Example: deleted files of 3 MB and 2 MB give cleanedFileSize of 5 MB, which is formatted
        // and substituted for {$targetName} in the toast; zero bytes freed gives no toast.
        if (cleanedFileSize > 0)
        {
            String text = activity.getString(R.string.clean_completed);
            text = CommonUtils.replace(text, "{$targetName}", FileUtils.getSizeName(cleanedFileSize));
            ToastManager.getInstance().show(activity, text);
        }

        notifyDataSetChanged();

        if (messenger != null)
        {
            messenger.onMessenger();
        }

        // With no APK entries left, the install-list notification is cancelled.
        if (installedApps.size() <= 0)
        {
            NotificationUtil.cancelNotification(activity, R.layout.layout_notification_main_install_app_list);
        }

        // remotelist is never null here, so this runs only when at least one file was deleted.
        if(remotelist != null && remotelist.size() > 0){
            for (InstalledAppInfo installedAppInfo : remotelist) {
                if(installedAppInfo != null){

                    // Keep the download record only while its downloaded file still exists
                    boolean shouldRemoveFromDatabase = true;
                    FileDownloadInfo fileDownloadInfo = DownloadManager.getInstance().getDownloadedInfobyPackageName(installedAppInfo.packageName);
                    String downloadedFilePath = FilePathManager.getDownloadedFilePath(fileDownloadInfo);
                    // An empty path, or an exception while checking the file, leaves
                    // shouldRemoveFromDatabase true, so the record is removed.
                    if(!TextUtils.isEmpty(downloadedFilePath)){
                        try {
                            File file = new File(downloadedFilePath);
                            if(file != null && file.exists()&& file.isFile()){
                                shouldRemoveFromDatabase = false;
                            }
                        }catch (Exception e){

                        }
                    }

                    if(shouldRemoveFromDatabase){
                        DownloadManager.getInstance().removeDownloadedWithPackageName(installedAppInfo.packageName);
                    }

                }
            }
            // After records change, the service is asked to re-check the downloaded and
            // downloading notifications, using the application context rather than the activity.
            Context appContext = PalmplayApplication.getAppInstance().getApplicationContext();
            PalmplaySysService.startService(appContext, PalmplaySysService.ACION_NOTIFICATION_CHECK_APP_DOWNLOADED);
            PalmplaySysService.startService(appContext, PalmplaySysService.ACTION_NOTIFICATION_CHECK_APP_DOWNLOADING);
        }


        // The deleted paths go under the ACTION_APKFILE_UI_DELETE key and the clean time goes
        // under this class's simple name.
        if (filePathLis.size() > 0)
        {
            EventMainThreadEntity entity = new EventMainThreadEntity();
            entity.setAction(IAction.ACTION_APKFILE_UI_DELETE);
            entity.putList(IAction.ACTION_APKFILE_UI_DELETE, filePathLis);
            entity.put(ManagerApkFilesAdapter.class.getSimpleName(), lastCleanTime);
            EventBus.getDefault().post(entity);
        }
    }

    /**
     * Removes list entries whose filePath is in filePathList, without touching files. A time equal
     * to lastCleanTime means the event is this adapter's own, already applied by cleanSelected.
     * For each path the inner loop stops at the first match, so one entry per path is removed.
     */
    public void cleanWithEvent(long time, List<String> filePathList)
    {

        if(time != lastCleanTime){
            if (filePathList == null || filePathList.size() <= 0)
            {
                return;
            }
            List<InstalledAppInfo> appList =new ArrayList<InstalledAppInfo>();
            for (String filePath : filePathList) {
                if(!TextUtils.isEmpty(filePath)){
                    for (InstalledAppInfo report : installedApps)
                    {
                        if (report != null && filePath.equals(report.filePath))
                        {
                            appList.add(report);
                            break;
                        }
                    }
                }
            }
            // Redraw and messenger are triggered only when at least one entry matched.
            if(appList != null && appList.size() > 0){
                installedApps.removeAll(appList);
                notifyDataSetChanged();
                if (messenger != null)
                {
                    messenger.onMessenger();
                }
            }
        }
    }

    @Override
    public int loaderDetailType()
    {
        return -1;
    }

    /**
     * The adapter itself serves as the key object for its status-change listener.
     */
    @Override
    public Object loaderInterfaceStatusChangeObjectKey()
    {
        return this;
    }

    /**
     * Only package added, package removed and download complete change the list; the other
     * callbacks are left empty.
     */
    @Override
    public InterfaceStatusChange loaderInterfaceStatusChange()
    {
        return new InterfaceStatusChange()
        {

            @Override
            public void onAppPackageRemoved(String pakage, int versionCode)
            {
                // For the removed package, an entry whose file still exists gets its state
                // recomputed by doType from its own version and the reported one; an entry whose
                // file is gone is dropped. An empty package name triggers a full rescan instead.
                if (!TextUtils.isEmpty(pakage))
                {
                    List<InstalledAppInfo> appList =new ArrayList<InstalledAppInfo>();
                    for (InstalledAppInfo report : installedApps)
                    {
                        if (report != null && pakage.equals(report.packageName))
                        {
                            // new File(null) throws NullPointerException; the exception is caught
                            // and file stays null, so an entry without a path is dropped.
                            File file = null;
                            try
                            {
                                file = new File(report.filePath);
                            }
                            catch (Exception e)
                            {
                                LogUtils.e(e);
                            }
                            if (file != null && file.exists() && file.isFile())
                            {
                                report.installedState = ManageApkUtils.doType(report.versionCode, versionCode);
                            }
                            else
                            {
                                appList.add(report);
                            }
                        }
                    }
                    installedApps.removeAll(appList);
                    notifyDataSetChanged();
                }
                else
                {
                    new EmptyStateTask().execute();
                }
            }

            @Override
            public void onAppPackageAdded(String pakage, int versionCode)
            {
                // Installed with a nonzero version. If the preference is true (default true), only
                // entries whose versionCode equals the installed one leave the list, and no file
                // is deleted here. Otherwise each matching entry's state is recomputed.
                if (!TextUtils.isEmpty(pakage) && versionCode != 0)
                {// 安装成功
                    // 删除安装包
                    for (int i =0;i<installedApps.size();i++)
                    {
                        InstalledAppInfo report = installedApps.get(i);
                        if (report != null && pakage.equals(report.packageName))
                        {
                            boolean delete = SPManager.getInstance().getBoolean("apkfile.install.detele", true);
                            if (delete)
                            {
                                if (versionCode == report.versionCode)
                                {
                                    // The post-decrement keeps the index on the element that
                                    // shifts into the removed slot. Example: removing at i=2 sets
                                    // i to 1, and the loop step returns it to 2, which now holds
                                    // the former element 3.
                                    installedApps.remove(i--);
                                }
                            }
                            else
                            {
                                report.installedState = ManageApkUtils.doType(report.versionCode, versionCode);
                            }
                        }
                    }
                    notifyDataSetChanged();
                }else {
                    // An empty package or a version of 0 falls back to a full rescan.
                    new EmptyStateTask().execute();
                }
            }

            @Override
            public void onDownloadProgressUpdate(FileDownloadInfo fdi, long downloadedSize, long totalSize, int downloadSpeedKbs)
            {

            }

            @Override
            public void onDownloadError(FileDownloadInfo fdi)
            {

            }

            @Override
            public void onDownloadPause(FileDownloadInfo fdi)
            {

            }

            @Override
            public void onDownloadResume(FileDownloadInfo fdi)
            {

            }

            @Override
            public void onDownloadStart(FileDownloadInfo fdi)
            {

            }

            @Override
            public void onDownloadDelete(FileDownloadInfo fdi)
            {

            }

            @Override
            public void onDownloadComplete(FileDownloadInfo downloadInfo)
            {
                // Only app-type downloads are listed. The downloaded file is read through the
                // PackageManager into an entry placed at the top of the list.
                if (downloadInfo != null && DetailType.isApp(downloadInfo.type))
                {
                    String filePath = FilePathManager.getDownloadedFilePath(downloadInfo);
                    File file = new File(filePath);
                    if (file != null)
                    {
                        PackageManager pkm = activity.getPackageManager();
                        InstalledAppInfo installedAppInfo = ManageApkUtils.asInstalledAppInfo(file, pkm);
                        installedApps.add(0, installedAppInfo);
                        notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onActivated(FileDownloadInfo downloadInfo)
            {
            }

        }

        ;
    }

    /**
     * The host must attach this listener to the ListView itself; the constructor does not set it.
     */
    public AdapterView.OnItemClickListener getOnItemClickListener()
    {
        return itemClickListener;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Positions outside the list are ignored.
            if (position < 0 || position >= installedApps.size())
                return;

            InstalledAppInfo installedAppInfo = installedApps.get(position);
            if (installedAppInfo != null)
            {
                installedAppInfo.isSelected = !installedAppInfo.isSelected;

                notifyDataSetChanged();

                if (messenger != null)
                {
                    messenger.onMessenger();
                }
            }
        }
    };

    @Override
    public int getCount()
    {
        return installedApps.size();
    }

    @Override
    public Object getItem(int position)
    {
        return installedApps.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Uses the row position as the id, so ids are not stable across list changes.
        return position;
    }

    /**
     * Rows are recycled through a ViewHolder stored in the view tag, so every field must be reset
     * on each bind.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_manage_apk_files_list_item, parent, false);

            holder = new ViewHolder();
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.versionText = (TextView) convertView.findViewById(R.id.tv_version);
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
            holder.installedText = (TextView) convertView.findViewById(R.id.tv_installed);
            holder.operationText = (TextView) convertView.findViewById(R.id.tv_install_operation);

            holder.dividerLine = convertView.findViewById(R.id.view_divider_line);
            holder.childDividerLine = convertView.findViewById(R.id.view_child_divider_line);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Example with 3 rows: positions 0 and 1 show the child divider, and position 2, the last
        // row, shows the full divider; a single row also gets the full divider.
        if (position == getCount() - 1 || getCount() <= 1)
        {
            holder.dividerLine.setVisibility(View.VISIBLE);
            holder.childDividerLine.setVisibility(View.GONE);
        }
        else
        {
            holder.dividerLine.setVisibility(View.GONE);
            holder.childDividerLine.setVisibility(View.VISIBLE);
        }

        InstalledAppInfo installedAppInfo = installedApps.get(position);

        // The normal image is set first because a recycled row may still show the pressed image.
        holder.checkIcon.setImageResource(R.drawable.account_choice_normal);
        holder.checkIcon.setSelected(installedAppInfo.isSelected);
        if (holder.checkIcon.isSelected())
        {
            holder.checkIcon.setImageResource(R.drawable.account_choice_pressed);
        }

        holder.nameText.setText(installedAppInfo.appName);
        String version = installedAppInfo.versionName;
        // An empty versionName shows nothing; otherwise it is put into the version prefix string.
        if (TextUtils.isEmpty(version))
        {
            version = "";
        }
        else
        {
            String text = activity.getString(R.string.versionname_prefix);
            text = CommonUtils.replace(text, "{$targetName}", version);
            version = text;
        }
        holder.versionText.setText(version);
        holder.sizeText.setText(FileUtils.getSizeName(installedAppInfo.size));

        // UNINSTALLED, INSTALLED_UPDATE and INSTALLED_HIGHT all show the not-installed text and
        // the install button; INSTALLED hides the button; any other state shows a blank label.
        if (installedAppInfo.installedState == ManageApkUtils.UNINSTALLED)
        {
            holder.installedText.setText(R.string.text_not_installed);
            holder.operationText.setVisibility(View.VISIBLE);
        }
        else if (installedAppInfo.installedState == ManageApkUtils.INSTALLED)
        {
            holder.installedText.setText(R.string.text_installed);
            holder.operationText.setVisibility(View.GONE);
        }
        else if (installedAppInfo.installedState == ManageApkUtils.INSTALLED_UPDATE)
        {
            holder.installedText.setText(R.string.text_not_installed);
            holder.operationText.setVisibility(View.VISIBLE);
        }else if (installedAppInfo.installedState == ManageApkUtils.INSTALLED_HIGHT){
        	holder.installedText.setText(R.string.text_not_installed);
            holder.operationText.setVisibility(View.VISIBLE);
        } else
        {
            holder.installedText.setText("");
            holder.operationText.setVisibility(View.GONE);
        }

        ImageLoader.displayApkIcon(installedAppInfo.filePath, R.drawable.ic_launcher, holder.iconImage);

        // The tag is refreshed on every bind, so a recycled button installs the file of the row it
        // now shows.
        holder.operationText.setTag(installedAppInfo);
        holder.operationText.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (v != null)
                {
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof InstalledAppInfo)
                    {
                        InstalledAppInfo tempinstalledAppInfo = (InstalledAppInfo) tag;
                        DownloadDecorator.installAppFile(tempinstalledAppInfo.filePath);
                    }
                }
            }
        });

        return convertView;
    }

    private final class ViewHolder
    {
        public ImageView checkIcon;
        public ImageView iconImage;
        public TextView nameText;
        public TextView versionText;
        public TextView sizeText;
        public TextView installedText;
        public TextView operationText;

        public View dividerLine;
        public View childDividerLine;
    }

    /**
     * Selects everything if any non-null entry is unselected and returns true; otherwise clears
     * all selection and returns false. Example: of three entries, two selected, all become
     * selected and it returns true. An empty list returns false.
     */
    public boolean setSelectAll()
    {
        boolean isSelectAll = false;
        for (InstalledAppInfo app : installedApps)
        {
            if (app != null && !app.isSelected)
            {
                isSelectAll = true;
                break;
            }
        }

        for (InstalledAppInfo app : installedApps)
        {
            if (app != null)
            {
                app.isSelected = isSelectAll;
            }
        }

        notifyDataSetChanged();

        if (messenger != null)
        {
            messenger.onMessenger();
        }

        return isSelectAll;
    }

    /**
     * Returns a two-element array: index 0 is the number of selected entries and index 1 is their
     * total size. Example: selected entries of 100 and 250 give {2, 350}.
     */
    public long[] getSelectedCountAndSize()
    {
        long[] countAndSize = new long[2];
        for (InstalledAppInfo app : installedApps)
        {
            if (app != null && app.isSelected)
            {
                countAndSize[0]++;
                countAndSize[1] += app.size;
            }
        }
        return countAndSize;
    }

    /**
     * Replaces any earlier messenger; passing null stops the callbacks.
     */
    public void setIMessenger(IMessenger messenger)
    {
        this.messenger = messenger;
    }

    /**
     * Raw AsyncTask that shows a loading state, scans the download directory off the main thread,
     * then replaces installedApps and restores the empty-view children on the main thread.
     */
    private final class EmptyStateTask extends AsyncTask
    {

        private ImageView noContentsImage;
        private TextView noContentsText;
        private ImageView progressImage;
        private Button noContentsButton;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Reads the ListView's empty view, so nothing is prepared when none was set.
            View emptyView = listView.getEmptyView();
            if (emptyView != null && emptyView instanceof ViewGroup)
            {
                prepareEmptyViews((ViewGroup) emptyView);
            }
        }

        /**
         * Walks the view tree recursively, matching children by type and id. Button is a TextView
         * subclass, so the distinct ids, not the types, separate the button from the text.
         */
        private void prepareEmptyViews(ViewGroup group)
        {
            if (group != null)
            {
                int childCount = group.getChildCount();
                for (int index = 0; index < childCount; index++)
                {
                    View childAt = group.getChildAt(index);
                    if (childAt != null)
                    {
                        if (childAt instanceof ViewGroup)
                        {
                            prepareEmptyViews((ViewGroup) childAt);
                        }
                        else if (childAt instanceof ImageView && childAt.getId() == R.id.no_contents_img)
                        {
                            noContentsImage = (ImageView) childAt;
                            noContentsImage.setVisibility(View.GONE);
                        }
                        else if (childAt instanceof TextView && childAt.getId() == R.id.no_contents_tv)
                        {
                            noContentsText = (TextView) childAt;
                            noContentsText.setVisibility(View.GONE);
                        }
                        else if (childAt instanceof ImageView && childAt.getId() == R.id.no_contents_progress)
                        {
                            progressImage = (ImageView) childAt;
                            // The loading image is sized square at one eighth of the screen width,
                            // for example 135 px on a 1080 px wide screen.
                            int logoHeight = DisplayUtil.getScreenWidthPx(activity) / 8;
                            progressImage.getLayoutParams().width = logoHeight;
                            progressImage.getLayoutParams().height = logoHeight;

                            ImageLoader.showLoadingAnimation(progressImage);
                            progressImage.setVisibility(View.VISIBLE);
                        }
                        else if (childAt instanceof Button && childAt.getId() == R.id.no_contents_btn)
                        {
                            noContentsButton = (Button) childAt;
                            noContentsButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        /**
         * Runs off the main thread and only touches apkUtils, not installedApps. It clears earlier
         * results, scans the downloaded-files directory, filters duplicate file paths and returns
         * the sorted list.
         */
        @Override
        protected Object doInBackground(Object[] params)
        {

            apkUtils.clear();

            String[] paths =
                {FilePathManager.getDownloadedDirPath()};

            apkUtils.findAllAPKFile(paths);
            apkUtils.filterRepeatWithFilePath();

            List<InstalledAppInfo> appList = apkUtils.sort();

            return appList;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            List<InstalledAppInfo> appList = (List<InstalledAppInfo>) result;
            super.onPostExecute(appList);

            // Stops the loading animation and shows the no-contents children again, ready for the
            // case where the list is empty.
            if (progressImage != null)
            {
                progressImage.clearAnimation();
                progressImage.setImageResource(R.drawable.transparent);
                progressImage.setVisibility(View.GONE);
            }

            if (noContentsImage != null)
            {
                noContentsImage.setVisibility(View.VISIBLE);
            }

            if (noContentsText != null)
            {
                noContentsText.setVisibility(View.VISIBLE);
            }

            if (noContentsButton != null)
            {
                noContentsButton.setVisibility(View.VISIBLE);
            }

            // The empty view is hidden here. The notifyDataSetChanged below lets the ListView show
            // it again if the adapter turns out to be empty.
            if (listView.getEmptyView() != null)
            {
                listView.getEmptyView().setVisibility(View.GONE);
            }

            // Clearing and refilling keeps the same list object that the other methods use.
            installedApps.clear();

            if (appList != null)
            {
                installedApps.addAll(appList);
            }
            notifyDataSetChanged();

            // No APK files found, so the install-list notification is cancelled.
            if (installedApps.size() <= 0)
            {
                NotificationUtil.cancelNotification(activity, R.layout.layout_notification_main_install_app_list);
            }
        }
    }
}
