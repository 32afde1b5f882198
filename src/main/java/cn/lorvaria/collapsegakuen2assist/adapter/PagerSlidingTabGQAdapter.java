/*
 * Supplies four ViewPager tabs, each a GQFragment built with its own numeric argument, with titles
 * from the titles array. Each fragment is created on first request and kept in a field, so later
 * getItem calls for that position return the same instance.
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.collapsegakuen2assist.fragment.GQFragment;

public class PagerSlidingTabGQAdapter extends FragmentPagerAdapter {

    private final String[] titles = {"陨落的废墟","稷下的学院","灭国的战场","堕落的祸源"};
    private GQFragment gq0,gq1,gq2,gq3;
    public PagerSlidingTabGQAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position must lie in 0..3 to index titles. getCount ties the page count to that array's
        // length.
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
                if(gq0==null){
                    gq0 = new GQFragment(31392);
                }
                return gq0;
            case 1:
                if(gq1==null){
                    gq1 = new GQFragment(31394);
                }
                return gq1;
            case 2:
                if(gq2==null){
                    gq2 = new GQFragment(31396);
                }
                return gq2;
            case 3:
                if(gq3==null){
                    gq3 = new GQFragment(31398);
                }
                return gq3;
        }
        // Any position outside 0..3 yields null.
        return null;
    }
}
