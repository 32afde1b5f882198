package cn.lorvaria.collapsegakuen2assist.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cn.lorvaria.collapsegakuen2assist.MainApplication;
import cn.lorvaria.collapsegakuen2assist.NewsDetailActivity;
import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.adapter.TongYongListAdapter;
import cn.lorvaria.collapsegakuen2assist.data.NewsRaiders;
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
 * The int constructor keeps its callers and puts the type id in the arguments, so the framework
 * rebuilds the fragment through the no-argument constructor with it; the lint check on the int
 * constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class SPFragment extends Fragment {
	private View view;
	private RelativeLayout loadMoreView;
	private TongYongListAdapter tongyongAdapter;
	private boolean isStatus = true;
	private List<NewsRaiders> tongyongList;
	private Handler messageHandler;
	private GridView gridView;
	private boolean next = true;
	private int pageNo = 1;// 加载页数
	private RelativeLayout noResult;
	private View loadingTishi;
	private RequestQueue mQueue;
	private int typeid;;
	public SPFragment() {
	}
	public SPFragment(int typeid) {
		Bundle arguments = new Bundle();
		arguments.putInt("typeid", typeid);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.shiyong2_list, container, false);
		typeid = getArguments().getInt("typeid");

		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		tongyongList = new ArrayList<NewsRaiders>();
		initView();
		initData();
		initClick();

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when the last row is visible, no load is marked in
				// flight, and the server's last reply said more pages exist.
				if (view.getLastVisiblePosition() == -1 + view.getCount()
						&& isStatus && next) {
					// The flag is set back to true when the reply or the error arrives, so no
					// second request goes out while this one is pending.
					isStatus = false;
					// The page number moves forward before the request is sent; a failed request
					// moves it back, so that page is asked for again on the next scroll.
					pageNo++;
					String url = "http://api.example/index.php?m=Article&a=lists&pageSize=20&arcenumid="
							+ typeid + "&page=" + pageNo;
					JsonObjectRequest jor = new JsonObjectRequest(url,
							null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(final JSONObject response) {

							try {
								// If "next" is missing or not a boolean, the exception is only
								// printed and the value from the previous page stays in effect.
								next = response.getBoolean("next");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							Message message = Message.obtain();
							// The list and adapter are changed only inside this mission, which the
							// handler runs on the main looper, not on the network callback thread.
							message.obj = new MessageHandler.HandlerMission() {

								@Override
								public void exec() {
									tongyongList.addAll(NetAddress
											.getTujianData(response));
									if (!next) {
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
							pageNo--;
							isStatus = true;
							errorLogView();
						}
					}) {
						// Two-second timeout, up to ten retries, backoff multiplier 1.0, so
						// each retry waits the same two seconds; built once so its retry count
						// advances.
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

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		return view;
	}

	private void initView() {
		loadMoreView = (RelativeLayout) view.findViewById(R.id.layout_loading);
		gridView = (GridView) view.findViewById(R.id.grid_tongyong);
		noResult = (RelativeLayout) view
				.findViewById(R.id.tongyong_none_result_layout);
		loadingTishi = view.findViewById(R.id.loading_tishi);
	}

	private void initClick() {

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewsRaiders data = (NewsRaiders) gridView
						.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),NewsDetailActivity.class);
				intent.putExtra("title", data.getTitle());
				intent.putExtra("litpic", data.getLitpic());
				intent.putExtra("aid", data.getAid());
				startActivity(intent);
			}
		});
	}

	public void initData() {
		// The first page is fixed at page=1 here; later pages are built by the scroll listener
		// from pageNo.
		String url = "http://api.example/index.php?m=Article&a=lists&pageSize=20&page=1&arcenumid=" + typeid;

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
								tongyongList.addAll(NetAddress.getTujianData(response));
								// The adapter exists only after the first reply is handled, so the
								// scroll path relies on this having run before it calls
								// notifyDataSetChanged.
								tongyongAdapter = new TongYongListAdapter(
										getActivity(), tongyongList);
								if(next){
									loadMoreView.setVisibility(View.VISIBLE);
								}
								// An empty first page shows the no-result layout and never
								// attaches the adapter to the grid.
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
		jor.setShouldCache(true);
		mQueue.add(jor);
	}

	/**
	 * Used for both the first load and later pages: a failure hides the loading hint, and the
	 * no-result layout shows only while the grid holds no items.
	 */
	public void errorLogView() {
		Message message = Message.obtain();
		message.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				loadingTishi.setVisibility(View.GONE);
				noResult.setVisibility(tongyongList.isEmpty() ? View.VISIBLE : View.GONE);
			}
		};
		messageHandler.sendMessage(message);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports the page under its own name, as onResume does.
		MobclickAgent.onPageEnd("SPFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SPFragment");
	}

}
