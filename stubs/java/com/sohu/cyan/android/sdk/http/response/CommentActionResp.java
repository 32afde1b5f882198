// Stand-in for CommentActionResp of the Sohu Changyan comment SDK (com.sohu.cyan.android.sdk).
// Not the real library: the answer to CyanSdk.commentAction.
package com.sohu.cyan.android.sdk.http.response;

public class CommentActionResp {

	/** the comment's count of "ding"s after the action */
	public int count;
}
