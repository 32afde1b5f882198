/*
 * Shows a paged grid of article entries for one category. onCreate reads the category id and title
 * from the launching intent, then fetches page 1 as JSON. Further pages are requested when the
 * user scrolls to the bottom. Each response's view work is wrapped in a HandlerMission and posted
 * to a handler on the main looper. tongyongList is the one list shared by both load paths:
 * setAdapter builds the adapter over it, and later pages are appended to it before
 * notifyDataSetChanged. The server's "next" flag decides whether more pages are asked for and
 * whether the loading footer stays shown.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.collapsegakuen2assist.adapter.TongYongListAdapter;
import cn.lorvaria.collapsegakuen2assist.data.NewsRaiders;
import cn.lorvaria.collapsegakuen2assist.util.AppManager;
import cn.lorvaria.collapsegakuen2assist.util.MessageHandler;
import cn.lorvaria.collapsegakuen2assist.util.NetAddress;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图鉴攻略页面
 */
public class KZTJPage extends Activity {
	/**
	 * Created by setAdapter when page 1 arrives and null until then; the load-more path calls
	 * notifyDataSetChanged on this instance.
	 */
	private TongYongListAdapter tongyongAdapter;
	/**
	 * Holds every loaded entry in arrival order; later pages are appended and never replace
	 * earlier ones.
	 */
	private List<NewsRaiders> tongyongList;
	private GridView gridView;
	private RelativeLayout noResult;
	private ImageView ivBack;
	private TextView tvTitle;
	/**
	 * Category id from the "sid" extra, sent as typeid in every request and to search; stays 0
	 * when the intent has no extras.
	 */
	private int sid;
	private String title;
	private ImageView btn_search;

	private Handler messageHandler;
	private RequestQueue mQueue;
	private View loadingTishi;

