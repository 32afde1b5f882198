// Stand-in for CyanRequestListener of the Sohu Changyan comment SDK (com.sohu.cyan.android.sdk).
// Not the real library: the answer callback the stand-in CyanSdk calls on the main thread.
package com.sohu.cyan.android.sdk.http;

import com.sohu.cyan.android.sdk.exception.CyanException;

public interface CyanRequestListener<T> {

	void onRequestSucceeded(T result);

	void onRequestFailed(CyanException e);
}
