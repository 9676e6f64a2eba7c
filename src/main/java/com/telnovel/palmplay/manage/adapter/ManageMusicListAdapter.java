/*
 * Shows the device's local music as a list and turns row taps into either activation of a paid
 * download or playback commands for the shared media manager. Each resume rescans local music in
 * the background and replaces musicList. Playback changes come back through the shared observer as
 * MusicMessage objects, which move the playing mark (playIndex). A completed download of detail
 * type 2 is put at the top of the list. musicList, playIndex, currentItemID and progress are
 * shared by rendering, click handling and these callbacks. The constructor registers with the
 * observer and onDestroy unregisters, so onDestroy must run.
 */
package com.telnovel.palmplay.manage.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnovel.palmplay.adapter.PalmPlayBaseDownloadAdapter;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.category.MusicPlayerUtil;
import com.telnovel.palmplay.customview.CustomStateView;
import com.telnovel.palmplay.db.MusicListDBHelper;
import com.telnovel.palmplay.download.InterfaceStatusChange;
import com.telnovel.palmplay.manager.ObserverManage;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.MusicInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.music.AsyncTaskHandler;
import com.telnovel.palmplay.music.LocalMusicManage;
import com.telnovel.palmplay.music.MusicManage;
import com.telnovel.palmplay.music.MusicMessage;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.Constants;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.telnovel.util.IMessenger;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Each tap builds a MusicMessage and passes it to ObserverManage rather than calling playback
 * directly. The adapter is registered with that same observer, so it also receives messages that
 * other parts of the app post there.
 */
public class ManageMusicListAdapter extends PalmPlayBaseDownloadAdapter implements Observer {

    private OnMusicPlayClickListener musicPlayClickListener;
    /**
     * When true, rows show the more button and hide the delete button. When false, the reverse.
     */
    private boolean local;
    private View.OnClickListener moreClickListener;
    private MusicPlayerUtil musicPlayerUtil;
    /**
     * Last playback progress handed to setCurrentProgress. Only the row whose item matches
     * currentItemID draws it.
     */
    private int progress = 0;
    private MusicListDBHelper dbHelper;
    ListView listView;
    View emptyView;
    List<MusicInfo> musicList = new ArrayList<MusicInfo>();
    /**
     * Row that shows the playing mark, or -1 when no row is marked. It must be kept in step with
     * musicList when items are inserted.
     */
    int playIndex = -1;
    /**
     * itemID of the track whose row shows the progress bar. Null or empty hides the bar on every
     * row.
     */
    private String currentItemID = null;
    private byte[] lock = new byte[0];
    IMessenger messenger;
    private PageParamInfo pageParamInfo;

    public ManageMusicListAdapter(Activity activity, ListView listView, View emptyView, View.OnClickListener moreButtonClickListener) {
        super(activity);
        this.listView = listView;
        this.emptyView = emptyView;
        this.moreClickListener = moreButtonClickListener;
        this.dbHelper = new MusicListDBHelper(activity);
        // Registering here means the adapter stays reachable from the global observer until
        // onDestroy removes it.
        ObserverManage.getObserver().addObserver(this);
    }


    public ManageMusicListAdapter setMusicPlayerUtil(MusicPlayerUtil musicPlayerUtil) {
        this.musicPlayerUtil = musicPlayerUtil;
        return this;
    }

    public ManageMusicListAdapter setOnMusicPlayClickListener(OnMusicPlayClickListener musicPlayClickListener) {
        this.musicPlayClickListener = musicPlayClickListener;
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ObserverManage.getObserver().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scan runs off the UI thread. musicList is only replaced in onPostExecute, so getView
        // never sees a list that is half filled.
        new AsyncTaskHandler() {

            @Override
            protected Object doInBackground() {
                // The mark is cleared before the new list arrives, because old positions may not
                // match the rescanned order.
                playIndex = -1;
                return LocalMusicManage.getInstance().scanLocalMusic();
            }

            @Override
            protected void onPostExecute(Object result) {
                // A null scan result leaves an empty list, so the empty view appears.
                musicList.clear();
                if (result != null) {
                    musicList.addAll((List<MusicInfo>) result);
                }
                notifyDataSetChanged();
                if (emptyView != null) {
                    listView.setEmptyView(emptyView);
                }
                // The messenger is told after every reload so its owner can react to the new
                // contents.
                if (messenger != null) {
                    messenger.onMessenger();
                }
            }
        }.execute();
    }

