/*
 * A header row for a music category list that stacks an ad banner, a title row with a "more" link,
 * and one of two singer tag views (a fixed-length one and a self-adaptive one) whose visibility
 * follows the data. Every constructor ends in initView, which inflates the layout, finds the child
 * views and starts the title row, both singer views and the dividers hidden. Callers then push
 * data through setMusicSinger, which picks the singer view by SingerLayotType and derives the
 * title and divider visibility from the list that view ends up holding. The other setters forward
 * to the matching child when it exists.
 */
package com.telnovel.palmplay.main.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmplay.customview.MusicTypeSingerSelfAdaptrionView;
import com.telnovel.palmplay.customview.MusicTypeSingerView;
import com.telnovel.palmplay.customview.v6_3.AdNewCustomView;
import com.telnovel.palmplay.customview.v6_3.MarginType;
import com.telnovel.palmplay.model.v6_1.MusicSinger;
import com.telnovel.palmplay.model.v6_3.BannerModel;
import com.hzay.market.R;

import java.util.List;

/**
 * 音乐分类列表的 头View
 */
public class MusicTypeHeadView extends LinearLayout {
    /**
     * Selects the singer view that setMusicSinger fills and that setDistance reaches; any value
     * other than IMMOBILIZATION, null included, takes the self-adaptive path.
     */
    public static enum SingerLayotType {
        SELF_ADAPTION, //自适应，即根据文本（歌手名长度等），自动适应。
        IMMOBILIZATION // 歌手View的的布局一直保持某个长度

    }

    private int layoutType = 0;
    private int backgroundColorRes = android.R.color.transparent;
    private int marginValue = 0;
    private String titleText;
    private String subtitleText;
    private TextView titleView;
    private TextView moreView;
    private MusicTypeSingerView singerView;
    private MusicTypeSingerSelfAdaptrionView selfAdaptionSingerView;
    private LinearLayout titleLayout;
    private ImageView titleIconView;
    private LinearLayout bottomDividerView;
    private View topDividerView;

    public void setTitleName(String title) {
        if (null != titleView) {
            titleView.setText(title);
        }
    }

    private AdNewCustomView adCustomView;

    public AdNewCustomView getAdCustomView() {
        return adCustomView;
    }

    /**
     * Forwards to the banner view that initView creates and inserts at the front of layout_ad.
     */
    public void setAdInfoList(List<BannerModel> adInfoList, boolean isVisible) {
        if (null != adCustomView) {
            adCustomView.setAdInfoList(adInfoList, isVisible);
        }
    }

    /**
     * 设置歌手分类的嵌套view Id为 R.id.tag_layout_self_adaption 的View，即自适应的方式，其他不处理
     */
    public void setDistance(int left, int top, int right, int bottom, MarginType type, boolean horizontalLineVisible, boolean slashVisible, boolean pointVisible,
                            SingerLayotType singerLayotType) {
        // The fixed-length singer view never receives spacing from here, so this call only has an
        // effect on the self-adaptive view.
        if (singerLayotType != SingerLayotType.IMMOBILIZATION) {
            if (null != selfAdaptionSingerView) {
                selfAdaptionSingerView.setDistance(left, top, right, bottom, type, horizontalLineVisible, slashVisible, pointVisible);
            }
        }
    }

    private OnClickListener moreClickListener;

    /**
     * The field is stored as well as applied because initView hands the field to moreView while it
     * is still null, so this setter is the only place a real handler reaches the "more" link.
     */
    public void setMoreOnClickListener(OnClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
        if (null != moreView) {
            moreView.setOnClickListener(this.moreClickListener);
        }
    }

    /**
     * Shows exactly one singer view and hides the other; if the selected view is null, nothing
     * changes at all.
     */
    public void setMusicSinger(List<MusicSinger> singers, SingerLayotType singerLayotType) {
        int visible = View.GONE;
        if (singerLayotType == SingerLayotType.IMMOBILIZATION) {
            if (null != singerView) {
                if (null != selfAdaptionSingerView) {
                    selfAdaptionSingerView.setVisibility(View.GONE);
                    // On the fixed-length path both dividers are hidden together with the
                    // self-adaptive view.
                    bottomDividerView.setVisibility(selfAdaptionSingerView.getVisibility());
                    topDividerView.setVisibility(selfAdaptionSingerView.getVisibility());
                }
                singerView.setMusicSinger(singers);
                List<MusicSinger> listMusicSinger = singerView.getListMusicSinger();
                // Visibility comes from the list the child view keeps, not from the singers
                // argument, e.g. an empty or null list gives GONE for both the singer view and the
                // title row.
                visible = null == listMusicSinger || listMusicSinger.size() == 0 ? View.GONE : View.VISIBLE;
                singerView.setVisibility(visible);
                titleLayout.setVisibility(visible);
            }
        } else {
            if (null != selfAdaptionSingerView) {
                if (null != singerView) {
                    singerView.setVisibility(View.GONE);
                }
                // Made visible before the data is set, then overwritten at the next visibility
                // step according to the stored list.
                selfAdaptionSingerView.setVisibility(View.VISIBLE);
                selfAdaptionSingerView.setMusicSinger(singers);
                List<MusicSinger> listMusicSinger = selfAdaptionSingerView.getListMusicSinger();
                visible = null == listMusicSinger || listMusicSinger.size() == 0 ? View.GONE : View.VISIBLE;
                selfAdaptionSingerView.setVisibility(visible);
                titleLayout.setVisibility(visible);
                // On this path the dividers track the self-adaptive view, so they appear only when
                // it has singers.
                bottomDividerView.setVisibility(selfAdaptionSingerView.getVisibility());
                topDividerView.setVisibility(selfAdaptionSingerView.getVisibility());
            }

        }
    }

