package com.garmin.android.lib.cupidlib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bound service that holds the RFCOMM link to the head unit. Callers talk to it through
 * IBtService; it reports on the link with broadcasts of action
 * CupidConstants.IntentActionConstants.BT_SERVICE_STATUS and an int code under
 * BtStatusIntentTag.MSG, and hands the head unit's packets on as broadcasts of their own.
 */
public class BtService extends Service {
    private static final String TAG = BtService.class.getSimpleName();

    /**
     * The well-known Serial Port Profile UUID, which the RFCOMM socket looks up in the remote
     * device's service record.
     */
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** The head unit always sends whole packets of this many bytes. */
    private static final int PACKET_LEN = 20;

    public static final int STATE_NONE = 0;
    private static final int STATE_CONNECTING = 2;
    /** The state while the link is up. */
    public static final int MESSAGE_CONNECTED = 3;

    // Status codes
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_CONNECT_SUCCESS = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_CONNECT_FAILED = 7;
    public static final int MESSAGE_ILLEGAL_SOCKET = 9;
    public static final int MESSAGE_HEADUNIT_NEED_UPDATE = 10;
    public static final int MESSAGE_MOBILE_NEED_UPDATE = 11;

    /**
     * Holds STATE_NONE, STATE_CONNECTING or MESSAGE_CONNECTED; volatile so getState and write can
     * read it without the lock that the changing methods hold.
     */
    private volatile int mState = STATE_NONE;
    private volatile LinkThread mLink;

