package com.garmin.android.apps.btremote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garmin.android.lib.cupidlib.BtService;
import com.melneren.tac.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves to its caller: the phone's Bluetooth (through
 * Robolectric's shadows, which also stand in for the head unit's end of the link), the bound
 * BtService, and the following of started activities.
 */
public final class Host {
    public static final String HEAD_UNIT = "10:C6:FC:00:00:01";
    public static final String PHONE_NAME = "Phone";

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Bluetooth on or off, the given devices bonded, and BtService ready to be bound. */
    public static BtService start(boolean bluetoothOn, String... bonded) throws Exception {
        // CupidMainActivity keeps its state in static fields, which outlive a test: end the
        // link and any connect attempt that an earlier test left behind.
        if (CupidMainActivity.getIBtService() != null) {
            CupidMainActivity.getIBtService().stop(false);
        }
        Field proxy = CupidMainActivity.class.getDeclaredField("mIBtService");
        proxy.setAccessible(true);
        proxy.set(null, null);
        CupidMainActivity.mIsForeground = false;
        CupidMainActivity.mConnectedStatusFlag = false;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().endsWith("BtConnectRunnable")) {
                    thread.join();
                    break;
                }
            }
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(bluetoothOn);
        adapter.setName(PHONE_NAME);
        Set<BluetoothDevice> devices = new LinkedHashSet<BluetoothDevice>();
        for (String address : bonded) {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            shadowOf(device).setName("Head unit " + address);
            devices.add(device);
        }
        shadowOf(adapter).setBondedDevices(devices);
        BtService service = Robolectric.setupService(BtService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), BtService.class),
                service.onBind(new Intent(app(), BtService.class)));
        return service;
    }

    /** Whether the app has been used before: the preference that routes the launch. */
    public static void setUsed(boolean used) {
        app().getSharedPreferences(RemoteConstants.SharedPreferences.REMOTE_PREF, 0).edit()
                .putBoolean(RemoteConstants.SharedPreferences.REMOTE_PREF_USED, used).commit();
    }

    /**
     * The main screen, connected to the head unit, with the phone-name packet that the connection
     * sends already read off the link.
     */
    public static CupidMainActivity connectedMain(boolean used) throws Exception {
        start(true, HEAD_UNIT);
        setUsed(used);
        CupidMainActivity main = Robolectric.buildActivity(CupidMainActivity.class).setup().get();
        waitFor(() -> CupidMainActivity.mConnectedStatusFlag);
        read(20);
        return main;
    }

    /** The broadcasts sent so far; a copy, as the link's threads add to them. */
    public static List<Intent> broadcasts() {
        return new ArrayList<Intent>(shadowOf(app()).getBroadcastIntents());
    }

    /** The status dialog that the main screen shows, or null. */
    public static Dialog statusDialog(CupidMainActivity main) {
        DialogFragment fragment = (DialogFragment) main.getFragmentManager().findFragmentByTag("dialog");
        return fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing()
                ? null : fragment.getDialog();
    }

    /** A CupidAlertDialog's title, message and shown buttons from left to right. */
    public static String describe(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        text.append(((TextView) dialog.findViewById(R.id.alertTitle)).getText()).append(" / ")
                .append(((TextView) dialog.findViewById(R.id.message)).getText());
        for (int id : new int[] {R.id.button2, R.id.button3, R.id.button1}) {
            View button = dialog.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) {
                text.append(" [").append(((TextView) button).getText()).append("]");
            }
        }
        return text.toString();
    }

    /** Starts the activity that was started last, as the system would, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow() throws ClassNotFoundException {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertTrue("an activity was started", intent != null);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** The link's socket: Robolectric hands every RFCOMM connection the same one. */
    public static BluetoothSocket socket() throws IOException {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(HEAD_UNIT)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** The next n bytes that the app wrote on the link. */
    public static byte[] read(int n) throws Exception {
        final InputStream sink = shadowOf(socket()).getOutputStreamSink();
        waitFor(() -> available(sink) >= n);
        byte[] bytes = new byte[n];
        new DataInputStream(sink).readFully(bytes);
        return bytes;
    }

    /** Sends bytes from the head unit to the app. */
    public static void feed(byte[] bytes) throws IOException {
        shadowOf(socket()).getInputStreamFeeder().write(bytes);
    }

    private static int available(InputStream in) {
        try {
            return in.available();
        } catch (IOException e) {
            return 0;
        }
    }
}
