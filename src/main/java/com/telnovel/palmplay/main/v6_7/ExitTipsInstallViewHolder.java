/*
 * Lays out and fills one app tile of the exit prompt's icon row: an icon, a name, and a click that
 * opens that app's detail page. The static methods turn a screen width into gap, icon and margin
 * sizes for four icons per row, which the activity uses for its item spacing. Each bind expects
 * the adapter to have set the activity, entry and page parameters through the chained setters
 * first.
 */
package com.telnovel.palmplay.main.v6_7;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

public class ExitTipsInstallViewHolder extends RecyclerView.ViewHolder {
    private Activity activity;
    private ImageView iconView;
    private TextView nameView;
    private FileDownloadInfo fileDownloadInfo;
    private String fromPage;
    private int screenWidth;
    private PageParamInfo pageParamInfo;

    /**
     * Icons per row; both width formulas divide by this value.
     */
    public static final int LINE_COUNT = 4;//每行数量
    public static final int ITEM_ICON_DEFAULT_WIDTH_DP = 60;
    public static final int ITEM_MARGIN_DEFAULT_LEFT_RIGHT_DP = 24;//距离左右两边外边距大小


    /**
     * Splits the width left after four icons evenly four ways, truncating: a width of 1080 px with
     * 180 px icons gives (1080 - 720) / 4 = 90.
     */
    public static int getLefeEstimatorWidth(int allWidth, float defauIconWidth) {
        int estimatorMiddleSpaceWidth = (int) ((allWidth - LINE_COUNT * defauIconWidth) / LINE_COUNT);
        return estimatorMiddleSpaceWidth;
    }

    /**
     * 想尽量在左右两边使用设计师比例，中间两个图标首选均分所剩空间
     * <p/>
     * Attrs[0]: 图标中间两个图标之间间隙宽度
     * Attrs[1]: 图标宽度(px)
     * Attrs[2]: 图标左右两边空白宽度
     *
     * @param allWidth 图标区域总宽度
     * @return size=3 的数组
     */
    public static int[] getUninstallIconAttr(int allWidth) {
        // Always three entries: inner gap, icon width and outer margin, all in pixels.
        int ret[] = new int[3];

        int defauIconWidth = DisplayUtil.dip2px(PalmplayApplication.getAppInstance().getApplicationContext(), ITEM_ICON_DEFAULT_WIDTH_DP);
        int defaultSpaceWidth = DisplayUtil.dip2px(PalmplayApplication.getAppInstance().getApplicationContext(), ITEM_MARGIN_DEFAULT_LEFT_RIGHT_DP);
        // Spreads what remains after four icons and two margins over the three inner gaps. Example
        // at density 3: icon 180 px, margin 72 px, width 1080 gives (1080 - 720 - 144) / 3 = 72;
        // leftover pixels are dropped by integer division, and the result is negative when the
        // width is smaller than four icons plus two margins.
        int designSpaceWidth = (allWidth - LINE_COUNT * defauIconWidth - 2 * defaultSpaceWidth) / (LINE_COUNT - 1);

        int estimatorSpace = getLefeEstimatorWidth(allWidth, defauIconWidth);//测算得到的 中间宽度

        // The values returned are the design gap, the default icon width and the default margin.
        int realMidleSpaceWidth = designSpaceWidth;
        int realIconWidth = defauIconWidth;
        int realLefRigthSpaceWidth = defaultSpaceWidth;

        LogUtils.e("-----------------------", " estimatorSpace=" + estimatorSpace + ", defauIconWidth=" + defauIconWidth + ", defaultSpaceWidth=" + defaultSpaceWidth + ", designSpaceWidth=" + designSpaceWidth + ", screenWidth=" + allWidth + ", realMidleSpaceWidth=" + realMidleSpaceWidth + ", realIconWidth=" + realIconWidth + ", realLefRigthSpaceWidth=" + realLefRigthSpaceWidth);

        ret[0] = realMidleSpaceWidth;
        ret[1] = realIconWidth;
        ret[2] = realLefRigthSpaceWidth;

        return ret;
    }

    public ExitTipsInstallViewHolder(View itemView) {
        super(itemView);
        Context context = itemView.getContext();

        screenWidth = DisplayUtil.getScreenWidthPx(context);

        iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
    }

    /**
     * Does nothing when no entry was set, so setFileDownloadInfo must come first.
     */
    public void bind(int position, int layoutStyle) {
        if (fileDownloadInfo != null) {

            // The adapter's base colour index plus the position gives each tile in the row a
            // different index.
            ImageLoader.loadImage(fileDownloadInfo.iconUrl, RankItemType.SOFT, layoutStyle + position, iconView);
            nameView.setText(fileDownloadInfo.name);
            // The listener reads fileDownloadInfo when clicked, not when bound, so a recycled
            // holder opens the detail page of the entry it was last given.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != fileDownloadInfo) {
                        AppDetailActivity.switcToAppDetailFragment(activity,
                                fileDownloadInfo.name,fileDownloadInfo.itemID
                                , PageConstants.getCurPageStr(ExitTipsInstallViewHolder.this.pageParamInfo)
                                , PageConstants.getLastPageStr(ExitTipsInstallViewHolder.this.pageParamInfo));

                    }
                }
            });
        }
    }


    /**
     * The setters return this so the adapter can chain them into bind.
     */
    public ExitTipsInstallViewHolder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ExitTipsInstallViewHolder setFileDownloadInfo(FileDownloadInfo fileDownloadInfo) {
        this.fileDownloadInfo = fileDownloadInfo;
        return this;
    }

    public ExitTipsInstallViewHolder setFromPage(String curPage) {
        this.fromPage = curPage;

        return this;
    }

    public ExitTipsInstallViewHolder setPageParamInfo(PageParamInfo pageParamInfo) {
        this.pageParamInfo = pageParamInfo;
        return this;
    }
}
