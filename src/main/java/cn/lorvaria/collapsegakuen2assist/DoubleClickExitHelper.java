package cn.lorvaria.collapsegakuen2assist;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.lorvaria.collapsegakuen2assist.util.AppManager;

/**
 * Back twice to exit: the first back press only shows R.string.back_exit_tips, a second one
 * within two seconds finishes every screen on the AppManager stack (the activity is one of them).
 */
public class DoubleClickExitHelper {

	private static final long EXIT_INTERVAL = 2000;

	private final Activity mActivity;
	private long mFirstBackTime = -1;
	private Toast mBackToast;

	public DoubleClickExitHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Handles a back key press (the caller passes only those).
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		long now = SystemClock.uptimeMillis();
		if (mFirstBackTime >= 0 && now - mFirstBackTime <= EXIT_INTERVAL) {
			mFirstBackTime = -1;
			if (mBackToast != null) {
				mBackToast.cancel();
			}
			AppManager.getAppManager().AppExit(mActivity);
		} else {
			mFirstBackTime = now;
			mBackToast = Toast.makeText(mActivity, R.string.back_exit_tips,
					Toast.LENGTH_SHORT);
			mBackToast.show();
		}
		return true;
	}
}
