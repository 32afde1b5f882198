/*
 * Hosts a tabbed pager screen. onCreate builds a fragment-backed tab adapter, attaches it to a
 * JazzyViewPager, binds a PagerSlidingTabStrip to that pager, and then styles the strip. The order
 * matters: the adapter must exist before initView passes it to the pager, and dm must be set in
 * initView before setTabsValue converts sizes with it. The header's search button opens the search
 * screen, and the back button closes this one.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.collapsegakuen2assist.adapter.PagerSlidingTabSPAdapter;
import cn.lorvaria.collapsegakuen2assist.view.JazzyViewPager;
import cn.lorvaria.collapsegakuen2assist.view.PagerSlidingTabStrip;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class KZTJPage2 extends BaseActivity {
	private JazzyViewPager viewPaper;
	private DisplayMetrics dm;
	private PagerSlidingTabSPAdapter adapter;
	private PagerSlidingTabStrip tabs;
	private ImageView btn_search;
	private String type;
	private int typeid;
	private TextView title;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kztj_list2);
		// Built from BaseActivity's support fragment manager before initView, which would
		// otherwise hand the pager a null adapter.
		adapter = new PagerSlidingTabSPAdapter(getSupportFragmentManager());
		initView();
		initClick();
		setTabsValue();
	}

	private void initView() {
		dm = getResources().getDisplayMetrics();
		viewPaper = (JazzyViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		btn_search = (ImageView) findViewById(R.id.btn_search);
		ivBack = (ImageView) findViewById(R.id.btn_back);
		title = (TextView) findViewById(R.id.tv_title);
		viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPaper.setAdapter(adapter);
		// The strip is bound after the pager has its adapter; page 0 is then selected.
		tabs.setViewPager(viewPaper);
		viewPaper.setCurrentItem(0);
		viewPaper.setOffscreenPageLimit(8);
	}

	private void initClick() {
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View V) {
				Intent intent = new Intent(KZTJPage2.this, SearchPage.class);
				// Sends a fixed typeid instead of a value from this page's extras, with type set
				// to "typeid".
				intent.putExtra("typeid", 484822);
				intent.putExtra("type", "typeid");
				startActivity(intent);
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 对关键字进行URL编码（UTF-8）
	 */
	private String initEncode(String value) {
		// The initial value is returned if encoding throws; every Java platform must support
		// UTF-8, so the catch is not expected to run.
		String result = "";
		try {
			result = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("", "");
		}
		return result;
	}

	/**
	 * Sizes go through applyDimension with dm: a 0 dip underline gives 0 px at any density, and 16
	 * sp text at a scaled density of 2.0 gives 32 px.
	 */
	private void setTabsValue() {
		// 设置Tab是自动紧凑还是自动填充
		tabs.setShouldExpand(true);
		// 设置Tab间隔线的颜色值
		tabs.setDividerColor(Color.parseColor("#00000000"));
		// 设置Tab Text的颜色
		tabs.setTextColor(0xFF5FC3E2);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// A 3 dip indicator is 6 px at density 2.0; at 1.5 it is 4.5, and the int cast stores 4.
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, dm));
		// 设置Tab Text的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab指示器Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#ff5FC3E2"));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(Color.parseColor("#ffffffff"));
		// Text colour and indicator colour are the same value, so the selected tab is marked by
		// the indicator and by white selected text.
		tabs.setTabBackground(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics page-end and pause, paired with the start and resume calls in onResume.
		MobclickAgent.onPageEnd("KZTJPage2");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("KZTJPage2");
		MobclickAgent.onResume(this);
	}
}
