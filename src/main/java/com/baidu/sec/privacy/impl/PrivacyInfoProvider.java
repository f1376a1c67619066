/*
 * Gathers device identifiers, system settings, the installed-app list and a few system operations,
 * each behind a switch read from FeatureConfigUtil, PrivacyConfig or ConfigSwitchUtils. Raw
 * readers such as getSerialNo, getAndroidId and getSettingValue query the platform or helper
 * utilities directly. The *Cached methods wrap a raw reader in a lazily created ValueSupplier and
 * hand it, with a switch number and a cache flag, to FeatureConfigUtil, which decides whether
 * supply runs. The static read* accessors are what those suppliers call. The constructor stores
 * the context in a static field the readers and switch checks depend on, so getInstance comes
 * first.
 */
package com.baidu.sec.privacy.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.sec.mobileid.MobileIdManager;
import com.baidu.sec.privacy.api.PrivacyInfoApi;
import com.baidu.sec.privacy.config.ConfigSwitchUtils;
import com.baidu.sec.privacy.config.PrivacyConfig;
import com.baidu.sec.privacy.impl.functions.ValueSupplier;
import com.baidu.sec.privacy.util.AppStateUtil;
import com.baidu.sec.privacy.util.FeatureConfigUtil;
import com.baidu.sec.privacy.util.HardwareIdUtils;
import com.baidu.sec.privacy.util.MacAddressUtil;
import com.baidu.sec.privacy.util.PermissionUtil;
import com.baidu.sec.privacy.util.SystemPropertyUtil;
import com.baidu.sec.privacy.util.UniqueIdUtils;
import com.baidu.xclient.oaid.OaidManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PrivacyInfoProvider implements PrivacyInfoApi {

    public static volatile PrivacyInfoProvider instance = null;

    /**
     * This field is static and written by the constructor. Because getInstance constructs once,
     * the first context passed in is the one all later calls use.
     */
    public static Context appContext;

    public PrivacyInfoProvider(Context context) {
        appContext = context;
    }

    // Static accessors used by the lazily created value suppliers
    public static String readSerialNo(PrivacyInfoProvider instance) {
        return instance.getSerialNo();
    }

    public static String readAndroidId(PrivacyInfoProvider instance) {
        return instance.getAndroidId();
    }

    /**
     * The return type is Object because getSettingValue yields a String for type "1" and an
     * Integer for type "2". Each caching supplier casts to the type its prefix implies.
     */
    public static Object readSettingOf(PrivacyInfoProvider instance, String key) {
        return instance.getSettingValue(key);
    }

    public static String readMobileId(PrivacyInfoProvider instance) {
        return instance.getMobileId();
    }

    public static String readHardwareId(PrivacyInfoProvider instance) {
        return instance.getHardwareId();
    }

    public static String readSecondaryId(PrivacyInfoProvider instance) {
        return instance.getSecondaryId();
    }

    public static String readOaid(PrivacyInfoProvider instance) {
        return instance.getOaid();
    }

    public static String readUniqueId(PrivacyInfoProvider instance) {
        return instance.getUniqueId();
    }

    public final String getSerialNo() {
        try {
            // Reads the ro.serialno system property with null as the fallback. A Throwable from
            // the lookup is logged and also gives null.
            return SystemPropertyUtil.getSystemProperty("ro.serialno", null);

        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
        }
        return null;
    }

    public final String getAndroidId() {
        // Reads Settings.Secure.ANDROID_ID with no switch check of its own. Switch 53 is applied
        // only on the path through getAndroidIdCached.
        return android.provider.Settings.Secure.getString(appContext.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    public final String getSettingString(String keyName) {

        try {

            return android.provider.Settings.System
                    .getString(appContext.getContentResolver(), keyName);

        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
            // A failure gives an empty string, while a setting that does not exist gives null from
            // Settings.System.getString, so the two cases stay distinguishable.
            return "";
        }
    }

    public final int getSettingInt(String keyName) {
        try {
            // A missing key gives -1. getIntSettingImpl passes the same -1 as its default, so
            // callers see one value for "absent" and "not allowed".
            return android.provider.Settings.System.getInt(
                    appContext.getContentResolver(), keyName);
        } catch (android.provider.Settings.SettingNotFoundException e) {
            return -1;
        }
    }

    // Key format is "<type>&&<name>": type "1" reads a string setting, "2" an int setting
    public final Object getSettingValue(String key) {

        try {
            if (TextUtils.isEmpty(key)) {
                return null;
            }

            // For example, "2&&screen_brightness" splits into ["2", "screen_brightness"] and reads
            // an int. "1&&a&&b" splits into three parts and gives null, as does a key with no
            // "&&".
            String[] keys = key.split("&&");
            if (keys.length != 2) {
                return null;
            }
            String type = keys[0];
            String keyAfterSplit = keys[1];
            if ("1".equals(type)) {
                return getSettingString(keyAfterSplit);
            } else if ("2".equals(type)) {
                // The int result is autoboxed to Integer. This is what the settingIntCache
                // supplier casts back.
                return getSettingInt(keyAfterSplit);
            } else {
                return null;
            }
        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
        }
        return null;
    }

    public final String getMobileId() {
        try {
            // A failure inside MobileIdManager is logged and turned into an empty string rather
            // than null.
            return MobileIdManager.getMobileId(appContext);

        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
        }
        return "";
    }

    public final String getHardwareId() {
        return HardwareIdUtils.getHardwareId(appContext);

    }

    public final String getSecondaryId() {
        return HardwareIdUtils.getSecondaryId(appContext);
    }

    public final String getOaid() {
        try {
            // init runs on every call, before getOaid, with a null second argument. An exception
            // from either step becomes an empty string.
            OaidManager.getInstance().init(appContext, null);
            return OaidManager.getInstance().getOaid();
        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
            return "";
        }
    }

    public final String getUniqueId() {

        try {

            // Failures are logged and reported as an empty string, the same as getMobileId.
            return UniqueIdUtils.getUniqueId(appContext);

        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
        }
        return "";
    }

    public static PrivacyInfoProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (PrivacyInfoProvider.class) {
                if (instance == null) {
                    instance = new PrivacyInfoProvider(context);
                }
            }
        }
        return instance;
    }

    @Override
    public File createFileIfAllowed(String filePath) {
        try {
            // Switch 44 gates only the creation of the File object; nothing is read or written
            // here. A null path makes the File constructor throw, which is logged and gives null.
            if (!FeatureConfigUtil.isFeatureEnabled(appContext, 44)) {
                return null;
            }
            return new File(filePath);
        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
            return null;
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Class loadClassIfAllowed(ClassLoader classLoader, String name) throws ClassNotFoundException {

        // This has no try block. ClassNotFoundException and any other loadClass failure reach the
        // caller, and a null classLoader throws.
        if (!FeatureConfigUtil.isFeatureEnabled(appContext, 54)) {
            return null;
        }

        return classLoader.loadClass(name);

    }

    @Override
    public Process execCommand(String command, String[] envp, File dir) throws IOException {
        // With switch 3 off the result is null, so callers must check it before using the Process.
        // An IOException from exec propagates.
        if (!FeatureConfigUtil.isFeatureEnabled(appContext, 3)) {
            return null;
        }
        return Runtime.getRuntime().exec(command, envp, dir);
    }

    public Cursor queryContentIfAllowed(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            // Switch 51 gates the query. A null from the switch is indistinguishable from a null
            // returned by ContentResolver.query itself or from a caught Throwable.
            if (!FeatureConfigUtil.isFeatureEnabled(appContext, 51)) {
                return null;
            }
            return appContext.getContentResolver().query(uri, projection,
                    selection, selectionArgs, sortOrder);
        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
        }
        return null;
    }

    @Override
    public boolean isPrivacyAllowed() {
        return ConfigSwitchUtils.isEnabled(PrivacyConfig.privacySwitch);
    }

    public boolean hasPrivacyAccess() {
        // Being in the foreground alone grants access. In the background the answer falls back to
        // PrivacyConfig's granted flag.
        if (AppStateUtil.isForeground(appContext)) {
            return true;
        }
        return PrivacyConfig.isPrivacyGranted();
    }

    public String getSerialNoCached(boolean isCacheResult) {
        // The supplier is built on the first call and kept in serialNoCache, so later calls pass
        // the same object to FeatureConfigUtil. The serial read itself happens only if
        // FeatureConfigUtil invokes supply.
        ValueSupplier<String> local = serialNoCache;
        if (local == null) {
            serialNoCache = (local = new ValueSupplier<String>() {

                @Override
                public String supply(String name, Object[] argValues) {
                    return PrivacyInfoProvider.readSerialNo(PrivacyInfoProvider.this);
                }
            });
        }
        // Switch 52 and the caller's cache flag travel with the supplier. The returned string is
        // whatever FeatureConfigUtil settles on.
        return FeatureConfigUtil.getStringValueWithDefault(appContext, 52, isCacheResult, local);
    }

    public String getAndroidIdDefault() {
        // Passes false as the cache flag.
        return getAndroidIdCached(false);
    }

    public String getAndroidIdCached(boolean isCacheResult) {
        ValueSupplier<String> local = androidIdCache;
        if (local == null) {
            androidIdCache = (local = new ValueSupplier<String>() {

                @Override
                public String supply(String name, Object[] argValues) {
                    return PrivacyInfoProvider.readAndroidId(PrivacyInfoProvider.this);
                }
            });
        }
        // This follows the same lazy-supplier pattern as getSerialNoCached, with switch 53.
        return FeatureConfigUtil.getStringValueWithDefault(appContext, 53, isCacheResult, local);
    }

    public String[] getSystemInfo() {
        // Switch 55 off gives null; otherwise MacAddressUtil supplies the address list.
        if (!FeatureConfigUtil.isFeatureEnabled(appContext, 55)) {
            return null;
        }
        return MacAddressUtil.getIpAddresses();
    }

    /**
     * Gives the installed packages' names. Never returns an empty array: switch 56 off or no
     * installed package gives null.
     */
    @Override
    public JSONArray getAppList() {
        if (!FeatureConfigUtil.isFeatureEnabled(appContext, 56)) {
            return null;
        }
        List<String> apps = new ArrayList<String>();
        // Flags 0 asks for basic package data only. Just the package names are kept, in the order
        // PackageManager returns them.
        for (PackageInfo info : appContext.getPackageManager().getInstalledPackages(0)) {
            apps.add(info.packageName);
        }
        if (apps.size() == 0) {
            return null;
        }
        return new JSONArray(apps);
    }

    public String getStringSetting(String key, boolean isCacheResult) {
        return getStringSettingImpl(key, isCacheResult, false);
    }

    public String getStringSettingImpl(String key, boolean isCacheResult, boolean isDefaultCall) {
        // With isCacheResult set, the lookup goes through FeatureConfigUtil and the shared
        // supplier. Without it, switch 42 is checked here and the setting is read at once, or the
        // configured default string is returned.
        if (isCacheResult) {

            ValueSupplier<String> local = settingStringCache;
            if (local == null) {
                settingStringCache = (local = new ValueSupplier<String>() {

                    @Override
                    public String supply(String name, Object[] argValues) {
                        return (String) PrivacyInfoProvider.readSettingOf(PrivacyInfoProvider.this, name);
                    }
                });
            }
            // The "1&&" prefix lets the supplier route through getSettingValue as a string
            // setting. For example, "font_scale" becomes "1&&font_scale", which splits back into
            // type "1" and name "font_scale".
            return FeatureConfigUtil.getStringValue(appContext, 42, "1&&" + key, isDefaultCall, local);
        }
        if (FeatureConfigUtil
                .isFeatureEnabled(appContext, 42)) {
            return getSettingString(key);

        }
        // isDefaultCall is forwarded unchanged. getStringSetting always passes false.
        return FeatureConfigUtil.getDefaultString(appContext, isDefaultCall);
    }

    public int getIntSetting(String key, boolean isCacheResult) {
        // Passes false for isDefaultCall, like getStringSetting.
        return getIntSettingImpl(key, isCacheResult, false);
    }

    public int getIntSettingImpl(String key, boolean isCacheResult, boolean isDefaultCall) {
        if (isCacheResult) {
            ValueSupplier<Integer> local = settingIntCache;
            if (local == null) {
                settingIntCache = (local = new ValueSupplier<Integer>() {
                    @Override
                    public Integer supply(String name, Object[] argValues) {
                        // The cast relies on the "2&&" prefix added below, which makes
                        // getSettingValue return an Integer. A "1&&" key would yield a String.
                        return (Integer) PrivacyInfoProvider.readSettingOf(PrivacyInfoProvider.this, name);
                    }
                });

            }

            // -1 is the default, matching the not-found value of getSettingInt. For example,
            // "volume" becomes "2&&volume".
            return FeatureConfigUtil.getIntValue(appContext, 42, "2&&" + key, -1, isDefaultCall, local);
        }
        if (FeatureConfigUtil
                .isFeatureEnabled(appContext, 42)) {
            return getSettingInt(key);
        }
        return FeatureConfigUtil.getDefaultInt(appContext, -1, isDefaultCall);
    }

    public boolean putSetting(String key, String value) {
        try {
            // Writing needs both switch 42, the same switch the readers use, and the
            // WRITE_SETTINGS grant. Either one missing gives false.
            if (!FeatureConfigUtil.isFeatureEnabled(appContext, 42)) {
                return false;
            }
            if (!PermissionUtil.checkPermissions(appContext,
                    new String[]{android.Manifest.permission.WRITE_SETTINGS})) {
                return false;
            }
            // Returns the platform's own success flag from putString.
            return android.provider.Settings.System.putString(appContext.getContentResolver(), key, value);
        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
            return false;
        }
    }

    public String getMobileIdDefault() {
        // Passes false as the cache flag.
        return getMobileIdCached(false);
    }

    public String getMobileIdCached(boolean isCacheResult) {
        ValueSupplier<String> local = mobileIdCache;
        if (local == null) {
            mobileIdCache = (local = new ValueSupplier<String>() {

                @Override
                public String supply(String name, Object[] argValues) {
                    return PrivacyInfoProvider.readMobileId(PrivacyInfoProvider.this);
                }
            });
        }
        // This follows the same lazy-supplier pattern with switch 40 for the mobile id.
        return FeatureConfigUtil.getStringValueWithDefault(appContext, 40, isCacheResult, local);
    }

    public String getHardwareIdCached(boolean isCacheResult) {
        ValueSupplier<String> local = hardwareIdCache;
        if (local == null) {
            hardwareIdCache = (local = new ValueSupplier<String>() {

                @Override
                public String supply(String name, Object[] argValues) {
                    return PrivacyInfoProvider.readHardwareId(PrivacyInfoProvider.this);
                }
            });
        }
        // Switch 7 governs the hardware id.
        return FeatureConfigUtil.getStringValueWithDefault(appContext, 7, isCacheResult, local);
    }

    public String getSecondaryIdCached(boolean isCacheResult) {
        ValueSupplier<String> local = secondaryIdCache;
        if (local == null) {
            secondaryIdCache = (local = new ValueSupplier<String>() {

                @Override
                public String supply(String name, Object[] argValues) {
                    return PrivacyInfoProvider.readSecondaryId(PrivacyInfoProvider.this);
                }
            });
        }
        // Switch 8 governs the secondary id.
        return FeatureConfigUtil.getStringValueWithDefault(appContext, 8, isCacheResult, local);
    }

    public String getUniqueIdDefault() {
        // Keeps only the id half of getDeviceIdentity and drops the timestamp string.
        return getDeviceIdentity().first;
    }

    public String getOaidCached(boolean isCacheResult) {
        ValueSupplier<String> local = oaidCache;
        if (local == null) {
            oaidCache = (local = new ValueSupplier<String>() {

                @Override
                public String supply(String name, Object[] argValues) {
                    return PrivacyInfoProvider.readOaid(PrivacyInfoProvider.this);
                }
            });
        }
        // Switch 41 governs the OAID. The supplier's read runs OaidManager's init each time it is
        // invoked.
        return FeatureConfigUtil.getStringValueWithDefault(appContext, 41, isCacheResult, local);
    }

    public Pair<String, String> getDeviceIdentity() {
        String uniqueId;
        ValueSupplier<String> local = identityCache;
        if (local == null) {
            identityCache = (local = new ValueSupplier<String>() {

                @Override
                public String supply(String name, Object[] argValues) {
                    return PrivacyInfoProvider.readUniqueId(PrivacyInfoProvider.this);
                }
            });
        }

        // Always passes false as the cache flag, where the other *Cached methods take it from the
        // caller.
        uniqueId = FeatureConfigUtil.getStringValueWithDefault(appContext, 64, false, local);
        // When isCacheExpired reports true for key "64", the second element holds the long stored
        // under "64la_in" as a decimal string (for example 1234 gives "1234", absent gives "0").
        // Otherwise it is empty.
        boolean isDefault = FeatureConfigUtil.isCacheExpired("64");
        String defaultTime = "";
        if (isDefault) {
            defaultTime = "" + PrivacyConfig.getLong("64la_in", 0L);
        }
        return new Pair<String, String>(uniqueId, defaultTime);
    }

    /**
     * One lazily created supplier per value. Each is set on first use by its *Cached method and
     * reused afterwards.
     */
    public ValueSupplier<String> androidIdCache;

    public ValueSupplier<String> mobileIdCache;

    public ValueSupplier<String> serialNoCache;

    /**
     * These are shared by every key: the prefixed key arrives as the supplier's name argument, so
     * one supplier serves all settings of its type.
     */
    public ValueSupplier<Integer> settingIntCache;

    public ValueSupplier<String> settingStringCache;

    public ValueSupplier<String> identityCache;

    public ValueSupplier<String> hardwareIdCache;

    public ValueSupplier<String> secondaryIdCache;

    public ValueSupplier<String> oaidCache;
}
