/*
 * Checks how the launcher entry routes the app, and the first-use page. launch() sets the used
 * preference, confirms that the package's launch intent targets CupidNavigator, and runs that
 * activity, which must finish itself. It then follows whatever activity the navigator started. The
 * HTC case builds the first-use page directly, with no navigator and no bound service.
 */
package com.garmin.android.apps.btremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.melneren.tac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The launch and the first-use page. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The preference must be written before the navigator is set up, because its launch reads it
     * to choose the next screen.
     */
    private static Activity launch(boolean used) throws Exception {
        Host.setUsed(used);
        Intent launcher = Host.app().getPackageManager()
                .getLaunchIntentForPackage(Host.app().getPackageName());
        assertEquals(CupidNavigator.class.getName(), launcher.getComponent().getClassName());
        Activity navigator = Robolectric.buildActivity(CupidNavigator.class, launcher).setup().get();
        assertTrue(navigator.isFinishing());
        return Host.follow();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstTimeUserGetsTheFirstUsePageWhoseOkOpensTheMainScreen() throws Exception {
        // Bluetooth on with a bonded head unit gives the main screen, which the OK button starts,
        // a service to bind to.
        Host.start(true, Host.HEAD_UNIT);
        Activity page = launch(false);
        assertTrue(page instanceof FirstUsedLaunchPage);
        assertEquals(Host.app().getString(R.string.app_name), text(page, R.id.first_toturial_title_text));
        assertEquals("Pair this phone with the head unit in the Bluetooth settings first.",
                text(page, R.id.first_toturial_content_text_one));
        assertEquals("The remote then connects by itself whenever it opens.",
                text(page, R.id.first_toturial_content_text_two));
        page.findViewById(R.id.toturial_button_ok).performClick();
        assertTrue(page.isFinishing());
        // follow() has already taken the navigator's intent, so the next started activity is the
        // one the OK button started.
        assertEquals(CupidMainActivity.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returningUserGoesStraightToTheMainScreen() throws Exception {
        Host.start(true, Host.HEAD_UNIT);
        assertTrue(launch(true) instanceof CupidMainActivity);
    }

    @Test
    public void firstUsePageOnHtcModelsOnlyClosesOnceUsed() throws Exception {
        // With this model and the app already marked used, OK must only finish the page and start
        // no activity.
        ShadowBuild.setModel("HTC Sensation XL with Beats Audio");
        Activity page = Robolectric.buildActivity(FirstUsedLaunchPage.class).setup().get();
        assertEquals(Host.app().getString(R.string.app_name), text(page, R.id.first_toturial_title_text));
        Host.setUsed(true);
        page.findViewById(R.id.toturial_button_ok).performClick();
        assertTrue(page.isFinishing());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }
}
