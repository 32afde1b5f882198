/*
 * Supplies two tabs, a RecGiftFragment and a LatestGiftFragment, with titles from the titles
 * array. Each fragment is created once and cached in its field, so repeated getItem calls return
 * the same instance.
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.collapsegakuen2assist.fragment.LatestGiftFragment;
import cn.lorvaria.collapsegakuen2assist.fragment.RecGiftFragment;

public class PagerSlidingTabGiftdapter extends FragmentPagerAdapter {

    private final String[] titles = {"热门推荐","最新礼包"};
    private RecGiftFragment recGiftFragment;
    private LatestGiftFragment latestGiftFragment;
    public PagerSlidingTabGiftdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh Bundle holding a typeid int is attached only when a fragment is first created,
        // so the argument is set before the fragment is ever added and is never replaced later.
        Bundle bundle = null;
        switch (position){
            case 0:
                if(recGiftFragment==null){
                    recGiftFragment = new RecGiftFragment();
                    bundle = new Bundle();
                    bundle.putInt("typeid",4277);
                    recGiftFragment.setArguments(bundle);
                }
                return recGiftFragment;
            case 1:
                if(latestGiftFragment==null){
                    latestGiftFragment = new LatestGiftFragment();
                    bundle = new Bundle();
                    bundle.putInt("typeid",4365);
                    latestGiftFragment.setArguments(bundle);
                }
                return latestGiftFragment;
        }
        // Any position other than 0 or 1 yields null.
        return null;
    }
}
