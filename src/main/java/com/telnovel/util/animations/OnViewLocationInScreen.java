package com.telnovel.util.animations;

/**
 * Implemented by the screen a download-icon animation flies across: it says where the icon lands
 * and hears when the animation is prepared and when it ends.
 */
public interface OnViewLocationInScreen {

	/** Called before the animation starts. */
	Object onPreparedCallback(Object params);

	/** The screen location (x, y) the icon flies to. */
	int[] onEndTranslateAnimationLocationOnScreen(Object params);

	/** Called once the animation has ended and its overlay is removed. */
	Object onAnimationEndCallback(Object params);

	/** The view the animation targets. */
	Object getObject(Object params);
}
