package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.lorvaria.collapsegakuen2assist.data.GGData;

/**
 * Checks the splash screen: its default and per-channel pictures, that back is swallowed, how long
 * it stays before MainPage, and what a tap on a splash ad does for each ad status. channel writes
 * UMENG_CHANNEL into the package metadata before StartPage is started. The ad tests call appStart
 * first, after which the splash shows a bitmap ad, and server.state lets a test change that ad's
 * status beforehand. Timings are measured on the uptime clock, and the asserts bound the wait
 * rather than fix it.
 */
public class StartPageTest extends AppTestBase {

	/** Sets the manifest's UMENG_CHANNEL as a channel build would. */
	static void channel(String name) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The change is made on the shadow package manager's mutable package info, so the next
		// StartPage started in the same test reads the new channel.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("UMENG_CHANNEL", name);
	}

	@Test
	public void splashShowsChannelPictureSwallowsBackAndOpensMainPageAfterItsTime() throws Exception {
		long t0 = SystemClock.uptimeMillis();
		StartPage splash = start(StartPage.class, null);
		ImageView picture = (ImageView) splash.findViewById(R.id.start_adr);
		assertEquals(R.drawable.welcome_lorvaria, shadowOf(picture.getDrawable()).getCreatedFromResId());
		// onKeyDown returning true means the back key is consumed and the splash stays.
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		follow(splash, MainPage.class);
		long shown = SystemClock.uptimeMillis() - t0;
		// Without an ad, the splash waits at least 1500 ms and less than 5000 ms before MainPage.
		assertTrue("shown " + shown, shown >= 1500 && shown < 5000);
	}

	@Test
	public void channelPictures() throws Exception {
		// Each pair is a channel name and the resource entry name of the picture it should get.
		String[][] rules = { { "baidu", "welcome_baidu" }, { "liqu", "welcome_liqu" } };
		for (String[] rule : rules) {
			channel(rule[0]);
			StartPage splash = start(StartPage.class, null);
			ImageView picture = (ImageView) splash.findViewById(R.id.start_adr);
			assertEquals(rule[0], rule[1], splash.getResources().getResourceEntryName(
					shadowOf(picture.getDrawable()).getCreatedFromResId()));
		}
	}

	@Test
	public void storedSplashAdShowsFiveSecondsAndATapCountsAndOpensItsApp() throws Exception {
		appStart();
		long t0 = SystemClock.uptimeMillis();
		StartPage splash = start(StartPage.class, null);
		// With an ad, the skip view is visible and the picture is a decoded bitmap rather than a
		// resource drawable.
		assertEquals(View.VISIBLE, splash.findViewById(R.id.jump).getVisibility());
		ImageView picture = (ImageView) splash.findViewById(R.id.start_adr);
		assertTrue(picture.getDrawable() instanceof BitmapDrawable);
		follow(splash, MainPage.class);
		// The ad keeps the splash up for at least 5000 ms.
		assertTrue(SystemClock.uptimeMillis() - t0 >= 5000);

		// The tap comes after MainPage has started, and the splash activity still handles it.
		picture.performClick();
		Intent detail = shadowOf(splash).getNextStartedActivity();
		assertEquals(GGDetailsPage.class.getName(), detail.getComponent().getClassName());
		assertEquals(501, detail.getIntExtra("aid", 0));
		assertTrue(detail.getBooleanExtra("isWelcomeadv", false));
		await(() -> server.requests().stream().anyMatch(r -> r.contains("m=statistics&a=index&aid=69")));
	}

	@Test
	public void splashAdTapActsByStatus() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Status 1 opens GGWebActivity, 4 opens the browser, 0 hides the skip view and ignores the
		// tap, and 2 starts a service carrying the ad.
		for (int status : new int[] { 1, 4, 0, 2 }) {
			server.state().ads.getJSONObject("start").put("status", status);
			appStart();
			StartPage splash = start(StartPage.class, null);
			// Drains the splash's own MainPage start, so the next started activity is the tap's.
			shadowOf(splash).getNextStartedActivity(); // MainPage
			assertEquals(status == 0 ? View.GONE : View.VISIBLE, splash.findViewById(R.id.jump).getVisibility());
			splash.findViewById(R.id.start_adr).performClick();
			Intent next = status == 2 ? shadowOf(app).getNextStartedService() : shadowOf(splash).getNextStartedActivity();
			if (status == 1) {
				assertEquals(GGWebActivity.class.getName(), next.getComponent().getClassName());
				assertEquals("http://www.helper.example/article/101.html", next.getStringExtra("weburl"));
			} else if (status == 4) {
				assertEquals(Intent.ACTION_VIEW, next.getAction());
				assertEquals("http://www.helper.example/article/101.html", next.getDataString());
			} else if (status == 0) {
				assertNull(next);
			} else {
				assertEquals(501, ((GGData) next.getSerializableExtra("addata")).getAid());
				// For status 2, a second tap with no active network leads to the toast checked
				// after the loop; 2 is last so that toast is the latest.
				shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
				splash.findViewById(R.id.start_adr).performClick();
			}
		}
		assertEquals("无法下载,请检查网络是否正常!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The statistics answer does not change what a tap does: a second tap on a browser ad opens the
	 * browser again. Skip leads on to MainPage once; the splash's timer ending later starts no second.
	 */
	@Test
	public void secondAdTapActsAsTheFirstAndMainPageOpensOnce() throws Exception {
		server.state().ads.getJSONObject("start").put("status", 4);
		appStart();
		StartPage splash = start(StartPage.class, null);
		View ad = splash.findViewById(R.id.start_adr);
		for (int tap = 0; tap < 2; tap++) {
			ad.performClick();
			assertEquals(Intent.ACTION_VIEW, shadowOf(splash).getNextStartedActivity().getAction());
			await(() -> server.requests().stream().anyMatch(r -> r.contains("m=statistics")));
			// The pause and pass(0) let the statistics answer be handled before the next tap.
			Thread.sleep(300);
			pass(0);
		}
		splash.findViewById(R.id.jump).performClick();
		// Advances well past the splash timer, so a late second MainPage start would show up in
		// the count below.
		pass(6000);
		int mainPages = 0;
		// Drains every started activity and counts only those aimed at MainPage.
		for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null;) {
			mainPages += MainPage.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
		}
		assertEquals(1, mainPages);
	}
}
