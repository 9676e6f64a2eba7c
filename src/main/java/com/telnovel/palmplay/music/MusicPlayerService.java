package com.telnovel.palmplay.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.telnovel.palmplay.manager.ObserverManage;
import com.telnovel.palmplay.model.MusicInfo;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import java.util.Observable;
import java.util.Observer;

/**
 * Plays the current track of MusicManage's playlist. It listens on ObserverManage for type 24
 * (play the current track from its progress) and type 23 (pause), and answers with type 22
 * (playing), 9 (progress, once a second), 10 (paused), 30 (track ended or failed), 21 (go on with
 * the next track) and 13 (error text).
 */
public class MusicPlayerService extends Service implements Observer {

    private static final String TAG = "MusicPlayerService";
    private static final int PROGRESS_INTERVAL = 1000;

    /**
     * True while a track is sounding.
     */
    public static boolean isPlaying = false;

    private static MusicPlayerService instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    /**
     * The track loaded into the player; prepared is false until it can start.
     */
    private MusicInfo loadedInfo;
    private boolean prepared;
    /**
     * True while a newly loaded track should start as soon as it is prepared.
     */
    private boolean startWhenPrepared;

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying || loadedInfo == null) {
                return;
            }
            loadedInfo.progress = mediaPlayer.getCurrentPosition();
            send(9, loadedInfo);
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    /**
     * Stops the music, e.g. before a video or a preview plays. The service itself stays, idle:
     * MusicManage sends its play request right after startService, before a new service would
     * be listening.
     */
    public static void stopService() {
        if (instance != null) {
            instance.pause();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (loadedInfo.duration <= 0) {
                    loadedInfo.duration = mp.getDuration();
                }
                if (loadedInfo.progress > 0 && loadedInfo.progress < mp.getDuration()) {
                    mp.seekTo(loadedInfo.progress);
                }
                if (startWhenPrepared) {
                    start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopped();
                send(21, loadedInfo);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtils.e(TAG, "play error " + what + "/" + extra);
                prepared = false;
                mp.reset();
                stopped();
                MusicMessage message = new MusicMessage();
                message.setType(13);
                message.setErrorMessage(getString(R.string.screens_music_play_failed));
                ObserverManage.getObserver().setMessage(message);
                return true;
            }
        });
        ObserverManage.getObserver().addObserver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Messages may come from any thread; the player is driven on the main thread.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (!(data instanceof MusicMessage)) {
            return;
        }
        final int type = ((MusicMessage) data).getType();
        if (type == 24) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    play(MusicManage.getMediaManage(MusicPlayerService.this).getPlayMusicInfo());
                }
            });
        } else if (type == 23) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pause();
                }
            });
        }
    }

    private void play(MusicInfo info) {
        if (info == null || TextUtils.isEmpty(info.path)) {
            return;
        }
        boolean sameTrack = loadedInfo != null && prepared && info.path.equals(loadedInfo.path)
                && TextUtils.equals(info.itemID, loadedInfo.itemID);
        if (sameTrack) {
            loadedInfo = info;
            // A resume goes on where the player stopped; a progress set elsewhere (restart, seek)
            // moves the player there first.
            if (Math.abs(info.progress - mediaPlayer.getCurrentPosition()) > PROGRESS_INTERVAL) {
                mediaPlayer.seekTo(info.progress);
            }
            start();
            return;
        }
        loadedInfo = info;
        prepared = false;
        startWhenPrepared = true;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(info.path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtils.e(e);
            mediaPlayer.reset();
            stopped();
        }
    }

    private void start() {
        mediaPlayer.start();
        isPlaying = true;
        send(22, loadedInfo);
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, PROGRESS_INTERVAL);
    }

    private void pause() {
        startWhenPrepared = false;
        if (!isPlaying) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        isPlaying = false;
        handler.removeCallbacks(progressRunnable);
        loadedInfo.progress = mediaPlayer.getCurrentPosition();
        send(10, loadedInfo);
    }

    private void stopped() {
        isPlaying = false;
        handler.removeCallbacks(progressRunnable);
        if (loadedInfo != null) {
            loadedInfo.progress = 0;
        }
        send(30, loadedInfo);
    }

    private static void send(int type, MusicInfo info) {
        MusicMessage message = new MusicMessage();
        message.setType(type);
        message.setMusicInfo(info);
        ObserverManage.getObserver().setMessage(message);
    }

    @Override
    public void onDestroy() {
        pause();
        ObserverManage.getObserver().deleteObserver(this);
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        if (instance == this) {
            instance = null;
        }
        isPlaying = false;
        super.onDestroy();
    }
}
