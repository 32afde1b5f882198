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
    private YXTJFragment yxtjFragment;
    private NewsListPageFragment newsListFragment;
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
                if(yxtjFragment==null){
                    yxtjFragment = new YXTJFragment(33690);
                }
                return yxtjFragment;
            case 1:
                if(newsListFragment==null){
                    newsListFragment = new NewsListPageFragment(33684);
                }
                return newsListFragment;
        }
        // Any position other than 0 or 1 yields null.
        return null;
    }
}
