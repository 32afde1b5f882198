/*
 * A single shared instance from getUpdateManager runs the check through the app's Volley queue.
 * Work then moves between the main thread and one download thread: dialogs and toasts run on the
 * main thread, while the copy loop runs on its own thread and posts progress and the final result
 * back through mainHandler. interceptFlag is the only state the threads share; showDownloadDialog
 * clears it and the cancel button sets it.
 */
package cn.lorvaria.collapsegakuen2assist.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.collapsegakuen2assist.MainApplication;
import cn.lorvaria.collapsegakuen2assist.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * App update check. The update URL answers a JSON object
 * {"versionCode": int, "versionName": String, "url": apk URL, "description": String}.
 * A versionCode above the installed one opens a dialog offering the download; the apk is then
 * fetched into the app's files dir under a progress dialog and handed to the installer.
 * Without a newer version a toast says so, but only when the user asked (showMessage).
 */
public class UpdateManager {

	private static final String APK_TYPE = "application/vnd.android.package-archive";
	private static UpdateManager updateManager;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Set by the progress dialog's cancel button; the download thread stops on it. */
	private volatile boolean interceptFlag;

	private UpdateManager() {
	}

	public static synchronized UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	public void checkAppUpdate(final Context context, final boolean showMessage, String url) {
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A missing versionCode reads as -1, so against an installed code of 1 it
						// loses and the answer counts as no update; an update also needs a
						// non-empty url.
						int remoteCode = response.optInt("versionCode", -1);
						if (remoteCode > getVersionCode(context)
								&& response.optString("url", "").length() > 0) {
							showNoticeDialog(context, response);
						} else if (showMessage) {
							Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.error(error);
						if (showMessage) {
							Toast.makeText(context, "检查更新失败，请检查网络是否正常",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		// With caching off, each check reaches the server instead of reusing an earlier answer.
		request.setShouldCache(false);
		MainApplication.queue.add(request);
	}

	private int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package can't be found, the installed code counts as 0, so any positive
			// remote code offers an update.
			return 0;
		}
	}

	private boolean isGone(Context context) {
		// Only a finishing activity counts as gone; any other context is never treated as gone.
		return context instanceof Activity && ((Activity) context).isFinishing();
	}

	private void showNoticeDialog(final Context context, JSONObject info) {
		if (isGone(context)) {
			return;
		}
		final String apkUrl = info.optString("url");
		String message = info.optString("description", "");
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + info.optString("versionName", ""))
				.setMessage(message)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog(context, apkUrl);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private void showDownloadDialog(final Context context, final String apkUrl) {
		View view = View.inflate(context, R.layout.update_progress, null);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
		final TextView progressText = (TextView) view.findViewById(R.id.update_progress_text);
		progressBar.setMax(100);
		// The flag is cleared before each download because the shared instance keeps it from an
		// earlier cancelled one.
		interceptFlag = false;
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("正在下载新版本")
				.setView(view)
				.setCancelable(false)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This only sets the flag; the button also closes the dialog, and the
						// download thread sees the flag after its next read.
						interceptFlag = true;
					}
				})
				.show();
		// Every update goes to the same file, so a new download overwrites the previous one.
		final File apk = new File(context.getFilesDir(), "update.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean done = false;
				try {
					done = download(apkUrl, apk, progressBar, progressText);
				} catch (IOException e) {
					LogUtil.error(e);
				}
				final boolean finished = done;
				// A failed or cancelled download deletes the partial file.
				if (!finished) {
					apk.delete();
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The cancel button may already have closed the dialog, so it is dismissed
						// only while still showing.
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						if (finished) {
							install(context, apk);
						} else if (!interceptFlag) {
							Toast.makeText(context, "下载失败，请检查网络是否正常",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/** Fetches apkUrl into apk; false when the user cancelled. */
	private boolean download(String apkUrl, File apk, final ProgressBar progressBar,
			final TextView progressText) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + apkUrl);
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[8192];
				long count = 0;
				// Starting at -1 makes the first chunk post an update even at 0%.
				int shown = -1;
				int n;
				while ((n = in.read(buffer)) != -1) {
					// The flag is checked after each read and before writing, so a cancel stops
					// the copy within one buffer.
					if (interceptFlag) {
						return false;
					}
					out.write(buffer, 0, n);
					count += n;
					// Without a known length the bar stays at 0; for example, 512,000 of 2,048,000
					// bytes gives 25.
					final int percent = total > 0 ? (int) (count * 100 / total) : 0;
					// Posting only when the percent changes keeps main-thread work to one post per
					// step.
					if (percent != shown) {
						shown = percent;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								progressBar.setProgress(percent);
								progressText.setText(percent + "%");
							}
						});
					}
				}
				// A cancel that arrives after the last read still counts as cancelled.
				return !interceptFlag;
			} finally {
				out.close();
				in.close();
			}
		} finally {
			// The connection is closed on every path, including the early false return and an HTTP
			// error.
			conn.disconnect();
		}
	}

	private void install(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), APK_TYPE);
		// NEW_TASK is needed when the context is not an activity; if no activity takes the intent,
		// the failure becomes a toast instead of a crash.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			LogUtil.error(e);
			Toast.makeText(context, "无法打开安装程序", Toast.LENGTH_SHORT).show();
		}
	}
}
