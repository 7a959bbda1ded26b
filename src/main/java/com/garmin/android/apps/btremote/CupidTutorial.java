/*
 * Shows a swipeable tutorial screen: a ViewPager filled by a TutorialPagerAdapter, with a row of
 * four dot images marking the current page. onCreate picks one of two layouts by device model,
 * starts with the first dot highlighted, then attaches the adapter and a page-change listener that
 * re-highlights the dots on each selection. The up arrow closes the screen.
 */
package com.garmin.android.apps.btremote;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melneren.tac.R;

public class CupidTutorial extends FragmentActivity {
	
	private static final String TAG = CupidTutorial.class.getSimpleName();
	private static final boolean D = false;
	
	/**
	 * Static reference assigned at the start of onCreate, so it points at the most recently
	 * created instance.
	 */
	public static Activity mCupidTutorialActivity;

    private View mLayoutMainToturial;
    
    private RelativeLayout mRelativeLayout;
    
    private ViewPager tutorialViewPager;
    
    private TutorialPagerAdapter mTutorialPagerAdapter;
    
    private ImageView[] mImagePoint;
    
    /**
     * Scratch holder for the drawable chosen for one dot; both the setup loop and the page
     * listener overwrite it before each use.
     */
    private int mImageId;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mCupidTutorialActivity = this;
		
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.title_icon);
        
        LayoutInflater inflator = getLayoutInflater();
        
        Log.d(TAG, "Build.MODEL: " + Build.MODEL);
        // Models whose names begin with either prefix get a separate layout and all others get the
        // default, so both layouts must define every id looked up below.
        if(Build.MODEL.startsWith("HTC Sensation XL")|| Build.MODEL.startsWith("HTC Incredible S"))
        	mLayoutMainToturial = inflator.inflate(R.layout.htc_sensation_xl_cupid_activity_main_toturial, null);
        else
        	mLayoutMainToturial = inflator.inflate(R.layout.cupid_activity_main_toturial, null);

        setContentView(mLayoutMainToturial);
        
    	mRelativeLayout = (RelativeLayout)mLayoutMainToturial.findViewById(R.id.toturial_layout);

    	mImagePoint = new ImageView[4];
    	mImagePoint[0] = (ImageView)mLayoutMainToturial.findViewById(R.id.toturial_point_image_1);
    	mImagePoint[1] = (ImageView)mLayoutMainToturial.findViewById(R.id.toturial_point_image_2);
    	mImagePoint[2] = (ImageView)mLayoutMainToturial.findViewById(R.id.toturial_point_image_3);
    	mImagePoint[3] = (ImageView)mLayoutMainToturial.findViewById(R.id.toturial_point_image_4);
    	// Page 0 is shown first, so dot 0 starts highlighted and dots 1 to 3 start normal.
    	for(int i = 0; i < 4; i++)  {
    		mImageId = (i == 0) ? R.drawable.icon_select_hglt : R.drawable.icon_select_nrml;
    		mImagePoint[i].setBackgroundResource(mImageId);
    	}
    	tutorialViewPager = (ViewPager)mLayoutMainToturial.findViewById(R.id.toturial_pager);
    	mTutorialPagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
    	tutorialViewPager.setAdapter(mTutorialPagerAdapter);
    	
    	
    	tutorialViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
	        	// Every dot is reset on each selection, so only the dot whose index equals
	        	// position ends highlighted; selecting page 2 highlights dot 2 and clears dots 0,
	        	// 1 and 3.
	        	for(int i = 0; i < 4; i++)  {
	        		mImageId = (i == position) ? R.drawable.icon_select_hglt : R.drawable.icon_select_nrml;
	        		mImagePoint[i].setBackgroundResource(mImageId);
	        	}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
    @Override
    public void onResume() {
        super.onResume();
    }
	
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
        switch (item.getItemId()) { 
        case android.R.id.home: 
            finish();
            break;
        }
        return true;
    }
}
