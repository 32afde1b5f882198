/*
 * Runs each download on its own thread and tracks the urls in flight in a shared set, locking on
 * the set for every access. The service stops itself whenever the set is empty after an ignored
 * start or a finished download. Each download writes the response to a file named from the url's
 * hash. It re-posts the progress notification each time the whole percent grows, then replaces it
 * with a done or failed notification under the same id.
 */
package cn.lorvaria.collapsegakuen2assist.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.data.GGData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads an advertised app. Started with the GGData under the extra "addata"; its url is
 * fetched on a background thread into the app's files dir while a notification shows the
 * progress. When done, the notification offers to install the apk (tapping it opens an
 * ACTION_VIEW intent for the file) and the install screen is opened once right away.
 */
public class DownloadServices extends Service {

	private static final String EXTRA_ADDATA = "addata";
	private static final String CHANNEL_ID = "download";
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	/** Urls being downloaded now; a second start for the same url is ignored. */
	private final Set<String> running = new HashSet<String>();
	private NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "下载",
					NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, a missing extra or an empty url ends this start with no work.
		GGData data = intent == null ? null : (GGData) intent.getSerializableExtra(EXTRA_ADDATA);
		if (data == null || data.getUrl() == null || data.getUrl().length() == 0) {
			stopIfIdle();
			return START_NOT_STICKY;
		}
		synchronized (running) {
			// Set.add returns false for a url already in the set, so a repeat start for a running
			// download does nothing.
			if (!running.add(data.getUrl())) {
				return START_NOT_STICKY;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(data);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void download(GGData addata) {
		String url = addata.getUrl();
		String name = addata.getName() != null && addata.getName().length() > 0
				? addata.getName() : getString(R.string.app_name);
		// The url's hash is both the notification id and the file name's suffix, so a repeated
		// download of one url reuses the same notification and overwrites the same file; for
		// example, hash 255 gives download_ff.apk.
		int notifyId = url.hashCode();
		File apk = new File(getFilesDir(), "download_" + Integer.toHexString(notifyId) + ".apk");
		notificationManager.notify(notifyId, buildProgress(name, 0));
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			// getContentLength is -1 when the server sends no length, and then the notification
			// stays at 0%.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int shown = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					if (total > 0) {
						// The product is computed in long; for example, 3,000,000 of 12,000,000
						// bytes gives 25, and a notification is posted only when this whole
						// percent rises.
						int percent = (int) (done * 100 / total);
						if (percent > shown) {
							shown = percent;
							notificationManager.notify(notifyId, buildProgress(name, percent));
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// Posting under the same id replaces the ongoing progress notification.
			notificationManager.notify(notifyId, buildDone(name, apk));
			try {
				startActivity(installIntent(apk));
			} catch (RuntimeException e) {
				// No installer could be opened from here; the notification still offers it.
				LogUtil.error(e);
			}
		} catch (Exception e) {
			LogUtil.error(e);
			// The partly written file is removed so that no partial apk remains.
			apk.delete();
			notificationManager.notify(notifyId, buildFailed(name));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// The url leaves the set whether or not the download worked, so it can be started
			// again; the service then stops if nothing else is running.
			synchronized (running) {
				running.remove(url);
			}
			stopIfIdle();
		}
	}

	private void stopIfIdle() {
		synchronized (running) {
			if (running.isEmpty()) {
				stopSelf();
			}
		}
	}

	private Intent installIntent(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), APK_TYPE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@SuppressWarnings("deprecation")
	private Notification.Builder builder(String name) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(this, CHANNEL_ID)
				: new Notification.Builder(this);
		return builder.setSmallIcon(R.drawable.i140).setContentTitle(name);
	}

	private Notification buildProgress(String name, int percent) {
		return build(builder(name).setContentText("正在下载 " + percent + "%")
				.setProgress(100, percent, false).setOngoing(true));
	}

	private Notification buildDone(String name, File apk) {
		// FLAG_UPDATE_CURRENT lets a new download of the same file replace the earlier intent, and
		// FLAG_IMMUTABLE is added from API 23 on.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// Using the file name's hash as the request code keeps each downloaded file's
		// PendingIntent apart from the others.
		PendingIntent install = PendingIntent.getActivity(this, apk.getName().hashCode(),
				installIntent(apk), flags);
		return build(builder(name).setContentText("下载完成，点击安装")
				.setContentIntent(install).setAutoCancel(true));
	}

	private Notification buildFailed(String name) {
		return build(builder(name).setContentText("下载失败，请检查网络后重试")
				.setAutoCancel(true));
	}

	@SuppressWarnings("deprecation")
	private static Notification build(Notification.Builder builder) {
		// build() exists from API 16 on; older systems use getNotification().
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				? builder.build() : builder.getNotification();
	}
}
