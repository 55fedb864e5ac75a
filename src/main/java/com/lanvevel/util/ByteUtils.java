package com.lanvevel.util;

/**
 * Byte and Bluetooth address helpers for logging and scan filtering.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * Each byte as two upper-case hex digits, separated by spaces: "00 07 4B".
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder text = new StringBuilder(data.length * 3);
        for (byte b : data) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }

    /**
     * Fills out[0..5] with the six octets of "AA:BB:CC:DD:EE:FF" in the order written.
     */
    public static void addressToBytes(String addr, byte[] out) {
        String[] octets = addr.split(":");
        for (int i = 0; i < 6; i++) {
            out[i] = (byte) Integer.parseInt(octets[i], 16);
        }
    }

    /**
     * Fills out[0..5] with the six octets of "AA:BB:CC:DD:EE:FF" last octet first, so out[5] is
     * AA and out[3..5] hold the address prefix in reverse.
     */
    public static void hexToBytes(String addr, byte[] out) {
        String[] octets = addr.split(":");
        for (int i = 0; i < 6; i++) {
            out[5 - i] = (byte) Integer.parseInt(octets[i], 16);
        }
    }
}
