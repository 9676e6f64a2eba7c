/*
 * Draws one cell of the suggested-apps grid: an icon, a name and a check mark that toggles on tap.
 * The static pair getMustHaveIconAttr and getMustHaveIconWidth split the screen width into
 * LINE_COUNT columns and return an icon width and a horizontal gap. The constructor applies that
 * width as a square icon size. bind fills the cell from an entity and reports taps, with the
 * cell's position, to the adapter's listener.
 */
package com.telnovel.palmplay.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.FileUtils;
import com.hzay.market.R;

public class MustHaveViewHolder extends BaseRecyclerViewHolder {
    private ImageView iconView, checkedView;
    private TextView nameText, sizeText;

    /**
     * Preferred gap in pixels between columns; the 12 below is the fallback gap when space is
     * tight.
     */
    public static final int ITEM_PRE_HORIZONTAL_SPACE_PX = 48;

    public static final int ITEM_PRE_MIN_HORIZONTAL_SPACE_PX = 12;

    /**
     * 两侧各12dp
     */
    public static final int ITEM_MARGIN_LEFT_RIGHT_DP = 12;

    /**
     * 每行个数
     */
    public static final int LINE_COUNT = 4;

    public final static int ITEM_PRE_VERTICAL_SPACE_DP = 20;

    public final static int ITEM_ICON_MAX_WIDTH_DP = 64;

    public final static int ITEM_ICON_MIN_WIDTH_DP = 16;

    private int screenWidth;

    /**
     * Returns the horizontal spacing at index 0 and the icon width at index 1.
     */
    public static float[] getMustHaveIconAttr(int screenWidthPx) {
        // Starts from the column width with 48px gaps and compares it with a minimum icon width of
        // 16dp, doubled if that converts to 14-26px. If the column is too narrow, the space left
        // after the 12dp side margins and the minimum icons becomes the gap; if none is left, the
        // icon shrinks to fit 12px gaps. Otherwise the icon is capped at 64dp (×1.5 if that
        // converts to 62-66px). Example: 1080px, 36px margins, 192px cap gives a column of 222,
        // capped to 192, and a gap of (1080 - 72 - 768) / 4 = 60.
        float[] params = new float[2];

        int itemWidth = getMustHaveIconWidth(screenWidthPx, ITEM_PRE_HORIZONTAL_SPACE_PX);

        int targetIconWidth = DisplayUtil.dip2px(PalmplayApplication.getAppInstance().getApplicationContext(), ITEM_ICON_MIN_WIDTH_DP);

        if (targetIconWidth >= 14 && targetIconWidth <= 26) {
            targetIconWidth = (int) (targetIconWidth * 2.0f);
        }

        float preHorizontalSpace;
        if (itemWidth < targetIconWidth) {
            float remainingWidth = screenWidthPx
                    - DisplayUtil.dip2px(PalmplayApplication.getAppInstance().getApplicationContext(), ITEM_MARGIN_LEFT_RIGHT_DP) * 2
                    - targetIconWidth * LINE_COUNT;
            if (remainingWidth > 0) {
                preHorizontalSpace = remainingWidth / LINE_COUNT;
            } else {
                targetIconWidth = getMustHaveIconWidth(screenWidthPx, ITEM_PRE_MIN_HORIZONTAL_SPACE_PX);
                preHorizontalSpace = ITEM_PRE_MIN_HORIZONTAL_SPACE_PX;
            }
        } else if (itemWidth < ITEM_PRE_HORIZONTAL_SPACE_PX) {
            targetIconWidth = (int) ((screenWidthPx
                    - DisplayUtil.dip2px(PalmplayApplication.getAppInstance().getApplicationContext(), ITEM_MARGIN_LEFT_RIGHT_DP) * 2
                    - ITEM_PRE_HORIZONTAL_SPACE_PX) / (float) LINE_COUNT);
            preHorizontalSpace = ITEM_PRE_MIN_HORIZONTAL_SPACE_PX;
        } else {
            int maxWidthPx = DisplayUtil.dip2px(PalmplayApplication.getAppInstance().getApplicationContext(), ITEM_ICON_MAX_WIDTH_DP);

            if (maxWidthPx >= 62 && maxWidthPx <= 66) {
                maxWidthPx = (int) (maxWidthPx * 1.5f);
            }

            if (itemWidth > maxWidthPx) {
                targetIconWidth = maxWidthPx;
                preHorizontalSpace = (screenWidthPx
                        - DisplayUtil.dip2px(PalmplayApplication.getAppInstance().getApplicationContext(), ITEM_MARGIN_LEFT_RIGHT_DP) * 2
                        - maxWidthPx * LINE_COUNT) / (float) LINE_COUNT;
            } else {
                targetIconWidth = itemWidth;
                preHorizontalSpace = ITEM_PRE_HORIZONTAL_SPACE_PX;
            }
        }

        params[0] = preHorizontalSpace;
        params[1] = targetIconWidth;

        return params;
    }

