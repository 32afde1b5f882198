/*
 * A TabPagerPage that inflates dzsp_list and takes its tab pages from
 * PagerSlidingTabVideosAdapter, built on this activity's support fragment manager.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.collapsegakuen2assist.adapter.PagerSlidingTabVideosAdapter;

/** The video tabs: the pages of PagerSlidingTabVideosAdapter. */
public class DZSPPage extends TabPagerPage {

	public DZSPPage() {
		super(R.layout.dzsp_list);
	}

	@Override
	FragmentPagerAdapter createAdapter() {
		return new PagerSlidingTabVideosAdapter(getSupportFragmentManager());
	}
}
