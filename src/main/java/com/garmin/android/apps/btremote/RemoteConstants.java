/*
 * Groups shared constants: a debug flag, the preference file name and the key names stored in that
 * file.
 */
package com.garmin.android.apps.btremote;

public class RemoteConstants {
    
    public static final class Debug {
        public static final boolean D = true;
    }
    
    public static final class SharedPreferences {
        public static final String REMOTE_PREF = "RemotedPref";
        public static final String REMOTE_PREF_USED = "used";
        public static final String REMOTE_PREF_CONNECTED_BT_ADDR = "BtAddr";
    }
}
