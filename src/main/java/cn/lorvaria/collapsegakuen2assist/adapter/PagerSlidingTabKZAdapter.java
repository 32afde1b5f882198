/*
 * Supplies two tabs, each a KZFragment built with its own numeric argument, with titles from the
 * titles array. Each fragment is created on first request and cached, so every later getItem call
 * for that position returns the same instance.
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.collapsegakuen2assist.fragment.KZFragment;

public class PagerSlidingTabKZAdapter extends FragmentPagerAdapter {

    private final String[] titles = {"武道大会","远征六国"};
    private KZFragment kz0,kz1;
    public PagerSlidingTabKZAdapter(FragmentManager fm) {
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
                if(kz0==null){
                    kz0 = new KZFragment(5305);
                }
                return kz0;
            case 1:
                if(kz1==null){
                    kz1 = new KZFragment(5307);
                }
                return kz1;
        }
        // Any position other than 0 or 1 yields null.
        return null;
    }
}
