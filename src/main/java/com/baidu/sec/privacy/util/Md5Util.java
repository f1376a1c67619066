/*
 * Computes an MD5 digest with a new MessageDigest per call, returning null for null or empty input
 * or when the algorithm cannot be obtained.
 */
package com.baidu.sec.privacy.util;

import java.security.MessageDigest;

/**
 * MD5工具类
 *
 * @see MessageDigest
 */
public final class Md5Util {

    /**
     * 为原始数据生成MD5，数据为空时返回null
     */
    public static byte[] md5Digest(byte[] clear) {
        byte[] digest = null;
        if (clear == null || clear.length <= 0) {
            return digest;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(clear);
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }
        return digest;
    }
}
