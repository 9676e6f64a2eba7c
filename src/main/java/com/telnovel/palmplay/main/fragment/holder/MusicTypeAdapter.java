/*
 * Binds a list of songs to ListView rows showing icon, name, singer, size, price, a playback
 * progress bar and a download button styled by each song's download status. Taps on a row or its
 * button go through RowClickListener, which calls the play listener or starts, pauses or resumes a
 * download. Download events arrive through the InterfaceStatusChange built in
 * loaderInterfaceStatusChange: status changes rebind the whole list, while progress events redraw
 * only the visible row. The host screen drives playback state with setCurrentItemID,
 * setSelectedPlay and setCurrentProgress, which change the selection flags in the shared data list
 * or currentProgress, both read by getView.
 */
package com.telnovel.palmplay.main.fragment.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.drawable.DefaultDrawables;
import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.adapter.PalmPlayBaseDownloadAdapter;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.category.MusicPlayerUtil;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.DownloadUtil;
import com.telnovel.palmplay.download.InterfaceStatusChange;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_1.MusicSong;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.telnovel.util.IMessenger;
import com.telnovel.util.animations.AnimationFactoryParams;
import com.telnovel.util.animations.AppDetailAnimationUtil;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class MusicTypeAdapter extends PalmPlayBaseDownloadAdapter {

	private IMessenger messenger;
	private boolean iconFlag = false ;
	private long currentProgress ;
	/**
	 * Adapter-owned list: the constructor and setData copy entries into it, so later changes to
	 * the caller's list do not show until setData is called again, while getData hands out this
	 * list itself.
	 */
	private List<MusicSong> data = new ArrayList<MusicSong>(); 
	/**
	 * Monitor held by setData while it clears and refills the list and notifies.
	 */
	private byte [] lock = new byte[0] ;
	private ListView listView ;
	/**
	 * These four values are captured from the download text of the first row inflated, and
	 * checkStatus re-applies them after each background change, since setting a background
	 * drawable can replace the view's padding.
	 */
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	/**
	 * Per-adapter base added to the row position to form the image key passed to ImageLoader.
	 */
	private final int imageKeyBase = DefaultDrawables.nextColorIndex();
	private String pageSource ;
	private PageParamInfo pageParam;
	private long tryListenSourceSize ;
	private String pageId ;
	private String pageName ;
	private MusicPlayerUtil musicPlayerUtil;
	private OnViewLocationInScreen viewLocationListener ;
	private OnMusicPlayClickListener musicPlayClickListener;
	
	
	public MusicTypeAdapter(Activity activity, ListView listView, String pageId, String pageName, List<MusicSong> data,String pageSource,boolean iconFlag,MusicPlayerUtil musicPlayerUtil){
		super(activity);	
		this.listView = listView ;
		this.pageId = pageId ;
		this.pageName = pageName ;
		this.pageSource = pageSource ;
		this.iconFlag = iconFlag ;
		this.musicPlayerUtil = musicPlayerUtil ;
		if(data != null && data.size() > 0){
			this.data.addAll(data) ;
		}
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	public List<MusicSong> getData() {
		return data;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One class serves both the whole-row and the download-button taps, and a new instance is
	 * attached on every bind, so a recycled row always acts on the song it currently shows.
	 */
	private final class RowClickListener implements View.OnClickListener {
		
		private ViewHolder holder;
		private MusicSong  song;
		
		public RowClickListener(ViewHolder holder, MusicSong song) {
			this.holder = holder;
			this.song = song;
		}
		 
		@Override
		public final void onClick(View v) {
			// Returns without action if the view, holder or song is missing.
			if(null == v || null == holder || null == song) {
				return;
			}
			
			// Compares the tapped view's id against the holder's views to tell a row tap from a
			// download-button tap.
			if (v.getId() == holder.layoutItem.getId()){
				if(musicPlayClickListener != null){
					// The play flag passed is the overlay's selected state, which getView copies
					// from song.isSelected.
					musicPlayClickListener.onMusicPlayClick(song,holder.overlay.isSelected());
				}
			}else if (v.getId() == holder.layoutDownload.getId()) {
				if(null != song){
					// Download button order: an active download is paused, status 3 is resumed,
					// and any other status either plays or starts a fresh download.
					if(FileDownloadInfo.isDownloading(song.observerStatus)){
						DownloadManager.getInstance().pauseDownload(song.itemID);
					}else if(3 == song.observerStatus){
						DownloadUtil.resumeDownload(activity,song.itemID);
					}else{
						AppDetailAnimationUtil appDetailAnimationUtil = null;
						AnimationFactoryParams params = null;
						// Fly-in animation parameters are built only when a screen-location
						// listener is set; otherwise both stay null when passed on.
						if(viewLocationListener != null){
							appDetailAnimationUtil = AppDetailAnimationUtil.getInstance();
							params = new AnimationFactoryParams(activity,holder.icon,viewLocationListener,24);
						}
						
						// Status 4 is treated like a row tap and handed to the play listener, so
						// no download is started.
						if(song.observerStatus == 4){
							if(musicPlayClickListener != null){
								musicPlayClickListener.onMusicPlayClick(song,holder.overlay.isSelected());
							}
						}else{
							 DownloadDecorator.startDownloading(holder.downloadText, song, pageSource,pageParam,musicPlayerUtil,appDetailAnimationUtil,params);
						}
					}
				}
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		MusicSong item = data.get(position);
		// Registration happens before checkStatus reads item.observerStatus further down.
		DownloadStatusManager.getInstance().registerInfoInstance(item);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.layout_music_type_song_item, parent, false);
			holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon) ;
			holder.songName = (TextView) convertView.findViewById(R.id.tv_song_name);
			holder.singerName = (TextView) convertView.findViewById(R.id.tv_singer_name);
			holder.totalSize = (TextView) convertView.findViewById(R.id.tv_total_size);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.progressPlaying = (ProgressBar) convertView.findViewById(R.id.progressbar_playing);
			holder.layoutItem = (RelativeLayout) convertView.findViewById(R.id.layout_item);
			holder.overlay = (ImageView) convertView.findViewById(R.id.iv_overlay) ;
			holder.layoutDownload = (RelativeLayout) convertView.findViewById(R.id.layout_download);
			holder.downloadText = (TextView) convertView.findViewById(R.id.tv_download);
			holder.progressDownloading = (ProgressBar) convertView.findViewById(R.id.progressbar_downloading);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (holder.downloadText.getLayoutParams());
			// When the button text has a fixed width, the container's minimum width becomes that
			// width plus its side margins, so the button area never shrinks below the button.
			if (lp.width != RelativeLayout.LayoutParams.MATCH_PARENT && lp.width != RelativeLayout.LayoutParams.WRAP_CONTENT) {
				holder.layoutDownload.setMinimumWidth(lp.width + lp.leftMargin + lp.rightMargin);
			}
			
			paddingLeft = holder.downloadText.getPaddingLeft();
			paddingTop = holder.downloadText.getPaddingTop();
			paddingRight = holder.downloadText.getPaddingRight();
			paddingBottom = holder.downloadText.getPaddingBottom();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.layoutDownload.setVisibility(View.VISIBLE);
		holder.layoutDownload.setOnClickListener(new RowClickListener(holder, item));// 这里setonclick，也要传入点击的item
		holder.layoutItem.setOnClickListener(new RowClickListener(holder, item));
		holder.layoutItem.setBackgroundResource(item.isSelected?R.color.color_d2eefc:android.R.color.transparent);
		// The playback bar shows currentProgress taken modulo its max, except at exactly max.
		// Example: max 100 and progress 250 gives 50, while progress 100 stays 100 instead of
		// wrapping to 0. A max of zero or below falls back to modulo 100.
		int currentProgressbar = holder.progressPlaying.getMax();
		if(currentProgress == currentProgressbar && currentProgressbar > 0){
			holder.progressPlaying.setProgress((int) currentProgress);
		}else{
			holder.progressPlaying.setProgress((int) (currentProgress % (currentProgressbar <= 0?100:currentProgressbar)));
		}
		// Only selected rows show the playback bar, and the overlay's selected state follows the
		// same flag.
		holder.progressPlaying.setVisibility(item.isSelected?View.VISIBLE:View.GONE);
		holder.overlay .setSelected(item.isSelected);
		checkStatus(item, holder.downloadText, holder.progressDownloading);
		// The key is imageKeyBase plus the position, so two rows in this adapter never share a
		// key.
		ImageLoader.loadImage(item.iconUrl, RankItemType.MUSIC, imageKeyBase + position, iconFlag, holder.icon);
		holder.songName.setText(item.name);
		holder.singerName.setText(item.singer);
		holder.totalSize.setText(FileUtils.getSizeName(item.size));
		CommonUtils.dispPrice(activity,item,holder.price);
		
		return convertView;
	}
	
	private final class ViewHolder {
		ImageView icon;
		TextView songName;
		TextView singerName;
		TextView totalSize;
		TextView price;
		RelativeLayout layoutItem;
		ImageView overlay ;
		RelativeLayout layoutDownload;
		TextView downloadText;
		ProgressBar progressDownloading;
		ProgressBar progressPlaying;
	}
	
	public void setIMessenger(IMessenger messenger) {
		this.messenger = messenger;
	}
	
	public void setData(List<MusicSong> courses) {
		synchronized (lock) {
			this.data.clear();
			if(courses != null && courses.size() > 0){
				this.data.addAll(courses) ;
			}
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int loaderDetailType() {
		return -1;
	}

	@Override
	public Object loaderInterfaceStatusChangeObjectKey() {
		return this;
	}
	
	// 接口的实现类
	@Override
	public InterfaceStatusChange loaderInterfaceStatusChange() {
		return new InterfaceStatusChange() {

			// Every status callback below follows one pattern: notify the messenger, locate the
			// song with checkObserverData, re-register it when the index is inside the list, then
			// rebind all rows.
			@Override
			public void onDownloadStart(FileDownloadInfo info) {
				if (messenger != null) {
					messenger.onMessenger();
				}
				int position = DownloadStatusManager.checkObserverData(data, info, DetailType.isApp(info.type));
				// A negative or too-large index from the lookup skips registration, but the list
				// is still refreshed.
				if(position >= 0 && position < data.size()){
					MusicSong item = data.get(position) ;
					DownloadStatusManager.getInstance().registerInfoInstance(item);
				}
				notifyDataSetChanged() ;
			}

			@Override
			public void onDownloadProgressUpdate(FileDownloadInfo info, long totalSize, long downloadedSize, int downloadProgress) {
				int position = DownloadStatusManager.checkObserverData(data, info, DetailType.isApp(info.type));
				if(position >= 0 && position < data.size()){
					// Paused downloads and a zero source size are skipped; the size check also
					// keeps the division below from dividing by zero.
					if(info.downloadStatus != FileDownloadInfo.STATUS_PAUSE && info.sourceSize > 0){
						// The division is done on longs before conversion to float, so fractions
						// are dropped. Example: 300 of 1200 bytes gives 30000 / 1200 = 25.
						float progress = info.downloadedSize * 100 / info.sourceSize;
						// Adds the header count so the data index matches the ListView position
						// used for visibility checks.
						updateOnItemProgressbar(position + listView.getHeaderViewsCount(), (int) progress ,info,downloadProgress);
					}
				}
			}

			@Override
			public void onDownloadResume(FileDownloadInfo info) {
				if (messenger != null) {
					messenger.onMessenger();
				}
				int position = DownloadStatusManager.checkObserverData(data, info, DetailType.isApp(info.type));
				if(position >= 0 && position < data.size()){
					MusicSong item = data.get(position) ;
					DownloadStatusManager.getInstance().registerInfoInstance(item);
				}
				notifyDataSetChanged() ;
			}

			@Override
			public void onDownloadPause(FileDownloadInfo info) {
				if (messenger != null) {
					messenger.onMessenger();
				}
				int position = DownloadStatusManager.checkObserverData(data, info, DetailType.isApp(info.type));
				if(position >= 0 && position < data.size()){
					MusicSong item = data.get(position) ;
					DownloadStatusManager.getInstance().registerInfoInstance(item);
				}
				notifyDataSetChanged() ;
			}

			@Override
			public void onDownloadComplete(FileDownloadInfo info) {
				if (messenger != null) {
					messenger.onMessenger();
				}
				int position = DownloadStatusManager.checkObserverData(data, info, DetailType.isApp(info.type));
				if(position >= 0 && position < data.size()){
					MusicSong item = data.get(position) ;
					DownloadStatusManager.getInstance().registerInfoInstance(item);
				}
				notifyDataSetChanged() ;
			}

			@Override
			public void onDownloadDelete(FileDownloadInfo info) {
				if (messenger != null) {
					messenger.onMessenger();
				}
				int position = DownloadStatusManager.checkObserverData(data, info, DetailType.isApp(info.type));
				if(position >= 0 && position < data.size()){
					MusicSong item = data.get(position) ;
					DownloadStatusManager.getInstance().registerInfoInstance(item);
				}
				notifyDataSetChanged() ;
			}

			@Override
			public void onDownloadError(FileDownloadInfo info) {
				if (messenger != null) {
					messenger.onMessenger();
				}
				int position = DownloadStatusManager.checkObserverData(data, info, DetailType.isApp(info.type));
				if(position >= 0 && position < data.size()){
					MusicSong item = data.get(position) ;
					DownloadStatusManager.getInstance().registerInfoInstance(item);
				}
				notifyDataSetChanged() ;
			}

			@Override
			public void onActivated(FileDownloadInfo info) {
				if (messenger != null) {
					messenger.onMessenger();
				}
				int position = DownloadStatusManager.checkObserverData(data, info, DetailType.isApp(info.type));
				if(position >= 0 && position < data.size()){
					MusicSong item = data.get(position) ;
					DownloadStatusManager.getInstance().registerInfoInstance(item);
				}
				notifyDataSetChanged() ;
			}

			// Package add and remove events leave the rows unchanged.
			@Override
			public void onAppPackageAdded(String packageName, int type) {
				
			}

			@Override
			public void onAppPackageRemoved(String packageName, int type) {
				
			}
		};
	}
	
	
	//参数为当前数据的位置,
	public void updateOnItemProgressbar(int position ,int progress, FileDownloadInfo fileDownloadInfo ,int downloadProgress) {
		// A progress of zero or below is ignored, so a row is only redrawn once some bytes have
		// arrived.
		if(progress > 0){
			//获取当前可视范围内的第一个条目
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			int lastVisiblePosition = listView.getLastVisiblePosition();
			//判断当前更新的位置是否在可视范围内
			if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
				// Child views are indexed from the first visible row. Example: list position 4
				// with the first visible row at 2 gives child index 2.
				View item = listView.getChildAt(position - firstVisiblePosition);
				try{
					ViewHolder holder = (ViewHolder) item.getTag();
					if(null != holder){
						updateProgress(progress, holder.downloadText, holder.progressDownloading);
					}
				}catch(Exception e) {
					LogUtils.e(e);
				}
			}
		}
	 }
	
	/**
	 * Sets the download button text, colours and progress bar for the song's status.
	 */
	public void checkStatus(MusicSong info, TextView textView, ProgressBar progressbar) {
		if (null == info) {
			return;
		}
		// The label comes from the song's status in every case; the switch below then picks
		// colours, background and progress bar by the same status.
		textView.setText(info.getStatusNameResID());
		switch (info.observerStatus) {
		// Statuses 0, 5 and 6 share one look with statuses 4 and 10: plain button, no progress
		// bar.
		case 0:
		case 5:
		case 6:
			textView.setTextColor(activity.getResources().getColor(R.color.color_palmplay_white));
			textView.setBackgroundResource(R.drawable.selector_common_button);
			textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			progressbar.setVisibility(View.GONE);
			break;
		// Statuses 1 and 2 use the pause style. The bar's fill is read from the DownloadManager's
		// record and is left unchanged when there is none or its size is zero.
		case 1:
		case 2:
			textView.setTextColor(activity.getResources().getColor(R.color.home_btn_textcolor_pause));
			textView.setBackgroundResource(R.drawable.selector_btnbg_home_pause_2);
			textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			progressbar.setVisibility(View.VISIBLE);
			progressbar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.layer_list_corners_home_feature_progressbar_pause_bg));
			progressbar.setSelected(false);
			FileDownloadInfo fileDownloadInfo = DownloadManager.getInstance().getDownloadingInfo(info.itemID) ;
	    	if(null != fileDownloadInfo && fileDownloadInfo.sourceSize > 0){
	    		float progress = fileDownloadInfo.downloadedSize * 100 / fileDownloadInfo.sourceSize;
	    		progressbar.setProgress((int) progress);
	    	}
			break;
		// Status 3 uses the continue style and marks the bar selected, the only case here that
		// does. The fill is computed the same way as above.
		case 3:
			textView.setTextColor(activity.getResources().getColor(R.color.home_btn_textcolor_continue));
			textView.setBackgroundResource(R.drawable.selector_btnbg_home_continue);
			textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			progressbar.setVisibility(View.VISIBLE);
			progressbar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.layer_list_corners_home_feature_progressbar_continue_bg));
			progressbar.setSelected(true);
			FileDownloadInfo fileDownloadInfo1 = DownloadManager.getInstance().getDownloadingInfo(info.itemID) ;
	    	if(null != fileDownloadInfo1 && fileDownloadInfo1.sourceSize > 0){
	    		float progress = fileDownloadInfo1.downloadedSize * 100 / fileDownloadInfo1.sourceSize; 
	    		progressbar.setProgress((int)progress);
	    	}
			break;
		case 4:
		case 10:
			textView.setTextColor(activity.getResources().getColor(R.color.color_palmplay_white));
			textView.setBackgroundResource(R.drawable.selector_common_button);
			textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			progressbar.setVisibility(View.GONE);
			break;
		// Any other status keeps only the label set above and leaves colours and bar as they were.
		default:
			break;
		}
	}
	
	/**
	 * Called per progress event for a visible row. It changes only background and bar, leaving the
	 * text and padding alone until the next checkStatus.
	 */
	public void updateProgress(int progress, TextView statusView, ProgressBar progressbar) {
		
		statusView.setBackgroundResource(R.drawable.selector_btnbg_home_pause_custom);
		progressbar.setVisibility(View.VISIBLE);
		progressbar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.layer_list_corners_home_feature_progressbar_pause_bg));
		progressbar.setSelected(false);
		progressbar.setProgress(progress);
	}
	
	public void setCurrentProgress(long currentProgress,boolean dataChanged) {
		// Refreshes only when the value actually changes, and then only if dataChanged is true;
		// the new value still takes effect on the next bind.
		if(this.currentProgress != currentProgress){
			this.currentProgress = currentProgress;
			if(dataChanged){
				notifyDataSetChanged();
			}
		}
	}
	
	public void setTryListenSourceSize(long tryListenSourceSize,boolean dataChanged) {
		this.tryListenSourceSize = tryListenSourceSize;
		if(dataChanged){
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Selects exactly the songs whose non-empty itemID equals currentItemID; passing null or an
	 * unmatched id clears every selection.
	 */
	public void setCurrentItemID(String currentItemID,boolean dataChanged){
		for(MusicSong song:data){
			if(song != null){
				song.isSelected = !TextUtils.isEmpty(song.itemID) && song.itemID.equals(currentItemID)?true:false;
			}
		}
		if(dataChanged){
			notifyDataSetChanged();
		}
	}
	
	public void setOnViewLocationInScreen(OnViewLocationInScreen viewLocationListener) {
		this.viewLocationListener = viewLocationListener;
	}
	
	public void setOnMusicPlayClickListener(OnMusicPlayClickListener musicPlayClickListener) {
		this.musicPlayClickListener = musicPlayClickListener;
	}
	
	/**
	 * The isPlaying argument receives the row overlay's selected state at tap time.
	 */
	public interface OnMusicPlayClickListener{
		public void onMusicPlayClick(MusicSong song, boolean isPlaying);
	}
	
	/**
	 * Unlike setCurrentItemID, this sets the same flag on every non-null song and always
	 * refreshes, so true shows the playback bar on every row.
	 */
	public void setSelectedPlay(boolean isSelected){
		for(MusicSong musicSong: data){
			if(musicSong != null){
				musicSong.isSelected = isSelected;
			}
		}
		notifyDataSetChanged();
	}
}
