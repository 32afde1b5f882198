/*
 * Tests the update and download flows. When MainPage starts and the server reports a newer
 * version, it offers the update, shows a progress dialog and launches the install of
 * files/update.apk. The "already latest" toast must appear only when the update is asked for from
 * the menu popup, never after the automatic check. DownloadServices must download an ad's APK into
 * the app files directory and show a notification whose tap installs it. It must report a failed
 * download without leaving an extra .apk file.
 */
package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lorvaria.collapsegakuen2assist.data.GGData;
import cn.lorvaria.collapsegakuen2assist.util.DownloadServices;

public class UpdateDownloadTest extends AppTestBase {

	private static final String APK = "application/vnd.android.package-archive";
	/**
	 * This toast text means no newer version was found.
	 */
	private static final String LATEST = "当前已是最新版本";

	private long updateChecks() {
		// Each update check appears once in the request log with this query, so the count is the
		// number of checks made.
		return server.requests().stream().filter(r -> r.contains("m=apizhushou&a=update")).count();
	}

	@Test
	public void newerVersionAtStartOffersTheUpdateAndDownloadsItWithProgress() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		start(MainPage.class, null);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pass(1);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在下载新版本", shadowOf(progress).getTitle().toString());
		// The percent label is read while the dialog is still open, so its final text can be
		// checked after the download.
		TextView percent = (TextView) progress.findViewById(R.id.update_progress_text);
		// The download counts as finished once the install activity has been started.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(APK, install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(app.getFilesDir(), "update.apk"), apk);
		// Android throws FileUriExposedException for a file:// URI that leaves an app targeting 24 or
		// above; Robolectric does not, so the target is checked here.
		assertEquals("file", install.getData().getScheme());
		assertTrue(app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N);
		// ZipFile reads the central directory at the end of the file, so a partly written download
		// would not open.
		assertTrue(new ZipFile(apk).getEntry("README.txt") != null);
		assertEquals("100%", percent.getText().toString());
		// Once the download is done, the dialog is closed and its label stays at "100%".
		assertFalse(progress.isShowing());
	}

	@Test
	public void noNewerVersionIsSaidOnlyWhenAskedFromTheMenu() throws Exception {
		// With versionCode 1 the start check offers nothing, and because that check is automatic
		// it shows no toast.
		server.state().update.put("versionCode", 1);
		MainPage main = start(MainPage.class, null);
		// The test waits for exactly one check and for Volley to go idle, so any late toast would
		// already have been counted.
		await(() -> updateChecks() == 1 && MainPageTest.volleyIdle());
		assertEquals(0, ShadowToast.shownToastCount());
		main.findViewById(R.id.btn_mode).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_update).performClick();
		await(() -> LATEST.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A versionCode of 0 must give the same toast, and its count rises to 2.
		server.state().update.put("versionCode", 0);
		main.findViewById(R.id.btn_mode).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_update).performClick();
		await(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(LATEST, ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Starts DownloadServices for the small ad's GGData as startService would; returns the notification manager. */
	private static NotificationManager download(String url) {
		// The ad's name becomes the notification title, and its url is what the service downloads.
		GGData ad = new GGData();
		ad.setName("像素跑酷");
		ad.setUrl(url);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadServices.class).putExtra("addata", ad);
		// startCommand(0, 1) passes flags 0 and start id 1, as the system would after
		// startService.
		Robolectric.buildService(DownloadServices.class, intent).create().startCommand(0, 1);
		return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
	}

	private static String text(NotificationManager nm) {
		// The loop returns on its first pass, so the result is the first notification as "title:
		// text", or "" when there is none.
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			return n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT);
		}
		return "";
	}

	@Test
	public void downloadServiceFetchesIntoAppFilesWithNotificationThenOffersInstall() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = download("http://market.example/index.php?m=android&a=download&aid=502&token=t502");
		await(() -> text(nm).equals("像素跑酷: 下载完成，点击安装"));
		// The notification's tap PendingIntent holds the install intent, and the shadow hands back
		// the intent saved in it.
		Intent install = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(APK, install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(app.getFilesDir(), apk.getParentFile());
		assertTrue(new ZipFile(apk).getEntry("README.txt") != null);
		// The service also starts the install itself, with the same file URI.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());

		// Clearing the notifications makes text() read the second download's notification.
		nm.cancelAll();
		download("http://market.example/index.php?m=android&a=download&aid=502&token=wrong");
		await(() -> text(nm).equals("像素跑酷: 下载失败，请检查网络后重试"));
		// The failed download leaves no file, so only the first download's APK remains.
		assertEquals(1, app.getFilesDir().list((dir, name) -> name.endsWith(".apk")).length);
	}
}
