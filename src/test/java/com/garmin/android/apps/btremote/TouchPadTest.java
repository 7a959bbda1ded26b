package com.garmin.android.apps.btremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.MotionEvent;

import com.melneren.tac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The touch pads: a touch at (400, 350) is the point (0xa8, 0x64). */
@RunWith(RobolectricTestRunner.class)
public class TouchPadTest {
    private static final int SECOND = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    /** An event of the given pointers, each given as id, x and y. */
    private static MotionEvent pointers(int action, int... idXY) {
        int count = idXY.length / 3;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = idXY[3 * i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = idXY[3 * i + 1];
            coords[i].y = idXY[3 * i + 2];
        }
        return MotionEvent.obtain(0, 10, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchPadFragmentSendsFullWidthFields() throws Exception {
        CupidMainActivity main = Host.connectedMain(true);
        TouchPadFragment fragment = new TouchPadFragment(0);
        main.getSupportFragmentManager().beginTransaction().add(fragment, "touch").commit();
        main.getSupportFragmentManager().executePendingTransactions();
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 350, 0));
        assertEquals("0200010000a80064", ControllerTest.hex(Host.read(8)));
        main.dispatchTouchEvent(pointers(MotionEvent.ACTION_POINTER_DOWN | SECOND, 0, 400, 350, 1, 500, 550));
        assertEquals("0201020000a800640100d200c8", ControllerTest.hex(Host.read(13)));
        // A cancelled gesture leaves no finger behind for the next one, and a touch above the
        // top line is sent as 0, four digits wide.
        main.dispatchTouchEvent(pointers(MotionEvent.ACTION_CANCEL, 0, 400, 350, 1, 500, 550));
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0));
        assertEquals("0200010000a80000", ControllerTest.hex(Host.read(8)));
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 400, 350, 0));
        assertEquals("0202010000a80064", ControllerTest.hex(Host.read(8)));

        // The gesture listener made for a touch pad fragment takes scrolls and flings.
        FragmentGestureListener listener = new FragmentGestureListener(fragment);
        MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 800, 0);
        MotionEvent to = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 400, 400, 0);
        assertFalse(listener.onScroll(from, to, 0, 400));
        assertFalse(listener.onFling(from, to, 0, -500));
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
        touchPad.dispatchTouchEvent(pointers(MotionEvent.ACTION_POINTER_DOWN | SECOND, 0, 400, 350, 1, 500, 550));
        assertEquals("0201020000a800640100d200c800000000000000", ControllerTest.hex(Host.read(20)));
    }

    /** A new touch pad with finger 0 down at (400, 350), then finger secondId at (500, 550). */
    private static Activity twoFingersDown(int secondId) {
        Activity touchPad = Robolectric.buildActivity(TouchPadActivity.class).setup().get();
        touchPad.dispatchTouchEvent(pointers(MotionEvent.ACTION_DOWN, 0, 400, 350));
        touchPad.dispatchTouchEvent(pointers(MotionEvent.ACTION_POINTER_DOWN | SECOND, 0, 400, 350, secondId, 500, 550));
        return touchPad;
    }

    /** Fingers that lift above the top line free their slots, though nothing is sent for them. */
    @Test
    public void fingersLiftedAboveTheTopLineFreeTheirSlots() throws Exception {
        Host.connectedMain(true);
        // One of two fingers lifts above the line; the other then moves alone.
        Activity touchPad = twoFingersDown(1);
        Host.read(40);
        touchPad.dispatchTouchEvent(pointers(MotionEvent.ACTION_POINTER_UP | SECOND, 0, 400, 350, 1, 500, 100));
        touchPad.dispatchTouchEvent(pointers(MotionEvent.ACTION_MOVE, 0, 400, 350));
        assertEquals("0202010000a80064000000000000000000000000", ControllerTest.hex(Host.read(20)));

        // The one tracked finger lifts above the line while an untracked third one stays down.
        touchPad = twoFingersDown(2);
        touchPad.dispatchTouchEvent(pointers(MotionEvent.ACTION_POINTER_UP, 0, 400, 100, 2, 500, 550));
        Host.read(20);
        touchPad.dispatchTouchEvent(pointers(MotionEvent.ACTION_POINTER_DOWN, 1, 400, 350, 2, 500, 550));
        assertEquals("0200010100a80064000000000000000000000000", ControllerTest.hex(Host.read(20)));

        // The last finger, in the second slot, lifts above the line; a new touch then moves alone.
        touchPad = twoFingersDown(1);
        touchPad.dispatchTouchEvent(pointers(MotionEvent.ACTION_POINTER_UP, 0, 400, 350, 1, 500, 550));
        Host.read(60);
        touchPad.dispatchTouchEvent(pointers(MotionEvent.ACTION_UP, 1, 500, 100));
        touchPad.dispatchTouchEvent(pointers(MotionEvent.ACTION_DOWN, 0, 400, 350));
        touchPad.dispatchTouchEvent(pointers(MotionEvent.ACTION_MOVE, 0, 400, 350));
        Host.read(20);
        assertEquals("0202010000a80064000000000000000000000000", ControllerTest.hex(Host.read(20)));
    }
}
