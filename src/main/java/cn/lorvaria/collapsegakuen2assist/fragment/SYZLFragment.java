/*
 * Shows a pull-to-refresh list of articles for one type id, fetched twenty per page from a JSON
 * endpoint with an optional keyword. onCreateView wires the pull-down listener and starts a first
 * load. setParams and pull-downs restart from page one, while the list footer asks for the next
 * page. Each GetDataTask only queues a Volley request. The reply becomes a mission posted to a
 * main-looper handler, which replaces or extends newsList and its adapter depending on whether the
 * task was a pull-down. pageNo, next, key and newsList are shared by all these paths.
 */
package cn.lorvaria.collapsegakuen2assist.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.lorvaria.collapsegakuen2assist.MainApplication;
import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.adapter.NewsRaidersAdapter;
import cn.lorvaria.collapsegakuen2assist.data.NewsRaiders;
import cn.lorvaria.collapsegakuen2assist.util.MessageHandler;
import cn.lorvaria.collapsegakuen2assist.util.NetAddress;
import cn.lorvaria.collapsegakuen2assist.util.ToastUtils;
import cn.lorvaria.collapsegakuen2assist.view.DropDownListView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The int constructor keeps its callers and puts the type id in the arguments, so the framework
 * rebuilds the fragment through the no-argument constructor with it; the lint check on the int
 * constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class SYZLFragment extends Fragment {
	private View view;
	private DropDownListView listView;
	private RelativeLayout loadMoreView;
	private NewsRaidersAdapter newsRaidersAdapter;
	private boolean isStatus = true;
	private List<NewsRaiders> newsList;
	private Handler messageHandler;
	private ProgressBar proLoading;

	/**
	 * Page the next request asks for. getUrl reads it when a task starts, and it advances only
	 * after a non-empty reply whose next flag is set.
	 */
	private int pageNo = 1;// 加载页数
	/**
	 * Last value of the reply's more-pages flag, written in the response listener before the
	 * posted mission reads it.
	 */
	private boolean next = false;
	private RelativeLayout layoutNoresult;
	/**
	 * Keyword kept from setParams so later pull-downs repeat the same search; it starts empty.
	 */
	private String key = "";

	private RelativeLayout noResult;
	private View loadingTishi;
	private RequestQueue mQueue;
	private int typeid;;

	public SYZLFragment() {
	}

	public SYZLFragment(int typeid) {
		Bundle arguments = new Bundle();
		arguments.putInt("typeid", typeid);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shiyongzl_list, container, false);
		typeid = getArguments().getInt("typeid");
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		newsList = new ArrayList<NewsRaiders>();

		initView();
		intData();
		// The first load runs in pull-down mode with an empty keyword, so its reply builds the
		// adapter.
		new GetDataTask(true, "").execute();

		return view;
	}

	private void initView() {
		listView = (DropDownListView) view.findViewById(R.id.listview);
		proLoading = (ProgressBar) view.findViewById(R.id.progress_list);

		layoutNoresult = (RelativeLayout) view
				.findViewById(R.id.news_none_result_layout);
	}

	private void intData() {
		listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
			@Override
			public void onDropDown() {
				pageNo = 1;
				// A pull-down keeps the keyword setParams gave.
				new GetDataTask(true, key).execute();
			}
		});

	}

	/**
	 * 接收关键字并从第一页重新加载
	 * 
	 * @param key 搜索关键字
	 */
	public void setParams(String key) {
		// Paging restarts at one before the new search. newsList is null until onCreateView has
		// run, hence the check before clearing it.
		pageNo = 1;
		this.key = key;
		if (newsList != null) {
			newsList.clear();
		}
		new GetDataTask(true, key).execute();
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<NewsRaiders>> {
		private boolean isDropDown;

		/**
		 * Shadows the fragment's field of the same name; getUrl and the footer listener built in
		 * exec both read this copy.
		 */
		private String key = "";

		public GetDataTask(boolean isDropDown, String key) {
			this.isDropDown = isDropDown;
			this.key = key;
		}

		@Override
		protected List<NewsRaiders> doInBackground(Void... params) {
			// The URL is fixed here with the current pageNo, so a later change to pageNo does not
			// alter this request.
			String raidersURL = getUrl(typeid, key);
			JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET, raidersURL,
					null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(final JSONObject response) {
							// object[0] holds the more-pages flag and object[1] the page's items;
							// both are cast below without a type check.
							final Object[] object = NetAddress.getNewsRaidersData(response);

							next = (boolean) object[0];
							Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {

								@Override
								public void exec() {
									if (next) {

										if (object[1] != null&&((List<NewsRaiders>) object[1]).size()>0) {

											pageNo++;
											layoutNoresult.setVisibility(View.GONE);
											if (isDropDown) {
												listView.setDropDownStyle(true);
												listView.setOnBottomStyle(true);

												listView.setOnBottomListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// A bottom click keeps the search term.
														new GetDataTask(false, key).execute();
													}
												});

												// A pull-down swaps in the reply's list object and a
												// new adapter, so rows from earlier pages are
												// dropped rather than kept.
												newsList = (List<NewsRaiders>) object[1];
												newsRaidersAdapter = new NewsRaidersAdapter(
														getActivity(),
														newsList, listView,1);
												listView.setAdapter(newsRaidersAdapter);
												SimpleDateFormat dateFormat = new SimpleDateFormat(
														"MM-dd HH:mm:ss");
												// Stamps the refresh header with the current
												// month-day and 24-hour time after 更新于.
												listView.onDropDownComplete("更新于"
														+ dateFormat
																.format(new Date()));
											} else {
												newsList.addAll((List<NewsRaiders>) object[1]);
												newsRaidersAdapter.notifyDataSetChanged();
												listView.onBottomComplete();
											}

										} else {
											// Reached when next is set but the page is null or
											// empty. The footer is closed as having no more, and
											// the no-result layout is shown.
											listView.setHasMore(false);
											listView.onBottomComplete();
											layoutNoresult.setVisibility(View.VISIBLE);
										}
									} else if (!isDropDown) {
										// The last page, loaded from the footer, is appended too.
										newsList.addAll((List<NewsRaiders>) object[1]);
										newsRaidersAdapter.notifyDataSetChanged();
										listView.setHasMore(false);
										listView.onBottomComplete();
									} else {
										// A single-page reply to a pull-down or setParams replaces
										// the list. The empty layout then follows whether any
										// items came back, and the footer is turned off.
										newsList = (List<NewsRaiders>) object[1];
										newsRaidersAdapter = new NewsRaidersAdapter(
												getActivity(), newsList,
												listView,1);
										listView.setAdapter(newsRaidersAdapter);
										layoutNoresult.setVisibility(newsList.isEmpty() ? View.VISIBLE : View.GONE);
										listView.setHasMore(false);
										listView.onBottomComplete();
									}
									// Runs after every branch above, so the first-load spinner is
									// hidden whichever case applied.
									proLoading.setVisibility(View.GONE);
								}
							};
							messageHandler.sendMessage(message);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {

								@Override
								public void exec() {
									proLoading.setVisibility(View.GONE);
									layoutNoresult.setVisibility(View.VISIBLE);
									// ends the footer's load and any pull-down refresh
									listView.onBottomComplete();
									ToastUtils.show(getActivity(), "请检查网络是否连接正常");
								}
							};
							messageHandler.sendMessage(message);
						}
					}) {
				// Built once so its retry count advances.
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10,
						1.0f);
				@Override
				public RetryPolicy getRetryPolicy() {
					return retryPolicy;
				}

			};
			jrequest.setShouldCache(true);
			mQueue.add(jrequest);
			// Returns at once with the current list. The real result arrives through the Volley
			// callbacks, and no onPostExecute reads this value.
			return newsList;
		}
	}

	private String getUrl(int typeid, String key) {
		// 关键字编码后再拼入查询参数
		String keyword = key;
		// A null key skips encoding, and the concatenation below then writes it as the text null.
		if (key != null) {
			try {
				keyword = URLEncoder.encode(key, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Example: pageNo 2, typeid 5 and key "a b" encode to …&page=2&arcenumid=5&keyword=a+b,
		// since URLEncoder turns a space into a plus sign.
		String url = "http://api.example/index.php?m=Article&a=lists&pageSize=20&page="
				+ pageNo + "&arcenumid=" + typeid + "&keyword=" + keyword;
		return url;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page under this fragment's name, paired with onPageStart in onResume.
		MobclickAgent.onPageEnd("SYZLFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SYZLFragment");
	}

}
