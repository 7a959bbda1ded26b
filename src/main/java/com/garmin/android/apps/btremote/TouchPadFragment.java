/*
 * Turns touches on a touchpad view into hex-encoded packets and writes them as bytes through the
 * Bluetooth service that CupidMainActivity provides. onCreateView picks the layout from the tab
 * item. For the touchpad it installs a key listener that opens KeyboardActivity on left Alt, and
 * it registers a touch listener with the hosting activity, which therefore must be a
 * CupidMainActivity. That listener keeps up to two pointer ids in ptrID1 and ptrID2 across events,
 * scales each coordinate, builds the packet with integerToHexString and hands it to sendMessage.
 * Button clicks send the view's tag as the packet instead.
 */
package com.garmin.android.apps.btremote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garmin.android.lib.cupidlib.HexStr2ByteArray;
import com.melneren.tac.R;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;

public class TouchPadFragment extends Fragment {
    private static final boolean D = false;
    private BlockingQueue<String> mBroadcastBtnMsg;
    private Handler mHandler;
    private BlockingQueue<Integer> mCount;
    private BlockingQueue<Integer> mStart;
    private BlockingQueue<Integer> mLen;
    private BlockingQueue<String> mMsgQueue;
    private BlockingQueue<Integer> mBefore;
    private GestureDetector mGestureDetector;
    private static final String TAG = TouchPadFragment.class.getSimpleName();
    private ArrayList<String[]> arrayList = new ArrayList<String[]>();
    private Button mBtnSend;
    private Button mBtnTop;
    private Button mBtnDown;
    private Button mBtnLeft;
    private Button mBtnRight;
    private Button mBtnEnter;
    private Button mBtnBack;
    private Button mBtnHome;
    private Button mBtnMenu;
    private Button mBtnKeyboard;
    private Button mBtnVolUp;
    private Button mBtnVolDown;
    private Button mBtnMute;
    private Button mBtnPlayPause;
    private Button mBtnMediaFastForward;
    private Button mBtnMediaRewind;
    private int mTabItem;

    /**
     * Position saved by onSaveInstanceState and restored in onCreateView; it stays -1 until a
     * saved state brings a value back.
     */
    int mCurrentPosition = -1;
    static final String ARG_POSITION = "position";
    static final String ARG_TAB_ITEM = "tabItem";

