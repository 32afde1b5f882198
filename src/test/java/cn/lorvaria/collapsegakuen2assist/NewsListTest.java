package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUiAutomation;

import cn.lorvaria.collapsegakuen2assist.data.NewsRaiders;
import cn.lorvaria.collapsegakuen2assist.fragment.NewsListPageFragment;
import cn.lorvaria.collapsegakuen2assist.fragment.SYZLFragment;
import cn.lorvaria.collapsegakuen2assist.view.DropDownListView;

/**
 * Checks the paged article lists, NewsListPage and the two list fragments, which all show a
 * DropDownListView filled from the stub server's categories. The helpers count rows net of the
 * header and footer, fetch the footer's button, and inject raw touch events to pull the header
 * down. requests counts list requests by query fragment, so repeated loads of one page can be told
 * apart. The tests cover the first page, load-more, pull-to-refresh, an empty category, network
 * failure, and keyword filtering through setParams. offline cuts the network, and the last test
 * restarts the StubServer after each round.
 */
public class NewsListTest extends AppTestBase {

	/** NewsListPage with the extras GudegFragmentone gives. */
	static NewsListPage open(int typeid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsListPage.class);
		intent.putExtra("typeid", typeid);
		// The title is a fixed label that no assert here reads.
		intent.putExtra("title", "最新更新");
		intent.putExtra("type", "typeid");
		return start(NewsListPage.class, intent);
	}

	/** The rows the list shows (header and footer left out). */
	private static int rows(DropDownListView list) {
		ListAdapter a = list.getAdapter();
		// Returns -1 while no adapter is set, so a wait on an exact positive count keeps waiting.
		// Example: with one header and one footer, 22 adapter items mean 20 rows.
		return a == null ? -1 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String title(DropDownListView list, int row) {
		// Adapter positions count the header first, so with one header, row 0 is adapter position
		// 1.
		return ((NewsRaiders) list.getAdapter().getItem(row + list.getHeaderViewsCount())).getTitle();
	}

	private static View footer(DropDownListView list, int id) {
		ListAdapter a = list.getAdapter();
		// The footer is the adapter's last item, and getView on it yields the layout that holds
		// the load-more button.
		return a.getView(a.getCount() - 1, null, list).findViewById(id);
	}

	/** A finger on the screen at the view's left edge, y px below its top. */
	private static void touch(View v, int action, float y) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		long now = SystemClock.uptimeMillis();
		// The x offset of 50 px keeps the touch inside the list rather than on its edge.
		MotionEvent e = MotionEvent.obtain(now, now, action, at[0] + 50, at[1] + y, 0);
		ShadowUiAutomation.injectInputEvent(e);
		e.recycle();
	}

	/** A finger drags the list down from its top and lets go. */
	private static void pullDown(DropDownListView list) {
		touch(list, MotionEvent.ACTION_DOWN, 5);
		// Moves in 20 px steps from 25 to 1485 px, 74 move events in all, before the finger lifts
		// at 1500.
		for (int y = 25; y <= 1500; y += 20) {
			touch(list, MotionEvent.ACTION_MOVE, y);
		}
		touch(list, MotionEvent.ACTION_UP, 1500);
	}

	private int requests(String part) {
		int n = 0;
		for (String r : server.requests()) {
			// Only list requests (a=lists) that contain the fragment are counted, so two loads of
			// the same page give 2.
			n += r.contains("a=lists") && r.contains(part) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void pagesPullsDownAndOpensTheTappedArticle() throws Exception {
		NewsListPage page = open(4565);
		final DropDownListView list = (DropDownListView) page.findViewById(R.id.listview);
		await(() -> rows(list) == 20);
		assertEquals("夏季版本更新内容一览", title(list, 0));
		Button more = (Button) footer(list, R.id.drop_down_list_footer_button);
		assertEquals("加载更多", more.getText().toString());

		// the footer appends page 2, the last one (next false): 27 rows, "no more"
		more.performClick();
		await(() -> rows(list) == 27);
		// Exactly one page-2 request shows that the footer tap loaded once.
		assertEquals(1, requests("page=2&typeid=4565"));
		assertEquals("没有更多了", more.getText().toString());
		assertFalse(more.isEnabled());

		// pulling the header down reloads page 1
		pullDown(list);
		await(() -> rows(list) == 20);
		// Two page-1 requests: the first open and the refresh.
		assertEquals(2, requests("page=1&typeid=4565"));
		// The header is adapter item 0; after a refresh its second text line carries the update
		// time.
		TextView updated = (TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.drop_down_list_header_second_text);
		assertTrue(updated.getText().toString().startsWith("更新于"));
		// The refresh re-enables the footer that the last page had disabled.
		assertTrue(more.isEnabled());

		// position 1 is the first row: the header comes first
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("aid"));
		assertEquals("夏季版本更新内容一览", detail.getStringExtra("title"));
	}

	@Test
	public void aSinglePageAnEmptyPageAndANetworkError() throws Exception {
		NewsListPage single = open(33688);
		DropDownListView list = (DropDownListView) single.findViewById(R.id.listview);
		// Category 33688 fits in one page of 6 rows, so its footer starts disabled.
		await(() -> rows(list) == 6);
		Button more = (Button) footer(list, R.id.drop_down_list_footer_button);
		assertEquals("没有更多了", more.getText().toString());
		assertFalse(more.isEnabled());
		pullDown(list);
		// The request is awaited before the rows, because the row count is 6 both before and after
		// the refresh.
		await(() -> requests("page=1&typeid=33688") == 2);
		await(() -> rows(list) == 6);

		NewsListPage empty = open(999);
		View none = empty.findViewById(R.id.news_none_result_layout);
		await(() -> none.getVisibility() == View.VISIBLE);
		// 0 rather than -1: the adapter is set even when the category is empty.
		assertEquals(0, rows((DropDownListView) empty.findViewById(R.id.listview)));

		NewsListPage paged = open(4565);
		DropDownListView list3 = (DropDownListView) paged.findViewById(R.id.listview);
		await(() -> rows(list3) == 20);
		// From here on, every request fails.
		offline();
		// a failed load-more or refresh ends its loading state
		View more3 = footer(list3, R.id.drop_down_list_footer_button);
		more3.performClick();
		await(() -> "请检查网络是否连接正常".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed load-more, the footer is enabled again rather than stuck in its loading
		// state.
		assertTrue(more3.isEnabled());
		ShadowToast.reset();
		pullDown(list3);
		await(() -> "请检查网络是否连接正常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, list3.findViewById(R.id.drop_down_list_header_progress_bar).getVisibility());
		// A page first opened offline shows its no-result layout, toasts, and hides its first-load
		// spinner.
		NewsListPage offline = open(4565);
		View none2 = offline.findViewById(R.id.news_none_result_layout);
		await(() -> none2.getVisibility() == View.VISIBLE);
		assertEquals("请检查网络是否连接正常", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, offline.findViewById(R.id.progress_list).getVisibility());
	}

	private static DropDownListView show(FragmentActivity host, Fragment f) throws Exception {
		// The fragment goes into the activity's content view. Its list exists only once the
		// fragment's view has been created, hence the wait on getView.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		await(() -> f.getView() != null);
		return (DropDownListView) f.getView().findViewById(R.id.listview);
	}

	@Test
	public void fragmentListsTakeAKeywordThroughSetParams() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		NewsListPageFragment news = new NewsListPageFragment(4565);
		final DropDownListView list = show(host, news);
		await(() -> rows(list) == 20);
		assertEquals("夏季版本更新内容一览", title(list, 0));

		// a keyword starts at page 1 again; the footer's next page keeps it
		news.setParams("最新更新");
		// Checking the first title keeps the wait from passing on the 20 rows of the earlier,
		// unfiltered load.
		await(() -> rows(list) == 20 && title(list, 0).startsWith("最新更新"));
		footer(list, R.id.drop_down_list_footer_button).performClick();
		// The keyword has 22 hits, so page 2 adds 2 rows.
		await(() -> rows(list) == 22);
		for (int i = 0; i < 22; i++) {
			assertTrue(title(list, i), title(list, i).startsWith("最新更新 第"));
		}
		// the no-result layout of an empty search goes again when a search has hits
		news.setParams("无此文章");
		View newsNone = news.getView().findViewById(R.id.news_none_result_layout);
		await(() -> newsNone.getVisibility() == View.VISIBLE);
		news.setParams("最新更新");
		await(() -> rows(list) == 20);
		// A search with hits must hide the no-result layout again.
		assertEquals(View.GONE, newsNone.getVisibility());

		SYZLFragment cards = new SYZLFragment(1718);
		final DropDownListView list2 = show(host, cards);
		// Category 1718 holds 6 cards, and the keyword narrows them to the single card whose title
		// contains it.
		await(() -> rows(list2) == 6);
		cards.setParams("第2篇");
		await(() -> rows(list2) == 1);
		assertEquals("卡片图鉴·上 第2篇", title(list2, 0));
		cards.setParams("无此文章");
		View none = cards.getView().findViewById(R.id.news_none_result_layout);
		await(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(0, rows(list2));
		cards.setParams("第2篇");
		await(() -> rows(list2) == 1);
		assertEquals(View.GONE, none.getVisibility());
	}

	@Test
	public void listFragmentsSendTheKeywordWholeAndEndAFailedRefresh() throws Exception {
		// Both fragment types go through the same failure check, each in a fresh host activity.
		for (Fragment f : new Fragment[] { new NewsListPageFragment(4565), new SYZLFragment(1718) }) {
			final DropDownListView list = show(Robolectric.buildActivity(FragmentActivity.class).setup().get(), f);
			await(() -> rows(list) > 0);
			if (f instanceof NewsListPageFragment) {
				// a keyword with "&" reaches the server whole: no article has it
				((NewsListPageFragment) f).setParams("最新更新 & 活动");
				View none = f.getView().findViewById(R.id.news_none_result_layout);
				await(() -> rows(list) == 0 && none.getVisibility() == View.VISIBLE);
			}
			offline();
			pullDown(list);
			await(() -> "请检查网络是否连接正常".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.GONE, list.findViewById(R.id.drop_down_list_header_progress_bar).getVisibility());
			ShadowToast.reset();
			// A new stub server is started and assigned to server, so the next fragment in the
			// loop can load again.
			server = stubserver.StubServer.start();
		}
	}
}
