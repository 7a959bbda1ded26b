/*
 * Builds byte packets for the head unit and writes them through an IBtService. A button command
 * maps a Direction name to a fixed 12-digit hex string, which is six bytes, converted by
 * HexStr2ByteArray. The remote Bluetooth name goes out as a 20-byte packet: type byte 03, a
 * one-byte length, and 18 bytes of name text padded with '0' characters. The String constants
 * mirror some Direction names, and the helpers format the length byte and pad the name.
 */
package com.garmin.android.lib.cupidlib;

import android.os.RemoteException;
import android.util.Log;

public class SendMsg {
	private static final String TAG = SendMsg.class.getSimpleName();
	private static final boolean D = CupidConstants.Debug.D;

    public static void sendBtnMessage(IBtService iBtService, String message)
            throws RemoteException {
        // valueOf throws IllegalArgumentException for a name that matches no constant and
        // NullPointerException for null, before anything is written.
        Direction direction = Direction.valueOf(message);
        String sendMsg = null;
        switch (direction) {
        case DPAD_UP:
            // Every code shares the first five bytes 00 20 00 00 00 and differs only in the last.
            // For example, "002000000013" becomes bytes 00 20 00 00 00 13.
            sendMsg = "002000000013";
            break;
        case DPAD_DOWN:
            sendMsg = "002000000014";
            break;
        case DPAD_LEFT:
            sendMsg = "002000000015";
            break;
        case DPAD_RIGHT:
            sendMsg = "002000000016";
            break;
        case HOME:
            sendMsg = "002000000003";
            break;
        case MENU:
            sendMsg = "002000000052";
            break;
        case BACK:
            sendMsg = "002000000004";
            break;
        case MEDIA_PLAY:
            sendMsg = "00200000007e";
            break;
        case VOLUME_MUTE:
            sendMsg = "0020000000a4";
            break;
        case VOLUME_UP:
            sendMsg = "002000000018";
            break;
        case VOLUME_DOWN:
            sendMsg = "002000000019";
            break;
        case ENTER:
            sendMsg = "002000000042";
            break;
        case MEDIA_PLAY_PAUSE:
            sendMsg = "002000000055";
            break;
        case MEDIA_NEXT:
            sendMsg = "002000000057";
            break;
        case MEDIA_PREVIOUS:
            sendMsg = "002000000058";
            break;
        case MEDIA_REWIND:
            sendMsg = "002000000059";
            break;
        case MEDIA_FAST_FORWARD:
            sendMsg = "00200000005a";
            break;
        case ZERO:
            sendMsg = "002000000007";
            break;
        case ONE:
            sendMsg = "002000000008";
            break;
        case TWO:
            sendMsg = "002000000009";
            break;
        case THREE:
            sendMsg = "00200000000a";
            break;
        case FOUR:
            sendMsg = "00200000000b";
            break;
        case FIVE:
            sendMsg = "00200000000c";
            break;
        case SIX:
            sendMsg = "00200000000d";
            break;
        case SEVEN:
            sendMsg = "00200000000e";
            break;
        case EIGHT:
            sendMsg = "00200000000f";
            break;
        case NIGHT:
            sendMsg = "002000000010";
            break;
        case F1:
            sendMsg = "002000000083";
            break;
        case F2:
            sendMsg = "002000000084";
            break;
        case F3:
            sendMsg = "002000000085";
            break;
        case F4:
            sendMsg = "002000000086";
            break;
        case F5:
            sendMsg = "002000000087";
            break;
        case F11:
            sendMsg = "00200000008d";
            break;
        case F12:
            sendMsg = "00200000008e";
            break;
        case CTRL_LEFT:
            sendMsg = "002000000071";
            break;
        case ALT_RIGHT:
            sendMsg = "00200000003a";
            break;
        // Exactly six constants reach this branch: AD, AM, AU, APD, APU and PALY. They only log,
        // and sendMsg stays null, so nothing is written.
        default:
            Log.e(TAG, "default");
        }
        if (sendMsg != null && sendMsg.length() > 0) {
            byte[] send = HexStr2ByteArray.hexStringToByteArray(sendMsg);
            iBtService.write(send);
        }
    }
    /**
     * Send btRemoteName message to head unit after parsing.
     * @param message
     * @param btNameLen BT name length of 1byte
     * @throws RemoteException
     */
    public static void sendRemoteBtNameMessage(IBtService iBtService, String message,int btNameLen) 
            throws RemoteException {
        String btRemoteNameProtoVal = "03";

        // With btNameLen 5, toOneByteHex gives "05", so the header is "0305", which becomes bytes
        // 0x03 0x05.
        String sendMsg = btRemoteNameProtoVal + toOneByteHex(btNameLen);
        //the packet has a fixed length; the name is padded with zeros
        int protocolLen = 20;
        int restByteLen = 18;
        // Pads with the character '0' (byte 0x30), not zero bytes. A message longer than 18 is
        // left as is, and only its first 18 bytes are copied.
        String onlyProtoNum = addZeroForNum(message,restByteLen);
        byte[] send =  HexStr2ByteArray.hexStringToByteArray(sendMsg);
        byte[] messge = onlyProtoNum.getBytes();
        // 20 bytes = 2 header bytes + 18 name bytes. After padding to 18 characters, getBytes
        // yields at least 18 bytes, so the second copy never reads past messge.
        byte[] sendMes = new byte [protocolLen];
        System.arraycopy(send, 0, sendMes, 0, send.length);
        System.arraycopy(messge, 0, sendMes, send.length, restByteLen);
        if (sendMes.length > 0) {
            writeByIBtService(iBtService,sendMes);
        }
    } 
    //fill zeros at the end of the string up to strLength
    public static String addZeroForNum(String str, int strLength) {
        // Example: "abc" with strLength 5 becomes "abc00". A null str throws NullPointerException.
        int strLen = str.length();
        if (strLen < strLength) {
            while (strLen < strLength) {
                StringBuffer sb = new StringBuffer();
                sb.append(str).append("0");
                str = sb.toString();
                strLen = str.length();
            }
        }
        return str;
    }
    
