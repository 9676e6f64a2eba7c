/*
 * Binds one song row: cover, song and singer names, size, price, a playback bar for the selected
 * song, and a download button whose label and progress follow the song's observerStatus. Callers
 * chain the setters before bind, which reads the background, head visibility, rounding, activity
 * and playing progress. The click listeners created in bind read the page info, player utility,
 * play listener and view location at tap time. Tapping the row body goes to the play listener.
 * Tapping the download area pauses, resumes, plays or starts a download, depending on the status.
 * updateProgress is static and finds its views by id, so it needs only a row view.
 */
package com.telnovel.palmplay.main.fragment.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.category.MusicPlayerUtil;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.DownloadUtil;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_1.MusicSong;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.telnovel.util.animations.AnimationFactoryParams;
import com.telnovel.util.animations.AppDetailAnimationUtil;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

public class MusicSongViewHolder extends RecyclerView.ViewHolder{
    private ImageView iconView;
    private TextView songNameView;
    private TextView singerNameView;
    private TextView sizeView;
    private TextView priceView;

    private ProgressBar playingProgress;
    private RelativeLayout itemLayout;
    private RelativeLayout leftScreenShoot;
    private ImageView overlayIcon;

    private RelativeLayout downloadLayout;
    private TextView downloadText;
    private ProgressBar downloadingProgress;
    private OnViewLocationInScreen viewLocation;

    private View childDivider;

    private int itemBgResId;
    private long currentProgress;
    private String fromPage;
    private boolean hideHead;
    private Activity activity;
    private MusicTypeRecyclerViewAdapter.OnMusicPlayClickListener musicPlayClickListener;
    private MusicPlayerUtil playerUtil;
    private boolean roundedImg=false;
    private PageParamInfo pageParamInfo;
    private long trySourceSize;//试听的播放器播放的大小

    public MusicSongViewHolder(View itemView){
        super(itemView);
        this.iconView=(ImageView)itemView.findViewById(R.id.iv_icon);
        this.songNameView=(TextView)itemView.findViewById(R.id.tv_song_name);
        this.singerNameView=(TextView)itemView.findViewById(R.id.tv_singer_name);
        this.sizeView=(TextView)itemView.findViewById(R.id.tv_total_size);
        this.priceView=(TextView)itemView.findViewById(R.id.tv_price);
        this.playingProgress=(ProgressBar)itemView.findViewById(R.id.progressbar_playing);
        this.itemLayout =(RelativeLayout)itemView.findViewById(R.id.layout_item);
        this.leftScreenShoot=(RelativeLayout)itemView.findViewById(R.id.left_screen_shoot);
        this.overlayIcon=(ImageView)itemView.findViewById(R.id.iv_overlay);
        this.downloadLayout=(RelativeLayout)itemView.findViewById(R.id.layout_download);
        this.downloadText=(TextView)itemView.findViewById(R.id.tv_download);
        this.downloadingProgress=(ProgressBar)itemView.findViewById(R.id.progressbar_downloading);

        this.childDivider =itemView.findViewById(R.id.v_child_divider);
        //扩大下载区域
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)downloadText.getLayoutParams();
        // With a fixed label width, the download area's minimum width becomes that width plus both
        // side margins, for example 60 + 8 + 8 = 76 px, so taps on the margins still count.
        // match_parent and wrap_content are negative constants, so they are skipped.
        if(params.width!= ViewGroup.LayoutParams.MATCH_PARENT&&params.width!= ViewGroup.LayoutParams.WRAP_CONTENT){
            int minWidth=params.width+params.leftMargin;
            minWidth+=params.rightMargin;
            downloadLayout.setMinimumWidth(minWidth);
        }

