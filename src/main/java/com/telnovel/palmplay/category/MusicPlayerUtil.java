/*
 * Plays one audio track at a time through a single MediaPlayer, from a content URI or a network
 * URL, and reports start, progress, stop and preview-limit interrupts to one listener. Before
 * playing, it requests audio focus and stops MusicPlayerService when MusicManage reports play
 * status 1. Preparation is asynchronous: the prepared callback starts playback, sets playing and
 * schedules a once-a-second progress task. That task either reports a percentage or, once a
 * preview ratio of the duration is reached, stops the track and reports an interrupt. Focus
 * changes, explicit stops and completion all report STATUS_STOP.
 */
package com.telnovel.palmplay.category;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.telnovel.palmplay.music.MusicManage;
import com.telnovel.palmplay.music.MusicPlayerService;
import com.telnovel.util.log.LogUtils;

public class MusicPlayerUtil {

    /**
     * For the object argument, STATUS_PROGRESS passes an Integer percentage and STATUS_INTERRUPT
     * passes the tag given to the five-argument play call. STATUS_START and STATUS_STOP pass null.
     */
    public interface MusicPlayerStatusListener {
        //开始播放/停止播放
        int STATUS_START = 1;
        int STATUS_STOP = 0;
        //播放进度
        int STATUS_PROGRESS = 2;
        // 听歌中断，试听歌曲限制
        int STATUS_INTERRUPT = 3;

        void onResult(int status, Object object);
    }

    private MediaPlayer mediaPlayer;
    /**
     * True only from onPrepared until a stop or completion; the progress task and the focus
     * listener do nothing while it is false.
     */
    private boolean playing;
    private Context context;
    private MusicPlayerStatusListener musicPlayerStatusListener;
    private Handler handler;
    private Runnable progressUpdater;
    /**
     * The limit applies only when this flag is set and ratio times duration falls strictly between
     * 0 and the duration; the default ratio of -1 gives a negative limit, so it never triggers.
     */
    private boolean hasPlayLimit = false;
    private float playLimitRatio = -1f;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private Object resultTag;
    private Runnable resetRunnable = new Runnable() {

        @Override
        public void run() {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    };

    public MusicPlayerUtil(final Context context, MusicPlayerStatusListener musicPlayerStatusListener) {
        this.context = context;
        mediaPlayer = new MediaPlayer();
        this.musicPlayerStatusListener = musicPlayerStatusListener;
        handler = new Handler();
        progressUpdater = new Runnable() {

            @Override
            public void run() {
                if (!playing || mediaPlayer == null) {
                    return;
                }
                final int currentPosition = mediaPlayer.getCurrentPosition();
                final int duration = mediaPlayer.getDuration();
                if (duration > 0) {
                    if (musicPlayerStatusListener != null) {
                        // For example, ratio 0.3 and duration 200000 ms give a limit of 60000, so
                        // the tick at or past 60000 ms stops the track and reports
                        // STATUS_INTERRUPT.
                        int limitPosition = (int) (playLimitRatio * duration);
                        if (hasPlayLimit && limitPosition > 0 && limitPosition < duration && currentPosition >= limitPosition) {
                            stopMusicTrack();
                            musicPlayerStatusListener.onResult(MusicPlayerStatusListener.STATUS_INTERRUPT, resultTag);
                        } else {
                            // Integer division plus one, so 50000 ms of 200000 reports 26 and the
                            // start of a track reports 1.
                            musicPlayerStatusListener.onResult(MusicPlayerStatusListener.STATUS_PROGRESS, currentPosition * 100 / duration + 1);
                        }
                    }
                }
                // Reschedules itself; after a stop, the next run returns early because playing is
                // false, which ends the loop.
                handler.postDelayed(progressUpdater, 1 * 1000);
            }

        };

        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

            @Override
            public void onAudioFocusChange(int focusChange) {
                // Any focus change, gain included, stops a track that is playing.
                if (playing && mediaPlayer != null) {
                    stopMusicTrack();
                }
            }
        };
    }

    public void playMusicTrack(String trackPathName, boolean isUrl) {
        // Clears the preview settings so a plain call never inherits a limit from an earlier
        // track.
        hasPlayLimit = false;
        playLimitRatio = -1f;
        resultTag = null;
        if (trackPathName != null) {
            if (MusicManage.getMediaManage(context).getPlayStatus() == 1) {
                MusicPlayerService.stopService();
            }
            try {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            } catch (Exception e) {
                LogUtils.e(e);
            }
            try {
                // Cancels pending ticks before the reset so the progress task never queries a
                // player that is mid-reset.
                playing = false;
                handler.removeCallbacks(progressUpdater);
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if (!isUrl) {
                    mediaPlayer.setDataSource(context, Uri.parse(trackPathName));
                } else {
                    mediaPlayer.setDataSource(trackPathName);
                }
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new PreparedListener());
                // The completion listener stays unset until the prepared or buffering callback
                // installs it.
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnBufferingUpdateListener(new BufferingUpdateListener());
            } catch (Exception e) {
                LogUtils.e(e);
                abandonAudioFocus();
                // Posted, so a caller that marks the track as playing right after this call is
                // told of the stop afterwards.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (musicPlayerStatusListener != null) {
                            musicPlayerStatusListener.onResult(MusicPlayerStatusListener.STATUS_STOP, null);
                        }
                    }
                });
            }
        }
    }

    public void playMusicTrack(String trackPathName, boolean isUrl, boolean hasPlayLimit, float playLimitRatio, Object resultTag) {
        // The limit fields are assigned after delegating because that call clears them; the
        // progress task only starts after asynchronous preparation, so it sees these values.
        playMusicTrack(trackPathName, isUrl);
        this.hasPlayLimit = hasPlayLimit;
        this.playLimitRatio = playLimitRatio;
        this.resultTag = resultTag;
    }

    /**
     * The MediaPlayer is released here and never recreated, so no play or stop call may follow
     * this one.
     */
    public void releaseMusicTrack() {
        playing = false;
        abandonAudioFocus();
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
    }

    private void abandonAudioFocus() {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(audioFocusListener);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Reports STATUS_STOP before clearing the handler, which drops the progress task and any
     * queued failure notice. resultTag is left as it was.
     */
    public void stopMusicTrack() {
        playing = false;
        abandonAudioFocus();
        mediaPlayer.stop();
        mediaPlayer.reset();
        hasPlayLimit = false;
        playLimitRatio = -1f;

        if (musicPlayerStatusListener != null) {
            musicPlayerStatusListener.onResult(MusicPlayerStatusListener.STATUS_STOP, null);
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    final class PreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            playing = true;
            mp.start();
            mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener());
            handler.postDelayed(progressUpdater, 1 * 1000);
            if (musicPlayerStatusListener != null) {
                musicPlayerStatusListener.onResult(MusicPlayerStatusListener.STATUS_START, null);
            }
        }

    }

    final class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Installs the completion listener again on every buffering update, so streamed tracks
            // also report their end.
            mp.setOnCompletionListener(new PlaybackCompletionListener());
        }

    }

    /**
     * Does not reset the player or cancel the progress task; the task ends on its next tick
     * because playing is cleared here.
     */
    final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            LogUtils.v("TELNOVEL_NET", "onCompletion");
            abandonAudioFocus();
            if (musicPlayerStatusListener != null) {
                musicPlayerStatusListener.onResult(MusicPlayerStatusListener.STATUS_STOP, null);
            }
            playing = false;
        }

    }

}
