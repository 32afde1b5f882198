package cn.lorvaria.collapsegakuen2assist.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry animation for a menu page: each entry of the given root (every clickable view, or a leaf
 * view, found under it) comes in one after the other.
 */
public class SwitchAnimationUtil {

	private static final long DURATION = 500;
	private static final long STEP_DELAY = 60;

	public enum AnimationType {
		/** Each entry turns in about its vertical axis, from edge-on to flat. */
		FLIP_HORIZON
	}

	public void startAnimation(View root, AnimationType type) {
		List<View> items = new ArrayList<View>();
		collectItems(root, items);
		for (int i = 0; i < items.size(); i++) {
			View item = items.get(i);
			item.setRotationY(90f);
			item.animate().rotationY(0f).setDuration(DURATION)
					.setStartDelay(i * STEP_DELAY).start();
		}
	}

	private void collectItems(View view, List<View> items) {
		if (view instanceof ViewGroup && !view.isClickable()
				&& ((ViewGroup) view).getChildCount() > 0) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectItems(group.getChildAt(i), items);
			}
		} else {
			items.add(view);
		}
	}
}
