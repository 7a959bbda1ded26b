/*
 * Shows an introduction page with the app name as its title and two paragraphs built from
 * HTML-formatted string resources. onCreate picks one of two layouts by device model, then wires
 * the OK button. The button's handler reads the stored used flag to decide whether to open
 * CupidMainActivity before closing this page.
 */
package com.garmin.android.apps.btremote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melneren.tac.R;

public class FirstUsedLaunchPage extends Activity {
	
	private static final String TAG = FirstUsedLaunchPage.class.getSimpleName();
	private static final boolean D = false;
	
	public static Activity mFirstUsedLaunchPage;
    
    // layout
    private View mLayoutFirstUsedLaunchPage;

    // Text Fields 
    private TextView mTextViewTitle;
    private TextView mTextViewContentOne;
    private TextView mTextViewContentTwo;
    
    private SpannableString mTextSpannableString;
    
    // Button that closes this page, opening the main activity on first use
    private Button mButton;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        LayoutInflater inflator = getLayoutInflater();
        
        Log.d(TAG, "Build.MODEL: " + Build.MODEL);
        // Same model check as the tutorial: names starting with either prefix get their own
        // layout, and both layouts must contain the ids looked up below.
        if(Build.MODEL.startsWith("HTC Sensation XL")|| Build.MODEL.startsWith("HTC Incredible S"))
        	mLayoutFirstUsedLaunchPage = inflator.inflate(R.layout.htc_sensation_xl_activity_first_used_launch_page, null);
        else
        	mLayoutFirstUsedLaunchPage = inflator.inflate(R.layout.activity_first_used_launch_page, null);

        setContentView(mLayoutFirstUsedLaunchPage);
        
    	mButton = (Button)mLayoutFirstUsedLaunchPage.findViewById(R.id.toturial_button_ok);
        mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	android.content.SharedPreferences cupidPrefs = getSharedPreferences(RemoteConstants.SharedPreferences.REMOTE_PREF, Context.MODE_PRIVATE);
		    	// When the used flag is missing or false, CupidMainActivity is started first and
		    	// then this page finishes; when it is true the page only finishes.
		    	if(!cupidPrefs.getBoolean(RemoteConstants.SharedPreferences.REMOTE_PREF_USED, false)){
	        		Intent i = new Intent();
	        		i.setClass(FirstUsedLaunchPage.this, CupidMainActivity.class);
	        		startActivity(i);
		    		finish();
		    	}
		    	else finish();
			}
		});
        mTextViewTitle = (TextView)mLayoutFirstUsedLaunchPage.findViewById(R.id.first_toturial_title_text);
        mTextViewTitle.setText(getString(R.string.app_name));
        mTextViewContentOne = (TextView)mLayoutFirstUsedLaunchPage.findViewById(R.id.first_toturial_content_text_one);
        // Html.fromHtml turns the markup in the string resource into styled spans, so tags such as
        // bold render as formatting instead of literal text.
        mTextSpannableString = new SpannableString(Html.fromHtml(getResources().getString(R.string.first_use_tutorial_content_one)));
        mTextViewContentOne.setText(mTextSpannableString);
        /** Set text to toturial_content_text_two_id */
        mTextViewContentTwo = (TextView)mLayoutFirstUsedLaunchPage.findViewById(R.id.first_toturial_content_text_two);
        mTextSpannableString = new SpannableString(Html.fromHtml(getResources().getString(R.string.first_use_tutorial_content_two)));
        mTextViewContentTwo.setText(mTextSpannableString);    
	}
}
