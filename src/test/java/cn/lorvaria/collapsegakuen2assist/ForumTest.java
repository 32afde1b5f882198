/*
 * Drives the forum screens end to end: BbsPage's board with its header counts, load-more footer,
 * pull-down refresh, share and follow buttons; BbsDetailPage's floors, picture grids and reply
 * box; and BbsFatiePage's new-thread form. Each test opens a page, waits for its loaded state,
 * acts on views, then checks visibility, toasts, started intents and the request strings the
 * server recorded. Login state is switched between steps with login(uid, name), and uid 99 is the
 * user whose follow and post the tests expect the server to refuse with "请先登录".
 */
package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.lorvaria.collapsegakuen2assist.data.BbsData;
import cn.lorvaria.collapsegakuen2assist.usemanager.LoginActivity;
import cn.lorvaria.collapsegakuen2assist.view.DropDownListView;

public class ForumTest extends AppTestBase {

	/** BbsPage with the extras the guide's forum entry (GudgeFragmentwo) gives, its first page loaded. */
	private static BbsPage openBoard() throws Exception {
		// Starts the board for fid 273 and returns only once its first page has loaded.
		return loaded(start(BbsPage.class, new Intent(RuntimeEnvironment.getApplication(), BbsPage.class).putExtra("fid", 273)));
	}

	private static BbsPage loaded(final BbsPage page) throws Exception {
		// A loaded board has 20 threads on its first page and a non-empty title. Waiting for the
		// rows alone could return before the header has been filled.
		await(() -> threads(page) == 20 && text(page, R.id.tv_bbs_title).length() > 0);
		return page;
	}

	private static DropDownListView list(BbsPage page) {
		return (DropDownListView) page.findViewById(R.id.bbs_listview);
	}

