/*
 * Gift tab screen: hands the gift_page layout to TabPagerPage and builds its pages with
 * PagerSlidingTabGiftdapter on this activity's fragment manager.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.collapsegakuen2assist.adapter.PagerSlidingTabGiftdapter;

/** The gift tabs: the pages of PagerSlidingTabGiftdapter. */
public class NewGiftPage extends TabPagerPage {

	public NewGiftPage() {
		super(R.layout.gift_page);
	}

	@Override
	FragmentPagerAdapter createAdapter() {
		return new PagerSlidingTabGiftdapter(getSupportFragmentManager());
	}
}
