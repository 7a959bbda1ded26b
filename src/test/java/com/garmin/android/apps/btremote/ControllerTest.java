/*
 * Drives CupidMainActivity under Robolectric as a user would, with clicks, long presses, flings
 * and raw touches. Host.connectedMain gives a main screen with a live link, and the next six bytes
 * from Host.read are compared as hex against the button packet 00 20 00 00 00 KK. The last tests
 * look at the view tree instead: row visibility, pressed-state drawables and the fragments that
 * come back after a recreate.
 */
package com.garmin.android.apps.btremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;

import com.garmin.android.lib.cupidlib.CupidProtocolParser;
import com.melneren.tac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The controller pad. */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

    static String hex(byte[] bytes) {
        return CupidProtocolParser.byte2Hex(bytes, 0, bytes.length);
    }

    static byte[] unhex(String hex) {
        return com.garmin.android.lib.cupidlib.HexStr2ByteArray.hexStringToByteArray(hex);
    }

    /**
     * Sends a gesture to the whole activity as DOWN, one MOVE at the midpoint and UP, 10 ms apart;
     * fling(main, 700, 900, 100, 900) passes (400, 900) and ends 600 pixels to the left.
     */
    private static void fling(CupidMainActivity main, int x1, int y1, int x2, int y2) {
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void everyButtonSendsTheKeyOfItsTag() throws Exception {
        CupidMainActivity main = Host.connectedMain(true);
        // Each pair is a view id and the key byte KK its click must send; the home button, for
        // example, must give 002000000003.
        int[][] buttons = {
                {R.id.button_home, 0x03}, {R.id.button_media, 0x83}, {R.id.button_navi, 0x84},
                {R.id.button_phone, 0x85}, {R.id.button_apps, 0x86}, {R.id.button_setting, 0x87},
                {R.id.button_back, 0x04}, {R.id.button_dpad_top, 0x13}, {R.id.button_dpad_down, 0x14},
                {R.id.button_dpad_left, 0x15}, {R.id.button_dpad_right, 0x16}, {R.id.button_enter, 0x42},
                {R.id.button_mute, 0xa4}, {R.id.button_volune_up, 0x18}, {R.id.button_volune_down, 0x19},
                {R.id.button_media_rewind, 0x58}, {R.id.button_play_pause, 0x55},
                {R.id.button_fast_forward, 0x57}};
        for (int[] button : buttons) {
            main.findViewById(button[0]).performClick();
            // One read per click also checks that a click sends no more than one packet, since
            // surplus bytes would shift the next button's comparison.
            assertEquals(String.format("0020000000%02x", button[1]), hex(Host.read(6)));
        }
    }

    @Test
    public void longPressesSendAltRightOrSeek() throws Exception {
        CupidMainActivity main = Host.connectedMain(true);
        View ok = main.findViewById(R.id.button_enter);
        ok.performLongClick();
        assertEquals("00200000003a", hex(Host.read(6)));
        // The long press's thread marks it done right after sending; the click that ends the
        // long press then sends nothing.
        Thread.sleep(200);
        // No read follows this click: had it sent anything, the read for the rewind long press
        // would get those bytes first and fail.
        ok.performClick();
        View rewind = main.findViewById(R.id.button_media_rewind);
        rewind.performLongClick();
        assertEquals("002000000059", hex(Host.read(6)));
        // Unlike Enter, rewind's ending click does send a packet, key byte 7e after the long
        // press's 59.
        rewind.performClick();
        assertEquals("00200000007e", hex(Host.read(6)));
    }

    @Test
    public void swipesSendF11AndF12AndFlingsSwapTheRows() throws Exception {
        CupidMainActivity main = Host.connectedMain(true);
        // A right-to-left swipe across the pad must give key byte 8d, the reverse swipe 8e.
        fling(main, 700, 900, 100, 900);
        assertEquals("00200000008d", hex(Host.read(6)));
        fling(main, 100, 900, 700, 900);
        assertEquals("00200000008e", hex(Host.read(6)));

        View top = main.findViewById(R.id.linearlayout_top);
        View bottom = main.findViewById(R.id.linearlayout_bottom);
        // An upward fling, y from 1200 to 500, hides the top row and shows the bottom one with its
        // menu layout.
        fling(main, 400, 1200, 400, 500);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearlayout_menu).getVisibility());
        // The tap buttons swap rows without a fling: menu tap brings back the top row with the
        // media layout, media tap hides the top row again.
        main.findViewById(R.id.btn_menu_tap).performClick();
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearlayout_media).getVisibility());
        main.findViewById(R.id.btn_media_tap).performClick();
        assertEquals(View.GONE, top.getVisibility());
        fling(main, 400, 500, 400, 1200);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
    }

    @Test
    public void pressedPadButtonChangesImage() throws Exception {
        CupidMainActivity main = Host.connectedMain(true);
        View up = main.findViewById(R.id.button_dpad_top);
        View pad = main.findViewById(R.id.mid_linearlayout);
        // The touch goes straight to the button, bypassing the activity's gesture handling; both
        // its background and the pad's switch on DOWN and revert on UP.
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(R.drawable.mid_up_press, shadowOf(up.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.mid_pad_up_press, shadowOf(pad.getBackground()).getCreatedFromResId());
        up.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(R.drawable.mid_up, shadowOf(up.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.mid_pad, shadowOf(pad.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aRecreatedScreenKeepsEachTabAndTheTouchPad() throws Exception {
        Host.start(false, Host.HEAD_UNIT);
        ActivityController<CupidMainActivity> controller =
                Robolectric.buildActivity(CupidMainActivity.class).setup();
        // Added under a tag so the check after recreate can find the instance the fragment manager
        // rebuilt.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(new TouchPadFragment(0), "touch").commit();
        controller.recreate();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        assertNotNull(fragments.findFragmentByTag("touch"));
        // FragmentPagerAdapter tags each page's fragment android:switcher:<pager id>:<position>,
        // so pages 1 and 0 are looked up directly; only page 0's view may contain the top row.
        View rear = fragments.findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
        assertNull(rear.findViewById(R.id.linearlayout_top));
        View front = fragments.findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
        assertNotNull(front.findViewById(R.id.linearlayout_top));
    }
}
