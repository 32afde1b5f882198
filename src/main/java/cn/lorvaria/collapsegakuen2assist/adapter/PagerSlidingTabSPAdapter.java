/*
 * Supplies two tabs, each an SPFragment built with its own numeric argument, with titles from the
 * titles array. Each fragment is created on first request and cached, so every later getItem call
 * for that position returns the same instance.
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.collapsegakuen2assist.fragment.SPFragment;

public class PagerSlidingTabSPAdapter extends FragmentPagerAdapter {

    private final String[] titles = {"基础攻略","武器攻略"};
    private SPFragment sp0,sp1;
    public PagerSlidingTabSPAdapter(FragmentManager fm) {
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
        switch (position){
            case 0:
                if(sp0==null){
                    sp0 = new SPFragment(1718);
                }
                return sp0;
            case 1:
                if(sp1==null){
                    sp1 = new SPFragment(1722);
                }
                return sp1;
        }
        // Any position other than 0 or 1 yields null.
        return null;
    }
}
