package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.lorvaria.collapsegakuen2assist.dao.CollectDao;

/**
 * Drives NewsDetailActivity (its favourites button, share chooser and video chain) and also
 * CollectListPage, all against the stub server. open passes the extras a list row or an ad would
 * pass, and returns only once the loading view is gone, so each test starts with the article
 * already shown. Favourites are checked two ways: through the drawable on the collect button and
 * through CollectDao rows looked up by the numeric aid.
 */
public class NewsDetailTest extends AppTestBase {

	/** NewsDetailActivity with the extras a list row gives (aid as a String) or an ad (aid as an int). */
	private NewsDetailActivity open(Object aid, String title) throws Exception {
		Bundle b = new Bundle();
		// The aid is stored as an int or as a String depending on its Java type, because the
		// activity is reached both ways. litpic is built from the aid, giving each article its own
		// picture URL.
		if (aid instanceof Integer) {
			b.putInt("aid", (Integer) aid);
		} else {
			b.putString("aid", (String) aid);
		}
		b.putString("title", title);
		b.putString("litpic", "http://img.helper.example/litpic/" + aid + ".jpg");
		NewsDetailActivity d = start(NewsDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtras(b));
		View loading = d.findViewById(R.id.strategy_detail_loading);
		// The loading view turning GONE signals that the article request has finished.
		await(() -> loading.getVisibility() == View.GONE);
		return d;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int icon(android.app.Activity a) {
		// Reads the resource id the collect icon's drawable was created from, so the empty and
		// filled icons can be told apart.
		return shadowOf(((ImageView) a.findViewById(R.id.strategy_detail_collect_img)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheArticleTogglesTheFavouriteSharesAndPlaysItsVideo() throws Exception {
		NewsDetailActivity d = open("103", "限时活动关卡全解析");
		// The String aid must appear in the article request's query.
		assertTrue(server.requests().toString().contains("m=Article&a=show&aid=103"));
		assertEquals("限时活动关卡全解析", text(d, R.id.strategy_detail_name_tv));
		assertEquals("2024-06-02", text(d, R.id.strategy_detail_time_tv));
		assertEquals("http://www.helper.example/article/103.html",
				shadowOf((WebView) d.findViewById(R.id.strategy_detail_content_wv)).getLastLoadedUrl());

		CollectDao dao = CollectDao.getInstance(d);
		// Before the first tap the article is not a favourite. Each tap toggles one CollectDao row
		// and swaps the icon.
		assertEquals(R.drawable.widget_bar_collect, icon(d));
		d.findViewById(R.id.strategy_detail_collect_img).performClick();
		assertEquals(1, dao.queryCollectData(103).size());
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.widget_bar_collected, icon(d));
		d.findViewById(R.id.strategy_detail_collect_img).performClick();
		assertEquals(0, dao.queryCollectData(103).size());
		assertEquals(R.drawable.widget_bar_collect, icon(d));

		d.findViewById(R.id.strategy_detail_share_img).performClick();
		// Share starts a chooser. The intent to check is the ACTION_SEND wrapped in its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(d).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.helper.example/article/103.html"));

		View video = d.findViewById(R.id.fullscreen_btn);
		assertEquals(View.VISIBLE, video.getVisibility());
		video.performClick();
		// The video button leads to VidoListActivity, and tapping its only row opens
		// FullScreenVideo on that video's URL.
		VidoListActivity videos = follow(d, VidoListActivity.class);
		ListView list = (ListView) videos.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		FullScreenVideo player = follow(videos, FullScreenVideo.class);
		assertEquals("http://video.helper.example/v/103-1.mp4",
				shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
	}

	@Test
	public void anAdsIntAidLoadsThatArticleAndItsVideos() throws Exception {
		NewsDetailActivity d = open(456901, "广告");
		// The int aid must reach the request too.
		assertTrue(server.requests().toString().contains("aid=456901"));
		// The title shown comes from the server's answer, not from the title extra passed in.
		assertEquals("游戏视频 第1篇", text(d, R.id.strategy_detail_name_tv));
		d.findViewById(R.id.fullscreen_btn).performClick();
		VidoListActivity videos = follow(d, VidoListActivity.class);
		// This article lists two videos, against one for the String-aid article.
		assertEquals(2, ((ListView) videos.findViewById(R.id.list)).getAdapter().getCount());
		d.findViewById(R.id.strategy_detail_collect_img).performClick();
		// The favourite is stored under the int aid as well.
		assertEquals(1, CollectDao.getInstance(d).queryCollectData(456901).size());
	}

	@Test
	public void collectListShowsTheFavouritesAndOpensATappedOne() throws Exception {
		// With no favourites stored, the page shows its no-result text.
		CollectListPage empty = start(CollectListPage.class, null);
		View none = empty.findViewById(R.id.tv_result);
		await(() -> none.getVisibility() == View.VISIBLE);

		// Favouriting in a detail page is what a freshly started CollectListPage then loads as its
		// single row.
		open("101", "夏季版本更新内容一览").findViewById(R.id.strategy_detail_collect_img).performClick();
		CollectListPage page = start(CollectListPage.class, null);
		ListView list = (ListView) page.findViewById(R.id.listview);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, page.findViewById(R.id.tv_result).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("夏季版本更新内容一览", ((TextView) row.findViewById(R.id.tv_newsraiders_title)).getText().toString());
		assertEquals("2024-06-02", ((TextView) row.findViewById(R.id.tv_newsraiders_date)).getText().toString());

		list.performItemClick(row, 0, 0);
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The tapped row hands the aid on as a String, the same form a news list row uses.
		assertEquals("101", detail.getStringExtra("aid"));
	}
}
