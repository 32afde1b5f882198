/*
 * Shows one article. The intent's title appears at once, and loadDetail then fetches the detail,
 * fills in the time, loads the article page into the WebView and publishes its video list for
 * VidoListActivity through the static videoList. The favourite icon reflects whether the collect
 * table holds a row for the numeric aid; toggleCollect adds or deletes that row and redraws the
 * icon. Saving a favourite and sharing use the fetched url and pubdate once the request has
 * answered, and only the intent's values before that.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.collapsegakuen2assist.dao.CollectDao;
import cn.lorvaria.collapsegakuen2assist.data.CollectData;
import cn.lorvaria.collapsegakuen2assist.data.NewsDetailInfo;
import cn.lorvaria.collapsegakuen2assist.util.NetAddress;
import cn.lorvaria.collapsegakuen2assist.util.StringUtils;
import cn.lorvaria.collapsegakuen2assist.util.ToastUtils;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One article (extras aid as int or String, title, litpic): its title, time and page, a
 * favourite toggle kept in the collect table, sharing, and its videos (videoList) opened in
 * VidoListActivity.
 */
public class NewsDetailActivity extends Activity {

	/** The videos of the article shown last; VidoListActivity lists them. */
	public static List<String> videoList = new ArrayList<String>();

	private String aid;
	private String title;
	private String litpic;
	/**
	 * Null until loadDetail answers; toggleCollect and share check for this case, so they work
	 * before the network does.
	 */
	private NewsDetailInfo detail;
	private RequestQueue mQueue;
	private CollectDao collectDao;

	private TextView tvName;
	private TextView tvTime;
	private WebView webView;
	private ProgressBar proLoading;
	private ImageView ivCollect;
	private Button btnVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		mQueue = MainApplication.queue;
		collectDao = CollectDao.getInstance(getApplicationContext());

		Bundle bundle = getIntent().getExtras();
		// bundle.get with String.valueOf accepts both forms of the extra: an int 42 and a String
		// "42" both become "42". A missing extra becomes "null".
		aid = String.valueOf(bundle.get("aid"));
		title = bundle.getString("title");
		litpic = bundle.getString("litpic");

		((TextView) findViewById(R.id.strategy_head_name_tv)).setText(title);
		tvName = (TextView) findViewById(R.id.strategy_detail_name_tv);
		tvTime = (TextView) findViewById(R.id.strategy_detail_time_tv);
		webView = (WebView) findViewById(R.id.strategy_detail_content_wv);
		proLoading = (ProgressBar) findViewById(R.id.strategy_detail_loading);
		ivCollect = (ImageView) findViewById(R.id.strategy_detail_collect_img);
		btnVideo = (Button) findViewById(R.id.fullscreen_btn);
		tvName.setText(title);
		// With a WebViewClient set, links tapped inside the article load in this WebView instead
		// of being handed to a browser.
		webView.setWebViewClient(new WebViewClient());

		findViewById(R.id.strategy_detail_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.strategy_detail_share_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
		ivCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleCollect();
			}
		});
		btnVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewsDetailActivity.this, VidoListActivity.class));
			}
		});
		// The icon is set from the local table before the request, so it does not wait for the
		// network.
		showCollectState();
		loadDetail();
	}

	/** Answer: {aid, title, url (the article page), pubdate, bodyshipinarray: [video URL...]}. */
	private void loadDetail() {
		String url = NetAddress.getNewFullUrl("m=Article&a=show", new String[][] { { "aid", aid } });
		JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						detail = NetAddress.getNewsRaidersDetail(response, true);
						proLoading.setVisibility(View.GONE);
						// A null title in the answer keeps the title taken from the intent.
						if (detail.getTitle() != null) {
							tvName.setText(detail.getTitle());
						}
						tvTime.setText(StringUtils.friendly_time(detail.getPubdate()));
						if (detail.getUrl() != null) {
							webView.loadUrl(detail.getUrl());
						}
						// The static list is replaced, not filled, so VidoListActivity always sees
						// the videos of the article loaded last. A missing list becomes empty, and
						// the video button then hides.
						videoList = detail.getList() != null ? detail.getList() : new ArrayList<String>();
						btnVideo.setVisibility(videoList.size() > 0 ? View.VISIBLE : View.GONE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						proLoading.setVisibility(View.GONE);
						ToastUtils.show(NewsDetailActivity.this, "请检查网络是否连接正常");
					}
				});
		mQueue.add(jrequest);
	}

	/**
	 * Trims, then parses: " 15 " gives 15. A value that is not a number, such as "null" from a
	 * missing extra, gives 0, and all collect lookups then use 0.
	 */
	private int aidValue() {
		try {
			return Integer.parseInt(aid.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private boolean isCollected() {
		// Counts as collected when the table holds at least one row for this aid.
		return collectDao.queryCollectData(aidValue()).size() > 0;
	}

	private void showCollectState() {
		ivCollect.setImageResource(isCollected() ? R.drawable.widget_bar_collected
				: R.drawable.widget_bar_collect);
	}

	private void toggleCollect() {
		// The state is read again from the table on each tap, not from a flag, so the icon and the
		// table cannot drift apart.
		if (isCollected()) {
			collectDao.delete(aidValue());
			ToastUtils.show(this, "已取消收藏");
		} else {
			CollectData data = new CollectData();
			data.setAid(aidValue());
			data.setTitle(title);
			data.setShortTitle(title);
			data.setDesc("");
			data.setLitpic(litpic);
			// If the detail has not arrived yet, the saved row has no pubdate or arcurl.
			if (detail != null) {
				data.setPubdate(detail.getPubdate());
				data.setArcurl(detail.getUrl());
			}
			collectDao.saveCollectData(data);
			ToastUtils.show(this, "收藏成功");
		}
		showCollectState();
	}

	private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		// The text is the title alone, or the title, a space and the article URL once the detail
		// has loaded.
		String text = title;
		if (detail != null && detail.getUrl() != null) {
			text = title + " " + detail.getUrl();
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser uses the app name as its title.
		startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NewsDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsDetailActivity");
		MobclickAgent.onPause(this);
	}
}
