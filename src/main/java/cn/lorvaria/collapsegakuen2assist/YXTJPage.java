/*
 * Hosts a tabbed pager: a PagerSlidingTabStrip bound to a JazzyViewPager whose pages come from
 * PagerSlidingTabYXTJAdapter. onCreate must build the adapter before initView attaches it.
 * setTabsValue must follow initView, because it converts its dp and sp sizes with the display
 * metrics that initView reads. The search button opens SearchPage with a fixed category id, and
 * back simply finishes.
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

import cn.lorvaria.collapsegakuen2assist.adapter.PagerSlidingTabYXTJAdapter;
import cn.lorvaria.collapsegakuen2assist.view.JazzyViewPager;
import cn.lorvaria.collapsegakuen2assist.view.PagerSlidingTabStrip;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class YXTJPage extends BaseActivity{

	private ImageView btn_search,ivBack;
	private PagerSlidingTabYXTJAdapter adapter;
	private JazzyViewPager viewPaper;
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private int typeid;
	private TextView title;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yxtj_list);
		adapter = new PagerSlidingTabYXTJAdapter(getSupportFragmentManager());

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
		// Keeps up to 8 pages on each side of the current one alive, so switching tabs does not
		// rebuild their fragments.
		viewPaper.setOffscreenPageLimit(8);
 	}

	private void initClick() {
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View V) {
				Intent intent = new Intent(YXTJPage.this,SearchPage.class);
				// A fixed id is passed to SearchPage as the search scope, with "typeid" as its
				// type.
				intent.putExtra("typeid", 6951);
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
	 * Form-encodes the keyword as UTF-8, so "a b" becomes "a+b". On UnsupportedEncodingException
	 * it returns an empty string, and a null keyword throws NullPointerException.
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
		// Fully transparent, so no divider shows between tabs.
		tabs.setDividerColor(Color.parseColor("#00000000"));
		tabs.setTextColor(0xFF5FC3E2);
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// 3 dp is converted to pixels, so at density 2.0 the indicator is 6 px tall, while the 0
		// dp underline above stays 0 px.
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, dm));
		// 16 sp is scaled by the font scale; at scaledDensity 2.0 this passes 32 to setTextSize.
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
		MobclickAgent.onPageEnd("YXTJPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("YXTJPage");
		MobclickAgent.onResume(this);
	}
}
