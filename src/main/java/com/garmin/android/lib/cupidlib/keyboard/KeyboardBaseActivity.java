/*
 * Bridges an on-screen text field to Bluetooth worker threads in both directions. Local edits
 * caught by the TextWatcher, and ENTER presses, are pushed through addMsgQ onto parallel blocking
 * queues. BtConsReadKbTextFromMobileBaseThread is handed those queues. Messages from the head unit
 * arrive through a broadcast receiver into a byte queue read by BtConsKbReadFromHUThread, and
 * UIHandle applies the resulting edits to the field. onResume builds the queues, threads and
 * receiver afresh, and onPause cancels and unregisters them, so each resume/pause pair owns one
 * set.
 */
package com.garmin.android.lib.cupidlib.keyboard;

import android.app.ActionBar;
import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.garmin.android.lib.cupidlib.BtRevertProReadFromHUReceiver;
import com.garmin.android.lib.cupidlib.CupidConstants;
import com.garmin.android.lib.cupidlib.IBtService;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class KeyboardBaseActivity extends Activity {
    protected static final String TAG = KeyboardBaseActivity.class
            .getSimpleName();
    protected static final boolean D = false;

    /**
     * The type queue gets one entry per message, so a reader can tell from it whether to take the
     * next text entry or the next button entry.
     */
    protected BlockingQueue<Integer> mMsgTypeBlockingQ;
    protected BlockingQueue<String> mMsgBlockingQ;
    protected BlockingQueue<String> mBroadcastBtnMsgBlockingQ;

    protected BlockingQueue<Integer> mLenBlockingQ;
    protected BlockingQueue<Integer> mStartBlockingQ;
    protected BlockingQueue<Integer> mBeforeBlockingQ;
    protected BlockingQueue<Integer> mCountBlockingQ;
    /**
     * Filled by BtRevertProReadFromHUReceiver and drained by BtConsKbReadFromHUThread; both get it
     * in onResume.
     */
    protected BlockingQueue<byte[]> mReceiverMsgQueue;

    protected IBtService mIBtService;

    protected BtConsReadKbTextFromMobileBaseThread mBtConsumerReadFromMobileThread;
    protected BtConsKbReadFromHUThread mBtConsumerReadFromHUThread;
    protected BtRevertProReadFromHUReceiver mBtRevertProReadFromHUReceiver;

    protected Editable mEditOutput;

    /**
     * Upper bound on the field's length, enforced both for local typing in the watcher and for
     * remote edits in UIHandle.
     */
    private static final int MAX_INPUT_TEXT_NUM = 255;

    protected UIHandle mUiHandler;
    protected int mKeyboardLen;
    protected int mStart;
    protected int mBefore;
    protected int mCount;
    protected String mMsg;
    protected Bundle mBundle;
    /**
     * setUiUpdated clears this flag and UIHandle sets it back after applying a remote edit. While
     * it is false, onTextChanged queues nothing.
     */
    protected volatile boolean mUiUpdated = true;

    protected Button mDeleteBtn;
    protected KeyboardEditText mEditText;

    protected InputMethodManager mInputManager;

    protected KeyListener mListener;

    /**
     * Static, so a value set before the activity exists is still used; UIHandle ORs it with
     * TYPE_CLASS_TEXT on every remote update.
     */
    private static int sInputType;
    public static final int KEYBOARD_OFF = 0;
    public static final int KEYBOARD_ON = 1;
    public static final int KEYBOARD_MSG_TYPE_BTN = 0;
    public static final int KEYBOARD_MSG_TYPE_KEYBOARD_TEXT = 1;

    protected CountDownTimer mCountDownTimer;
    protected CountDownTimer mDisableDeleteBtnTimer;

    /**
     * A null buttonMsg means a text change, so msg, start, before and count go onto their four
     * queues. Otherwise only buttonMsg is queued. The type entry is added first in both cases.
     * ArrayBlockingQueue.add throws IllegalStateException once a queue holds 1024 items.
     */
    protected void addMsgQ(String msg, int start, int before, int count,
            String buttonMsg) throws RemoteException {
        if (buttonMsg == null) {
            mMsgTypeBlockingQ.add(KEYBOARD_MSG_TYPE_KEYBOARD_TEXT);
            mMsgBlockingQ.add(msg);
            mStartBlockingQ.add(start);
            mBeforeBlockingQ.add(before);
            mCountBlockingQ.add(count);
        }
        if (buttonMsg != null) {
            mMsgTypeBlockingQ.add(KEYBOARD_MSG_TYPE_BTN);
            mBroadcastBtnMsgBlockingQ.add(buttonMsg);
        }
    }

    protected TextWatcher watcher = new TextWatcher() {
        // Shadows the activity's mCount. It is -1 when the last change fit within the limit, or
        // else the clipped count, which afterTextChanged checks.
        int mCount;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Cap the reported text at MAX_INPUT_TEXT_NUM characters
            if (start + count > MAX_INPUT_TEXT_NUM) {
                s = s.subSequence(0, MAX_INPUT_TEXT_NUM);
                // For example, start 250 with count 10 gives 260 > 255, so s is cut to 255 chars
                // and count becomes 5.
                count = MAX_INPUT_TEXT_NUM - start;
                this.mCount = count;
            } else {
                this.mCount = -1;
            }
            try {
                // Changes made while a remote edit is pending are not forwarded.
                if (mUiUpdated) {
                    addMsgQ(s.toString(), start, before, count, null);
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Nothing to trim when the change fit and the text is within the limit.
            if (mCount == -1 && s.length() <= MAX_INPUT_TEXT_NUM)
                return;
            // The watcher is detached while trimming, because the delete would otherwise fire
            // onTextChanged again and queue the trim itself.
            mEditText.removeTextChangedListener(watcher);
            s.delete(MAX_INPUT_TEXT_NUM, s.length());
            mEditText.addTextChangedListener(watcher);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The base setKeyboardView and setDeleteBtnView return the fields as they stand, still
        // null here; a subclass supplies the views by overriding them.
        mEditText = setKeyboardView();
        mDeleteBtn = setDeleteBtnView();
        mDeleteBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing the editable fires the watcher, so the cleared text is queued like any
                // local edit.
                mEditOutput.clear();
            }
        });

        mEditText.addTextChangedListener(watcher);
        mEditOutput = mEditText.getEditableText();

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        // ENTER is queued before finish so the head unit is told the input is
                        // complete.
                        sendMessage("ENTER");
                        finish();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // Returning false leaves the action to the default handling as well.
                return false;
            }

        });
        mInputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        mEditText.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean res = false;

                if (((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
                        || (keyCode == KeyEvent.KEYCODE_ALT_RIGHT)) {
                    finish();
                    res = true;
                }
                return res;
            }
        });
        // Saved so setKeyboardAvailable(true) can restore editing after it was turned off by
        // setting a null listener.
        mListener = mEditText.getKeyListener();

        // onFinish runs once the 500 ms total has elapsed; it re-shows the soft keyboard and
        // re-enables touch focus and the delete button.
        mCountDownTimer = new CountDownTimer(500, 1500) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mInputManager.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
                mEditText.setFocusableInTouchMode(true);
                mDeleteBtn.setEnabled(true);
            }

        };

        // A 1 ms timer, so the disabling in onFinish runs from the timer's callback shortly after
        // setKeyboardAvailable(false) returns, not inside it.
        mDisableDeleteBtnTimer = new CountDownTimer(1, 1) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mEditText.setFocusableInTouchMode(false);
                mDeleteBtn.setEnabled(false);
            }

        };
    }

    protected KeyboardEditText setKeyboardView() {
        return mEditText;
    }

    protected Button setDeleteBtnView() {
        return mDeleteBtn;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The service is reset to null before being handed to the consumer thread below.
        setIBtService(null);
        // New queues on each resume, each holding at most 1024 entries, so nothing left over from
        // an earlier session is carried over.
        mMsgBlockingQ = new ArrayBlockingQueue<String>(1024);
        mLenBlockingQ = new ArrayBlockingQueue<Integer>(1024);
        mStartBlockingQ = new ArrayBlockingQueue<Integer>(1024);
        mBeforeBlockingQ = new ArrayBlockingQueue<Integer>(1024);
        mCountBlockingQ = new ArrayBlockingQueue<Integer>(1024);
        mBroadcastBtnMsgBlockingQ = new ArrayBlockingQueue<String>(1024);
        mMsgTypeBlockingQ = new ArrayBlockingQueue<Integer>(1024);

        mBtConsumerReadFromMobileThread = new BtConsReadKbTextFromMobileBaseThread(
                mIBtService, mMsgTypeBlockingQ, mMsgBlockingQ, mStartBlockingQ,
                mBeforeBlockingQ, mCountBlockingQ, this,
                mBroadcastBtnMsgBlockingQ);
        mBtConsumerReadFromMobileThread.start();

        mReceiverMsgQueue = new ArrayBlockingQueue<byte[]>(1024);
        mBtRevertProReadFromHUReceiver = new BtRevertProReadFromHUReceiver(
                mReceiverMsgQueue);

        IntentFilter filterHUToKeyboard = new IntentFilter();
        filterHUToKeyboard
                .addAction(CupidConstants.IntentActionConstants.Bt_KEYBOARD_MSG_CONSUMER_READ_FROM_HU);
        registerReceiver(mBtRevertProReadFromHUReceiver, filterHUToKeyboard);

        // Created before the head-unit thread starts, which receives this activity and can reach
        // the handler through getUIHandler.
        mUiHandler = new UIHandle();
        mBtConsumerReadFromHUThread = new BtConsKbReadFromHUThread(
                mReceiverMsgQueue, this);
        mBtConsumerReadFromHUThread.start();
    }

    protected void setIBtService(IBtService btservice) {
        mIBtService = btservice;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Teardown mirrors onResume: the threads are cancelled and the receiver is unregistered,
        // so the next onResume can register it again.
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        mBtConsumerReadFromMobileThread.cancel();
        mBtConsumerReadFromHUThread.cancel();
        unregisterReceiver(mBtRevertProReadFromHUReceiver);
    }

    public void setKeyboardAvailable(boolean onOff) {

        if (onOff) {
            // Only restores when editing is currently off, so repeated "on" calls do not restart
            // the timer.
            if (mEditText.getKeyListener() == null) {
                mEditText.setKeyListener(mListener);
                setCountDownTimer();
            }
        } else {
            mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            // The soft keyboard is hidden, the delete button and touch focus are disabled via the
            // timer, and the null key listener stops key input.
            mDisableDeleteBtnTimer.start();
            mEditText.setKeyListener(null);
        }
    }

    public static void setKeyboardInputType(int inputType) {
        sInputType = inputType;
    }

    protected void setCountDownTimer() {
        // Cancelling first means each call restarts the full 500 ms delay.
        mCountDownTimer.cancel();
        mCountDownTimer.start();
    }

    public Handler getUIHandler() {
        return mUiHandler;
    }

    public boolean getUiUpdated() {
        return mUiUpdated;
    }

    public void setUiUpdated() {
        mUiUpdated = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;

        default:
            break;
        }
        // Returns true for every item, including ones it does not handle.
        return true;
    }

    /**
     * The constant names are the strings sendMessage accepts through valueOf.
     */
    protected enum Direction {
        ENTER, SEARCH, ALT_RIGHT,
    }

    protected class UIHandle extends Handler {
        @Override
        public synchronized void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "KeyboardTest getUiUpdated()");
            // Missing int keys read as 0 and a missing text key leaves mMsg null.
            mBundle = msg.getData();
            mKeyboardLen = mBundle.getInt(CupidConstants.KeyboardTextInfo.KEYBOARD_TEXT_LENGTH, 0);
            mStart = mBundle.getInt(CupidConstants.KeyboardTextInfo.KEYBOARD_TEXT_START, 0);
            mBefore = mBundle.getInt(CupidConstants.KeyboardTextInfo.KEYBOARD_TEXT_BEFORE, 0);
            mCount = mBundle.getInt(CupidConstants.KeyboardTextInfo.KEYBOARD_TEXT_COUNT, 0);
            mMsg = mBundle.getString(CupidConstants.KeyboardTextInfo.KEYBOARD_TEXT_MSG);

            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | sInputType);

            // Apply the remote edit without echoing it back through the watcher
            mEditText.removeTextChangedListener(watcher);
            // A count of 0 means a pure deletion of the range [mStart, mStart + mBefore).
            // Out-of-range indices throw and are only logged.
            if (mCount == 0) {
                try {
                    mEditOutput.replace(mStart, mStart + mBefore, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // When the reported range runs past the current text, the message is inserted at
                // mStart clamped to the length. For example, text of length 3 with start 5 and
                // before 0 appends at 3.
                if (mEditOutput.length() < mStart + mBefore) {
                    try {
                        mEditOutput.insert(Math.min(mStart, mEditOutput.length()), mMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // For example, "hello" with start 1, before 3 and msg "ab" becomes "habo".
                        mEditOutput.replace(mStart, mStart + mBefore, mMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A remote edit can push the text past the limit, so the tail is cut here while the
            // watcher is still detached.
            if (mEditOutput.length() > MAX_INPUT_TEXT_NUM) {
                try {
                    mEditOutput.delete(MAX_INPUT_TEXT_NUM, mEditOutput.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mEditText.addTextChangedListener(watcher);

            // Re-enables forwarding of local edits now that the remote one is applied.
            mUiUpdated = true;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean retVal = false;

        // ALT_RIGHT and BACK finish on either key action, down or up.
        if ((keyCode == KeyEvent.KEYCODE_ALT_RIGHT)
                || (keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            retVal = true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            retVal = true;
            // One press brings a down and an up event; ENTER is sent once, on the down.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    sendMessage("ENTER");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            retVal = super.dispatchKeyEvent(event);
        }

        return retVal;
    }

    protected void sendMessage(String message) throws RemoteException {
        String sendMsg = null;

        // Any string other than ENTER, SEARCH or ALT_RIGHT makes valueOf throw
        // IllegalArgumentException.
        Direction direction = Direction.valueOf(message);

        switch (direction) {
        case ENTER:
            sendMsg = "002000000042";
            break;
        case SEARCH:
            sendMsg = "002000000054";
            break;
        case ALT_RIGHT:
            sendMsg = "002000000058";
            break;

        default:
            Log.e(TAG, "default");
            break;
        }

        // Queued as a button message; the text and index arguments are ignored on that path.
        addMsgQ(null, -1, -1, -1, sendMsg);
    }

}
