package com.telnovel.palmplay;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.telnovel.palmplay.alonefuction.PayToActivateActivity;
import com.telnovel.palmplay.base.BaseFragmentActivity;
import com.telnovel.palmplay.cache.ConsumptionRecordCache;
import com.telnovel.palmplay.cache.v6_3.PortraitVideoCache;
import com.telnovel.palmplay.customview.VideoPlayerView;
import com.hzay.market.R;

/**
 * Full-screen player for a video file. Extras: VideoUrl, isLocal (false for a downloaded,
 * possibly encrypted file), video.try.see.type.key (1 or 2 for a trial of an unpaid video),
 * itemID, key_coin and PORTRAIT. VideoPlayerView opens PurchaseTipActivity once an unpaid video
 * reaches 30 %; playing on needs the purchase, otherwise the player closes.
 */
public class PalmPlayVideoPlayActivity extends BaseFragmentActivity {

    private VideoPlayerView playerView;
    private String itemID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        Intent intent = getIntent();
        String videoUrl = intent.getStringExtra("VideoUrl");
        if (TextUtils.isEmpty(videoUrl)) {
            finish();
            return;
        }
        // Portrait videos seen before start in portrait, so the player need not relaunch.
        if (intent.getBooleanExtra("PORTRAIT", false) || PortraitVideoCache.getInstance().qurePortraitVideoByPath(videoUrl)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_palmplay_video_play);

        itemID = intent.getStringExtra("itemID");
        playerView = (VideoPlayerView) findViewById(R.id.video_player_view);
        playerView.setFullScreenAttach(this);
        playerView.setIsLocal(intent.getBooleanExtra("isLocal", true));
        playerView.setTrySeeType(intent.getIntExtra("video.try.see.type.key", 0));
        playerView.setItemID(itemID);
        playerView.setCoin(intent.getIntExtra("key_coin", 0));
        playerView.playVideo(videoUrl, true);
    }

    /**
     * The answer of the purchase prompt: playing goes on only when the video has been paid for.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PayToActivateActivity.TRY_SEE_REQUESTCODE || playerView == null) {
            return;
        }
        boolean paid = resultCode == 1
                || (!TextUtils.isEmpty(itemID) && ConsumptionRecordCache.getInstance().qureConsumptionRecordByItemID(itemID));
        if (paid) {
            playerView.setHasPayment(true);
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerView != null && !isFinishing() && playerView.isVideoPaused() && !playerView.isPauseByUser()) {
            playerView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerView != null) {
            playerView.destroy();
        }
    }
}
