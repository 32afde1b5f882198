/*
 * Checks four tabbed pages against the PAGES table, where each row gives the activity, its search
 * typeid, its tab titles and the category each tab lists. The first test starts each page and
 * drags the pager one page to the left, checking that pages rotate while they move. It then taps
 * the last tab and checks that every tab's fragment shows the first article of its category. It
 * also checks the search intent, or that the page has no search button, and that back finishes the
 * page. The second test recreates each page and checks each tab's content again; assertMarked and
 * shows are the shared checks.
 */
package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** YXTJPage, ZBTJPage, KZTJPage2 and DZSPPage: tab strip over the pager, tab fragments, search, back. */
public class TabPagesTest extends AppTestBase {

	/**
	 * Opaque ARGB ints compared with getCurrentTextColor: MARKED is the selected title's color and
	 * PLAIN is every other title's color.
	 */
	private static final int MARKED = 0xFFFFFFFF, PLAIN = 0xFF5FC3E2;

	/** page, its search typeid (0: no search button), the tab titles, the category each tab shows. */
	private static final Object[][] PAGES = {
			{ YXTJPage.class, 6951, "武器,服装,技能,僵尸", "角色推荐,武器推荐,服装推荐,徽章推荐" },
			{ ZBTJPage.class, 33684, "图鉴,攻略", "装备搭配,装备推荐" },
			{ KZTJPage2.class, 484822, "基础攻略,武器攻略", "卡片图鉴·上,卡片图鉴·下" },
			{ DZSPPage.class, 0, "综合,1V1,3V3,5V5", "视频·实况,视频·教学,视频·剧情,视频·活动" } };

	@Test
	public void tabsSwitchPagesAndEachTabShowsItsCategory() throws Exception {
		for (Object[] spec : PAGES) {
			@SuppressWarnings("unchecked")
			Activity page = start((Class<? extends Activity>) spec[0], null);
			// The two comma lists are parallel arrays in which index i belongs to tab i, so both
			// strings in a row need the same count.
			String[] titles = ((String) spec[2]).split(","), categories = ((String) spec[3]).split(",");
			final ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
			// The tab container's first child holds one TextView per title, so its child count
			// must match the title count.
			ViewGroup strip = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tabs)).getChildAt(0);
			assertEquals(titles.length, strip.getChildCount());
			assertMarked(strip, titles, 0);

			// a swipe to the left turns the pages (Tablet effect) and shows the next page
			pager.beginFakeDrag();
			// Six steps of a tenth of the width give 0.6 of a page to the left, past the halfway
			// point, and the test expects the pager to end the drag on item 1.
			for (int i = 0; i < 6; i++) {
				pager.fakeDragBy(-pager.getWidth() / 10f);
				pass(16);
			}
			// The rotations are summed while the drag is still held, before endFakeDrag, so the
			// pages are caught part-way through turning; any non-zero total shows a rotation.
			float turned = 0f;
			for (int i = 0; i < pager.getChildCount(); i++) {
				turned += Math.abs(pager.getChildAt(i).getRotationY());
			}
			assertTrue(turned > 0f);
			pager.endFakeDrag();
			assertEquals(1, pager.getCurrentItem());
			assertMarked(strip, titles, 1);

			// a tap on the last tab shows the last page
			int last = titles.length - 1;
			// Pressing the last tab with performClick must move the pager and the marked title
			// together.
			strip.getChildAt(last).performClick();
			assertEquals(last, pager.getCurrentItem());
			assertMarked(strip, titles, last);

			FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
			for (int i = 0; i < titles.length; i++) {
				final View tab = adapter.getItem(i).getView();
				// The category's first article title, such as "装备搭配 第1篇", must start some TextView
				// in the tab's view.
				final String shown = categories[i] + " 第1篇";
				await(() -> shows(tab, shown));
			}

			View search = page.findViewById(R.id.btn_search);
			// A typeid of 0 in PAGES means the layout has no btn_search, so findViewById returns
			// null.
			if ((Integer) spec[1] != 0) {
				search.performClick();
				Intent intent = shadowOf(page).getNextStartedActivity();
				assertEquals(SearchPage.class.getName(), intent.getComponent().getClassName());
				// The typeid goes out as an int extra, with the extra "type" set to the string
				// "typeid".
				assertEquals(spec[1], intent.getIntExtra("typeid", 0));
				assertEquals("typeid", intent.getStringExtra("type"));
			} else {
				assertEquals(null, search);
			}
			page.findViewById(R.id.btn_back).performClick();
			assertTrue(page.isFinishing());
		}
	}

	@Test
	public void aRecreatedPageKeepsEachTabsCategory() throws Exception {
		for (Object[] spec : PAGES) {
			@SuppressWarnings("unchecked")
			ActivityController<? extends Activity> page = Robolectric.buildActivity((Class<? extends Activity>) spec[0]).setup();
			// the system rebuilds the page and its tab fragments, as after a rotation
			page.recreate();
			final ViewPager pager = (ViewPager) page.get().findViewById(R.id.pager);
			String[] categories = ((String) spec[3]).split(",");
			for (int i = 0; i < categories.length; i++) {
				pager.setCurrentItem(i, false);
				final String shown = categories[i] + " 第1篇";
				// shows searches every view attached to the pager, so a page kept beside the
				// current one can also satisfy the check.
				await(() -> shows(pager, shown));
			}
		}
	}

	private static void assertMarked(ViewGroup strip, String[] titles, int selected) {
		for (int i = 0; i < titles.length; i++) {
			TextView tab = (TextView) strip.getChildAt(i);
			assertEquals(titles[i], tab.getText().toString());
			assertEquals(i == selected ? MARKED : PLAIN, tab.getCurrentTextColor());
		}
	}

	/** True when a TextView under the view starts with the text. */
	private static boolean shows(View view, String text) {
		// The search is depth first through ViewGroups and only TextViews are matched, with
		// startsWith, so text after the title is allowed.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().startsWith(text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
