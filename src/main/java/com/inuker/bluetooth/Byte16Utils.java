package com.inuker.bluetooth;

import java.nio.charset.StandardCharsets;

public class Byte16Utils {
    /**
     * The ASCII text that a notification's bytes carry.
     */
    public static String hexToAscii(byte[] value) {
        return new String(value, StandardCharsets.US_ASCII);
    }
}
