// Stand-in for CyanException of the Sohu Changyan comment SDK (com.sohu.cyan.android.sdk).
// Not the real library: what the stand-in CyanSdk hands to onRequestFailed when an action fails.
package com.sohu.cyan.android.sdk.exception;

public class CyanException extends Exception {

	private static final long serialVersionUID = 1L;

	public CyanException(String message) {
		super(message);
	}
}
