package cn.lorvaria.collapsegakuen2assist.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager that turns or scales its pages while they are swiped, after the chosen
 * TransitionEffect. Each page's offset is taken from where it lies against the scroll
 * position (-1 one page to the left, 0 in place, 1 one page to the right).
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		/** Pages turn about their vertical axis, like the sides of a tablet stand. */
		Tablet,
		/** The leaving page shrinks away and the coming one grows in. */
		ZoomIn
	}

	private static final float TABLET_ANGLE = 30f;
	private static final float ZOOM_MIN = 0.5f;

	private TransitionEffect effect;

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
		transformPages();
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		transformPages();
	}

	private void transformPages() {
		int pageWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		if (pageWidth <= 0) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View page = getChildAt(i);
			float pos = (page.getLeft() - getPaddingLeft() - getScrollX())
					/ (float) (pageWidth + getPageMargin());
			transformPage(page, pos);
		}
	}

	private void transformPage(View page, float pos) {
		float rotation = 0f;
		float scale = 1f;
		if (pos > -1f && pos < 1f) {
			if (effect == TransitionEffect.Tablet) {
				rotation = -TABLET_ANGLE * pos;
			} else if (effect == TransitionEffect.ZoomIn) {
				scale = 1f - (1f - ZOOM_MIN) * Math.abs(pos);
			}
		}
		page.setPivotX(page.getWidth() * 0.5f);
		page.setPivotY(page.getHeight() * 0.5f);
		page.setRotationY(rotation);
		page.setScaleX(scale);
		page.setScaleY(scale);
	}
}
