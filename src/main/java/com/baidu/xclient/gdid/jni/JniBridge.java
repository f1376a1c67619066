/*
 * Turns numbered native operations into typed Java calls behind a lazily created singleton that
 * owns one Native object. Each wrapper passes a fixed operation code and up to three arguments to
 * jnictl. It logs any Throwable through ErrorLogger and, in most wrappers, replaces a missing
 * result with a fallback such as "", " | ", "|", 0 or null, so callers see no exception. buildInfo
 * chains three of these calls: getResolvedValue turns the configured key into a JSON map of key
 * names, getBytesValue supplies each name's value, and the map of encoded digests goes to
 * getDecodedValue.
 */
package com.baidu.xclient.gdid.jni;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mshield.core.util.ByteEncoder;
import com.baidu.mshield.core.util.StringHasher;
import com.baidu.xclient.gdid.ConfigManager;
import com.baidu.xclient.gdid.util.ErrorLogger;

import java.security.SecureRandom;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * native层交互类。
 */
public class JniBridge {
    /**
     * 单例对象
     */
    public static volatile JniBridge instance = null;
    /**
     * Native接口类
     */
    public Native nativeImpl;

    /**
     * 获取JniBridge的单例对象。
     *
     * @param context 上下文
     * @return JniBridge实例
     */
    public static JniBridge getInstance(Context context) {
        // Double-checked locking: the volatile field lets the unlocked read see only a fully built
        // instance. Only the context from the first successful call is used, and later contexts
        // are ignored.
        if (instance == null) {
            synchronized (JniBridge.class) {
                if (instance == null) {
                    instance = new JniBridge(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each instance builds its own Native from the given context.
     */
    public JniBridge(Context context) {
        nativeImpl = new Native(context);
    }

    /**
     * 按配置的key列表逐项取值并摘要，再交由native处理。
     *
     * @return native处理后的结果，失败时为空串
     */
    public String buildInfo() {
        // This stays null if getDecodedValue passes on a null native result; the check after the
        // try handles that case.
        String result = null;
        try {
            // If no key is configured, the method returns "" before any native call is made.
            String key = ConfigManager.getInstance().getKeyConfig();
            if (TextUtils.isEmpty(key)) {
                return "";
            }
            // The resolved text must be a JSON object whose values are key names. Malformed text
            // makes the JSONObject constructor throw, which the catch below turns into "".
            String json = getResolvedValue(key);
            if (TextUtils.isEmpty(json)) {
                return "";
            }
            JSONObject keysInfoJson = new JSONObject(json);
            Iterator<String> iterator = keysInfoJson.keys();
            JSONObject keyJson = new JSONObject();
            // Each entry is rewritten in place. For example, {"a":"n1"} becomes {"a": encoded
            // digest of the value for n1}, or {"a":""} when native returns nothing for n1.
            while (iterator.hasNext()) {
                String k = iterator.next();
                String keyname = keysInfoJson.getString(k);
                String v = getBytesValue(keyname);
                if (TextUtils.isEmpty(v)) {
                    keyJson.put(k, "");
                    continue;
                }
                String h;
                // A keyname with this hash has its whole value encoded. Every other value
                // contributes only bytes 4 to 19, which is 16 bytes; a shorter value leaves the
                // rest of them zero.
                if (StringHasher.hash(keyname) != 685390671L) {
                    // 只取第4到第20字节参与摘要
                    byte[] vb = v.getBytes();
                    // Example: a 10-byte value copies bytes 4 to 9 into rb[0..5] and leaves
                    // rb[6..15] at zero. A 30-byte value copies bytes 4 to 19 and ignores the
                    // rest.
                    byte[] rb = new byte[16];
                    int k2 = 0;
                    for (int i = 4; i < 20 && i < vb.length; i++) {
                        if (k2 < 16) {
                            rb[k2] = vb[i];
                            k2++;
                        } else {
                            break;
                        }
                    }
                    h = ByteEncoder.encode(rb);
                } else {
                    h = ByteEncoder.encode(v.getBytes());
                }
                keyJson.put(k, h);
            }
            // The JSON text of the digest map goes to native operation 15. A throw at any step in
            // the loop is logged and the whole result becomes "".
            result = getDecodedValue(keyJson.toString());
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return "";
        }
        if (result == null) {
            return "";
        }
        return result;
    }

    /**
     * @return 获取错误信息。
     */
    public String getNativeInfo() {
        // Unlike the other wrappers, this one catches nothing, so an exception from native reaches
        // the caller.
        return nativeImpl.getErrorMessage();
    }

    /**
     * @return 获取PrimaryId
     */
    public String getPrimaryId() {
        String result = null;
        try {
            // Operation 1. If native returns something other than a String, the cast throws
            // ClassCastException, which is caught and logged, and the result is "".
            result = (String) nativeImpl.jnictl(1, null, null, null);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        return result;
    }

    /**
     * @return 获取secondid的值
     */
    public String getSecondaryId() {
        String result = null;
        try {
            result = (String) nativeImpl.jnictl(2, null, null, null);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        return result;
    }

    /**
     * @return 以"|"分隔的信息，无结果时为" | "
     */
    public String getSplitInfo() {
        String result = null;
        try {
            result = (String) nativeImpl.jnictl(3, null, null, null);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        // Both an empty result and a lone "|" become " | ", so splitting the result on "|" still
        // gives two parts.
        if (TextUtils.isEmpty(result) || result.equals("|")) {

            return " | ";
        }
        return result;
    }

    /**
     * @param key 查询用的key
     * @return 以"|"分隔的信息，无结果时为" | "
     */
    public String getSplitInfoFor(String key) {
        String result = null;
        try {
            // Operation 4. The key is passed as given, including null.
            result = (String) nativeImpl.jnictl(4, key, null, null);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        if (TextUtils.isEmpty(result) || result.equals("|")) {

            return " | ";
        }
        return result;
    }

    /**
     * 根据keyname从native获取信息。
     *
     * @param keyName: Keyname
     * @return 获取到的值，无结果时为空串
     */
    public String getInfoByKey(String keyName) {
        String result = null;
        try {
            // Operation 5. Both null and empty results become "".
            result = (String) nativeImpl.jnictl(5, keyName, null, null);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        return result;
    }

    /**
     * @return native返回的原始信息
     */
    public String getRawInfo() {
        String result = null;
        try {
            // Operation 6. Only null is replaced, so an empty string is returned unchanged, unlike
            // getPrimaryId.
            result = (String) nativeImpl.jnictl(6, null, null, null);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        if (result == null) {
            return "";
        }
        return result;
    }

    /**
     * @return native返回的数字，无结果时为0
     */
    public int getIntValue() {
        String result = null;
        try {
            result = (String) nativeImpl.jnictl(7, null, null, null);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        // A null, empty or non-numeric result gives 0.
        if (result == null) {
            return 0;
        }

        try {
            // A value with surrounding spaces or digits outside int range also fails to parse and
            // gives 0.
            return Integer.parseInt(result);
        } catch (NumberFormatException e) {
            ErrorLogger.log(e);
            return 0;
        }
    }


    /**
     * Operation 8. A null result becomes "", while an empty result is returned as is.
     */
    public String getEncodedValue(String key) {
        String result = null;
        try {
            result = (String) nativeImpl.jnictl(8, key, null, null);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        if (result == null) {
            return "";
        }
        return result;
    }

    /**
     * Operation 9 returns raw bytes, which are turned into text with the platform default charset.
     * buildInfo turns that text back into bytes with getBytes.
     */
    public String getBytesValue(String keyname) {
        String result = null;
        try {
            byte[] v = (byte[]) nativeImpl.jnictl(9, keyname, null, null);
            if (v != null) {
                result = new String(v);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        if (result == null) {
            return "";
        }
        return result;
    }

    /**
     * Operation 10. A null result becomes "".
     */
    public String getHashValue(String data) {
        String result = null;
        try {
            result = (String) nativeImpl.jnictl(10, data, null, null);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        if (result == null) {
            return "";
        }
        return result;
    }

    /**
     * 在数据前加8个随机字节后交由native加密。
     *
     * @param data 要加密的内容
     * @return 加密后的数据，失败或输入为空时为null
     */
    public byte[] encryptBytes(byte[] data) {
        try {
            // Null or empty input returns null without calling native.
            if (data == null || data.length == 0) {
                return null;
            }

            // The buffer sent to native is the 8 SecureRandom bytes followed by the data. For
            // example, 5 bytes of data make a 13-byte buffer, and repeat calls with the same data
            // send different buffers.
            byte[] r = new byte[8];
            SecureRandom random = new SecureRandom();
            random.nextBytes(r);
            byte[] obj = new byte[r.length + data.length];
            System.arraycopy(r, 0, obj, 0, r.length);
            System.arraycopy(data, 0, obj, r.length, data.length);
            return (byte[]) nativeImpl.jnictl(12, obj, null, null);
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return null;
        }
    }


    /**
     * 交由native处理输入数据。
     *
     * @param inData 输入数据
     * @return 处理后的数据，失败或输入为空时为空串
     */
    public String getDecodedValue(String inData) {
        try {
            // Empty input skips native. A null native result is returned as null, not "", which is
            // why buildInfo checks for null.
            if (TextUtils.isEmpty(inData)) {
                return "";
            }
            return (String) nativeImpl.jnictl(15, inData, null, null);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return "";
    }

    /**
     * 根据key从native获取相应的值。
     *
     * @param key 键
     * @return 相应的值，无结果时为空串
     */
    public String getResolvedValue(String key) {
        String result = null;
        try {
            // Operation 11. Only null becomes "".
            result = (String) nativeImpl.jnictl(11, key, null, null);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        if (result == null) {
            return "";
        }
        return result;
    }

    /**
     * 获取信息
     *
     * @param key 键
     * @return 获取到的值，无结果时为"|"
     */
    public String getLookupInfo(String key) {
        // A null or empty result becomes "|", not the " | " that getSplitInfo returns.
        String result = "";
        try {
            result = (String) nativeImpl.jnictl(13, key, null, null);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        if (TextUtils.isEmpty(result)) {
            return "|";
        }
        return result;
    }


    /**
     * 获取native中的sdk信息。
     *
     * @return native中的sdk信息。
     */
    public String getSdkInfo() {
        String result = null;
        try {
            // Operation 14. Both null and empty results become "".
            result = (String) nativeImpl.jnictl(14, null, null, null);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        return result;
    }

    /*
     * i: method index
     * arg1: param1
     * arg2: param2
     * arg3: param3
     * return object (String/byte[])
     */
    public Object invokeNative(int i, Object arg1, Object arg2, Object arg3) {
        // Passes any operation code straight through. A failure returns null, which callers cannot
        // tell apart from a null native result.
        try {
            return nativeImpl.jnictl(i, arg1, arg2, arg3);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return null;
    }
}
