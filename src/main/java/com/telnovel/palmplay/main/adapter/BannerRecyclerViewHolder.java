/*
 * Binds a full-width banner row whose image height is fixed from the screen width when the holder
 * is built. bind() loads the rank's own bannerUrl, unless a serverUrl is set and the holder is not
 * offline; in that case it loads a third-party ad, which it asks the registered observer to fetch
 * while thirdAd is still null. The click listener chooses its target the same way, then opens an
 * app, video or book detail screen, a rank list, or a web page, depending on itemType and
 * detailType. isOffline and setIBannerRequestOberver return the holder for chaining; bind and the
 * listener read both fields each time they run, so a change takes effect on the next bind or tap.
 */
package com.telnovel.palmplay.main.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telnovel.glide.ImageLoader;
import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.category.AppDetailActivity;
import com.telnovel.palmplay.category.BookDetailActivity;
import com.telnovel.palmplay.category.VideoDetailActivity;
import com.telnovel.palmplay.configs.ImageConfig;
import com.telnovel.palmplay.configs.v6_3.BannerItemType;
import com.telnovel.palmplay.main.HomeTypeMoreActivity;
import com.telnovel.palmplay.model.v6_3.BannerThirdAdModel;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.model.v6_3.RankDataModel;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.util.DisplayUtil;
import com.hzay.market.R;

/**
 * banner轮播图对应的viewholder
 */
public class BannerRecyclerViewHolder extends BaseRecyclerViewHolder {

    private ImageView bannerImage;//banner图像

    private View bottomDivider;//底部分割线

    /**
     * 请求第三方广告对应的 observer
     */
    private IBannerRequestOberver bannerRequestObserver;

    /**
     * 是否是以离线状态
     */
    private boolean offline;


    public BannerRecyclerViewHolder(View itemView) {
        super(itemView);
        bannerImage = (ImageView) itemView.findViewById(R.id.iv_banner);
        bottomDivider = itemView.findViewById(R.id.v_item_bottom_divider);

        ViewGroup.LayoutParams lavoutParams = bannerImage.getLayoutParams();
        // The image height is computed once by ImageConfig from the screen width in pixels and a
        // fixed ratio, so every banner has the same height whatever its source image.
        lavoutParams.height = ImageConfig.getImageHeight(DisplayUtil.getScreenWidthPx(itemView.getContext()), 2.5714285F );
        bannerImage.setLayoutParams(lavoutParams);
    }

    /**
     * 对Holder中的UI做数据绑定
     * @param rankModel 对应的数据
     * @param position item在列表中的位置
     * @param supplementPos  position补偿值
     */
    @Override
    public void bind(RankModel rankModel, int position,int supplementPos) {
        super.bind(rankModel, position, supplementPos);
        // The listener is replaced on every bind so it always holds the current rank model.
        bannerImage.setOnClickListener(new DownloadBtnOnClickListener(rankModel));
        this.bottomDivider.setVisibility(View.VISIBLE);

        String bannerUrl = null;
        String serverUrl = null;
        BannerThirdAdModel bannerThirdAdModel = null;
        // A null model or rankData leaves all three values null, which leads to the default branch
        // and a load with a null URL.
        if (rankModel != null && rankModel.rankData != null) {
            bannerUrl = rankModel.rankData.bannerUrl;
            serverUrl = rankModel.rankData.serverUrl;
            bannerThirdAdModel=rankModel.rankData.thirdAd;
        }

        //如果服务url为空或离线则使用默认图片地址展示
        if (!TextUtils.isEmpty(serverUrl) && !offline) {
            // Before ad data exists, this bind only asks the observer to fetch it and clears the
            // image. A later bind with thirdAd set loads the ad banner.
            if(bannerThirdAdModel==null) {
                bannerImage.setImageDrawable(null);
                if (bannerRequestObserver != null) {
                    bannerRequestObserver.requestBannerThirdAD(serverUrl, pageParamInfo);
                }
            }else {
                // The ad's own bannerUrl is shown in place of the rank's bannerUrl.
                ImageLoader.loadImage(bannerThirdAdModel.bannerUrl, this.bannerImage, supplementPos+position);
            }

        }else{
            ImageLoader.loadImage(bannerUrl, bannerImage, supplementPos + position);
        }
    }


    /**
     * 设置当前holder是否是在离线状态
     */
    public BannerRecyclerViewHolder isOffline(boolean offline){
        // Returns this so it can be chained with setIBannerRequestOberver when the holder is
        // built.
        this.offline=offline;
        return this;

    }

