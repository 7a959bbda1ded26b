/*
 * Shows a full-screen touchpad and turns raw multi-touch events into fixed-length hex packets for
 * the service returned by CupidMainActivity.getIBtService(). onTouchEvent tracks at most two
 * fingers in the slots ptrID1 and ptrID2. For each event it scales the finger positions and
 * encodes an action code, a pointer count, the ids and the coordinates with integerToHexString. It
 * then passes the string to sendMessage, which converts it to bytes and writes it. The slots
 * persist between events, so each packet depends on which earlier downs and lifts were seen. A
 * click listener sends a button's tag through the same sendMessage path, unless a long-click flag
 * is set.
 */
package com.garmin.android.apps.btremote;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.garmin.android.lib.cupidlib.HexStr2ByteArray;
import com.melneren.tac.R;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;

/**
 * Keeps the two finger slots and the last scaled coordinates in fields, because each touch event
 * reads the slots left behind by earlier ones.
 */
public class TouchPadActivity extends Activity {
    private final static String TAG = TouchPadActivity.class.getSimpleName();
    /**
     * D is a compile-time false, so logging guarded by it, as in setKeyboardView, never runs; the
     * touch code logs without such a guard.
     */
    private final static boolean D = false;

    private Handler mHandler;
    /**
     * Key under which onSaveInstanceState stores mCurrentPosition.
     */
    static final String ARG_POSITION = "position";
    private View layoutTouchBoard;
    private GestureDetector mGestureDetector;

    /**
     * Only AD, AM, AU, APD and APU are used here, as the leading tag of the readable log form of
     * each packet; the packet bytes carry numeric action codes instead.
     */
    private enum Direction {
        AD, AM, AU, APD, APU, DPAD_LEFT, DPAD_UP, DPAD_RIGHT, DPAD_DOWN, ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NIGHT, ZERO, ENTER, BACK, HOME, MENU, PALY, VOLUME_MUTE, VOLUME_UP, VOLUME_DOWN, MEDIA_PLAY, MEDIA_PLAY_PAUSE, MEDIA_REWIND, MEDIA_FAST_FORWARD, MEDIA_PREVIOUS, MEDIA_NEXT, ALT_RIGHT
    }

    /**
     * Holds two-element string arrays of the shape createData returns.
     */
    private ArrayList<String[]> arrayList = new ArrayList<String[]>();
    // 目前位置
    int mCurrentPosition = -1;
    private Button mBtnKeyboard;
    private Button mBtnLeft;
    private Button mBtnRight;
    private Button mBtnTop;
    private Button mBtnDown;
    private Button mBtnEnter;
    private Button mBtnBack;
    private Button mBtnHome;
    private Button mBtnMenu;
    private Button mBtnPlayPause;
    private Button mBtnMute;
    private Button mBtnVolUp;
    private Button mBtnVolDown;
    private Button mBtnMediaRewind;
    private Button mBtnMediaFastForward;
    private Button mBtnSend;
    private int mTabItem;
    /**
     * While either long-click flag is set, the next click sends nothing and clears both flags, so
     * a long press is not followed by an ordinary click message.
     */
    private boolean longClickKb = false;
    private boolean longClickFlag = false;

    private CupidMainActivity.MyOnTouchListener myOnTouchListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mTabItem is not assigned before this point, so this logs its default 0.
        Log.i(TAG, "CarControllerFragment mTabItem:" + mTabItem);

        // The full-screen flag is requested before the layout is attached, so no status bar takes
        // room above the touchpad.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);     
        
        layoutTouchBoard = getLayoutInflater().inflate(R.layout.controller_touchpad_fragment, null);

