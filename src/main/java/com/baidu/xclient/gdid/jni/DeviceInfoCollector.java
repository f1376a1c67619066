/*
 * Gathers device properties, storage figures, package and record lists, sensor and network data
 * into one JSON object whose keys are numeric strings, then encrypts it through the native bridge
 * and returns it as URL-safe Base64. collectDeviceInfo parses the config once and hands it to each
 * put step, while the record steps re-read the config themselves. Most steps gate their fields
 * with DeviceInfoHelper.isFeatureEnabled, using config key "4" as the bit source, and each step
 * catches its own Throwable so a failure leaves earlier fields in place. The record steps page
 * through stored lists and save the next start position in ConfigManager, so each call advances
 * through the list.
 */
package com.baidu.xclient.gdid.jni;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.baidu.mshield.core.util.StringHasher;
import com.baidu.sec.privacy.impl.PackageInfoProvider;
import com.baidu.sec.privacy.impl.SensorInfoProvider;
import com.baidu.xclient.gdid.ConfigManager;
import com.baidu.xclient.gdid.util.ErrorLogger;
import com.baidu.xclient.gdid.storage.PartitionFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备基础信息收集
 */
public class DeviceInfoCollector {
    /**
     * Kept from construction; used for the feature checks and for package lookups in the record
     * steps.
     */
    public Context context = null;
    /**
     * Native bridge that hashes properties, reads files, resolves records and encrypts the final
     * payload.
     */
    public JniBridge provider;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    public volatile static DeviceInfoCollector instance;

