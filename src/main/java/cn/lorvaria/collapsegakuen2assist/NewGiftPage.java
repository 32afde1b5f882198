/*
 * Tabbed pager like YXTJPage: a PagerSlidingTabStrip bound to a JazzyViewPager whose pages come
 * from PagerSlidingTabGiftdapter. Back finishes.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import cn.lorvaria.collapsegakuen2assist.adapter.PagerSlidingTabGiftdapter;
import cn.lorvaria.collapsegakuen2assist.view.JazzyViewPager;
import cn.lorvaria.collapsegakuen2assist.view.PagerSlidingTabStrip;

import com.umeng.analytics.MobclickAgent;

public class NewGiftPage extends BaseActivity {

	private ImageView ivBack;
	private PagerSlidingTabGiftdapter adapter;
	private JazzyViewPager viewPaper;
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_page);
		adapter = new PagerSlidingTabGiftdapter(getSupportFragmentManager());

		initView();
		setTabsValue();
	}

	private void initView() {
		dm = getResources().getDisplayMetrics();
		viewPaper = (JazzyViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		ivBack = (ImageView) findViewById(R.id.btn_back);

		viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPaper.setAdapter(adapter);
		tabs.setViewPager(viewPaper);
		viewPaper.setCurrentItem(0);
		viewPaper.setOffscreenPageLimit(adapter.getCount());

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setTabsValue() {
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.parseColor("#00000000"));
		tabs.setTextColor(0xFF5FC3E2);
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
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
		MobclickAgent.onPageEnd("NewGiftPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NewGiftPage");
		MobclickAgent.onResume(this);
	}
}
