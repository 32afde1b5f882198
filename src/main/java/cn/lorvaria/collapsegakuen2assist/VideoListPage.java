/*
 * Shows a grid of articles for the category id passed in the launching intent as "sid", with
 * "title" in the header. onCreate requests page 1 through initData. setAdapter parses the reply,
 * appends it to tongyongList and builds the grid adapter. A scroll listener then fetches further
 * pages into the same list while the server's "next" flag stays true. Network callbacks never
 * touch views directly: each wraps its UI work in a MessageHandler.HandlerMission and sends it to
 * messageHandler.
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

import cn.lorvaria.collapsegakuen2assist.adapter.VideosAdapter;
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

public class VideoListPage extends Activity{

	private ImageView ivBack,btn_search;
	private GridView gridView;
	private VideosAdapter tongyongAdapter;
	private TextView tvTitle;
	private RelativeLayout noResult;
	private View loadingTishi;
	/**
	 * One list shared by the adapter and both loaders; every page is appended here, so the adapter
	 * sees new items after notifyDataSetChanged.
	 */
	private List<NewsRaiders> tongyongList;
	private RequestQueue mQueue;

	private int sid;
	private String title;
	private RelativeLayout loadMoreView;

	/**
	 * Built on the main looper, so missions sent from network callbacks are handled on the UI
	 * thread's looper.
	 */
	private Handler messageHandler;
	private boolean isStatus = true;
	/**
	 * Last page requested; initData always fetches page 1, so the first scroll load asks for page
	 * 2.
	 */
	private int pageNo = 1;

	/**
	 * Mirrors the server's "next" flag. It starts true, so paging is allowed until a reply says
	 * otherwise, and it keeps its old value if a reply lacks the key.
	 */
	private boolean next = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos_list);
		messageHandler = new MessageHandler(Looper.getMainLooper());

		mQueue = MainApplication.queue;
		tongyongList = new ArrayList<NewsRaiders>();
		// Without extras, sid stays 0 and title stays null, so the request uses typeid=0 and the
		// header text is empty.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			sid = bundle.getInt("sid");
			title = bundle.getString("title");
		}

		// initView must run first, because initData's callbacks, initClick and the scroll listener
		// below all use the views it looks up.
		initView();
		initData("");
		initClick();

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page once the last item is visible
				if (view.getLastVisiblePosition() == (view.getCount() - 1) && isStatus && next) {
					isStatus = false;
					// Example: with 20 items loaded, last visible position 19 equals count-1, so
					// pageNo goes from 1 to 2 and page=2 is requested.
					pageNo++;

					String url = "http://api.example/index.php?m=Article&a=lists&pageSize=20&typeid=" + sid + "&page=" + pageNo;
					JsonObjectRequest jor = new JsonObjectRequest(url, null,	new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) {
							try {
								// A missing or non-boolean "next" is only logged, leaving the flag
								// as it was.
								next = response.getBoolean("next");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									// New items are appended rather than replacing the list. When
									// the server reports no further pages, the loading footer is
									// hidden.
									tongyongList.addAll(NetAddress.getTujianData(response));
									if(!next){
										loadMoreView.setVisibility(View.GONE);
									}
									tongyongAdapter.notifyDataSetChanged();
									isStatus = true;
								}
							};
							messageHandler.sendMessage(message);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// the failed page is asked for again on the next scroll
							pageNo--;
							isStatus = true;
							errorLogView();
						};
					}){
						// Timeout 2000 ms, up to 10 retries and backoff multiplier 1.0, in
						// Volley's argument order; initData uses the same policy. Built once so
						// its retry count advances.
						private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000,10,1.0f);
						@Override
						public RetryPolicy getRetryPolicy() {
							return retryPolicy;
						}

					};
					jor.setShouldCache(true);
					mQueue.add(jor);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		AppManager.getAppManager().addActivity(this);
	};
	
	private void initView() {
		loadMoreView = (RelativeLayout)findViewById(R.id.layout_loading);
		gridView = (GridView) findViewById(R.id.grid_tongyong);
		noResult = (RelativeLayout)findViewById(R.id.tongyong_none_result_layout);
		loadingTishi = findViewById(R.id.loading_tishi);
		ivBack = (ImageView)findViewById(R.id.btn_back);
		btn_search = (ImageView)findViewById(R.id.btn_search);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(title);
	}

	/**
	 * Used by both loaders on failure: it hides the loading hint and shows the no-result layout,
	 * also through messageHandler.
	 */
	public void errorLogView(){
		Message message = Message.obtain();
		message.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				loadingTishi.setVisibility(View.GONE);
				noResult.setVisibility(View.VISIBLE);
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
			public void onClick(View V) {
				Intent intent = new Intent(VideoListPage.this,SearchPage.class);
				intent.putExtra("typeid", sid);
				intent.putExtra("type", "typeid");
				startActivity(intent);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Adapter items are NewsRaiders; the detail screen receives its title, litpic and
				// aid.
				NewsRaiders data = (NewsRaiders) gridView
						.getItemAtPosition(position);
				Intent intent = new Intent(VideoListPage.this,
						NewsDetailActivity.class);
				intent.putExtra("title", data.getTitle());
				intent.putExtra("litpic", data.getLitpic());
				intent.putExtra("aid", data.getAid());
				startActivity(intent);
			}
		});
	}

	/**
	 * Always fetches page 1 of the category; success goes to setAdapter and failure goes to
	 * errorLogView.
	 */
	public void initData(String keyword){
		String url = "http://api.example/index.php?m=Article&a=lists&pageSize=20&page=1&typeid="+ sid;
		JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						setAdapter(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						errorLogView();
					};
				}){
					private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000,10,1.0f);
					@Override
					public RetryPolicy getRetryPolicy() {
						return retryPolicy;
					}

				};
		jor.setShouldCache(true);
		mQueue.add(jor);
	}

	private void setAdapter(final JSONObject response) {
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
				// A new VideosAdapter is built over the shared list here. Later pages reuse it
				// through notifyDataSetChanged instead.
				tongyongAdapter = new VideosAdapter(VideoListPage.this, tongyongList);
				if(next){
					// The footer becomes visible only when more pages exist; the paging callback
					// hides it again once "next" turns false.
					loadMoreView.setVisibility(View.VISIBLE);
				}
				// An empty first page shows the no-result layout and leaves the grid without an
				// adapter.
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
		// onPageEnd here pairs with onPageStart in onResume under the same page name, so Umeng
		// times this screen.
		MobclickAgent.onPageEnd("VideoListPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("VideoListPage");
		MobclickAgent.onResume(this);
	}
}
