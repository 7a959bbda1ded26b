/*
 * Shows the licence text that ships with the app (assets/eula.html) in a WebView. The up arrow
 * closes the page.
 */
package com.garmin.android.apps.btremote;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.melneren.tac.R;

public class EulaPageActivity extends Activity {

    static final String EULA_URL = "file:///android_asset/eula.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.title_icon);
        setContentView(R.layout.eula_page_activity);
        ((WebView) findViewById(R.id.webview)).loadUrl(EULA_URL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
