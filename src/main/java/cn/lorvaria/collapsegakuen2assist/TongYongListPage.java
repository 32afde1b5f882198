/*
 * Lists articles of one type, given by the "sid" extra, in a grid with paged loading and a live
 * keyword search. initData fetches page 1, and setAdapter appends it to tongyongList and wraps
 * that list in a new adapter. The scroll listener fetches later pages into the same list and only
 * notifies the adapter. isStatus allows one later-page request at a time, and next, read from each
 * response, stops paging once the server reports no more. Network callbacks pass their UI work to
 * a handler on the main looper, and each request is tagged with the activity so a new search can
 * cancel those in flight.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TongYongListPage extends Activity {
	private RelativeLayout loadMoreView;
	private GridView gridView;
	private View loadingTishi;
	private RelativeLayout noResult;
	private int sid;
	private List<NewsRaiders> tongyongList;
	private TongYongListAdapter tongyongAdapter;
	/**
	 * True when no later-page request is running; cleared before one is sent, and set again when
	 * it finishes, fails or a new search starts.
	 */
	private boolean isStatus = true;
	private RequestQueue mQueue;
	private Handler messageHandler;
	/**
	 * The server's "next" flag from the latest response; while it is false the scroll listener
	 * sends nothing.
	 */
	private boolean next = true;
	private ImageView ivBack;
	private TextView tvTitle;
	private String title;
	private EditText et_search;
	/**
	 * Last page requested; it starts at 1 because initData always asks for page 1.
	 */
	private int pageNo = 1;
	/**
	 * URL-encoded search text appended to each later-page URL; empty means no filter.
	 */
	private String keyword = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongyong_list);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		tongyongList = new ArrayList<NewsRaiders>();
		// Without extras, sid stays 0 and title stays null.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			sid = bundle.getInt("sid");
			title = bundle.getString("title");
		}
		initView();
		initData("");
		initClick();
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// This runs on any scroll state change while the last item is visible, not only
				// when scrolling stops.
				if ((view.getLastVisiblePosition() == view.getCount() - 1)) {
					if (isStatus && next) {
						isStatus = false;
						// The page number is bumped before the request and lowered again if it
						// fails, so a failed page is asked for again on the next attempt.
						pageNo++;
						String url = "http://api.helper.example/index.php?m=Article&a=lists&pageSize=20&typeid="+sid+"&page="+ pageNo+"&keyword="+keyword;
						JsonObjectRequest jor = new JsonObjectRequest(url, null,new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(final JSONObject response) 
									{
										try {
											// A response without "next" leaves the previous value,
											// so paging goes on.
											next = response.getBoolean("next");
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
										Message message = Message.obtain();
										message.obj = new MessageHandler.HandlerMission() {

											@Override
											public void exec() {
												// Appends the page's items to tongyongList and then
												// notifies the current adapter; no new adapter is
												// built here.
												tongyongList
														.addAll(NetAddress
																.getTujianData(response));
												if (!next) {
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
										// The grid keeps its items; the failed page is asked for again.
										pageNo--;
										isStatus = true;
										errorLogView();
									}
								}){
									// 2000 ms timeout with up to 10 retries and no backoff
									// growth (multiplier 1.0); built once so its retry count advances.
									private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000,10,1.0f);
									@Override
									public RetryPolicy getRetryPolicy() {
										return retryPolicy;
									}
								};
						// Tagged with this screen, so that a new search drops it.
						jor.setTag(TongYongListPage.this);
						jor.setShouldCache(true);
						mQueue.add(jor);

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		
		AppManager.getAppManager().addActivity(this);
	}

	private void initView() {
		loadMoreView = (RelativeLayout) findViewById(R.id.layout_loading);
		gridView = (GridView) findViewById(R.id.grid_tongyong);
		noResult = (RelativeLayout) findViewById(R.id.tongyong_none_result_layout);
		loadingTishi = findViewById(R.id.loading_tishi);
		ivBack = (ImageView) findViewById(R.id.btn_back);
		et_search = (EditText)findViewById(R.id.et_search);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(title);
	}

	/**
	 * Both the first-page and later-page error paths end here, and the view change runs on the
	 * main thread through the handler.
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
				// Hides the keyboard before finishing, since the search field may still hold
				// focus.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				finish();
				
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the grid's adapter at the tapped position.
				NewsRaiders data = (NewsRaiders) gridView.getItemAtPosition(position);
				Intent intent = new Intent(TongYongListPage.this,
						NewsDetailActivity.class);
				intent.putExtra("aid", data.getAid());
				intent.putExtra("title", data.getTitle());
				startActivity(intent);
			}
		});
		
		// Each keystroke clears the list, drops the requests still out for earlier keystrokes and
		// restarts at page 1.
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The whole field is read on each change, not just the changed characters.
				String str_search=et_search.getText().toString().trim();
				keyword = str_search;
				try {
					// UTF-8 encoding lets spaces and non-ASCII text go into the query string; if
					// encoding fails, the raw trimmed text is kept.
					keyword = URLEncoder.encode(keyword, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					Log.e("", "");
				}
				tongyongList.clear();
				mQueue.cancelAll(TongYongListPage.this);
				// 新的搜索从第一页开始
				pageNo = 1;
				isStatus = true;
				if(tongyongAdapter != null){
					tongyongAdapter.notifyDataSetChanged();
				}
				// Empty text fetches the unfiltered first page; later pages read the encoded
				// keyword from the field.
				if(str_search.equals("")){
					initData("");
				}else{
					initData(keyword);	
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {	
			}
		});
	}

	/**
	 * Fetches page 1 for sid with an already-encoded keyword and sends the response to setAdapter
	 * and any failure to errorLogView. Unlike the scroll path, it leaves pageNo and isStatus
	 * unchanged.
	 */
	public void initData(String keyword) {
		String url = "http://api.helper.example/index.php?m=Article&a=lists&pageSize=20&page=1&typeid="+sid+"&keyword="+keyword;
		JsonObjectRequest jor = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						setAdapter(response);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						errorLogView();
					}
				}){
					// Built once so its retry count advances.
					private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000,10,1.0f);
					@Override
					public RetryPolicy getRetryPolicy() {
						return retryPolicy;
					}
				};
		jor.setTag(this);
		jor.setShouldCache(true);
		mQueue.add(jor);
	}

	/**
	 * Reads "next", then on the main thread appends the page to tongyongList and wraps the list in
	 * a new adapter. An empty result shows the no-result layout and does not put the new adapter
	 * on the grid.
	 */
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
				tongyongAdapter = new TongYongListAdapter(
						TongYongListPage.this, tongyongList);
				// The loading footer stays visible only while the server reports another page.
				if (next) {// 下一页有数据
					loadMoreView.setVisibility(View.VISIBLE);
				} else {
					loadMoreView.setVisibility(View.GONE);
				}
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

	/**
	 * Passes this activity to AppManager.finishActivity, pairing the addActivity call in onCreate.
	 */
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
	protected void onPause() {
		super.onPause();
		// Reported to analytics under the page name "RoleListPage", the same name onResume uses.
		MobclickAgent.onPageEnd("RoleListPage");
		MobclickAgent.onPause(this);
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RoleListPage");
		MobclickAgent.onResume(this);
	}

}
