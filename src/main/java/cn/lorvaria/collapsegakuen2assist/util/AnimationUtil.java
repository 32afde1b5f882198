/*
 * Loads an animation resource with the given context and starts it on the view at once; a single
 * static helper that keeps no state.
 */
package cn.lorvaria.collapsegakuen2assist.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Plays an animation resource on a view.
 */
public class AnimationUtil {

	public static void loadanim2(View view, Context context, int animResId) {
		Animation animation = AnimationUtils.loadAnimation(context, animResId);
		view.startAnimation(animation);
	}
}
