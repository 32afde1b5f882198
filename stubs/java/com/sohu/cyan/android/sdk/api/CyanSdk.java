// Stand-in for CyanSdk of the Sohu Changyan comment SDK (com.sohu.cyan.android.sdk). Not the real
// library: commentAction sends the action to the comment service's stand-in (host cyan.example,
// served by the server stand-in and reached like the app's servers), which keeps each comment's
// "ding" count with the comment itself (the count the comment list shows) and answers the new count.
// The answer goes to the listener on the main looper.
package com.sohu.cyan.android.sdk.api;

import android.content.Context;
import android.os.Handler;

import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public class CyanSdk {

	public enum CommentActionType {
		DING
	}

	private static final String ACTION_URL = "http://cyan.example/comment/action";

	private static CyanSdk instance;

	private final Context appContext;
	private final Handler mainHandler;

	private CyanSdk(Context appContext) {
		this.appContext = appContext;
		mainHandler = new Handler(appContext.getMainLooper());
	}

	/** One instance per application. */
	public static synchronized CyanSdk getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.appContext != app) {
			instance = new CyanSdk(app);
		}
		return instance;
	}

	public void commentAction(final long topicId, final long commentId, final CommentActionType actionType,
			final CyanRequestListener<CommentActionResp> listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CommentActionResp resp = null;
				String error;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(ACTION_URL + "?topic_id=" + topicId
							+ "&comment_id=" + commentId + "&action_type="
							+ actionType.name().toLowerCase(Locale.ROOT)).openConnection();
					error = "HTTP " + conn.getResponseCode();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						for (int n; (n = in.read(buf)) > 0;) {
							body.write(buf, 0, n);
						}
						in.close();
						resp = new CommentActionResp();
						resp.count = new JSONObject(body.toString("UTF-8")).getInt("count");
					}
				} catch (Exception e) {
					error = String.valueOf(e);
				}
				final CommentActionResp result = resp;
				final String message = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							listener.onRequestSucceeded(result);
						} else {
							listener.onRequestFailed(new CyanException(message));
						}
					}
				});
			}
		}).start();
	}
}
