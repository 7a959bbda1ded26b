/*
 * Launch screen that reads the REMOTE_PREF_USED flag from private preferences. Until that flag is
 * true it opens FirstUsedLaunchPage, and after that CupidMainActivity. It then finishes, so going
 * back never returns to it.
 */
package com.garmin.android.apps.btremote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.melneren.tac.R;

public class CupidNavigator extends Activity {
	private Intent mIntent = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cupid_navigator);
		SharedPreferences settings = getSharedPreferences(RemoteConstants.SharedPreferences.REMOTE_PREF, Context.MODE_PRIVATE);
		// A missing value counts as false, so a fresh install always sees the first-use page.
		if (!settings.getBoolean(RemoteConstants.SharedPreferences.REMOTE_PREF_USED, false)) {
			mIntent.setClass(this, FirstUsedLaunchPage.class);
			startActivity(mIntent);
		} else {
			mIntent.setClass(this, CupidMainActivity.class);
			startActivity(mIntent);
		}
		finish();
	}
}