	private static int threads(BbsPage page) {
		ListView list = list(page);
		ListAdapter a = list.getAdapter();
		// The adapter count includes the pull-down header and load-more footer rows; subtracting
		// them leaves only threads. For example, 22 rows with 1 header and 1 footer give 20. A
		// null adapter, before the first load, counts as 0.
		return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger pulling the top of the list far down and letting go. */
	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 0, 400, 2000 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// All three events share down time t and are 50 ms apart. At x 50 the y values 0, 400,
			// 2000 drag the list far down before the ACTION_UP releases it.
			MotionEvent ev = MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0);
			list.onTouchEvent(ev);
			ev.recycle();
		}
	}

	/** Clicks the view and tells whether the app queued any request meanwhile (each call takes a sequence number). */
	private static boolean queuesRequest(View button) {
		// getSequenceNumber both reads and advances the queue's counter. With no request in
		// between, the second call yields exactly before + 1; any request the click adds takes a
		// number and pushes it higher.
		int before = MainApplication.queue.getSequenceNumber();
		button.performClick();
		return MainApplication.queue.getSequenceNumber() != before + 1;
	}

	/**
	 * Counts the recorded requests that contain part. A test can then check that a URL went out at
	 * least once, whatever reloads or retries also sent it.
	 */
	private int requests(String part) {
		int n = 0;
		for (String r : server.requests()) {
			n += r.contains(part) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void boardShowsHeaderPagesThreadsSharesAndOpensTheTappedThread() throws Exception {
		final MainPage main = start(MainPage.class, null);
		await(() -> main.findViewById(R.id.layout_kptj) != null);
		// Enters the board from the main page's tile rather than with extras, so the test also
		// covers the fid the main page passes on.
		main.findViewById(R.id.layout_kptj).performClick();
		pass(300);
		final BbsPage page = loaded(follow(main, BbsPage.class));
		assertEquals("综合讨论区", text(page, R.id.tv_bbs_title));
		// Header figures from the board's info answer: followers, topics and today's posts.
		assertEquals("121", text(page, R.id.tv_guanzhu_num));
		assertEquals("24", text(page, R.id.tv_zhuti_num));
		assertEquals("4", text(page, R.id.tv_jinri_num));
		assertTrue(requests("action=list&fid=273&pageSize=20&page=1") > 0);

		// load more: the last 4 threads, then no more
		page.findViewById(R.id.drop_down_list_footer_button).performClick();
		// The board has 24 threads: page 1 gives 20 and page 2 the last 4. After that the footer
		// button is disabled because no further page exists.
		await(() -> threads(page) == 24);
		assertTrue(requests("action=list&fid=273&pageSize=20&page=2") > 0);
		assertFalse(page.findViewById(R.id.drop_down_list_footer_button).isEnabled());

		// pull-down reloads from page 1
		pullDown(list(page));
		// A pull-down reloads from page 1, so the count falls from 24 back to 20.
		await(() -> threads(page) == 20);

		// share
		page.findViewById(R.id.iv_bbs_list_share).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		// Sharing goes through a chooser, so the real ACTION_SEND intent is carried inside its
		// EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("forum-273-1.html"));

		// the first row under the pull-down header is the latest thread (tid 1)
		ListView list = list(page);
		assertEquals(1, list.getHeaderViewsCount());
		// Position 0 is the pull-down header, so position 1 is the first thread.
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(BbsDetailPage.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getExtras().getInt("tid"));
	}

	/** A failed load-more or refresh ends its loading state, so the user can try again. */
	@Test
	public void failedLoadsEndTheirLoadingState() throws Exception {
		BbsPage page = openBoard();
		offline();
		View more = page.findViewById(R.id.drop_down_list_footer_button);
		more.performClick();
		// Offline, the load-more click must end in the network-error toast.
		await(() -> "请检查网络是否连接正常".equals(ShadowToast.getTextOfLatestToast()));
		// The footer button is enabled again after the failure, so the user can retry.
		assertTrue(more.isEnabled());
		// Clears the first toast so the next wait can only match the toast from the failed
		// refresh.
		ShadowToast.reset();
		pullDown(list(page));
		await(() -> "请检查网络是否连接正常".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed refresh the header's progress bar is hidden.
		assertEquals(View.GONE, page.findViewById(R.id.drop_down_list_header_progress_bar).getVisibility());
	}

	@Test
	public void followNeedsLoginAndTheButtonsFollowTheAnsweredStatus() throws Exception {
		final BbsPage page = openBoard();
		final View follow = page.findViewById(R.id.btn_guanzhu);
		final View followed = page.findViewById(R.id.btn_yiguanzhu);
		// Logged out, a follow tap queues no request and opens the login page instead; the
		// new-thread button does the same.
		assertFalse(queuesRequest(follow));
		follow(page, LoginActivity.class);
		page.findViewById(R.id.layout_addtiezi).performClick();
		follow(page, LoginActivity.class);

		login(1, "tester");
		follow.performClick();
		await(() -> followed.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, follow.getVisibility());
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// Following sends status=1 with the board id and the logged-in uid.
		assertTrue(requests("action=favorite&id=273&uid=1&status=1") > 0);
		followed.performClick();
		await(() -> follow.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, followed.getVisibility());
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());

		// a status other than 2 / -2 leaves the buttons as they are
		login(99, "ghost");
		follow.performClick();
		// For uid 99 the server's refusal shows as a toast, and the buttons keep their previous
		// state.
		await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, follow.getVisibility());
		assertEquals(View.GONE, followed.getVisibility());

		// a follower sees "followed" in the header
		login(2, "player2");
		// uid 2 already follows board 273, so a freshly opened board shows the "followed" button
		// in its header.
		BbsPage again = openBoard();
		assertEquals(View.VISIBLE, again.findViewById(R.id.btn_yiguanzhu).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.btn_guanzhu).getVisibility());
	}

	private static BbsDetailPage openThread(int tid, final int posts) throws Exception {
		final BbsDetailPage detail = start(BbsDetailPage.class,
				new Intent(RuntimeEnvironment.getApplication(), BbsDetailPage.class).putExtra("tid", tid));
		// Returns once the thread's list holds exactly the expected number of posts.
		await(() -> ((ListView) detail.findViewById(R.id.bbsdetail_listview)).getAdapter().getCount() == posts);
		return detail;
	}

	private static View post(BbsDetailPage detail, int position) {
		ListView list = (ListView) detail.findViewById(R.id.bbsdetail_listview);
		// Builds a fresh row view from the adapter, so posts can be checked whether or not they
		// are laid out on screen.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void threadShowsFloorsAndPicturesAndTakesALoggedInReply() throws Exception {
		login(2, "player2");
		final BbsDetailPage detail = openThread(1, 3);
		assertEquals("新版本武器强度讨论", text(detail, R.id.tv_title));
		View first = post(detail, 0);
		// The first floor fills the _1 views; later floors fill the _2 ones.
		assertEquals("1楼", ((TextView) first.findViewById(R.id.tv_bbs_louceng_1)).getText().toString());
		assertEquals(2, ((GridView) first.findViewById(R.id.gridview)).getAdapter().getCount());
		View third = post(detail, 2);
		assertEquals("3楼", ((TextView) third.findViewById(R.id.tv_bbs_louceng_2)).getText().toString());
		assertEquals(1, ((GridView) third.findViewById(R.id.gridview)).getAdapter().getCount());

		((TextView) detail.findViewById(R.id.et_reply_content)).setText("同意 & 支持");
		detail.findViewById(R.id.btn_reply_send).performClick();
		// A successful reply is appended as the fourth row.
		await(() -> ((ListView) detail.findViewById(R.id.bbsdetail_listview)).getAdapter().getCount() == 4);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// The message is sent UTF-8 URL-encoded, so its '&' does not split the query.
		assertTrue(requests("action=reply&tid=1&uid=2&message=" + URLEncoder.encode("同意 & 支持", "UTF-8")) > 0);
		View fourth = post(detail, 3);
		assertEquals("4楼", ((TextView) fourth.findViewById(R.id.tv_bbs_louceng_2)).getText().toString());
		assertEquals("同意 & 支持", ((TextView) fourth.findViewById(R.id.tv_bbs_message_2)).getText().toString());
		assertEquals("player2", ((TextView) fourth.findViewById(R.id.tv_bbs_name_2)).getText().toString());
	}

	@Test
	public void picturesStopAtNineAndReplyNeedsLoginAndText() throws Exception {
		BbsDetailPage detail = openThread(2, 2);
		// The second post of thread 2 shows 9 picture cells, the number the test expects a post to
		// be capped at.
		assertEquals(9, ((GridView) post(detail, 1).findViewById(R.id.gridview)).getAdapter().getCount());
		((TextView) detail.findViewById(R.id.et_reply_content)).setText("顶");
		// Logged out, sending a non-empty reply queues nothing and opens the login page.
		assertFalse(queuesRequest(detail.findViewById(R.id.btn_reply_send)));
		follow(detail, LoginActivity.class);

		login(1, "tester");
		((TextView) detail.findViewById(R.id.et_reply_content)).setText("   ");
		// A reply of only spaces is rejected with a toast, sends nothing and opens no page.
		assertFalse(queuesRequest(detail.findViewById(R.id.btn_reply_send)));
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void newThreadIsPostedEncodedAndThenListedOnTheBoard() throws Exception {
		final BbsPage page = openBoard();
		login(3, "player3");
		page.findViewById(R.id.layout_addtiezi).performClick();
		// Once logged in, the new-thread button opens BbsFatiePage rather than the login page.
		final BbsFatiePage fatie = follow(page, BbsFatiePage.class);
		((TextView) fatie.findViewById(R.id.et_bbs_title)).setText("组队 & 攻略");
		((TextView) fatie.findViewById(R.id.et_bbs_message)).setText("周末一起打本? a=b&c");
		fatie.findViewById(R.id.btn_fatie).performClick();
		// The form finishes itself once the post succeeds.
		await(() -> fatie.isFinishing());
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
		// Subject and message are each URL-encoded, so '?', '=' and '&' in the text stay inside
		// their own parameters.
		assertTrue(requests("action=post&fid=273&uid=3&subject=" + URLEncoder.encode("组队 & 攻略", "UTF-8")
				+ "&message=" + URLEncoder.encode("周末一起打本? a=b&c", "UTF-8")) > 0);

		pullDown(list(page));
		// After a refresh, the new thread is the first row under the header, at position 1.
		await(() -> "组队 & 攻略".equals(((BbsData) list(page).getAdapter().getItem(1)).getSubject()));
	}

	@Test
	public void newThreadNeedsTitleTextAndTheServersYes() throws Exception {
		login(99, "ghost");
		final BbsFatiePage fatie = start(BbsFatiePage.class,
				new Intent(RuntimeEnvironment.getApplication(), BbsFatiePage.class).putExtra("fid", 273));
		((TextView) fatie.findViewById(R.id.et_bbs_message)).setText("正文");
		// An empty title is rejected before any request is queued.
		assertFalse(queuesRequest(fatie.findViewById(R.id.btn_fatie)));
		assertEquals("标题和内容不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) fatie.findViewById(R.id.et_bbs_title)).setText("标题");
		((TextView) fatie.findViewById(R.id.et_bbs_message)).setText(" ");
		// A message of only a space is rejected the same way.
		assertFalse(queuesRequest(fatie.findViewById(R.id.btn_fatie)));
		assertEquals("标题和内容不能为空", ShadowToast.getTextOfLatestToast());

		// a refusal by the server is shown and the text stays
		((TextView) fatie.findViewById(R.id.et_bbs_message)).setText("正文");
		fatie.findViewById(R.id.btn_fatie).performClick();
		// For uid 99 the server refuses the post; the refusal shows as a toast and the form stays
		// open with its text.
		await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(fatie.isFinishing());
	}
}
