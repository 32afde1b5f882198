/*
 * Exercises the gift screens. It covers NewGiftPage's two tabs of gift lists with status buttons
 * and a paging footer, RecGiftFragment's empty state, GiftDetailActivity's card details and number
 * claiming, MyGiftActivity's list of claimed numbers with deletion, and NetAddress's parsing of
 * card JSON. Tests switch users with login(uid, name) between steps, tap views, then check
 * visibility, dialogs, toasts, the clipboard, started intents and recorded request strings.
 * getNumber is the shared claiming step: it taps a detail button and returns either the number
 * shown in the copy dialog or the toast text.
 */
package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lorvaria.collapsegakuen2assist.data.GiftData;
import cn.lorvaria.collapsegakuen2assist.fragment.RecGiftFragment;
import cn.lorvaria.collapsegakuen2assist.usemanager.LoginActivity;
import cn.lorvaria.collapsegakuen2assist.util.NetAddress;
import cn.lorvaria.collapsegakuen2assist.webinterface.GetDataBackcall;

public class GiftTest extends AppTestBase {

	/**
	 * A gift row's status buttons, of which button() expects at most one to be visible.
	 */
	private static final int[] BUTTONS = { R.id.game_gift_item_btn, R.id.game_gift_item_btn_yellow,
			R.id.game_gift_item_btn_overtime, R.id.game_gift_item_btn_wait };

	/** The one button a gift row shows. */
	private static TextView button(View row) {
		TextView shown = null;
		for (int id : BUTTONS) {
			View b = row.findViewById(id);
			if (b.getVisibility() == View.VISIBLE) {
				// Fails as soon as a second visible button is found; if none is visible the method
				// returns null.
				assertNull("two buttons shown", shown);
				shown = (TextView) b;
			}
		}
		return shown;
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	private static GiftDetailActivity detail(int aid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftDetailActivity.class);
		intent.putExtra("aid", aid);
		// The icon URL follows the same pattern the list page is checked to pass on for gift 302.
		intent.putExtra("icon", "http://img.helper.example/gift/" + aid + ".png");
		return start(GiftDetailActivity.class, intent);
	}

