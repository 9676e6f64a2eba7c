/*
 * Fixed ad sizes in pixels that implement IAdSize, each carrying a width, a height and a label
 * string; the five constants cover common banner shapes.
 */
package com.galviza.ad.yoads;

import com.galviza.ad.IAdSize;

public class YoAdSize implements IAdSize {

    public static final YoAdSize SIZE_300X50 = new YoAdSize(300,50,"300x50_vs");
    public static final YoAdSize SIZE_320X50 = new YoAdSize(320,50,"320x50_vs");
    public static final YoAdSize SIZE_320X100 = new YoAdSize(320,100,"320x100_vs");
    public static final YoAdSize SIZE_300X250 = new YoAdSize(300,250,"300x250_vs");
    public static final YoAdSize SIZE_970X90 = new YoAdSize(970,90,"970x90_hs");

    private int width, height;
    private String label;

    /**
     * The label is only stored; width and height are what IAdSize reads.
     */
    public YoAdSize(int width, int height,String label) {
        this.width = width;
        this.height = height;
        this.label = label;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        // Leaves out the label, so SIZE_320X50 prints as "320,50".
        return width + "," + height;
    }
}
