/*
 * Supplies a ViewPager with two ControllerFragment pages, built once in the constructor with
 * arguments 0 and 1 and returned by getItem for indices 0 and 1.
 */
package com.garmin.android.apps.btremote;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class TabsPagerAdapter extends FragmentPagerAdapter {
    
    @SuppressWarnings("unused")
	private static final String TAG = TabsPagerAdapter.class.getSimpleName();
    private static final boolean D = false;
    
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    List<String> tagList = new ArrayList<String>();
    FragmentManager mFm;

    ControllerFragment mFrontControllerFragment;
    ControllerFragment mRearControllerFragment;


    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
        mFm = fm;
        mFrontControllerFragment = new ControllerFragment(0);
        mRearControllerFragment = new ControllerFragment(1);
        notifyDataSetChanged();
    }
    
    @Override
    public Fragment getItem(int index) {
        // Any index outside 0 to 1 returns null; getCount of 2 keeps the pager from asking for
        // one.
        switch (index) {
        case 0:
            return mFrontControllerFragment;
        case 1:
            return mRearControllerFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
    
    @Override
    public int getItemPosition(Object object) {
        // Reporting POSITION_NONE for every object makes each notifyDataSetChanged treat all pages
        // as changed, so the pager rebuilds them.
        return POSITION_NONE;
    }
    
    public Fragment getCurrentFragment(){
        return mFrontControllerFragment;
    }
}
