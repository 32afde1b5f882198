/*
 * Builds one TextView tab per page title of a ViewPager's adapter inside a horizontal
 * LinearLayout, and keeps the tabs in step with the pager through the inner PageListener.
 * setViewPager must come first: it installs the listener and builds the tabs. Scroll callbacks
 * store the current page and its fraction, scroll the strip so that tab stays in view, and trigger
 * onDraw, which paints the sliding indicator, the full-width underline and the dividers. Selection
 * callbacks restyle every tab so the selected index gets selectedTextColor. Style setters either
 * restyle all tabs or only redraw.
 */
package cn.lorvaria.collapsegakuen2assist.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of text tabs over a ViewPager, one per page title of the pager's adapter. Tapping a tab
 * shows its page; while the pages move an indicator line slides under the tabs, and the tab of
 * the selected page gets the selected text colour. Sizes are in pixels.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * The scroll view's only child; the tab at child index i belongs to page i.
	 */
	private final LinearLayout tabsContainer;
	private final PageListener pageListener = new PageListener();
	private final Paint rectPaint = new Paint();
	private final Paint dividerPaint = new Paint();

	/**
	 * Null until setViewPager; tab clicks and the idle-state callback dereference it.
	 */
	private ViewPager pager;
	/**
	 * The page at the left of the scroll and the fraction (0 to 1) toward the next page, as
	 * reported by onPageScrolled; only the indicator uses them.
	 */
	private int currentPosition;
	private float currentPositionOffset;
	/**
	 * Set by onPageSelected and used only for text colour, so during a swipe it can differ from
	 * currentPosition.
	 */
	private int selectedPosition;
	/**
	 * Last scroll target, kept so repeated callbacks with the same target skip scrollTo.
	 */
	private int lastScrollX;

	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	/**
	 * When true, tabs get weight 1 and zero width, so they share the strip's width equally.
	 */
	private boolean shouldExpand;
	/**
	 * Gap kept to the left of the current tab when scrolling, so the previous tab stays partly
	 * visible.
	 */
	private int scrollOffset;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	private int dividerWidth;
	private int textSize;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;
	private int tabBackgroundResId;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport stretches the container when the tabs are narrower than the strip; without
		// setWillNotDraw(false) this ViewGroup would skip onDraw and no indicator would appear.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// Defaults are converted to pixels once here; the setters later take pixel values as they
		// are.
		scrollOffset = dp(52);
		indicatorHeight = dp(8);
		underlineHeight = dp(2);
		dividerPadding = dp(12);
		tabPadding = dp(24);
		dividerWidth = dp(1);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());

		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(dividerWidth);
	}

	/**
	 * Converts dp to pixels and truncates, e.g. at density 2.0 dp(52) gives 104.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/** Builds the tabs from the pager's adapter and follows the pager from now on. */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (pager.getAdapter() == null) {
			// The tabs are built from the adapter, so a pager without one is rejected.
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// This is ViewPager's single-listener setter, so it replaces any listener set on the pager
		// the same way before.
		pager.setOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds all tabs from scratch; a null title becomes an empty tab, and the offset is reset
	 * so the indicator sits exactly under the current page's tab.
	 */
	private void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTextTab(i, title == null ? "" : title.toString());
		}
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		currentPositionOffset = 0f;
		updateTabStyles();
	}

	private void addTextTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured per tab, so each tab selects its own page.
				pager.setCurrentItem(position);
			}
		});
		tabsContainer.addView(tab);
	}

	/**
	 * Reapplies layout, padding, background, text size, caps and colour to every tab; style
	 * setters and page selection both come through here.
	 */
	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setLayoutParams(shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.MATCH_PARENT));
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			if (tabBackgroundResId != 0) {
				tab.setBackgroundResource(tabBackgroundResId);
			} else {
				tab.setBackgroundDrawable(null);
			}
			// textSize already holds pixels, so it is applied as PX and not scaled again.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setAllCaps(true);
			tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
		}
		invalidate();
	}

	/**
	 * Scrolls to the tab's left edge plus offset, minus scrollOffset except at the very start.
	 * Example: tab left 300, offset 40, scrollOffset 104 gives 236; position 0 with offset 0 gives
	 * 0, so the first tab stays flush left.
	 */
	private void scrollToChild(int position, int offset) {
		if (position >= tabsContainer.getChildCount()) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tabCount = tabsContainer.getChildCount();
		// Nothing is drawn in the layout editor or when the current position has no tab, for
		// example before any tabs exist.
		if (isInEditMode() || currentPosition >= tabCount) {
			return;
		}
		int height = getHeight();

		// the indicator under the current tab, sliding toward the next one
		rectPaint.setColor(indicatorColor);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Interpolates the indicator toward the next tab. Example: current tab spans 0–100, next
		// 100–260, offset 0.25 gives left 25 and right 140. The last tab has no next tab and keeps
		// its own edges.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft()
					+ (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight()
					+ (1f - currentPositionOffset) * lineRight;
		}
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		// the underline across the whole strip
		rectPaint.setColor(underlineColor);
		// Drawn after the indicator, so the underline paints over the indicator's bottom
		// underlineHeight pixels.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// dividers between the tabs
		dividerPaint.setColor(dividerColor);
		// One divider at the right edge of each tab but the last, inset dividerPadding from the
		// top and the bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(),
					height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Pages without a tab are ignored, for example when the adapter has grown since the
			// tabs were built.
			if (position >= tabsContainer.getChildCount()) {
				return;
			}
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// The scroll offset is the fraction times the current tab's width, so the strip moves
			// in proportion to the swipe.
			scrollToChild(position,
					(int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When scrolling stops, the strip snaps to the current item with no offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			updateTabStyles();
		}
	}

	/**
	 * Setters for colours and heights only redraw, because only onDraw reads those values; setters
	 * for text, expansion and background restyle the tabs.
	 */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		updateTabStyles();
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		updateTabStyles();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorHeightPx) {
		this.indicatorHeight = indicatorHeightPx;
		invalidate();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setTextSize(int textSizePx) {
		this.textSize = textSizePx;
		updateTabStyles();
	}

	/** Background drawable resource of each tab; 0 for none. */
	public void setTabBackground(int resId) {
		this.tabBackgroundResId = resId;
		updateTabStyles();
	}
}
