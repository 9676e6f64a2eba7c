/*
 * Manages a network-error panel with a network-settings button and a retry button, configured
 * through chained calls that each return the same instance. A caller gets an instance from
 * create() and calls inflate, which either inflates the panel detached or finds one already in the
 * container. A detached panel is then added with addView or addViewAt, and calls on the view made
 * before inflate do nothing. Both buttons report to one listener: retry always does, while the
 * settings button opens the system Wi-Fi screen unless override mode is on. setVisibility can also
 * drive an optional parent view.
 */
package com.telnovel.palmplay.main.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.util.SysUtils;
import com.hzay.market.R;

public class UINetworkErrorUtil {
    private View rootView;
    private ViewGroup container;
    private Context context;
    private TextView configureButton;
    private TextView retryButton;
    private boolean parentFollowChildVisibility = false; // 父布局的显隐是否跟随子布局
    private boolean overrideConfigureClickListener = false; // 是否重写设置网络事件
    private ViewGroup parentView;
    private UINetworkErrorOnClickListener clickListener;

    /**
     * Private, so instances come only from create().
     */
    private UINetworkErrorUtil() {

    }

    /**
     * 网络连接异常事件监听器
     */
    public interface UINetworkErrorOnClickListener {
        void onUINetworkErrorClick(View view);
    }

    public static UINetworkErrorUtil create() {
        return new UINetworkErrorUtil();
    }

    /**
     * Adds the panel to the given container; before inflate there is no panel and nothing is
     * added.
     */
    public UINetworkErrorUtil addView(ViewGroup container) {
        if (null != container) {
            if (null != rootView) {
                container.addView(rootView);
            }
        }
        return this;
    }

    public UINetworkErrorUtil addViewAt(ViewGroup container, int index) {
        if (null != container) {
            if (null != rootView) {
                container.addView(rootView, index);
            }
        }
        return this;
    }


    /**
     * @param container
     * @param attachToRoot
     * @return
     */
    public UINetworkErrorUtil inflate(Context context, ViewGroup container, boolean attachToRoot) {
        this.context = context;
        this.container = container;
        // Detached mode inflates a new panel, with the container only supplying layout params, and
        // the caller must still add it. Attached mode requires a non-null container that already
        // holds a view with id layout_network_error.
        if (!attachToRoot) {
            rootView = LayoutInflater.from(this.context).inflate(R.layout.layout_network_error, this.container, false);
        } else {
            rootView = this.container.findViewById(R.id.layout_network_error);
        }
        configureButton = (TextView) rootView.findViewById(R.id.tv_network_configure);
        retryButton = (TextView) rootView.findViewById(R.id.tv_retry);
        configureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at click time, so overrideNetworkConfigureClickListener may be
                // called before or after inflate.
                if (overrideConfigureClickListener) {
                    if (null != clickListener) {
                        clickListener.onUINetworkErrorClick(v);
                    }
                } else {
                    SysUtils.switchToSysWifiUI(UINetworkErrorUtil.this.context);
                }
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a retry click does nothing.
                if (null != clickListener) {
                    clickListener.onUINetworkErrorClick(v);
                }
            }
        });
        return this;
    }


    /**
     * 移除UINetworkErrorView
     * @return
     */
    public UINetworkErrorUtil removeView() {
        if (null != rootView) {
            // Removes the panel from the container passed to inflate, not from one given to
            // addView or addViewAt.
            container.removeView(rootView);
        }
        return this;
    }

    /**
     * 设置可见性
     *
     * @param visibility
     */
    public UINetworkErrorUtil setVisibility(int visibility) {
        if (null != rootView) {
            final int state = visibility;
            ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_network_error);
            // The error image is set only while the panel is visible, and its bitmap is cleared
            // when it is hidden.
            if (state == View.VISIBLE) {
                int imageResId = R.drawable.ic_nonetwork;
                imageView.setImageResource(imageResId);
            } else {
                imageView.setImageBitmap(null);
            }
            rootView.setVisibility(visibility);
        }
        // The parent follows even when no panel was inflated, as long as setParent and
        // setParentFollowChildVisibility were both used.
        if (parentFollowChildVisibility && null != parentView) {
            parentView.setVisibility(visibility);
        }
        return this;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * 返回UNetworkErrorView的可见性
     *
     * @return
     */
    public int getVisibility() {
        if (null != rootView) {
            return rootView.getVisibility();
        }
        // Before inflate the panel counts as GONE.
        return View.GONE;
    }

    public UINetworkErrorUtil setParentFollowChildVisibility(boolean parentFollowChildVisibility) {
        this.parentFollowChildVisibility = parentFollowChildVisibility;
        return this;
    }

    public UINetworkErrorUtil overrideNetworkConfigureClickListener(boolean overrideConfigureClickListener) {
        this.overrideConfigureClickListener = overrideConfigureClickListener;
        return this;
    }

    public UINetworkErrorUtil setParent(ViewGroup parent) {
        parentView = parent;
        return this;
    }

    public UINetworkErrorUtil setUINetworkErrorOnClickListener(UINetworkErrorOnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public UINetworkErrorUtil setNetworkConfigureVisibility(int visibility) {
        // Does nothing before inflate.
        if (null != configureButton) {
            configureButton.setVisibility(visibility);
        }
        return this;
    }
}
