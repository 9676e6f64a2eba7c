/*
 * Shows the saved music play list in a ListView and lets a tap play, toggle or activate a song.
 * Each onResume reloads the rows from MusicListDBHelper in a background task. That task drops
 * entries whose files are gone and deletes them from the database, and the result is swapped into
 * playList on the UI thread. The adapter registers with the shared ObserverManage observer in its
 * constructor and unregisters in onDestroy. Player messages arriving through update move the
 * playIndex marker, and row taps send messages back through the same observer. playIndex is shared
 * by getView, the click handler and reshPlayStatusUI, and -1 means no row is marked.
 */
package com.telnovel.palmplay.manage.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.palmplay.adapter.PalmPlayBaseDownloadAdapter;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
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
import com.telnovel.palmplay.music.MusicManage;
import com.telnovel.palmplay.music.MusicMessage;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.Constants;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.telnovel.util.IMessenger;
import com.hzay.market.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ManageMusicPlayListAdapter extends PalmPlayBaseDownloadAdapter implements Observer {
    private List<MusicInfo> playList = new ArrayList<MusicInfo>();
    private IMessenger messenger;
    private MusicListDBHelper dbHelper;
    /**
     * Row of the song marked as playing, or -1 for none. It is reset by the background load,
     * recomputed by reshPlayStatusUI, and compared with the row position in getView and in the
     * click handler.
     */
    private int playIndex = -1;
    private View emptyView;
    private View.OnClickListener moreClickListener;
    private ListView listView;
    private boolean isLocal;//true 表示是Local播放列表 false表示为播放列表
    private PageParamInfo pageParamInfo;
    /**
     * Registers with the shared observer right away, so onDestroy must run to remove it. The rows
     * stay empty until onResume or getFilterMusicData loads them.
     */
    public ManageMusicPlayListAdapter(Activity context,ListView listView,View emptyView,View.OnClickListener moreClickListener) {
        super(context);
        this.listView=listView;
        this.emptyView=emptyView;
        this.moreClickListener=moreClickListener;
        dbHelper=new MusicListDBHelper(context);
        ObserverManage.getObserver().addObserver(this);
    }

    @Override
    public int getCount() {
        return playList.size();
    }

    /**
     * Loads the play list asynchronously. The background step reads the database and prunes
     * missing files, and onPostExecute replaces playList, so the adapter's list is only changed on
     * the UI thread. Each call starts a new task.
     */
    public void getFilterMusicData(){

        new AsyncTaskHandler() {
            @Override
            protected Object doInBackground() {
                List<MusicInfo> tempMusicList =new ArrayList<MusicInfo>();
                // Cleared before reloading because row positions can shift once missing files are
                // removed. reshPlayStatusUI sets it again on the next handled player message.
                playIndex=-1;
                List<MusicInfo> musicList=dbHelper.queryAllMusic();
                if(musicList!=null){
                    for(int i=0;i<musicList.size();i++){
                        // An entry whose file no longer exists is deleted from the database as
                        // well as from the returned list, so it does not come back on the next
                        // reload. Example: rows A, B, C with B missing; at i=1 B is removed, i
                        // drops to 0, and the loop steps to 1 and checks C.
                        File musicFile=new File(musicList.get(i).path);
                        if(!musicFile.exists()){
                            dbHelper.delete(musicList.get(i).itemID);
                            musicList.remove(i);
                            // the next entry has moved into this slot
                            i--;
                            continue;
                        }
                    }
                }
                // When the player's type is 2, which is the value the row click handler sets, the
                // same pruned list is handed to the player so it no longer holds entries whose
                // files were removed.
                if (MusicManage.getMediaManage(activity).getType() == 2) {
                    MusicManage.getMediaManage(activity).setPlayListData(musicList);
                }
                return musicList;
            }

            @Override
            protected void onPostExecute(Object result) {
                 // The list is cleared and refilled rather than reassigned, so callers of
                 // getPlayList keep the same list object. A null result leaves the list empty.
                 playList.clear();
                 if (result != null) {
                     playList.addAll((List<MusicInfo>)result);
                 }
                 notifyDataSetChanged();
                if(emptyView!=null){
                    listView.setEmptyView(emptyView);
                }
                // The messenger is notified last, after the rows and the empty view are updated,
                // so its receiver sees the new count.
                if(messenger!=null){
                    messenger.onMessenger();
                }
            }
        }.execute();
    }

    @Override
    public Object getItem(int position) {

        return playList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public int getPlayIndexPosition(){
        return playIndex;
    }
    public void setPlayIndexPosition(int index){
        playIndex=index;
    }
    /**
     * Reuses each row's holder through the view tag. The play marker uses INVISIBLE rather than
     * GONE, so a row keeps the same layout whether or not it is playing. isLocal picks whether the
     * more button or the delete button shows, and the state view is always hidden.
     */
    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        PlayListViewHolder holder=null;
        if(convertView==null){
            convertView=LayoutInflater.from(activity).inflate(R.layout.layout_manage_music_list_item,parent,false);
            holder=new PlayListViewHolder();
            holder.markIcon=(ImageView) convertView.findViewById(R.id.manage_music_list_item_mark);
            holder.songText=(TextView)convertView.findViewById(R.id.manage_music_list_item_song);
            holder.singerText=(TextView)convertView.findViewById(R.id.manage_music_list_item_singer);
            holder.sizeText=(TextView)convertView.findViewById(R.id.manage_music_list_item_size);
            holder.coinText=(TextView)convertView.findViewById(R.id.manage_music_list_item_coin);
            holder.moreButton=(ImageButton) convertView.findViewById(R.id.manage_music_list_item_more);
            holder.deleteButton=(ImageButton)convertView.findViewById(R.id.manage_music_list_item_detele);
            holder.moreLayout=(LinearLayout)convertView.findViewById(R.id.manage_music_list_item_more_layout);
            holder.stateView=(CustomStateView)convertView.findViewById(R.id.btn_right);
            convertView.setTag(holder);
        }else{
            holder=(PlayListViewHolder) convertView.getTag();
        }
        final MusicInfo info=playList.get(index);
        if(playIndex==index){
            holder.markIcon.setVisibility(View.VISIBLE);
        }else{
            holder.markIcon.setVisibility(View.INVISIBLE);
        }
        holder.moreButton.setVisibility(isLocal?View.VISIBLE:View.GONE);
        holder.deleteButton.setVisibility(isLocal?View.GONE:View.VISIBLE);
        holder.songText.setText(info.title);
        holder.singerText.setText(info.singer);
        holder.sizeText.setText(FileUtils.getSizeName(info.size));
        CommonUtils.dispPrice(activity,info.downloadInfo,holder.coinText);
        holder.moreLayout.setOnClickListener(moreClickListener);
        holder.stateView.setVisibility(View.GONE);
        // A new listener is set on every bind because it captures this row's info and index; a
        // recycled view would otherwise act on the song it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Items whose download still needs activating are activated, and a
                // Local_Music_Activate statistic is recorded, instead of being played.
                if(info.downloadInfo !=null && info.downloadInfo.isNeedActive()){
                    DownloadDecorator.activeDownloadedItem(activity, info.downloadInfo, null);
                    PageParamInfo pageParamBaseNode = PageConstants.deliverPageParamInfo(pageParamInfo, "Local_Music_Activate");

                    ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamBaseNode);
                }else{
                    // Otherwise the whole current list becomes the player's play list with type 2.
                    // Tapping the marked row while the play status is 1 sends message type 7. Any
                    // other tap stores the song's itemID in Constants.PLAY_SID, sends message type
                    // 12 and persists the id under PLAY_SID_KEY.
                    MusicManage.getMediaManage(activity).setPlayListData(playList);
                    MusicManage.getMediaManage(activity).setType(2);
                    if (playIndex == index && MusicManage.getMediaManage(activity).getPlayStatus() == 1) {
                        MusicMessage message = new MusicMessage();
                        message.setType(7);
                        ObserverManage.getObserver().setMessage(message);
                    } else {
                        Constants.PLAY_SID = info.itemID;
                        MusicMessage message = new MusicMessage();
                        message.setType(12);
                        ObserverManage.getObserver().setMessage(message);
                        SPManager.getInstance().putString(Constants.PLAY_SID_KEY, Constants.PLAY_SID);
                    }
                }
            }
        });

        return convertView;
    }

    @Override
    public int loaderDetailType() {
        return 2;
    }

    @Override
    public InterfaceStatusChange loaderInterfaceStatusChange() {

        // Every callback is empty, so download events delivered to this listener change nothing in
        // the list.
        return new InterfaceStatusChange() {
            @Override
            public void onDownloadStart(FileDownloadInfo downloadInfo) {

            }

            @Override
            public void onDownloadResume(FileDownloadInfo downloadInfo) {

            }

            @Override
            public void onDownloadPause(FileDownloadInfo downloadInfo) {

            }

            @Override
            public void onDownloadDelete(FileDownloadInfo downloadInfo) {

            }

            @Override
            public void onDownloadError(FileDownloadInfo downloadInfo) {

            }

            @Override
            public void onDownloadProgressUpdate(FileDownloadInfo downloadInfo, long fileSize, long downloadSize, int speed) {

            }

            @Override
            public void onDownloadComplete(FileDownloadInfo downloadInfo) {

            }

            @Override
            public void onActivated(FileDownloadInfo downloadInfo) {

            }

            @Override
            public void onAppPackageAdded(String packageName, int versionCode) {

            }

            @Override
            public void onAppPackageRemoved(String packageName, int versionCode) {

            }
        };
    }

    @Override
    public Object loaderInterfaceStatusChangeObjectKey() {
        return this;
    }

    public void setIMessenger(IMessenger messenger){
        this.messenger=messenger;
    }

    /**
     * Reacts only to MusicMessage types 14, 15, 16, 20, 11 and -1 by moving the marker to the
     * message's song. Other types and data that is not a MusicMessage are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MusicMessage) {
            MusicMessage message = (MusicMessage) data;
            if (message.getType() == 14
                    || message.getType() == 15
                    || message.getType() == 16
                    || message.getType() == 20
                    || message.getType() == 11
                    || message.getType() == -1) {

                MusicInfo info=message.getMusicInfo();
                reshPlayStatusUI(info);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the list, which also checks again that each file still exists.
        getFilterMusicData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Needed because the constructor registered the adapter with a shared observer; without
        // this the adapter would keep receiving player messages after destroy.
        ObserverManage.getObserver().deleteObserver(this);
    }

    /**
     * Finds playInfo by itemID, marks that row, scrolls the list to it and redraws. Each
     * non-matching item sets playIndex to -1 before the loop moves on, so the result is the
     * matching position, or -1 if nothing matches. With an empty list the loop does not run and
     * playIndex keeps its old value. Example: ids A, B, C and playInfo B; i=0 sets -1, then i=1
     * sets 1 and stops. A null playInfo changes nothing.
     */
    public void reshPlayStatusUI(MusicInfo playInfo){
        if(playInfo!=null){
            for (int i=0;i<playList.size();i++) {
                MusicInfo info = playList.get(i);
                if (playInfo.itemID.equals(info.itemID)) {

                    playIndex = i;
                    break;
                }
                playIndex=-1;
            }
            listView.setSelection(playIndex);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it show up only after
     * notifyDataSetChanged.
     */
    public List<MusicInfo> getPlayList() {

        return playList;
    }

    public void setLocal(boolean isLocal){
        this.isLocal=isLocal;
    }
    /**
     * Serves only as the base for the activation statistic recorded when a row is tapped.
     */
    public void setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo = pageParamInfo;
    }

    /**
     * Caches a row's child views so getView looks them up once per inflated row.
     */
    final class PlayListViewHolder {
        ImageView markIcon;
        TextView songText;
        TextView singerText;
        TextView sizeText;
        TextView coinText;
        ImageButton moreButton;
        ImageButton deleteButton;
        LinearLayout moreLayout;
        CustomStateView stateView;
    }
}
