package cn.lorvaria.collapsegakuen2assist;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.lorvaria.collapsegakuen2assist.util.AppManager;

/**
 * Base of the fragment-hosting screens: a support FragmentActivity that keeps itself on the
 * AppManager stack while it lives, so a double back on the home page can close every screen.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
