/*
 * Decodes a build-number message from the head unit into the static fields headunitMatchNum and
 * headunitBuildNum, which callers read after parseBuildVersionProto returns. Byte 0 is the type,
 * byte 1 the match number, and byte 2 the length of a text build number starting at byte 3. Any
 * other type, or any exception inside the try, resets both fields to -1.
 */
package com.garmin.android.lib.cupidlib;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class CupidProtocolParser {
	//all the Hex represents the Message, String values are one Byte
	
	private static final String TAG = CupidProtocolParser.class.getSimpleName();
	private static final boolean D = CupidConstants.Debug.D;
	
	private static final int HEX_RADIX                                  = 16;
	private static final int ONE_BYTE                                   = 1;
	private static final int CUPID_PROTO_HEADUNIT_MATCH_NUMBER_LEN_POS  = 1;
	private static final int CUPID_PROTO_BUILD_NUMBER_LEN_POS           = 2;
	private static final int CUPID_PROTO_BUILD_NUMBER_MSG_POS           = 3;
	/**
	 * Shared static state, written only by parseBuildVersionProto; -1 means unset or failed.
	 */
	public static  int headunitMatchNum =-1;
	public static  float headunitBuildNum =-1;

	public static void parseBuildVersionProto(byte[] msg){
		// Turning the byte into two hex digits and parsing them back gives its unsigned value,
		// e.g. 0x05 gives "05" and then 5. This runs before the try, so exceptions here reach the
		// caller.
		int cmd = Integer.parseInt(byte2Hex(msg,0,ONE_BYTE), HEX_RADIX);
		try{
			switch (cmd) {
			case CupidConstants.ProtocolDefine.CUPID_PROTO_TYPE_BUILD_NUMBER:
				headunitMatchNum = Integer.parseInt(byte2Hex(msg,CUPID_PROTO_HEADUNIT_MATCH_NUMBER_LEN_POS,CUPID_PROTO_HEADUNIT_MATCH_NUMBER_LEN_POS+ONE_BYTE), HEX_RADIX);
				int len = Integer.parseInt(byte2Hex(msg,CUPID_PROTO_BUILD_NUMBER_LEN_POS,CUPID_PROTO_BUILD_NUMBER_LEN_POS+ONE_BYTE), HEX_RADIX);
				String buildVersion = null;
				try {
					buildVersion =  new String (msg,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					//a very poor solution
					Log.e(TAG,"msg " + "UnsupportedEncodingException");
					e.printStackTrace();
				}
				// The whole array is decoded, so the substring offsets match byte offsets only
				// while the bytes before and in the build text are single-byte characters.
				// Example: bytes 05 02 03 '1' '.' '5' give match number 2, len 3, substring(3, 6)
				// "1.5", and 1.5f.
				headunitBuildNum = Float.parseFloat(buildVersion.substring(CUPID_PROTO_BUILD_NUMBER_MSG_POS,CUPID_PROTO_BUILD_NUMBER_MSG_POS+len));
				break;
			default:
				headunitMatchNum =-1;
				headunitBuildNum = -1;
				break;
			}
		}catch(Exception e){
			Log.e(TAG,"CupidProtocolParser Exception");
			headunitMatchNum =-1;
			headunitBuildNum = -1;
		}
	}

	/**
	 * Convert byte[] to hex string.
	 * @param b
	 * @param start
	 * @param end
	 * @return
	 */
	public static String byte2Hex(byte[] b,int start, int end) {   
		String result = "";   
		for (int i=start; i < end; i++) {   
			// Adding 0x100 forces three hex digits, so substring(1) keeps two digits with a
			// leading zero. Byte 0x0a gives 0x10a, then "10a", then "0a". Masking with 0xff maps
			// negative bytes to 128-255.
			result +=Integer.toString( ( b[i] & 0xff ) + 0x100, HEX_RADIX).substring( 1 );   
		}   
		return result;   
	}
}
