package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.lorvaria.collapsegakuen2assist.data.NewsRaiders;

/**
 * Checks SearchPage. A blank keyword is refused without a request, a keyword searches only the
 * category of the page that opened the search, a hit opens the detail page, and a miss shows the
 * no-result layout. The second test checks that each list screen's search button starts SearchPage
 * with that screen's typeid. searches gathers the stub server requests that carry a keyword, so
 * the exact query sent can be compared.
 */
public class SearchTest extends AppTestBase {

	private static String hit(ListView list, int i) {
		// Search results have no header, so adapter position i is result i.
		return ((NewsRaiders) list.getAdapter().getItem(i)).getTitle();
	}

	private List<String> searches() {
		List<String> found = new ArrayList<String>();
		for (String r : server.requests()) {
			if (r.contains("keyword=")) {
				found.add(r);
			}
		}
		return found;
	}

	@Test
	public void searchesTheListsCategoryByKeyword() throws Exception {
		NewsListPage from = NewsListTest.open(4565);
		from.findViewById(R.id.btn_search).performClick();
		SearchPage search = follow(from, SearchPage.class);
		EditText keyword = (EditText) search.findViewById(R.id.et_search);
		View go = search.findViewById(R.id.btn_search);
		ListView list = (ListView) search.findViewById(R.id.listview);
		View none = search.findViewById(R.id.news_none_result_layout);

		// Spaces alone count as blank: the toast shows, and the request check further down
		// confirms that nothing was sent.
		keyword.setText("  ");
		go.performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

		// "活动" is in two articles of 4565 (and in category 5307, which is not searched)
		keyword.setText("活动");
		go.performClick();
		await(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("夏季版本更新内容一览", hit(list, 0));
		assertEquals("限时活动关卡全解析", hit(list, 1));
		assertEquals(View.GONE, none.getVisibility());
		// one search went out: the blank keyword sent none
		assertEquals("[GET http://assistapi.example/index.php?m=Article&a=lists&pageSize=20&page=1&typeid=4565"
				+ "&keyword=%E6%B4%BB%E5%8A%A8]", searches().toString());

		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("103", detail.getStringExtra("aid"));

		keyword.setText("没有这篇");
		go.performClick();
		await(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getCount());
	}

	private static void opensSearch(Activity page, int typeid) {
		page.findViewById(R.id.btn_search).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		// The page's class name serves as the assert message, so a failure names the screen whose
		// button was wrong.
		assertEquals(page.getClass().getSimpleName(), SearchPage.class.getName(), next.getComponent().getClassName());
		assertEquals(page.getClass().getSimpleName(), typeid, next.getIntExtra("typeid", -1));
		assertEquals("typeid", next.getStringExtra("type"));
	}

	@Test
	public void everySearchButtonOpensTheSearchOfItsCategory() throws Exception {
		// These screens are started without a typeid extra, yet each sends its own category.
		// VideoListPage's comes from its sid extra.
		opensSearch(start(MainPage.class, null), 4565);
		opensSearch(start(YXTJPage.class, null), 6951);
		opensSearch(start(ZBTJPage.class, null), 33684);
		opensSearch(start(KZTJPage2.class, null), 484822);
		opensSearch(start(VideoListPage.class, new Intent(RuntimeEnvironment.getApplication(), VideoListPage.class)
				.putExtra("sid", 4569).putExtra("title", "游戏视频")), 4569);
		opensSearch(NewsListTest.open(33688), 33688);
	}
}
