/*
 * Checks that TwowayControlClass, once started, turns a reverse-control broadcast into a key press
 * on the focused view, and that after stop() the same broadcast yields no keys. The KeyInjection
 * shadow replaces Instrumentation.sendKeySync so that injected keys actually reach the window. A
 * listener on the only focused view records each event as action:keyCode.
 */
package com.garmin.android.lib.cupidlib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.garmin.android.apps.btremote.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowUiAutomation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Reverse control: the head unit's control packets become key presses here. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TwowayControlTest.KeyInjection.class)
public class TwowayControlTest {

    /**
     * The host's part: Android injects an Instrumentation key into the focused window, which
     * Robolectric leaves undone; its UiAutomation shadow does the same.
     */
    @Implements(Instrumentation.class)
    public static class KeyInjection extends ShadowInstrumentation {
        /**
         * The caller may run off the main thread. Injection is posted to the main looper, and the
         * latch blocks until it has run, so the call returns only after the event is delivered.
         */
        @Implementation
        protected void sendKeySync(final KeyEvent event) throws InterruptedException {
            final CountDownLatch done = new CountDownLatch(1);
            new Handler(Looper.getMainLooper()).post(() -> {
                ShadowUiAutomation.injectInputEvent(event);
                done.countDown();
            });
            done.await();
        }
    }

    @Test
    public void controlPacketIsReplayedAsAKeyPressUntilStopped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> keys = new ArrayList<String>();
        View focused = new View(activity);
        focused.setFocusable(true);
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP. Returning true consumes the event.
        focused.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                keys.add(event.getAction() + ":" + keyCode);
                return true;
            }
        });
        activity.setContentView(focused);
        // Injected keys go to the focused view, so without focus nothing would be recorded.
        focused.requestFocus();
        // The raw bytes travel under the MSG extra, and the assertion below expects this payload
        // to become DPAD_DOWN.
        Intent packet = new Intent(CupidConstants.IntentActionConstants.Bt_REVERSE_CONTROL_CONSUMER_READ_FROM_HU)
                .putExtra(CupidConstants.BtStatusIntentTag.MSG, HexStr2ByteArray.hexStringToByteArray("002000000014"));

        TwowayControlClass control = new TwowayControlClass(activity);
        control.start();
        activity.sendBroadcast(packet);
        // One press is two events, down then up.
        Host.waitFor(() -> keys.size() == 2);
        assertEquals("[0:" + KeyEvent.KEYCODE_DPAD_DOWN + ", 1:" + KeyEvent.KEYCODE_DPAD_DOWN + "]", keys.toString());

        control.stop();
        activity.sendBroadcast(packet);
        // The sleep leaves time for any late key, and the count must still be 2 afterwards.
        Thread.sleep(200);
        Host.waitFor(() -> true);
        assertEquals(2, keys.size());
    }
}
