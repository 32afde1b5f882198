/*
 * Same structure as YXTJPage, but the pager's fragments come from PagerSlidingTabZBTJAdapter and
 * search is scoped to a different fixed id. The adapter is created in onCreate before initView
 * sets it on the pager, and the strip is bound to that pager. setTabsValue runs last because its
 * size conversions need the DisplayMetrics stored by initView. Umeng page timing starts in
 * onResume and ends in onPause under the name "ZBTJPage".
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

import cn.lorvaria.collapsegakuen2assist.adapter.PagerSlidingTabZBTJAdapter;
import cn.lorvaria.collapsegakuen2assist.view.JazzyViewPager;
import cn.lorvaria.collapsegakuen2assist.view.PagerSlidingTabStrip;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ZBTJPage extends BaseActivity{

	private ImageView btn_search,ivBack;
	private PagerSlidingTabZBTJAdapter adapter;
	private JazzyViewPager viewPaper;
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private int typeid;
	private TextView title;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zbtj_list);
		adapter = new PagerSlidingTabZBTJAdapter(getSupportFragmentManager());

		initView();
		initClick();
		setTabsValue();
	}

	private void initView() {
		dm = getResources().getDisplayMetrics();
		viewPaper = (JazzyViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		btn_search = (ImageView)findViewById(R.id.btn_search);
		ivBack = (ImageView)findViewById(R.id.btn_back);
		title = (TextView)findViewById(R.id.tv_title);

		viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPaper.setAdapter(adapter);
		tabs.setViewPager(viewPaper);
		viewPaper.setCurrentItem(0);
		// Up to 8 neighbouring pages on each side stay in memory, which keeps tab switches from
		// recreating them.
		viewPaper.setOffscreenPageLimit(8);
 	}

	private void initClick() {
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View V) {
				Intent intent = new Intent(ZBTJPage.this,SearchPage.class);
				// Fixed category id handed to SearchPage, with the literal "typeid" as the search
				// type.
				intent.putExtra("typeid", 33684);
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
	 * Returns the UTF-8 form encoding of keyword, where spaces become '+' and other unsafe
	 * characters become %XX. An encoding failure yields an empty string, and a null keyword throws
	 * NullPointerException.
	 */
	private String initEncode(String keyword){
		String keywordEncode = "";
		try {
			keywordEncode = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("", "");
		}
		return keywordEncode;
	}

	private void setTabsValue() {
		tabs.setShouldExpand(true);
		// Alpha 00 makes the divider invisible.
		tabs.setDividerColor(Color.parseColor("#00000000"));
		tabs.setTextColor(0xFF5FC3E2);
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// At density 2.0 this 3 dp indicator becomes 6 px, while the 0 dp underline above becomes
		// 0 px.
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, dm));
		// Converted with the user's font scale; for example, scaledDensity 1.5 gives 24 px.
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setIndicatorColor(Color.parseColor("#ff5FC3E2"));
		tabs.setSelectedTextColor(Color.parseColor("#ffffffff"));
		tabs.setTabBackground(0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ZBTJPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ZBTJPage");
		MobclickAgent.onResume(this);
	}
}