    /**
     * tabItem picks the layout. 0 inflates the touchpad and hooks up touch and key handling, 1
     * inflates the rear layout, and any other value leaves onCreateView returning null. It is
     * kept in the arguments, so a fragment that the system recreates shows the same layout.
     */
    public TouchPadFragment(int tabItem) {
        // mTabItem is also set here directly, but onCreateView reads it again from the arguments,
        // and that copy survives recreation.
        mTabItem = tabItem;
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_ITEM, tabItem);
        setArguments(args);
    }

    /** Needed so the system can recreate the fragment. */
    public TouchPadFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        // Arguments are null only when the no-argument constructor ran without setArguments;
        // mTabItem then keeps its default 0 and the touchpad is shown.
        if (getArguments() != null) {
            mTabItem = getArguments().getInt(ARG_TAB_ITEM);
        }
        switch(mTabItem){
            case 0:
                // setKeyboardView returns its argument unchanged, so rootView is the freshly
                // inflated touchpad.
                rootView = setKeyboardView(inflater.inflate(R.layout.controller_touchpad_fragment , container, false));
                rootView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean result = false;
                        // Only left Alt is consumed by returning true; every other key returns
                        // false and goes on to the default key handling.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ALT_LEFT) {
                            Intent i = new Intent();
                            i.setClass(getActivity(), KeyboardActivity.class);
                            startActivity(i);

                            result = true;
                        }
                        return result;
                    }
                });
                // Encodes touch events as hex packets and sends them to the remote device
                myOnTouchListener = new CupidMainActivity.MyOnTouchListener() {
                    @Override
                    public boolean onTouch(MotionEvent event) {
                        // For ACTION_MOVE the action index is 0, so mPointerId is then the id of
                        // the first pointer in the event rather than of a finger that changed.
                        mPointerId = event.getPointerId(event.getActionIndex());
                        if (event.getPointerCount() == 2) {
                            Log.d(TAG, "event.getPointerId(1)=" + event.getPointerId(1));
                        }
                        // Only the first two pointers are tracked
                        if (mPointerId < 2) {
                        // getActionMasked strips the pointer index bits, so POINTER_DOWN and
                        // POINTER_UP match whichever finger caused them.
                        switch (event.getActionMasked()){

                            case MotionEvent.ACTION_DOWN: {
                                ptrID1 = mPointerId;
                                // A new gesture starts with no other finger down, also after a
                                // cancelled one.
                                ptrID2 = -1;

                                // Coordinates are scaled to the remote's space: x is multiplied by
                                // xScale, and y has the offset y removed before it is multiplied by
                                // yScale.
                                // For example, a touch at (1000, 550) becomes (420, 200), sent as
                                // "01a4" and "00c8".
                                fX = (int) (event.getX(event.findPointerIndex(ptrID1)) * xScale);
                                fY = (int) ((event.getY(event.findPointerIndex(ptrID1))-y) * yScale);
                                // Every packet is "02", an action byte (00 down, 01 pointer down,
                                // 02 move, 03 up, 04 pointer up), a pointer count byte, then for
                                // each pointer a one-byte id and four hex digits each for x and y.
                                // A single finger with id 0 at (1000, 550) gives
                                // "0200010001a400c8".
                                String touchMsg = "0200" + integerToHexString(2, event.getPointerCount())
                                        + integerToHexString(2, ptrID1)
                                        + integerToHexString(4, fX) + integerToHexString(4, fY);
                                try {
                                    sendMessage(touchMsg);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }

                            case MotionEvent.ACTION_UP: {
                                fX = (int) (event.getX(event.findPointerIndex(mPointerId)) * xScale);
                                fY = (int) ((event.getY(event.findPointerIndex(mPointerId))-y) * yScale);
                                // The last finger has just lifted, so the count is the literal
                                // "01" and only this pointer is listed.
                                String touchMsg = "0203" + "01" + integerToHexString(2, mPointerId) + integerToHexString(4, fX)
                                        + integerToHexString(4, fY);
                                try {
                                    sendMessage(touchMsg);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                // Clearing the slot that held this id leaves both slots at -1 in
                                // the usual case, so a stray move after the gesture sends nothing;
                                // an id that matches neither slot leaves both as they were.
                                if (mPointerId == ptrID1) {
                                    ptrID1 = -1;
                                } else if (mPointerId == ptrID2) {
                                    ptrID2 = -1;
                                }
                                break;
                            }

                            case MotionEvent.ACTION_MOVE:
                                // A move packet lists each filled slot, slot 1 before slot 2, with
                                // count "02" when both are filled and "01" otherwise; with both
                                // slots at -1 no packet is sent.
                                if (ptrID1 != -1 && ptrID2 != -1) {
                                    fX = (int) (event.getX(event.findPointerIndex(ptrID1)) * xScale);
                                    fY = (int) ((event.getY(event.findPointerIndex(ptrID1))-y) * yScale);
                                    sX = (int) (event.getX(event.findPointerIndex(ptrID2)) * xScale);
                                    sY = (int) ((event.getY(event.findPointerIndex(ptrID2))-y) * yScale);
                            String touchMsg = "0202" + "02" + integerToHexString(2, ptrID1)
                                    + integerToHexString(4, fX) + integerToHexString(4, fY)
                                    + integerToHexString(2, ptrID2) + integerToHexString(4, sX)
                                    + integerToHexString(4, sY);
                                    try {
                                        sendMessage(touchMsg);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                } else if (ptrID1 != -1  && ptrID2 == -1) {
                                    fX = (int) (event.getX(event.findPointerIndex(ptrID1)) * xScale);
                                    fY = (int) ((event.getY(event.findPointerIndex(ptrID1)) - y)  * yScale);
                                    String touchMsg = "0202" + "01" + integerToHexString(2, ptrID1)
                                            + integerToHexString(4, fX) + integerToHexString(4, fY);
                                    try {
                                        sendMessage(touchMsg);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                } else if (ptrID1 == -1  && ptrID2 != -1) {
                                    sX = (int) (event.getX(event.findPointerIndex(ptrID2)) * xScale);
                                    sY = (int) ((event.getY(event.findPointerIndex(ptrID2)) - y) * yScale);
                                    String touchMsg = "0202" + "01" + integerToHexString(2, ptrID2)
                                            + integerToHexString(4, sX) + integerToHexString(4, sY);
                                    try {
                                        sendMessage(touchMsg);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;

                            case MotionEvent.ACTION_POINTER_DOWN:

                                // A second finger joining an active first one goes into slot 2,
                                // and the packet lists both fingers with their current positions.
                                if (ptrID1 != -1)
                                {
                                    ptrID2 = mPointerId;

                                    fX = (int) (event.getX(event.findPointerIndex(ptrID1)) * xScale);
                                    fY = (int) ((event.getY(event.findPointerIndex(ptrID1))-y) * yScale);
                                    sX = (int) (event.getX(event.findPointerIndex(ptrID2)) * xScale);
                                    sY = (int) ((event.getY(event.findPointerIndex(ptrID2))-y) * yScale);
                                    String touchMsg = "0201" + integerToHexString(2, event.getPointerCount())
                                            + integerToHexString(2, ptrID1) + integerToHexString(4, fX)
                                            + integerToHexString(4, fY) + integerToHexString(2, ptrID2)
                                            + integerToHexString(4, sX) + integerToHexString(4, sY);
                                    try {
                                        sendMessage(touchMsg);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }

                                } else if (ptrID2 != -1) {
                                    // Only slot 2 is filled when the first finger lifted earlier;
                                    // the remaining finger moves into slot 1 and the new one into
                                    // slot 2, so slot 1 always holds the finger that has been down
                                    // longer.
                                    ptrID1 = ptrID2;
                                    ptrID2 = mPointerId;

                                    fX = (int) (event.getX(event.findPointerIndex(ptrID1)) * xScale);
                                    fY = (int) ((event.getY(event.findPointerIndex(ptrID1))-y) * yScale);
                                    sX = (int) (event.getX(event.findPointerIndex(ptrID2)) * xScale);
                                    sY = (int) ((event.getY(event.findPointerIndex(ptrID2))-y) * yScale);
                                    // The count byte here and in the other pointer-down packet
                                    // comes from getPointerCount, not from the number of pointers
                                    // listed.
                                    String touchMsg = "0201" + integerToHexString(2, event.getPointerCount())
                                            + integerToHexString(2, ptrID1) + integerToHexString(4, fX)
                                            + integerToHexString(4, fY) + integerToHexString(2, ptrID2)
                                            + integerToHexString(4, sX) + integerToHexString(4, sY);
                                    try {
                                        sendMessage(touchMsg);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                                else if (ptrID1 == -1 && ptrID2 == -1) {
                                    // With both slots empty, a later finger is reported as a fresh
                                    // single-finger down ("0200" with count "01") instead of as a
                                    // pointer-down packet.
                                    ptrID1 = mPointerId;

                                    fX = (int) (event.getX(event.findPointerIndex(ptrID1)) * xScale);
                                    fY = (int) ((event.getY(event.findPointerIndex(ptrID1))-y) * yScale);
                                    String touchMsg = "0200" + "01" + integerToHexString(2, ptrID1)
                                            + integerToHexString(4, fX) + integerToHexString(4, fY);
                                    try {
                                        sendMessage(touchMsg);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }

                                }

                                break;

                            case MotionEvent.ACTION_POINTER_UP:
                                // The lifting pointer is still in this event, so findPointerIndex
                                // finds it. Because mPointerId is 0 or 1 here, 1 - mPointerId is
                                // the other of the two ids; the packet lists that staying finger
                                // first and the lifting one second.
                                if (ptrID1 != -1 && ptrID2 != -1)
                                {
                                    fX = (int) (event.getX(event.findPointerIndex(1 - mPointerId)) * xScale);
                                    fY = (int) ((event.getY(event.findPointerIndex(1 - mPointerId))-y) * yScale);
                                    sX = (int) (event.getX(event.findPointerIndex(mPointerId)) * xScale);
                                    sY = (int) ((event.getY(event.findPointerIndex(mPointerId))-y) * yScale);
                                    String touchMsg = "0204" + "02" + integerToHexString(2, 1 - mPointerId)
                                            + integerToHexString(4, fX) + integerToHexString(4, fY)
                                            + integerToHexString(2, mPointerId) + integerToHexString(4, sX)
                                            + integerToHexString(4, sY);
                                    try {
                                        sendMessage(touchMsg);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }

                                }
                                else {
                                    // With at most one slot filled, the lift is reported like a
                                    // final up ("0203" with count "01"), using the sX and sY
                                    // fields whatever slot the finger was in.
                                    sX = (int) (event.getX(event.findPointerIndex(mPointerId)) * xScale);
                                    sY = (int) ((event.getY(event.findPointerIndex(mPointerId))-y) * yScale);

                    String touchMsg = "0203" + "01" + integerToHexString(2, mPointerId) + integerToHexString(4, sX)
                            + integerToHexString(4, sY);
                                    try {
                                        sendMessage(touchMsg);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Freeing the lifted finger's slot lets a following POINTER_DOWN
                                // refill it through the branches above.
                                if (mPointerId == ptrID1) {
                                    ptrID1 = -1;
                                } else if (mPointerId == ptrID2) {
                                    ptrID2 = -1;
                                }

                                break;

                            default:
                                break;
                        }
                        }
                        // Returns false on every path, including for pointers with ids of 2 or
                        // more that were skipped.
                        return false;
                    }
                };
                ((CupidMainActivity) getActivity()).registerMyOnTouchListener(myOnTouchListener);
                break;
            case 1:
                // The rear layout is returned as inflated, with no key or touch handling attached.
                rootView = inflater.inflate(R.layout.controller_fragment_rear, container, false);
                break;
            default:
                break;
        }

        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
        }
        return rootView;
    }
    /**
     * yScale, xScale and the offset y are read on every touch event, so changing them changes the
     * mapping from the next event on.
     */
    float yScale = 0.5f;
    float xScale = 0.42f;
    int y = 150;
    boolean moveSendControl = true;

    private CupidMainActivity.MyOnTouchListener myOnTouchListener;

    /**
     * Converts num to lowercase hex and left-pads it with '0' to zeroNum digits. For example,
     * (2, 10) gives "0a" and (4, 168) gives "00a8". A negative num, from a touch above the offset
     * y, is sent as 0.
     */
    private String integerToHexString(int zeroNum, int num) {
        StringBuilder builder = new StringBuilder();
        builder.append(Integer.toHexString(Math.max(num, 0)));
        // Padding only widens short values; a longer one is kept whole, so (2, 300) gives "12c"
        // and the field grows past its width.
        while (builder.length() < zeroNum) {
            builder.insert(0, '0');
        }
        return builder.toString();
    }

    /**
     * When either long-click flag is set, the next click only clears both and sends nothing, so
     * one click after a long click is swallowed.
     */
    private boolean longClickKb = false;
    private boolean longClickFlag = false;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.v(TAG, "button onClick--> ");
            if (longClickFlag || longClickKb) {
                Log.v(TAG, "button onClick--> longClickFlag == true");
                longClickFlag = false;
                longClickKb = false;
            } else {
                Log.v(TAG, "button onClick--> ");

                // The button's tag holds its packet as hex text, which goes through the same
                // sendMessage path as touch packets; a button without a tag makes toString throw a
                // NullPointerException.
                String sendMsg = v.getTag().toString();
                try {
                    sendMessage(sendMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Packs appName and tmp into a new two-element array, in that order.
     */
    private static String[] createData(String appName, String tmp) {
        String[] temp;
        temp = new String[2];
        temp[0] = appName;
        temp[1] = tmp;
        return temp;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores mCurrentPosition under ARG_POSITION so onCreateView can read it back from
        // savedInstanceState.
        outState.putInt(ARG_POSITION, mCurrentPosition);
    }

    public void setScrollView(boolean isKeepOnBottom) {
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    private View setKeyboardView(View rootView) {
        return rootView;
    }

    private void sendMessage(String message) throws RemoteException {

        // An empty message is skipped, with no log and no write. Otherwise the packet is logged,
        // the hex text is converted to bytes and written through the service; a RemoteException
        // goes back to the caller, which prints its stack trace.
        if (message.length() > 0) {
            Log.e(TAG, "TouchControl sendMessage = " + message);
            byte[] send = HexStr2ByteArray.hexStringToByteArray(message);
            CupidMainActivity.getIBtService().write(send);

        }
    }

    private enum Direction {
        AD , AM, AU,APD,APU,DPAD_LEFT, DPAD_UP, DPAD_RIGHT, DPAD_DOWN, ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NIGHT, ZERO, ENTER, BACK, HOME, MENU, PALY, VOLUME_MUTE, VOLUME_UP, VOLUME_DOWN, MEDIA_PLAY, MEDIA_PLAY_PAUSE, MEDIA_REWIND, MEDIA_FAST_FORWARD, MEDIA_PREVIOUS, MEDIA_NEXT, ALT_RIGHT
    }

    /**
     * Scaled coordinates of the finger in slot 1 (fX, fY) and in slot 2 (sX, sY); each case sets
     * them before it uses them, so they carry nothing from one event to the next.
     */
    int fX;
    int fY;
    int sX;
    int sY;
    /**
     * Id of the pointer at the action index of the current event, set at the start of every
     * onTouch call.
     */
    int mPointerId;
    /**
     * -1 marks an empty slot. These two ids are the state the touch listener keeps between events,
     * and every branch that builds a multi-finger packet reads them.
     */
    int ptrID1 = -1;
    int ptrID2 = -1;

}