    private final IBtService.Stub mBinder = new IBtService.Stub() {
        @Override
        public int getState() {
            return mState;
        }

        @Override
        public void connect(String address) {
            BtService.this.connect(address);
        }

        @Override
        public void stop(boolean notify) {
            BtService.this.stop(notify);
        }

        @Override
        public void write(byte[] data) {
            BtService.this.write(data);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Silent stop: closing the socket makes the reading thread fail, but linkEnded then finds
        // mLink already null and reports nothing.
        stop(false);
    }

    private synchronized void connect(String address) {
        // Cancels any earlier link first without a status broadcast, so only the new LinkThread is
        // current and the old one's late end is ignored by the mLink checks.
        stop(false);
        mState = STATE_CONNECTING;
        mLink = new LinkThread(address);
        mLink.start();
    }

    /**
     * Closes the link. With notify the stop is reported as a lost link (code 6); otherwise it
     * is silent.
     */
    private synchronized void stop(boolean notify) {
        if (mLink != null) {
            mLink.cancel();
            mLink = null;
        }
        mState = STATE_NONE;
        if (notify) {
            sendStatus(MESSAGE_CONNECTION_LOST);
        }
    }

    private void write(byte[] data) {
        // mLink is read once, so a stop on another thread cannot null it between the check and the
        // write; locking on the link keeps two callers' packets from interleaving on its stream.
        LinkThread link = mLink;
        // Data written while not connected is dropped without notice, and a failed write is only
        // logged, leaving the link as it is.
        if (mState != MESSAGE_CONNECTED || link == null) {
            return;
        }
        try {
            synchronized (link) {
                link.mOut.write(data);
            }
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
        }
    }

    private synchronized boolean connected(LinkThread link, BluetoothDevice device) {
        // The thread was stopped or replaced while its socket connected, so its socket is closed
        // and nothing is reported.
        if (mLink != link) {
            link.cancel();
            return false;
        }
        // The state changes before the broadcasts, so a receiver that calls getState on them
        // already sees MESSAGE_CONNECTED.
        mState = MESSAGE_CONNECTED;
        broadcast(status(MESSAGE_DEVICE_NAME).putExtra(CupidConstants.BtStatusIntentTag.STR, device.getName()));
        // Either way the link stays up; an address without BT_ADDRESS is only reported as code 9
        // instead of 5.
        sendStatus(device.getAddress().contains(CupidConstants.GarminBtAddress.BT_ADDRESS)
                ? MESSAGE_CONNECT_SUCCESS : MESSAGE_ILLEGAL_SOCKET);
        return true;
    }

    /** Ends the link and reports code, unless it was stopped or replaced meanwhile. */
    private synchronized void linkEnded(LinkThread link, int code) {
        link.cancel();
        if (mLink == link) {
            mLink = null;
            mState = STATE_NONE;
            sendStatus(code);
        }
    }

    private void onPacket(byte[] packet) {
        switch (packet[0]) {
        case CupidConstants.ProtocolDefine.CUPID_PROTO_TYPE_BUILD_NUMBER:
            CupidProtocolParser.parseBuildVersionProto(packet);
            // Equal match numbers send nothing; a head unit number below MOBILE_884a_MATCH_VERSION
            // sends code 10, one above it sends 11.
            if (CupidProtocolParser.headunitMatchNum < CupidConstants.MOBILE_884a_MATCH_VERSION) {
                sendStatus(MESSAGE_HEADUNIT_NEED_UPDATE);
            } else if (CupidProtocolParser.headunitMatchNum > CupidConstants.MOBILE_884a_MATCH_VERSION) {
                sendStatus(MESSAGE_MOBILE_NEED_UPDATE);
            }
            break;
        case CupidConstants.ProtocolDefine.CUPID_PROTO_TYPE_KEYBOARD_TEXT:
        case CupidConstants.ProtocolDefine.CUPID_PROTO_TYPE_KEYBOARD_TYPE:
            broadcast(new Intent(CupidConstants.IntentActionConstants.Bt_KEYBOARD_MSG_CONSUMER_READ_FROM_HU)
                    .putExtra(CupidConstants.BtStatusIntentTag.MSG, packet));
            break;
        case CupidConstants.ProtocolDefine.CUPID_PROTO_TYPE_BUTTON:
            broadcast(new Intent(CupidConstants.IntentActionConstants.Bt_REVERSE_CONTROL_CONSUMER_READ_FROM_HU)
                    .putExtra(CupidConstants.BtStatusIntentTag.MSG, packet));
            break;
        default:
            Log.d(TAG, "packet ignored: " + CupidProtocolParser.byte2Hex(packet, 0, packet.length));
        }
    }

    private Intent status(int code) {
        return new Intent(CupidConstants.IntentActionConstants.BT_SERVICE_STATUS)
                .putExtra(CupidConstants.BtStatusIntentTag.MSG, code);
    }

    private void sendStatus(int code) {
        broadcast(status(code));
    }

    /** Broadcasts go to this app alone. */
    private void broadcast(Intent intent) {
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    /** Connects to one device, then reads its packets until the link ends. */
    private class LinkThread extends Thread {
        private final String mAddress;
        private volatile BluetoothSocket mSocket;
        private volatile OutputStream mOut;

        LinkThread(String address) {
            mAddress = address;
        }

        @Override
        public void run() {
            BluetoothDevice device;
            DataInputStream in;
            try {
                device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mAddress);
                mSocket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                mSocket.connect();
                in = new DataInputStream(mSocket.getInputStream());
                mOut = mSocket.getOutputStream();
            } catch (Exception e) {
                Log.e(TAG, "connect failed: " + mAddress, e);
                linkEnded(this, MESSAGE_CONNECT_FAILED);
                return;
            }
            if (!connected(this, device)) {
                return;
            }
            try {
                while (true) {
                    // A fresh array for each packet, because the previous one has been handed to
                    // the parser or a broadcast and must not be overwritten by the next read.
                    byte[] packet = new byte[PACKET_LEN];
                    // readFully blocks until all 20 bytes arrive; an end of stream mid-packet
                    // throws EOFException, an IOException, and so ends the link as lost.
                    in.readFully(packet);
                    onPacket(packet);
                }
            } catch (IOException e) {
                Log.d(TAG, "link ended: " + e);
                linkEnded(this, MESSAGE_CONNECTION_LOST);
            }
        }

        /** Closes the socket, which also ends a read that waits on it. */
        void cancel() {
            // mSocket stays null until run creates it, so an early cancel closes nothing; the
            // later connected or linkEnded call then finds the link no longer current and closes
            // it.
            interrupt();
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }
}
