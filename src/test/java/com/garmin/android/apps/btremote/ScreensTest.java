/*
 * Checks three pages opened from the main screen's options menu: the tutorial, the About list and
 * the licence. fromMenu sets up a bonded host and a main screen, clicks a menu item and follows
 * the started activity. Page state is read through views: the tutorial's dots through the drawable
 * resource behind each background, and the About list through its adapter's row count and rows.
 */
package com.garmin.android.apps.btremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melneren.tac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The tutorial, the About page and the licence. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Opens a page from the main screen's options menu, as the app does. */
    private static <T extends Activity> T fromMenu(int item) throws Exception {
        // The main screen is set up as usual, so it needs a bound service and a bonded head unit.
        Host.start(true, Host.HEAD_UNIT);
        CupidMainActivity main = Robolectric.buildActivity(CupidMainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(item);
        return Host.follow();
    }

    /**
     * Returns the drawable resource that the dot's background was built from, which tells a
     * highlighted dot from a normal one.
     */
    private static int dot(CupidTutorial tutorial, int id) {
        return shadowOf(tutorial.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tutorialFromHelpPagesWithItsDotsAndGoCloses() throws Exception {
        CupidTutorial tutorial = fromMenu(R.id.actionbar_item_qa);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.toturial_pager);
        // Four pages, and the first dot is highlighted on page 0.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(R.drawable.icon_select_hglt, dot(tutorial, R.id.toturial_point_image_1));

        pager.setCurrentItem(2);
        // Idling the main looper runs any work the page change posted, before the dots are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.icon_select_nrml, dot(tutorial, R.id.toturial_point_image_1));
        assertEquals(R.drawable.icon_select_hglt, dot(tutorial, R.id.toturial_point_image_3));

        // Page 3 is the last, where the go button reads the finish text and closes the tutorial.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        View go = tutorial.findViewById(R.id.toturial_button_go);
        assertEquals(tutorial.getString(R.string.finish), ((TextView) go).getText().toString());
        go.performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void aboutPageShowsBuildVersionAfterFiveTapsAndOpensTheLicence() throws Exception {
        AboutPageActivity about = fromMenu(R.id.actionbar_item_about);
        ListView list = (ListView) about.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        // Four taps on row 0 leave three rows. Only after two more taps, six in all, is a fourth
        // row checked for.
        for (int tap = 0; tap < 4; tap++) {
            shadowOf(list).performItemClick(0);
        }
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(0);
        assertEquals(4, list.getAdapter().getCount());
        // Builds the new fourth row through the adapter to read its title and value, here "1".
        View row = list.getAdapter().getView(3, null, list);
        assertEquals(about.getString(R.string.build_version_code),
                ((TextView) row.findViewById(R.id.title_text)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.sub_description_text)).getText().toString());

        // Row 1 opens the licence page. Its web view loads EULA_URL, and the bundled asset is
        // checked separately for its text.
        shadowOf(list).performItemClick(1);
        EulaPageActivity eula = Host.follow();
        WebView webView = (WebView) eula.findViewById(R.id.webview);
        assertEquals(EulaPageActivity.EULA_URL, shadowOf(webView).getLastLoadedUrl());
        try (InputStream text = eula.getAssets().open("eula.html")) {
            assertTrue(new String(text.readAllBytes(), StandardCharsets.UTF_8).contains("licence agreement"));
        }
        // The home button in the action bar finishes the licence page.
        shadowOf(eula).clickMenuItem(android.R.id.home);
        assertTrue(eula.isFinishing());
    }
}
