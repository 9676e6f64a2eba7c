/*
 * Wraps a CustomVideoView with an overlay of play/pause, start and back buttons, a seek bar and
 * time labels, and it gates trial playback behind a purchase prompt. A caller sets the trial
 * fields (isLocal, itemID, coin, trySeeType) before playVideo. playVideo decides hasPayment,
 * attaches the prepared, completion and error listeners and starts playback. One Handler drives
 * two reposting tasks: ProgressUpdateRunnable refreshes the seek bar every second and opens
 * PurchaseTipActivity once 30% is reached without payment, while one shared
 * ShowOrHideControllerRunnable animates the controller and title bars in and out. The buttons,
 * pause, resume and the error retry all use the flags videoPaused and pauseByUser to choose
 * between resuming and restarting.
 */
package com.telnovel.palmplay.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.telnovel.palmplay.PalmPlayVideoPlayActivity;
import com.telnovel.palmplay.alonefuction.PayToActivateActivity;
import com.telnovel.palmplay.alonefuction.PurchaseTipActivity;
import com.telnovel.palmplay.cache.ConsumptionRecordCache;
import com.telnovel.palmplay.cache.v6_3.PortraitVideoCache;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.music.MusicManage;
import com.telnovel.palmplay.music.MusicPlayerService;
import com.telnovel.util.EncryptionProgramVer6_4_3;
import com.hzay.market.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

public class VideoPlayerView extends RelativeLayout {
    private CustomVideoView videoView;
    private Handler handler;
    private ProgressUpdateRunnable progressRunnable;
    private ImageButton playPauseButton;
    private TextView timeText;
    private TextView totalTimeText;
    private SeekBar seekBar;
    /**
     * Every pause path sets this true and nothing here clears it. So after the first pause, the
     * play controls resume the current video instead of calling playVideo again.
     */
    private boolean videoPaused;
    /**
     * True only for a pause from the play/pause button. pause() and the resume paths set it false,
     * so callers can tell a user pause from a programmatic one.
     */
    private boolean pauseByUser;
    private RelativeLayout controllerLayout;
    private RelativeLayout titleLayout;
    private ImageButton backButton;
    private ProgressBar progressBar;
    private ImageButton startButton;
    private String videoUri;
    /**
     * Set by the first error the listener handles and never reset, so there is at most one
     * automatic retry for the life of the view.
     */
    private boolean errorHandled = false;
    private ShowOrHideControllerRunnable controllerRunnable;
    private Activity fullScreenActivity;
    private Context context;
    /**
     * Defaults to true, so playback that skips the trial lookup never opens the purchase prompt.
     * playVideo may overwrite it for trial types 1 and 2.
     */
    private boolean hasPayment = true;
    private boolean isLocal;
    private String itemID;
    private int coin;
    private int trySeeType;
    /**
     * Ensures the purchase prompt opens only once. Callers can read or reset it through
     * getIsPopPayment and setPopPayment.
     */
    private boolean popPayment;
    /**
     * Milliseconds, set in onPrepared. Until then it is 0, so a seek bar drag before preparation
     * maps to position 0.
     */
    private int duration;
    private int measuredWidth;
    private int measuredHeight;

    public boolean isVideoPaused()
    {
        return videoPaused;
    }

    public boolean isPauseByUser()
    {
        return  pauseByUser;
    }

