/*
 * Slides a child view in from its parent's right edge while fading it in, delayed according to the
 * child's index, using nineoldandroids animators. When canAnimation is false, the call leaves the
 * child unchanged.
 */
package com.telnovel.palmplay.clean.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class AnimationModel implements IAnimationManager {
    private boolean canAnimation = true;

    public boolean getIfCanAnimation() {
        return canAnimation;
    }

    public void setIfCanAnimation(boolean canAnimation) {
        this.canAnimation = canAnimation;
    }

    @Override
    public void startRightAppearanceAnimation(int index, View child, ViewGroup viewGroup) {
        // alpha is set to 0 before the delay, so the child stays invisible while it waits.
        // translationX starts one full parent width to the right and ends at 0.
        if (canAnimation) {
            //1. 初始化子 View 加载动画前的状态
            ViewHelper.setAlpha(child, 0f);  // 设置视图透明度为 0，即完全透明
            //2. 加载动画
            ObjectAnimator animator = ObjectAnimator.ofFloat(child, "translationX", viewGroup.getWidth(), 0);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(child, "alpha", 0, 1.0f);  // 将视图透明度由0 变为 1，即完全透明到完全不透明
            //3. 组合在一起
            AnimatorSet set = new AnimatorSet();   // 组合动画
            // Both animators run in parallel. The set starts 100 ms × (index + 1) later, so index
            // 0 waits 100 ms and index 3 waits 400 ms, and each then runs for 500 ms.
            set.playTogether(animator, animator2);
            //4. 设置延迟时间
            set.setStartDelay(100 * (index + 1));
            //5. 设置动画时间
            set.setDuration(500);
            //6. 开始动画
            set.start();
        }
    }
}