	/** Taps the detail's get button and waits for the dialog or toast it leads to. */
	private String getNumber(GiftDetailActivity d, int button) throws Exception {
		// Keeps the latest dialog and clears toasts before the tap, so either a new dialog or any
		// new toast counts as the tap's outcome.
		final Dialog before = ShadowDialog.getLatestDialog();
		ShadowToast.reset();
		d.findViewById(button).performClick();
		await(() -> ShadowDialog.getLatestDialog() != before || ShadowToast.getTextOfLatestToast() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A new dialog means a number was handed out, so its copy field is read; otherwise the
		// toast explains the refusal.
		return dialog != before ? text(dialog.findViewById(R.id.copy_number_value_tv)) : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void giftCentreListsBothTabsWithStatusButtonsAndMorePages() throws Exception {
		MainPage main = start(MainPage.class, null);
		main.findViewById(R.id.layout_lslb).performClick();
		pass(300);
		NewGiftPage page = follow(main, NewGiftPage.class);
		// The tab strip is the first child of the tabs view, and its children are the tab titles.
		ViewGroup strip = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals("热门推荐", text(strip.getChildAt(0)));
		assertEquals("最新礼包", text(strip.getChildAt(1)));
		ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
		strip.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());

		FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
		final ListView rec = (ListView) tabs.getItem(0).getView().findViewById(R.id.lv_gift);
		final ListView latest = (ListView) tabs.getItem(1).getView().findViewById(R.id.lv_gift);
		// The recommended tab has more pages, so it shows a footer. The latest tab has 4 gifts and
		// no footer.
		await(() -> rec.getFooterViewsCount() == 1 && latest.getCount() == 4);
		// 11 rows minus the footer gives 10 gifts.
		assertEquals(10, rec.getCount() - 1);
		assertEquals(0, latest.getFooterViewsCount());

		// rows 301 (0), 303 (-2), 304 (-3), 305 (1)
		String[] want = { "领号", "领号", "淘号", "已过期", "待开放" };
		for (int i = 0; i < want.length; i++) {
			assertEquals(want[i], text(button(rec.getAdapter().getView(i, null, rec))));
		}
		// Row 1 is gift 302, which the button and detail checks below rely on.
		View row = rec.getAdapter().getView(1, null, rec);
		assertEquals("周末礼包", text(row.findViewById(R.id.game_gift_item_shorttitle)));
		assertEquals("体力药剂×3", text(row.findViewById(R.id.game_gift_item_reward)));

		rec.smoothScrollToPosition(rec.getCount() - 1);
		// Scrolling to the footer loads page 2, which adds 2 gifts and is the last page, so the
		// footer goes away: 10 + 2 = 12.
		await(() -> rec.getCount() == 12 && rec.getFooterViewsCount() == 0);
		assertEquals("扭蛋礼包", text(rec.getAdapter().getView(11, null, rec).findViewById(R.id.game_gift_item_shorttitle)));

		// Tapping the row's button opens the detail page with the gift's aid and icon.
		button(row).performClick();
		Intent opened = shadowOf(page).getNextStartedActivity();
		assertEquals(GiftDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(302, opened.getIntExtra("aid", 0));
		assertEquals("http://img.helper.example/gift/302.png", opened.getStringExtra("icon"));
		// A row tap at position 3 opens gift 304.
		rec.performItemClick(row, 3, rec.getAdapter().getItemId(3));
		assertEquals(304, shadowOf(page).getNextStartedActivity().getIntExtra("aid", 0));
	}

	@Test
	public void emptyGiftCategoryShowsNoResult() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		RecGiftFragment f = new RecGiftFragment();
		Bundle args = new Bundle();
		// Category 9999 has no gifts, so the fragment ends in its no-result state with the list
		// and loading hint hidden.
		args.putInt("typeid", 9999);
		f.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		final View none = f.getView().findViewById(R.id.tv_noResult);
		await(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, f.getView().findViewById(R.id.lv_gift).getVisibility());
		assertEquals(View.GONE, f.getView().findViewById(R.id.loading_tishi).getVisibility());
	}

	@Test
	public void detailShowsTheGiftAndGivesALoggedInUserOneNumber() throws Exception {
		final GiftDetailActivity d = detail(302);
		// Waits for the detail answer to fill the title before checking the other fields.
		await(() -> text(d.findViewById(R.id.card_title_tv)).length() > 0);
		assertEquals("周末礼包", text(d.findViewById(R.id.card_title_tv)));
		assertEquals("100%", text(d.findViewById(R.id.card_proportion_value_tv)));
		assertEquals("2024-05-01", text(d.findViewById(R.id.gift_usetime_value_tv)));
		assertEquals("2024-12-31", text(d.findViewById(R.id.gift_usetime_value_to_tv)));
		WebView reward = (WebView) d.findViewById(R.id.card_content_wv);
		// The reward text is shown in a WebView loaded with loadDataWithBaseURL.
		assertTrue(shadowOf(reward).getLastLoadDataWithBaseURL().data.contains("体力药剂×3"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.get_card_btn).getVisibility());

		// not logged in: the login page opens, nothing is asked of the server
		d.findViewById(R.id.get_card_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		// While logged out, no getcard request was sent.
		assertFalse(server.requests().toString().contains("a=getcard"));

		login(1, "tester");
		assertEquals("WKD-0001", getNumber(d, R.id.get_card_btn));
		ShadowDialog.getLatestDialog().findViewById(R.id.copy_number_btn).performClick();
		ClipboardManager clip = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("WKD-0001", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// Gift 302 has two numbers (players 2 and 3 take both in the next test), so claiming one
		// drops the remaining share from 100% to 50%.
		await(() -> text(d.findViewById(R.id.card_proportion_value_tv)).equals("50%"));
		// The same user asking again gets the same number back, not a second one.
		assertEquals("WKD-0001", getNumber(d, R.id.get_card_btn));
	}

	@Test
	public void numbersRunOutAndStatusPicksTheDetailButton() throws Exception {
		GiftDetailActivity d = detail(302);
		login(2, "player2");
		assertEquals("WKD-0001", getNumber(d, R.id.get_card_btn));
		login(3, "player3");
		assertEquals("WKD-0002", getNumber(d, R.id.get_card_btn));
		login(1, "tester");
		// With both numbers taken, a third user gets the "all gone" toast instead of a dialog.
		assertEquals("礼包已经领完了", getNumber(d, R.id.get_card_btn));

		// amoy (-2): all numbers gone, a used one is handed on
		final GiftDetailActivity amoy = detail(303);
		await(() -> amoy.findViewById(R.id.amoy_card_btn).getVisibility() == View.VISIBLE);
		// Gift 303 has status -2 and shows the amoy button, which hands on an already used number.
		assertTrue(getNumber(amoy, R.id.amoy_card_btn).startsWith("OPN-000"));
		final GiftDetailActivity expired = detail(304);
		final GiftDetailActivity waiting = detail(305);
		await(() -> expired.findViewById(R.id.over_time_card_btn).getVisibility() == View.VISIBLE
				&& waiting.findViewById(R.id.wait_open_card_btn).getVisibility() == View.VISIBLE);
		// Expired (304) and not-yet-open (305) gifts show their own buttons and hide the get
		// button.
		assertEquals(View.GONE, expired.findViewById(R.id.get_card_btn).getVisibility());
		assertEquals(View.GONE, waiting.findViewById(R.id.get_card_btn).getVisibility());
	}

	@Test
	public void myGiftsListTheUsersNumbersAndDeleteThem() throws Exception {
		MainPage main = start(MainPage.class, null);
		main.findViewById(R.id.btn_mode).performClick();
		// "My gifts" lives in the popup menu that the mode button opens.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.pop_mygift).performClick();
		// Logged out, it leads to the login page.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		login(1, "tester");
		// Claims a number first, so the user's list includes it at the top.
		assertEquals("WKD-0001", getNumber(detail(302), R.id.get_card_btn));
		menu.findViewById(R.id.pop_mygift).performClick();
		final MyGiftActivity mine = follow(main, MyGiftActivity.class);
		final ListView list = (ListView) mine.findViewById(R.id.mycard_gift_list_view);
		// The user has 3 numbers: the new WKD-0001 at row 0 and NEW-0001 for gift 301 at row 2.
		await(() -> list.getCount() == 3);
		assertEquals("WKD-0001", text(list.getAdapter().getView(0, null, list).findViewById(R.id.my_gift_item_validity_tv)));
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("新手礼包", text(row.findViewById(R.id.my_gift_item_name_tv)));
		assertEquals("NEW-0001", text(row.findViewById(R.id.my_gift_item_validity_tv)));
		list.performItemClick(row, 2, 2);
		assertEquals(301, shadowOf(mine).getNextStartedActivity().getIntExtra("aid", 0));

		for (int left = 2; left >= 0; left--) {
			// Each round long-presses position 0 and confirms the dialog, so the count falls 2, 1,
			// 0. When the last row goes, the list hides and the no-result layout shows.
			list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			final int n = left;
			await(() -> list.getAdapter().getCount() == n);
		}
		assertEquals(View.VISIBLE, mine.findViewById(R.id.mycard_none_result_layout).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The delete request carries the row's id and the user's uid.
		assertTrue(server.requests().toString().contains("a=cardboxdele&id=1&uid=1"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cardListsParse() throws Exception {
		List<GiftData> mine = NetAddress.getMyCardData(new JSONObject("{\"data\":["
				+ "{\"id\":\"7\",\"fid\":\"\",\"ftitle\":\"A\",\"number\":\"N1\",\"icon\":\"i\"},"
				+ "{\"id\":\"8\",\"fid\":\"5\",\"ftitle\":\"B\",\"icon\":\"i\"},"
				+ "{\"id\":\"9\",\"fid\":\"6\",\"ftitle\":\"C\",\"number\":\"N3\",\"icon\":\"i\",\"dname\":\"D\"}]}"));
		// The entry without a number is dropped, so 3 entries give 2.
		assertEquals(2, mine.size());
		// An empty fid parses to aid 0, while id keeps the entry's own id 7.
		assertEquals(0, mine.get(0).getAid());
		assertEquals(7, mine.get(0).getId());
		assertEquals("N1", mine.get(0).getCardNo());
		assertEquals(6, mine.get(1).getAid());
		assertEquals("D", mine.get(1).getDname());
		// A response with no data array yields an empty list.
		assertTrue(NetAddress.getMyCardData(new JSONObject("{\"status\":1}")).isEmpty());

		// A one-slot holder lets the anonymous callback hand back its Object[].
		final Object[][] got = new Object[1][];
		GetDataBackcall back = new GetDataBackcall() {
			@Override
			public void backcall(Object object) {
				got[0] = (Object[]) object;
			}

			@Override
			public void errorBackcall(Object object) {
			}
		};
		NetAddress.getCardGiftListData(back, new JSONObject("{\"next\":true,\"data\":["
				+ "{\"aid\":1,\"shorttitle\":\"T\",\"icon\":\"i\",\"proportion\":40,\"endline\":\"e\",\"reward\":\"r\",\"beginline\":\"b\",\"dname\":\"d\",\"status\":-2},"
				+ "{\"aid\":2,\"shorttitle\":\"U\"}]}"));
		// The callback gets {list, next}; next is true here.
		assertEquals(true, got[0][1]);
		GiftData g = ((List<GiftData>) got[0][0]).get(0);
		// The second entry, which has only aid and shorttitle, is left out, leaving 1 gift.
		assertEquals(1, ((List<?>) got[0][0]).size());
		assertEquals(-2, g.getStatus());
		assertEquals("T", g.getTitle());
		assertEquals("d", g.getDname());
		assertEquals("r", g.getReward());
		// With next false and no data, the callback still fires, with an empty list.
		NetAddress.getCardGiftListData(back, new JSONObject("{\"next\":false}"));
		assertEquals(false, got[0][1]);
		assertTrue(((List<?>) got[0][0]).isEmpty());
	}
}
