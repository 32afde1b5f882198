/*
 * Uses adapters and paging fragments that no activity hosts here, the way a caller would. The GQ
 * and KZ tab adapters go into a bare ViewPager inside a plain FragmentActivity: host builds the
 * activity, pager attaches the adapter, and tab selects a page and waits for its grid. The
 * KaPaiListAdapter row test checks the short title and the picture request. The BbsReplyAdapter
 * test checks that only the logged-in user's comments can be deleted, and only after the server
 * succeeds. Results are read from views, toasts and the server's request log.
 */
package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.lorvaria.collapsegakuen2assist.adapter.BbsReplyAdapter;
import cn.lorvaria.collapsegakuen2assist.adapter.KaPaiListAdapter;
import cn.lorvaria.collapsegakuen2assist.adapter.PagerSlidingTabGQAdapter;
import cn.lorvaria.collapsegakuen2assist.adapter.PagerSlidingTabKZAdapter;
import cn.lorvaria.collapsegakuen2assist.data.Comment;
import cn.lorvaria.collapsegakuen2assist.data.NewsRaiders;

/** Parts no screen hosts yet, used the way a caller would use them. */
public class UnhostedPartsTest extends AppTestBase {

	@Test
	public void gqTabsLoadTheirCategoriesAndTheFirstPagesOn() throws Exception {
		FragmentActivity activity = host();
		ViewPager pager = pager(activity, new PagerSlidingTabGQAdapter(activity.getSupportFragmentManager()));
		final GridView grid = tab(pager, 0);
		// The first page holds 20 rows, which matches pageSize=20 in the page-2 URL checked below.
		assertEquals(20, grid.getAdapter().getCount());
		// The loading footer is looked up in the grid's parent; it must be visible while more
		// pages may follow.
		View more = ((View) grid.getParent()).findViewById(R.id.layout_loading);
		assertEquals(View.VISIBLE, more.getVisibility());
		grid.setSelection(19);
		pass(100);
		// Row 19 is the last of the 20 rows, so the listener will see the last row on screen.
		assertEquals(19, grid.getLastVisiblePosition());
		// the user's fling ends at the last row
		ReflectionHelpers.<AbsListView.OnScrollListener>getField(grid, "mOnScrollListener")
				.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The IDLE state is sent straight to the grid's private listener; the page-2 request then
		// adds 5 rows, 20 + 5 = 25, and the test expects the footer gone afterwards.
		await(() -> grid.getAdapter().getCount() == 25);
		assertEquals("关卡一 第25篇", titles(grid.getAdapter()).get(24));
		assertEquals(View.GONE, more.getVisibility());
		assertTrue(server.requests().contains(
				"GET http://newsapi.example/index.php?m=Article&a=lists&pageSize=20&typeid=31392&page=2"));

		String[] names = { "关卡二", "关卡三", "关卡四" };
		for (int i = 1; i < 4; i++) {
			// Tabs 1 to 3 map to names[i - 1], and each tab's first row title begins with its
			// category and " 第".
			assertTrue(titles(tab(pager, i).getAdapter()).get(0).startsWith(names[i - 1] + " 第"));
		}
	}

	@Test
	public void kzTabsLoadTheirCategories() throws Exception {
		FragmentActivity activity = host();
		ViewPager pager = pager(activity, new PagerSlidingTabKZAdapter(activity.getSupportFragmentManager()));
		assertTrue(titles(tab(pager, 0).getAdapter()).get(0).startsWith("副本攻略 第"));
		assertTrue(titles(tab(pager, 1).getAdapter()).get(0).startsWith("活动攻略 第"));
	}

