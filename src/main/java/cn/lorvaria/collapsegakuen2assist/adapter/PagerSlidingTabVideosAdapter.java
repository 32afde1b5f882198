/*
 * Supplies four tabs, each a VideosFragment built with its own numeric argument, with titles from
 * the titles array. Each fragment is created on first request and kept in its field, so every
 * later getItem call for that position returns the same instance.
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.collapsegakuen2assist.fragment.VideosFragment;

public class PagerSlidingTabVideosAdapter extends FragmentPagerAdapter {

    private final String[] titles = {"综合","1V1","3V3","5V5"};
    private VideosFragment vd0,vd1,vd2,vd3;
    public PagerSlidingTabVideosAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        // The page count follows the titles array, so adding a tab needs both a new title and a
        // new case below.
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                if(vd0==null){
                    vd0 = new VideosFragment(31384);
                }
                return vd0;
            case 1:
                if(vd1==null){
                    vd1 = new VideosFragment(31386);
                }
                return vd1;
            case 2:
                if(vd2==null){
                    vd2 = new VideosFragment(31388);
                }
                return vd2;
            case 3:
                if(vd3==null){
                    vd3 = new VideosFragment(33086);
                }
                return vd3;
        }
        // Any position outside 0..3 yields null.
        return null;
    }
}