    /**
     * 设置Banner对应的interface
     */
    public BannerRecyclerViewHolder setIBannerRequestOberver(IBannerRequestOberver observer){
        // Returns this for chaining; without an observer, bind only clears the image while ad data
        // is missing.
        this.bannerRequestObserver=observer;
        return this;
    }

    /**
     * 实现按钮点击的监听器
     */
    public class DownloadBtnOnClickListener implements View.OnClickListener {
        private RankModel rankModel;

        public DownloadBtnOnClickListener(RankModel rankModel) {
            this.rankModel = rankModel;
        }

        @Override
        public void onClick(View view) {
            if (view != null) {
                RankDataModel rankDataModel = null;
                if (rankModel != null && rankModel.rankData != null) {
                    // A click is handled only when the rank's own itemType is non-empty, even in
                    // the ad branch, where the target is taken from thirdAd.
                    if (!TextUtils.isEmpty(rankModel.rankData.itemType)) {
                        rankDataModel = rankModel.rankData;
                    }
                }
                if (view.getId() == bannerImage.getId() && rankDataModel != null) {
                    String itemData = null;
                    String itemType = null;
                    String detailType  = null;

                    // When a serverUrl is present and not offline, the target comes only from
                    // thirdAd. If that is still null, every field stays null and the click does
                    // nothing. When offline, the rank data's own target is used.
                    if (!TextUtils.isEmpty(rankModel.rankData.serverUrl) && !offline){
                        // 有服务url但还没有第三方广告数据时不处理点击
                        if (rankModel.rankData.thirdAd!=null) {
                            itemData  = rankModel.rankData.thirdAd.itemData;
                            itemType  = rankModel.rankData.thirdAd.itemType;
                            detailType  = rankModel.rankData.thirdAd.detailType;
                        }
                    }else {
                        itemData = rankModel.rankData.itemData;
                        itemType = rankModel.rankData.itemType;
                        detailType = rankModel.rankData.detailType;
                    }
                    if(!TextUtils.isEmpty(itemType)) {
                        // The detail screen is chosen by DetailType.getSubType: subtypes 0, 6 and
                        // 7 open app detail, 3 opens video, 11 opens book, and any other subtype
                        // does nothing.
                        if (itemType.equals(BannerItemType.ITEM.getTypeName())) {
                            int type = DetailType.getSubType(detailType);
                            switch (type){
                                case 0:
                                case 6:
                                case 7:
                                    AppDetailActivity.switcToAppDetailFragment(activity,"", itemData, fromPage ,PageConstants.getCurPageStr(pageParamInfo));
                                    break;
                                case 3:
                                    VideoDetailActivity.switcToVideoDetailFragment(activity, itemData, fromPage ,PageConstants.getCurPageStr(pageParamInfo));
                                    break;
                                case 11:
                                    BookDetailActivity.switcToBookDetailFragment(activity, "" ,itemData, fromPage ,PageConstants.getCurPageStr(pageParamInfo));
                                    break;
                            }
                        } else if (itemType.equals(BannerItemType.RANK.getTypeName())) {
                            // For a rank target, detailType is passed as the type argument and
                            // itemData as the rank id, while the title always comes from the
                            // banner's own rank name.
                            HomeTypeMoreActivity.switcToRankFragmentByType(activity, detailType, rankDataModel.name, itemData, fromPage ,PageConstants.getCurPageStr(pageParamInfo));
                        } else if (itemType.equals(BannerItemType.OUTER_URL.getTypeName())) {
                            // For an outer URL, itemData is opened in WebViewActivity under the
                            // "WebSite" extra, together with the last and current page strings.
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("WebSite", itemData);
                            intent.putExtra("lastPage", PageConstants.getLastPageStr(pageParamInfo));
                            intent.putExtra("curPage", PageConstants.getCurPageStr(pageParamInfo));
                            activity.startActivity(intent);
                        }
                    }
                }
            }
        }
    }


    /**
     * 请求第三方广告对应的 interface
     */
    public interface IBannerRequestOberver {

        /**
         * 请求第三方广告数据
         */
        public void requestBannerThirdAD(String url, PageParamInfo pageParamInfo);
    }

    /**
     * Only the banner drawable is cleared here; super.trimViewMemory is not called.
     */
    @Override
    public void trimViewMemory() {
        bannerImage.setImageDrawable(null);
    }
}
