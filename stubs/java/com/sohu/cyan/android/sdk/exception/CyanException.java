// Stand-in for CyanException of the Sohu Changyan comment SDK (com.sohu.cyan.android.sdk).
// Not the real library: the stand-in CyanSdk never fails, so nothing throws it.
package com.sohu.cyan.android.sdk.exception;

public class CyanException extends Exception {

	private static final long serialVersionUID = 1L;
}
