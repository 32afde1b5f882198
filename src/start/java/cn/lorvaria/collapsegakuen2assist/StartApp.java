/*
 * Drives the real launch path once under Robolectric. It starts StubServer, runs
 * Application.onCreate again, resolves the manifest's launcher activity, and follows the
 * activities each screen starts, for up to five hops, advancing the main looper between steps. The
 * last activity reached is printed with its visible texts and pager counts, then drawn to a PNG
 * file. StubServer.clearProxy runs in finally, so it happens even when a step throws.
 */
package cn.lorvaria.collapsegakuen2assist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start: launches the manifest's launcher activity under Robolectric against the server stand-in, lets the
 * splash time pass, and reports the screen it reaches (name, texts, banner pages, a PNG under target/).
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		try {
			// Robolectric made the application before the stand-in was up: start it again with the network there.
			RuntimeEnvironment.getApplication().onCreate();
			// Gives the requests made by onCreate time to be answered before the first screen
			// opens.
			idle(1000);
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
			launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			Activity screen = launch(launch);
			// At most five hops, so screens that keep starting activities cannot loop forever; the
			// loop stops when no activity was started or the intent names no component.
			for (int i = 0; i < 5; i++) {
				idle(2000);
				Intent next = shadowOf(screen).getNextStartedActivity();
				if (next == null || next.getComponent() == null) {
					break;
				}
				screen = launch(next);
			}
			idle(3000);
			report(screen);
		} finally {
			StubServer.clearProxy();
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets time pass in steps while the network answers arrive on the main looper. */
	private static void idle(long millis) throws InterruptedException {
		// Each step sleeps 20 ms of real time so network threads can post their answers, then
		// advances the looper 100 ms. For example, idle(1000) takes 10 steps: about 200 ms real
		// and 1000 ms of looper time.
		for (long passed = 0; passed < millis; passed += 100) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static void report(Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("Screen reached: " + screen.getClass().getName());
		System.out.println("Texts shown: " + texts);
		// A fixed 480x800 measure and layout gives the picture a known size whatever screen is
		// configured.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The buildDir system property chooses the folder; it defaults to target, relative to the
		// working directory.
		File png = new File(System.getProperty("buildDir", "target"), "start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	private static void collect(View view, StringBuilder texts) {
		// Views that are not VISIBLE are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
			// Reports the pager's attached child views, not the adapter's page count.
			texts.append("{pager ").append(view.getClass().getSimpleName()).append(": ")
					.append(((ViewPager) view).getChildCount()).append(" pages shown} ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
