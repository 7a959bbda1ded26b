/*
 * Hosts the text keyboard screen on top of KeyboardBaseActivity, supplying its layout, edit field,
 * delete button and the Bluetooth service held by CupidMainActivity. onResume finishes the screen
 * unless the BtState extra is 3, and sends a CTRL_LEFT button message through the service. A
 * receiver registered in onCreate and removed in onDestroy closes the screen on certain
 * broadcaster messages or when the Bluetooth adapter starts turning off.
 */
package com.garmin.android.apps.btremote;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Button;

import com.garmin.android.lib.cupidlib.BtService;
import com.garmin.android.lib.cupidlib.CupidConstants;
import com.garmin.android.lib.cupidlib.IBtService;
import com.garmin.android.lib.cupidlib.SendMsg;
import com.garmin.android.lib.cupidlib.keyboard.KeyboardBaseActivity;
import com.garmin.android.lib.cupidlib.keyboard.KeyboardEditText;
import com.melneren.tac.R;

public class KeyboardActivity extends KeyboardBaseActivity {

    private static final boolean D = false;
    private static final String TAG = KeyboardActivity.class.getSimpleName();

    private UpdateReceiver mReceiver;
    private BluetoothAdapter mBluetoothAdapter = null;

    @Override
    protected void setIBtService(IBtService iBtService) {
        // The passed-in service is ignored; the one from CupidMainActivity.getIBtService is always
        // handed to the base class.
        super.setIBtService(CupidMainActivity.getIBtService());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views already exist when the base
        // class's onCreate runs.
        setContentView(R.layout.keyboard_activity);
        super.onCreate(savedInstanceState);

        getActionBar().setIcon(R.drawable.title_icon);
        registerIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        int btState = getIntent().getIntExtra(CupidMainActivity.BT_STATE, 0);
        // A missing extra reads as 0, so a launch without BtState also finishes.
        if (btState != BtService.MESSAGE_CONNECTED) {
            Log.d(TAG, "keyboarrd onResume btState:" + btState);
            finish();
        }

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        try {
            SendMsg.sendBtnMessage(CupidMainActivity.getIBtService(),
                    SendMsg.CTRL_LEFT);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means the screen never stays in the back stack once the user
        // leaves it.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver that registerIntent added in onCreate, pairing that registration.
        unregisterReceiver(mReceiver);
    }

    private void registerIntent() {
        mReceiver = new UpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CupidConstants.IntentActionConstants.BT_SERVICE_STATUS);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, intentFilter);
    }

    public class UpdateReceiver extends BroadcastReceiver {
        private int broadcasterMsg;
        private int status;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CupidConstants.IntentActionConstants.BT_SERVICE_STATUS)) {
                // A missing msg extra gives -1, which falls to the default branch and is ignored;
                // messages 6, 7 and 9 all close the screen, while 4 is only logged.
                broadcasterMsg = intent.getIntExtra(CupidConstants.BtStatusIntentTag.MSG,
                        -1);
                switch (broadcasterMsg) {
                case BtService.MESSAGE_DEVICE_NAME:
                    Log.e(TAG, "MESSAGE_DEVICE_NAME");
                    break;
                case BtService.MESSAGE_CONNECTION_LOST:
                    Log.i(TAG, "MESSAGE_STATE_CHANGE: " + broadcasterMsg);
                    doFinish();
                    break;
                case BtService.MESSAGE_CONNECT_FAILED:
                    doFinish();
                    break;
                case BtService.MESSAGE_ILLEGAL_SOCKET:
                    doFinish();
                    break;
                default:
                    break;
                }
            } else if (intent.getAction().equals(
                    BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The new state is read from the adapter fetched in onResume, not from the
                // intent's extras.
                switch (mBluetoothAdapter.getState()) {
                case BluetoothAdapter.STATE_TURNING_OFF:
                    doFinish();
                    break;

                default:
                    break;
                }
            }
        }
    }

    @Override
    protected KeyboardEditText setKeyboardView() {
        mEditText = (KeyboardEditText) findViewById(R.id.edit_edittext);
        return mEditText;
    }
    
    @Override
    protected Button setDeleteBtnView() {
        mDeleteBtn = (Button) findViewById(R.id.delete_keyboard_text_btn);
        return mDeleteBtn;
    }
    
    protected void doFinish(){
        finish();
    }
}
