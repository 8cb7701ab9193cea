/*
 * Supplies a ViewPager with a fixed set of fragments and their tab titles. The fragments are
 * copied into the adapter's own list, titles can be replaced through setmTitles, and
 * getItemPosition reports every page as changed, so that a data-set change makes the pager rebuild
 * its pages.
 */
package com.obdanex.education.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentTabPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> mFragments;
    private String[] mTitles;

    public FragmentTabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        // Copies the references, so later edits to the caller's list do not change the page count.
        mFragments = new ArrayList<>();
        mFragments.clear();
        mFragments.addAll(fragments);
        mTitles = titles;
    }

    /**
     * The pager sees new titles once notifyDataSetChanged is called; the array needs an entry for
     * every fragment.
     */
    public void setmTitles(String[] mTitles) {
        this.mTitles = mTitles;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager each page is gone, so after notifyDataSetChanged it calls
        // instantiateItem again for the visible positions.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexed by pager position; a titles array shorter than the fragment list throws
        // ArrayIndexOutOfBoundsException here.
        return mTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }
}
