/*
 * Shows a paged list of news entries of one type, fetched as JSON over the network and optionally
 * filtered by a keyword. Each load runs a GetDataTask, which builds the URL from the current
 * pageNo, typeid and keyword and queues a Volley GET. The success and error listeners wrap their
 * view updates in a HandlerMission and send it to a handler on the main looper. A pull-down, the
 * first load or setParams starts at page 1 and replaces the list and adapter, while the footer's
 * load-more appends the next page to the same list. The parsed "more pages" flag decides whether
 * the bottom loader stays active.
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
 * Suppressed because the fragment is also built through a constructor that takes typeid; typeid
 * travels in the arguments, so a fragment the system recreates through the no-argument constructor
 * comes back with it.
 */
@SuppressLint("ValidFragment")
public class NewsListPageFragment extends Fragment {

	private View view;

	private Handler messageHandler;

	private RequestQueue mQueue;

	private DropDownListView listView;
	private ProgressBar proLoading;
	private RelativeLayout loadMoreView;

	private NewsRaidersAdapter newsRaidersAdapter;
	private List<NewsRaiders> newsList;

	private boolean isStatus = true;
	/**
	 * Page the next load asks for. It starts at 1 and advances only after a non-empty page that
	 * has more pages after it; getUrl reads it when the task runs.
	 */
	private int pageNo = 1;
	/**
	 * Set from the first element of the parsed response; true when the server reports further
	 * pages.
	 */
	private boolean next = false;
	private int typeid;
	/**
	 * Keyword sent as the query filter; it stays empty until setParams replaces it.
	 */
	private String key = "";

	private View loadingTishi;
	private RelativeLayout noResult;
	private RelativeLayout layoutNoresult;

	public NewsListPageFragment() {
	}

	public NewsListPageFragment(int typeid) {
		Bundle arguments = new Bundle();
		arguments.putInt("typeid", typeid);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.news_list_fragment, container, false);
		// typeid comes from the arguments rather than a field, so an instance the system recreates
		// reads the same value.
		typeid = getArguments().getInt("typeid");

		// The network listeners send their HandlerMission objects to this handler, which is bound
		// to the main looper, so the view changes are made through it.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		newsList = new ArrayList<NewsRaiders>();

		initView();
		intData();

		// The first load asks for page 1 with no keyword and takes the drop-down path, so it
		// builds the adapter.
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
				// A pull-down restarts at page 1 with the keyword setParams gave; the URL is built
				// from pageNo when the task runs, so this reset must happen before execute.
				pageNo = 1;
				new GetDataTask(true, key).execute();
			}
		});

	}

	/**
	 * fragment重用时设置加载参数
	 * 
	 * @param key
	 */
	public void setParams(String key) {
		// Resetting the page and clearing the list before the new task starts means results for a
		// new keyword begin from the first page.
		this.pageNo = 1;
		this.key = key;
		if (this.newsList != null) {
			this.newsList.clear();
		}
		new GetDataTask(true, key).execute();
	}

	/**
	 * isDropDown selects between replacing the list with a new adapter and appending to the
	 * existing one.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<NewsRaiders>> {
		private boolean isDropDown;
		private String key;

		public GetDataTask(boolean isDropDown, String key) {
			this.isDropDown = isDropDown;
			this.key = key;
		}

		@Override
		protected List<NewsRaiders> doInBackground(Void... params) {

			// The URL is built in the background when the task runs, so it uses whatever pageNo
			// holds at that moment.
			String raidersURL = getUrl(typeid, key);

			JsonObjectRequest jrequest = new JsonObjectRequest(
					Request.Method.GET,
					raidersURL,
					null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							final Object[] object = NetAddress
									.getNewsRaidersData(response);
							// The casts read object[0] as the "more pages" flag and object[1] as
							// that page's list of entries.
							next = (Boolean) object[0];

							Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									if (next) {
										if (object[1] != null
												&& ((List<NewsRaiders>) object[1])
														.size() > 0) {
											// Advancing the page only here means that, for
											// example, after page 1 loads with more to follow, the
											// footer asks for page 2.
											pageNo++;
											layoutNoresult.setVisibility(View.GONE);
											if (isDropDown) {
												listView.setDropDownStyle(true);
												listView.setOnBottomStyle(true);
												// The footer listener is installed again on each
												// refresh that finds more pages.
												listView.setOnBottomListener(new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														// Load-more keeps the keyword that setParams gave.
														new GetDataTask(false,
																key).execute();
													}
												});
												// The page's list becomes the backing list, and the
												// new adapter replaces the old one.
												newsList = (List<NewsRaiders>) object[1];
												newsRaidersAdapter = new NewsRaidersAdapter(
														getActivity(),
														newsList, listView, 1);
												listView.setAdapter(newsRaidersAdapter);
												SimpleDateFormat format = new SimpleDateFormat(
														"MM-dd HH:mm:ss");
												// The refresh label shows the time of the update,
												// formatted as month-day hours:minutes:seconds.
												listView.onDropDownComplete("更新于"
														+ format
																.format(new Date()));
											} else {
												newsList.addAll((List<NewsRaiders>) object[1]);
												newsRaidersAdapter
														.notifyDataSetChanged();
												listView.onBottomComplete();
											}

										} else {
											// More pages were reported but this page is empty, so
											// the bottom loader stops and the no-result layout is
											// shown.
											listView.setHasMore(false);
											listView.onBottomComplete();
											layoutNoresult
													.setVisibility(View.VISIBLE);
										}
									} else if (!isDropDown) {
										// The last page, loaded from the footer, is appended
										// too and the bottom loader is turned off.
										newsList.addAll((List<NewsRaiders>) object[1]);
										newsRaidersAdapter.notifyDataSetChanged();
										listView.setHasMore(false);
										listView.onBottomComplete();
									} else {

										// When there are no further pages, this page
										// replaces the list and the bottom loader is turned off.
										newsList = (List<NewsRaiders>) object[1];
										newsRaidersAdapter = new NewsRaidersAdapter(
												getActivity(), newsList,
												listView, 1);
										listView.setAdapter(newsRaidersAdapter);
										// The no-result layout is visible only when this final
										// page holds no entries.
										layoutNoresult.setVisibility(newsList.isEmpty() ? View.VISIBLE : View.GONE);

										listView.setHasMore(false);
										listView.onBottomComplete();
									}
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
				// Each attempt times out after 2000 ms, with up to 10 retries; a backoff of
				// 1.0 keeps every retry at 2000 ms. Built once so its retry count advances.
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(
						2 * 1000, 10, 1.0f);
				@Override
				public RetryPolicy getRetryPolicy() {
					return retryPolicy;
				}
			};
			// The request is marked for Volley's response cache.
			jrequest.setShouldCache(true);

			// The request runs asynchronously on the shared queue. Results reach the views only
			// through the listeners above.
			mQueue.add(jrequest);

			// No onPostExecute is defined, so this return value is not used.
			return newsList;
		}
	}

	private String getUrl(int typeid, String key) {
		// The keyword is UTF-8 URL-encoded before it joins the query.
		try {
			key = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The query asks for 20 items per page. For example, pageNo 2, typeid 5 and keyword "a b"
		// give page=2&typeid=5&keyword=a+b, since URLEncoder turns a space into "+".
		return "http://zhushouapi.lorvaria.cn/index.php?m=Article&a=lists&pageSize=20&page="
				+ pageNo + "&typeid=" + typeid + "&keyword="+key;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics page start here pairs with the page end in onPause, both under the class
		// name.
		MobclickAgent.onPageStart("NewsListPageFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsListPageFragment");
	}
}
