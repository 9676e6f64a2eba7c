/*
 * Holds width-to-height ratios for images and banners, and derives pixel heights by dividing a
 * width by a ratio and truncating to int.
 */
package com.telnovel.palmplay.configs;

public class ImageConfig {
    public final static float BOOK_IMAGE_WIDTH_HEIGHT_PERCENT = 0.8484849f;
    public final static float VIDEO_IMAGE_WIDTH_HEIGHT_PERCENT = 1.7708334f;
    public final static float HOME_TOP_BANNER_IMG_WIDTH_HEIGHT_PERCENT = 1.8f;
    public final static float BANNER_IMG_WIDTH_HEIGHT_PERCENT = 2.5714285f;
    public final static float FEATURES_BANNER_IMG_WIDTH_HEIGHT_PERCENT = 2.0930233f;
    public final static float BANNER_IMG_WIDTH_PERCENT_OF_SCREENWIDTH = 5.0f / 6.0f;

    /**
     * Scales only when the current screen is at least the basic width; for example, a 600 px view
     * becomes (int)(600 * 5/6) = 500, while a narrower screen keeps 600.
     */
    public static int getBannerImageWidth(int viewWidth, int currScreenWidth, int basicScreenWidth) {
        if (currScreenWidth >= basicScreenWidth) {
            return (int) (viewWidth * (BANNER_IMG_WIDTH_PERCENT_OF_SCREENWIDTH));
        } else {
            return viewWidth;
        }
    }

    public static int getBannerImageHeight(int bannerWidth) {
        // Example: a width of 360 divided by 2.5714285 gives 140.
        return (int) (bannerWidth / BANNER_IMG_WIDTH_HEIGHT_PERCENT);
    }

    public static int getHomeTopBannerImageHeight(int bannerWidth) {
        return (int) (bannerWidth / HOME_TOP_BANNER_IMG_WIDTH_HEIGHT_PERCENT);
    }

    /**
     * Example: width 300 with the book ratio 0.8484849 gives 353.57, truncated to 353; a zero
     * ratio returns 0, because float division by zero would give Infinity, which casts to
     * Integer.MAX_VALUE.
     */
    public static int getImageHeight(int WidthPx,float percent) {/** float percent  = WidthPx / HeightPx **/

        if (percent == 0){
            return 0;
        }

        return (int) (WidthPx / percent);
    }
}
