/*
 * Presents music files as a checkable list for bulk actions, with the action string picking the
 * source: "playlist.add" loads active music and "local.detele" loads all local music. addSelected
 * inserts the checked songs into MusicListDBHelper, and cleanSelected deletes the checked files
 * and their records. The list loads once, in a background task started by the constructor.
 * Selection lives in each MusicInfo's isSelected flag. The item click listener or setSelectAll
 * toggles it, and each change calls the optional messenger and refreshes the rows.
 */
package com.telnovel.palmplay.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.palmplay.db.MusicListDBHelper;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.manager.ObserverManage;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.MusicInfo;
import com.telnovel.palmplay.music.AsyncTaskHandler;
import com.telnovel.palmplay.music.LocalMusicManage;
import com.telnovel.palmplay.music.MusicMessage;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.FileUtils;
import com.telnovel.util.IMessenger;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class ManageMusicSelectAdapter extends BaseAdapter {
    private List<MusicInfo> musicList=new ArrayList<MusicInfo>();
    private Context context;
    private MusicListDBHelper dbHelper;
    private String action;
    private IMessenger messenger;
    private ListView listView;
    private View emptyView;
    /**
     * An action other than the two recognised strings loads an empty list. onPostExecute calls the
     * messenger before notifyDataSetChanged, so its receiver already sees the new count while the
     * rows redraw afterwards.
     */
    public ManageMusicSelectAdapter(Context context,ListView listView,View emptyView,String action){
      this.context=context;
      this.listView=listView;
      this.emptyView=emptyView;
      this.action=action;
      dbHelper=new MusicListDBHelper(context);
        new AsyncTaskHandler() {
            @Override
            protected Object doInBackground() {
                List<MusicInfo> tempMusicList=null;
                tempMusicList=new ArrayList<MusicInfo>();
                if(ManageMusicSelectAdapter.this.action.equals("playlist.add")) {
                    tempMusicList = LocalMusicManage.getInstance().getActiveMusicLists(ManageMusicSelectAdapter.this.context);
                }else if(ManageMusicSelectAdapter.this.action.equals("local.detele")){
                    tempMusicList = LocalMusicManage.getInstance().getMusicLists();
                }
                 return tempMusicList;
            }
            @Override
            protected void onPostExecute(Object result) {
                musicList.clear();
                if (result != null) {
                    musicList.addAll((List<MusicInfo>) result);
                }
                if(ManageMusicSelectAdapter.this.emptyView!=null){
                    ManageMusicSelectAdapter.this.listView.setEmptyView(ManageMusicSelectAdapter.this.emptyView);
                }
                if(messenger!=null){
                    messenger.onMessenger();

                }
                notifyDataSetChanged();

            }
        }.execute();
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public Object getItem(int position) {
        return musicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_manage_music_item, parent, false);
            holder = new SelectViewHolder();
            holder.checkIcon=(ImageView)convertView.findViewById(R.id.iv_check);
            holder.nameText=(TextView)convertView.findViewById(R.id.tv_name);
            holder.artistText=(TextView)convertView.findViewById(R.id.tv_artist);
            holder.sizeText=(TextView)convertView.findViewById(R.id.tv_size);
            holder.coinText = (TextView)convertView.findViewById(R.id.tv_coin);
            holder.dividerLine=convertView.findViewById(R.id.view_divider_line);
            holder.childDividerLine=convertView.findViewById(R.id.view_child_divider_line);
            convertView.setTag(holder);
        }else{
            holder=(SelectViewHolder)convertView.getTag();
        }
        // The last row, or a list with at most one row, shows the full divider; every other row
        // shows the child divider. Example: with three rows, positions 0 and 1 get the child
        // divider and position 2 the full one.
        if(position==getCount()-1||getCount()<=1){
            holder.dividerLine.setVisibility(View.VISIBLE);
            holder.childDividerLine.setVisibility(View.GONE);
        }else{
            holder.dividerLine.setVisibility(View.GONE);
            holder.childDividerLine.setVisibility(View.VISIBLE);
        }
        MusicInfo info=musicList.get(position);
        holder.nameText.setText(info.title);
        holder.artistText.setText(info.singer);
        holder.sizeText.setText(FileUtils.getSizeName(info.size));
        CommonUtils.dispPrice(context,info.downloadInfo,holder.coinText);
        // The normal image is set first because a recycled row may still show the pressed image
        // left by another song.
        holder.checkIcon.setImageResource(R.drawable.account_choice_normal);
        holder.checkIcon.setSelected(info.isSelected);
        if(holder.checkIcon.isSelected()){
            holder.checkIcon.setImageResource(R.drawable.account_choice_pressed);
        }
        return convertView;
    }
    public void setIMessenger(IMessenger messenger){
        this.messenger=messenger;

    }
    /**
     * Inserts each checked song not already in the database and returns true if at least one was
     * inserted. Checked songs already present are skipped, and the checks are not cleared
     * afterwards.
     */
    public boolean addSelected(){
        boolean b=false;
        for(MusicInfo info:musicList){
            if(info!=null&&info.isSelected){
                if(!dbHelper.queryMusicExist(info)) {
                    dbHelper.insert(info);
                    b=true;

                }
            }
        }
        if(messenger!=null){
            messenger.onMessenger();

        }
        notifyDataSetChanged();

        return b;
    }
    /**
     * Deletes each checked song's file. Only on success is the song also removed from the database
     * when present, from the download records when its type is 1, and from the media content
     * resolver. A failed deletion counts as an error and unchecks the song so it stays listed.
     * Deleted items are removed after the loop, because removing them during the for-each loop
     * would throw ConcurrentModificationException.
     */
    public void cleanSelected(){
        int size=0;
        int errorInt=0;
        List<MusicInfo> delList=new ArrayList<>();
        for(MusicInfo info:musicList){
            if(info!=null&&info.isSelected){
                boolean delete= FileUtils.deleteFile(info.path);
                if(delete){

                    delList.add(info);
                    size+=info.size;
                    if(dbHelper.queryMusicExist(info)) {
                        dbHelper.delete(info.itemID);

                    }
                    if(info.type == 1){
                        DownloadManager.getInstance().removeDownloadedInfo(info.itemID);
                    }

                    LocalMusicManage.deleteMusicContentResolverInfo(info.path);


                }else{
                    errorInt++;
                    info.isSelected=false;
                }
            }
        }
        musicList.removeAll(delList);
        // The completion toast depends on the summed size, so deleting only zero-size files shows
        // none. Both toasts can appear together.
        if(size>0){
            ToastManager.getInstance().show(context,R.string.deleting_completed);
        }
        if(errorInt>0){
            ToastManager.getInstance().show(context, R.string.delete_file_failed);
        }

        // The messenger receives the failure count. Then a type 26 message carries the deleted
        // songs to the other observers.
        if(messenger!=null){
            messenger.onMessenger(errorInt);
        }
        notifyDataSetChanged();
        MusicMessage message = new MusicMessage();
        message.setMusicList(delList);
        message.setType(26);
        ObserverManage.getObserver().setMessage(message);
    }
    /**
     * Switches between all checked and none checked. If any song is unchecked, every song is
     * checked and true is returned; otherwise all are unchecked and false is returned. Example:
     * [checked, unchecked] becomes both checked (true), and calling again clears both (false). An
     * empty list returns false.
     */
    public boolean setSelectAll(){
        boolean b=false;
        for(MusicInfo info:musicList){
            if(info!=null&&!info.isSelected){
                b=true;
                break;
            }
        }
        for(MusicInfo info:musicList){
            if(info!=null){
                info.isSelected=b;
            }
        }
        if(messenger!=null){
            messenger.onMessenger();

        }
        notifyDataSetChanged();
        return b;
    }
    /**
     * Returns a one-element array holding the number of checked songs; no size is computed.
     */
    public long[] getSelectedCountAndSize(){
        long selectedSize=0;
        for(MusicInfo info:musicList){
            if(info!=null&&info.isSelected){
                selectedSize+=1;
            }
        }
        long[] ls=new long[1];
        ls[0]=selectedSize;
        return ls;
    }
    /**
     * The adapter never attaches this listener itself, so the caller must register it on the list
     * for taps to toggle selection.
     */
    public AdapterView.OnItemClickListener getOnItemClickListener(){
        return itemClickListener;
    }
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The bounds check ignores positions outside musicList.
            if(position>=0&&position<musicList.size()){
                MusicInfo info=musicList.get(position);
                if(info!=null){
                    info.isSelected=!info.isSelected;
                    if(messenger!=null){
                        messenger.onMessenger();
                     }
                    notifyDataSetChanged();

                }
            }
        }
    };

    private final class SelectViewHolder{
        public ImageView checkIcon;
        public TextView nameText;
        public TextView artistText;
        public TextView sizeText;
        public TextView coinText;
        public View dividerLine;
        public View childDividerLine;
    }

}
