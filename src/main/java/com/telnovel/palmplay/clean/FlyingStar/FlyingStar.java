/*
 * Builds one randomized dot for FlyingStarView. It picks a size scale, a start position, a speed
 * and fade values, then makes a scaled copy of the source bitmap at the chosen size. The view
 * reads and changes x, y, rotation and alpha on every frame. startX and startY stay as the point a
 * dot returns to after passing its target.
 */
package com.telnovel.palmplay.clean.FlyingStar;

import android.graphics.Bitmap;

import java.util.HashMap;

public class FlyingStar {
    int width;
    int height;
    float x;
    float y;

    float startX;
    float startY;
    float initialPhase;
    float wobble;
    float speed;
    float rotation;
    float angularSpeed;

    Bitmap bitmap;
    float alpha;
    float fadeSpeed;
    static HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();

    static FlyingStar create(float viewWidth, float viewHeight, Bitmap bitmap) {
        FlyingStar flyingStar = new FlyingStar();
        // The scale ends up in [0.4, 1). Draws up to 0.2 gain 0.4 and draws in (0.2, 0.4] gain
        // 0.2, so both land in (0.4, 0.6]. Larger draws are kept. For example, 0.15 becomes 0.55
        // and 0.3 becomes 0.5.
        double scaleFactor = Math.random();
        if (scaleFactor <= 0.2) {
            scaleFactor += 0.4;
        } else if (scaleFactor <= 0.4 && scaleFactor > 0.2) {
            scaleFactor += 0.2;
        }
        flyingStar.width = (int) (bitmap.getWidth() * scaleFactor);
        // Height follows the source aspect ratio from the already truncated width. For example, a
        // 20x10 source at scale 0.5 gives width 10 and height 5.
        flyingStar.height = (int) (((float) bitmap.getHeight() / bitmap.getWidth()) * flyingStar.width);
        // The range is [0, viewWidth - width). FlyingStarView passes a negative viewWidth for left
        // dots, so they start in (-(range + width), 0], just off the left edge.
        flyingStar.x = (float) Math.random() * (viewWidth - flyingStar.width);

        flyingStar.startX = flyingStar.x;
        flyingStar.y = (float) Math.random() * viewHeight;
        flyingStar.startY = flyingStar.y;

        // Speed lies in [0.5, 1.5) and multiplies the per-second travel in the view's update loop.
        flyingStar.speed = (float) Math.random() + 0.5f;
        flyingStar.initialPhase = (float) (0 + (1 - 0) * Math.random());
        flyingStar.wobble = (float) (0 + (1 - 0) * Math.random());

        // Alpha lies in [0.2, 1.2) before the clamp, so roughly a sixth of the draws are pinned to
        // 1.
        flyingStar.alpha = (float) (Math.random() + 0.2);
        if (flyingStar.alpha > 1f) {
            flyingStar.alpha = 1f;
        }
        flyingStar.fadeSpeed = (float) (0 + (1 - 0) * Math.random());

        flyingStar.bitmap = Bitmap.createScaledBitmap(bitmap, flyingStar.width, flyingStar.height, true);
        return flyingStar;
    }
}
