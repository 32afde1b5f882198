/*
 * Shows the gift packs of one type id in a ListView that grows page by page. onCreateView builds
 * the list and requests page 1. The scroll listener asks for pageNo + 1 when the bottom shows and
 * next says another page exists. Each response goes through NetAddress.getCardGiftListData before
 * showData appends it. next, pageNo and isLoading are shared by the listener, loadData and the
 * callbacks, and isLoading stops a second request while one is in flight. Subclasses change only
 * the layout, through getLayoutId.
 */
package cn.lorvaria.collapsegakuen2assist.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.lorvaria.collapsegakuen2assist.MainApplication;
import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.adapter.GiftAdapter;
import cn.lorvaria.collapsegakuen2assist.data.GiftData;
import cn.lorvaria.collapsegakuen2assist.util.NetAddress;
import cn.lorvaria.collapsegakuen2assist.webinterface.GetDataBackcall;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 热门推荐礼包列表: 按参数 typeid 分页加载礼包, 有下一页时显示加载更多, 无数据时显示无结果.
 */
public class RecGiftFragment extends Fragment {
	private static final int PAGE_SIZE = 10;//每页条数

	private ListView listView;//礼包列表
	private View loadMoreView;//加载更多布局
	private View loadingTishi;//加载提示
	private View noResult;//无结果显示
	private List<GiftData> giftList;//礼包集合
	private GiftAdapter giftAdapter;//礼包适配器
	private int typeid;//礼包分类id
	/**
	 * Changed only in the success callback, so a failed page leaves it as is and the next scroll
	 * to the bottom asks for the same page again.
	 */
	private int pageNo = 1;//已加载的页码
	private boolean next = false;//是否有下一页
	private boolean isLoading = false;//是否正在请求

	/**
	 * 列表布局
	 */
	protected int getLayoutId() {
		// The layout returned must contain lv_gift, loading_tishi and tv_noResult, or the
		// findViewById calls below return null.
		return R.layout.rec_gift_list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		// Arguments must be set before the view is created; with no Bundle this throws
		// NullPointerException, and a Bundle without the key gives typeid 0.
		typeid = getArguments().getInt("typeid");

		listView = (ListView) view.findViewById(R.id.lv_gift);
		loadingTishi = view.findViewById(R.id.loading_tishi);
		noResult = view.findViewById(R.id.tv_noResult);
		// Inflated against listView only for its layout params and not attached; it becomes a
		// footer only while next is true.
		loadMoreView = inflater.inflate(R.layout.loadmore_gift, listView, false);

		giftList = new ArrayList<GiftData>();
		giftAdapter = new GiftAdapter(getActivity(), giftList, listView);
		listView.setAdapter(giftAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 滑到底部(加载更多布局可见)时请求下一页
				if (next && !isLoading && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					// Example: 10 rows plus the footer give totalItemCount 11. With rows 3 to 10
					// and the footer on screen, firstVisibleItem 3 + visibleItemCount 8 = 11 asks
					// for page pageNo + 1. onScroll keeps firing while the bottom stays visible,
					// so isLoading is what stops repeats.
					loadData(pageNo + 1);
				}
			}
		});

		// The first page is requested straight away; the scroll listener only ever asks for later
		// pages.
		loadData(1);
		return view;
	}

	/**
	 * 请求第 page 页礼包
	 */
	private void loadData(final int page) {
		// Set before the request is queued, so scroll events during the request can't queue the
		// same page again. showData and errorLogView both clear it.
		isLoading = true;
		// The uid is -1 when nobody has logged in; LoginActivity writes it under the same
		// preference name and key.
		int uid = getActivity().getSharedPreferences("collapsegakuen2assist",
				Context.MODE_PRIVATE).getInt("uid", -1);
		String url = NetAddress.getNewFullUrl("m=apizhushou&a=cardlist", new String[][] {
				{ "typeid", String.valueOf(typeid) },
				{ "page", String.valueOf(page) },
				{ "pagesize", String.valueOf(PAGE_SIZE) },
				{ "uid", String.valueOf(uid) } });
		JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The raw JSON goes to NetAddress.getCardGiftListData. Its success callback gets
				// an Object[] with the page's list at index 0 and the has-next flag at index 1.
				// Its error callback takes the same path as a network error.
				NetAddress.getCardGiftListData(new GetDataBackcall() {
					@SuppressWarnings("unchecked")
					@Override
					public void backcall(Object object) {
						Object[] result = (Object[]) object;
						next = (Boolean) result[1];
						// pageNo moves only here, after a page arrives. If page 2 succeeds, pageNo
						// becomes 2 and the next scroll asks for page 3.
						pageNo = page;
						showData((List<GiftData>) result[0]);
					}

					@Override
					public void errorBackcall(Object object) {
						errorLogView(page);
					}
				}, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				errorLogView(page);
			}
		}) {
			@Override
			public RetryPolicy getRetryPolicy() {
				// 2000 ms first timeout and up to 10 retries. With multiplier 1.0, Volley adds the
				// current timeout to itself on each retry, so timeouts grow 2000, 4000, 8000 ms
				// and so on before the error listener runs. Overriding the getter means
				// setRetryPolicy on this request has no effect.
				return new DefaultRetryPolicy(2000, 10, 1.0f);
			}
		};
		MainApplication.queue.add(jor);
	}

	/**
	 * 显示新加载的礼包 (Volley 在主线程回调)
	 */
	private void showData(List<GiftData> list) {
		// Appends rather than replaces, so pages accumulate in the list the adapter shares: a page
		// of 10 followed by another page of 10 gives 20 rows.
		giftList.addAll(list);
		giftAdapter.notifyDataSetChanged();
		loadingTishi.setVisibility(View.GONE);
		// Emptiness is judged on the whole list, so an empty later page keeps the earlier rows on
		// screen.
		if (giftList.isEmpty()) {
			listView.setVisibility(View.GONE);
			noResult.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			noResult.setVisibility(View.GONE);
		}
		if (next) {
			// The count check keeps the footer from being added twice when several pages in a row
			// report a next page.
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(loadMoreView, null, false);
			}
		} else {
			// On the last page the footer is removed; if it was never added, removeFooterView just
			// returns false.
			listView.removeFooterView(loadMoreView);
		}
		// Cleared last, once next and the footer are settled, so the next onScroll works from the
		// new state.
		isLoading = false;
	}

	/**
	 * 请求失败: 第一页失败显示无结果, 之后的页保留列表, 再次滑到底部时重试
	 */
	private void errorLogView(int page) {
		isLoading = false;
		if (page == 1) {
			loadingTishi.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			noResult.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page name is the runtime class's simple name, so LatestGiftFragment is reported
		// apart from RecGiftFragment.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}
}
