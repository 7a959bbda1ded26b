/*
 * Links a broadcast receiver to a consumer thread through a shared bounded queue of byte arrays.
 * start creates the queue, passes it to a receiver registered for the reverse-control action and
 * to a newly started thread. stop cancels the thread and unregisters the receiver, so stop must
 * follow start.
 */
package com.garmin.android.lib.cupidlib;

import android.content.Context;
import android.content.IntentFilter;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class TwowayControlClass {
    private static final String TAG = TwowayControlClass.class.getSimpleName();
    private static final boolean D = CupidConstants.Debug.D;

    private Context mContext;

    private BtRevertConsReadFromHUThread mBtThread;
    private BlockingQueue<byte[]> mMsgQueue;
    private BtRevertProReadFromHUReceiver mReceiver;

    public TwowayControlClass(Context context) {
        mContext = context;
    }

    public void start() {

        // The receiver and the thread share this single queue instance, holding at most 1024
        // arrays.
        mMsgQueue = new ArrayBlockingQueue<byte[]>(1024);
        mReceiver = new BtRevertProReadFromHUReceiver(mMsgQueue);
        IntentFilter filter = new IntentFilter();
        filter.addAction(CupidConstants.IntentActionConstants.Bt_REVERSE_CONTROL_CONSUMER_READ_FROM_HU);
        mContext.registerReceiver(mReceiver, filter);
        mBtThread = new BtRevertConsReadFromHUThread(mMsgQueue);
        mBtThread.start();
    }

    public void stop() {

        if (mBtThread != null) {
            mBtThread.cancel();
            mBtThread = null;
        }

        // This runs even when no thread exists. A receiver that is not registered, as when stop
        // comes before start, makes unregisterReceiver throw IllegalArgumentException.
        mContext.unregisterReceiver(mReceiver);
    }
}
