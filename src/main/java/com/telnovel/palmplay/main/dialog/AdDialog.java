/*
 * Ad popup that shows an event image and routes the user to the event's page. A caller passes the
 * event, a page tag and an already loaded image. onCreate sizes the window from the screen, shows
 * the image (or reloads a GIF through Glide) and wires two clicks. Tapping the image dismisses the
 * dialog and then opens the event's target through AdJumpToPageUtil. Tapping the close button only
 * dismisses it.
 */
package com.telnovel.palmplay.main.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telnovel.palmplay.main.utils.AdJumpToPageUtil;
import com.telnovel.palmplay.model.v6_5.MarketEventInfo;
import com.telnovel.util.DisplayUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.hzay.market.R;

public class AdDialog extends AlertDialog implements View.OnClickListener {

    private Activity activity;
    private GlideDrawable imageDrawable;
    private MarketEventInfo eventInfo;
    private String pageFrom;

    /**
     * Delegates to the theme constructor with R.style.dialog. onCreate reads activity and
     * eventInfo, and only this constructor sets them.
     */
    public AdDialog(@NonNull Activity activity, MarketEventInfo eventInfo, String pageFrom, GlideDrawable imageDrawable) {
        this(activity, R.style.dialog);
        this.activity = activity;
        this.eventInfo = eventInfo;
        this.pageFrom = pageFrom;
        this.imageDrawable = imageDrawable;
    }


    public AdDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public AdDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Dismisses first so the dialog is not left over the page being opened.
            case R.id.iv_ad:
                dismiss();
                AdJumpToPageUtil.jumpToPage(activity, eventInfo, false, pageFrom);
                break;
            case R.id.iv_close_ad:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // isInMultiWindowMode exists only from API 24 (N), hence the version check. In
        // multi-window mode the window is a square of 85% of screen width, so a 1080 px wide
        // screen gives 918 x 918. Otherwise it is 77% of the width by 44% of the height, so 1080 x
        // 1920 gives 831 x 844.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
            layoutParams.width = (int) (DisplayUtil.getScreenWidthPx(activity) * 0.85);
            layoutParams.height = (int) (DisplayUtil.getScreenWidthPx(activity) * 0.85);
        } else {
            layoutParams.width = (int) (DisplayUtil.getScreenWidthPx(activity) * 0.77);
            layoutParams.height = (int) (DisplayUtil.getScreenHeightPx(activity) * 0.44);
        }
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.dialog_ad);
        ImageView iv_ad = (ImageView) findViewById(R.id.iv_ad);
        iv_ad.setOnClickListener(this);

        // GIF URLs are reloaded through Glide, which skips the memory cache and keeps the source
        // on disk. Any other URL uses the drawable the caller already loaded.
        if (eventInfo.imgUrl.endsWith(".gif")) {
            Glide.with(getContext())
                    .load(eventInfo.imgUrl)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(iv_ad);
        } else {
            iv_ad.setImageDrawable(imageDrawable);
        }

        findViewById(R.id.iv_close_ad).setOnClickListener(this);

        // With both flags off, back presses and outside taps leave the dialog open, so the image
        // or the close button is how the user leaves it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
