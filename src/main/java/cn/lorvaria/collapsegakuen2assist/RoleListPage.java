/*
 * Shows guide articles for one category id, passed in as the "sid" extra, in a grid that can be
 * filtered by keyword and is paged by scrolling. initData loads page 1, and the scroll listener
 * asks for the next page when the last cell is visible. Both paths append to tongyongList through
 * missions run on the main looper. The isStatus flag allows one page request at a time, and next
 * records whether the server reported more pages. Every request is tagged with this activity, so a
 * text edit can cancel the pending ones before it clears the list and reloads page 1. Back hides
 * the keyboard and closes the screen, search opens SearchPage, and a tap opens NewsDetailActivity.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.app.Activity;
import android.content.Context;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleListPage extends Activity {

	private GridView gridView;
	private RequestQueue mQueue;
	private Handler messageHandler;
	/**
	 * The one backing list shared by every adapter made here; initData wraps it in a new adapter
	 * on each load, and the scroll path only notifies the adapter.
	 */
	private List<NewsRaiders> tongyongList;
	private TongYongList2Adapter tongyongAdapter;

	/**
	 * False while a next-page request is out; it is set true again on success, on failure, or when
	 * an edit restarts the search.
	 */
	private boolean isStatus = true;// 當前ListView是否處于狀態
	/**
	 * Mirrors the "next" flag of the latest response; while it is false, scrolling requests no
	 * more pages.
	 */
	private boolean next = true;
	/**
	 * The last page requested; the first load is page 1, so the first scroll load asks for page 2.
	 */
	private int pageNo = 1;// 加載頁碼
	private int sid;
	/**
	 * Stored already URL-encoded, so scroll loads can append it as is; an empty value means no
	 * filter.
	 */
	private String keyword = "";
	private View loadingTishi;
	private RelativeLayout loadMoreView;
	private RelativeLayout noResult;

	private TextView tv_title;
	private ImageView ivBack, btn_search;
	private EditText et_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.role_list);

		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		tongyongList = new ArrayList<NewsRaiders>();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without the key, getInt yields 0, and 0 is then sent as the typeid.
			sid = bundle.getInt("sid");
		}
		initView();
		initData("");
		initClick();

		// 滚动到底部自动加载更多
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when the scroll state changes while the last row is on screen; with 20
				// items loaded, last visible position 19 equals 20 - 1.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& isStatus && next) {
					isStatus = false;
					// pageNo moves ahead before the request succeeds and back if it fails, so a
					// failed page is asked for again on the next scroll.
					pageNo++;
					// Example: with sid 5, pageNo 2 and an empty keyword, the query ends
					// "...typeid=5&page=2&keyword=".
					String url = "http://assist.api.example/index.php?m=Article&a=lists&pageSize=20&typeid="
							+ sid
							+ "&page="
							+ pageNo
							+ "&keyword="
							+ keyword;
					JsonObjectRequest jor = new JsonObjectRequest(url, null,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									try {
										next = response.getBoolean("next");
									} catch (JSONException e1) {
										e1.printStackTrace();
									}

									// 在這裏需要使用 Message 返回主線程執行
									Message message = Message.obtain();
									message.obj = new MessageHandler.HandlerMission() {
										@Override
										public void exec() {
											tongyongList
													.addAll(NetAddress
															.getTujianData(response));
											// When the server says no more pages, the footer is
											// hidden, and next stays false, so later scrolls do
											// nothing.
											if (!next) {
												loadMoreView
												.setVisibility(View.GONE);
											}
											tongyongAdapter
											.notifyDataSetChanged();
											// Reset inside the mission, after the rows are
											// appended, so a second scroll cannot start a request
											// before this page is shown.
											isStatus = true;
										}
									};
									messageHandler.sendMessage(message);
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									// The grid keeps its items; the failed page is asked for again.
									pageNo--;
									isStatus = true;
									errorLogView();
								}
							}) {
						// 2000 ms per attempt with up to 10 retries and a backoff multiplier
						// of 1.0, so each retry waits the same 2000 ms; built once so its retry
						// count advances.
						private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000,
								10, 1.0f);
						@Override
						public RetryPolicy getRetryPolicy() {
							return retryPolicy;
						}
					};
					// Tagged with this screen, so that a new search drops it.
					jor.setTag(RoleListPage.this);
					// Lets Volley serve a cached response for the same URL.
					jor.setShouldCache(true);
					mQueue.add(jor);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// Registered with AppManager here; onDestroy calls finishActivity with the same instance.
		AppManager.getAppManager().addActivity(this);
	}

	private void initView() {

		loadMoreView = (RelativeLayout) findViewById(R.id.layout_loading);
		gridView = (GridView) findViewById(R.id.grid_tongyong);
		noResult = (RelativeLayout) findViewById(R.id.tongyong_none_result_layout);
		loadingTishi = findViewById(R.id.loading_tishi);
		ivBack = (ImageView) findViewById(R.id.btn_back);
		et_search = (EditText) findViewById(R.id.et_search);
		btn_search = (ImageView) findViewById(R.id.btn_search);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("探险攻略");
	}

	/**
	 * Shared by the first-page and the next-page error paths; it posts to the main looper because
	 * it changes views.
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
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Closes the soft keyboard so it does not stay open over the previous screen.
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				RoleListPage.this.finish();
			}
		});

		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(RoleListPage.this, SearchPage.class);
				// The category id goes out as "typeid", together with the literal "typeid" under
				// "type".
				intent.putExtra("typeid", sid);
				intent.putExtra("type", "typeid");
				startActivity(intent);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(RoleListPage.this,
						NewsDetailActivity.class);
				// Reads through the attached adapter and casts to NewsRaiders, so it depends on
				// that adapter returning list items.
				NewsRaiders newsRaider = (NewsRaiders) gridView
						.getItemAtPosition(position);
				intent.putExtra("aid", newsRaider.getAid());
				intent.putExtra("title", newsRaider.getTitle());
				intent.putExtra("litpic", newsRaider.getLitpic());
				startActivity(intent);
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Trimmed, so a query of only spaces counts as empty.
				String str_search = et_search.getText().toString().trim();
				keyword = str_search;
				try {
					// URLEncoder uses form encoding, so "a b" becomes "a+b".
					keyword = URLEncoder.encode(keyword, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// Java must support UTF-8, so this branch is not expected to run; if it did,
					// keyword would keep the raw trimmed text.
					Log.e("", "");
				}

				// The requests still out for earlier edits are dropped.
				mQueue.cancelAll(RoleListPage.this);
				pageNo = 1;
				// Reset here because a cancelled page request delivers no callback, and nothing
				// else would set it back to true.
				isStatus = true;
				// Both branches clear the list and reload page 1; they differ only in passing ""
				// or the encoded keyword.
				if (str_search.equals("")) {
					// Each edit clears the list and reloads page 1.
					tongyongList.clear();
					initData("");
				} else {
					tongyongList.clear();
					initData(keyword);
				}
				// Null until the first successful load, because the adapter is only created in
				// initData's mission.
				if (tongyongAdapter != null) {
					tongyongAdapter.notifyDataSetChanged();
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
	 * The parameter hides the field; scroll loads use the field, and this method always asks for
	 * page 1 whatever pageNo holds.
	 */
	public void initData(String keyword) {
		String url = "http://assist.api.example/index.php?m=Article&a=lists&pageSize=20&page=1&typeid="
				+ sid + "&keyword=" + keyword;
		JsonObjectRequest jor = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// A missing "next" leaves the previous value, which decides whether
							// the footer is shown below.
							next = response.getBoolean("next");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								// Results are appended to the list the last edit cleared; the
								// requests of earlier edits were dropped.
								tongyongList
										.addAll(NetAddress.getTujianData(response));
								tongyongAdapter = new TongYongList2Adapter(
										RoleListPage.this, tongyongList);
								if (next) {
									loadMoreView.setVisibility(View.VISIBLE);
								} else {
									loadMoreView.setVisibility(View.GONE);
								}
								// The grid is attached only when there are results; otherwise the
								// previous adapter, already told of the cleared list, stays
								// attached while the no-result layout is shown.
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

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed first load needs no page rollback, because pageNo is not
						// changed here.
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
		// Tagged like the page requests, so an edit's cancelAll also drops a page-1 load still in
		// flight.
		jor.setTag(this);
		jor.setShouldCache(true);
		mQueue.add(jor);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs the addActivity call made in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng page tracking: onPageEnd here matches the onPageStart in onResume, under the same
		// name "RoleListPage".
		MobclickAgent.onPageEnd("RoleListPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RoleListPage");
		MobclickAgent.onResume(this);
	}

}
