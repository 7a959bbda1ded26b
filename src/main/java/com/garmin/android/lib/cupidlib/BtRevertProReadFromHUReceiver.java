package com.garmin.android.lib.cupidlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.BlockingQueue;

/**
 * Producer side of a head-unit packet queue: each broadcast it is registered for puts the packet
 * under BtStatusIntentTag.MSG into the queue, for a consumer thread to take.
 */
public class BtRevertProReadFromHUReceiver extends BroadcastReceiver {
    private BlockingQueue<byte[]> mMsgQueue;

    public BtRevertProReadFromHUReceiver(BlockingQueue<byte[]> msgQueue) {
        mMsgQueue = msgQueue;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mMsgQueue.offer(intent.getByteArrayExtra(CupidConstants.BtStatusIntentTag.MSG));
    }
}
