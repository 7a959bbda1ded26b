package com.garmin.android.apps.btremote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garmin.android.lib.cupidlib.BtService;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app under Robolectric, Android's host here, as a user would, and prints each
 * screen that comes up: once as a first-time user, once with the "used" preference set, where
 * the main screen connects to the bonded head unit and shows the pad. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppStart {

    @Test
    public void a_firstTimeUser() throws Exception {
        Host.start(true, Host.HEAD_UNIT);
        print(launch());
    }

    @Test
    public void b_returningUser() throws Exception {
        Host.start(true, Host.HEAD_UNIT);
        Host.setUsed(true);
        Activity main = launch();
        Host.waitFor(() -> CupidMainActivity.mConnectedStatusFlag);
        System.out.println("(connected: state " + CupidMainActivity.getIBtService().getState()
                + ", BtService.MESSAGE_CONNECTED is " + BtService.MESSAGE_CONNECTED + ")");
        print(main);
    }

    /** Starts the app as the launcher does, and follows it to the screen that comes up. */
    private static Activity launch() throws Exception {
        Intent launcher = Host.app().getPackageManager()
                .getLaunchIntentForPackage(Host.app().getPackageName());
        Activity navigator = Robolectric.buildActivity(CupidNavigator.class, launcher).setup().get();
        System.out.println("launched " + launcher.getComponent().getShortClassName()
                + (navigator.isFinishing() ? ", which finished" : ""));
        return Host.follow();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog --");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof Button) {
            System.out.println("[" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
