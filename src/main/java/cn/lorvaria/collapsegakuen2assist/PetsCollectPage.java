/*
 * Shows a grid of entries for one category, sid from the intent, filtered by a keyword typed into
 * a search box. Each text change calls getNetData, which clears the grid, cancels this screen's
 * pending requests and asks for the first page. A scroll-state change while the last cell is
 * visible asks for the next page, and that page is appended. Both kinds of request share pageNo,
 * next, keywprd and the isStatus guard, and both post their view changes to the main looper
 * through MessageHandler. The first search runs from initData with an empty keyword, but only when
 * NetTool reports a connection.
 */
package cn.lorvaria.collapsegakuen2assist;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.lorvaria.collapsegakuen2assist.adapter.PetsCollectAdapter;
import cn.lorvaria.collapsegakuen2assist.data.NewsRaiders;
import cn.lorvaria.collapsegakuen2assist.util.MessageHandler;
import cn.lorvaria.collapsegakuen2assist.util.NetAddress;
import cn.lorvaria.collapsegakuen2assist.util.NetTool;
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

/**
 * 
 * 图鉴列表
 *
 */
public class PetsCollectPage extends BaseActivity {
	private ImageView ivBack;
	private Button btn_search;
	private GridView gridView;
	private PetsCollectAdapter petscollectAdapter;
	private List<NewsRaiders> petscollectList;
	private RequestQueue mQueue;
	private Handler messageHandler;
	private View loadingTishi;
	private RelativeLayout loadMoreView, noResult;
	/**
	 * Category id sent as typeid; it stays 0 when the intent has no extras.
	 */
	private int sid;
	/**
	 * Guard that stops a second page request while one is pending; it is set back to true when the
	 * reply or the error arrives, or when a new search drops the request.
	 */
	private boolean isStatus = true;
	/**
	 * Server flag for more pages; paging stops once it is false, until a later search reply sets
	 * it again.
	 */
	private boolean next = true;
	/**
	 * Last page requested; the first search counts as page 1, so the first scroll load asks for
	 * page 2.
	 */
	private int pageNo = 1;
	private EditText et_search;
	/**
	 * URL-encoded keyword of the current search; when it is empty, the keyword parameter is sent
	 * with no value.
	 */
	private String keywprd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pets_list);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		petscollectList = new ArrayList<NewsRaiders>();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			sid = bundle.getInt("sid");
		}
		initView();
		initData();
		initClick();
		// Paging lives in this listener, which fires on every scroll-state change but loads only
		// under the condition below.
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Needs the last adapter position on screen, no page request pending and more
				// pages on the server; for example, with 20 cells position 19 must be visible.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && isStatus == true && next == true){
					isStatus = false;
					// Counted up before the request and back down if it fails, so the next try
					// asks for that page again.
					pageNo++;
					String url = "http://assistapi.example/index.php?m=Article&a=lists&pageSize=20&typeid=" + sid
							+ "&page=" + pageNo + "&keyword=" + keywprd;
					JsonObjectRequest jor = new JsonObjectRequest(url, null,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(final JSONObject response) {
									// A missing or non-boolean next leaves the old value, and the
									// page is still appended.
									try {
										next = response.getBoolean("next");
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									Message message = Message.obtain();
									message.obj = new MessageHandler.HandlerMission() {
										@Override
										public void exec() {
											// The list is changed inside the UI task, on the main
											// thread, just before the adapter is notified.
											petscollectList.addAll(NetAddress.getTujianData(response));
											if (next == false) {
												loadMoreView.setVisibility(View.GONE);
											}
											petscollectAdapter.notifyDataSetChanged();
											// Released only after the page is in the grid, so
											// scrolling while the request is out cannot start
											// another one.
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
							}){
						// Built once so its retry count advances.
						private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);
						@Override
						public RetryPolicy getRetryPolicy(){
							return retryPolicy;
						}
					};
					// Tagged with this screen, so that a new search drops it.
					jor.setTag(PetsCollectPage.this);
					jor.setShouldCache(true);
					mQueue.add(jor);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void initView() {
		loadMoreView = (RelativeLayout) findViewById(R.id.layout_loading);
		gridView = (GridView) findViewById(R.id.grid_pets);
		noResult = (RelativeLayout) findViewById(R.id.pets_none_result_layout);
		loadingTishi = findViewById(R.id.loading_tishi);
		ivBack = (ImageView) findViewById(R.id.btn_back);
		et_search = (EditText) findViewById(R.id.searched);
		btn_search = (Button) findViewById(R.id.btn_search);
	}

	/**
	 * The connectivity check runs on a new thread; with a connection the first search is queued
	 * from that thread, otherwise a no-result view is posted to the main thread.
	 */
	private void initData() {
		new Thread() {
			public void run() {
				if (NetTool.isConnecting(PetsCollectPage.this)) {
					getNetData(keywprd);
				} else {
					Message msg = Message.obtain();
					msg.obj = new MessageHandler.HandlerMission() {

						@Override
						public void exec() {
							gridView.setVisibility(View.GONE);
							loadingTishi.setVisibility(View.GONE);
							noResult.setVisibility(View.VISIBLE);
						}

					};
					messageHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Starts a new search: clears results, drops the requests still out for the last one and
	 * resets to page 1. The keyword must already be URL-encoded, as it goes into the URL as is.
	 */
	public void getNetData(final String keywprd) {
		// petscollectList is the list given to the adapter, so clearing it and notifying empties
		// the grid before the new reply arrives.
		petscollectList.clear();
		// Volley delivers neither a reply nor an error for cancelled requests, so isStatus is
		// reset here instead of waiting for them.
		mQueue.cancelAll(this);
		isStatus = true;
		if (petscollectAdapter != null) {
			petscollectAdapter.notifyDataSetChanged();
		}
		// remember the current keyword so that paging continues the same search
		this.keywprd = keywprd;
		pageNo = 1;
		// The first page is requested with no page parameter.
		String url = "http://assistapi.example/index.php?m=Article&a=lists&pageSize=20&typeid=" + sid + "&keyword="
				+ keywprd;
		JsonObjectRequest jor = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject response) {
						try {
							next = response.getBoolean("next");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								petscollectList.addAll(NetAddress.getTujianData(response));
								// A new adapter is built each time, but it is only attached when
								// it has items; an empty result leaves the old grid adapter, already
								// told of the cleared list, in place.
								petscollectAdapter = new PetsCollectAdapter(
										PetsCollectPage.this, petscollectList);
								// The loading footer shows only while more pages remain.
								if(next ==true){
									loadMoreView.setVisibility(View.VISIBLE);
								}else{
									loadMoreView.setVisibility(View.GONE);
								}
								if (!petscollectAdapter.isEmpty()) {
									gridView.setAdapter(petscollectAdapter);
									gridView.setVisibility(View.VISIBLE);
									loadingTishi.setVisibility(View.GONE);
									noResult.setVisibility(View.GONE);
								}else{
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
						// isStatus was already reset when this search began, so only the views
						// change here.
						errorLogView();
					}
				}){
			// Built once so its retry count advances.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10,1.0f);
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
	 * Shared by both kinds of request on failure; it hides the loading hint and bases the
	 * no-result view on what the grid holds.
	 */
	public void errorLogView() {
		Message message = Message.obtain();
		message.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				loadingTishi.setVisibility(View.GONE);
				// shown only while the grid holds nothing, so a failed later page keeps the loaded ones
				noResult.setVisibility(petscollectList.isEmpty() ? View.VISIBLE : View.GONE);
			}
		};
		messageHandler.sendMessage(message);
	}

	private void initClick() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				PetsCollectPage.this.finish();
			}
		});

		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text goes through the TextWatcher below, which starts a new search
				// with an empty keyword.
				et_search.setText("");
			}
		});

		// Captured once so the hint can be put back when focus leaves the field.
		final String hint = et_search.getHint().toString();
		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {

				if (hasFocus) {
					et_search.setHint(null);
				} else {
					et_search.setHint(hint);
				}

			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Each cell's item is a NewsRaiders, whose aid, title and litpic are passed to the
				// detail screen.
				NewsRaiders data = (NewsRaiders) gridView
						.getItemAtPosition(position);
				Intent intent = new Intent(PetsCollectPage.this,
						NewsDetailActivity.class);
				intent.putExtra("aid", data.getAid());
				intent.putExtra("title", data.getTitle());
				intent.putExtra("litpic", data.getLitpic());
				startActivity(intent);
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Trimmed before encoding, so a keyword of only spaces is sent as empty.
				String str_search = et_search.getText().toString().trim();
				// Every keystroke starts a new first-page search, dropping the requests of the
				// earlier ones.
				getNetData(initEncode(str_search));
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
	 * Encodes in UTF-8 form encoding, so spaces become + and non-ASCII letters become %XX bytes;
	 * for example, "red fox" becomes "red+fox". If the encoding fails, it returns an empty
	 * keyword.
	 */
	private String initEncode(String keyword) {
		String keywordEncode = "";
		try {
			keywordEncode = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			keywordEncode = "";
			Log.e("", "");
		}
		return keywordEncode;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the Umeng page and session tracking started in onResume.
		MobclickAgent.onPageEnd("PetsCollectPage");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PetsCollectPage");
		MobclickAgent.onResume(this);
	}
}
