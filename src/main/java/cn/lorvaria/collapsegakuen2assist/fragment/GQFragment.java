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
 * The int constructor keeps its callers; typeid travels in the arguments, so a fragment the system
 * recreates through the no-argument constructor gets it back. The annotation silences the lint check
 * on the int constructor.
 */
@SuppressLint("ValidFragment")
public class GQFragment extends Fragment {
	private View view;//根视图
	private RelativeLayout loadMoreView;//加载更多布局
	private GridView gridView;//列表
	private boolean isStatus = true;//判断是否获取数据
	private boolean next = true;//判断是否加载更多
	private int typeid;//分类id
	private int pageNo=1;//页码

	private RequestQueue mQueue;//缓存网络请求集合变量
	private Handler messageHandler;//处理异步消息的变量
	private List<NewsRaiders> tongyongList;//数据分类集合
	private TongYongListAdapter tongyongAdapter;//数据分类适配器
	private RelativeLayout noResult;//无结果显示布局
	private View loadingTishi;//加载提示
	public GQFragment() {
	}
	public GQFragment(int typeid) {
		Bundle arguments = new Bundle();
		arguments.putInt("typeid", typeid);
		setArguments(arguments);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.guanqia_list,
				container, false);
		typeid = getArguments().getInt("typeid");

		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;//赋值缓存网络请求集合
		tongyongList = new ArrayList<NewsRaiders>();

		initView();
		initData();
		initClick();
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Loads the next page only when the last row is visible, no request is marked in
				// flight, and the server's last answer said more pages exist.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && isStatus && next) {
					// isStatus is set back to true when the answer or the error arrives, so it
					// guards the whole time the request is pending.
					isStatus = false;
					// pageNo is raised before the request is sent and lowered again on error,
					// so a failed page is asked for again on the next scroll.
					pageNo = pageNo + 1;
					String url = "http://newsapi.example/index.php?m=Article&a=lists&pageSize=20&typeid="
							+typeid+"&page="+pageNo;
					JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(final JSONObject response) {//返回数据
							try {
								// If "next" is missing, the exception leaves next at its earlier
								// value, so paging keeps going as before.
								next = response.getBoolean("next");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Volley callbacks may run off the UI thread, so the list and view
							// changes are posted as a task to a handler on the main looper.
							final Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									// Appends to the shared list that the adapter from initData
									// already holds, so notifyDataSetChanged picks the new rows
									// up. This relies on initData having created the adapter
									// first.
									tongyongList.addAll(NetAddress.getTujianData(response));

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
							pageNo = pageNo - 1;
							isStatus = true;
							errorLogView();
						}
					}){
						// A 2000 ms timeout, up to 10 retries, and a backoff multiplier of
						// 1.0, so every retry waits the same 2000 ms; built once so its retry
						// count advances.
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
		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		loadMoreView = (RelativeLayout) view.findViewById(R.id.layout_loading);
		gridView = (GridView) view.findViewById(R.id.grid_tongyong);
		noResult = (RelativeLayout) view.findViewById(R.id.tongyong_none_result_layout);
		loadingTishi = view.findViewById(R.id.loading_tishi);
	}

	/**
	 * 设置点击事件
	 */
	private void initClick() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewsRaiders data = (NewsRaiders)gridView.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
				intent.putExtra("title",data.getTitle());
				intent.putExtra("litpic",data.getLitpic());
				intent.putExtra("aid",data.getAid());
				startActivity(intent);
			}
		});
	}


	/**
	 * 獲取数据
	 */
	public void initData() {
		// The first page is always page 1, and scrolling later asks for page 2 onward. Both URLs
		// ask for 20 items per page.
		String url = "http://newsapi.example/index.php?m=Article&a=lists&pageSize=20&page=1"+"&typeid="+typeid;
		JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(final JSONObject response) {//返回数据
				try {
					// next decides whether the load-more footer is shown and whether scrolling
					// fetches again.
					next = response.getBoolean("next");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				final Message message = Message.obtain();
				message.obj = new MessageHandler.HandlerMission() {
					@Override
					public void exec() {

						tongyongList.addAll(NetAddress.getTujianData(response));
						// The adapter is built here, on the first response. Before this it is
						// null, so the scroll path's notifyDataSetChanged depends on this having
						// run.
						tongyongAdapter = new TongYongListAdapter(getActivity(), tongyongList);

						if (next) {
							loadMoreView.setVisibility(View.VISIBLE);
						}
						// An empty first page shows the no-result layout, and the grid never gets
						// an adapter.
						if (!tongyongAdapter.isEmpty()) {
							gridView.setAdapter(tongyongAdapter);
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
		jor.setShouldCache(true);
		mQueue.add(jor);

	}

	/**
	 * 网络请求失败设置
	 */
	public void errorLogView() {
		// Posted to the main looper like the success path, since the error listener's thread is
		// not assumed. Any failed request replaces the loading hint; the no-result layout shows
		// only while the grid holds no items, so a failed later page leaves the loaded ones.
		final Message message = Message.obtain();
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
		// The page name reported here does not match this class name; onResume uses the same name,
		// so the start and end events stay paired.
		MobclickAgent.onPageEnd("KZFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("KZFragment");
	}

}
