/*
 * Exercises the main screen: the looping banner pager with its timed auto-scroll, a later banner
 * answer that comes back empty, the big and small ads with their timing and status-driven taps,
 * the one-time home-screen shortcut, the two-press back exit, and the logout entry that appears
 * after a login broadcast. volleyIdle, which other tests reuse, looks at the shared request queue
 * without removing anything from it.
 */
package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.lorvaria.collapsegakuen2assist.data.GGData;
import cn.lorvaria.collapsegakuen2assist.view.AutoScrollViewPager;

public class MainPageTest extends AppTestBase {

	/**
	 * One reusable back-key press handed straight to onKeyDown.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	/** True when the app's Volley queue has no request left to answer (cancelAll visits those in flight). */
	static boolean volleyIdle() {
		int[] inFlight = { 0 };
		// The filter counts each request it is offered and answers false, because the count is
		// never negative, so nothing is actually cancelled.
		MainApplication.queue.cancelAll(r -> inFlight[0]++ < 0);
		return inFlight[0] == 0;
	}

	private static int visibility(MainPage main, int id) {
		return main.findViewById(id).getVisibility();
	}

	/** Waits for an ad to show: ImageLoader hands its picture on after a 100 ms batching delay. */
	private static void awaitShown(MainPage main, int id) throws Exception {
		await(() -> {
			pass(100);
			return visibility(main, id) == View.VISIBLE;
		});
	}

	@Test
	public void bannersLoopScrollEveryFiveSecondsPauseOnTouchAndOpenTheArticle() throws Exception {
		MainPage main = start(MainPage.class, null);
		final AutoScrollViewPager pager = (AutoScrollViewPager) main.findViewById(R.id.tuijian_pager);
		await(() -> pager.getAdapter() != null && volleyIdle());
		// A count of Integer.MAX_VALUE lets the pager keep scrolling forward instead of stopping
		// at the last banner.
		assertEquals(Integer.MAX_VALUE, pager.getAdapter().getCount());
		int first = pager.getCurrentItem();
		// Five seconds advance exactly one page.
		pass(5000);
		assertEquals(first + 1, pager.getCurrentItem());
		assertEquals(R.id.radio1, ((RadioGroup) main.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());

		long now = SystemClock.uptimeMillis();
		// A held finger stops the auto-scroll: six seconds pass with no page change, and after the
		// finger lifts the next step comes five seconds later.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pass(6000);
		assertEquals(first + 1, pager.getCurrentItem());
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		pass(5000);
		assertEquals(first + 2, pager.getCurrentItem());

		pager.getChildAt(0).performClick();
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
		assertTrue(article.getStringExtra("aid").length() > 0);
	}

	@Test
	public void aLaterEmptyBannerAnswerKeepsTheRunningBanners() throws Exception {
		ActivityController<MainPage> c = Robolectric.buildActivity(MainPage.class).setup();
		final AutoScrollViewPager pager = (AutoScrollViewPager) c.get().findViewById(R.id.tuijian_pager);
		await(() -> pager.getAdapter() != null && volleyIdle());
		// the banner server now has no article: the next onStart's request answers an empty list
		((List<?>) ReflectionHelpers.getField(server.state(), "articles")).clear();
		c.pause().stop().restart().resume();
		await(() -> volleyIdle());
		int first = pager.getCurrentItem();
		// The pager still moves one page per five seconds, so the empty answer did not replace the
		// banners already running.
		pass(5000);
		assertEquals(first + 1, pager.getCurrentItem());
	}

	@Test
	public void bigAdThenSmallAdFromTheAdSet() throws Exception {
		appStart();
		// The start is taken in wall-clock time, which the 7000 ms check below compares against.
		long t0 = System.currentTimeMillis();
		MainPage main = start(MainPage.class, null);
		awaitShown(main, R.id.adver_layout);
		assertEquals(View.GONE, visibility(main, R.id.adver_close));
		await(() -> visibility(main, R.id.adver_close) == View.VISIBLE);
		main.findViewById(R.id.adver_img).performClick();
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
		// Tapping a big ad with the default status opens its article with aid 101 and hides the
		// ad.
		assertEquals(101, article.getIntExtra("aid", 0));
		assertEquals(View.GONE, visibility(main, R.id.adver_layout));

		awaitShown(main, R.id.rel_little);
		// The small ad shows only after at least seven real seconds from the screen's start.
		assertTrue(System.currentTimeMillis() - t0 >= 7000);
		main.findViewById(R.id.adver_little).performClick();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The small ad's tap starts a service carrying its ad data rather than an activity.
		assertEquals(502, ((GGData) download.getSerializableExtra("addata")).getAid());
		assertEquals(View.GONE, visibility(main, R.id.rel_little));
	}

	@Test
	public void bigAdHidesAfterSevenSecondsAndActsByStatus() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Status 2 on the big ad is set on the server before the app starts, turning its tap into
		// a service start instead of an article.
		server.state().ads.getJSONObject("big").put("status", 2);
		appStart();
		MainPage main = start(MainPage.class, null);
		awaitShown(main, R.id.adver_layout);
		pass(7000);
		assertEquals(View.GONE, visibility(main, R.id.adver_layout));
		main.findViewById(R.id.adver_img).performClick();
		assertEquals(101, ((GGData) shadowOf(app).getNextStartedService().getSerializableExtra("addata")).getAid());

		// Removing the active network makes the same tap refuse with a toast instead of starting
		// the service.
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		main.findViewById(R.id.adver_img).performClick();
		assertEquals("无法下载,请检查网络是否正常!", ShadowToast.getTextOfLatestToast());
	}

	private static List<Intent> shortcuts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).collect(Collectors.toList());
	}

	@Test
	public void shortcutIsCreatedOnceAndOpensTheSplash() throws Exception {
		start(MainPage.class, null);
		await(() -> shortcuts().size() == 1);
		Intent shortcut = shortcuts().get(0);
		Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(StartPage.class.getName(), open.getComponent().getClassName());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

		start(MainPage.class, null);
		// The real sleep plus a short clock step gives any second shortcut attempt time to run
		// before counting.
		Thread.sleep(3500);
		pass(10);
		assertEquals(1, shortcuts().size());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		MainPage main = start(MainPage.class, null);
		// The first press is consumed and only shows the exit tip.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertEquals(main.getString(R.string.back_exit_tips), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// 2100 ms exceeds the two-second window, so this press counts as a new first press; the
		// next one, 1900 ms later, falls inside it and finishes.
		pass(2100);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertFalse(main.isFinishing());
		pass(1900);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(main.isFinishing());
	}

	@Test
	public void loginBroadcastShowsLogoutWhichClearsTheUser() throws Exception {
		MainPage main = start(MainPage.class, null);
		main.findViewById(R.id.btn_mode).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.GONE, menu.findViewById(R.id.pop_logon).getVisibility());
		login(7, "tester");
		// The user is stored first, then the broadcast tells the screen to refresh the menu it
		// already built.
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("cn.lorvaria.LOGIN"));
		await(() -> menu.findViewById(R.id.pop_logon).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.iv_line).getVisibility());

		menu.findViewById(R.id.pop_logon).performClick();
		// Logout writes -1 as the uid; the default of 0 here tells a written -1 apart from a
		// missing key.
		assertEquals(-1, main.getSharedPreferences("collapsegakuen2assist", Context.MODE_PRIVATE).getInt("uid", 0));
		assertEquals(View.GONE, menu.findViewById(R.id.pop_logon).getVisibility());
		assertEquals("您已退出登录", ShadowToast.getTextOfLatestToast());
	}
}
