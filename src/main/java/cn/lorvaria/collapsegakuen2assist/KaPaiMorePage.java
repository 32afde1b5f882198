/*
 * Lists the entries of one card category in a grid that loads page by page. The category id and
 * header title come from the intent extras. initData fetches page 1, and a scroll listener fetches
 * the next page whenever the last item comes into view while the server's "next" flag is true.
 * Each JSON response is parsed inside a HandlerMission posted to a main-looper handler, so the
 * shared tongyongList and the views are changed on the UI thread. Failures from either path show
 * the no-result panel through errorLogView.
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

import cn.lorvaria.collapsegakuen2assist.adapter.TongYongList2Adapter;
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
 * 卡牌更多页面
 */
public class KaPaiMorePage extends Activity {
	/**
	 * Set only by setAdapter; later pages call notifyDataSetChanged on it, so page 1 must have
	 * arrived first.
	 */
	private TongYongList2Adapter tongyongAdapter;
	/**
	 * Backing list shared by the adapter and both loaders; entries are only ever appended.
	 */
	private List<NewsRaiders> tongyongList;
	private GridView gridView;
	private RelativeLayout noResult;
	private ImageView ivBack;
	private TextView tvTitle;
	/**
	 * Category id from the "sid" extra, used as typeid in requests and in search; it is 0 if the
	 * intent carries no extras.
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
	 * Whether the server has another page. It starts true, and a response missing the flag leaves
	 * the previous value in place.
	 */
	private boolean next = true;
	/**
	 * Page 1 comes from initData, so each load-more raises this before building its URL: 2, 3, and
	 * so on.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kapai_list_more);

		// Handler on the main looper, so queued missions run where views may be touched.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;

		tongyongList = new ArrayList<NewsRaiders>();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			sid = bundle.getInt("sid");
			title = bundle.getString("title");
		}

		// The extras are read first so initView can show the title; views are looked up before the
		// request and the listeners reference them.
		initView();
		initData("");
		initClick();

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Loads more only when a scroll state change leaves the final item visible, for
			// example position 39 of 40 items.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到最后一项时
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// 判断是否已在加载数据
					if (isStatus) {
						if (next) {
							isStatus = false;
							pageNo++;
							// Asks for 20 entries of this category at the raised page, for example
							// page=3 on the second load-more.
							String url = "http://assistant-api.example/index.php?m=Article&a=lists&pageSize=20&typeid="
									+ sid + "&page=" + pageNo;

							JsonObjectRequest jor = new JsonObjectRequest(url,
									null, new Response.Listener<JSONObject>() {

										@Override
										public void onResponse(
												final JSONObject response) {

											// 获取是否有下一页
											try {
												// Stored before the mission is posted, so the
												// mission knows whether to hide the footer.
												next = response
														.getBoolean("next");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											Message message = Message.obtain();
											message.obj = new MessageHandler.HandlerMission() {
												@Override
												public void exec() {
													// Parsed on the UI thread and appended to the list
													// the current adapter already wraps.
													tongyongList.addAll(NetAddress
															.getTujianData(response));

													// 判断是否还有了
													if (!next) {
														// The footer disappears once the server says no page
														// follows.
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
								// 2000 ms per attempt and 10 retries with no backoff growth, so at
								// most 11 attempts of 2 s each before onErrorResponse. Built once
								// so its retry count advances.
								private final RetryPolicy retryPolicy = new DefaultRetryPolicy(
										2000, 10, 1.0f);
								@Override
								public RetryPolicy getRetryPolicy() {
									return retryPolicy;
								}

							};
							// Marks the response as cacheable by the queue for this URL.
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
		// Adds this page to AppManager; finishActivity in onDestroy is the matching call.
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
	 * Posts a mission that hides the loading hint and shows the no-result panel while the grid is
	 * empty; the first-page and load-more error listeners use it.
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
				// Search is opened with this page's sid as typeid and "typeid" as type.
				Intent intent = new Intent(KaPaiMorePage.this, SearchPage.class);
				intent.putExtra("typeid", sid);
				intent.putExtra("type", "typeid");
				startActivity(intent);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is cast to NewsRaiders, and its title, litpic and aid are passed to the
				// detail screen.
				NewsRaiders data = (NewsRaiders) gridView
						.getItemAtPosition(position);
				Intent intent = new Intent(KaPaiMorePage.this,
						NewsDetailActivity.class);
				intent.putExtra("title", data.getTitle());
				intent.putExtra("litpic", data.getLitpic());
				intent.putExtra("aid", data.getAid());
				startActivity(intent);
			}
		});
	}

	/**
	 * First-page request; its response goes to setAdapter and its failure goes to errorLogView.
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

	/**
	 * Reads the flag at once, then posts the view work; the mission later reads the same next
	 * value.
	 */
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
				// A new adapter over the shared list; the load-more path keeps notifying this
				// instance.
				tongyongAdapter = new TongYongList2Adapter(KaPaiMorePage.this,
						tongyongList);

				// The footer appears only while more pages remain; otherwise its visibility is not
				// touched here.
				if (next) {
					loadMoreView.setVisibility(View.VISIBLE);
				}
				// A non-empty first page attaches the adapter and shows the grid; an empty one
				// shows the no-result panel and leaves the grid without an adapter.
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
		// Ends the analytics page and session pause, paired with onResume.
		MobclickAgent.onPageEnd("KaPaiMorePage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("KaPaiMorePage");
		MobclickAgent.onResume(this);
	}

}
