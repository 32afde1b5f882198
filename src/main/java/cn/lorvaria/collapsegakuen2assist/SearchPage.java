/*
 * Searches one category's articles by keyword. search() rejects blank input, shows the spinner,
 * requests the page built by getUrl and hands the answer to NetAddress.getNewsRaidersSearchData.
 * That parser's success callback yields the hit list and its error callback yields none; both
 * paths end in showResult. showResult hides the spinner, sets a new NewsRaidersAdapter on the list
 * and shows the no-result layout when nothing was found. Each search therefore replaces the
 * previous results rather than adding to them.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.collapsegakuen2assist.adapter.NewsRaidersAdapter;
import cn.lorvaria.collapsegakuen2assist.data.NewsRaiders;
import cn.lorvaria.collapsegakuen2assist.util.NetAddress;
import cn.lorvaria.collapsegakuen2assist.util.ToastUtils;
import cn.lorvaria.collapsegakuen2assist.webinterface.GetDataBackcall;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * Keyword search of the articles in one category (extras typeid and type, the category's query
 * parameter name, as NewsListPage passes them). A tapped hit opens NewsDetailActivity.
 */
public class SearchPage extends Activity {
	private EditText etSearch;
	private ListView listView;
	private ProgressBar proLoading;
	private RelativeLayout layoutNoresult;
	private RequestQueue mQueue;
	private int typeid;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_page);
		mQueue = MainApplication.queue;
		// Defaults to 0 when the extra is absent.
		typeid = getIntent().getIntExtra("typeid", 0);
		// Used as the query parameter's name in getUrl, not as its value.
		type = getIntent().getStringExtra("type");

		etSearch = (EditText) findViewById(R.id.et_search);
		listView = (ListView) findViewById(R.id.listview);
		proLoading = (ProgressBar) findViewById(R.id.progress_list);
		layoutNoresult = (RelativeLayout) findViewById(R.id.news_none_result_layout);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ImageView) findViewById(R.id.btn_search)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search. Returning false for any other
				// action leaves it to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	private void search() {
		String keyword = etSearch.getText().toString().trim();
		// Blank or all-space input sends no request and leaves the previous results on screen.
		if (keyword.length() == 0) {
			ToastUtils.show(this, "请输入搜索关键字");
			return;
		}
		// An earlier "no result" is hidden while the new request runs.
		layoutNoresult.setVisibility(View.GONE);
		proLoading.setVisibility(View.VISIBLE);
		JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET, getUrl(keyword), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						NetAddress.getNewsRaidersSearchData(new GetDataBackcall() {
							@Override
							public void backcall(Object object) {
								@SuppressWarnings("unchecked")
								List<NewsRaiders> hits = (List<NewsRaiders>) ((Object[]) object)[0];
								showResult(hits);
							}

							@Override
							public void errorBackcall(Object object) {
								// A parse failure is shown the same way as an empty result.
								showResult(null);
							}
						}, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error hides only the spinner; the list and the no-result
						// layout keep their previous state.
						proLoading.setVisibility(View.GONE);
						ToastUtils.show(SearchPage.this, "请检查网络是否连接正常");
					}
				});
		mQueue.add(jrequest);
	}

	private void showResult(List<NewsRaiders> hits) {
		proLoading.setVisibility(View.GONE);
		listView.setAdapter(new NewsRaidersAdapter(this, hits, listView, 1));
		// A null or empty hit list shows the no-result layout.
		layoutNoresult.setVisibility(hits == null || hits.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/** The first 20 hits: "...&page=1&typeid=7&keyword=%E5%89%91" for type "typeid", id 7, "剑". */
	private String getUrl(String keyword) {
		String encoded;
		try {
			// URLEncoder produces form encoding, so spaces become "+". UTF-8 is a charset every
			// Java platform must support, so the raw-keyword fallback is not reached in practice.
			encoded = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encoded = keyword;
		}
		return "http://assistapi.example/index.php?m=Article&a=lists&pageSize=20&page=1&" + type + "="
				+ typeid + "&keyword=" + encoded;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchPage");
		MobclickAgent.onPause(this);
	}
}
