/*
 * Robolectric tests of the splash ad's two targets and of the app detail page, built on
 * AppTestBase and the StubServer state. splashWithAd writes the ad status into the server state,
 * runs app start so the ad is stored, opens StartPage and taps the ad; each test then follows the
 * activity that was started. The detail tests wait through comments() until the comment list has
 * loaded; in that list position 0 is the header. A ding is checked row by row and again after a
 * fresh load, with the count carried on from the server's data.
 */
package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.lorvaria.collapsegakuen2assist.data.GGData;
import cn.lorvaria.collapsegakuen2assist.util.DownloadServices;
import cn.trinea.android.common.util.PreferencesUtils;

/** The splash ad's targets: the web page (status 1) and the advertised app's detail with comments (status 3). */
public class AdTargetsTest extends AppTestBase {

	/**
	 * The server's splash ad gets the status; the app starts with the server reachable (it loads the ad set then),
	 * and the next start shows the splash ad, which the user taps.
	 */
	private StartPage splashWithAd(int status) throws Exception {
		// The server state is changed before appStart, because appStart is what fetches the ad
		// set.
		server.state().ads.getJSONObject("start").put("status", status);
		appStart();
		// Confirms the stored preference holds the status before the splash reads it.
		assertEquals(status, PreferencesUtils.getInt(RuntimeEnvironment.getApplication(), "statusad"));
		StartPage splash = start(StartPage.class, null);
		splash.findViewById(R.id.start_adr).performClick();
		return splash;
	}

	private static TextView text(View root, int id) {
		return (TextView) root.findViewById(id);
	}

	/** The detail page's comment list once its comments arrived; the detail is the list's header (position 0). */
	private static HeaderViewListAdapter comments(GGDetailsPage page, int count) throws Exception {
		final ListView list = (ListView) page.findViewById(R.id.app_comment_list);
		// Waits on the wrapped adapter, so the header is not counted. Example: with two comments
		// the wrapped count is 2 and the outer count is 3.
		await(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == count);
		return (HeaderViewListAdapter) list.getAdapter();
	}

	@Test
	public void webAdOpensItsPageAndBackCloses() throws Exception {
		GGWebActivity web = follow(splashWithAd(1), GGWebActivity.class);

		assertEquals("攻略助手新版上线", text(web.getWindow().getDecorView(), R.id.tv_ad_title).getText().toString());
		WebView page = (WebView) web.findViewById(R.id.prefecture_webView);
		assertEquals("http://www.helper.example/article/101.html", shadowOf(page).getLastLoadedUrl());
		web.findViewById(R.id.iv_back).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void appAdShowsDetailDownloadsAndBackGoesToMainPage() throws Exception {
		GGDetailsPage detail = follow(splashWithAd(3), GGDetailsPage.class);
		HeaderViewListAdapter list = comments(detail, 2);
		View header = list.getView(0, null, null);
		// The header's fields can fill in after the comments arrive, so the test also waits for
		// the name.
		await(() -> text(header, R.id.tv_ad_name).getText().length() > 0);

		assertEquals("攻略助手", text(header, R.id.tv_ad_name).getText().toString());
		assertEquals("大小：4.2M  版本：2.1.0", text(header, R.id.tv_ad_sizeandvision).getText().toString());
		assertEquals("收录全部攻略、视频与礼包的助手应用。", text(header, R.id.tv_ad_desc).getText().toString());
		// Compares the rating image by the resource it was created from.
		assertEquals(R.drawable.app_grade_5,
				shadowOf(((ImageView) header.findViewById(R.id.iv_ad_level)).getDrawable()).getCreatedFromResId());
		View row = list.getView(1, null, null);
		assertEquals("攻略很全，每天都看。", text(row, R.id.app_detail_comment_neirong).getText().toString());
		assertEquals("3", text(row, R.id.ding_count).getText().toString());

		header.findViewById(R.id.btn_ad_download_submit).performClick();
		Intent service = shadowOf(detail).getNextStartedService();
		assertEquals(DownloadServices.class.getName(), service.getComponent().getClassName());
		// The download service receives the app's GGData as a Serializable extra, and its URL is
		// checked.
		assertEquals("http://market.example/index.php?m=android&a=download&aid=501&token=t501",
				((GGData) service.getSerializableExtra("addata")).getUrl());

		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
		// After back, this detail page also starts MainPage, unlike the unknown-app case below.
		assertEquals(MainPage.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dingCountsOnFromTheCommentsOwnCount() throws Exception {
		// aid 501 is the same app as the one in the splash ad.
		HeaderViewListAdapter list = comments(start(GGDetailsPage.class, new Intent().putExtra("aid", 501)), 2);
		// Rows 1 and 2 are the two comments; row 0 is the header.
		for (int i = 1; i <= 2; i++) {
			final View row = list.getView(i, null, null);
			String before = text(row, R.id.ding_count).getText().toString();
			final String after = String.valueOf(Integer.parseInt(before) + 1);
			row.findViewById(R.id.ding).performClick();
			pass(300);
			await(() -> text(row, R.id.ding_count).getText().toString().equals(after));
			// A dinged row can't be dinged again, and its background shows the pressed icon.
			assertFalse(row.findViewById(R.id.ding).isClickable());
			assertEquals(R.drawable.zan_icon_press,
					shadowOf(row.findViewById(R.id.ding).getBackground()).getCreatedFromResId());
			// Getting the view again with no convertView rebinds from the adapter's data, so the
			// new count is in the data and not only in the old view.
			assertEquals(after, text(list.getView(i, null, null), R.id.ding_count).getText().toString()); // row bound anew
		}
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());

		// The count stays with the comment: the list loaded again shows it, and the next ding goes on from it.
		list = comments(start(GGDetailsPage.class, new Intent().putExtra("aid", 501)), 2);
		// Row 1 started at 3 and got one ding, so the fresh load shows 4.
		assertEquals("4", text(list.getView(1, null, null), R.id.ding_count).getText().toString());
	}

	@Test
	public void unknownAppSaysSoAndBackOnlyCloses() throws Exception {
		// aid 999 is an app the server has no entry for.
		GGDetailsPage detail = start(GGDetailsPage.class, new Intent().putExtra("aid", 999));
		View header = comments(detail, 0).getView(0, null, null);
		await(() -> header.findViewById(R.id.emety).getVisibility() == View.VISIBLE
				&& detail.findViewById(R.id.loading_tishi).getVisibility() == View.GONE);
		assertEquals("没有找到该应用", ShadowToast.getTextOfLatestToast());

		header.findViewById(R.id.btn_ad_download_submit).performClick();
		// With no app found, the download button starts no service, and back only finishes without
		// starting MainPage.
		assertNull(shadowOf(detail).getNextStartedService());
		detail.findViewById(R.id.btn_back).performClick();
		assertTrue(detail.isFinishing());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
