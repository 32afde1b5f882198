package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.lorvaria.collapsegakuen2assist.dao.AddDataDao;
import cn.lorvaria.collapsegakuen2assist.dao.CollectDao;
import cn.lorvaria.collapsegakuen2assist.dao.DBHelper;
import cn.lorvaria.collapsegakuen2assist.dao.DBHelperKP;
import cn.lorvaria.collapsegakuen2assist.dao.KaPaiDao;
import cn.trinea.android.common.util.PreferencesUtils;

import stubserver.StubServer;

/** Tests run the app's own classes under Robolectric against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;

	@Before
	public void startServer() {
		// The app start's own ad request went out before the stand-in was reachable: drop it.
		MainApplication.queue.cancelAll(r -> true);
		// The DAO singletons outlive a test's application (and its database): start them afresh.
		for (Class<?> type : new Class<?>[] {DBHelper.class, DBHelperKP.class}) {
			ReflectionHelpers.setStaticField(type, "helper", null);
		}
		ReflectionHelpers.setStaticField(CollectDao.class, "collectDao", null);
		ReflectionHelpers.setStaticField(AddDataDao.class, "addDataDao", null);
		for (Class<?> type : new Class<?>[] {CollectDao.class, AddDataDao.class}) {
			ReflectionHelpers.setStaticField(type, "openHelper", null);
		}
		ReflectionHelpers.setStaticField(KaPaiDao.class, "sqliteDao", null);
		ReflectionHelpers.setStaticField(KaPaiDao.class, "openHelper", null);
		server = StubServer.start();
		StubServer.reset();
	}

	/** Starts the app again (Application.onCreate) now that the stand-in is reachable: it loads the ad set. */
	protected static void appStart() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		MainApplication.queue.cancelAll(r -> true);
		app.onCreate();
		await(() -> MainApplication.optionAd != null
				&& StartPage.isFileExist(PreferencesUtils.getString(app, "startadver"), app));
	}

	@After
	public void clearProxy() {
		StubServer.clearProxy();
	}

	/** Points the app at a closed port: every request then fails at once with a network error. */
	protected static void offline() throws Exception {
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
	}

	/** The request gives up after its 10 retries: an 11th timeout is its error. */
	protected static void givesUpAfterTenRetries(com.android.volley.Request<?> r) throws Exception {
		for (int i = 0; i < 10; i++) {
			r.getRetryPolicy().retry(new com.android.volley.TimeoutError());
		}
		try {
			r.getRetryPolicy().retry(new com.android.volley.TimeoutError());
			fail("an 11th retry of " + r.getUrl());
		} catch (com.android.volley.TimeoutError expected) {
			// no retry left
		}
	}

	/** Idles the main looper (where Volley answers arrive) until the condition holds, for at most 10 s. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				fail("condition not reached in time");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets app time pass on the main looper (delays, animations). */
	protected static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		if (intent == null) {
			intent = new Intent(RuntimeEnvironment.getApplication(), type);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		return start(expected, next);
	}

	protected static void login(int uid, String name) {
		RuntimeEnvironment.getApplication().getSharedPreferences("collapsegakuen2assist", Context.MODE_PRIVATE).edit()
				.putInt("uid", uid).putString("userName", name).commit();
	}
}
