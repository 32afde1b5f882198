package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.lorvaria.collapsegakuen2assist.data.NewsRaiders;
import stubserver.StubServer;

/** The grid lists started with sid and title, and PhoneassistCollection. */
public class GridPagesTest extends AppTestBase {

	@SuppressWarnings("unchecked")
	private static final Class<? extends Activity>[] GRIDS = new Class[] { VideoListPage.class, KZTJPage.class,
			KaPaiMorePage.class, TongYongListPage.class, RoleListPage.class, PetsCollectPage.class };
	@SuppressWarnings("unchecked")
	private static final Class<? extends Activity>[] SEARCHABLE = new Class[] { TongYongListPage.class,
			RoleListPage.class, PetsCollectPage.class };
	/** The grids but VideoListPage (whose paging and retries MenusTest runs). */
	private static final Class<? extends Activity>[] CATEGORY = Arrays.copyOfRange(GRIDS, 1, GRIDS.length);

	/** Category 4567 has 25 articles: page 1 holds 20 and says next, page 2 the other 5. */
	@Test
	public void gridLoadsPageByPageAndOpensTheTappedArticle() throws Exception {
		for (Class<? extends Activity> type : GRIDS) {
			Activity page = open(type, 4567);
			final GridView grid = grid(page);
			await(() -> grid.getCount() == 20);
			assertEquals(View.VISIBLE, page.findViewById(R.id.layout_loading).getVisibility());
			assertTrue(lastRequest().contains("typeid=4567"));
			if (page.findViewById(R.id.tv_title) != null && type != RoleListPage.class) {
				assertEquals("攻略大全", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
			}

			scrollToEnd(grid);
			await(() -> grid.getCount() == 25);
			assertTrue(lastRequest(), lastRequest().contains("typeid=4567") && lastRequest().contains("page=2"));
			assertEquals(View.GONE, page.findViewById(R.id.layout_loading).getVisibility());

			NewsRaiders first = (NewsRaiders) grid.getItemAtPosition(0);
			boolean shortTitles = type == KaPaiMorePage.class || type == RoleListPage.class;
			assertEquals(shortTitles ? "技能速查" : "全角色技能速查表", text(grid.getChildAt(0)));
			grid.performItemClick(grid.getChildAt(0), 0, 0);
			Intent detail = shadowOf(page).getNextStartedActivity();
			assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals("106", first.getAid());
			assertEquals(first.getAid(), detail.getStringExtra("aid"));
			assertEquals("全角色技能速查表", detail.getStringExtra("title"));
		}
	}

	/**
	 * Typed keywords go out UTF-8 form-encoded, filter the grid and start again at page 1 (the page
	 * counter and the footer too), a keyword with no hits empties it; PetsCollectPage's clear
	 * button brings the whole list back.
	 */
	@Test
	public void keywordFiltersTheGridFromPageOne() throws Exception {
		for (Class<? extends Activity> type : SEARCHABLE) {
			Activity page = open(type, 4567);
			final GridView grid = grid(page);
			EditText search = (EditText) page.findViewById(type == PetsCollectPage.class ? R.id.searched : R.id.et_search);
			await(() -> grid.getCount() == 20);
			scrollToEnd(grid);
			await(() -> grid.getCount() == 25);

			final View footer = page.findViewById(R.id.layout_loading);
			search.setText("攻略大全"); // 24 articles: 20, then 4 more
			await(() -> grid.getCount() == 20 && footer.getVisibility() == View.VISIBLE);
			search.setText("大全 第1"); // 第1篇 and 第10篇 to 第19篇: no next page
			await(() -> grid.getCount() == 11);
			assertTrue(lastRequest(), lastRequest().contains("keyword=%E5%A4%A7%E5%85%A8+%E7%AC%AC1"));
			assertEquals(View.GONE, footer.getVisibility());
			// no hits: the grid shows no cells of the last search, and a drag does not fail
			search.setText("无此文章");
			await(() -> noResult(page).getVisibility() == View.VISIBLE);
			assertEquals(0, grid.getCount());
			grid.smoothScrollBy(-200, 100);
			pass(500);
			assertEquals(0, grid.getChildCount());

			search.setText("攻略大全");
			await(() -> grid.getCount() == 20);
			final int sent = lists().size();
			scrollToEnd(grid);
			await(() -> lists().size() > sent);
			assertTrue(lastRequest(), lastRequest().contains("page=2") && lastRequest().contains("keyword=%E6%94%BB"));
			await(() -> grid.getCount() == 24);

			if (type == PetsCollectPage.class) {
				page.findViewById(R.id.btn_search).performClick();
				assertEquals("", search.getText().toString());
				await(() -> grid.getCount() == 20 && ((NewsRaiders) grid.getItemAtPosition(0)).getAid().equals("106"));
			}
		}
	}

	/**
	 * Scroll states at the grid's end while page 2 is on its way ask for it once; a failed page 2
	 * leaves the grid shown and is asked for again.
	 */
	@Test
	public void gridAsksOnceForAPageAndAgainAfterItFailed() throws Exception {
		for (Class<? extends Activity> type : CATEGORY) {
			Activity page = open(type, 4567);
			final GridView grid = grid(page);
			await(() -> grid.getCount() == 20);
			grid.setSelection(19);
			pass(100);
			AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
			offline();
			scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			await(MainPageTest::volleyIdle);
			assertEquals(type.getSimpleName(), View.GONE, noResult(page).getVisibility());
			StubServer.start();
			StubServer.reset();
			scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			await(() -> MainPageTest.volleyIdle() && grid.getCount() == 25);
			assertEquals(lists().toString(), 1, lists().size());
			assertTrue(lastRequest(), lastRequest().contains("page=2"));
		}
	}

	/** Keywords typed in quick succession: only the last one's results show. */
	@Test
	public void onlyTheLastTypedKeywordsResultsShow() throws Exception {
		for (Class<? extends Activity> type : SEARCHABLE) {
			Activity page = open(type, 4567);
			final GridView grid = grid(page);
			await(() -> grid.getCount() == 20);
			EditText search = (EditText) page.findViewById(type == PetsCollectPage.class ? R.id.searched : R.id.et_search);
			search.setText("攻略大全");
			search.setText("大全 第1");
			await(() -> MainPageTest.volleyIdle() && grid.getCount() == 11);
		}
	}

	/** Each grid's request to a server that keeps timing out gives up after its 10 retries. */
	@Test
	public void timingOutRequestsStopAfterTenRetries() throws Exception {
		java.net.ServerSocket hole = new java.net.ServerSocket(0); // takes the connections and never answers
		System.setProperty("http.proxyPort", String.valueOf(hole.getLocalPort()));
		for (Class<? extends Activity> type : CATEGORY) {
			MainApplication.queue.cancelAll(r -> true);
			open(type, 4567);
			List<Request<?>> sent = new ArrayList<Request<?>>();
			await(() -> {
				MainApplication.queue.cancelAll(r -> !r.isCanceled() && sent.add(r) && false);
				return !sent.isEmpty();
			});
			givesUpAfterTenRetries(sent.get(0));
		}
		hole.close();
	}

	/** An empty first page, a failed request and (PetsCollectPage) no network show the no-result layout. */
	@Test
	public void emptyOrFailedFirstPageShowsNoResult() throws Exception {
		for (Class<? extends Activity> type : GRIDS) {
			final Activity empty = open(type, 99999);
			await(() -> noResult(empty).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, empty.findViewById(R.id.loading_tishi).getVisibility());
			assertEquals(0, grid(empty).getCount());
		}
		offline();
		for (Class<? extends Activity> type : GRIDS) {
			final Activity failed = open(type, 4567);
			await(() -> noResult(failed).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, failed.findViewById(R.id.loading_tishi).getVisibility());
		}
		StubServer.start();
		StubServer.reset();

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		final Activity offline = open(PetsCollectPage.class, 4567);
		await(() -> noResult(offline).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, grid(offline).getVisibility());
		assertEquals(0, server.requests().size());
	}

	/** A last page (next false) keeps the footer hidden and scrolling asks for nothing more. */
	@Test
	public void noNextPageMeansNoFooterAndNoMoreRequests() throws Exception {
		for (Class<? extends Activity> type : GRIDS) {
			Activity page = open(type, 4569); // 8 videos
			final GridView grid = grid(page);
			await(() -> grid.getCount() == 8);
			assertEquals(View.GONE, page.findViewById(R.id.layout_loading).getVisibility());
			int sent = lists().size();
			scrollToEnd(grid);
			Thread.sleep(200);
			assertEquals(sent, lists().size());
		}
	}

	/** Up to 40 apps of type 31116; a row tap and a row's download button open its download URL. */
	@Test
	public void phoneassistListsTheAppsAndOpensTheirDownloads() throws Exception {
		PhoneassistCollection page = start(PhoneassistCollection.class, null);
		final ListView list = (ListView) page.findViewById(R.id.listview);
		await(() -> list.getCount() == 4);
		assertTrue(lastRequest().contains("m=android&a=lists&typeid=31116&pageSize=40"));
		assertEquals(View.GONE, page.findViewById(R.id.progress_list).getVisibility());

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent row = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, row.getAction());
		assertEquals("http://market.api.example/index.php?m=android&a=download&aid=502&token=t502", row.getDataString());

		list.getChildAt(2).findViewById(R.id.download_btn_xiazai).performClick();
		Intent button = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, button.getAction());
		assertEquals("http://market.example/index.php?m=android&a=download&aid=503&token=t503", button.getDataString());

