package com.garmin.android.lib.cupidlib;

import android.app.Instrumentation;
import android.util.Log;

import java.util.concurrent.BlockingQueue;

/**
 * Consumer of the head unit's control packets: a button packet (00 20 00 00 00 KK, the form that
 * SendMsg writes) is replayed on this phone as a press of key code KK.
 */
public class BtRevertConsReadFromHUThread extends Thread {
    private static final String TAG = BtRevertConsReadFromHUThread.class.getSimpleName();

    private static final int KEY_CODE_POS = 5;

    private BlockingQueue<byte[]> mMsgQueue;
    private Instrumentation mInstrumentation = new Instrumentation();

    public BtRevertConsReadFromHUThread(BlockingQueue<byte[]> msgQueue) {
        mMsgQueue = msgQueue;
    }

    @Override
    public void run() {
        try {
            while (true) {
                byte[] msg = mMsgQueue.take();
                if (msg[0] == CupidConstants.ProtocolDefine.CUPID_PROTO_TYPE_BUTTON && msg[1] == 0x20) {
                    // sendKeyDownUpSync must not run on the main thread, which is why this is a thread.
                    try {
                        mInstrumentation.sendKeyDownUpSync(msg[KEY_CODE_POS] & 0xff);
                    } catch (SecurityException e) {
                        // Another app has the focus: keys may only be injected into this one.
                        Log.e(TAG, "key not replayed", e);
                    }
                } else {
                    Log.d(TAG, "control packet: " + CupidProtocolParser.byte2Hex(msg, 0, msg.length));
                }
            }
        } catch (InterruptedException e) {
            Log.d(TAG, "cancelled");
        }
    }

    public void cancel() {
        interrupt();
    }
}
