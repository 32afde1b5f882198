// Stand-in for CyanSdk of the Sohu Changyan comment SDK (com.sohu.cyan.android.sdk). Not the real
// library and no network: it counts the "ding"s per comment id in memory, from 0, and answers the
// new count to the listener on the main looper.
package com.sohu.cyan.android.sdk.api;

import android.content.Context;
import android.os.Handler;

import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;

import java.util.HashMap;
import java.util.Map;

public class CyanSdk {

	public enum CommentActionType {
		DING
	}

	private static CyanSdk instance;

	private final Context appContext;
	private final Handler mainHandler;
	private final Map<Long, Integer> dings = new HashMap<Long, Integer>();

	private CyanSdk(Context appContext) {
		this.appContext = appContext;
		mainHandler = new Handler(appContext.getMainLooper());
	}

	/** One instance per application; a new application (process start) begins with no counts. */
	public static synchronized CyanSdk getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.appContext != app) {
			instance = new CyanSdk(app);
		}
		return instance;
	}

	public void commentAction(long topicId, long commentId, CommentActionType actionType,
			final CyanRequestListener<CommentActionResp> listener) {
		final CommentActionResp resp = new CommentActionResp();
		synchronized (dings) {
			Integer count = dings.get(commentId);
			resp.count = (count == null ? 0 : count) + 1;
			dings.put(commentId, resp.count);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRequestSucceeded(resp);
			}
		});
	}
}