		page.findViewById(R.id.btn_back).performClick();
		assertTrue(page.isFinishing());
	}

	private static Activity open(Class<? extends Activity> type, int sid) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("sid", sid)
				.putExtra("title", "攻略大全"));
	}

	private static GridView grid(Activity page) {
		return (GridView) page.findViewById(page instanceof PetsCollectPage ? R.id.grid_pets : R.id.grid_tongyong);
	}

	private static View noResult(Activity page) {
		return page.findViewById(page instanceof PetsCollectPage ? R.id.pets_none_result_layout
				: R.id.tongyong_none_result_layout);
	}

	/**
	 * The user flings the grid to its last cell; the grid reports its scroll states as it goes. The
	 * pictures' answers are all in first. Where every cell already shows, the grid has nothing to
	 * scroll and may report no state at all, so the drag's end is reported as the grid does on release.
	 */
	private static void scrollToEnd(GridView grid) throws Exception {
		await(MainPageTest::volleyIdle);
		grid.smoothScrollToPosition(grid.getCount() - 1);
		pass(2000);
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The text the view shows. */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		String text = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += text(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	/** The list requests the stand-in got, oldest first. */
	private List<String> lists() {
		List<String> lists = new ArrayList<String>();
		for (String r : server.requests()) {
			if (r.contains("a=lists")) {
				lists.add(r);
			}
		}
		return lists;
	}

	private String lastRequest() {
		List<String> lists = lists();
		return lists.isEmpty() ? "" : lists.get(lists.size() - 1);
	}
}
