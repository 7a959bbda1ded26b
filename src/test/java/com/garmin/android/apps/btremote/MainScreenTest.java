/*
 * Checks the main screen against the host set up by Host: the automatic connect and what it saves,
 * the order in which bonded head units are tried, and the status dialogs for failure, a lost link,
 * Bluetooth off and build mismatches. It also covers the exit confirmation, the return from help,
 * and a themed progress dialog. Dialogs are compared through Host.describe, whose text lists the
 * visible buttons in the order button2, button3, button1. The button ids clicked below follow from
 * that order.
 */
package com.garmin.android.apps.btremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.TextView;

import com.garmin.android.lib.cupidlib.CupidConstants;
import com.garmin.android.lib.cupidlib.CupidProgressDialog;
import com.melneren.tac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/** The main screen: connecting, the version check, the dialogs and the menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * A second address, bonded next to Host.HEAD_UNIT, for the tests that need two candidates.
     */
    private static final String OTHER_HEAD_UNIT = "10:C6:FC:00:00:02";

    /**
     * The same preference file that Host.setUsed writes. It holds the "BtAddr" and "used" keys
     * checked below.
     */
    private static SharedPreferences prefs() {
        return Host.app().getSharedPreferences(RemoteConstants.SharedPreferences.REMOTE_PREF, 0);
    }

    private static CupidMainActivity main() {
        return Robolectric.buildActivity(CupidMainActivity.class).setup().get();
    }

    /**
     * Builds a 20-byte packet: type byte, match number, text length, then the ASCII text from byte
     * 3 and zeros after it. For example, "4.2" fills bytes 3 to 5 and leaves bytes 6 to 19 zero.
     * Text longer than 17 characters would overrun the array.
     */
    private static byte[] buildPacket(int matchNumber, String build) {
        byte[] packet = new byte[20];
        packet[0] = CupidConstants.ProtocolDefine.CUPID_PROTO_TYPE_BUILD_NUMBER;
        packet[1] = (byte) matchNumber;
        packet[2] = (byte) build.length();
        System.arraycopy(build.getBytes(StandardCharsets.US_ASCII), 0, packet, 3, build.length());
        return packet;
    }

    private static String nextStartedAction() {
        return shadowOf(Host.app()).getNextStartedActivity().getAction();
    }

    @Test
    public void connectSendsThePhoneNameAndShowsTheFirstUseDialogOnce() throws Exception {
        Host.start(true, Host.HEAD_UNIT);
        CupidMainActivity main = main();
        Host.waitFor(() -> CupidMainActivity.mConnectedStatusFlag);
        assertEquals(3, CupidMainActivity.getIBtService().getState());
        // "0305" is two bytes, and the name is "Phone" padded with thirteen '0' characters to 18
        // bytes, which makes 20.
        assertEquals("0305" + ControllerTest.hex("Phone0000000000000".getBytes(StandardCharsets.US_ASCII)),
                ControllerTest.hex(Host.read(20)));
        assertEquals(Host.HEAD_UNIT, prefs().getString("BtAddr", ""));
        assertTrue(prefs().getBoolean("used", false));

        Dialog dialog = Host.statusDialog(main);
        assertEquals("Welcome / The remote is connected. Would you like to see how it works?"
                + " [No thanks] [View tips]", Host.describe(dialog));
        // button3 is the second visible button, "View tips", and it starts the tutorial. button2
        // ("No thanks") then closes the dialog.
        dialog.findViewById(R.id.button3).performClick();
        assertEquals(CupidTutorial.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.button2).performClick();
        assertNull(Host.statusDialog(main));
    }

    @Test
    public void theLastConnectedHeadUnitIsTriedFirst() throws Exception {
        Host.start(true, Host.HEAD_UNIT, OTHER_HEAD_UNIT);
        // Stores HEAD_UNIT as the last address, so after connecting the saved address is still
        // HEAD_UNIT.
        prefs().edit().putString("BtAddr", Host.HEAD_UNIT).commit();
        main();
        Host.waitFor(() -> CupidMainActivity.mConnectedStatusFlag);
        assertEquals(Host.HEAD_UNIT, prefs().getString("BtAddr", ""));
    }

    @Test
    public void aFailedConnectTriesTheNextHeadUnitThenShowsTheFailedDialog() throws Exception {
        Host.start(true, Host.HEAD_UNIT, OTHER_HEAD_UNIT);
        // Every RFCOMM connection gets this one socket, so closing it first makes the connect to
        // both bonded units fail.
        Host.socket().close();
        CupidMainActivity main = main();
        Host.waitFor(() -> Host.statusDialog(main) != null);
        // One broadcast with MSG 7 is counted for each unit tried, which gives two for the two
        // bonded addresses.
        long failures = Host.broadcasts().stream()
                .filter(intent -> intent.getIntExtra(CupidConstants.BtStatusIntentTag.MSG, -1) == 7)
                .count();
        assertEquals(2, failures);
        Dialog dialog = Host.statusDialog(main);
        assertEquals("Not connected / The head unit could not be reached. Make sure it is on and in range."
                + " [Setting] [Retry]", Host.describe(dialog));
        // button3 is "Setting" here and button1 is "Retry", as the order in describe shows.
        dialog.findViewById(R.id.button3).performClick();
        assertEquals("android.settings.BLUETOOTH_SETTINGS", nextStartedAction());
    }

    @Test
    public void lostLinkShowsTheRetryDialogWhoseRetryConnectsAgain() throws Exception {
        CupidMainActivity main = Host.connectedMain(true);
        // Ending the input stream drops the link, which clears the connected flag and returns the
        // service state to 0.
        shadowOf(Host.socket()).getInputStreamFeeder().close();
        Host.waitFor(() -> Host.statusDialog(main) != null);
        assertFalse(CupidMainActivity.mConnectedStatusFlag);
        assertEquals(0, CupidMainActivity.getIBtService().getState());
        Dialog dialog = Host.statusDialog(main);
        assertTrue(Host.describe(dialog).endsWith("[Setting] [Retry]"));
        // After Retry the latest dialog is the progress dialog, with its connecting text.
        dialog.findViewById(R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Host.app().getString(R.string.progressbar_connecting),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progress_context_text)).getText());
    }

    @Test
    public void bluetoothOffOrNoPairedHeadUnitShowsTheSettingDialog() throws Exception {
        Host.start(false, Host.HEAD_UNIT);
        CupidMainActivity off = main();
        assertEquals("Bluetooth is off / Turn on Bluetooth to control the head unit. [Setting]",
                Host.describe(Host.statusDialog(off)));
        Host.statusDialog(off).findViewById(R.id.button3).performClick();
        assertEquals("android.settings.BLUETOOTH_SETTINGS", nextStartedAction());

        // start() stops the old service and binds a new one. Bluetooth is now on, but only an
        // address other than HEAD_UNIT is bonded, which gives the no-head-unit dialog.
        Host.start(true, "00:11:22:33:44:55");
        assertEquals("No head unit paired / Pair this phone with the head unit in the Bluetooth settings."
                + " [Setting]", Host.describe(Host.statusDialog(main())));
    }

    @Test
    public void theBuildPacketChecksTheMatchNumber() throws Exception {
        CupidMainActivity main = Host.connectedMain(true);
        // Only the dialog that follows is asserted: the head unit one, with the packet's build
        // text "4.2" added to the message and no buttons.
        Host.feed(buildPacket(CupidConstants.MOBILE_884a_MATCH_VERSION, "4.2"));
        Host.feed(buildPacket(1, "4.2"));
        Host.waitFor(() -> Host.statusDialog(main) != null);
        assertEquals("Head unit update needed / Update the head unit software to use this remote.\n\n"
                + "Your current version: 4.2", Host.describe(Host.statusDialog(main)));
        // With no button to press, Back brings the exit confirmation.
        Host.statusDialog(main).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Host.describe(ShadowDialog.getLatestDialog()).startsWith("Exit"));

        // Match number 3 leads to the app-update dialog, which shows this app's own version (1.0)
        // and an Update button.
        Host.feed(buildPacket(3, "5.0"));
        Host.waitFor(() -> Host.describe(Host.statusDialog(main)).startsWith("App update needed"));
        assertEquals("App update needed / Update this app to use it with the head unit.\n\n"
                + "Your current version: 1.0 [Update]", Host.describe(Host.statusDialog(main)));
        Host.statusDialog(main).findViewById(R.id.button3).performClick();
        Intent store = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("market://details?id=com.melneren.tac", store.getDataString());
    }

    @Test
    public void backAsksBeforeClosing() throws Exception {
        CupidMainActivity main = Host.connectedMain(true);
        // In the exit dialog, button2 is Cancel, which keeps the activity, and button1 is OK,
        // which finishes it.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Exit / Close the remote? [Cancel] [OK]", Host.describe(exit));
        exit.findViewById(R.id.button2).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        exit.findViewById(R.id.button1).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void onlyTheReturnFromHelpSkipsTheConnectCheck() throws Exception {
        // Bluetooth is off, so any connect check on resume shows the Bluetooth-off dialog. That
        // makes a skipped check visible as a missing dialog.
        Host.start(false, Host.HEAD_UNIT);
        ActivityController<CupidMainActivity> controller =
                Robolectric.buildActivity(CupidMainActivity.class).setup();
        CupidMainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.actionbar_item_qa);
        Intent help = shadowOf(main).getNextStartedActivity();
        // The help result arrives between pause and resume, as it would when returning from that
        // screen. Only that one resume skips the check, and the next pause and resume shows the
        // dialog again.
        controller.pause();
        shadowOf(main).receiveResult(help, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertNull(Host.statusDialog(main));
        controller.pause().resume();
        assertTrue(Host.describe(Host.statusDialog(main)).startsWith("Bluetooth is off"));
    }

    @Test
    public void aProgressDialogMadeWithAThemeShowsItsIcon() throws Exception {
        Host.start(false, Host.HEAD_UNIT);
        // Only the theme constructor is used here. The assertion checks that the icon view has an
        // animation once the dialog is shown.
        CupidProgressDialog dialog = new CupidProgressDialog(main(), R.style.cupidDialog);
        dialog.show();
        assertNotNull(dialog.findViewById(R.id.progressOperating).getAnimation());
    }
}
