/*
 * Checks NetAddress's URL builders against the stub server and its JSON parsers against hand-built
 * objects. The registration and password tests go through fetch. fetch sends a Volley request on
 * the app's queue and blocks until one of its listeners stores an answer. The parser tests feed
 * one complete row next to an incomplete one, and the expected sizes show that only the complete
 * row is kept. The card-gift parser answers through a GetDataBackcall, so the backcall helper
 * captures the array it hands over. Registration runs twice in one test, and the second call
 * depends on the account the first one made.
 */
package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import cn.lorvaria.collapsegakuen2assist.data.BbsData;
import cn.lorvaria.collapsegakuen2assist.data.Comment;
import cn.lorvaria.collapsegakuen2assist.data.EmojiData;
import cn.lorvaria.collapsegakuen2assist.data.GiftData;
import cn.lorvaria.collapsegakuen2assist.util.NetAddress;
import cn.lorvaria.collapsegakuen2assist.webinterface.GetDataBackcall;

/** NetAddress's builders and parsers that no screen calls yet. */
public class NetAddressTest extends AppTestBase {

	@Test
	public void registrationUrlReachesTheServerAndItsAnswerIsRead() throws Exception {
		String url = NetAddress.getUserRegist();
		// The name holds a space and an ampersand, and the password an equals sign. The login at
		// the end returns 1 only if the form carries these characters to the server intact.
		String form = NetAddress.getUserForm(new String[][] { { "username", "新 人&1" }, { "password", "p=1" },
				{ "email", "new@mail.example" } });
		// getUserRegistData gives a two-element array: the status code (1 on success, -1 on
		// refusal) and the server's message.
		assertArrayEquals(new Object[] { 1, "恭喜，您已注册成功！" }, NetAddress.getUserRegistData(fetch(url, form)));
		// the same name again: the server's refusal is shown
		assertArrayEquals(new Object[] { -1, "用户名已存在" }, NetAddress.getUserRegistData(fetch(url, form)));
		// the account was made with exactly the name and password given
		JSONObject login = fetch(NetAddress.getUserLogin(),
				NetAddress.getUserForm(new String[][] { { "username", "新 人&1" }, { "password", "p=1" } }));
		// Only the status element of the login answer is compared; its message is not.
		assertEquals(1, NetAddress.getUserLoginData(login)[0]);
	}

	@Test
	public void passwordUrlReachesTheServerAndItsAnswerIsRead() throws Exception {
		// A registered address gets status 1 and an unknown one gets -1. getUserPwd puts the
		// address into the URL itself, so fetch sends a GET with no form.
		assertArrayEquals(new Object[] { 1, "密码成功发送您邮箱，请立即登录邮箱重置密码，三天内如不处理示为重置无效" },
				NetAddress.getUserPwdData(fetch(NetAddress.getUserPwd("tester@mail.example"))));
		assertArrayEquals(new Object[] { -1, "该邮箱没有注册" },
				NetAddress.getUserPwdData(fetch(NetAddress.getUserPwd("nobody@mail.example"))));
	}

	@Test
	public void emojiListIsRead() throws Exception {
		List<EmojiData> emoji = NetAddress.getEmojiData(new JSONObject().put("data", new JSONArray()
				.put(new JSONObject().put("code", "[smile]").put("imgurl", "http://img.helper.example/e/1.gif"))
				.put(new JSONObject().put("code", "[cry]"))
				.put(new JSONObject().put("code", "[ok]").put("imgurl", "http://img.helper.example/e/3.gif"))));
		assertEquals(2, emoji.size()); // the row without a picture is left out
		// Order survives the drop: once the middle row is removed, index 1 is the third input row.
		assertEquals("[ok]", emoji.get(1).getCode());
		assertEquals("http://img.helper.example/e/3.gif", emoji.get(1).getImgurl());
	}

