package com.garmin.android.apps.btremote;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;

import com.melneren.tac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The touch pads, jobs 10 and 11: a touch at (400, 350) is the point (0xa8, 0x64). */
@RunWith(RobolectricTestRunner.class)
public class TouchPadTest {

    private static MotionEvent twoFingers(int action, int x2, int y2) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        int[][] points = {{400, 350}, {x2, y2}};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        return MotionEvent.obtain(0, 10, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchPadFragmentSendsFullWidthFields() throws Exception {
        CupidMainActivity main = Host.connectedMain(true);
        main.getSupportFragmentManager().beginTransaction().add(new TouchPadFragment(0), "touch").commit();
        main.getSupportFragmentManager().executePendingTransactions();
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 350, 0));
        assertEquals("0200010000a80064", ControllerTest.hex(Host.read(8)));
    }

    @Test
    public void touchPadActivitySendsOneAndTwoFingerPackets() throws Exception {
        CupidMainActivity main = Host.connectedMain(true);
        ControllerFragment pad = (ControllerFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        pad.launchTouchPad();
        Activity touchPad = Host.follow();
        touchPad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 350, 0));
        assertEquals("0200010000a80064000000000000000000000000", ControllerTest.hex(Host.read(20)));
        touchPad.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 550));
        assertEquals("0201020000a800640100d200c800000000000000", ControllerTest.hex(Host.read(20)));
    }
}
