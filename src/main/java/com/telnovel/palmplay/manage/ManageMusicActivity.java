/*
 * Shows the music management screen: a two-tab pager with a local-songs tab and a playlist tab,
 * above a bottom player bar that mirrors playback. onCreate starts MusicPlayerService, registers
 * the activity with the shared ObserverManage observable and records a page statistic for the
 * first tab. The player buttons post MusicMessage objects into that observable. Messages coming
 * back through update are filtered by type and reposted to messageHandler, which changes the bar's
 * views. The pager adapter keeps each page's fragment tag and the current primary fragment, which
 * onActivityResult and refreshPlayer use to reach the tab fragments.
 */
package com.telnovel.palmplay.manage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.manager.ObserverManage;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.MusicInfo;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.music.MusicManage;
import com.telnovel.palmplay.music.MusicMessage;
import com.telnovel.palmplay.music.MusicPlayerService;
import com.telnovel.util.IMessenger;
import com.telnovel.util.ImageUtil;
import com.hzay.market.R;

import java.util.Observable;
import java.util.Observer;

public class ManageMusicActivity extends BaseEventFragmentActivity implements View.OnClickListener, Observer {
	//——UI
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private RelativeLayout playLayout;//  播放布局
	private ImageView singerPicView;//  歌手头像
	private TextView singerNameView;//  歌手名字
	private TextView songNameView;//  歌曲名字
	private ImageButton previousButton;//  上一首按钮
	private ImageButton playButton;//  播放按钮
	private ImageButton pauseButton;//  暂停按钮
	private ImageButton nextButton;//  下一首按钮
	private ProgressBar progressBar;//  进度条
	/**
	 * When true, messageHandler ignores type 9 progress messages and leaves the bar where it is.
	 */
	private boolean isSeeking = false;

	/**
	 * Kept so onActivityResult and refreshPlayer can reach the fragments this adapter has created.
	 */
	private ManageMusicPagerAdapter pagerAdapter;

