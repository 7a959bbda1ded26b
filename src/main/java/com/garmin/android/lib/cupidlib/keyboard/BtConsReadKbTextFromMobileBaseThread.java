package com.garmin.android.lib.cupidlib.keyboard;

import android.os.RemoteException;
import android.util.Log;

import com.garmin.android.lib.cupidlib.CupidConstants;
import com.garmin.android.lib.cupidlib.HexStr2ByteArray;
import com.garmin.android.lib.cupidlib.IBtService;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;

/**
 * Consumer of what KeyboardBaseActivity.addMsgQ queues, in order: a text change goes to the head
 * unit as keyboard-text packets, a button as the bytes of its hex string.
 */
public class BtConsReadKbTextFromMobileBaseThread extends Thread {
    private static final String TAG = BtConsReadKbTextFromMobileBaseThread.class.getSimpleName();

    private static final int PACKET_LEN = 20;
    private static final int TEXT_POS = 5;
    private static final int SPLIT_STRING_NUM = CupidConstants.KeyboardTextDefineVar.SPLIT_STRING_NUM;

    private IBtService mIBtService;
    private BlockingQueue<Integer> mMsgTypeQ;
    private BlockingQueue<String> mMsgQ;
    private BlockingQueue<Integer> mStartQ;
    private BlockingQueue<Integer> mBeforeQ;
    private BlockingQueue<Integer> mCountQ;
    private BlockingQueue<String> mBtnMsgQ;

    public BtConsReadKbTextFromMobileBaseThread(IBtService iBtService,
            BlockingQueue<Integer> msgTypeQ, BlockingQueue<String> msgQ,
            BlockingQueue<Integer> startQ, BlockingQueue<Integer> beforeQ,
            BlockingQueue<Integer> countQ, KeyboardBaseActivity activity,
            BlockingQueue<String> btnMsgQ) {
        mIBtService = iBtService;
        mMsgTypeQ = msgTypeQ;
        mMsgQ = msgQ;
        mStartQ = startQ;
        mBeforeQ = beforeQ;
        mCountQ = countQ;
        mBtnMsgQ = btnMsgQ;
    }

    @Override
    public void run() {
        try {
            while (true) {
                if (mMsgTypeQ.take() == KeyboardBaseActivity.KEYBOARD_MSG_TYPE_KEYBOARD_TEXT) {
                    sendText(mMsgQ.take(), mStartQ.take(), mBeforeQ.take(), mCountQ.take());
                } else {
                    mIBtService.write(HexStr2ByteArray.hexStringToByteArray(mBtnMsgQ.take()));
                }
            }
        } catch (InterruptedException e) {
            Log.d(TAG, "cancelled");
        } catch (RemoteException e) {
            Log.e(TAG, "write failed", e);
        }
    }

    /**
     * Sends the count characters inserted at start of s, replacing before characters, in packets
     * of at most SPLIT_STRING_NUM characters: 01 SS BB CC LL and LL bytes of UTF-8. Only the first
     * packet carries before; a pure deletion is one packet with no text.
     */
    private void sendText(String s, int start, int before, int count) throws RemoteException {
        for (int i = 0; i == 0 || i < count; i += SPLIT_STRING_NUM) {
            String part = s.substring(start + i, start + Math.min(count, i + SPLIT_STRING_NUM));
            byte[] text = part.getBytes(StandardCharsets.UTF_8);
            byte[] packet = new byte[PACKET_LEN];
            packet[0] = CupidConstants.ProtocolDefine.CUPID_PROTO_TYPE_KEYBOARD_TEXT;
            packet[1] = (byte) (start + i);
            packet[2] = (byte) (i == 0 ? before : 0);
            packet[3] = (byte) part.length();
            packet[4] = (byte) text.length;
            System.arraycopy(text, 0, packet, TEXT_POS, text.length);
            mIBtService.write(packet);
        }
    }

    public void cancel() {
        interrupt();
    }
}
