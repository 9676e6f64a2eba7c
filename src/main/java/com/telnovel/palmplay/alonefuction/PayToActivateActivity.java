/*
 * Shows a confirmation dialog asking the user to spend coins to activate a downloaded item or a
 * video, and does the activation when the user confirms. onCreate reads the item id, try-see type,
 * video URL and coin price from the intent. When a downloaded record exists, it takes the price,
 * name and type label from that record instead. The OK handler first checks the consumption
 * record: an item already paid for is activated again without a charge, otherwise the balance is
 * debited if it covers the price. Both success paths call DownloadManager.onActiveSuccessed and
 * post an ACTION_ACTIVE_CHARGE event carrying the item id on EventBus.
 */
package com.telnovel.palmplay.alonefuction;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseFragmentActivity;
import com.telnovel.palmplay.cache.ConsumptionRecordCache;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.keeptojosn.RecordInfo;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.Constant;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.hzay.market.R;

import de.greenrobot.event.EventBus;

/**
 * Purpose: 付费激活弹框的activity
 */
public class PayToActivateActivity extends BaseFragmentActivity {
    private int coin;
    private String itemId;
    private String itemName;
    private String typeName;
    private Button okButton, cancelButton;
    private TextView messageView;
    private FileDownloadInfo downloadInfo;
    /**
     * Request code PurchaseTipActivity passes when it starts this activity for a result and then
     * compares in onActivityResult; both sides read this one public static value.
     */
    public static int TRY_SEE_REQUESTCODE = 1024;
    private int tryySeeType;
    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_pay_to_activate);

        itemId = getIntent().getStringExtra("itemID");
        tryySeeType = getIntent().getIntExtra("video.try.see.type.key", 0);
        videoUrl = getIntent().getStringExtra("VideoUrl");
        coin = getIntent().getIntExtra("key_coin", 0);
        // Types 1 and 2 need a non-empty video URL and a positive price from the intent; if either
        // is missing the dialog finishes.
        if (1 == tryySeeType || 2 == tryySeeType) {//激活全集（1.try see） && 播放全集
            if (TextUtils.isEmpty(videoUrl) || coin <= 0) {
                finish();
            } else {
                if (null != itemId) {
                    downloadInfo = DownloadManager.getInstance().getDownloadedInfo(itemId);
                }

                // When a downloaded record exists, its own price replaces the key_coin value that
                // came with the intent.
                if (downloadInfo != null) {
                    coin = downloadInfo.getCoin(false);
                    itemName = downloadInfo.name;
                    typeName = DetailType.getTypeName(downloadInfo.type);
                }
                typeName = DetailType.getTypeName(3);
            }
        } else {//activate item
            // Any other type activates a downloaded item, so a stored download record is required;
            // without one the activity finishes.
            if (itemId != null) {
                downloadInfo = DownloadManager.getInstance().getDownloadedInfo(itemId);
            }

            if (downloadInfo != null) {
                coin = downloadInfo.getCoin(false);
                itemName = downloadInfo.name;
                typeName = DetailType.getTypeName(downloadInfo.type);
            } else {
                finish();
            }
        }

        okButton = (Button) findViewById(R.id.btn_ok);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        messageView = (TextView) findViewById(R.id.tv_message);

        // The {$targetNumber} placeholder in the tip text is filled with the price, so a coin
        // value of 20 puts "20" in its place.
        String tips = CommonUtils.replace(getString(R.string.tips_to_activate), "{$targetNumber}", coin + "");

        messageView.setText(tips);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An item that already has a consumption record is activated again without
                // touching the balance, and the user sees the repeat-activation toast.
                if (ConsumptionRecordCache.getInstance().qureConsumptionRecordByItemID(itemId)) {
                    DownloadManager.getInstance().onActiveSuccessed(downloadInfo);
                    // send broadcast
                    EventMainThreadEntity entity = new EventMainThreadEntity();
                    entity.setAction(Constant.ACTION_ACTIVE_CHARGE);
                    entity.isSuccess = true;
                    entity.put("itemID", itemId);
                    EventBus.getDefault().post(entity);

                    // If no record was found in onCreate, it is looked up again at click time and
                    // activated only if it still needs activation.
                    if (downloadInfo == null) {
                        FileDownloadInfo downloadInfo2 = DownloadManager.getInstance().getDownloadedInfo(itemId);
                        if (downloadInfo2 != null && downloadInfo2.isNeedActive()) {
                            DownloadManager.getInstance().onActiveSuccessed(downloadInfo2);
                        }
                    }

                    ToastManager.getInstance().show(PayToActivateActivity.this, R.string.tips_activate_repeat);
                    finish();
                } else {
                    // The balance minus the price decides payment: a balance of 50 and a price of
                    // 20 gives 30, which becomes the new balance. A balance of 10 gives -10, so
                    // the click does nothing and the dialog stays open.
                    int result = PhoneDeviceInfo.getBalance() - coin;
                    if (result >= 0) {
                        PhoneDeviceInfo.setBalance(PhoneDeviceInfo.getBalance() - coin);

                        if (downloadInfo == null) {
                            FileDownloadInfo downloadInfo2 = DownloadManager.getInstance().getDownloadedInfo(itemId);
                            if (downloadInfo2 != null && downloadInfo2.isNeedActive()) {
                                String channelTag = downloadInfo2.isOffline ? RecordInfo.ProductSource.Offline.name() : RecordInfo.ProductSource.Online.name();
                                DownloadManager.getInstance().onActiveSuccessed(downloadInfo2);
                            }
                        }
                        DownloadManager.getInstance().onActiveSuccessed(downloadInfo);

                        // send broadcast
                        EventMainThreadEntity entity = new EventMainThreadEntity();
                        entity.setAction(Constant.ACTION_ACTIVE_CHARGE);
                        entity.isSuccess = true;
                        entity.put("itemID", itemId);
                        EventBus.getDefault().post(entity);

                        ToastManager.getInstance().show(PayToActivateActivity.this, R.string.activate_successfully);
                        // Result code 1 tells the caller that coins were spent; the
                        // repeat-activation path above finishes without setting a result.
                        setResult(1);
                        finish();
                    }
                }
            }
        });

        // Cancel closes the dialog with no charge and no event.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected final void setStatusBar() {
    }
}
