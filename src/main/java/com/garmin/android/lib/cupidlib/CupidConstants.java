/*
 * Collects the fixed values the library shares: a debug flag, broadcast action names and extra
 * keys, an address prefix, message type codes and keyboard-text keys. These are plain constants
 * with no behaviour of their own.
 */
package com.garmin.android.lib.cupidlib;

public class CupidConstants {

	public static final int MOBILE_884a_MATCH_VERSION = 0x02;
	
	public static final class Debug {
		/**
		 * Copied into the D fields of CupidProtocolParser, SendMsg and TwowayControlClass.
		 */
		public static final boolean D = false;
	}

	public static final class IntentActionConstants {
		/**
		 * TwowayControlClass registers its receiver for Bt_REVERSE_CONTROL_CONSUMER_READ_FROM_HU.
		 */
		public static final String BT_SERVICE_STATUS                   = "org.garmin.Broadcaster";
		public static final String Bt_REVERSE_CONTROL_CONSUMER_READ_FROM_HU    = "org.garmin.BtSendCtlMsg";
		public static final String Bt_KEYBOARD_MSG_CONSUMER_READ_FROM_HU = "org.garmin.cupid.hutokeyboard";
	}

	public static final class BtStatusIntentTag {
		public static final String STATUS            = "status";
		public static final String STR               = "str";
		public static final String MSG               = "msg";
	}

	public static final class GarminBtAddress {
		/**
		 * Holds just three colon-separated octets with a trailing colon, not a full address.
		 */
		public static final String BT_ADDRESS        = "10:C6:FC:";
	}
	
	public static final class ProtocolDefine {
		/**
		 * Each code is the value of a message's first byte. CupidProtocolParser handles only
		 * CUPID_PROTO_TYPE_BUILD_NUMBER (5), and SendMsg.sendRemoteBtNameMessage writes "03",
		 * matching CUPID_PROTO_TYPE_REMOTE_BT_NAME.
		 */
		public static final int CUPID_PROTO_TYPE_BUTTON              = 0;
		public static final int CUPID_PROTO_TYPE_KEYBOARD_TEXT       = 1;
		public static final int CUPID_PROTO_TYPE_TOUCH              = 2;
		public static final int CUPID_PROTO_TYPE_REMOTE_BT_NAME      = 3;
		public static final int CUPID_PROTO_TYPE_KEYBOARD_TYPE       = 4;
		public static final int CUPID_PROTO_TYPE_BUILD_NUMBER       = 5;
	}
	
	public static final class KeyboardTextInfo {
		public static final String KEYBOARD_TEXT_COUNT               = "keyboardCount";
		public static final String KEYBOARD_TEXT_LENGTH              = "keyboardLen";
		public static final String KEYBOARD_TEXT_MSG                 = "keyboardMsg";
		public static final String KEYBOARD_TEXT_BEFORE              = "keyboardBefore";
		public static final String KEYBOARD_TEXT_START               = "keyboardStart";
	}
	
	public static final class KeyboardTextDefineVar {
		public static final int SPLIT_STRING_NUM			         = 5;
	}

}
