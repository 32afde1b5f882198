/*
 * Supplies four tabs, each a YXTJFragment built with its own numeric argument, with titles from
 * the titles array. Each fragment is created on first request and kept in its field, so later
 * getItem calls for that position return the same instance.
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.collapsegakuen2assist.fragment.YXTJFragment;

public class PagerSlidingTabYXTJAdapter extends FragmentPagerAdapter {

    private final String[] titles = {"武器","服装","技能","僵尸"};
    private YXTJFragment yx0,yx1,yx2,yx3;
    public PagerSlidingTabYXTJAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        // The page count follows the titles array, so the array and the switch cases must stay the
        // same length.
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                if(yx0==null){
                    yx0 = new YXTJFragment(6955);
                }
                return yx0;
            case 1:
                if(yx1==null){
                    yx1 = new YXTJFragment(6956);
                }
                return yx1;
            case 2:
                if(yx2==null){
                    yx2 = new YXTJFragment(6957);
                }
                return yx2;
            case 3:
                if(yx3==null){
                    yx3 = new YXTJFragment(6958);
                }
                return yx3;
        }
        // Any position outside 0..3 yields null.
        return null;
    }
}
