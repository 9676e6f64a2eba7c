/*
 * Shows a list of MusicSong rows in an XRecyclerView and keeps their selection, playback progress
 * and download state in step with the player and the download manager. The adapter keeps its own
 * song list. setData, the selection setters and the progress setters change that list or shared
 * fields under one lock and then ask for a full redraw. onBindViewHolder passes every stored
 * setting to a MusicSongViewHolder for each row. Download callbacks from the listener built by
 * loaderInterfaceStatusChange find the affected song, hand it to DownloadStatusManager and redraw
 * the list. Progress ticks skip the full redraw and patch only the visible rows through
 * updateOnItemProgressbar.
 */
package com.telnovel.palmplay.main.fragment.holder;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmplay.adapter.PalmBaseDownloadRecyclerViewAdapter;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.category.MusicPlayerUtil;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.download.InterfaceStatusChange;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_1.MusicSong;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.IMessenger;
import com.telnovel.util.animations.OnViewLocationInScreen;
import com.hzay.market.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MusicTypeRecyclerViewAdapter extends PalmBaseDownloadRecyclerViewAdapter {
	private final LinearLayoutManager layoutManager;
	/**
	 * The adapter's own list. The constructor and setData copy entries into it, so later edits to
	 * the caller's list do not show up here.
	 */
	private List<MusicSong> songs = new ArrayList<>();
	private Activity activity;
	private MusicPlayerUtil musicPlayerUtil;
	private XRecyclerView recyclerView;
	private OnViewLocationInScreen viewLocationInScreen;
	private long currentProgress;
	private long tryListenSourceSize;
	private IMessenger messenger;
	private String fromPage;
	private OnMusicPlayClickListener musicPlayClickListener;
	private boolean rounderImg = false;
	private PageParamInfo pageParamInfo;
	/**
	 * A zero-length array used as a shared monitor for the list edits and progress setters below.
	 */
	private byte[] lock = new byte[0];
	/**
	 * The default row background, which setItemBgResId replaces.
	 */
	private int itemBgResId = R.drawable.selector_category_item_bg;
	private boolean hidehead;

	public MusicTypeRecyclerViewAdapter(Activity activity, XRecyclerView recyclerView, String pageType,
			String pageCategoryID, List<MusicSong> datas, String fromPage, PageParamInfo pageParamInfo,
			boolean rounderImg, boolean hidehead, MusicPlayerUtil musicPlayerUtil) {
		this.activity = activity;
		this.recyclerView = recyclerView;
		this.fromPage = fromPage;
		this.pageParamInfo = pageParamInfo;
		this.rounderImg = rounderImg;
		this.musicPlayerUtil = musicPlayerUtil;
		this.hidehead = hidehead;
		// The recycler view must already have its layout manager set, and it must be a
		// LinearLayoutManager. The cast fails otherwise, and updateOnItemProgressbar relies on
		// this manager to find the visible rows.
		layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
		// A null or empty datas leaves the list empty.
		if (null != datas && datas.size() > 0) {
			songs.addAll(datas);
		}
	}

	/**
	 * Replaces the whole contents. A null or empty list clears the rows, and the redraw is
	 * requested while the lock is still held.
	 */
	public void setData(List<MusicSong> list) {
		synchronized (lock) {
			songs.clear();
			if (null != list && list.size() > 0) {
				songs.addAll(list);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the live list, not a copy, so callers who edit it bypass both the lock and the
	 * redraw.
	 */
	public List<MusicSong> getData() {
		return songs;
	}

	/**
	 * Scans the list in order and returns the first song whose itemID matches. A null or empty id
	 * returns null without scanning, and null entries are skipped.
	 */
	public MusicSong getMusicSongWithID(String musicID) {
		synchronized (lock) {
			if (!TextUtils.isEmpty(musicID)) {
				for (MusicSong song : songs) {
					if (song != null && (musicID.equals(song.itemID))) {
						return song;
					}
				}
			}
			return null;
		}
	}

	@Override
	public int getItemCount() {
		return songs.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids follow the position, so a song that moves to another index gets a different id.
		return position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.layout_music_type_song_item, parent, false);
		MusicSongViewHolder holder = new MusicSongViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Positions outside the list are ignored rather than throwing.
		if (position >= 0 && position < songs.size()) {
			// Every row gets the same adapter-wide settings, including currentProgress and
			// tryListenSourceSize. Only the song and the position differ from row to row.
			MusicSong song = songs.get(position);
			((MusicSongViewHolder) holder).setActivity(activity).setFromPage(fromPage).setPageParamInfo(pageParamInfo)
					.setOnViewLocationInScreen(viewLocationInScreen)
					.setOnMusicPlayClickListener(musicPlayClickListener).setMusicPlayerUtil(musicPlayerUtil)
					.isRounderImg(rounderImg).isHidehead(hidehead).setItemBgResId(itemBgResId)
					.setCurrentProgress(currentProgress).setTryListenSourceSize(tryListenSourceSize)
					.bind(song, position, instanceId);
		}
	}

	/**
	 * Selects every song whose non-empty itemID equals currentItemID and clears all the others.
	 * For example, ids "a","b","a" with "a" select rows 0 and 2. A null or empty id deselects
	 * every row. The method locks both this and lock.
	 */
	public synchronized void setCurrentItemID(String currentItemID, boolean needNotify) {
		synchronized (lock) {
			for (MusicSong song : songs) {
				if (song != null) {
					song.isSelected = (!TextUtils.isEmpty(song.itemID)) && song.itemID.equals(currentItemID);
				}
			}
			if (needNotify) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Gives every non-null song the same flag, without regard to the current item.
	 */
	public void setSelectedPlay(boolean isSelected, boolean needNotify) {
		synchronized (lock) {
			for (MusicSong song : songs) {
				if (song != null) {
					song.isSelected = isSelected;
				}
			}
			if (needNotify) {
				notifyDataSetChanged();
			}
		}
	}

	public void setOnViewLocationInScreen(OnViewLocationInScreen viewLocationInScreen) {
		this.viewLocationInScreen = viewLocationInScreen;
	}

	/**
	 * Redraws only when the value actually changes. Repeated ticks of 5000 cause one redraw at
	 * most.
	 */
	public void setCurrentProgress(long currentProgress, boolean needNotify) {
		synchronized (lock) {
			if (this.currentProgress != currentProgress) {
				this.currentProgress = currentProgress;
				if (needNotify) {
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Unlike setCurrentProgress, this stores the value and redraws on request even when the value
	 * is unchanged.
	 */
	public void setTryListenSourceSize(long tryListenSourceSize, boolean needNotify) {
		synchronized (lock) {
			this.tryListenSourceSize = tryListenSourceSize;
			if (needNotify) {
				notifyDataSetChanged();
			}
		}
	}

	public void setIMessenger(IMessenger messenger) {
		this.messenger = messenger;
	}

	public void setOnMusicPlayClickListener(OnMusicPlayClickListener musicPlayClickListener) {
		this.musicPlayClickListener = musicPlayClickListener;
	}

	/**
	 * Not guarded by lock. The new background reaches only rows bound after the next redraw.
	 */
	public void setItemBgResId(int itemBgResId, boolean needNotify) {
		this.itemBgResId = itemBgResId;
		if (needNotify) {
			notifyDataSetChanged();
		}
	}

	/**
	 * The download type this adapter reacts to in progress callbacks. Downloads of any other type
	 * are ignored there.
	 */
	public int loaderDetailType() {
		return 2;
	}

	@Override
	public Object loaderInterfaceStatusChangeObjectKey() {
		// The adapter itself is the key its listener is registered under.
		return this;
	}

	@Override
	public InterfaceStatusChange loaderInterfaceStatusChange() {
		// Each call returns a new listener. Apart from progress and the empty package hooks, every
		// callback follows the same steps: notify the messenger, locate the song, register it,
		// then redraw.
		return new InterfaceStatusChange() {

			@Override
			public void onDownloadStart(FileDownloadInfo mFileDownloadInfo) {
				if (null != messenger)
					messenger.onMessenger();
				// An index outside the list skips the registration, but the list is still redrawn.
				int index = DownloadStatusManager.checkObserverData(songs, mFileDownloadInfo,
						DetailType.isApp(mFileDownloadInfo.type));
				if (index >= 0 && index < songs.size()) {
					MusicSong song = songs.get(index);
					DownloadStatusManager.getInstance().registerInfoInstance(song);
				}
				notifyDataSetChanged();
			}

			@Override
			public void onDownloadResume(FileDownloadInfo mFileDownloadInfo) {
				if (null != messenger)
					messenger.onMessenger();
				int index = DownloadStatusManager.checkObserverData(songs, mFileDownloadInfo,
						DetailType.isApp(mFileDownloadInfo.type));
				if (index >= 0 && index < songs.size()) {
					MusicSong song = songs.get(index);
					DownloadStatusManager.getInstance().registerInfoInstance(song);
				}
				notifyDataSetChanged();
			}

			@Override
			public void onDownloadProgressUpdate(FileDownloadInfo mFileDownloadInfo, long transfered, long size,
					int speed) {
				// Updates of another download type do nothing here.
				if (loaderDetailType() == mFileDownloadInfo.type) {
					int index = DownloadStatusManager.checkObserverData(songs, mFileDownloadInfo,
							DetailType.isApp(mFileDownloadInfo.type));
					if (index >= 0 && index < songs.size()) {
						// status 3: download finished, no progress to show
						if (3 != mFileDownloadInfo.downloadStatus) {
							long sourceSize = mFileDownloadInfo.sourceSize;
							long downloadedSize = mFileDownloadInfo.downloadedSize;
							// Skipping an unknown size of zero avoids a division by zero.
							if (sourceSize > 0) {
								// The division runs on longs before the float conversion, so the
								// percentage is truncated. For example, 1,234 of 5,000 bytes gives
								// 123400 / 5000 = 24.
								float length = downloadedSize * 100 / sourceSize;
								int progress = (int) length;
								updateOnItemProgressbar(songs.get(index), progress, mFileDownloadInfo, speed);
							}
						}
					}
				}
			}

			@Override
			public void onDownloadPause(FileDownloadInfo mFileDownloadInfo) {
				if (null != messenger)
					messenger.onMessenger();
				int index = DownloadStatusManager.checkObserverData(songs, mFileDownloadInfo,
						DetailType.isApp(mFileDownloadInfo.type));
				if (index >= 0 && index < songs.size()) {
					MusicSong song = songs.get(index);
					DownloadStatusManager.getInstance().registerInfoInstance(song);
				}
				notifyDataSetChanged();
			}

			@Override
			public void onDownloadError(FileDownloadInfo mFileDownloadInfo) {
				if (null != messenger)
					messenger.onMessenger();
				int index = DownloadStatusManager.checkObserverData(songs, mFileDownloadInfo,
						DetailType.isApp(mFileDownloadInfo.type));
				if (index >= 0 && index < songs.size()) {
					MusicSong song = songs.get(index);
					DownloadStatusManager.getInstance().registerInfoInstance(song);
				}
				notifyDataSetChanged();
			}

			@Override
			public void onDownloadDelete(FileDownloadInfo mFileDownloadInfo) {
				if (null != messenger)
					messenger.onMessenger();
				int index = DownloadStatusManager.checkObserverData(songs, mFileDownloadInfo,
						DetailType.isApp(mFileDownloadInfo.type));
				if (index >= 0 && index < songs.size()) {
					MusicSong song = songs.get(index);
					DownloadStatusManager.getInstance().registerInfoInstance(song);
				}
				notifyDataSetChanged();
			}

			@Override
			public void onDownloadComplete(FileDownloadInfo mFileDownloadInfo) {
				if (null != messenger)
					messenger.onMessenger();
				int index = DownloadStatusManager.checkObserverData(songs, mFileDownloadInfo,
						DetailType.isApp(mFileDownloadInfo.type));
				if (index >= 0 && index < songs.size()) {
					MusicSong song = songs.get(index);
					DownloadStatusManager.getInstance().registerInfoInstance(song);
				}
				notifyDataSetChanged();
			}

			@Override
			public void onActivated(FileDownloadInfo mFileDownloadInfo) {
				if (null != messenger)
					messenger.onMessenger();
				int index = DownloadStatusManager.checkObserverData(songs, mFileDownloadInfo,
						DetailType.isApp(mFileDownloadInfo.type));
				if (index >= 0 && index < songs.size()) {
					MusicSong song = songs.get(index);
					DownloadStatusManager.getInstance().registerInfoInstance(song);
				}
				notifyDataSetChanged();
			}

			// Package install and removal events do not affect song rows.
			@Override
			public void onAppPackageAdded(String packageName, int type) {

			}

			@Override
			public void onAppPackageRemoved(String packageName, int type) {

			}
		};
	}

	/**
	 * Changes only the visible row views, matching them through the MusicSong stored as each
	 * view's tag. A progress of 0 or less does nothing. When several visible rows share the song's
	 * itemID, all of them are updated. A song with a null itemID matches no row.
	 */
	public void updateOnItemProgressbar(MusicSong song, int progress, FileDownloadInfo mFileDownloadInfo, int speed) {
		if (progress > 0) {
			int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
			int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
			for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
				View childAt = layoutManager.findViewByPosition(i);
				if (childAt != null) {
					Object tag = childAt.getTag();
					if (tag != null && tag instanceof MusicSong) {
						MusicSong viewSong = (MusicSong) tag;
						if (null != viewSong && null != viewSong.itemID && viewSong.itemID.equals(song.itemID)) {
							MusicSongViewHolder.updateProgress(childAt, progress, mFileDownloadInfo, speed);
						}
					}
				}
			}
		}
	}

	/**
	 * Passed to every row holder so it can report play taps together with the song and its
	 * selection flag.
	 */
	public interface OnMusicPlayClickListener {
		void onMusicPlayClick(MusicSong song, boolean isSelected);
	}

}
