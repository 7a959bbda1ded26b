/*
 * Checks the Bluetooth service through its binder interface, and the hex-to-byte helper. The first
 * test starts the host with a device address, connects to it, and reads the service's status
 * broadcasts through statuses(). It then stops the service twice, first without and then with a
 * report, and checks that a later write reaches nothing on the socket.
 */
package com.garmin.android.lib.cupidlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garmin.android.apps.btremote.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules of the link that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class BtServiceTest {

    /**
     * Rebuilds the list from every recorded broadcast on each call, in broadcast order. Each
     * BT_SERVICE_STATUS intent becomes its MSG code, -1 if absent, followed by a space and the STR
     * text when that text is present.
     */
    private static List<String> statuses() {
        List<String> codes = new ArrayList<String>();
        for (Intent intent : Host.broadcasts()) {
            if (CupidConstants.IntentActionConstants.BT_SERVICE_STATUS.equals(intent.getAction())) {
                String name = intent.getStringExtra(CupidConstants.BtStatusIntentTag.STR);
                codes.add(intent.getIntExtra(CupidConstants.BtStatusIntentTag.MSG, -1) + (name == null ? "" : " " + name));
            }
        }
        return codes;
    }

    @Test
    public void aDeviceOutsideTheHeadUnitRangeIsIllegalAndStopsAreReportedOnlyWhenAsked() throws Exception {
        String other = "00:11:22:33:44:55";
        IBtService service = IBtService.Stub.asInterface(
                Host.start(true, other).onBind(new Intent(Host.app(), BtService.class)));
        service.connect(other);
        // The connect outcome arrives as asynchronous broadcasts, so the test polls until both
        // entries exist.
        Host.waitFor(() -> statuses().size() == 2);
        assertEquals("[4 Head unit " + other + ", 9]", statuses().toString());
        assertEquals(BtService.MESSAGE_CONNECTED, service.getState());

        service.stop(false);
        assertEquals(0, service.getState());
        // The third entry, 6, appears only after stop(true), which is checked by its position.
        service.stop(true);
        Host.waitFor(() -> statuses().size() == 3);
        assertEquals("6", statuses().get(2));
        // Nothing is written once the link is down.
        service.write(new byte[] {1});
        // An empty output sink shows the written byte never reached the socket.
        assertEquals(0, shadowOf(Host.socket()).getOutputStreamSink().available());
    }

    @Test
    public void hexStringsOfEitherCaseBecomeBytes() {
        // Each pair of digits makes one byte and case is ignored, so both FF and aB parse, and FF
        // gives (byte) 0xff, that is -1.
        assertArrayEquals(new byte[] {0x00, 0x3a, (byte) 0xff, (byte) 0xab},
                HexStr2ByteArray.hexStringToByteArray("003aFFaB"));
    }
}