    /**
     * This XML constructor inflates the layout into this view first, because initView looks up the
     * inflated children by id.
     */
    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflate(context, R.layout.layout_palmplay_video_player_view, this);
        initView();
    }

    // 获取状态栏高度
    private static int getStatusBarHeight(Context context){
        Class<?> c;
        Object obj;
        Field field;
        int x, statusBarHeight = 0;
        try {
            // Reads the platform's internal status_bar_height dimension by reflection. Any
            // exception, such as a missing class or field, is caught and the method returns 0, so
            // the back button then gets no top margin.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * There is one shared instance that gets reposted. Its flag is overwritten before each post,
     * so the request scheduled last decides whether the bars show or hide.
     */
    public class ShowOrHideControllerRunnable implements Runnable{

        private boolean showFlag;

        public void setShowFlag(boolean showFlag)
        {
            this.showFlag = showFlag;
        }
        @Override
        public void run() {
            // Acts only when the state changes, so a show request on visible bars or a hide
            // request on hidden bars does nothing. Both bars run the same Animation object, and
            // the controller's visibility decides for the title bar as well.
            if(showFlag && controllerLayout.getVisibility() == GONE){
                controllerLayout.clearAnimation();

                // 实例化：加载XML动画文件即可！  
                Animation animation= AnimationUtils.loadAnimation(getContext(), R.anim.anim_palmplay_video_player_view_entry_from_bottom);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Visibility is set only when the animation ends, so the controller still
                        // reads GONE while it slides in. Once it is shown, a hide is scheduled for
                        // 3 s later, which gives the auto-hide cycle.
                        controllerLayout.setVisibility(VISIBLE);
                        titleLayout.setVisibility(VISIBLE);
                        showOrHideController(false, 3000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                controllerLayout.startAnimation(animation);
                titleLayout.startAnimation(animation);
            }else if(!showFlag && controllerLayout.getVisibility() == VISIBLE){
                controllerLayout.clearAnimation();
                // 实例化：加载XML动画文件即可！  
                Animation animation= AnimationUtils.loadAnimation(getContext(), R.anim.anim_palmplay_video_player_view_leave_from_bottom);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        controllerLayout.setVisibility(GONE);
                        titleLayout.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                controllerLayout.startAnimation(animation);
                titleLayout.startAnimation(animation);
            }
        }
    }

    public void initView() {
        // The Handler is bound to the constructing thread. Every runnable posted to it changes
        // views, so they depend on that being the UI thread.
        handler = new Handler();
        progressRunnable = new ProgressUpdateRunnable();
        controllerRunnable = new ShowOrHideControllerRunnable();

        videoView = (CustomVideoView) findViewById(R.id.video_view);
        playPauseButton = (ImageButton) findViewById(R.id.btn_play_pause);
        backButton = (ImageButton) findViewById(R.id.video_player_back);
        startButton = (ImageButton) findViewById(R.id.video_player_start);
        timeText = (TextView) findViewById(R.id.tv_time);
        timeText.setText(getVideoTime(0));
        totalTimeText = (TextView) findViewById(R.id.tv_time_total);
        seekBar = (SeekBar) findViewById(R.id.sb_video);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        controllerLayout = (RelativeLayout) findViewById(R.id.video_player_controller_layout);
        titleLayout = (RelativeLayout) findViewById(R.id.video_player_title_layout);
        //设置back按钮边距
        int statusBarHeight = getStatusBarHeight(context);
        LayoutParams params = (LayoutParams) backButton.getLayoutParams();
        // Changes the existing LayoutParams object in place to push the back button below the
        // status bar. If the height lookup fell back to 0, the margin is 0.
        params.setMargins(0, statusBarHeight, 0, 0);


        videoView.setKeepScreenOn(true);
        controllerRunnable.setShowFlag(true);
        handler.removeCallbacks(controllerRunnable);
        // Shows the bars 1 s after setup, and showing them in turn schedules the 3 s auto-hide.
        handler.postDelayed(controllerRunnable, 1000);

        playPauseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the video is playing, it is paused, flagged as a user pause and the start
                // button appears. Otherwise a paused video resumes, or playVideo starts videoUri
                // from the beginning if no pause has happened yet.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    videoPaused = true;
                    pauseByUser = true;

                    startButton.setVisibility(VISIBLE);
                    playPauseButton.setImageResource(R.drawable.selector_btn_video_play);
                } else {
                    showOrHideController(false, 3000);
                    pauseByUser = false;
                    if (videoPaused) {
                        videoView.start();
                        // Calling removeCallbacks before post keeps only one progress tick
                        // pending. Posting twice would run two loops at once.
                        handler.removeCallbacks(progressRunnable);
                        handler.post(progressRunnable);
                    } else {
                        playVideo(videoUri);
                    }
                    startButton.setVisibility(GONE);
                    playPauseButton.setImageResource(R.drawable.selector_btn_video_pause);
                }
            }
        });

        // Same start logic as the play branch of the play/pause button, and it also hides this
        // button once playback starts.
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showOrHideController(false, 3000);
                pauseByUser = false;
                if (videoPaused) {
                    videoView.start();
                    handler.removeCallbacks(progressRunnable);
                    handler.post(progressRunnable);
                } else {
                    playVideo(videoUri);
                }
                startButton.setVisibility(GONE);
                playPauseButton.setImageResource(R.drawable.selector_btn_video_pause);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int progressValue;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progressValue = progress;
                // Progress is read as a percent of duration. With duration 200000 ms and progress
                // 25, the label shows getVideoTime(50000), which is "00:50". This also runs for
                // the setProgress calls made by the progress loop.
                timeText.setText(getVideoTime(this.progressValue * duration / 100));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens only when the drag ends, using the last percent seen. Positions
                // during the drag only update the label.
                videoView.seekTo(this.progressValue * duration / 100);
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen only when the host is PalmPlayVideoPlayActivity; in any other
                // context the button does nothing.
                if(context instanceof PalmPlayVideoPlayActivity){
                    ((PalmPlayVideoPlayActivity)context).finish();
                }
            }
        });

        videoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Any touch down asks to show the bars at once. If they are already
                        // visible, showOrHideController instead schedules a hide 3 s later.
                        showOrHideController( true, 0);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default: break;

                }

                // Returning false leaves the event unconsumed, so the VideoView's own touch
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * Posts the shared controller runnable after delay milliseconds and replaces any pending post.
     * Only the controller layout's visibility is checked. For example, show=true with the bars
     * visible schedules a hide at 3000 ms whatever delay was passed.
     */
    public void showOrHideController(boolean show, long delay)
    {
        // 显示情况下Toggle
        if(show && controllerLayout.getVisibility() == GONE || (!show && controllerLayout.getVisibility() == VISIBLE) ){
            controllerRunnable.setShowFlag(show);
            handler.removeCallbacks(controllerRunnable);
            handler.postDelayed(controllerRunnable, delay);
        }else if(show && controllerLayout.getVisibility() == VISIBLE){//显示后触摸Video区域3秒后隐藏
            controllerRunnable.setShowFlag(false);
            handler.removeCallbacks(controllerRunnable);
            handler.postDelayed(controllerRunnable, 3000);
        }
    }

    public VideoView getVideoView() {
        return this.videoView;
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * Programmatic pause that does nothing unless playing. It marks the pause as not from the user
     * and leaves the progress loop running, so the loop keeps reposting every second while paused.
     */
    public void pause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            videoPaused = true;
            pauseByUser = false;
            playPauseButton.setImageResource(R.drawable.selector_btn_video_play);
        }
    }

    /**
     * Runs only when not playing: it schedules a hide, then resumes a paused video or replays
     * videoUri. pauseByUser is cleared only on the resume branch.
     */
    public void resume() {
        if (!videoView.isPlaying()) {
            showOrHideController(false, 3000);
            if (videoPaused) {
                pauseByUser = false;
                videoView.start();
                handler.removeCallbacks(progressRunnable);
                handler.post(progressRunnable);
            } else {
                playVideo(videoUri);
            }

            playPauseButton.setImageResource(R.drawable.selector_btn_video_pause);
        }
    }

    /**
     * Stops only the progress loop. The controller runnable and the delayed task from onPrepared
     * can still fire.
     */
    public void destroy() {
        handler.removeCallbacks(progressRunnable);
    }

    public void setVideoUri(String uri) {
        videoUri = uri;
    }

    /**
     * The non-fullscreen form, so the first progress tick is posted immediately.
     */
    public void playVideo(String uri) {
        playVideo(uri, false);
    }

    public void setHasPayment(boolean hasPayment)
    {
        this.hasPayment = hasPayment;
    }

    public void setIsLocal(boolean isLocal)
    {
        this.isLocal = isLocal;
    }

    public void setItemID(String itemID)
    {
        this.itemID = itemID;
    }

    public void setCoin(int coin)
    {
        this.coin = coin;
    }

    public void setTrySeeType(int trySeeType)
    {
        this.trySeeType = trySeeType;
    }
    public void setFullScreenAttach(Activity attach)
    {
        fullScreenActivity = attach;
    }

    public boolean getIsPopPayment()
    {
        return popPayment;
    }

    public void setPopPayment(boolean flag)
    {
        this.popPayment = flag;
    }

    /**
     * First decides hasPayment, then sets the path and replaces all three listeners, so each call,
     * including the retry from onError, overrides earlier listeners. Trial checks run only when
     * the file exists on disk and isLocal is false; otherwise hasPayment keeps its previous value.
     */
    public void playVideo(final String uri, boolean isFullScreen) {
        File videoFile = new File(uri);
        if(videoFile.exists() && !this.isLocal){
            // The value read from the file replaces coin only when it is positive. A result of 0
            // or less keeps the coin given to setCoin.
            int coin = EncryptionProgramVer6_4_3.decryption(videoFile, 3);
            if(coin > 0)
            {
                this.coin = coin;
            }
            // Type 1 first looks for a consumption record keyed by the uri. If there is none, it
            // finds a shadow-downloaded entry whose size equals the file length and whose name
            // appears in the uri, takes its itemID and checks again. Without a match, itemID keeps
            // its previous value. A coin of 0 or less counts as paid.
            if(trySeeType == 1)
            {
                if(this.coin > 0)
                {
                    hasPayment = ConsumptionRecordCache.getInstance().qureConsumptionRecordByItemID(uri);
                    if(!hasPayment)
                    {
                        List<FileDownloadInfo> downloadingDownloadingInfos = DownloadManager.getInstance().getShadowDownloadedInfoList();
                        for(FileDownloadInfo fileDownloadInfo : downloadingDownloadingInfos)
                        {
                            if(fileDownloadInfo.sourceSize == videoFile.length() && uri.contains(fileDownloadInfo.name))
                            {
                                this.itemID = fileDownloadInfo.itemID;
                                break;
                            }
                        }

                        hasPayment = ConsumptionRecordCache.getInstance().qureConsumptionRecordByItemID(itemID);
                    }
                }else {
                    hasPayment = true;
                }
            }else  if(trySeeType == 2)
            {
                // Type 2 checks only the itemID the caller set. Any other type leaves hasPayment
                // as it was.
                if(this.coin > 0)
                {
                    hasPayment = ConsumptionRecordCache.getInstance().qureConsumptionRecordByItemID(itemID);
                } else {
                    hasPayment = true;
                }
            }
        }

        videoView.setVideoPath(uri);
        setVideoUri(uri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                int videoWidth = mediaPlayer.getVideoWidth();
                int videoHeight = mediaPlayer.getVideoHeight();

                // Orientation is adjusted only for a real frame size inside
                // PalmPlayVideoPlayActivity. Square videos, with equal sides, match neither
                // branch.
                if(videoHeight > 0 && videoWidth > 0 && context instanceof  PalmPlayVideoPlayActivity)
                {
                    PalmPlayVideoPlayActivity palmPlayVideoPlayActivity = (PalmPlayVideoPlayActivity)context;
                    boolean isSplitScreen = false;
                    //如果是竖屏播放，则需要判断分屏
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ){
                        if( palmPlayVideoPlayActivity.isInMultiWindowMode()){
                            isSplitScreen = true;
                        }
                    }

                    // A video taller than it is wide, outside multi-window mode and in an activity
                    // not set to portrait, relaunches the activity with PORTRAIT set. It then
                    // finishes this one and records the uri in PortraitVideoCache. The early
                    // return skips the duration setup because this instance is closing.
                    if(!isSplitScreen && videoHeight > videoWidth && palmPlayVideoPlayActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    {
                        Intent intent = new Intent(palmPlayVideoPlayActivity, PalmPlayVideoPlayActivity.class);
                        // The trial extras (try-see type, itemID, coin) go along, so the relaunch stays a trial.
                        intent.putExtras(palmPlayVideoPlayActivity.getIntent());
                        intent.putExtra("VideoUrl", videoUri);
                        intent.putExtra("isLocal", isLocal);
                        intent.putExtra("PORTRAIT", true);
                        palmPlayVideoPlayActivity.startActivity(intent);
                        palmPlayVideoPlayActivity.finish();
                        PortraitVideoCache.getInstance().addPortraitVideo(videoUri);
                        return;
                    }else if(videoHeight < videoWidth && palmPlayVideoPlayActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                        // A video wider than it is tall requests landscape unless landscape is
                        // already the requested orientation.
                        palmPlayVideoPlayActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }

                // The duration feeds the seek bar's percent mapping and the total label; for
                // example, 3725000 ms shows "/ 62:05".
                duration = mediaPlayer.getDuration();
                totalTimeText.setText("/ " + getVideoTime(duration));
                progressBar.setVisibility(GONE);

                // 500 ms after preparation, the file goes back through the encryption routine with
                // the current coin. videoUri, isLocal and coin are read from the fields when it
                // runs, and it is skipped for local or missing files.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        File videoFile = new File(videoUri);
                        if(videoFile.exists() && !isLocal){
                            EncryptionProgramVer6_4_3.encryption(videoFile, 3, coin);
                        }

                    }
                }, 500);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // On completion the loop stops and one last refresh sets the bar and label, since
                // the loop's last tick can be up to a second old.
                playPauseButton.setImageResource(R.drawable.selector_btn_video_play);
                startButton.setVisibility(VISIBLE);
                handler.removeCallbacks(progressRunnable);
                int current = videoView.getCurrentPosition();
                int total = videoView.getDuration();
                if (current >= 0 && total > 0) {
                    int progress = current * 100 / total;
                    seekBar.setProgress(progress);
                    timeText.setText(getVideoTime(current));
                }
                seekBar.setSecondaryProgress(videoView.getBufferPercentage());
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Retries only when nothing is playing and no retry has happened yet. It resumes
                // if the video was paused; otherwise it calls playVideo again, which reinstalls
                // these listeners.
                if (!mediaPlayer.isPlaying() && !errorHandled) {
                    errorHandled = true;
                    showOrHideController(false, 3000);
                    if (videoPaused) {
                        videoView.start();
                        handler.removeCallbacks(progressRunnable);
                        handler.post(progressRunnable);
                    } else {
                        playVideo(videoUri);
                    }
                    startButton.setVisibility(GONE);
                    playPauseButton.setImageResource(R.drawable.selector_btn_video_pause);
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        showOrHideController(false, 3000);
        // In fullscreen, any pending tick is removed and the first one is delayed by 500 ms.
        // Otherwise a tick is posted at once without first removing a pending one.
        if (isFullScreen) {
            handler.removeCallbacks(progressRunnable);
            handler.postDelayed(progressRunnable, 500);
        } else {
            handler.post(progressRunnable);
        }
        // Stops the background music service only when the music manager reports play status 1.
        if(MusicManage.getMediaManage(fullScreenActivity).getPlayStatus() == 1)
            MusicPlayerService.stopService();
        videoView.start();
    }

    public void seekTo(int msec) {
        videoView.seekTo(msec);
    }

    /**
     * Formats milliseconds as mm:ss, dropping the leftover milliseconds and with no hour field.
     * For example, 3725000 ms is 3725 s, which is 62 minutes and 5 seconds, shown as "62:05".
     */
    public String getVideoTime(int duration) {
        duration = duration / 1000;
        int seconds = duration % 60;
        int minutes = duration / 60;
        return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    /**
     * Refreshes the seek bar and time once a second. It reposts itself before the purchase check,
     * so the loop continues after the prompt opens and stops only through removeCallbacks.
     */
    final class ProgressUpdateRunnable implements Runnable {

        @Override
        public void run() {

            int current = videoView.getCurrentPosition();
            int total = videoView.getDuration();
            if (current >= 0 && total > 0) {
                // Example: a current position of 45000 ms in a total of 180000 ms gives 4500000 /
                // 180000 = 25 percent.
                int progress = current * 100 / total;
                seekBar.setProgress(progress);
                timeText.setText(getVideoTime(current));
            }
            seekBar.setSecondaryProgress(videoView.getBufferPercentage());

            handler.postDelayed(progressRunnable, 1000);

            // 试看到30%时弹出购买提示
            if(!hasPayment && current * 10 >= 3 * total && total > 0 && context instanceof PalmPlayVideoPlayActivity && !popPayment)
            {
                // The 30% check multiplies instead of dividing. For a total of 100000 ms it fires
                // once current reaches 30000, since 300000 >= 300000. popPayment is set right
                // after, so the prompt opens once, and its result comes back under
                // TRY_SEE_REQUESTCODE.
                PalmPlayVideoPlayActivity palmPlayVideoPlayActivity = (PalmPlayVideoPlayActivity)context;
                Intent intent = new Intent(palmPlayVideoPlayActivity, PurchaseTipActivity.class);
                intent.putExtra("video.try.see.type.key", trySeeType);
                intent.putExtra("VideoUrl",videoUri);
                intent.putExtra("key_coin", coin);
                intent.putExtra("itemID", itemID);
                palmPlayVideoPlayActivity.startActivityForResult(intent, PayToActivateActivity.TRY_SEE_REQUESTCODE);
                popPayment = true;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stores the measured size only in portrait configuration, so in landscape the fields keep
        // the last portrait size.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            measuredWidth = this.getMeasuredWidth();
            measuredHeight = this.getMeasuredHeight();
        }
    }
}
