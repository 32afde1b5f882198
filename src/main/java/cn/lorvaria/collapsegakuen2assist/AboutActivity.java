/*
 * Shows the app name with the installed version name under it, and a back button that closes the
 * screen.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lorvaria.collapsegakuen2assist.util.LogUtil;

/**
 * About: the app's name and the installed version name.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		// Stays empty when the package lookup fails, so the line then reads "版本 " with nothing
		// after it.
		String version = "";
		try {
			// Flags 0 asks for no extra package details; only versionName is read from the result.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.error(e);
		}
		((TextView) findViewById(R.id.about_us_dotaartifact_tv)).setText(
				getString(R.string.app_name) + "\n版本 " + version);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
