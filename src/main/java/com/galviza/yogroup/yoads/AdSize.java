/*
 * Width and height pairs for ad slots, with five preset sizes and a public constructor for custom
 * ones; for example, MEDIUM_RECTANGLE is 300 wide and 250 high.
 */
package com.galviza.yogroup.yoads;

import com.galviza.ad.IAdSize;

public class AdSize implements IAdSize {
    public static final AdSize SMALL_BANNER = new AdSize(300, 50, "300x50_vs");
    public static final AdSize BANNER = new AdSize(320, 50, "320x50_vs");
    public static final AdSize LARGE_BANNER = new AdSize(320, 100, "320x100_vs");
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, "300x250_vs");
    public static final AdSize LEADERBOARD = new AdSize(970, 90, "970x90_hs");
    private int height;
    private String sizeTag;
    private int width;

    public AdSize(int width, int height, String sizeTag) {
        this.width = width;
        this.height = height;
        this.sizeTag = sizeTag;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public String toString() {
        // The size tag is not part of this text, so MEDIUM_RECTANGLE prints "300,250", and two
        // sizes with equal dimensions print the same.
        return this.width + "," + this.height;
    }
}
