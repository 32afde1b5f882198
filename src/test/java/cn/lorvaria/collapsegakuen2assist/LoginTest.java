/*
 * Drives the login screen against the test server. Reached from the forum's new-thread button, a
 * good login stores the user in shared preferences, sends the login broadcast and closes the
 * screen. Blank fields or a wrong password keep the screen open. The recorded server requests are
 * inspected to check what was sent.
 */
package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.lorvaria.collapsegakuen2assist.usemanager.LoginActivity;

public class LoginTest extends AppTestBase {

	private static Intent board() {
		return new Intent(RuntimeEnvironment.getApplication(), BbsPage.class).putExtra("fid", 273);
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("collapsegakuen2assist", Context.MODE_PRIVATE);
	}

	private static void type(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.usermanage_username)).setText(name);
		((EditText) login.findViewById(R.id.usermanage_passwd)).setText(password);
		login.findViewById(R.id.usermanage_btn_login).performClick();
	}

	/**
	 * Counts recorded requests to the login host, so the second test can tell refused input from a
	 * real attempt.
	 */
	private int loginRequests() {
		int n = 0;
		for (String r : server.requests()) {
			n += r.contains("login.helper.example") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void loginFromTheForumStoresTheUserBroadcastsAndCloses() throws Exception {
		final List<String> heard = new ArrayList<String>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		};
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
		// The receiver is registered before the page opens so a broadcast sent during login cannot
		// be missed; it records each action it hears.
		broadcasts.registerReceiver(receiver, new IntentFilter("cn.lorvaria.LOGIN"));
		BbsPage page = start(BbsPage.class, board());
		// With no user stored, the new-thread button leads to the login screen.
		page.findViewById(R.id.layout_addtiezi).performClick();
		final LoginActivity login = follow(page, LoginActivity.class);

		type(login, "tester", "123456");
		// Waits for both the close and the broadcast, whichever comes last.
		await(() -> login.isFinishing() && !heard.isEmpty());
		assertEquals(1, prefs().getInt("uid", -1));
		assertEquals("tester", prefs().getString("userName", null));
		assertEquals("cn.lorvaria.LOGIN", heard.get(0));
		// The whole request log is searched for the password text, so only a logged URL carrying
		// it would fail this.
		assertFalse(server.requests().toString().contains("123456")); // the password goes in no URL
		broadcasts.unregisterReceiver(receiver);

		// the same button now leads to the new-thread screen
		page.findViewById(R.id.layout_addtiezi).performClick();
		follow(page, BbsFatiePage.class);
	}

	@Test
	public void emptyFieldsAreRefusedAndAWrongPasswordShowsTheServersMessage() throws Exception {
		final LoginActivity login = start(LoginActivity.class, null);
		// A name of only spaces counts as empty, so the input is trimmed before the check.
		type(login, "  ", "123456");
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, "tester", "");
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());

		type(login, "tester", "wrong");
		await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, loginRequests()); // the refused tries sent nothing
		assertFalse(login.isFinishing());
		// -1 is the default here, so this shows no uid was written by the failed login.
		assertEquals(-1, prefs().getInt("uid", -1));
		// The button is enabled again after the answer, letting the user retry.
		assertTrue(login.findViewById(R.id.usermanage_btn_login).isEnabled());
	}
}
