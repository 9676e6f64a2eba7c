package com.telnovel.palmplay.clean.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Animates a list's children as they appear.
 */
public interface IAnimationManager {

    /** Lets the index-th child of viewGroup appear from the right. */
    void startRightAppearanceAnimation(int index, View child, ViewGroup viewGroup);
}
