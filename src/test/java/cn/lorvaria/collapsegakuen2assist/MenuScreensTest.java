/*
 * Checks what the main menu's share, feedback and about entries do, plus the share buttons of the
 * forum and article screens. Every share is read back from the chooser intent the screen starts,
 * so each test sees the exact text a user would send.
 */
package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** MainPage's menu entries share, feedback and about, and the other share entries. */
public class MenuScreensTest extends AppTestBase {

	/** Opens MainPage's menu (btn_mode) and taps one of its entries. */
	private static MainPage tapMenu(int entry) {
		MainPage main = start(MainPage.class, null);
		main.findViewById(R.id.btn_mode).performClick();
		// The menu is the latest popup window the application shows, so its entries are found in
		// that window's content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(entry).performClick();
		return main;
	}

	/** The text that the activity's last start offers through the chooser (ACTION_SEND, text/plain). */
	private static String sharedText(Activity from) {
		Intent chooser = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The ACTION_SEND intent travels inside the chooser as EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void shareEntriesSendTheirTextThroughTheChooser() throws Exception {
		// The main menu's share text must end with a fixed site address.
		assertTrue(sharedText(tapMenu(R.id.pop_share)).endsWith("http://android.appsite.example/soft/1125425.html"));

		Intent forum = new Intent(RuntimeEnvironment.getApplication(), BbsPage.class).putExtra("fid", 273);
		BbsPage bbs = start(BbsPage.class, forum);
		bbs.findViewById(R.id.iv_bbs_list_share).performClick();
		// The forum link carries the fid passed in, 273.
		assertTrue(sharedText(bbs).endsWith("/forum-273-1.html"));

		Intent article = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
				.putExtra("aid", 101).putExtra("title", "夏季版本更新内容一览");
		NewsDetailActivity news = start(NewsDetailActivity.class, article);
		final WebView page = (WebView) news.findViewById(R.id.strategy_detail_content_wv);
		// The article share quotes the page's loaded URL, so this waits until the WebView has
		// loaded one.
		await(() -> shadowOf(page).getLastLoadedUrl() != null);
		news.findViewById(R.id.strategy_detail_share_img).performClick();
		// An article share is the title, one space, then the URL.
		assertEquals("夏季版本更新内容一览 " + shadowOf(page).getLastLoadedUrl(), sharedText(news));
	}

	@Test
	public void feedbackSendsTheTextAndRefusesAnEmptyOne() throws Exception {
		FeedBackActivity feedback = follow(tapMenu(R.id.pop_feedback), FeedBackActivity.class);
		feedback.findViewById(R.id.umeng_fb_send).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// An empty text shows a toast and starts nothing.
		assertNull(shadowOf(feedback).getNextStartedActivity());

		EditText content = (EditText) feedback.findViewById(R.id.umeng_fb_reply_content);
		content.setText("  希望增加夜间模式  ");
		feedback.findViewById(R.id.umeng_fb_send).performClick();
		// Feedback leaves through the same chooser, trimmed of its surrounding spaces.
		assertEquals("希望增加夜间模式", sharedText(feedback));
	}

	@Test
	public void aboutShowsTheNameAndInstalledVersion() throws Exception {
		AboutActivity about = follow(tapMenu(R.id.pop_about), AboutActivity.class);
		String shown = ((TextView) about.findViewById(R.id.about_us_dotaartifact_tv)).getText().toString();
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		// The version is read from the package manager, and the line break separates it from the
		// name.
		assertEquals("攻略助手\n版本 " + version, shown);
		assertEquals("1.0", version);
		about.findViewById(R.id.btn_back).performClick();
		assertTrue(about.isFinishing());
	}
}
