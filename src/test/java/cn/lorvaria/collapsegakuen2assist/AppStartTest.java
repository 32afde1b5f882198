/*
 * Checks that the manifest's launcher resolves to StartPage, that after 1.6 s of looper time the
 * splash starts MainPage, and that the banner pager's adapter gives four distinct titles.
 */
package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.lorvaria.collapsegakuen2assist.view.AutoScrollViewPager;

public class AppStartTest extends AppTestBase {

	@Test
	public void launcherReachesMainPageWithTheFourBanners() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		assertEquals(StartPage.class.getName(), info.activityInfo.name);

		StartPage splash = start(StartPage.class, launch.setClassName(info.activityInfo.packageName, info.activityInfo.name));
		pass(1600);
		MainPage main = follow(splash, MainPage.class);
		final AutoScrollViewPager pager = (AutoScrollViewPager) main.findViewById(R.id.tuijian_pager);
		await(() -> pager.getAdapter() != null);

		PagerAdapter adapter = pager.getAdapter();
		Set<String> titles = new LinkedHashSet<String>();
		// Eight positions are instantiated and their titles collected in a set, so repeated titles
		// collapse into one. If the adapter cycles through four banners, positions 0–7 show each
		// title twice and the set holds 4.
		for (int i = 0; i < 8; i++) {
			View page = (View) adapter.instantiateItem(pager, i);
			titles.add(((TextView) page.findViewById(R.id.tv_bannertitle)).getText().toString());
		}
		assertEquals(4, titles.size());
	}
}