	private RelativeLayout loadMoreView;
	private boolean isStatus = true;
	/**
	 * Latest "next" flag from the server. It starts true so the first scroll to the bottom may ask
	 * for page 2, and it keeps its old value if a response lacks the flag.
	 */
	private boolean next = true;
	/**
	 * Last page requested; initData always fetches page 1, so the first load-more raises this to
	 * 2.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kztj_list);

		// Bound to the main looper, so posted missions change views on the UI thread.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		tongyongList = new ArrayList<NewsRaiders>();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			sid = bundle.getInt("sid");
			title = bundle.getString("title");
		}

		// The title must be read before initView puts it in the header, and initView must run
		// before the response missions and the click listeners use the views it looks up.
		initView();
		initData("");
		initClick();

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// The check passes when the last visible index is the final item, for example index 19
			// with 20 entries loaded; it runs on scroll state changes, not on every scroll step.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到最后一项时
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// 判断是否已在加载数据
					if (isStatus) {
						if (next) {
							isStatus = false;
							pageNo++;
							// Same page size of 20 as the first load, with the raised page number,
							// for example page=2 on the first load-more.
							String url = "http://assistant-api.example/index.php?m=Article&a=lists&pageSize=20&typeid="
									+ sid + "&page=" + pageNo;

							JsonObjectRequest jor = new JsonObjectRequest(url,
									null, new Response.Listener<JSONObject>() {

										@Override
										public void onResponse(
												final JSONObject response) {

											// 获取是否有下一页
											try {
												// Sets next before posting, so the mission sees
												// whether this page was the last one.
												next = response
														.getBoolean("next");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											Message message = Message.obtain();
											message.obj = new MessageHandler.HandlerMission() {
												@Override
												public void exec() {
													// Parses and appends on the UI thread, adding to the
													// list the existing adapter already displays.
													tongyongList.addAll(NetAddress
															.getTujianData(response));

													// 判断是否还有了
													if (!next) {
														// Hides the footer that setAdapter showed once the
														// server reports no further page.
														loadMoreView
																.setVisibility(View.GONE);
													}
													tongyongAdapter
															.notifyDataSetChanged();
													isStatus = true;
												}
											};
											messageHandler.sendMessage(message);
										}

									}, new Response.ErrorListener() {

										@Override
										public void onErrorResponse(
												VolleyError error) {
											// The failed page is asked
											// for again on the next scroll.
											pageNo--;
											isStatus = true;
											errorLogView();
										}
									}) {
								// Each try waits 2000 ms, with up to 10 retries; the 1.0
								// multiplier keeps the timeout at 2000 ms, so an unreachable
								// server costs up to 11 tries, about 22 s, before the error
								// listener runs. Built once so its retry count advances.
								private final RetryPolicy retryPolicy = new DefaultRetryPolicy(
										2000, 10, 1.0f);
								@Override
								public RetryPolicy getRetryPolicy() {
									return retryPolicy;
								}

							};
							jor.setShouldCache(true);
							mQueue.add(jor);

						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Registers this page with AppManager; onDestroy hands it back through finishActivity.
		AppManager.getAppManager().addActivity(this);
	}

	private void initView() {
		loadMoreView = (RelativeLayout) findViewById(R.id.layout_loading);
		gridView = (GridView) findViewById(R.id.grid_tongyong);
		noResult = (RelativeLayout) findViewById(R.id.tongyong_none_result_layout);
		loadingTishi = findViewById(R.id.loading_tishi);
		ivBack = (ImageView) findViewById(R.id.btn_back);
		btn_search = (ImageView) findViewById(R.id.btn_search);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(title);
	}

	/**
	 * Replaces the loading hint with the no-result panel on the UI thread (the panel only while the
	 * grid is empty); both the first-page and load-more error listeners call it.
	 */
	public void errorLogView() {
		Message message = Message.obtain();
		message.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				loadingTishi.setVisibility(View.GONE);
				// shown only while the grid holds nothing, so a failed later page keeps the loaded ones
				noResult.setVisibility(tongyongList.isEmpty() ? View.VISIBLE : View.GONE);
			}
		};
		messageHandler.sendMessage(message);
	}

	private void initClick() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens search for this category, passing sid as typeid and "typeid" as type.
				Intent intent = new Intent(KZTJPage.this, SearchPage.class);
				intent.putExtra("typeid", sid);
				intent.putExtra("type", "typeid");
				startActivity(intent);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast assumes the grid's adapter returns NewsRaiders items; title, litpic and
				// aid are forwarded to the detail screen.
				NewsRaiders data = (NewsRaiders) gridView
						.getItemAtPosition(position);
				Intent intent = new Intent(KZTJPage.this,
						NewsDetailActivity.class);
				intent.putExtra("title", data.getTitle());
				intent.putExtra("litpic", data.getLitpic());
				intent.putExtra("aid", data.getAid());
				startActivity(intent);
			}
		});
	}

	/**
	 * Fetches page 1 of the category; success goes to setAdapter and failure goes to errorLogView.
	 */
	public void initData(String str) {
		String url = "http://assistant-api.example/index.php?m=Article&a=lists&pageSize=20&page=1&typeid="
				+ sid;

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject response) {
						setAdapter(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						errorLogView();
					}
				}) {
			// Built once so its retry count advances.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);
			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}

		};
		jsonObjectRequest.setShouldCache(true);
		mQueue.add(jsonObjectRequest);
	}

	private void setAdapter(final JSONObject response) {

		// 获取是否有下一页
		try {
			next = response.getBoolean("next");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Message message = Message.obtain();
		message.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				tongyongList.addAll(NetAddress.getTujianData(response));
				// Each call wraps the shared list in a new adapter, and later pages depend on this
				// instance.
				tongyongAdapter = new TongYongListAdapter(KZTJPage.this,
						tongyongList);

				// The footer is shown only when more pages exist; otherwise its visibility is left
				// unchanged here.
				if (next) {
					loadMoreView.setVisibility(View.VISIBLE);
				}
				// If the first page is empty, the grid gets no adapter and the no-result panel is
				// shown instead.
				if (!tongyongAdapter.isEmpty()) {
					gridView.setAdapter(tongyongAdapter);
					gridView.setVisibility(View.VISIBLE);
					loadingTishi.setVisibility(View.GONE);
					noResult.setVisibility(View.GONE);
				} else {
					noResult.setVisibility(View.VISIBLE);
					loadingTishi.setVisibility(View.GONE);
				}
			}
		};
		messageHandler.sendMessage(message);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page-end and pause reports to MobclickAgent, paired with the start and resume reports in
		// onResume.
		MobclickAgent.onPageEnd("KZTJPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("KZTJPage");
		MobclickAgent.onResume(this);
	}
}