    /**
     * Width per column after reserving the gap once per column: 1080px with a 48px gap gives (1080
     * - 192) / 4 = 222.
     */
    public static int getMustHaveIconWidth(int screenWidthPx, float preHorizontalSpace) {
        int lineWidth = screenWidthPx;
        preHorizontalSpace *= LINE_COUNT;
        int itemWidth = (int) ((lineWidth - preHorizontalSpace) / (float) LINE_COUNT);
        return itemWidth;
    }

    public MustHaveViewHolder(View rootView) {
        super(rootView);
        screenWidth = DisplayUtil.getScreenWidthPx(rootView.getContext());
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        checkedView = (ImageView) rootView.findViewById(R.id.iv_checked);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        sizeText = (TextView) rootView.findViewById(R.id.tv_size);

        // Only the icon width at index 1 is used; the height is set equal so the icon is square.
        float[] whLength = getMustHaveIconAttr(screenWidth);
        iconView.getLayoutParams().width = (int) whLength[1];
        iconView.getLayoutParams().height = iconView.getLayoutParams().width;
    }

    public void bind(final Context context, MustHaveAdapter.MustHaveUIEntity entity, final int position, int adapterColorIndex,
                     final OnCheckChangeListener listener) {
        // A cell without a usable app is made INVISIBLE rather than GONE, so it still holds its
        // place in the grid.
        if (entity == null
                || entity.appInfo == null
                || TextUtils.isEmpty(entity.appInfo.packageName)) {
            itemView.setVisibility(View.INVISIBLE);
            clearGlideTarget();
        } else {
            // Registers the AppInfo with DownloadStatusManager before the cell is filled.
            DownloadStatusManager.getInstance().registerInfoInstance(entity.appInfo);
            itemView.setVisibility(View.VISIBLE);
            checkedView.setSelected(entity.isSelected);
            checkedView.setTag(entity);
            // The tap flips the check mark at once, then reports the new state with the position
            // from this bind. The adapter's default listener stores the state and redraws all
            // cells.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    boolean selected = !checkedView.isSelected();
                    checkedView.setSelected(selected);
                    if (listener != null) {
                        listener.onCheckChange(checkedView.isSelected(), position);
                    }
                }
            });

            glideTarget =
                    ImageLoader.loadIcon(entity.appInfo.iconUrl, RankItemType.SOFT, position + adapterColorIndex, iconView);
            nameText.setText(entity.appInfo.name);
            // A non-zero size fills the "{$targetName}" slot of the download-size string, and zero
            // shows the raw size name. Either way, the size view is hidden on every bind.
            if (0 != entity.appInfo.size) {
                sizeText.setText(CommonUtils.replace(context.getString(R.string.text_download_size),
                        "{$targetName}", FileUtils.getSizeName(entity.appInfo.size)));
            } else {
                sizeText.setText(FileUtils.getSizeName(entity.appInfo.size));
            }
            sizeText.setVisibility(View.GONE);
        }
    }

    public static interface OnCheckChangeListener {
        void onCheckChange(boolean checked, int position);
    }
}