	/**
	 * Answers the base class with false, so this screen shows no network-disconnected toast on
	 * resume.
	 */
	@Override
	public boolean isToastNetworkDisConnectedWhenResume() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_manage_music);
		c.resetPageParamInfo(getIntent());
		bindBackButton();
		findViewById(R.id.layout_common_title).setBackgroundResource(R.color.text_color_white);
		((TextView) findViewById(R.id.layout_title_content)).setText(R.string.text_music);

		viewPager = (ViewPager) findViewById(R.id.manage_music_viewpage);
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		tabLayout.setupWithViewPager(viewPager);

		playLayout = (RelativeLayout) findViewById(R.id.music_play_layout);
		singerPicView = (ImageView) findViewById(R.id.music_singer_pic);
		singerNameView = (TextView) findViewById(R.id.music_singer_name);
		songNameView = (TextView) findViewById(R.id.music_song_name);
		previousButton = (ImageButton) findViewById(R.id.music_previous_buttom);
		playButton = (ImageButton) findViewById(R.id.music_play_buttom);
		pauseButton = (ImageButton) findViewById(R.id.music_pause_buttom);
		nextButton = (ImageButton) findViewById(R.id.music_next_buttom);
		progressBar = (ProgressBar) findViewById(R.id.music_progressbar);
		previousButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// The bar starts empty until onResume, or a type 11 or 16 message, fills it.
		progressBar.setProgress(0);

		pagerAdapter = new ManageMusicPagerAdapter(getSupportFragmentManager());
		// The limit equals the tab count (two), so neither page is destroyed when off screen, and
		// the tags stored by instantiateItem keep naming live fragments.
		viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(new PageSelectListener());
		viewPager.setCurrentItem(0, true);

		startService(new Intent(this, MusicPlayerService.class));
		MusicManage.getMediaManage(this);
		ObserverManage.getObserver().addObserver(this);

		// setCurrentItem(0) on a freshly set-up pager already at page 0 does not report a
		// selection, so the first visit to the local tab is recorded here by hand.
		PageParamInfo pageParamInfo = new PageParamInfo();
		pageParamInfo.deliverPageParamInfo(getIntent(), "My_Download_Music_Local");
		ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);
	}

	/**
	 * Records one statistic node each time a tab is selected: index 0 uses the local key and index
	 * 1 the playlist key. Any other index records nothing.
	 */
	private final class PageSelectListener implements ViewPager.OnPageChangeListener {
		int pageIndex = -1;

		@Override
		public final void onPageScrollStateChanged(int state) {
		}

		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			pageIndex = position;
		}

		@Override
		public final void onPageSelected(int index) {
			if (index == 0) {//local
				PageParamInfo pageParamInfo = new PageParamInfo();
				pageParamInfo.deliverPageParamInfo(getIntent(), "My_Download_Music_Local");
				ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);
			} else if (index == 1) {//playlist
				PageParamInfo pageParamInfo = new PageParamInfo();
				pageParamInfo.deliverPageParamInfo(getIntent(), "My_Download_Music_Playlist");
				ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate, so the observable stops calling update on a
		// destroyed activity.
		ObserverManage.getObserver().deleteObserver(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (pagerAdapter != null) {
			// primaryFragment is the page the pager last made current, so the result reaches the
			// local fragment only while that tab is showing; with the playlist tab current the
			// result goes nowhere.
			Fragment fragment = pagerAdapter.primaryFragment;
			if (fragment != null && fragment instanceof ManageMusicLocalFragment) {
				((ManageMusicLocalFragment) fragment).onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// The bar is restored only when getPlayStatus() returns 1; for any other status the views
		// keep the state they already had.
		MusicManage musicManage = MusicManage.getMediaManage(this);
		if (musicManage!=null){
			if (musicManage.getPlayStatus() ==1){
				MusicInfo statusInfo = musicManage.getPlayMusicInfo();
				if (statusInfo!=null){
					// Type 0 songs take artwork from ImageUtil.getArtwork by id and album id, and
					// a null bitmap keeps the old picture. Type 1 songs load iconUrl, with
					// img_music_bottom_n as the placeholder. Other types keep the previous image.
					if (statusInfo.type == 0) {
						Bitmap bitmap = ImageUtil.getArtwork(ManageMusicActivity.this, statusInfo.id, statusInfo.albumId, true);
						if (bitmap != null) {
							singerPicView.setImageBitmap(bitmap);
						}
					} else if (statusInfo.type == 1) {
						ImageLoader.loadImage(statusInfo.iconUrl, R.drawable.img_music_bottom_n, singerPicView);
					}
					playLayout.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					songNameView.setText(statusInfo.title);// 歌曲标题
					singerNameView.setText(statusInfo.singer);// 歌手名
					// duration is narrowed to int and progress is measured against it: a duration
					// of 215000 with progress 43000 fills a fifth of the bar.
					progressBar.setMax((int) statusInfo.duration);// 最大值
					progressBar.setProgress(statusInfo.progress);

					if (musicManage.getPlayStatus() == 1) {
						pauseButton.setVisibility(View.VISIBLE);
						playButton.setVisibility(View.INVISIBLE);
					} else if (musicManage.getPlayStatus() == 0) {
						pauseButton.setVisibility(View.INVISIBLE);
						playButton.setVisibility(View.VISIBLE);
					}
				}

			}
		}

	}

	@Override
	public void onClick(View view) {
		// The buttons only post a MusicMessage to the shared observable; the bar itself changes
		// later, when reply messages arrive through update. Play and pause post the same type, 7.
		switch (view.getId()) {
			case R.id.music_previous_buttom://上一首
				MusicMessage previousMessage = new MusicMessage();
				previousMessage.setType(5);
				ObserverManage.getObserver().setMessage(previousMessage);
				break;
			case R.id.music_play_buttom://播放
				MusicMessage playMessage = new MusicMessage();
				playMessage.setType(7);
				ObserverManage.getObserver().setMessage(playMessage);
				break;
			case R.id.music_pause_buttom://暂停
				MusicMessage pauseMessage = new MusicMessage();
				pauseMessage.setType(7);
				ObserverManage.getObserver().setMessage(pauseMessage);
				break;
			case R.id.music_next_buttom://下一首
				MusicMessage nextMessage = new MusicMessage();
				nextMessage.setType(6);
				ObserverManage.getObserver().setMessage(nextMessage);
				break;
			default:
				break;
		}
	}

	/**
	 * Hides and resets the bar, then asks the playlist tab to refresh. Index 1 is the playlist's
	 * position in fragmentTags, and its tag stays null until instantiateItem has stored it for
	 * that page.
	 */
	public void refreshPlayer() {
		playLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		pauseButton.setVisibility(View.INVISIBLE);
		playButton.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		Fragment fragment = null;
		int index = 1;
		String[] fragmentTags = pagerAdapter.fragmentTags;
		if (index < fragmentTags.length) {
			fragment = getSupportFragmentManager().findFragmentByTag(fragmentTags[index]);
		}
		if (fragment != null && fragment instanceof ManageMusicPlaylistFragment) {
			((ManageMusicPlaylistFragment) fragment).refresh();
		}
	}

	/**
	 * The handler is built while the activity is constructed, so it runs on the main thread.
	 * update may be called from any thread, but the views are only touched here.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		@SuppressLint("ShowToast")
		public final void handleMessage(Message msg) {
			MusicMessage message = (MusicMessage) msg.obj;
			MusicInfo musicInfo = message.getMusicInfo();
			int type = message.getType();
			switch (type) {
				case 11:
					if (musicInfo.type == 0) {
						Bitmap bitmap = ImageUtil.getArtwork(ManageMusicActivity.this, musicInfo.id, musicInfo.albumId, true);
						if (bitmap != null) {
							singerPicView.setImageBitmap(bitmap);
						}
					} else if (musicInfo.type == 1) {
						ImageLoader.loadImage(musicInfo.iconUrl, R.drawable.img_music_bottom_n, singerPicView);
					}
					playLayout.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					songNameView.setText(musicInfo.title);// 歌曲标题
					singerNameView.setText(musicInfo.singer);// 歌手名
					progressBar.setMax((int) musicInfo.duration);// 最大值
					progressBar.setProgress(musicInfo.progress);
					break;
				// Moves the progress only, and not while isSeeking is set.
				case 9:// 进度
					if (!isSeeking) {
						progressBar.setProgress(musicInfo.progress);
					}

					break;
				// Refreshes the maximum and shows pause in place of play. The visibility checks
				// skip calls that would change nothing.
				case 22:
					progressBar.setMax((int) musicInfo.duration);
					if (pauseButton.getVisibility() != View.VISIBLE) {
						pauseButton.setVisibility(View.VISIBLE);
					}
					if (playButton.getVisibility() != View.INVISIBLE) {
						playButton.setVisibility(View.INVISIBLE);
					}
					break;
				// Types 10 and 30 share one branch: show play, hide pause, set the progress.
				case 10:
				case 30:
					playButton.setVisibility(View.VISIBLE);
					pauseButton.setVisibility(View.INVISIBLE);
					progressBar.setProgress(musicInfo.progress);
					break;
				// Does what types 10 and 30 do, and also reloads the maximum, the artwork and the
				// titles. Unlike type 11, it does not make the bar visible.
				case 16:
					playButton.setVisibility(View.VISIBLE);
					pauseButton.setVisibility(View.INVISIBLE);
					progressBar.setMax((int) musicInfo.duration);// 最大值
					progressBar.setProgress(musicInfo.progress);
					if (musicInfo.type == 0) {
						Bitmap bitmap = ImageUtil.getArtwork(ManageMusicActivity.this, musicInfo.id, musicInfo.albumId, true);
						if (bitmap != null) {
							singerPicView.setImageBitmap(bitmap);
						}
					} else if (musicInfo.type == 1) {
						ImageLoader.loadImage(musicInfo.iconUrl, R.drawable.img_music_bottom_n, singerPicView);
					}
					songNameView.setText(musicInfo.title);
					singerNameView.setText(musicInfo.singer);
					break;
				// Only the error text of this message is used, shown as a toast.
				case 13:
					String errorMessage = message.getErrorMessage();
					ToastManager.getInstance().show(ManageMusicActivity.this, errorMessage);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Only the seven types messageHandler handles are forwarded, each wrapped in a new Message
	 * with the MusicMessage as obj. Anything else is dropped, including the types 5, 6 and 7 that
	 * this activity's own buttons send.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof MusicMessage) {
			MusicMessage message = (MusicMessage) data;
			int type = message.getType();
			if (type == 11
					|| type == 22
					|| type == 9
					|| type == 10
					|| type == 13
					|| type == 16
					|| type == 30
					) {
				Message msg = new Message();
				msg.obj = message;
				messageHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Two fixed pages, local then playlist. tabTitles and fragmentClassNames must stay in the same
	 * order, because getPageTitle and getItem both index them by position.
	 */
	private final class ManageMusicPagerAdapter extends FragmentPagerAdapter {
		private int[] tabTitles;
		private String[] fragmentClassNames;
		/**
		 * Filled by instantiateItem with the tag the FragmentManager gave each page. Read by
		 * refreshPlayer and by the local fragment's messenger to find the fragments again.
		 */
		String[] fragmentTags;
		private Fragment primaryFragment = null;


		{
			tabTitles = new int[]{R.string.local, R.string.playlist};
			fragmentClassNames = new String[]{ManageMusicLocalFragment.class.getSimpleName(), ManageMusicPlaylistFragment.class.getSimpleName()};
			fragmentTags = new String[fragmentClassNames.length];
		}

		public ManageMusicPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			return fragmentClassNames.length;
		}

		@Override
		public final Fragment getItem(int position) {
			// count falls back to 1 so the modulo never divides by zero. With two names, position
			// 3 maps to 1, the playlist. A name matching neither fragment class returns null.
			int count;
			if (fragmentClassNames.length == 0) {
				count = 1;
			} else {
				count = fragmentClassNames.length;
			}
			position = position % count;
			Fragment fragment = null;

			if (fragmentClassNames.length != 0 && !TextUtils.isEmpty(fragmentClassNames[position])) {
				String value = fragmentClassNames[position];
				if (value.equals(ManageMusicLocalFragment.class.getSimpleName())) {
					ManageMusicLocalFragment localFragment = ManageMusicLocalFragment.newInstance(c);
					// Lets the local tab tell every playlist fragment found by stored tag to
					// reload its data. Pages not yet instantiated have empty tags and are skipped.
					localFragment.setIMessenger(new IMessenger() {
						@Override
						public void onMessenger(Object... obj) {
							int count = getCount();
							for (int i = 0; i < count; i++) {
								if (!TextUtils.isEmpty(fragmentTags[i])) {
									Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTags[i]);
									if (fragment != null && fragment instanceof ManageMusicPlaylistFragment) {
										((ManageMusicPlaylistFragment) fragment).onNotifyDataSetChange();
									}
								}
							}
						}
					});

					fragment = localFragment;
				} else if (value.equals(ManageMusicPlaylistFragment.class.getSimpleName())) {
					fragment = ManageMusicPlaylistFragment.newInstance(c);
				}
			}
			return fragment;
		}

		@Override
		public final CharSequence getPageTitle(int position) {
			return getString(tabTitles[position]);
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			if (obj != null && obj instanceof Fragment) {
				// The tag is taken here rather than in getItem, because FragmentPagerAdapter can
				// hand back a fragment already held by the FragmentManager without calling
				// getItem.
				fragmentTags[position] = ((Fragment) obj).getTag();
			}
			return obj;
		}

		@Override
		public final void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Remembers the visible page for onActivityResult before the superclass updates the
			// menu visibility of the fragments.
			primaryFragment = (Fragment) object;
			super.setPrimaryItem(container, position, object);
		}
	}
}