    public void setIMessenger(IMessenger messenger) {
        this.messenger = messenger;
    }

    @Override
    public int getCount() {
        // Guards against a null list, though the field is created at declaration and only cleared,
        // never set to null.
        return musicList == null ? 0 : musicList.size();
    }

    @Override
    public Object getItem(int position) {
        return musicList.get(position);
    }

    public int getPlayIndexPosition() {
        return playIndex;
    }

    /**
     * Returns the live list, not a copy. Changes made by the caller show up in the adapter.
     */
    public List<MusicInfo> getPlayList() {
        return musicList;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when items are inserted at the top.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and looks up the row's views once. Recycled rows reuse the holder stored in the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_manage_music_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.markImage = (ImageView) convertView.findViewById(R.id.manage_music_list_item_mark);
            viewHolder.songText = (TextView) convertView.findViewById(R.id.manage_music_list_item_song);
            viewHolder.singerText = (TextView) convertView.findViewById(R.id.manage_music_list_item_singer);
            viewHolder.sizeText = (TextView) convertView.findViewById(R.id.manage_music_list_item_size);
            viewHolder.coinText = (TextView) convertView.findViewById(R.id.manage_music_list_item_coin);
            viewHolder.moreButton = (ImageButton) convertView.findViewById(R.id.manage_music_list_item_more);
            viewHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.manage_music_list_item_detele);
            viewHolder.moreLayout = (LinearLayout) convertView.findViewById(R.id.manage_music_list_item_more_layout);
            viewHolder.stateView = (CustomStateView) convertView.findViewById(R.id.btn_right);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_playing);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final MusicInfo music = musicList.get(position);
        // Recycled views keep their old state, so every field is set again on each pass, including
        // the INVISIBLE cases.
        if (playIndex == position) {
            viewHolder.markImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.markImage.setVisibility(View.INVISIBLE);
        }
        viewHolder.moreButton.setVisibility(local ? View.VISIBLE : View.GONE);
        viewHolder.deleteButton.setVisibility(local ? View.GONE : View.VISIBLE);
        viewHolder.songText.setText(music.title);
        viewHolder.singerText.setText(music.singer);
        viewHolder.sizeText.setText(FileUtils.getSizeName(music.size));
        CommonUtils.dispPrice(activity, music.downloadInfo, viewHolder.coinText);
        viewHolder.moreLayout.setOnClickListener(moreClickListener);
        // One shared listener serves the state button on every row. It finds the row through
        // getPositionForView instead of capturing the position.
        viewHolder.stateView.setOnClickListener(playButtonClickListener);
        CommonUtils.dispActive(activity, music.downloadInfo, viewHolder.stateView);
        boolean isPlaying = false;
        if (!TextUtils.isEmpty(currentItemID) && currentItemID.equals(music.itemID)) {
            isPlaying = true;
        }
        if (isPlaying) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);

            // When progress equals a positive max it is shown as is, so a full bar does not wrap
            // to zero. Otherwise it is taken modulo max, or modulo 100 when max is 0. Example:
            // with max 100, progress 250 shows 50 and progress 100 shows 100.
            int max = viewHolder.progressBar.getMax();
            if (progress == max && max > 0) {
                viewHolder.progressBar.setProgress(progress);
            } else {
                viewHolder.progressBar.setProgress(progress % (max > 0 ? max : 100));
            }
        } else {
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping a track that still needs activation goes to the external listener and
                // does not play here. The listener is called with isOnClicked false and the row
                // position.
                if (music.downloadInfo != null
                        && music.downloadInfo.isNeedActive() == true) {
                    if (musicPlayClickListener != null) {
                        // This track becomes currentItemID, so its row shows the progress bar.
                        // playIndex is cleared so no row shows the mark.
                        currentItemID = music.itemID;
                        playIndex = -1;
                        listView.setSelection(playIndex);
                        // When the play status is 1, a type 7 message is posted before the
                        // listener runs.
                        if (MusicManage.getMediaManage(activity).getPlayStatus() == 1) {
                            MusicMessage musicMessage = new MusicMessage();
                            musicMessage.setType(7);
                            ObserverManage.getObserver().setMessage(musicMessage);
                        }

                        musicPlayClickListener.onMusicPlayClick(music, false, position);
                    }
                } else {
                    // On the playback path the progress bar is hidden and the external track
                    // player is stopped. Here musicPlayerUtil must already be set, or this throws.
                    currentItemID = null;
                    musicPlayerUtil.stopMusicTrack();
                    // The whole list is handed over as the playlist with type 1.
                    // onDownloadComplete checks the same type before pushing new items into the
                    // playlist.
                    MusicManage.getMediaManage(activity).setPlayListData(musicList);
                    MusicManage.getMediaManage(activity).setType(1);

                    // Tapping the row that is already marked while status is 1 posts type 7. Any
                    // other tap stores the item as PLAY_SID, posts type 12 and persists the id
                    // under PLAY_SID_KEY.
                    if (playIndex == position && MusicManage.getMediaManage(activity).getPlayStatus() == 1) {
                        MusicMessage musicMessage = new MusicMessage();
                        musicMessage.setType(7);
                        ObserverManage.getObserver().setMessage(musicMessage);
                    } else {
                        Constants.PLAY_SID = music.itemID;
                        MusicMessage musicMessage = new MusicMessage();
                        musicMessage.setType(12);
                        ObserverManage.getObserver().setMessage(musicMessage);
                        SPManager.getInstance().putString(Constants.PLAY_SID_KEY, Constants.PLAY_SID);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Stores the value for later getView calls. The passed ListView only decides whether a visible
     * row is updated now; rows are looked up in the adapter's own listView field.
     */
    public void setCurrentProgress(int progress, boolean isReset, ListView listView) {
        this.progress = progress;
        if (listView != null) {
            View view = null;
            int index = -1;
            for (int i = 0; i < musicList.size(); i++) {
                MusicInfo musicInfo = musicList.get(i);
                if (musicInfo != null && musicInfo.itemID != null && musicInfo.itemID.equals(currentItemID)) {
                    index = i;
                    break;
                }
            }

            // A row that is off screen has no child view. Its progress is applied by getView when
            // it scrolls into view, using the stored value.
            if (index >= 0 && index < getCount()) {
                int start = this.listView.getFirstVisiblePosition();
                int end = this.listView.getLastVisiblePosition();
                for (int i = start; i <= end; i++) {
                    if (i == index) {
                        // Child views are indexed from the first visible position. For example,
                        // with first visible 5 and target 7, the child is at index 2.
                        view = this.listView.getChildAt(i - start);
                        break;
                    }
                }
                if (view != null) {
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar_playing);
                    int max = progressBar.getMax();
                    progressBar.setProgress(progress == max && max > 0 ? progress : progress % (max > 0 ? max : 100));
                }
            }
        }
    }

    /**
     * Clears the stored progress and the current track without redrawing. The change shows on the
     * next getView.
     */
    public void resetPlayState() {
        progress = 0;
        currentItemID = null;
    }

    /**
     * Only the item id is stored. The other two arguments have no effect here.
     */
    public synchronized void setCurrentItemID(String itemID, boolean isOnClicked, int lastIndex) {
        this.currentItemID = itemID;
    }


    private View.OnClickListener playButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked state view is inside a row, so the list resolves it to that row's
            // adapter position.
            final int position = listView.getPositionForView(v);
            final MusicInfo music = musicList.get(position);

            //need active，then we active it，not play it.
            if (music.downloadInfo != null && music.downloadInfo.isNeedActive()) {

                // Activation happens in place and is recorded as a Local_Music_Activate statistic.
                // Nothing is played.
                DownloadDecorator.activeDownloadedItem(activity, music.downloadInfo, null);

                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo, "Local_Music_Activate"));


            } else {
                // This mirrors the playback branch of the row click, but it neither stops
                // musicPlayerUtil nor clears currentItemID. It also records Local_Music_Open when
                // it posts type 12.
                MusicManage.getMediaManage(activity).setPlayListData(musicList);
                MusicManage.getMediaManage(activity).setType(1);
                int musicState = playIndex == position && MusicManage.getMediaManage(activity).getPlayStatus() == 1 ? 7 : 12;
                if (musicState == 7) {
                    MusicMessage musicMessage = new MusicMessage();
                    musicMessage.setType(7);
                    ObserverManage.getObserver().setMessage(musicMessage);
                } else {
                    Constants.PLAY_SID = music.itemID;
                    MusicMessage musicMessage = new MusicMessage();
                    musicMessage.setType(12);
                    ObserverManage.getObserver().setMessage(musicMessage);
                    SPManager.getInstance().putString(Constants.PLAY_SID_KEY, Constants.PLAY_SID);
                    ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(PageConstants.deliverPageParamInfo(pageParamInfo, "Local_Music_Open"));
                }
            }
        }
    };

    @Override
    public InterfaceStatusChange loaderInterfaceStatusChange() {
        return new InterfaceStatusChange() {

            @Override
            public void onDownloadStart(FileDownloadInfo downloadInfo) {

            }

            @Override
            public void onDownloadResume(FileDownloadInfo downloadInfo) {

            }

            @Override
            public void onDownloadProgressUpdate(FileDownloadInfo downloadInfo, long currentRate, long totalSize, int percentDown) {

            }

            @Override
            public void onDownloadPause(FileDownloadInfo downloadInfo) {

            }

            @Override
            public void onDownloadError(FileDownloadInfo downloadInfo) {

            }

            @Override
            public void onDownloadDelete(FileDownloadInfo downloadInfo) {

            }

            @Override
            public void onDownloadComplete(FileDownloadInfo downloadInfo) {
                // Only downloads of type 2 are added, the same value that loaderDetailType
                // returns.
                if (downloadInfo != null && 2 == downloadInfo.type) {
                    List<MusicInfo> data = new ArrayList<>();
                    MusicInfo track = downloadInfo.getMusicInfo(downloadInfo);
                    // The new track goes to the top. playIndex is shifted by one so the mark stays
                    // on the same track. Example: if row 3 is marked, it becomes row 4.
                    musicList.add(0, track);
                    if (playIndex >= 0) {
                        playIndex++;
                    }
                    // LocalMusicManage gets a new list holding the same items, so later adds here
                    // do not change its list.
                    data.addAll(musicList);
                    LocalMusicManage.getInstance().setMusicLists(data);
                    // The playlist is only replaced while the media manager is in type 1, the type
                    // this adapter sets when it starts playback.
                    if (MusicManage.getMediaManage(activity).getType() == 1) {
                        MusicManage.getMediaManage(activity).setPlayListData(musicList);
                    }
                    if (messenger != null) {
                        messenger.onMessenger();
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onAppPackageRemoved(String pkgName, int versionCode) {

            }

            @Override
            public void onAppPackageAdded(String pkgName, int versionCode) {

            }

            @Override
            public void onActivated(FileDownloadInfo downloadInfo) {

            }
        };
    }

    @Override
    public Object loaderInterfaceStatusChangeObjectKey() {
        // The adapter itself is the key under which the base class registers these download
        // callbacks.
        return ManageMusicListAdapter.this;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MusicMessage) {
            MusicMessage msg = (MusicMessage) data;
            // Only these message types move the mark. Every other MusicMessage is ignored.
            if (msg.getType() == 14
                    || msg.getType() == 15
                    || msg.getType() == 16
                    || msg.getType() == 20
                    || msg.getType() == 11
                    || msg.getType() == -1) {
                MusicInfo musicInfo = msg.getMusicInfo();
                reshPlayStatusUI(musicInfo);
            }
        }
    }

    /**
     * playIndex ends as the index of the first item whose itemID matches, or -1. A null musicInfo
     * changes nothing. An empty list also leaves playIndex as it was, because the loop never runs.
     */
    public void reshPlayStatusUI(MusicInfo musicInfo) {
        if (musicInfo != null) {
            for (int i = 0; i < musicList.size(); i++) {
                MusicInfo info = musicList.get(i);
                if (!TextUtils.isEmpty(musicInfo.itemID) && musicInfo.itemID.equals(info.itemID)) {
                    playIndex = i;
                    break;
                } else {
                    playIndex = -1;
                }
            }
            // The list scrolls to the marked row and is redrawn so the mark moves.
            listView.setSelection(playIndex);
            notifyDataSetChanged();
        }
    }

    public interface OnMusicPlayClickListener {
        /**
         * isOnClicked and lastIndex are passed as they are. This adapter always sends false and
         * the tapped row position.
         */
        void onMusicPlayClick(MusicInfo music, boolean isOnClicked, int lastIndex);
    }

    /**
     * Caches each row's child views so getView does not search the layout again for recycled rows.
     */
    final class ViewHolder {
        ImageView markImage;
        TextView singerText;
        TextView songText;
        TextView sizeText;
        TextView coinText;
        ImageButton moreButton;
        ImageButton deleteButton;
        LinearLayout moreLayout;
        CustomStateView stateView;
        ProgressBar progressBar;
    }

    @Override
    public int loaderDetailType() {
        // Detail type for the base download adapter. onDownloadComplete compares download types
        // against the same value.
        return 2;
    }

    public void setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo = pageParamInfo;
    }
}
