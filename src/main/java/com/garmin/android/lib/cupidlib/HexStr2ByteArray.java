package com.garmin.android.lib.cupidlib;

public class HexStr2ByteArray {

    /**
     * Turns a hex string, two digits a byte in either case, into its bytes: "0020ff" gives
     * {0x00, 0x20, 0xff}.
     */
    public static byte[] hexStringToByteArray(String s) {
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
