package com.garmin.android.lib.cupidlib.keyboard;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.garmin.android.lib.cupidlib.CupidConstants;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;

/**
 * Consumer of the head unit's keyboard packets: a text packet (01 SS BB CC LL and LL bytes of
 * UTF-8) goes to the activity's UI handler, which applies it to the field; a type packet
 * (04 OO TT) switches the keyboard on or off with input-type flags TT.
 */
public class BtConsKbReadFromHUThread extends Thread {
    private static final String TAG = BtConsKbReadFromHUThread.class.getSimpleName();

    private static final int TEXT_POS = 5;
    /** How long to wait between looks at whether the previous edit has been applied. */
    private static final int UI_WAIT_MS = 10;

    private BlockingQueue<byte[]> mMsgQueue;
    private KeyboardBaseActivity mActivity;

    public BtConsKbReadFromHUThread(BlockingQueue<byte[]> msgQueue, KeyboardBaseActivity activity) {
        mMsgQueue = msgQueue;
        mActivity = activity;
    }

    @Override
    public void run() {
        try {
            while (true) {
                byte[] msg = mMsgQueue.take();
                switch (msg[0]) {
                case CupidConstants.ProtocolDefine.CUPID_PROTO_TYPE_KEYBOARD_TEXT:
                    // One edit at a time: the handler sets the flag again once it has applied it.
                    while (!mActivity.getUiUpdated()) {
                        Thread.sleep(UI_WAIT_MS);
                    }
                    mActivity.setUiUpdated();
                    int len = msg[4] & 0xff;
                    Bundle bundle = new Bundle();
                    bundle.putInt(CupidConstants.KeyboardTextInfo.KEYBOARD_TEXT_START, msg[1] & 0xff);
                    bundle.putInt(CupidConstants.KeyboardTextInfo.KEYBOARD_TEXT_BEFORE, msg[2] & 0xff);
                    bundle.putInt(CupidConstants.KeyboardTextInfo.KEYBOARD_TEXT_COUNT, msg[3] & 0xff);
                    bundle.putInt(CupidConstants.KeyboardTextInfo.KEYBOARD_TEXT_LENGTH, len);
                    bundle.putString(CupidConstants.KeyboardTextInfo.KEYBOARD_TEXT_MSG,
                            new String(msg, TEXT_POS, len, StandardCharsets.UTF_8));
                    Message message = mActivity.getUIHandler().obtainMessage();
                    message.setData(bundle);
                    message.sendToTarget();
                    break;
                case CupidConstants.ProtocolDefine.CUPID_PROTO_TYPE_KEYBOARD_TYPE:
                    KeyboardBaseActivity.setKeyboardInputType(msg[2] & 0xff);
                    final boolean on = msg[1] == KeyboardBaseActivity.KEYBOARD_ON;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.setKeyboardAvailable(on);
                        }
                    });
                    break;
                default:
                    Log.d(TAG, "packet ignored, type " + msg[0]);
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