    /**
     * Parse the number to hex string.
     * @param num
     * @return
     */
    public static  String toOneByteHex(int num){
        String hexStr = null;
        String numOfHex = null;
        String fillZero = "00";
        // toHexString gives lowercase digits, so 10 gives "a", padded to "0a". A value above 0xff
        // or a negative value gives more than two digits, and substring then throws
        // StringIndexOutOfBoundsException.
        hexStr= String.format("%s", Integer.toHexString(num));
        int len = hexStr.length();
        int needStr = fillZero.length();
        numOfHex = fillZero.substring(0, needStr-len)+hexStr;
        return numOfHex;
    }
    //write to bluetooth
    private static void writeByIBtService(IBtService iBtService,byte[] send) 
            throws RemoteException {
            iBtService.write(send);
    }
    
    /**
     * These equal Direction constant names, so passing one to sendBtnMessage resolves through
     * valueOf.
     */
    public static final String ALT_RIGHT = "ALT_RIGHT";
    public static final String CTRL_LEFT = "CTRL_LEFT";
    public static final String MEDIA_REWIND = "MEDIA_REWIND";
    public static final String MEDIA_FAST_FORWARD = "MEDIA_FAST_FORWARD";
    public static final String MEDIA_PLAY = "MEDIA_PLAY";

    /**
     * The names sendBtnMessage accepts; its message argument must match one exactly, case
     * included.
     */
    public enum Direction {
        AD, AM, AU, APD, APU, DPAD_LEFT, DPAD_UP, DPAD_RIGHT, DPAD_DOWN, ONE, TWO, THREE,
        FOUR, FIVE, SIX, SEVEN, EIGHT, NIGHT, ZERO, ENTER, BACK, HOME, MENU, PALY,
        VOLUME_MUTE, VOLUME_UP, VOLUME_DOWN, MEDIA_PLAY, MEDIA_PLAY_PAUSE, MEDIA_REWIND,
        MEDIA_FAST_FORWARD, MEDIA_PREVIOUS, MEDIA_NEXT, ALT_RIGHT, F1, F2, F3, F4, F5, F11, F12, CTRL_LEFT
    }
}