    /**
     * Double-checked locking: once the instance exists, the context passed on later calls is
     * ignored.
     */
    public static DeviceInfoCollector getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceInfoCollector.class) {
                if (instance == null) {
                    instance = new DeviceInfoCollector(context);
                }
            }
        }
        return instance;
    }

    /**
     * Public, so callers can still build separate instances that bypass the shared one.
     */
    public DeviceInfoCollector(Context context) {
        this.context = context;
        provider = JniBridge.getInstance(context);
    }

    /**
     * Returns "" when encryption yields null or any step throws; otherwise the Base64 text of the
     * encrypted JSON. Each call also moves the four saved record indexes forward, so two calls in
     * a row return different record pages.
     */
    public String collectDeviceInfo() {
        try {

            // A config string that is not valid JSON throws here, and the whole method returns "".
            String configString = ConfigManager.getInstance().getConfig();
            final JSONObject config = new JSONObject(configString);
            final JSONObject information = new JSONObject();
            putBuildProps(information);
            putDiskInfo(information, config);
            putExternalStorage(information, config);
            putDataStorage(information, config);
            putPackageInfo(this.context, information, config);
            putNetworkInfo(information, config);
            putSensorInfo(information, config);
            // true reads the configured list into field 22, false reads the local list into field
            // 21.
            putRecentRecords(this.context, information, true);
            putRecentRecords(this.context, information, false);
            // true writes field 59 from the configured list, false writes field 56 from the local
            // list.
            putCachedRecords(information, true);
            putCachedRecords(information, false);
            // getBytes uses the platform default charset, which on Android is UTF-8.
            byte[] deviceInfoBytes = information.toString().getBytes();
            final byte[] encrypt = provider.encryptBytes(deviceInfoBytes);
            if (encrypt == null) {
                return "";
            }
            // NO_WRAP keeps the output on one line and URL_SAFE uses - and _ in place of + and /.
            return Base64.encodeToString(encrypt, Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (Throwable ex) {
            ErrorLogger.log(ex);
        }
        return "";
    }

    /**
     * Builds a secret the same way putNetworkInfo does, 16 random characters followed by the hex
     * seconds (4096 seconds gives "1000"), and resolves addresses with it. Returns null on any
     * failure, whereas resolveAddresses itself returns two empty strings.
     */
    public String[] buildRequestKeys() {
        try {
            long timeStamp = System.currentTimeMillis() / 1000;
            String bytesValue = ErrorLogger.randomString(16);
            final String secret = bytesValue + Long.toHexString(timeStamp);
            final String configString = ConfigManager.getInstance().getConfig();
            final JSONObject config = new JSONObject(configString);
            return resolveAddresses(config, secret);
        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);
        }
        return null;
    }

    /**
     * Each system property goes through provider.getHashValue before storage, and putString turns
     * a null result into "". An exception stops the remaining properties from being written.
     */
    public final void putBuildProps(final JSONObject information) {
        try {
            putString(information, 3, provider.getHashValue("ro.product.manufacturer"));
            putString(information, 4, provider.getHashValue("ro.product.model"));
            putString(information, 5, provider.getHashValue("ro.product.brand"));
            putString(information, 6, provider.getHashValue("ro.product.board"));
            putString(information, 7, provider.getHashValue("ro.product.device"));
            putString(information, 8, provider.getHashValue("ro.hardware"));
            putString(information, 9, provider.getHashValue("ro.product.name"));
            putString(information, 50, provider.getHashValue("ro.build.fingerprint"));
            putString(information, 53, provider.getHashValue("ro.build.version.release"));
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * With an empty key, isFeatureEnabled passes when the app is authorized or config "4" is
     * nonzero. If nothing readable is found, field 2 becomes "0#::::::".
     */
    public final void putDiskInfo(final JSONObject information, final JSONObject config) {
        try {
            int serverStatus = config.optInt("4", 0);
            if (DeviceInfoHelper.isFeatureEnabled(context, config, "", 0, 1, serverStatus)) {
                // Device lookup falls back in order: findBlockDevice, then findLastBlockDevice,
                // then mmcblk0 if reading the chosen device returned null.
                String devName = PartitionFinder.findBlockDevice();
                if (TextUtils.isEmpty(devName)) {
                    devName = PartitionFinder.findLastBlockDevice();
                }

                String[] blockValues = null;
                if (!TextUtils.isEmpty(devName)) {
                    blockValues = readBlockDevice(devName);
                }

                if (blockValues == null) {
                    blockValues = readBlockDevice("mmcblk0");
                }
                String cid = "";
                String serial = "";
                String name = "";
                String date = "";
                if (blockValues != null) {
                    cid = blockValues[0];
                    serial = blockValues[1];
                    name = blockValues[2];
                    date = blockValues[3];
                }
                // Layout is "0#" followed by cid, serial, name and date joined by "::", in the
                // order readBlockDevice returns them.
                String data = "0" + "#" + cid + "::" + serial + "::" + name + "::" + date;
                putString(information, 2, data);
            } else {
                putString(information, 2, "");
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

    }

    //返回数组里面依次存储cid,serial,name,date 顺序
    public final String[] readBlockDevice(String devName) {
        // Reads four sysfs attribute files of one block device and returns them as cid, serial,
        // name, date.
        try {
            String blockDeviceFolder = "/sys/class/block/%s/device";
            // For "mmcblk0" this yields "/sys/class/block/mmcblk0/device".
            String devicePath = blockDeviceFolder.replace("%s", devName);
            StringBuilder path = new StringBuilder();
            path.append(devicePath);
            path.append("/cid");
            String cid = provider.getBytesValue(path.toString());
            if (!TextUtils.isEmpty(cid)) {
                // Removes newlines, tabs and carriage returns, since sysfs values end with a
                // newline.
                cid = cid.replace("\n", "").replace("\t", "").replace("\r", "");
            }
            // Clears the builder so the next attribute path starts from devicePath again.
            path.delete(0, path.length());

            path.append(devicePath);
            path.append("/serial");
            String serial = provider.getBytesValue(path.toString());
            if (!TextUtils.isEmpty(serial)) {
                serial = serial.replace("\n", "").replace("\t", "").replace("\r", "");
            }
            path.delete(0, path.length());


            path.append(devicePath);
            path.append("/name");
            String name = provider.getBytesValue(path.toString());
            if (!TextUtils.isEmpty(name)) {
                name = name.replace("\n", "").replace("\t", "").replace("\r", "");
            }
            path.delete(0, path.length());


            path.append(devicePath);
            path.append("/date");
            String date = provider.getBytesValue(path.toString());
            if (!TextUtils.isEmpty(date)) {
                date = date.replace("\n", "").replace("\t", "").replace("\r", "");
            }
            path.delete(0, path.length());

            // Null only when all four values are empty, which lets putDiskInfo fall back to
            // mmcblk0.
            if (TextUtils.isEmpty(cid)
                    && TextUtils.isEmpty(serial)
                    && TextUtils.isEmpty(name)
                    && TextUtils.isEmpty(date)
                    ) {
                return null;
            }
            return new String[]{cid, serial, name, date};
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return null;

    }

    /**
     * Config key "2" must equal 1 (default 0). Fields 10 and 11 come from getLookupInfo's "a|b"
     * text: "1024|512" gives 10=1024 and 11=512. A non-numeric part throws, and any field not yet
     * written stays absent.
     */
    public final void putExternalStorage(final JSONObject information, final JSONObject config) {
        try {
            int serverStatus = config.optInt("4", 0);
            if (!DeviceInfoHelper.isFeatureEnabled(context, config, "2", 0, 1, serverStatus)) {
                information.put(String.valueOf(10), 0);
                information.put(String.valueOf(11), 0);
                return;
            }
            final String path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            String data = provider.getLookupInfo(path);
            // The text needs a "|"; without it values[1] throws, field 11 stays unset and the
            // error is logged.
            String[] values = data.split("\\|");
            if (TextUtils.isEmpty(values[0])) {
                information.put(String.valueOf(10), 0);
            } else {
                information.put(String.valueOf(10), Long.valueOf(values[0]));
            }
            if (!TextUtils.isEmpty(values[1])) {
                information.put(String.valueOf(11), Long.valueOf(values[1]));
            } else {
                information.put(String.valueOf(11), 0);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

    }

    /**
     * Same as putExternalStorage but for the data directory, writing fields 12 and 13 under the
     * same key "2".
     */
    public final void putDataStorage(final JSONObject information, final JSONObject config) {
        try {
            int serverStatus = config.optInt("4", 0);
            if (!DeviceInfoHelper.isFeatureEnabled(context, config, "2", 0, 1, serverStatus)) {
                information.put(String.valueOf(12), 0);
                information.put(String.valueOf(13), 0);
                return;
            }
            final String path = android.os.Environment.getDataDirectory().getAbsolutePath();
            String info = provider.getLookupInfo(path);
            String[] values = info.split("\\|");
            if (TextUtils.isEmpty(values[0])) {
                information.put(String.valueOf(12), 0);
            } else {
                information.put(String.valueOf(12), Long.valueOf(values[0]));
            }
            if (!TextUtils.isEmpty(values[1])) {
                information.put(String.valueOf(13), Long.valueOf(values[1]));
            } else {
                information.put(String.valueOf(13), 0);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

    }

    /**
     * Package lookups use the context parameter, while feature checks use this.context. Field 20
     * (first install time) needs key "1" and field 51 (uptime) needs key "3"; both default to 0
     * when off. Fields 52, 54, 58, 60, 61 and 62 are written without any switch.
     */
    public final void putPackageInfo(Context context, final JSONObject information, final JSONObject config) {
        try {
            int serverStatus = config.optInt("4", 0);
            if (DeviceInfoHelper.isFeatureEnabled(this.context, config, "1", 0, 1, serverStatus)) {
                final PackageInfo packageInfo = PackageInfoProvider.getInstance(context)
                        .getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    information.put(String.valueOf(20), packageInfo.firstInstallTime);
                } else {
                    information.put(String.valueOf(20), 0);
                }
            } else {
                information.put(String.valueOf(20), 0);
            }

            if (DeviceInfoHelper.isFeatureEnabled(this.context, config, "3", 0, 1, serverStatus)) {
                final long uptime = ErrorLogger.getUptime();
                information.put(String.valueOf(51), uptime);
            } else {
                information.put(String.valueOf(51), 0);
            }
            //变量收集
            putString(information, 52, provider.getSdkInfo());
            information.put(String.valueOf(54), provider.getIntValue());
            //raw 信息收集
            putString(information, 58, provider.getRawInfo());
            String data = provider.getBytesValue("/proc/cpuinfo");
            // parseCpuInfo returns nulls for missing entries, which putString stores as "".
            String[] values = DeviceInfoHelper.parseCpuInfo(data);
            putString(information, 60, values[0]);
            putString(information, 61, values[1]);
            information.put(String.valueOf(62), ErrorLogger.getWorkMode());
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

    }

    /**
     * Key "s" defaults to 1, so this step runs unless the config turns it off.
     */
    public final void putSensorInfo(final JSONObject information, final JSONObject config) {
        try {
            //default is on
            int serverStatus = config.optInt("4", 0);
            boolean switchFlag = DeviceInfoHelper.isFeatureEnabled(context, config, "s", 1, 1, serverStatus);
            if (!switchFlag) {
                //关闭时直接返回，不写入任何值
                return;
            }

            // A failing sensor query is logged and treated as no list, which writes 0 to field 57.
            List<Sensor> sensorList = null;
            try {
                sensorList = SensorInfoProvider.getInstance(context).getSensorList(Sensor.TYPE_ALL);
            } catch (Throwable throwable) {
                ErrorLogger.log(throwable);
            }

            if (sensorList == null) {
                information.put(String.valueOf(57), 0);
            } else {
                ArrayList<String> strSensor = new ArrayList<String>();
                // Sensors that are null or lack a name or vendor are skipped; each remaining one
                // becomes "name;vendor".
                for (Sensor sensor : sensorList) {
                    if (sensor == null) {
                        continue;
                    }
                    String name = sensor.getName();
                    String vendor = sensor.getVendor();
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(vendor)) {
                        continue;
                    }
                    String featureString = name + ";" + vendor;
                    strSensor.add(featureString);
                }
                // Sorting makes the hash independent of the order the sensor list comes in.
                Collections.sort(strSensor, new Comparator<String>() {
                    @Override
                    public int compare(String t0, String t1) {
                        return t0.compareTo(t1);
                    }
                });
                // Entries are joined with no separator: "A;x" and "B;y" give "A;xB;y".
                StringBuilder strbuilder = new StringBuilder();
                for (String s : strSensor) {
                    strbuilder.append(s);
                }
                String strkey = strbuilder.toString();
                // An empty list, or one where every sensor was skipped, stores 0 rather than a
                // hash.
                if (!TextUtils.isEmpty(strkey)) {
                    long hashvalue = StringHasher.hash(strkey);
                    information.put(String.valueOf(57), hashvalue);
                } else {
                    information.put(String.valueOf(57), 0);
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Writes 55 (seconds), 30 (secret), 32/37 under "n", 31 and maybe 43 from resolveAddresses, 1
     * under "m", 33/34 under "t", 35/36 under "g", then 72 from list "v". Keys "t" and "g" default
     * to on, the rest to off.
     */
    public final void putNetworkInfo(final JSONObject information, final JSONObject config) {
        String secret;
        // secret 由随机串加十六进制的秒级时间戳组成
        try {
            long timeStamp = System.currentTimeMillis() / 1000;
            String bytesValue = ErrorLogger.randomString(16);
            // A timestamp of 255 seconds appends "ff". The secret is new on each call, so field 30
            // changes every time.
            secret = bytesValue + Long.toHexString(timeStamp);
            information.put(String.valueOf(55), timeStamp);

            putString(information, 30, secret);
            int serverStatus = config.optInt("4", 0);
            boolean switchFlag = DeviceInfoHelper.isFeatureEnabled(context, config, "n", 0, 1, serverStatus);
            if (switchFlag) {
                putString(information, 32, provider.getHashValue("net.dns1"));
                putString(information, 37, provider.getHashValue("net.dns2"));
            } else {
                putString(information, 32, "");
                putString(information, 37, "");
            }

            // Passing the same secret written to field 30 ties fields 31 and 43 to it.
            String[] values = this.resolveAddresses(config, secret);
            // When "l" is "1", the second resolved value is also stored in field 43.
            if (!"1".equals(config.optString("l"))) {
                putString(information, 31, values[0]);
            } else {
                putString(information, 31, values[0]);
                putString(information, 43, values[1]);
            }
            if (DeviceInfoHelper.isFeatureEnabled(this.context, config, "m", 0, 1, serverStatus)) {
                final String primaryId = provider.getPrimaryId();
                putString(information, 1, primaryId);
            } else {
                putString(information, 1, "");
            }

            //网络信息
            if (DeviceInfoHelper.isFeatureEnabled(this.context, config, "t", 1, 1, serverStatus)) {
                final String secondaryId = provider.getSecondaryId();
                if (TextUtils.isEmpty(secondaryId)) {
                    putString(information, 33, "");
                } else {
                    putString(information, 33, secondaryId);
                }
                //get ipv6

                String ipv6 = readIpv6Address();
                if (TextUtils.isEmpty(ipv6)) {
                    putString(information, 34, "");
                } else {
                    putString(information, 34, ipv6);
                }
            } else {
                putString(information, 33, "");
                putString(information, 34, "");
            }


            //解析split 信息
            if (DeviceInfoHelper.isFeatureEnabled(this.context, config, "g", 1, 1, serverStatus)) {
                String splitInfo = provider.getSplitInfo();

                if (!TextUtils.isEmpty(splitInfo)) {
                    // "x|y" gives 35=x and 36=y. Text without "|" throws on info[1] after field 35
                    // is set, leaving 36 unset.
                    final String[] info = splitInfo.split("\\|");
                    putString(information, 35, info[0]);
                    putString(information, 36, info[1]);
                } else {
                    putString(information, 35, "");
                    putString(information, 36, "");
                }
            } else {
                putString(information, 35, "");
                putString(information, 36, "");
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

        // 按配置列表逐项收集信息，以逗号拼接
        final JSONArray unknownPackages = config.optJSONArray("v");
        if (unknownPackages == null || unknownPackages.length() == 0) {
            putString(information, 72, "");
            return;
        }
        String values = "";
        // Entries are decoded, looked up and joined with commas. A failing entry keeps the text
        // gathered so far, so it is dropped. An empty result before any text adds no comma: ""
        // then "2" gives "2".
        for (int i = 0; i < unknownPackages.length(); i++) {
            String info = "";
            try {
                String pkg = ErrorLogger.decode(unknownPackages.getString(i));
                info = provider.getInfoByKey(pkg);

                if (!TextUtils.isEmpty(values)) {
                    info = values + "," + info;
                }
            } catch (Throwable e) {
                ErrorLogger.log(e);
                info = values;
            }
            values = info;
        }
        putString(information, 72, values);
    }

    /**
     * Returns {"", ""} when key "p" is empty or a step throws. When "l" is "1", the split lookup
     * fills both slots from "a|b"; otherwise only the first slot is filled.
     */
    public final String[] resolveAddresses(final JSONObject config, final String secret) {
        final String[] addrs = new String[]{"", ""};
        try {
            final String key = config.optString("p", "");
            if (!TextUtils.isEmpty(key)) {
                final String data = ErrorLogger.decode(key);
                if (!"1".equals(config.optString("l"))) {
                    final String over = provider.getInfoByKey(secret + data);
                    addrs[0] = over;
                } else {
                    final String split = provider.getSplitInfoFor(secret + data);
                    final String[] splitData = split.split("\\|");
                    addrs[0] = splitData[0];
                    addrs[1] = splitData[1];
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return addrs;
    }


    /**
     * Scans /proc/net/if_inet6, where each line starts with a 32-hex-digit address. Addresses
     * starting with "0000" or "0001" are skipped. The last qualifying line wins, and "" means none
     * was found.
     */
    public final String readIpv6Address() {
        String ipv6 = "";
        try {
            String bytesValue = provider.getBytesValue("/proc/net/if_inet6");
            if (TextUtils.isEmpty(bytesValue)) {
                return ipv6;
            }
            String[] lines = bytesValue.split("\n");
            if (lines == null) {
                return ipv6;
            }
            if (lines.length == 0) {
                return ipv6;
            }
            for (String line : lines) {
                String[] infos = line.split(" ");
                if (infos == null) {
                    continue;
                }
                if (infos.length > 0 && !TextUtils.isEmpty(infos[0]) && infos[0].length() == 32) {
                    if (infos[0].startsWith("0000")) {
                        continue;
                    }
                    //不以0001开头
                    if (infos[0].startsWith("0001")) {
                        continue;
                    }
                    //符合
                    char[] ipv6chars = infos[0].toCharArray();
                    StringBuilder strbuilder = new StringBuilder();
                    for (int i = 0; i < ipv6chars.length; i++) {
                        // A colon goes before indexes 4, 8, and so on up to 28, giving eight
                        // groups of four separated by seven colons.
                        if (0 != i && i % 4 == 0) {
                            strbuilder.append(":");
                        }
                        strbuilder.append(ipv6chars[i]);
                    }
                    ipv6 = strbuilder.toString();
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }


        return ipv6;
    }

    /* ********************************** 包信息处理区域开始 ***********************************/


    public final void putCachedRecords(final JSONObject information, final boolean fromConfig) {
        // true uses config "10", count key "u" and the configured index; false uses the local
        // records, key "z" and the local index. Entries are positions from 1. With 50 entries,
        // start 1 and count 20, entries 1–20 are written and 21 is saved; the next call covers
        // 21–40 and saves 41.
        try {
            String configString = ConfigManager.getInstance().getConfig();
            JSONObject config = new JSONObject(configString);
            boolean switchStatus = false;
            int field = 0;
            String records = "";
            int count = 0, startIndex = 0;

            int serverStatus = config.optInt("4", 0);
            if (fromConfig) {
                switchStatus = DeviceInfoHelper.isFeatureEnabled(this.context, config, "", 0, 1, serverStatus);
                field = 59;
                records = config.optString("10");
                count = config.optInt("u", 20);
                startIndex = ConfigManager.getInstance().getCachedRecordsIndex();
            } else {
                switchStatus = DeviceInfoHelper.isFeatureEnabled(this.context, config, "", 0, 1, serverStatus);
                field = 56;
                records = ConfigManager.getInstance().getLocalCachedRecords();
                count = config.optInt("z", 20);
                startIndex = ConfigManager.getInstance().getLocalCachedRecordsIndex();
            }

            // A count of 0 or above 20 becomes 20; negative counts pass through.
            if (count > 20 || count == 0) {
                count = 20;
            }

            // When off, field 56 or 59 is not written at all.
            if (!switchStatus) {
                return;
            }
            if (!TextUtils.isEmpty(records)) {
                // The stored text goes through provider.getResolvedValue before it is parsed as a
                // JSON object.
                records = provider.getResolvedValue(records);
            }
            if (TextUtils.isEmpty(records)) {
                information.put(String.valueOf(field), new JSONObject());
            } else {
                JSONObject decoded = new JSONObject(records);
                int length = decoded.length();
                // clampRange restarts at 1 once the saved index reaches the list length, so paging
                // wraps around.
                Pair<Integer, Integer> objectPair = DeviceInfoHelper.clampRange(startIndex, length, count);
                startIndex = objectPair.first;
                count = objectPair.second;
                final JSONObject result = this.selectEntries(decoded, startIndex, count);
                information.put(String.valueOf(field), result);

                // The saved index is capped at length. With 30 entries and start 25, entries 25–30
                // are written and 30 is saved, which clampRange then resets to 1.
                int index = startIndex + count > length ? length : startIndex + count;
                if (fromConfig) {
                    //记录下次开始位置
                    ConfigManager.getInstance().setCachedRecordsIndex(index);
                } else {
                    ConfigManager.getInstance().setLocalCachedRecordsIndex(index);
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }


    public final void putRecentRecords(Context context, final JSONObject information, final boolean fromConfig) {
        // Same paging as putCachedRecords, but on package-name lists. true uses config "9" and key
        // "x" into field 22; false uses the local list and key "y" into field 21. Each entry
        // becomes the install details from selectPackageInfos.
        try {
            String configString = ConfigManager.getInstance().getConfig();
            JSONObject config = new JSONObject(configString);
            int field = 0;
            String records = "";
            int count = 0, startIndex = 0;
            if (fromConfig) {
                records = config.optString("9");
                field = 22;
                count = config.optInt("x", 20);
                //计算开始位置
                startIndex = ConfigManager.getInstance().getRecentRecordsIndex();
            } else {
                records = ConfigManager.getInstance().getLocalRecentRecords();
                field = 21;
                count = config.optInt("y", 20);
                //计算开始位置
                startIndex = ConfigManager.getInstance().getLocalRecentRecordsIndex();
            }

            // A count of 0 or above 20 becomes 20, as in putCachedRecords.
            if (count > 20 || count == 0) {
                count = 20;
            }

            int serverStatus = config.optInt("4", 0);
            boolean switchStatus = DeviceInfoHelper.isFeatureEnabled(this.context, config, "", 0, 1, serverStatus);
            // When off, field 21 or 22 is not written.
            if (!switchStatus) {
                return;
            }
            if (!TextUtils.isEmpty(records)) {
                records = provider.getResolvedValue(records);
            }
            if (TextUtils.isEmpty(records)) {
                information.put(String.valueOf(field), new JSONObject());
            } else {
                JSONObject decoded = new JSONObject(records);
                int length = decoded.length();
                Pair<Integer, Integer> objectPair = DeviceInfoHelper.clampRange(startIndex, length, count);
                startIndex = objectPair.first;
                count = objectPair.second;
                final JSONObject result = this.selectPackageInfos(context, decoded, startIndex, count);
                information.put(String.valueOf(field), result);
                // Capped at the list length; reaching it makes the next call start again from 1.
                int index = startIndex + count > length ? length : startIndex + count;
                if (fromConfig) {
                    //记录下次开始位置
                    ConfigManager.getInstance().setRecentRecordsIndex(index);
                } else {
                    ConfigManager.getInstance().setLocalRecentRecordsIndex(index);
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }


    public final JSONObject selectEntries(final JSONObject source, final int from, final int count) {
        // Takes entries at positions from through from+count-1 (from 1) in the order
        // JSONObject.keys yields them. Empty values still use a position but are not copied. Each
        // value goes through provider.getEncodedValue and must parse as a JSON object; the first
        // failure ends the loop and returns what was collected.
        final JSONObject result = new JSONObject();
        try {
            final Iterator<String> keys = source.keys();
            int idx = 1;
            while (keys.hasNext()) {
                String k = keys.next();

                if (idx < from) {
                    idx++;
                    continue;
                }
                //达到数目跳出
                if (idx >= (from + count)) {
                    break;
                }
                idx++;

                String v = source.optString(k);

                if (TextUtils.isEmpty(v)) {
                    continue;
                }

                final String decoded = provider.getEncodedValue(v);
                JSONObject decodeObject = new JSONObject(decoded);
                result.put(k, decodeObject);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

        return result;
    }

    /**
     * 从开始位置，限制长度读取，配置信息
     */
    public final JSONObject selectPackageInfos(Context context, final JSONObject source, final int from, final int count) {
        // Uses the same position window as selectEntries. Each value is a package name mapped to
        // "0" (-1 when not installed, 0 when installed), "1" version name, "2" first install time
        // and "3" last update time. A missing package gives -1, "", 0, 0.
        final JSONObject result = new JSONObject();
        try {
            Iterator<String> keys = source.keys();
            int idx = 1;
            while (keys.hasNext()) {
                String k = keys.next();

                if (idx < from) {
                    idx++;
                    continue;
                }
                //达到数目跳出
                if (idx >= (from + count)) {
                    break;
                }
                idx++;


                String packageName = source.optString(k);
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }

                final PackageInfo packageInfo = PackageInfoProvider.getInstance(context)
                        .getPackageInfo(packageName, 0);

                JSONObject info = new JSONObject();
                if (packageInfo == null) {
                    info.put("0", -1); // 未安装
                    info.put("1", "");
                    info.put("2", 0);
                    info.put("3", 0);
                } else {
                    info.put("0", 0); // 已安装
                    info.put("1", packageInfo.versionName);
                    info.put("2", packageInfo.firstInstallTime);
                    info.put("3", packageInfo.lastUpdateTime);
                }

                result.put(k, info);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

        return result;
    }

    public final void putString(final JSONObject response, final int key, final String val) {
        try {
            // Null becomes "", so a field that is set is always a string.
            response.put(String.valueOf(key), val == null ? "" : val);
        } catch (Throwable ex) {
            ErrorLogger.log(ex);
        }
    }
}
