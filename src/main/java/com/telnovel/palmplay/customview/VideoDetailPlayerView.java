/*
 * Wraps a CustomVideoView in one inflated layout with a bottom controller (play/pause, seek bar,
 * time labels, full-screen button), a loading spinner, a cover image and a status label. playVideo
 * starts playback: it installs the prepared, info, completion and error listeners, starts the
 * video and starts a PositionUpdater that refreshes the seek bar and time once a second on the
 * view's Handler. Buffering is shown through MediaPlayer info callbacks when VideoView declares
 * setOnInfoListener. Otherwise a BufferMonitorThread polls every 1.5 s and posts spinner changes
 * to the Handler. The canResume and pausedByUser flags decide whether play and resume restart the
 * loaded stream or reload videoPath, and rotation or missing-path requests go out through
 * iMessenger.
 */
package com.telnovel.palmplay.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.manager.PalmPlayWifiManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.music.MusicManage;
import com.telnovel.palmplay.music.MusicPlayerService;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.EncryptionProgramVer6_4_3;
import com.telnovel.util.IMessenger;
import com.telnovel.util.PhoneDeviceInfo;
import com.hzay.market.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class VideoDetailPlayerView extends LinearLayout {
	public static final String TYPE_ROTATE = "rotate";
	public static final String TYPE_PLAY = "play";
	/**
	 * When true, play and resume call start on the loaded video; replay sets it false so the next
	 * play or resume reloads videoPath through playVideo.
	 */
	private boolean canResume = true;
	private Activity activity;
	int pendingFlag = 0;
	private CustomVideoView videoView;
	private TextView timeText, totalTimeText; // 当前时间 总时间
	private SeekBar seekBar;// 滑动条
	private RelativeLayout controllerLayout;
	private ImageButton playPauseButton, fullScreenButton;
	private ProgressBar loadingBar;
	private String videoPath;
	private Handler handler;
	public IMessenger iMessenger;
	/**
	 * The button sets this true; pause, playVideo, resume and the error listener set it false. The
	 * monitor thread never reports a stall while it is true.
	 */
	private boolean pausedByUser;
	/**
	 * Makes the first play press show the spinner; onPrepared also sets it.
	 */
	private boolean playedOnce = false;
	private ShowOrHideControllerRunnable showOrHideRunnable;
	private ImageView coverView;
	/**
	 * Set by every PositionUpdater run and never cleared here; replay acts only once it is true.
	 */
	private boolean playing = false;
	private boolean loadingFlag = false;
	private boolean resetFlag = false;
	/**
	 * Duration in milliseconds from onPrepared; it stays 0 until then, so seek positions computed
	 * from it are 0.
	 */
	private int videoDuration;
	private Runnable positionUpdater;
	/**
	 * Int returned by EncryptionProgramVer6_4_3.decryption for the current file, handed back to
	 * encryption after preparation.
	 */
	private int videoKey;
	private TextView unactivedText;
	/**
	 * Last size measured in portrait, used to restore the layout when leaving landscape.
	 */
	private int measuredWidth;
	private int measuredHeight;

	public VideoDetailPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.layout_video_detail_player_view, this);
		initView();
		try {
			// getDeclaredMethods sees only methods declared on VideoView itself. Whether
			// setOnInfoListener is among them chooses between info-callback buffering and the
			// polling thread.
			Method[] methods = VideoView.class.getDeclaredMethods();
			for (Method method : methods) {
				if (method.getName().equals("setOnInfoListener")) {
					hasInfoListener = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when info callbacks are unavailable. Stopping interrupts the thread, drops its
	 * video reference and discards it, so the next start builds a new Thread, because a Thread
	 * cannot be started twice. Both branches clear every pending Handler callback, including the
	 * position updater and the controller runnable, so callers must post their own runnables
	 * afterwards.
	 */
	private void setMonitoring(boolean is) {

		if (!hasInfoListener) {
			if (monitorThread == null) {
				monitorThread = new BufferMonitorThread(videoView);
			}

			if (is) {
				if (!monitorThread.isAlive()) {
					monitorThread.start();
				}
			} else {
				if (monitorThread.isAlive()) {
					monitorThread.interrupt();
				}
                monitorThread.videoRef = null;
				monitorThread = null;
			}

			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
		}

	}

	private boolean hasInfoListener = false;
	private BufferMonitorThread monitorThread;

	/**
	 * Call when the view is torn down, because the position updater reposts itself every second
	 * until it is removed.
	 */
	public void destroy() {

		handler.removeCallbacks(positionUpdater);
		setMonitoring(false);

	}

	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	/**
	 * Infers stalls from the playback position not advancing between polls. It holds the video
	 * only weakly and posts spinner changes to the Handler, so the views are touched on the
	 * Handler's thread.
	 */
	private final class BufferMonitorThread extends Thread {
        WeakReference<CustomVideoView> videoRef;
		boolean stalled;
		long lastPosition;
		long currentPosition;
		boolean loadingShown;
		private Object lock = new Object();

		public BufferMonitorThread(CustomVideoView video) {
            this.videoRef = new WeakReference<>(video);
		}

		private Runnable showLoadingRunnable = new Runnable() {
			@Override
			public void run() {
				loadingBar.setVisibility(View.VISIBLE);
			}
		};
		private Runnable hideLoadingRunnable = new Runnable() {
			@Override
			public void run() {
				loadingBar.setVisibility(View.GONE);
			}
		};

		@Override
		public void run() {
			super.run();
			while (true) {
				synchronized (lock) {
					int currentBuffer = 0;
					long bufferTime = 0;

                    // Reads the field once into a local, so setMonitoring(false) nulling videoRef
                    // cannot change it partway through a poll.
                    WeakReference<CustomVideoView> ref = videoRef;
                    CustomVideoView vv = ref != null ? ref.get() : null;
                    if (vv != null) {
						// the last known position is kept if the player cannot be queried
						try {
                            currentPosition = vv.getCurrentPosition();
                            currentBuffer = vv.getBufferPercentage();
						} catch (Exception e) {
						}

						try {
                            int duration = vv.getDuration();
							// Buffered time in milliseconds; for example, a duration of 200000 at
							// 40% gives 80000.
							bufferTime = duration * currentBuffer / 100;
						} catch (Exception e) {
						}

						// A position of 0, or one that has not moved since the last poll, counts
						// as stalled; for example, 5000 followed by 5000.
						stalled = currentPosition == 0 ? true : currentPosition <= lastPosition;

						// A full buffer clears the stall. Otherwise playing beyond the buffered
						// time counts as one, e.g. a position of 90000 with a bufferTime of 80000.
						if (currentBuffer >= 100) {
							stalled = false;
						} else {
							if (!stalled && currentPosition > bufferTime && bufferTime > 0) {
								stalled = true;
							}
						}

						// A video paused by the user is not stalled.
						if (pausedByUser) {
							stalled = false;
						}

						lastPosition = (int) currentPosition;

						// Posts only on a state change, so each stall gives one show. The hide
						// comes once the video is playing again or the user has paused.
						if (loadingShown) {
							if (!stalled && (vv.isPlaying() || pausedByUser)) {
								loadingShown = false;
								handler.post(hideLoadingRunnable);
							}
						} else {
							if (stalled) {
								loadingShown = true;
								handler.post(showLoadingRunnable);
							}
						}

					}

					try {
						sleep(1500);
					} catch (InterruptedException e) {
						// An interrupt from setMonitoring(false) ends the thread here, including
						// during the sleep.
						return;
					}
				}

			}

		}
	}

	public ImageView getVideoCover() {
		if (coverView != null) {
			return coverView;
		}
		return null;
	}

	/**
	 * Formats milliseconds as mm:ss, truncating partial seconds: 125900 gives 125 s, "02:05".
	 * Minutes are not folded into hours, so 3700000 gives "61:40".
	 */
	public String getVideoTime(int time) {

		int totalSeconds = time / 1000;

		int seconds = totalSeconds % 60;
		int minutes = totalSeconds / 60;

		return String.format("%02d:%02d", minutes, seconds);

	}

	public VideoView getVideoView() {

		return videoView;

	}

	/**
	 * 初始化 主要是一些内部自定义view的初始化
	 */
	public void initView() {

		// Bound to the thread that builds the view; every runnable and monitor post in this class
		// runs on it.
		handler = new Handler();

		positionUpdater = new PositionUpdater();

		showOrHideRunnable = new ShowOrHideControllerRunnable();

		videoView = (CustomVideoView) findViewById(R.id.video_view);
		playPauseButton = (ImageButton) findViewById(R.id.btn_play_pause);
		fullScreenButton = (ImageButton) findViewById(R.id.btn_full_screen);
		timeText = (TextView) findViewById(R.id.tv_time);
		totalTimeText = (TextView) findViewById(R.id.tv_time_total);
		seekBar = (SeekBar) findViewById(R.id.sb_video);
		loadingBar = (ProgressBar) findViewById(R.id.progress_bar);
		controllerLayout = (RelativeLayout) findViewById(R.id.video_player_controller_layout);
		coverView = (ImageView) findViewById(R.id.video_cover);
		unactivedText = (TextView) findViewById(R.id.video_unactived);

		videoView.setKeepScreenOn(true);
		// Placeholder; playVideo replaces it with the listener that reads the duration.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {

			}

		});

		playPauseButton.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {

                // Without a network, the button does nothing at all.
                if (PalmPlayWifiManager.isNetworkAvailable(activity)) {

					if (videoView.isPlaying()) {
						videoView.pause();
						canResume = true;
						pausedByUser = true;
						playPauseButton.setImageResource(R.drawable.selector_btn_video_play);
					} else {
						// With no path, the host is asked through iMessenger with TYPE_PLAY, and
						// the steps below still run with the current videoPath.
						if (videoPath == null || videoPath.equals("")) {
							iMessenger.onMessenger(TYPE_PLAY);
						}

						/*
						 * 播放后隐藏播放控制栏,以免挡住视频播放效果
						 */
						showOrHideController(false, 3000);

						MusicManage.getMediaManage(getContext()).setPlayStatus(0);

						pausedByUser = false;
						// Resuming removes the updater before posting it, so only one
						// once-a-second chain runs; the other branch reloads the whole path.
						if (canResume) {
							videoView.start();
							handler.removeCallbacks(positionUpdater);
							handler.post(positionUpdater);

						} else {

							if (loadingFlag && resetFlag) {
								loadingBar.setVisibility(View.VISIBLE);
								seekBar.setProgress(0);
							}

							playVideo(videoPath);
						}

						if (!playedOnce) {
							loadingBar.setVisibility(View.VISIBLE);
						}

						playedOnce = true;

						coverView.setVisibility(View.GONE);

						playPauseButton.setImageResource(R.drawable.selector_btn_video_pause);
						seekBar.setEnabled(true);
					}
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			private int progress;

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Seeks only while playing. Progress is a percentage, so 50 with a videoDuration
				// of 120000 seeks to 60000 ms.
				if (videoView.isPlaying()) {

					int position = progress * videoDuration / 100;

					videoView.seekTo(position);

				}

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				this.progress = progress;
				// Runs for every change, including the updater's own setProgress calls, so the
				// label is rebuilt from percent and can lag the real position by up to 1%.
				timeText.setText(getVideoTime(progress * videoDuration / 100));

			}
		});

		fullScreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rotation itself is left to the host receiving TYPE_ROTATE.
				iMessenger.onMessenger(TYPE_ROTATE);
			}
		});

		videoView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					showOrHideController(true, 0);
					break;
				}
				// Returning false lets the VideoView still handle the touch.
				return false;
			}
		});
	}

	public boolean isPauseByUser() {
		return pausedByUser;
	}

	public boolean isPlay() {
		return playing;
	}

	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	/**
	 * Landscape makes the view fill its parent and sets the window to full screen with no layout
	 * limits. Portrait restores the last portrait measurement, if one exists, and clears both
	 * flags. Window changes need the activity from setFullScreenAttach.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
			setLayoutParams(lp);

			if (activity != null) {
				WindowManager.LayoutParams params = activity.getWindow().getAttributes();
				params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				activity.getWindow().setAttributes(params);
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}

		} else {
			ViewGroup.LayoutParams lp = getLayoutParams();
			if (measuredWidth > 0 && measuredHeight >0) {
				lp.width = measuredWidth;
				lp.height = measuredHeight;
				setLayoutParams(lp);
			}

			if (activity != null) {
				WindowManager.LayoutParams params = activity.getWindow().getAttributes();
				params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
				activity.getWindow().setAttributes(params);
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		// In portrait the width is forced to the screen width and the given height is made exact;
		// the result is saved for the landscape-to-portrait restore.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = DisplayUtil.getScreenWidthPx(getContext());
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			measuredWidth = getMeasuredWidth();
			measuredHeight = getMeasuredHeight();
		}
	}

	public void pause() {

		// Acts only when PhoneDeviceInfo.isActivate() is true. Unlike the button, it leaves
		// pausedByUser false.
		if (PhoneDeviceInfo.isActivate()) {

			if (videoView.isPlaying()) {
				videoView.pause();
				canResume = true;
				pausedByUser = false;
				playPauseButton.setImageResource(R.drawable.selector_btn_video_play);
			}

		}

	}

	public void playVideo(String path) {
		playVideo(path, false);
	}

	public void playVideo(String path, boolean isActived) {
        // An existing file is passed to EncryptionProgramVer6_4_3.decryption with 3 before the
        // VideoView receives the path; the returned int is kept in videoKey.
        File file = new File(path);
        if (file.exists()) {
            videoKey = EncryptionProgramVer6_4_3.decryption(file, 3);
        }
        videoView.setVideoPath(path);
		setVideoUri(path);
		// Must come before the posts below, because it clears the Handler queue when the polling
		// thread is used.
		setMonitoring(true);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				playedOnce = true;
				videoDuration = mediaPlayer.getDuration();
				totalTimeText.setText(getVideoTime(videoDuration));
				loadingBar.setVisibility(View.GONE);
				// 500 ms after preparation, the file at videoPath is passed to encryption with 3
				// and the stored videoKey. The path is read when the runnable runs, not when it
				// was posted.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						File file = new File(videoPath);
						if (file.exists()) {
							EncryptionProgramVer6_4_3.encryption(file, 3, videoKey);
						}
					}
				}, 500L);
			}

		});

		if (hasInfoListener) {

			videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					switch (what) {
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						loadingBar.setVisibility(View.VISIBLE);
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						loadingBar.setVisibility(View.GONE);
						break;
					}
					// Returning true reports every info event as handled.
					return true;
				}
			});

		}

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playPauseButton.setImageResource(R.drawable.selector_btn_video_play);

				handler.removeCallbacks(positionUpdater);

				// Final snapshot after the updater stops; duration > 0 guards the division, e.g.
				// 60000 of 60000 gives 100.
				int p = videoView.getCurrentPosition();
				int duration = videoView.getDuration();

				if (p >= 0 && duration > 0) {
					int progress = p * 100 / duration;
					seekBar.setProgress(progress);
					timeText.setText(getVideoTime(p));
				}

				seekBar.setSecondaryProgress(videoView.getBufferPercentage());

				handler.removeCallbacks(showOrHideRunnable);
				// Cancels any pending hide so the controller stays up at the end.
				controllerLayout.setVisibility(View.VISIBLE);

				setMonitoring(false);

			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				// Returning true marks the error as handled, so VideoView shows no default error
				// dialog and the completion listener is not called.
				videoView.pause();
				canResume = true;
				pausedByUser = false;
				playPauseButton.setImageResource(R.drawable.selector_btn_video_play);
				return true;
			}
		});

		/*
		 * 播放后隐藏播放控制栏,以免挡住视频播放效果
		 */
		showOrHideController(false, 3000);

		// With isActived, any earlier chain is removed and the first update waits 500 ms;
		// otherwise it is posted at once without removing an earlier one.
		if (isActived) {
			handler.removeCallbacks(positionUpdater);
			handler.postDelayed(positionUpdater, 500);
		} else {
			handler.post(positionUpdater);
		}

		// Stops the music service when MusicManage reports status 1.
		if (MusicManage.getMediaManage(activity).getPlayStatus() == 1) {
			MusicPlayerService.stopService();
		}

		pausedByUser = false;
		canResume = true;
		videoView.start();
	}

	/**
	 * Only after playback has run: stores the new path and forces the next play or resume to
	 * reload it.
	 */
	public void replay(String uri) {
		if (playing) {
			canResume = false;
			setVideoUri(uri);
		}
	}

	/**
	 * Requires activation and a video that is not already playing; when canResume is false it
	 * reloads the path and shows a toast for 3000 ms.
	 */
	public void resume() {
		if (PhoneDeviceInfo.isActivate()) {
			if (!videoView.isPlaying()) {
				showOrHideController(false, 3000);

				if (canResume) {
					playedOnce = true;
					pausedByUser = false;
					videoView.start();
					handler.removeCallbacks(positionUpdater);
					handler.post(positionUpdater);
				} else {
					playVideo(videoPath);
					ToastManager.getInstance().showToast(activity, getResources().getString(R.string.changing_full_video), 3000L);
				}
				playPauseButton.setImageResource(R.drawable.selector_btn_video_pause);
			}
		}

	}

	public void seekTo(int position) {
		videoView.seekTo(position);
	}

	public void setFullScreenAttach(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns the messenger that was passed in.
	 */
	public IMessenger setIMessenger(IMessenger iMessenger) {
		return this.iMessenger = iMessenger;
	}

	public void setIsPreView(boolean flag) {

	}

	/**
	 * Updates the controls as if playback had started, without starting the video.
	 */
	public void setPlayStatus() {

		/*
		 * 播放后隐藏播放控制栏,以免挡住视频播放效果
		 */
		showOrHideController(false, 3000);

		if (!playedOnce) {
			loadingBar.setVisibility(View.VISIBLE);
		}

		playedOnce = true;

		coverView.setVisibility(View.GONE);

		playPauseButton.setImageResource(R.drawable.selector_btn_video_pause);
	}

	/**
	 * Status 4 or 10 hides the label when DownloadManager reports no activation is needed, and
	 * otherwise shows the unactived text. Any other status shows the undownloaded text. Nothing
	 * here makes the label visible again.
	 */
	public void setUnactivedChange(String packageName, int downloadStatus) {

		if (4 == downloadStatus || 10 == downloadStatus) {
			if (!DownloadManager.getInstance().getDownloadedInfo(packageName).isNeedActive()) {
				unactivedText.setVisibility(View.GONE);
			} else {
				unactivedText.setText(getResources().getString(R.string.unactived));
			}
		} else {
			unactivedText.setText(getResources().getString(R.string.undownloaded));
		}

	}

	public void setVideoUri(String uri) {

		videoPath = uri;

	}

	/**
	 * true shows icon_video_full_screen and false shows icon_video_full_screen_on; it needs the
	 * activity from setFullScreenAttach.
	 */
	public void setfullScreen(boolean is) {

		if (is) {
			Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_video_full_screen);
			fullScreenButton.setImageDrawable(drawable);
		} else {
			Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_video_full_screen_on);
			fullScreenButton.setImageDrawable(drawable);
		}

	}

	/**
	 * 
	 * 延时隐藏或显示底部控制进度条
	 * 
	 */
	public void showOrHideController(boolean show, long delay) {
		// Schedules a change only when it would alter visibility; a show request while already
		// visible re-arms the 3 s auto-hide instead. There is one shared runnable, so a newer
		// request replaces an older pending one.
		if ((show && controllerLayout.getVisibility() == GONE) || (!show && controllerLayout.getVisibility() == VISIBLE)) {
			showOrHideRunnable.setShowFlag(show);
			handler.removeCallbacks(showOrHideRunnable);
			handler.postDelayed(showOrHideRunnable, delay);
		} else if (show && controllerLayout.getVisibility() == VISIBLE) {
			showOrHideRunnable.setShowFlag(false);
			handler.removeCallbacks(showOrHideRunnable);
			handler.postDelayed(showOrHideRunnable, 3000);
		}
	}

	public class ShowOrHideControllerRunnable implements Runnable {

		private boolean showFlag;

		@Override
		public void run() {
			// Visibility changes only when an animation ends, so requests made during an animation
			// still see the old state.
			if (showFlag && controllerLayout.getVisibility() == GONE) {
				controllerLayout.clearAnimation();
				Animation entryFromBottom = AnimationUtils.loadAnimation(getContext(), R.anim.anim_palmplay_video_player_view_entry_from_bottom);
				entryFromBottom.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						controllerLayout.setVisibility(View.VISIBLE);
						// Once shown, the controller hides itself again after 3000 ms.
						showOrHideController(false, 3000);
					}


				});
				controllerLayout.startAnimation(entryFromBottom);
			} else if (!showFlag && controllerLayout.getVisibility() == VISIBLE) {
				controllerLayout.clearAnimation();
				Animation leaveFromBottom = AnimationUtils.loadAnimation(getContext(), R.anim.anim_palmplay_video_player_view_leave_from_bottom);
				leaveFromBottom.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						controllerLayout.setVisibility(View.GONE);
					}

				});
				controllerLayout.startAnimation(leaveFromBottom);
			}
		}

		public void setShowFlag(boolean isShow) {
			showFlag = isShow;
		}

	}

	/**
	 * Updates the seek bar, time label and buffered secondary progress, then reposts itself every
	 * 1000 ms until removed. Progress is a percentage: 30000 of 120000 gives 25.
	 */
	final class PositionUpdater implements Runnable {
		@Override
		public void run() {
			int p = 0, duration = 0;
			try {
				p = videoView.getCurrentPosition();
				duration = videoView.getDuration();
			} catch (Exception e) {
			}

			// Set on every run, including ones where the player could not be queried.
			playing = true;

			if (p >= 0 && duration > 0) {
				int progress = p * 100 / duration;
				seekBar.setProgress(progress);
				timeText.setText(getVideoTime(p));
			}

			seekBar.setSecondaryProgress(videoView.getBufferPercentage());

			handler.postDelayed(positionUpdater, 1000);
		}
	}
}