	@Test
	public void kaPaiRowsShowTheShortTitleAndThePictureUnderTheBaseUrl() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		KaPaiListAdapter adapter = new KaPaiListAdapter(activity, Arrays.asList(
				new NewsRaiders("1", "卡片 火龙", "火龙", "", "", "kapai/1.jpg", "")));
		View row = adapter.getView(0, null, null);
		assertEquals("火龙", ((TextView) row.findViewById(R.id.tv_tongyong_title)).getText().toString());
		final ImageView icon = (ImageView) row.findViewById(R.id.iv_tongyong_icon);
		// The picture arrives asynchronously, so the test waits for a drawable before checking the
		// request log.
		await(() -> icon.getDrawable() != null);
		assertTrue(server.requests().contains("GET http://db.example/kapai/1.jpg"));
	}

	@Test
	public void ownCommentsAloneCanBeDeletedAndGoOnlyWhenTheServerDidIt() throws Exception {
		// Logged in as user 2, "player2", who wrote comments 11 and 99.
		login(2, "player2");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Comment> comments = new ArrayList<Comment>(Arrays.asList(
				new Comment(11, "player2", "2024-06-01 09:40:00", "看你缺不缺输出"),
				new Comment(12, "tester", "2024-06-01 09:41:00", "同意"),
				new Comment(99, "player2", "2024-06-01 09:42:00", "不存在的评论")));
		// The two trailing 1s come back as tid=1&pid=1 in the delete URL checked below.
		final BbsReplyAdapter adapter = new BbsReplyAdapter(activity, comments, 1, 1);
		// Row 1 was written by "tester", so its delete icon stays GONE.
		assertEquals(View.GONE, adapter.getView(1, null, null).findViewById(R.id.iv_bbs_comment_delete).getVisibility());

		confirmDelete(adapter, 0);
		final List<Request<?>> sent = new ArrayList<Request<?>>();
		// Main-looper tasks run one at a time, up to ten, until the delete request reaches
		// Volley's queue. The cancelAll filter records each delete request in sent but returns
		// false, so it only looks into the queue and cancels nothing.
		for (int i = 0; i < 10 && sent.isEmpty(); i++) { // the tap's task sends the delete; its answer waits
			shadowOf(Looper.getMainLooper()).runOneTask();
			MainApplication.queue.cancelAll(r -> r.getUrl().contains("deletecomment") && sent.add(r) && false);
		}
		givesUpAfterTenRetries(sent.get(0)); // a delete that times out is retried at most 10 times
		// A successful delete removes the comment from the list passed in, so the count goes from
		// 3 to 2 and comment 12 moves to index 0.
		await(() -> adapter.getCount() == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(12, comments.get(0).getId());
		assertTrue(server.requests().contains(
				"GET http://bbs.forum.example/api/zhushouapi.php?action=deletecomment&id=11&tid=1&pid=1"));

		confirmDelete(adapter, 1); // comment 99: the server has none, so it stays
		// On failure the toast appears and the row count stays at 2.
		await(() -> "删除失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, adapter.getCount());
	}

	private static void confirmDelete(BbsReplyAdapter adapter, int position) {
		// A fresh row view is built for the position, and its delete icon must be visible before
		// it is tapped.
		View delete = adapter.getView(position, null, null).findViewById(R.id.iv_bbs_comment_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// The positive button of the newest dialog confirms the delete.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static FragmentActivity host() {
		return Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	private static ViewPager pager(FragmentActivity activity, FragmentPagerAdapter adapter) {
		ViewPager pager = new ViewPager(activity);
		// FragmentPagerAdapter names and places its fragments by the container's id, so the pager
		// needs a real, unique id.
		pager.setId(View.generateViewId());
		activity.setContentView(pager);
		pager.setAdapter(adapter);
		return pager;
	}

	/** Shows tab i and waits for its grid to fill. */
	private static GridView tab(ViewPager pager, int i) throws Exception {
		pager.setCurrentItem(i, false);
		// The pager switches without animation; pass(50) runs before the fragment's view is read.
		pass(50);
		final Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
		await(() -> page.getView() != null
				&& ((GridView) page.getView().findViewById(R.id.grid_tongyong)).getAdapter() != null);
		return (GridView) page.getView().findViewById(R.id.grid_tongyong);
	}

	/** The titles of the article rows (header and footer views left out). */
	private static List<String> titles(ListAdapter adapter) {
		List<String> titles = new ArrayList<String>();
		// A null adapter yields an empty list, and only NewsRaiders items are kept, which skips
		// header and footer views.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof NewsRaiders) {
				titles.add(((NewsRaiders) adapter.getItem(i)).getTitle());
			}
		}
		return titles;
	}
}
