/*
 * Small replacement for a helper of another library of the maker, which is not to be had here:
 * written from its callers, compiled with the main code.
 */
package com.baidu.mshield.core.util;

public class ByteEncoder {

    /**
     * The bytes as lowercase hex, two digits each.
     */
    public static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
