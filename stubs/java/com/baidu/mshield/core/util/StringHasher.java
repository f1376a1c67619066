/*
 * Small replacement for a helper of another library of the maker, which is not to be had here:
 * written from its callers, compiled with the main code.
 */
package com.baidu.mshield.core.util;

import java.util.zip.CRC32;

public class StringHasher {

    /**
     * The CRC32 of the string's bytes.
     */
    public static long hash(String value) {
        CRC32 crc = new CRC32();
        crc.update(value.getBytes());
        return crc.getValue();
    }
}