        downloadPaddingLeft = downloadText.getPaddingLeft();
        downloadPaddingTop = downloadText.getPaddingTop();
        downloadPaddingRight = downloadText.getPaddingRight();
        downloadPaddingBottom = downloadText.getPaddingBottom();
    }

    public MusicSongViewHolder setCurrentProgress(long progress){
        if(this.currentProgress!=progress){
            this.currentProgress=progress;
        }
        return this;
    }

    public MusicSongViewHolder setItemBgResId(int resId){
        this.itemBgResId=resId;
        return this;
    }

    public MusicSongViewHolder setOnViewLocationInScreen(OnViewLocationInScreen viewLocation){
        this.viewLocation=viewLocation;
        return this;
    }

    public MusicSongViewHolder setFromPage(String fromPage) {
        this.fromPage =fromPage;
        return this;
    }

    public MusicSongViewHolder setActivity(Activity activity) {
        this.activity=activity;
        return this;
    }

    public MusicSongViewHolder isHidehead(boolean hidehead) {
        this.hideHead=hidehead;
        return this;
    }

    public MusicSongViewHolder isRounderImg(boolean roundImg) {
        this.roundedImg =roundImg;
        return this;
    }

    public MusicSongViewHolder setMusicPlayerUtil(MusicPlayerUtil playerUtil) {
        this.playerUtil =playerUtil;
        return this;
    }

    public MusicSongViewHolder setOnMusicPlayClickListener(MusicTypeRecyclerViewAdapter.OnMusicPlayClickListener listener) {
        this.musicPlayClickListener=listener;
        return this;
    }

    public MusicSongViewHolder setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo =pageParamInfo;
        return this;
    }

    private int downloadPaddingLeft;
    private int downloadPaddingTop;
    private int downloadPaddingRight;
    private int downloadPaddingBottom;

    /**
     * Finds the label and bar by id, so it works on any view inflated from this row layout; info
     * must not be null. It passes the fixed status 2, which checkStatus groups with status 1 when
     * reading download progress.
     */
    public static void updateProgress(View itemView, int progress, FileDownloadInfo info,int networkType) {
        TextView downloadView=(TextView)itemView.findViewById(R.id.tv_download);
        ProgressBar progressBar=(ProgressBar)itemView.findViewById(R.id.progressbar_downloading);
        final boolean isApp= DetailType.isApp(info.type);
        CommonUtils.dispDownload(itemView.getContext(), 2, isApp,downloadView,progressBar);
        progressBar.setProgress(progress);
    }


    public MusicSongViewHolder setTryListenSourceSize(long sourceSize){
        this.trySourceSize =sourceSize;
        return this;
    }

    /**
     * Rows with a null song or an empty itemID get height 0 and take no space. A null song also
     * clears the tag and returns at once. A song with an empty itemID is still bound in full, only
     * collapsed.
     */
    public void bind(MusicSong song,int position,int idBase){
        if(song!=null&&!TextUtils.isEmpty(song.itemID)){
            this.itemView.getLayoutParams().height=ViewGroup.LayoutParams.WRAP_CONTENT;
        }else{
            this.itemView.getLayoutParams().height=0;
            if(song==null){
                this.itemView.setTag(null);
                return;
            }
        }

        // Runs on every bind that gets past the null check, including for collapsed rows.
        DownloadStatusManager.getInstance().registerInfoInstance(song);
        this.itemView.setTag(song);
        this.itemView.setBackgroundResource(itemBgResId);

        // Hiding the head removes the icon and screenshot area and zeroes the divider's margins;
        // the cast holds only while the divider sits in a LinearLayout.
        if(hideHead){
            this.iconView.setVisibility(View.GONE);
            this.leftScreenShoot.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams)this.childDivider.getLayoutParams()).setMargins(0,0,0,0);
        }else{
            this.iconView.setVisibility(View.VISIBLE);
            this.leftScreenShoot.setVisibility(View.VISIBLE);
        }
        this.downloadLayout.setVisibility(View.VISIBLE);
        // Two separate listener instances; onClick tells them apart by comparing the clicked
        // view's id with the row and download layout ids.
        this.downloadLayout.setOnClickListener(new SongActionClickListener(this,song));
        this.itemLayout.setOnClickListener(new SongActionClickListener(this,song));

        this.itemLayout.setBackgroundResource(song.isSelected ? R.color.color_d2eefc:android.R.color.transparent);

        // A progress equal to a positive max shows a full bar. Otherwise the progress is taken
        // modulo the max, and the max counts as 100 when it is not positive. For example, with max
        // 100, a progress of 100 shows full and 250 shows 50.
        int maxProgress=playingProgress.getMax();
        if(currentProgress==maxProgress&&maxProgress>0){
            playingProgress.setProgress((int)currentProgress);
        }else{
            if(maxProgress<=0){//最大值设置出错，直接设置成100
                maxProgress=100;
            }
            playingProgress.setProgress((int)(currentProgress%(maxProgress)));
        }

        this.playingProgress.setVisibility(song.isSelected? View.VISIBLE:View.GONE);

        // The overlay's selected state mirrors song.isSelected; the play listener later receives
        // that state as its second argument.
        this.overlayIcon.setSelected(song.isSelected);
        checkStatus(song,downloadText,downloadingProgress);
        ImageLoader.loadImage(song.iconUrl, RankItemType.MUSIC, idBase + position,roundedImg, iconView);
        songNameView.setText(song.name);
        singerNameView.setText(song.singer);
        sizeView.setText(FileUtils.getSizeName(song.size));
        CommonUtils.dispPrice(activity,song,priceView);
    }


    /**
     * Inner class, so it reads the holder's activity, listeners, page data and view location at
     * click time rather than at bind time.
     */
    private final class SongActionClickListener implements View.OnClickListener{
        private MusicSongViewHolder holder;
        private MusicSong song;
        public SongActionClickListener(MusicSongViewHolder holder,MusicSong song){
            this.holder=holder;
            this.song=song;
        }

        @Override
        public final void onClick(View v) {
            if(v!=null&&holder!=null&&song!=null){
                if(v.getId()==holder.itemLayout.getId()){
                    LogUtils.e("MusicSongViewHolder","点击了音乐切换播放");
                    if(musicPlayClickListener!=null){
                        musicPlayClickListener.onMusicPlayClick(song,holder.overlayIcon.isSelected());
                    }
                }else if(v.getId()==holder.downloadLayout.getId()){
                    AnimationFactoryParams params=null;

                    if(song!=null){
                        // The checks run in order: a downloading status pauses, status 3 resumes,
                        // status 4 hands the song to the play listener, and anything else starts a
                        // download. A fly animation is built only when a view location was set.
                        if(FileDownloadInfo.isDownloading(song.observerStatus)){//下载中点击暂停
                            DownloadManager.getInstance().pauseDownload(song.itemID);
                        }else if(3==song.observerStatus){//暂停了点击继续下载
                            DownloadUtil.resumeDownload(activity, song.itemID);
                        }else{//非下载中点击开始下载
                            AppDetailAnimationUtil animationUtil=null;
                            if(viewLocation!=null){
                                animationUtil=AppDetailAnimationUtil.getInstance();
                                params=new AnimationFactoryParams(activity,holder.iconView,viewLocation,24);
                            }
                            if(song.observerStatus==4){
                                if(musicPlayClickListener!=null){
                                    musicPlayClickListener.onMusicPlayClick(song,holder.overlayIcon.isSelected());
                                }
                            }else{
                                DownloadDecorator.startDownloading(holder.downloadText,song,fromPage,pageParamInfo,playerUtil,animationUtil,params);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Sets the label from the status resource, then lets dispDownload style the label and bar for
     * statuses 0 to 6 and 10. For 1, 2 and 3 it also sets the bar from the download manager's
     * record. Other statuses keep the label text with no styling, and null info does nothing.
     */
    public void checkStatus(MusicSong info, TextView downloadText, ProgressBar downloadProgressBar){
        if(info!=null){
            TextView ds=downloadText;
            ProgressBar pb=downloadProgressBar;
            ds.setText(info.getStatusNameResID());
            boolean isApp=DetailType.isApp(info.cus_detailType);
            switch(info.observerStatus){
                case 0:
                case 5:
                case 6:
                    CommonUtils.dispDownload(activity, info.observerStatus, isApp, ds,pb);
                    break;
                case 1:
                case 2:
                    CommonUtils.dispDownload(activity, info.observerStatus, isApp, ds, pb);
                    FileDownloadInfo downloadingInfo= DownloadManager.getInstance().getDownloadingInfo(info.itemID);
                    if(downloadingInfo!=null&&downloadingInfo.sourceSize>0){
                        // Multiplying by 100 before the long division gives a whole percent that
                        // truncates. For example, 512 of 2048 bytes gives 51200/2048 = 25, and
                        // 1000 of 3000 gives 33. The sourceSize > 0 check keeps the division
                        // defined.
                        long length=downloadingInfo.downloadedSize*100;
                        float progress=(float)(length/downloadingInfo.sourceSize);
                        int mProgress=(int)progress;
                        pb.setProgress(mProgress);
                    }
                    break;
                case 3:
                    CommonUtils.dispDownload(activity, info.observerStatus, isApp, ds, pb);
                    FileDownloadInfo pauseInfo=DownloadManager.getInstance().getDownloadingInfo(info.itemID);
                    if(pauseInfo!=null&&pauseInfo.sourceSize>0){
                        // Same truncating percent as the downloading case, so a paused row keeps
                        // the bar where the download stopped.
                        long length=pauseInfo.downloadedSize*100;
                        float progress=(float)(length/pauseInfo.sourceSize);
                        int mProgress=(int)progress;
                        pb.setProgress(mProgress);
                    }
                    break;
                case 4:
                case 10:
                    CommonUtils.dispDownload(activity, info.observerStatus, isApp,ds,pb);
                    break;
                default:break;
            }
        }
    }
}
