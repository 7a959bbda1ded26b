/*
 * Binds to the Bluetooth service, picks a paired device and starts a delayed connection attempt on
 * a background thread. It then reacts to broadcasts from the service and from the Bluetooth
 * adapter by refreshing a tabbed pager and showing status dialogs. onCreate binds the service and
 * builds the layout. onResume registers the receiver and runs doBtConnectCheck, which calls
 * getPairedDevice and tryConnect; the runnable then calls connectDevice, which retries until the
 * service proxy is bound. Integer codes in broadcasts drive the next step, such as trying the next
 * candidate device or showing a dialog. The static proxy, connection flag and foreground flag are
 * shared with other classes, and getAlertDialog stores dialog fields that doNeutralClick reads
 * back later.
 */
package com.garmin.android.apps.btremote;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

import com.garmin.android.lib.cupidlib.BtService;
import com.garmin.android.lib.cupidlib.CupidAlertDialog;
import com.garmin.android.lib.cupidlib.CupidConstants;
import com.garmin.android.lib.cupidlib.CupidProgressDialog;
import com.garmin.android.lib.cupidlib.CupidProtocolParser;
import com.garmin.android.lib.cupidlib.IBtService;
import com.garmin.android.lib.cupidlib.SendMsg;
import com.melneren.tac.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Single-screen activity that owns every dialog it shows and keeps one reference per dialog kind,
 * so each new dialog can first dismiss the previous ones.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class CupidMainActivity extends FragmentActivity implements ActionBar.TabListener {
    private static final String TAG = CupidMainActivity.class.getSimpleName();
    private static final boolean D = false;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Static, so it outlives this activity instance. It is set and cleared only by the conn
     * callbacks and onDestroy, and getIBtService hands it to other classes. It stays null until
     * binding completes asynchronously, which is why connectDevice retries.
     */
    private static IBtService mIBtService = null;
    private TabsPagerAdapter mTabsPagerAdapter;
    private NonSwipeableViewPager mViewPager;
    private ActionBar mActionBar;
    /**
     * Parallel to mDeviceAddrList: index i in both lists describes the same bonded device.
     * getPairedDevice rebuilds both lists together.
     */
    private List<String> mDeviceNameList = new ArrayList<String>();
    private List<String> mDeviceAddrList = new ArrayList<String>();
    /**
     * Index of the candidate currently being tried. The receiver's code 7 advances it, and it goes
     * back to 0 once every candidate has failed.
     */
    private int mSelectedDeviceAddrNum = 0;
    /**
     * Address handed to connect(). After a successful connection it is saved under "BtAddr", so
     * getPairedDevice puts it first next time.
     */
    private String mDeviceAddr;
    /**
     * Written by onResume from the service state, by the receiver's codes 5, 6, 7 and 9, and by
     * onDestroy. doBtConnectCheck and changeLayout skip connecting while it is true.
     */
    public static boolean mConnectedStatusFlag = false;
    /**
     * True only between onResume and onPause. The connect runnable checks it after sleeping, so a
     * pause during the delay drops that attempt.
     */
    public static boolean mIsForeground = false;
    private Thread mBtConnectThread;
    private BtConnectRunnable mBtConnectRunnable;
    private View mLayoutMainTabview;
    private UpdateReceiver mReceiver;
    private CupidProgressDialog mProgressDialog;
    private BtStatusDialogFragment mBtStatusDialogFragment;
    private CupidAlertDialog mAlertDialog;
    /**
     * Preferences file "RemotedPref" holds "BtAddr", the last connected address, and "used", which
     * marks that the first-use dialog was shown.
     */
    private SharedPreferences mSettings;
    private SharedPreferences.Editor mEditor;
    /**
     * getAlertDialog fills these fields before building the dialog fragment. doNeutralClick later
     * compares mNeutralBtnTitle with string resources to decide what the neutral button does.
     */
    private String mTitle = "";
    private String mMessage = "";
    private String mPositiveBtnTitle;
    private String mNeutralBtnTitle;
    private String mNegativeBtnTitle;
    private boolean mPositiveBtnVisible;
    private boolean mNeutralBtnVisible;
    private boolean mNegativeBtnVisible;
    /**
     * Binding callbacks only store or clear the static proxy. Nothing else waits on them, so
     * callers must cope with a null proxy.
     */
    private final ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            mIBtService = IBtService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            mIBtService = null;
        }
    };
    /**
     * The second argument to getAlertDialog chooses the dialog content. The first argument is not
     * read by that method.
     */
    public static final int ALERT_DIALOG_BT_ON                      = 0;
    public static final int ALERT_DIALOG_BT_OFF                     = 1;
    public static final int ALERT_DIALOG_BT_ON_NO_PAIRED            = 2;
    public static final int ALERT_DIALOG_BT_ON_REMOTE_DISCONNECT    = 3;
    public static final int ALERT_DIALOG_BT_ON_APPLIST_CONNECT_FAIL = 4;
    public static final int ALERT_DIALOG_BT_ON_RETRY_CONNECT_FAIL   = 5;
    public static final int ALERT_DIALOG_BT_ERROR                   = 7;
    public static final int ALERT_DIALOG_FIRST_USE                  = 8;
    public static final int ALERT_DIALOG_BT_TURNING_OFF             = 9;
    public static final int ALERT_DIALOG_BT_TURNING_ON              = 10;
    public static final int ALERT_DIALOG_ABOUT                      = 11;
    public static final int ALERT_DIALOG_NEED_UPDATE_HEADUNIT       = 12;
    public static final int ALERT_DIALOG_NEED_UPDATE_MOBILE_APP     = 13;
    /**
     * Delays in milliseconds that BtConnectRunnable sleeps before connecting. The longer one is
     * used right after the adapter reports STATE_ON.
     */
    public static final int SLEEP_TIME_500  = 500;
    public static final int SLEEP_TIME_1500 = 1500;
    /**
     * Request codes for the tutorial activity. mRequestCodeStatus stays -1 until onActivityResult
     * stores the tutorial code. The resume that follows skips doBtConnectCheck and sets it back to
     * -1, so later resumes check again.
     */
    static final int REQUEST_CODE_TUTORIAL = 0;
    static final int REQUEST_CODE_DEFAULT  = 1;
    int mRequestCodeStatus = -1;
    /**
     * Intent extra key under which dispatchKeyEvent passes the service state to KeyboardActivity.
     */
    public static final String BT_STATE        = "BtState";
    /**
     * Set in onCreate and used by getAlertDialog to look up this package's version info.
     */
    public static String PACKAGE_NAME;
    /**
     * Shows the connecting progress dialog and then connects right away on the UI thread, with no
     * delay.
     */
    private final View.OnClickListener startPairedConnectClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            onConnectProgress(getString(R.string.progressbar_connecting));
            connectDevice();
        }
    };
    /**
     * Counts connectDevice retries made while the service proxy is still null. It is reset in
     * onResume and whenever connect() is reached.
     */
    private int mConnectDeviceCnt;
    /**
     * Any button except the negative one closes the activity.
     */
    DialogInterface.OnClickListener mAlertDialogClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which != DialogInterface.BUTTON_NEGATIVE)
            {
                finish();
            }
        }
    };
    /**
     * Listeners that see every touch event before normal dispatch. The initial capacity of 10 is
     * not a limit.
     */
    private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);

    /**
     * When the adapter is off, shows the Bluetooth-off dialog instead of connecting. Otherwise it
     * interrupts a thread still waiting to connect, so that one drops its attempt, and starts a
     * fresh thread around the single shared runnable, which calls connectDevice after sleepTime
     * milliseconds.
     */
    private void tryConnect(int sleepTime) {
        if (!mBluetoothAdapter.isEnabled()) {
            Log.d(TAG, "onResume() tryConnect ALERT_DIALOG_BT_OFF");
            getAlertDialog(ALERT_DIALOG_BT_ON, ALERT_DIALOG_BT_OFF);
        } else {
            Log.d(TAG, "onResume() tryConnect ALERT_DIALOG_BT_OFF else");
            if (mBtConnectRunnable == null)
                mBtConnectRunnable = new BtConnectRunnable(sleepTime);
            if (mBtConnectThread != null && mBtConnectThread.isAlive()) {
                mBtConnectThread.interrupt();
                mBtConnectThread = null;
            }
            // The runnable is created once and reused, so its constructor argument only counts on
            // the first call. The delay must be refreshed on every call.
            mBtConnectRunnable.setSleepTime(sleepTime);
            mBtConnectThread = new Thread(mBtConnectRunnable);
            mBtConnectThread.start();
        }
    }

    public static IBtService getIBtService() {
        return mIBtService;
    }

    /**
     * Sleeps, then connects only if the activity is still in the foreground. It runs off the UI
     * thread, so connectDevice and any retry it schedules run there too.
     */
    private class BtConnectRunnable implements Runnable {
        private int mSleepTime;
        public BtConnectRunnable(int sleepTime) {
            mSleepTime = sleepTime;
        }
        public void setSleepTime(int sleepTime) {
            mSleepTime = sleepTime;
        }
        @Override
        public void run() {
            try {
                // An interrupt means a newer attempt has replaced this one, which then ends here.
                Thread.sleep(mSleepTime);
            } catch (InterruptedException e) {
                return;
            }
            if (mIsForeground) {
                connectDevice();
            }
        }
    }

    /**
     * Rebuilds the candidate lists from bonded devices whose address contains the fixed prefix and
     * returns whether any candidate exists. The previously connected address is appended last and
     * both lists are then reversed, so it ends up at index 0. Example: bonded A, B, C with B saved
     * gives [A, C], then [A, C, B], then after the reverse [B, C, A]. Devices without the prefix
     * never enter the lists. When the set is empty the old lists are left untouched.
     */
    private boolean getPairedDevice() {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        Log.d(TAG, "getPairedDevice() = " + pairedDevices.size());
        // If there are paired devices
        if (pairedDevices.size() > 0) {
            mDeviceNameList.clear();
            mDeviceAddrList.clear();
            String historyAddr = mSettings.getString(RemoteConstants.SharedPreferences.REMOTE_PREF_CONNECTED_BT_ADDR, "");
            String tempName = "";
            String tempAddr = "";
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                Log.d(TAG, "device.getName() = " + device.getName() + ", .getAddress() = " + device.getAddress());
                // Only devices with this address prefix are taken into account
                if (device.getAddress().contains(CupidConstants.GarminBtAddress.BT_ADDRESS)) {
                    if(historyAddr.equals(device.getAddress())) {
                        tempName = device.getName();
                        tempAddr = device.getAddress();
                    } else {
                        mDeviceNameList.add(device.getName());
                        mDeviceAddrList.add(device.getAddress());
                    }
                    Log.d(TAG, "List device.getName() = " + device.getName() + ", .getAddress() = " + device.getAddress());
                }
            }
            // Appends only when the saved address was found among the bonded devices, so a stale
            // saved address adds nothing.
            if (!tempName.isEmpty() && !tempAddr.isEmpty()) {
                mDeviceNameList.add(tempName);
                mDeviceAddrList.add(tempAddr);
            }

            if (!mDeviceAddrList.isEmpty()) {
                Collections.reverse(mDeviceNameList);
                Collections.reverse(mDeviceAddrList);
                // Picks the current candidate. The index is 0 unless code 7 in the receiver has
                // advanced it; past the end of a list that has shrunk, it starts again at 0.
                if (mSelectedDeviceAddrNum >= mDeviceAddrList.size()) {
                    mSelectedDeviceAddrNum = 0;
                }
                mDeviceAddr = mDeviceAddrList.get(mSelectedDeviceAddrNum);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    /**
     * The action-bar overlay feature is requested before any content view is set, since the window
     * feature must come first. The inflated layout is attached later by updateAppListContent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        PACKAGE_NAME = getApplicationContext().getPackageName();
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        mLayoutMainTabview = LayoutInflater.from(this).inflate(R.layout.cupid_activity_main_tabview, null);

        mSettings = getSharedPreferences(RemoteConstants.SharedPreferences.REMOTE_PREF, Context.MODE_PRIVATE);
        mEditor = mSettings.edit();
        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            // Without a Bluetooth adapter the activity closes, and neither the service nor the
            // layout is set up.
            finish();
        } else {
            // Binds only when no proxy is left in the static field, so a proxy from an earlier
            // instance is reused.
            if (mIBtService == null) {
                Log.d(TAG, "+++ ON CREATE +++ mIBtService==null");
                startService();
            }
            updateAppListContent();
        }
    }

    /**
     * When the bound service reports connected, refreshes the pager; a state of 0 is only logged.
     * Each getState call is a remote call that may throw, and each is caught on its own.
     */
    private void bindiBtService() {
        if(mIBtService != null) {
            try {
                if(mIBtService.getState() == BtService.MESSAGE_CONNECTED) {
                    updateAppListContent();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            try {
                if(mIBtService.getState() == BtService.STATE_NONE) {
                    Log.e(TAG, "+ ON RESUME if (mIBtService.getState() == mIBtService.STATE_NONE)");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Syncs the connection flag from the service, marks the activity as foreground, resets the
     * retry counter and registers the receiver. The receiver must be registered here because
     * onPause unregisters it. It then runs the connect check unless this resume is the return from
     * the tutorial.
     */
    @Override
    public synchronized void onResume() {
        super.onResume();

        try {
            // If getState throws, the flag keeps whatever value it had before.
            if ((mIBtService != null) && (mIBtService.getState() == BtService.MESSAGE_CONNECTED))
            {
                mConnectedStatusFlag = true;
            } else {
                mConnectedStatusFlag = false;
            }
            if(mIBtService != null) Log.d(TAG, "mIBtService.getState():" + mIBtService.getState() + ", BtService.MESSAGE_CONNECTED:" + BtService.MESSAGE_CONNECTED);
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }

        mIsForeground = true;
        mConnectDeviceCnt = 0; //reset connecting counting
        registerIntent();

        Log.d(TAG, "mRequestCodeStatus:" + mRequestCodeStatus + ", REQUEST_CODE_TUTORIAL:" + REQUEST_CODE_TUTORIAL);
        if (mRequestCodeStatus != REQUEST_CODE_TUTORIAL)
            doBtConnectCheck(SLEEP_TIME_500);
        mRequestCodeStatus = -1;
    }

    /**
     * Clears any dialogs, then decides: adapter off shows the off dialog; candidates present and
     * not connected shows progress and connects; no candidates shows the no-paired dialog. When a
     * candidate exists and a connection is already up, it only clears the dialogs.
     */
    private void doBtConnectCheck(int sleepTime) {
        // getPairedDevice is called inside this log line, so the candidate lists are rebuilt
        // before the checks below, and again in each branch that calls it.
        Log.d(TAG, "doBtConnectCheck:" + mBluetoothAdapter.isEnabled() + ", mConnectedStatusFlag:" + mConnectedStatusFlag + ", getPairedDevice():" + getPairedDevice());
        if (isDialogShow()) {
            mBtStatusDialogFragment.dismiss();
        }
        onConnectProgressDismiss();
        if (!mBluetoothAdapter.isEnabled()) {
            getAlertDialog(ALERT_DIALOG_BT_ON, ALERT_DIALOG_BT_OFF);
        } else if (getPairedDevice() && !mConnectedStatusFlag) {
            Log.d(TAG, "onResume() doBtConnectCheck getPairedDevice");
            onConnectProgress(getString(R.string.progressbar_connecting));
            tryConnect(sleepTime);
        } else if (!getPairedDevice()) {
            getAlertDialog(ALERT_DIALOG_BT_ON, ALERT_DIALOG_BT_ON_NO_PAIRED);
        }
    }

    /**
     * Locks the screen to portrait and skips the call when portrait is already requested.
     */
    private void setOrientation() {
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service when needed. The proxy arrives later through conn.
     */
    private void startService() {
        Intent intent = new Intent(this, BtService.class);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Handles two sources: integer codes under "msg" from the service's custom broadcast, and
     * adapter on/off changes. Codes not listed are ignored.
     */
    public class UpdateReceiver extends BroadcastReceiver {
        private int broadcasterMsg;
        private int status;
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CupidConstants.IntentActionConstants.BT_SERVICE_STATUS)) {
                broadcasterMsg = intent.getIntExtra(CupidConstants.BtStatusIntentTag.MSG, -1);
                switch (broadcasterMsg) {
                // Sends this phone's adapter name and its length to the remote side, refreshes the
                // pager and clears the progress dialog. It shows the first-use dialog only once,
                // guarded by the "used" preference, and saves the address that just connected.
                case BtService.MESSAGE_CONNECT_SUCCESS:
                    mConnectedStatusFlag = true;
                    try {
                        SendMsg.sendRemoteBtNameMessage(mIBtService, BluetoothAdapter.getDefaultAdapter().getName(), BluetoothAdapter.getDefaultAdapter().getName().length());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    updateAppListContent();
                    onConnectProgressDismiss();
                    if (!mSettings.getBoolean(RemoteConstants.SharedPreferences.REMOTE_PREF_USED, false)) {
                        mEditor.putBoolean(RemoteConstants.SharedPreferences.REMOTE_PREF_USED, true);
                        mEditor.commit();
                        getAlertDialog(ALERT_DIALOG_BT_ON, ALERT_DIALOG_FIRST_USE);
                    }
                    // Saving here makes this address the first candidate on the next
                    // getPairedDevice call.
                    mEditor.putString(RemoteConstants.SharedPreferences.REMOTE_PREF_CONNECTED_BT_ADDR, mDeviceAddr);
                    mEditor.commit();
                    break;
                // Marks the connection as down and asks the service to stop.
                case BtService.MESSAGE_ILLEGAL_SOCKET:
                    mConnectedStatusFlag = false;
                    if (mIBtService != null) {
                        Log.d(TAG, "--- ON MESSAGE_ILLEGAL_SOCKET mChatService != null---");
                        try {
                            mIBtService.stop(false);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // After a disconnect, refreshes the pager. It shows a dialog only while the
                // adapter is neither off nor turning off, because the adapter broadcast handles
                // those states with its own dialogs.
                case BtService.MESSAGE_CONNECTION_LOST:
                    Log.i(TAG, "MESSAGE_STATE_CHANGE: " +broadcasterMsg);
                        mConnectedStatusFlag = false;
                        updateAppListContent();
                        if (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_OFF &&
                                mBluetoothAdapter.getState() != BluetoothAdapter.STATE_TURNING_OFF) {

                            if (getPairedDevice()) {
                                getAlertDialog(ALERT_DIALOG_BT_ON, ALERT_DIALOG_BT_ON_REMOTE_DISCONNECT);
                            } else {
                                getAlertDialog(ALERT_DIALOG_BT_ON, ALERT_DIALOG_BT_ON_NO_PAIRED);
                            }
                        }
                    break;
                // Moves to the next candidate after a failed attempt. Example: with the list [B,
                // A], B fails, the index becomes 1, and A is tried after 500 ms. If A also fails,
                // index 2 is not below size 2, so the index resets to 0 and a failure dialog
                // appears.
                case BtService.MESSAGE_CONNECT_FAILED:
                    mConnectedStatusFlag = false;
                    mSelectedDeviceAddrNum++;
                    if(mDeviceAddrList.size() > mSelectedDeviceAddrNum) {
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: mDeviceAddrList.size()" +mDeviceAddrList.size());
                        mDeviceAddr = mDeviceAddrList.get(mSelectedDeviceAddrNum);
                        tryConnect(SLEEP_TIME_500);
                    } else {
                        mSelectedDeviceAddrNum = 0;
                        // Both failure variants show the same text. The choice only depends on
                        // whether any status dialog fragment has been created before.
                        if (mBtStatusDialogFragment == null)
                            getAlertDialog(ALERT_DIALOG_BT_ON, ALERT_DIALOG_BT_ON_APPLIST_CONNECT_FAIL);
                        else
                            getAlertDialog(ALERT_DIALOG_BT_ON, ALERT_DIALOG_BT_ON_RETRY_CONNECT_FAIL);
                    }
                    break;
                // Only logged; no state changes.
                case BtService.MESSAGE_DEVICE_NAME:
                    Log.e(TAG, "MESSAGE_DEVICE_NAME");
                    break;
                case BtService.MESSAGE_HEADUNIT_NEED_UPDATE:
                    getAlertDialog(ALERT_DIALOG_BT_ON, ALERT_DIALOG_NEED_UPDATE_HEADUNIT);
                    break;
                case BtService.MESSAGE_MOBILE_NEED_UPDATE:
                    getAlertDialog(ALERT_DIALOG_BT_ON, ALERT_DIALOG_NEED_UPDATE_MOBILE_APP);
                    break;
                }
            } else if (!intent.getAction().equals(CupidConstants.IntentActionConstants.Bt_REVERSE_CONTROL_CONSUMER_READ_FROM_HU)
                    && intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Reads the adapter's current state rather than the extra in the intent, so a
                // later state can be seen if the broadcast is handled late.
                switch (mBluetoothAdapter.getState()) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d(TAG, "BluetoothAdapter.STATE_OFF");
                        getAlertDialog(ALERT_DIALOG_BT_ON, ALERT_DIALOG_BT_OFF);
                        onConnectProgressDismiss();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d(TAG, "BluetoothAdapter.STATE_TURNING_OFF");
                        onConnectProgress(getString(R.string.alert_dialog_bt_turning_off));
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d(TAG, "BluetoothAdapter.STATE_ON");
                        // Uses the longer delay so the adapter can settle after turning on before
                        // a connection is tried.
                        doBtConnectCheck(SLEEP_TIME_1500);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d(TAG, "BluetoothAdapter.STATE_TURNING_ON");
                        break;
                }
            }
        }
    }

    /**
     * A new receiver is created on every resume and must be paired with the unregister in onPause.
     * On API 33 and later, RECEIVER_NOT_EXPORTED keeps other apps from delivering to it, while
     * system broadcasts such as adapter state still arrive.
     */
    private void registerIntent() {
        mReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CupidConstants.IntentActionConstants.BT_SERVICE_STATUS);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    /**
     * The first call attaches the layout, creates the pager adapter and sets up the action bar. A
     * null mViewPager marks that this has not happened yet. Later calls only ask the adapter to
     * refresh its pages.
     */
    void updateAppListContent() {
        if (mViewPager == null) {
            setContentView(mLayoutMainTabview);
            mViewPager = (NonSwipeableViewPager)mLayoutMainTabview.findViewById(R.id.pager);
            mActionBar = getActionBar();
    
            mTabsPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mTabsPagerAdapter);
            mActionBar.setTitle(R.string.app_name);
            mActionBar.setIcon(R.drawable.title_icon);
            mActionBar.setHomeButtonEnabled(false);
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            
            mActionBar.removeAllTabs();
            // Keeps the action bar's selected item in step with the page shown.
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageSelected(int position) {
                    mActionBar.setSelectedNavigationItem(position);
                }
    
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {
                }
    
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            mTabsPagerAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Uses reflection to force the platform's private permanent-menu-key field to false on this
     * ViewConfiguration. Any failure, such as the field not existing, is caught and only printed.
     */
    private void getOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.cupid_menu, menu);
        return true; 
    } 
    
    /**
     * Help opens the tutorial for a result, so onActivityResult can record it; About opens a plain
     * activity. It returns true for every item, including ones it does not handle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case R.id.actionbar_item_qa:
            Intent i = new Intent();
            i.setClass(this, CupidTutorial.class);
            startActivityForResult(i, REQUEST_CODE_TUTORIAL);
            break;
        case R.id.actionbar_item_about:
            Intent intent = new Intent();
            intent.setClass(this, AboutPageActivity.class);
            startActivity(intent);
            break;
        }
        return true;
    } 

    /**
     * Only the tutorial code is recorded. The result arrives before onResume, so that same resume
     * already skips the connect check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        switch(requestCode) {
            case REQUEST_CODE_TUTORIAL:
                mRequestCodeStatus = requestCode; //Tutorial(Help)
                break;
        }
    }

    /**
     * Runs on the connect thread. While the proxy is null it schedules another delayed attempt, up
     * to five times, roughly 2.5 s of 500 ms waits. Once the proxy is set, or the retries are used
     * up, the counter resets and connect() is called with the current candidate address. Any
     * exception there is caught and printed.
     */
    private void connectDevice() {
        Log.d(TAG, "mDeviceAddr:" + mIBtService);
        try {
            if (mIBtService == null && mConnectDeviceCnt < 5) {
                mConnectDeviceCnt++;
                tryConnect(SLEEP_TIME_500);
            } else {
                mConnectDeviceCnt = 0;
                mIBtService.connect(mDeviceAddr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * These three checks only test for a non-null reference. A dismissed dialog still counts,
     * because the fields are never cleared.
     */
    private boolean isProgressDialogShow() {
        return mProgressDialog != null ? true:false;
    }

    private boolean isDialogShow() {
        return mBtStatusDialogFragment != null ? true:false;
    }

    private boolean isAlertDialogShow() {
        return mAlertDialog != null ? true:false;
    }

    /**
     * Closes the status and exit dialogs and then creates a new progress dialog on each call. The
     * key listener consumes every key, so Back cannot close it; only onConnectProgressDismiss,
     * getAlertDialog or onPause can.
     */
    protected void onConnectProgress(String contentText) {
        if (isDialogShow()) {
            mBtStatusDialogFragment.dismiss();
        }
        if (isAlertDialogShow()) {
            mAlertDialog.dismiss();
        }

        mProgressDialog = new CupidProgressDialog(this, contentText);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        mProgressDialog.show();
    }

    protected void onConnectProgressDismiss() {
        if(mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    /**
     * Dismisses the progress, exit and status dialogs, fills the stored dialog fields for
     * alertCase and shows a new status fragment. For a value with no case, the fields from the
     * previous call are reused as they are.
     */
    private void getAlertDialog(int newDialog, int alertCase) {
        onConnectProgressDismiss();
        if (mAlertDialog != null)
            mAlertDialog.dismiss();
        if (mBtStatusDialogFragment != null)
            mBtStatusDialogFragment.dismiss();

        switch (alertCase) {
        case ALERT_DIALOG_BT_OFF:
            mTitle = getString(R.string.alert_dialog_bt_off_title);
            mMessage = getString(R.string.alert_dialog_bt_off_message);
            mPositiveBtnTitle = "";
            mNeutralBtnTitle = getString(R.string.setting);
            mNegativeBtnTitle = "";
            mPositiveBtnVisible = false;
            mNeutralBtnVisible = true;
            mNegativeBtnVisible = false;
            break;
        case ALERT_DIALOG_BT_TURNING_OFF:
            mTitle = getString(R.string.alert_dialog_bt_state);
            mMessage = getString(R.string.alert_dialog_bt_turning_off);
            mPositiveBtnTitle = "";
            mNeutralBtnTitle = getString(R.string.setting);
            mNegativeBtnTitle = "";
            mPositiveBtnVisible = false;
            mNeutralBtnVisible = true;
            mNegativeBtnVisible = false;
            break;
        case ALERT_DIALOG_BT_TURNING_ON:
            mTitle = getString(R.string.alert_dialog_bt_state);
            mMessage = getString(R.string.alert_dialog_bt_turning_on);
            mPositiveBtnTitle = "";
            mNeutralBtnTitle = getString(R.string.setting);
            mNegativeBtnTitle = "";
            mPositiveBtnVisible = false;
            mNeutralBtnVisible = true;
            mNegativeBtnVisible = false;
            break;
        case ALERT_DIALOG_BT_ON_NO_PAIRED:
            mTitle = getString(R.string.alert_dialog_bt_on_no_paired_title);
            mMessage = getString(R.string.alert_dialog_bt_on_no_paired_message);
            mPositiveBtnTitle = "";
            mNeutralBtnTitle = getString(R.string.setting);
            mNegativeBtnTitle = "";
            mPositiveBtnVisible = false;
            mNeutralBtnVisible = true;
            mNegativeBtnVisible = false;
            break;
        case ALERT_DIALOG_BT_ON_REMOTE_DISCONNECT:
            mTitle = getString(R.string.alert_dialog_bt_on_remote_disconnect_title);
            mMessage = getString(R.string.alert_dialog_bt_on_remote_disconnect_message);
            mPositiveBtnTitle = getString(R.string.retry);
            mNeutralBtnTitle = getString(R.string.setting);
            mNegativeBtnTitle = "";
            mPositiveBtnVisible = false;
            mNeutralBtnVisible = true;
            mNegativeBtnVisible = true;
            break;
        case ALERT_DIALOG_BT_ON_APPLIST_CONNECT_FAIL:
            mTitle = getString(R.string.alert_dialog_bt_on_remote_disconnect_title);
            mMessage = getString(R.string.alert_dialog_bt_on_remote_disconnect_message);
            mPositiveBtnTitle = getString(R.string.retry);
            mNeutralBtnTitle = getString(R.string.setting);
            mNegativeBtnTitle = "";
            mPositiveBtnVisible = false;
            mNeutralBtnVisible = true;
            mNegativeBtnVisible = true;
            break;
        case ALERT_DIALOG_BT_ON_RETRY_CONNECT_FAIL:
            mTitle = getString(R.string.alert_dialog_bt_on_remote_disconnect_title);
            mMessage = getString(R.string.alert_dialog_bt_on_remote_disconnect_message);
            mPositiveBtnTitle = getString(R.string.retry);
            mNeutralBtnTitle = getString(R.string.setting);
            mNegativeBtnTitle = "";
            mPositiveBtnVisible = false;
            mNeutralBtnVisible = true;
            mNegativeBtnVisible = true;
            break;
        case ALERT_DIALOG_BT_ERROR:
            mTitle = getString(R.string.alert_dialog_bt_on_remote_disconnect_title);
            mMessage = getString(R.string.alert_dialog_bt_on_remote_disconnect_message);
            mPositiveBtnTitle = getString(R.string.retry);
            mNeutralBtnTitle = getString(R.string.setting);
            mNegativeBtnTitle = "";
            mPositiveBtnVisible = false;
            mNeutralBtnVisible = true;
            mNegativeBtnVisible = true;
            break;
        case ALERT_DIALOG_FIRST_USE:
            mTitle = getString(R.string.alert_dialog_first_use_title);
            mMessage = getString(R.string.alert_dialog_first_use_message);
            mPositiveBtnTitle = "";
            mNeutralBtnTitle = getString(R.string.view_tips);
            mNegativeBtnTitle = getString(R.string.no_thanks);
            mPositiveBtnVisible = true;
            mNeutralBtnVisible = true;
            mNegativeBtnVisible = false;
            break;
        case ALERT_DIALOG_ABOUT:
            mTitle = getString(R.string.alert_dialog_about);
            try {
                PackageInfo pinfo = getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
                // Version name
                mMessage  = getString(R.string.alert_dialog_about_version_num) + ": " + pinfo.versionName + "\n";
                // Version code
                mMessage += getString(R.string.alert_dialog_about_version_code) + ": " + pinfo.versionCode;
                // Build number
                String buildNumber = getString(R.string.build_number);
                // The internal build line is added only when that string resource is not empty.
                if( !TextUtils.isEmpty(buildNumber) )
                    mMessage += "\n Internal Build: " + buildNumber;
            }
            catch ( Exception e ) {
                e.printStackTrace();
            }

            mPositiveBtnTitle = "";
            mNeutralBtnTitle = "";
            mNegativeBtnTitle = getString(R.string.ok);
            mPositiveBtnVisible = true;
            mNeutralBtnVisible = false;
            mNegativeBtnVisible = false;
            break;
        case ALERT_DIALOG_NEED_UPDATE_HEADUNIT:
            mTitle = getString(R.string.alert_dialog_need_update_headunit_title);
            mMessage = getString(R.string.alert_dialog_need_update_headunit_message) + "\n\n" +
                       getString(R.string.alert_dialog_your_current_version) + CupidProtocolParser.headunitBuildNum;
            mPositiveBtnTitle = "";
            mNeutralBtnTitle = "";
            mNegativeBtnTitle = "";
            mPositiveBtnVisible = false;
            mNeutralBtnVisible = false;
            mNegativeBtnVisible = false;
             break;
        case ALERT_DIALOG_NEED_UPDATE_MOBILE_APP:
            mTitle = getString(R.string.alert_dialog_need_update_mobile_title);
            // If the package lookup fails, mMessage keeps the text from the previous dialog.
            try {
                PackageInfo pinfo = getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
                mMessage = getString(R.string.alert_dialog_need_update_mobile_message) + "\n\n" +
                        getString(R.string.alert_dialog_your_current_version) + pinfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPositiveBtnTitle = "";
            mNeutralBtnTitle = getString(R.string.update_by_google_play);
            mNegativeBtnTitle = "";
            mPositiveBtnVisible = false;
            mNeutralBtnVisible = true;
            mNegativeBtnVisible = false;
            break;
        }

        // Arguments go in the order title, message, then title and visibility for the positive,
        // neutral and negative buttons.
        mBtStatusDialogFragment = BtStatusDialogFragment.newInstance(mTitle, mMessage, mPositiveBtnTitle, mPositiveBtnVisible, mNeutralBtnTitle, mNeutralBtnVisible, mNegativeBtnTitle, mNegativeBtnVisible);
        mBtStatusDialogFragment.show(getFragmentManager(), "dialog");
    }


    /**
     * Retry button: closes the dialog and runs the full connect check again.
     */
    void doPositiveClick() {
        if (isDialogShow()) {
            mBtStatusDialogFragment.dismiss();
        }
        doBtConnectCheck(SLEEP_TIME_500);
    }

    /**
     * Chooses the action by comparing the stored neutral title with string resources, so a changed
     * resource text changes which branch runs. Settings opens Bluetooth settings in a new cleared
     * task. The update title opens the Play Store page, falling back to the web URL when no app
     * handles the market scheme. Any other title opens the tutorial.
     */
    void doNeutralClick() {
        Log.d(TAG, "doNeutralClick");
        Intent intent = new Intent();
        if (mNeutralBtnTitle.equals(getString(R.string.setting))) {
            mBtStatusDialogFragment.dismiss();
            intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (mNeutralBtnTitle.equals(getString(R.string.update_by_google_play))) {
            final String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } else {
            intent.setClass(this, CupidTutorial.class);
            // REQUEST_CODE_DEFAULT is not recorded by onActivityResult, so the next resume still
            // runs the connect check.
            startActivityForResult(intent, REQUEST_CODE_DEFAULT);
        }
    }

    void doNegativeClick() {
        Log.d(TAG, "doNegativeClick");
        mBtStatusDialogFragment.dismiss();
    }

    /**
     * Page 0 starts a connection when the adapter is on and nothing is connected, and otherwise
     * shows the Bluetooth-off dialog. Page 1 does nothing.
     */
    void changeLayout(int page) {
        switch (page) {
        case 1:
            break;
        case 0:
            if (mBluetoothAdapter.isEnabled()) {
                if (!mConnectedStatusFlag) {
                    onConnectProgress(getString(R.string.progressbar_connecting));
                    tryConnect(SLEEP_TIME_500);
                }
            } else {
                getAlertDialog(ALERT_DIALOG_BT_OFF, ALERT_DIALOG_BT_OFF);
            }
            break;
        }
    }

    /**
     * Packs the two strings into a new two-element array in argument order.
     */
    private static String[] createData(String appName, String tmp) {
        String[] temp = {appName, tmp};
        return temp;
    }

    /**
     * The exit confirmation is built once and reused on later Back presses. OK closes it and
     * finishes the activity; Cancel only closes it.
     */
    @Override
    public void onBackPressed(){
        Log.d(TAG, "onBackPressed()");
        if (mAlertDialog == null) {
            mAlertDialog = new CupidAlertDialog(this, R.style.cupidDialog);
            mAlertDialog.setTitle(getString(R.string.exit_alarm_title));
            mAlertDialog.setMessage(getString(R.string.exit_alarm_message));
            mAlertDialog.setButtonVisible(true, false, true);

            mAlertDialog.setCustomNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                }
            });

            mAlertDialog.setCustomPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                    finish();
                }
            });
            mAlertDialog.setCanceledOnTouchOutside(false);

        }
        mAlertDialog.show();
    }

    /**
     * Stops the service link and unbinds only when a proxy exists. Clearing the static proxy makes
     * the next onCreate bind again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mConnectedStatusFlag = false;
        if (mIBtService != null) {
            try {
                mIBtService.stop(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            unbindService(conn);
            mIBtService = null;
        }
    }

    /**
     * Dismisses every dialog so none is left attached to a paused window, and unregisters the
     * receiver from onResume. Clearing mIsForeground makes a pending connect runnable skip its
     * attempt.
     */
    @Override
    public synchronized void onPause() {
        super.onPause();
        Log.e(TAG, "- ON PAUSE -");
        if (isProgressDialogShow()) {
            mProgressDialog.dismiss();
        }
        if (isDialogShow()) {
            mBtStatusDialogFragment.dismiss();
        }
        if (isAlertDialogShow()) {
            mAlertDialog.dismiss();
        }
        unregisterReceiver(mReceiver);
        mIsForeground = false;
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // on tab selected show respected page
        mViewPager.setCurrentItem(tab.getPosition());
    }
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
    /**
     * The left Alt key, while in the foreground with the service bound, opens KeyboardActivity
     * with the current service state and consumes the event. All other keys go to normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent main back button pressed mIsForeground:" + mIsForeground);
        if (event.getKeyCode() == KeyEvent.KEYCODE_ALT_LEFT && mIsForeground && mIBtService != null) {
            Log.e(TAG, "dispatchKeyEvent main back button pressed");
            try {
                Intent i = new Intent();
                i.setClass(this, KeyboardActivity.class);
                i.putExtra(BT_STATE, mIBtService.getState());
                startActivity(i);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Each registered listener sees the event first, and its return value is ignored. Normal
     * dispatch always follows.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MyOnTouchListener listener : onTouchListeners) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Duplicates are allowed, and a listener added twice is called twice per event.
     */
    public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.add(myOnTouchListener);
    }

    /**
     * Removes one occurrence of the listener, matched with equals.
     */
    public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.remove(myOnTouchListener);
    }

    /**
     * Callback for every touch event this activity dispatches, registered through
     * registerMyOnTouchListener.
     */
    public interface MyOnTouchListener {
        public boolean onTouch(MotionEvent ev);
    }
}
