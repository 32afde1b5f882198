/*
 * Base of NewGiftPage and DZSPPage, tabbed pagers like YXTJPage: a PagerSlidingTabStrip bound to a
 * JazzyViewPager whose pages come from the subclass's adapter. Back finishes.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import cn.lorvaria.collapsegakuen2assist.view.JazzyViewPager;
import cn.lorvaria.collapsegakuen2assist.view.PagerSlidingTabStrip;

import com.umeng.analytics.MobclickAgent;

abstract class TabPagerPage extends BaseActivity {

	/**
	 * The subclass's layout must contain a JazzyViewPager with id pager, a PagerSlidingTabStrip
	 * with id tabs and a view with id btn_back; the casts and lookups in onCreate depend on them.
	 */
	private final int layout;

	TabPagerPage(int layout) {
		this.layout = layout;
	}

	/**
	 * Called once in each onCreate, after the layout is set; it supplies both the pages and the
	 * page count.
	 */
	abstract FragmentPagerAdapter createAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		FragmentPagerAdapter adapter = createAdapter();
		JazzyViewPager viewPaper = (JazzyViewPager) findViewById(R.id.pager);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPaper.setAdapter(adapter);
		tabs.setViewPager(viewPaper);
		viewPaper.setCurrentItem(0);
		// The limit equals the page count, so no page falls outside the range kept around the
		// current one.
		viewPaper.setOffscreenPageLimit(adapter.getCount());

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		DisplayMetrics dm = getResources().getDisplayMetrics();
		tabs.setShouldExpand(true);
		// Zero alpha makes the dividers invisible.
		tabs.setDividerColor(Color.parseColor("#00000000"));
		tabs.setTextColor(0xFF5FC3E2);
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// 3 dp converted with the screen density and truncated, for example 6 px at density 2.0.
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, dm));
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setIndicatorColor(Color.parseColor("#ff5FC3E2"));
		tabs.setSelectedTextColor(Color.parseColor("#ffffffff"));
		tabs.setTabBackground(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each subclass reports under its own class name, for example "NewGiftPage", so the base
		// class needs no name of its own.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}
}
