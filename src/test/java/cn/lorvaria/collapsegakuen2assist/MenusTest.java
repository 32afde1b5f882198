/*
 * Covers the main screen's navigation: each guide-page entry and popup-menu entry starts its
 * screen with the right extras, and the install channel hides or redirects some entries. Several
 * list screens are then checked for retries against a silent server, a single next-page request
 * and a failure message. Taps are followed by a 300 ms step because the entries start their screen
 * only after the press plays.
 */
package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.lorvaria.collapsegakuen2assist.usemanager.LoginActivity;
import cn.lorvaria.collapsegakuen2assist.view.JazzyViewPager;

public class MenusTest extends AppTestBase {

	/** Taps a view and lets the press animation run; returns what it started. */
	private static Intent tap(MainPage main, View entry) {
		entry.performClick();
		pass(300);
		return shadowOf(main).getNextStartedActivity();
	}

	private static PopupWindow menu(MainPage main) {
		main.findViewById(R.id.btn_mode).performClick();
		// The popup is found as the application's latest one, so this returns the window the tap
		// just opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void guidePagesOpenEveryEntryWithItsExtrasAfterThePress() throws Exception {
		MainPage main = start(MainPage.class, null);
		assertEquals(2, ((JazzyViewPager) main.findViewById(R.id.guide_pager)).getAdapter().getCount());
		// Each row lists an entry id and the screen it opens, then optionally an int extra's key
		// and value and a title.
		Object[][] entries = {
				{ R.id.layout_zxxw, NewsListPage.class, "typeid", 4565, "最新更新" },
				{ R.id.layout_lthd, NewsListPage.class, "typeid", 33688, "神教配装" },
				{ R.id.layout_jyjq, ZBTJPage.class },
				{ R.id.layout_kztj, YXTJPage.class },
				{ R.id.layout_mxms, KZTJPage2.class },
				{ R.id.layout_ttgl, VideoListPage.class, "sid", 4569, "游戏视频" },
				{ R.id.layout_zhsp, NewsListPage.class, "typeid", 33686, "测试服前瞻" },
				{ R.id.layout_dzsp, NewsListPage.class, "typeid", 4567, "攻略大全" },
				{ R.id.layout_lslb, NewGiftPage.class },
				{ R.id.layout_ssbd, NewsListPage.class, "typeid", 4022, "赛事报道" },
				{ R.id.layout_kptj, BbsPage.class, "fid", 273 } };
		for (Object[] e : entries) {
			View entry = main.findViewById((Integer) e[0]);
			entry.performClick();
			// Nothing starts at the click itself; only after the press time does the screen open.
			assertNull(shadowOf(main).getNextStartedActivity());
			pass(300);
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), started.getComponent().getClassName());
			if (e.length > 2) {
				assertEquals(e[3], started.getIntExtra((String) e[2], 0));
				// Only typeid entries also carry a type string extra equal to typeid; the others
				// carry none.
				assertEquals("typeid".equals(e[2]) ? "typeid" : null, started.getStringExtra("type"));
			}
			if (e.length > 4) {
				assertEquals(e[4], started.getStringExtra("title"));
			}
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_lslb).getVisibility());
		// Under the default channel the gift entry shows, while the extra entry and its menu item
		// stay hidden.
		assertEquals(View.GONE, main.findViewById(R.id.layout_yxtj).getVisibility());
		assertEquals(View.GONE, menu(main).getContentView().findViewById(R.id.pop_yxtj).getVisibility());
	}

	@Test
	public void channelRules() throws Exception {
		// Each channel is set before a fresh main screen starts, and the checks below read that
		// new screen.
		StartPageTest.channel("oppo");
		MainPage main = start(MainPage.class, null);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_lslb).getVisibility());

		StartPageTest.channel("lenovo");
		main = start(MainPage.class, null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_lslb).getVisibility());
		assertEquals(DZSPPage.class.getName(), tap(main, main.findViewById(R.id.layout_yxtj)).getComponent().getClassName());
		View extra = menu(main).getContentView().findViewById(R.id.pop_yxtj);
		assertEquals(View.VISIBLE, extra.getVisibility());
		assertEquals(PhoneassistCollection.class.getName(), tap(main, extra).getComponent().getClassName());

		StartPageTest.channel("jifeng");
		main = start(MainPage.class, null);
		assertEquals(View.GONE, main.findViewById(R.id.layout_yxtj).getVisibility());
		// For jifeng the guide entry is gone, but the menu item opens a web screen whose address
		// comes as the weburl extra.
		Intent web = tap(main, menu(main).getContentView().findViewById(R.id.pop_yxtj));
		assertEquals(GGWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://h5game.gfan.com/html.php?gid=7", web.getStringExtra("weburl"));
	}

	@Test
	public void popupAtModeButtonOpensMyGiftsOnlyLoggedIn() throws Exception {
		MainPage main = start(MainPage.class, null);
		PopupWindow pop = menu(main);
		assertTrue(pop.isShowing());
		View menu = pop.getContentView();
		// While logged out, My Gifts leads to the login screen; the collection needs no login.
		assertEquals(LoginActivity.class.getName(), tap(main, menu.findViewById(R.id.pop_mygift)).getComponent().getClassName());
		assertEquals(CollectListPage.class.getName(), tap(main, menu.findViewById(R.id.pop_collect)).getComponent().getClassName());
		login(3, "tester");
		// Once a user is stored, the same menu item opens My Gifts without the popup being
		// reopened.
		assertEquals(MyGiftActivity.class.getName(), tap(main, menu.findViewById(R.id.pop_mygift)).getComponent().getClassName());
		main.findViewById(R.id.btn_mode).performClick();
		assertFalse(pop.isShowing());
	}

	/** Each screen's request to a server that keeps timing out gives up after its 10 retries. */
	@Test
	@SuppressWarnings("unchecked")
	public void timingOutRequestsStopAfterTenRetries() throws Exception {
		Object[][] screens = { { MainPage.class, "flag=f" }, { BbsPage.class, "action=showforum" },
				{ BbsPage.class, "action=list" }, { NewsListPage.class, "assistapi" }, { VideoListPage.class, "//api.example" } };
		java.net.ServerSocket hole = new java.net.ServerSocket(0); // takes the connections and never answers
		// http.proxyPort is set to that socket's port, so requests sent through the proxy reach
		// the silent socket.
		System.setProperty("http.proxyPort", String.valueOf(hole.getLocalPort()));
		for (Object[] s : screens) {
			// Clearing the queue first keeps an earlier screen's requests out of this screen's
			// capture.
			MainApplication.queue.cancelAll(r -> true);
			Class<? extends Activity> type = (Class<? extends Activity>) s[0];
			start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("fid", 4567).putExtra("typeid", 4567)
					.putExtra("sid", 4567).putExtra("type", "typeid"));
			List<Request<?>> sent = new ArrayList<Request<?>>();
			// Polls up to 500 times, 10 ms apart, about five seconds in all.
			for (int i = 0; i < 500 && sent.isEmpty(); i++) {
				Thread.sleep(10); // the lists queue theirs from a background task
				// The filter records each matching request not yet cancelled and still answers
				// false, because add returns true and && false follows, so nothing is cancelled.
				MainApplication.queue.cancelAll(r -> !r.isCanceled() && r.getUrl().contains((String) s[1]) && sent.add(r) && false);
			}
			// The fragment serves as the failure message, naming the screen whose request never
			// came.
			assertFalse((String) s[1], sent.isEmpty());
			for (Request<?> r : sent) {
				givesUpAfterTenRetries(r);
			}
		}
		hole.close();
	}

	/** Scroll states at the video grid's end while page 2 is on its way ask for it once. */
	@Test
	public void videoGridAsksOnceForTheNextPage() throws Exception {
		VideoListPage page = start(VideoListPage.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoListPage.class).putExtra("sid", 4567));
		final GridView grid = (GridView) page.findViewById(R.id.grid_tongyong);
		await(() -> grid.getCount() == 20);
		// Item 19 is the last of the first 20, so the grid sits at its end.
		grid.setSelection(19);
		pass(100);
		// The grid's private scroll listener is fetched by reflection so two state changes can be
		// fed to it directly.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 25 items means the next page arrived.
		await(() -> grid.getCount() == 25 && MainPageTest.volleyIdle());
		// The sid of 4567 shows up as typeid in the URL; one match means the fling and the idle
		// state together asked only once.
		assertEquals(1, server.requests().stream().filter(r -> r.contains("typeid=4567&page=")).count());
	}

	/** The app collection's failed request ends its loading circle and says so. */
	@Test
	public void appCollectionSaysWhenItsRequestFails() throws Exception {
		offline();
		final PhoneassistCollection page = start(PhoneassistCollection.class, null);
		// The loading circle going away marks the failure as handled, and the toast then carries
		// the message.
		await(() -> page.findViewById(R.id.progress_list).getVisibility() == View.GONE);
		assertEquals("请检查网络是否连接正常", ShadowToast.getTextOfLatestToast());
	}
}
