/*
 * Encrypts bytes with AES/CBC/PKCS7Padding under a fixed key and IV, appends the 16-byte MD5 of
 * the plaintext, and Base64-encodes the result. Decryption Base64-decodes, drops the trailing 16
 * bytes and decrypts. Every path reports failure as null rather than throwing.
 */
package com.baidu.sec.privacy.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具类
 * 加密结果的格式为：密文+原文的MD5。
 */
public final class CipherUtil {

    public static String encryptToBase64(byte[] content) {
        String result = null;
        // Null or empty input yields null; empty input would also fail inside encrypt, since
        // md5Digest returns null for it.
        if (content == null) {
            return result;
        }
        if (content.length == 0) {
            return result;
        }

        try {
            byte[] raw = "AES_KEY_16_BYTES".getBytes();
            byte[] encrypt = encrypt(raw, content);
            if (encrypt == null) {
                return result;
            }

            // Base64.DEFAULT wraps long output with line breaks, and decoding with DEFAULT accepts
            // them.
            if (encrypt.length > 0) {
                result = Base64.encodeToString(encrypt, Base64.DEFAULT);
            }
        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
        }
        return result;
    }

    public static String decryptFromBase64(String content) {
        if (content == null) {
            return null;
        }
        String res = null;
        try {
            // Decode the result from BASE64 format
            byte[] enc = Base64.decode(content, Base64.DEFAULT);

            // AES Decoding
            byte[] key = "AES_KEY_16_BYTES".getBytes();
            // refuseMd5 strips the appended digest without comparing it to the plaintext. If
            // decryption fails, decrypt returns null and new String throws, so null is returned.
            byte[] decrypt = decrypt(key, enc, true);

            // Convert the bytes into String
            res = new String(decrypt);
        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
        }
        return res;
    }

    public static byte[] encrypt(byte[] key, byte[] clear) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            // Example: 20 plaintext bytes pad to 32 bytes of ciphertext, and the appended MD5
            // brings the output to 48 bytes.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            byte[] iv = new byte[16];
            for (int i = 0; i < 16; i++) {
                iv[i] = (byte) 0;
            }
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));

            byte[] encrypted = cipher.doFinal(clear);
            // 获得原数据的md5值
            byte[] md5Result = Md5Util.md5Digest(clear);

            // The layout is ciphertext followed by digest, and decrypt relies on the digest being
            // the last 16 bytes.
            byte[] result = new byte[encrypted.length + md5Result.length];
            System.arraycopy(encrypted, 0, result, 0, encrypted.length);
            System.arraycopy(md5Result, 0, result, encrypted.length, md5Result.length);
            return result;
        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
        }
        return null;
    }

    public static byte[] decrypt(byte[] key, byte[] encrypted, boolean refuseMd5) {
        byte[] result = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            byte[] iv = new byte[16];
            for (int i = 0; i < 16; i++) {
                iv[i] = (byte) 0;
            }
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            byte[] useable;
            if (refuseMd5) {
                // 去掉末尾的md5值
                useable = new byte[encrypted.length - 16];
                System.arraycopy(encrypted, 0, useable, 0, encrypted.length - 16);
            } else {
                useable = encrypted;
            }
            result = cipher.doFinal(useable);
        } catch (Throwable e) {
            // 如果解码失败，可能是由于key加密异常，或解码与加密所用的key不一致
        }
        // Null on any failure, including a padding error from a different key; this catch does not
        // log.
        return result;
    }
}