        setContentView(layoutTouchBoard);
    }

    int mPointerId;
    private BlockingQueue<String> mMsgQueue;
    private BlockingQueue<String> mBroadcastBtnMsg;
    private BlockingQueue<Integer> mStart;
    private BlockingQueue<Integer> mLen;
    private BlockingQueue<Integer> mBefore;
    private BlockingQueue<Integer> mCount;
    /**
     * Scaled coordinates of slot one (fX, fY) and slot two (sX, sY). Every event that computes
     * them overwrites them, and an event sends a packet only when all the values it uses are at
     * least 0.
     */
    int fX, fY, sX, sY;
    /**
     * Pointer ids held in slot one and slot two; -1 marks an empty slot. When both are held,
     * ptrID1 is the older finger, and the two-finger packets list it first.
     */
    int ptrID1 = -1;
    int ptrID2 = -1;
    float yScale = 0.5f;
    /**
     * Example: a raw x of 405 gives (int)(405 * 0.42) = 170, encoded as 00aa.
     */
    float xScale = 0.42f; // 800 * X = 336
    /**
     * Subtracted from raw y before yScale: a raw y of 350 gives (350 - 150) * 0.5 = 100, encoded
     * as 0064. A raw y at or below 148 goes negative and blocks sending, but because the int cast
     * truncates toward zero, a raw y between 148 and 150 still maps to 0.
     */
    int y = 150;
    boolean moveSendControl = true;

    // Scales the touch coordinates of up to two pointers and sends them as hex packets
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e(TAG, "onTouchEvent");
        int action = event.getAction();
        // For ACTION_MOVE the action index is 0, so this is the id of the first listed pointer,
        // not necessarily of the finger that moved.
        mPointerId = event.getPointerId(event.getActionIndex());
        Log.e(TAG, "X event.getAction() = " + event.getAction());
        Log.e(TAG, "X event.getActionIndex() = " + event.getActionIndex());
        Log.e(TAG, "X ptrID1 = event.getPointerId(event.getActionIndex()) = " + event.getPointerId(event.getActionIndex()));
        Log.e(TAG, "X event.getPointerCount() =  " + event.getPointerCount());
        Log.e(TAG, "event.getPointerId(0)=" + event.getPointerId(0));
        if (event.getPointerCount() == 2)
            Log.e(TAG, "event.getPointerId(1)=" + event.getPointerId(1));

        // Only pointer ids 0 and 1 are handled. Events whose action pointer has a higher id, such
        // as a third finger, are dropped without touching the slots. The ACTION_POINTER_UP branch
        // relies on this when it takes 1 - mPointerId as the remaining finger.
        if (mPointerId < 2) {
            switch (event.getActionMasked()) {

                case MotionEvent.ACTION_DOWN:
                    ptrID1 = mPointerId;
                    // A new gesture starts with no other finger down, also after a cancelled one.
                    ptrID2 = -1;
                    fX = (int) ((event.getX(event.findPointerIndex(ptrID1))) * xScale);
                    fY = (int) ((event.getY(event.findPointerIndex(ptrID1)) - y) * yScale);
                    // An event outside the valid area sends nothing, but the slot assignment above
                    // still stands.
                    if (fX >= 0 && fY >= 0) {
                        String str = Direction.AD + "-" + event.getPointerCount() + "-" + ptrID1 + "-" + fX + "-" + fY + "/";
                        Log.e(TAG, "ACTION_DOWN=" + str);
                        // Every packet is 40 hex digits, or 20 bytes. It holds 02, then an action
                        // code byte (00 down, 01 second finger down, 02 move, 03 lift, 04 lift
                        // while two were held), then a pointer count byte. Next come a one-byte id
                        // and a two-byte x and y for each finger, with zero padding after.
                        // Example: finger 0 at the sample x and y gives 0200 01 00 00aa 0064
                        // followed by 24 zeros.
                        String send = "0200" + integerToHexString(2, event.getPointerCount()) + integerToHexString(2, ptrID1) + integerToHexString(4, fX) + integerToHexString(4, fY) + "000000000000000000000000";
                        Log.e(TAG, "ACTION_DOWN=" + send);
                        try {
                            sendMessage(send);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.e(TAG, "ptrID1=" + ptrID1 + " event.findPointerIndex(ptrID1)=" + event.findPointerIndex(ptrID1));
                    Log.e(TAG, "ptrID2=" + ptrID2 + " event.findPointerIndex(ptrID2)=" + event.findPointerIndex(ptrID2));
                    // The filled slots decide the packet. Two filled slots give a two-finger move
                    // with code 02 and count 02. One filled slot gives a single-finger move with
                    // count 01 for whichever slot holds a finger. No filled slot sends nothing.
                    if ((ptrID1 != -1) && (ptrID2 != -1)) {
                        fX = (int) ((event.getX(event.findPointerIndex(ptrID1))) * xScale);
                        fY = (int) ((event.getY(event.findPointerIndex(ptrID1)) - y) * yScale);
                        sX = (int) ((event.getX(event.findPointerIndex(ptrID2))) * xScale);
                        sY = (int) ((event.getY(event.findPointerIndex(ptrID2)) - y) * yScale);
                        if (fX >= 0 && fY >= 0 && sX >= 0 && sY >= 0) {
                            String str = Direction.AM + "-" + 2 + "-" + ptrID1 + "-" + fX + "-" + fY + "-" + ptrID2 + "-" + sX + "-" + sY + "/";
                            Log.e(TAG, "ACTION_MOVE=" + str);
                            String send = "020202" + integerToHexString(2, ptrID1) + integerToHexString(4, fX) + integerToHexString(4, fY) + integerToHexString(2, ptrID2) + integerToHexString(4, sX) + integerToHexString(4, sY) + "00000000000000";
                            Log.e(TAG, "ACTION_MOVE=" + send);
                            try {
                                sendMessage(send);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if ((ptrID1 != -1) && (ptrID2 == -1)) {
                        fX = (int) ((event.getX(event.findPointerIndex(ptrID1))) * xScale);
                        fY = (int) ((event.getY(event.findPointerIndex(ptrID1)) - y) * yScale);
                        if (fX >= 0 && fY >= 0) {
                            String str = Direction.AM + "-" + 1 + "-" + ptrID1 + "-" + fX + "-" + fY + "/";
                            Log.e(TAG, "ACTION_MOVE=" + str);
                            String send = "020201" + integerToHexString(2, ptrID1) + integerToHexString(4, fX) + integerToHexString(4, fY) + "000000000000000000000000";
                            Log.e(TAG, "ACTION_MOVE=" + send);
                            try {
                                sendMessage(send);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if ((ptrID1 == -1) && (ptrID2 != -1)) {
                        sX = (int) ((event.getX(event.findPointerIndex(ptrID2))) * xScale);
                        sY = (int) ((event.getY(event.findPointerIndex(ptrID2)) - y) * yScale);
                        if (sX >= 0 && sY >= 0) {
                            String str = Direction.AM + "-" + 1 + "-" + ptrID2 + "-" + sX + "-" + sY + "/";
                            Log.e(TAG, "ACTION_MOVE=" + str);
                            String send = "020201" + integerToHexString(2, ptrID2) + integerToHexString(4, sX) + integerToHexString(4, sY) + "000000000000000000000000";
                            Log.e(TAG, "ACTION_MOVE=" + send);
                            try {
                                sendMessage(send);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                  
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // ACTION_UP means the last finger has left the screen, so a single-finger lift
                    // packet with code 03 and count 01 is built for mPointerId.
                    fX = (int) ((event.getX(event.findPointerIndex(mPointerId))) * xScale);
                    fY = (int) ((event.getY(event.findPointerIndex(mPointerId)) - y) * yScale);
                    if (fX >= 0 && fY >= 0) {
                        String str = Direction.AU + "-" + 1 + "-" + mPointerId + "-" + fX + "-" + fY + "/";
                        Log.e(TAG, "ACTION_POINTER_DOWN=" + str);
                        // Action code 03 marks a lift. The slot is freed below even when the lift
                        // lies outside the valid area and nothing is sent.
                        String send = "020301" + integerToHexString(2, mPointerId) + integerToHexString(4, fX) + integerToHexString(4, fY) + "000000000000000000000000";
                        Log.e(TAG, "ACTION_POINTER_DOWN=" + send);
                        try {
                            sendMessage(send);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mPointerId == ptrID1)
                        ptrID1 = -1;
                    else if (mPointerId == ptrID2)
                        ptrID2 = -1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // The new finger goes into slot two, and the held slot-one finger is listed
                    // first. The count field comes from getPointerCount, so it is 02 when exactly
                    // these two fingers are down.
                    if (ptrID1 != -1) {
                        ptrID2 = mPointerId;
                        fX = (int) ((event.getX(event.findPointerIndex(ptrID1))) * xScale);
                        fY = (int) ((event.getY(event.findPointerIndex(ptrID1)) - y) * yScale);
                        sX = (int) ((event.getX(event.findPointerIndex(ptrID2))) * xScale);
                        sY = (int) ((event.getY(event.findPointerIndex(ptrID2)) - y) * yScale);

                        if (fX >= 0 && fY >= 0 && sX >= 0 && sY >= 0) {
                            String str = Direction.APD + "-" + 2 + "-" + ptrID1 + "-" + fX + "-" + fY + "-" + ptrID2 + "-" + sX + "-" + sY + "/";
                            Log.e(TAG, "ACTION_POINTER_DOWN=" + str);
                            String send = "0201" + integerToHexString(2, event.getPointerCount()) + integerToHexString(2, ptrID1) + integerToHexString(4, fX) + integerToHexString(4, fY) + integerToHexString(2, ptrID2) + integerToHexString(4, sX) + integerToHexString(4, sY) + "00000000000000";
                            Log.e(TAG, "ACTION_POINTER_DOWN=" + send);
                            try {
                                sendMessage(send);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (ptrID2 != -1) {
                        ptrID1 = ptrID2;
                        ptrID2 = mPointerId;
                        fX = (int) ((event.getX(event.findPointerIndex(ptrID1))) * xScale);
                        fY = (int) ((event.getY(event.findPointerIndex(ptrID1)) - y) * yScale);
                        sX = (int) ((event.getX(event.findPointerIndex(ptrID2))) * xScale);
                        sY = (int) ((event.getY(event.findPointerIndex(ptrID2)) - y) * yScale);

                        if (fX >= 0 && fY >= 0 && sX >= 0 && sY >= 0) {
                            String str = Direction.APD + "-" + 2 + "-" + ptrID1 + "-" + fX + "-" + fY + "-" + ptrID2 + "-" + sX + "-" + sY + "/";
                            Log.e("ACTION", "ACTION_POINTER_DOWN=" + str);
                            String send = "0201" + integerToHexString(2, event.getPointerCount()) + integerToHexString(2, ptrID1) + integerToHexString(4, fX) + integerToHexString(4, fY) + integerToHexString(2, ptrID2) + integerToHexString(4, sX) + integerToHexString(4, sY) + "00000000000000";
                            Log.e(TAG, "ACTION_POINTER_DOWN=" + send);
                            try {
                                sendMessage(send);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if ((ptrID1 == -1) && (ptrID2 == -1)) {
                        ptrID1 = mPointerId;
                        fX = (int) ((event.getX(event.findPointerIndex(ptrID1))) * xScale);
                        fY = (int) ((event.getY(event.findPointerIndex(ptrID1)) - y) * yScale);
                        if (fX >= 0 && fY >= 0) {

                            String str = Direction.AD + "-" + 1 + "-" + ptrID1 + "-" + fX + "-" + fY + "/";

                            Log.e(TAG, "ACTION_POINTER_DOWN=" + str);
                            String send = "020001" + integerToHexString(2, ptrID1) + integerToHexString(4, fX) + integerToHexString(4, fY) + "000000000000000000000000";
                            Log.e(TAG, "ACTION_POINTER_DOWN=" + send);
                            try {
                                sendMessage(send);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    Log.e("Garmin", "ACTION_POINTER_UP");
                    // With both slots held, code 04 reports the remaining finger first, then the
                    // lifting one. Example: finger 1 lifting while finger 0 stays gives id 00 and
                    // then id 01.
                    if (ptrID1 != -1 && ptrID2 != -1) {
                        fX = (int) ((event.getX(event.findPointerIndex(1 - mPointerId))) * xScale);
                        fY = (int) ((event.getY(event.findPointerIndex(1 - mPointerId)) - y) * yScale);
                        sX = (int) ((event.getX(event.findPointerIndex(mPointerId))) * xScale);
                        sY = (int) ((event.getY(event.findPointerIndex(mPointerId)) - y) * yScale);
                        if (fX >= 0 && fY >= 0 && sX >= 0 && sY >= 0) {
                            String str = Direction.APU + "-" + 2 + "-" + (1 - mPointerId) + "-" + fX + "-" + fY + "-" + mPointerId + "-" + sX + "-" + sY + "/";
                            Log.e(TAG, "ACTION_POINTER_UP " + str);
                            String send = "020402" + integerToHexString(2, 1 - mPointerId) + integerToHexString(4, fX) + integerToHexString(4, fY) + integerToHexString(2, mPointerId) + integerToHexString(4, sX) + integerToHexString(4, sY) + "00000000000000";
                            Log.e(TAG, "ACTION_POINTER_UP " + send);
                            try {
                                sendMessage(send);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        sX = (int) ((event.getX(event.findPointerIndex(mPointerId))) * xScale);
                        sY = (int) ((event.getY(event.findPointerIndex(mPointerId)) - y) * yScale);

                        if (sX >= 0 && sY >= 0) {

                            String str = Direction.AU + "-" + 1 + "-" + mPointerId + "-" + sX + "-" + sY + "/";

                            Log.e(TAG, "ACTION_POINTER_UP " + str);
                            String send = "020301" + integerToHexString(2, mPointerId) + integerToHexString(4, sX) + integerToHexString(4, sY) + "000000000000000000000000";
                            Log.e(TAG, "ACTION_POINTER_UP " + send);
                            try {
                                sendMessage(send);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The slot is freed after the packet is built, because the packet still needs
                    // the lifting pointer's id; it is freed also when the point falls outside the
                    // valid area and nothing is sent.
                    if (mPointerId == ptrID1)
                        ptrID1 = -1;
                    else if (mPointerId == ptrID2)
                        ptrID2 = -1;

                    break;
                }
            }
        }
        // Returning false reports the event as not consumed; any packet for it has already been
        // sent by this point.
        return false;
    }

    /**
     * Left-pads the lower-case hex form of num with zeros to zeroNum digits: integerToHexString(4,
     * 170) gives 00aa and integerToHexString(2, 1) gives 01. A value already wider than zeroNum
     * digits comes back as it is, and a negative num gives eight digits. The touch code checks
     * that coordinates are at least 0 before calling.
     */
    private String integerToHexString(int zeroNum, int num) {
        StringBuilder sb = new StringBuilder();
        sb.append(Integer.toHexString(num));
        // len is taken before the loop because each insert grows sb; measuring inside the loop
        // condition would stop the padding early.
        int len = sb.length();
        for (int i = 0; i < zeroNum - len; i++) {
            sb.insert(0, '0');
            Log.e(TAG, "i:" + i + ",xnum: " + num + ", zeroNum:" + zeroNum + ", sb.length():" + sb.length() + ", integerToHexString :" + sb.toString());
        }
        Log.e(TAG, "num: " + num + ", sb.length():" + sb.length() + ", integerToHexString :" + sb.toString());
        return sb.toString();
    }

    Runnable runnable = new Runnable() {
        public void run() {
        }

    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Packs a name and a second string into a new two-element array, the entry shape arrayList
     * holds.
     */
    private static String[] createData(String appName, String tmp) {
        String[] temp = {appName, tmp };
        return temp;
    }

    // 儲存目前位置
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position can be read back from a later Bundle under ARG_POSITION; onCreate does not
        // read it.
        outState.putInt(ARG_POSITION, mCurrentPosition);
    }

    public void setScrollView(boolean showTop) {
    }

    /**
     * Returns the given view unchanged and logs only when D is true.
     */
    private View setKeyboardView(View rootView) {
        if (D)
            Log.e(TAG, "setKeyboardView");
        return rootView;

    }

    /**
     * An empty message is skipped. Otherwise HexStr2ByteArray turns the hex string into bytes, and
     * they are written to the service from CupidMainActivity.getIBtService(); a 40-digit touch
     * packet becomes 20 bytes. A RemoteException from the write passes to the caller, and every
     * caller here only prints its stack trace, so that packet is dropped.
     */
    private void sendMessage(String message) throws RemoteException {
        if (message.length() > 0) {
            Log.e(TAG, "TouchControl sendMessage = " + message);
            byte send[] = HexStr2ByteArray.hexStringToByteArray(message);
            CupidMainActivity.getIBtService().write(send);

        }
    }

    /**
     * Each button's tag holds the hex string to send, so getTag() must return a non-null hex value
     * on any view this listener is attached to.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.v(TAG, "button onClick--> ");
            // A click that arrives while a long-click flag is set is swallowed and resets both
            // flags, so only the click after it sends.
            if ((!longClickFlag) && (!longClickKb)) {

                Log.v(TAG, "button onClick--> ");
                String msg = v.getTag().toString();
                try {
                    sendMessage(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            } else {
                Log.v(TAG, "button onClick--> longClickFlag == true");
                longClickFlag = false;
                longClickKb = false;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

}