    /**
     * Only the self-adaptive view gets the item listener; taps in the fixed-length view get no
     * handler from this method.
     */
    public void setMusicTypeSingerItemOnClickListener(MusicTypeSingerView.MusicTypeSingerItemOnClickListener musicTypeSingerItemOnClickListener) {
        if (null != selfAdaptionSingerView) {
            selfAdaptionSingerView.setMusicTypeSingerItemOnClickListener(musicTypeSingerItemOnClickListener);
        }
    }

    /**
     * 设置宽度
     */
    public void setMusicTypeSingerViewWidth(int w, boolean self) {
        // The width goes to both views whichever one is shown, so switching the layout type later
        // keeps the same width.
        if (null != singerView) {
            singerView.setWidth(w, self);
        }

        if (null != selfAdaptionSingerView) {
            selfAdaptionSingerView.setWidth(w, self);
        }
    }

    /**
     * @param context
     * @param backgroundColorRes 根布局的 Background 资源ID
     * @param marginValue        根布局的Margin 值
     */
    public MusicTypeHeadView(Context context, int backgroundColorRes, int marginValue) {
        super(context);
        this.backgroundColorRes = backgroundColorRes;
        this.marginValue = marginValue;
        initView(context);
    }

    /**
     * A null argument can only match the AttributeSet constructor, since the int overload cannot
     * take null, so this view uses default field values.
     */
    public MusicTypeHeadView(Context context) {
        this(context, null);
    }

    /**
     * @param context
     * @param layoutType 布局的类型
     */
    public MusicTypeHeadView(Context context, int layoutType) {
        super(context);
        this.layoutType = layoutType;
        initView(context);
    }

    public MusicTypeHeadView(Context context, int backgroundColorRes, int marginValue, int layoutType) {
        super(context);
        this.backgroundColorRes = backgroundColorRes;
        this.marginValue = marginValue;
        this.layoutType = layoutType;
        initView(context);
    }

    public MusicTypeHeadView(Context context, int layoutType, String title, String moreText) {
        super(context);
        this.layoutType = layoutType;
        this.titleText = title;
        this.subtitleText = moreText;
        initView(context);
    }


    public MusicTypeHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without a parent and then added at index 0, so it sits before any children
        // added later.
        View rootView = inflate(context, R.layout.layout_music_type_singer_view, null);
        addView(rootView, 0);


        LinearLayout layoutView = (LinearLayout) rootView.findViewById(R.id.layout_ad);
        adCustomView = new AdNewCustomView(context, 2.0930233F, false);
        layoutView.addView(adCustomView, 0);


        titleLayout = (LinearLayout) rootView.findViewById(R.id.layout_item_title);
        // The title row stays hidden until setMusicSinger finds a non-empty singer list.
        titleLayout.setVisibility(View.GONE);
        titleIconView = (ImageView) rootView.findViewById(R.id.iv_title_icon);
        titleView = (TextView) rootView.findViewById(R.id.tv_title_name);
        moreView = (TextView) rootView.findViewById(R.id.tv_more);
        moreView.setOnClickListener(moreClickListener);
        titleIconView.setImageResource(R.drawable.ic_home_music);


        singerView = (MusicTypeSingerView) rootView.findViewById(R.id.tag_layout);
        singerView.setVisibility(GONE);

        selfAdaptionSingerView = (MusicTypeSingerSelfAdaptrionView) rootView.findViewById(R.id.tag_layout_self_adaption);
        selfAdaptionSingerView.setVisibility(GONE);

        topDividerView = rootView.findViewById(R.id.v_item_content_top_line_divider);
        bottomDividerView = (LinearLayout) rootView.findViewById(R.id.layout_bottom_divider);
        // Both singer views are GONE at this point, so the dividers start hidden.
        bottomDividerView.setVisibility(selfAdaptionSingerView.getVisibility());
        topDividerView.setVisibility(selfAdaptionSingerView.getVisibility());
    }
}
