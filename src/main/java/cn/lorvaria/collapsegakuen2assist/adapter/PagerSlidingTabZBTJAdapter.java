/*
 * Supplies two tabs, a YXTJFragment and a NewsListPageFragment, each built with its own numeric
 * argument, with titles from the titles array. Each fragment is created on first request and
 * cached, so every later getItem call for that position returns the same instance.
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.collapsegakuen2assist.fragment.NewsListPageFragment;
import cn.lorvaria.collapsegakuen2assist.fragment.YXTJFragment;

public class PagerSlidingTabZBTJAdapter extends FragmentPagerAdapter {

    private final String[] titles = {"图鉴","攻略"};
    private YXTJFragment xy0;
    private NewsListPageFragment xy1;
    public PagerSlidingTabZBTJAdapter(FragmentManager fm) {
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
                if(xy0==null){
                    xy0 = new YXTJFragment(33690);
                }
                return xy0;
            case 1:
                if(xy1==null){
                    xy1 = new NewsListPageFragment(33684);
                }
                return xy1;
        }
        // Any position other than 0 or 1 yields null.
        return null;
    }
}