	@Test
	public void commentListGivesThePostAndItsComments() throws Exception {
		// pid, tid and authorid are given as strings, but the asserts below expect ints, so
		// getBbsCommentList converts them.
		JSONObject post = new JSONObject().put("pid", "7").put("tid", "3").put("author", "tester").put("authorid", "1")
				.put("datelinename", "2024-06-01 09:30:00").put("message", "正文").put("authoricon", "http://a.example/1");
		// The result holds three slots: the next flag, the post as BbsData, and the list of
		// Comment. The second data row has only a non-numeric id, and the expected size of 1 shows
		// it is dropped.
		Object[] got = NetAddress.getBbsCommentList(new JSONObject().put("next", true).put("post", post)
				.put("data", new JSONArray()
						.put(new JSONObject().put("id", "11").put("author", "player2")
								.put("datelinename", "2024-06-01 09:40:00").put("comment", "同意"))
						.put(new JSONObject().put("id", "x"))));
		assertEquals(true, got[0]);
		BbsData head = (BbsData) got[1];
		assertEquals(7, head.getPid());
		assertEquals(3, head.getTid());
		assertEquals(1, head.getAuthorid());
		assertEquals("正文", head.getMessage());
		@SuppressWarnings("unchecked")
		List<Comment> comments = (List<Comment>) got[2];
		assertEquals(1, comments.size());
		assertEquals(11, comments.get(0).getId());
		assertEquals("同意", comments.get(0).getComment());

		// no post: nothing is made up
		Object[] none = NetAddress.getBbsCommentList(new JSONObject().put("next", false));
		// The comment list comes back empty rather than null, even though data is absent as well.
		assertNull(none[1]);
		assertEquals(0, ((List<?>) none[2]).size());
	}

	@Test
	public void cardsOfAGameAreReadAsTheUsersOwn() throws Exception {
		// A complete row. The row added after it holds only an aid and is expected to be skipped.
		JSONObject row = new JSONObject().put("aid", 5).put("shorttitle", "新手礼包").put("icon", "http://img.helper.example/g/5.png")
				.put("proportion", 40).put("beginline", "2024-06-01").put("endline", "2024-07-01").put("reward", "金币x100")
				.put("dname", "某游戏").put("status", 1);
		Object[] got = backcall(new JSONObject().put("next", true).put("errcode", "0").put("msg", "ok")
				.put("data", new JSONArray().put(row).put(new JSONObject().put("aid", 6))));
		// The callback's array puts the gift list at 0, next at 1 and msg at 3; slot 2 is not
		// checked.
		assertEquals(true, got[1]);
		assertEquals("ok", got[3]);
		@SuppressWarnings("unchecked")
		List<GiftData> gifts = (List<GiftData>) got[0];
		assertEquals(1, gifts.size());
		GiftData gift = gifts.get(0);
		assertEquals(5, gift.getAid());
		// shorttitle becomes the title, beginline comes back through getDateline, and status comes
		// back through getType.
		assertEquals("新手礼包", gift.getTitle());
		assertEquals("2024-06-01", gift.getDateline());
		assertEquals("2024-07-01", gift.getEndline());
		assertEquals("金币x100", gift.getReward());
		assertEquals("某游戏", gift.getDname());
		assertEquals(40, gift.getProportion());
		assertEquals(1, gift.getType());

		// no data: an empty list and the next flag
		Object[] empty = backcall(new JSONObject().put("next", false));
		assertEquals(0, ((List<?>) empty[0]).size());
		assertEquals(false, empty[1]);
	}

	/**
	 * Returns the array passed to the success callback. The one-slot array lets the anonymous
	 * class store a value that this method can read. got[0] is read right after the call, so an
	 * answer delivered later, or through errorBackcall, leaves it null.
	 */
	private static Object[] backcall(JSONObject rs) {
		final Object[][] got = new Object[1][];
		NetAddress.getCardGiftListDataMy(new GetDataBackcall() {
			@Override
			public void backcall(Object object) {
				got[0] = (Object[]) object;
			}

			@Override
			public void errorBackcall(Object object) {
			}
		}, rs);
		return got[0];
	}

	private static JSONObject fetch(String url) throws Exception {
		return fetch(url, null);
	}

	/** GETs the URL (POSTs the form, if any) through the app's Volley queue and returns the JSON answer. */
	private static JSONObject fetch(String url, final String form) throws Exception {
		final JSONObject[] got = new JSONObject[1];
		// In Volley's Request.Method, 0 is GET and 1 is POST. The error listener stores an empty
		// object so the wait below also ends on failure; the caller then finds none of the fields
		// it asserts on.
		JsonObjectRequest request = new JsonObjectRequest(form == null ? 0 : 1, url, null, response -> got[0] = response,
				error -> got[0] = new JSONObject()) {
			@Override
			public String getBodyContentType() {
				// Declares the body as URL-encoded form fields, so the server reads the form
				// string as parameters.
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}

			@Override
			public byte[] getBody() {
				return form == null ? null : form.getBytes();
			}
		};
		// With caching off, repeating the identical registration request reaches the server again,
		// which the duplicate-name check needs.
		request.setShouldCache(false);
		MainApplication.queue.add(request);
		// The listeners fill got[0] later, on the queue's delivery, so the test waits until one of
		// them has run.
		await(() -> got[0] != null);
		return got[0];
	}
}
