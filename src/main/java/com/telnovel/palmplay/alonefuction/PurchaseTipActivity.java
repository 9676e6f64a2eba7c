/*
 * After a trial viewing, asks whether the user wants to buy the video. On OK it forwards the item
 * id, try-see type, video URL and price from its own intent, unchanged, to PayToActivateActivity
 * for a result. Both buttons share one listener that branches on the view id.
 */
package com.telnovel.palmplay.alonefuction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseFragmentActivity;
import com.hzay.market.R;

/**
 * Purpose: 试看后的activity
 */
public class PurchaseTipActivity extends BaseFragmentActivity {
    private String itemId;
    private int coin;
    private Button cancelButton;
    private Button okButton;
    private TextView messageView;
    private String tipText = null;
    private int tryySeeType;
    private String videoUrl;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pay dialog's request code is handled. Its data is passed back to this
        // activity's caller with result code 1, whatever result the dialog itself set.
        if (requestCode == PayToActivateActivity.TRY_SEE_REQUESTCODE) {
            setResult(1, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_purchase_tip_activity);
        itemId = getIntent().getStringExtra("itemID");
        tryySeeType = getIntent().getIntExtra("video.try.see.type.key", 0);
        videoUrl = getIntent().getStringExtra("VideoUrl");
        coin = getIntent().getIntExtra("key_coin", 0);
        messageView = (TextView) findViewById(R.id.tv_message);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okButton = (Button) findViewById(R.id.btn_ok);

        cancelButton.setText(R.string.text_cancel);
        okButton.setText(R.string.text_ok);
        messageView.setText(R.string.text_purchase_video_tip);
        cancelButton.setOnClickListener(new ButtonClickListener());
        okButton.setOnClickListener(new ButtonClickListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private final class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_cancel) {// 取消
                finish();
            } else if (v.getId() == R.id.btn_ok) {// 确定
                // These four extras use the same keys PayToActivateActivity reads in onCreate, so
                // changing a key on one side breaks the handoff.
                Intent intent = new Intent(PurchaseTipActivity.this, PayToActivateActivity.class);
                intent.putExtra("video.try.see.type.key", tryySeeType);
                intent.putExtra("VideoUrl", videoUrl);
                intent.putExtra("key_coin", coin);
                intent.putExtra("itemID", itemId);
                startActivityForResult(intent, PayToActivateActivity.TRY_SEE_REQUESTCODE);
                // The tip closes as soon as the pay dialog is launched.
                finish();
            }
        }
    }
}
