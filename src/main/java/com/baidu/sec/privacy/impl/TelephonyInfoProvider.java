/*
 * Reads the IMSI, ICCID and SIM state from TelephonyManager. Each value has a raw reader and a
 * *Cached method that wraps the reader in a lazily created ValueSupplier. The *Cached method hands
 * that supplier, a switch number (31, 32, 33) and a cache flag to FeatureConfigUtil, which decides
 * whether the reader runs. The plain getters pass false as the cache flag. The static context is
 * set by the constructor, so getInstance has to run first.
 */
package com.baidu.sec.privacy.impl;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.baidu.sec.privacy.impl.functions.ValueSupplier;
import com.baidu.sec.privacy.util.AppStateUtil;
import com.baidu.sec.privacy.util.FeatureConfigUtil;
import com.baidu.sec.privacy.util.PermissionUtil;

public class TelephonyInfoProvider {

    public static volatile TelephonyInfoProvider instance = null;

    public static Context appContext;

    public TelephonyInfoProvider(Context context) {
        appContext = context;
    }

    public static TelephonyInfoProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (TelephonyInfoProvider.class) {
                if (instance == null) {
                    instance = new TelephonyInfoProvider(context);
                }
            }
        }
        return instance;
    }

    public String getImsi() {
        // This is the plain entry point and always passes false as the cache flag.
        return getImsiCached(false);
    }

    public String getImsiCached(boolean isCache) {
        // The supplier is built on first use and stored in imsiCache, so later calls hand
        // FeatureConfigUtil the same object.
        ValueSupplier<String> local = imsiCache;
        if (local == null) {
            imsiCache = (local = new ValueSupplier<String>() {

                @Override
                public String supply(String name, Object[] argValues) {
                    return TelephonyInfoProvider.this.readImsi();
                }
            });
        }
        // The telephony service is reached only if FeatureConfigUtil calls supply under switch 31.
        return FeatureConfigUtil.getStringValueWithDefault(appContext, 31, isCache, local);
    }

    public String readImsi() {
        try {
            TelephonyManager manager = (TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE the answer is null instead of a SecurityException from
            // getSubscriberId.
            if (!PermissionUtil.checkPermissions(appContext,
                    new String[]{Manifest.permission.READ_PHONE_STATE})) {
                return null;
            }

            // The subscriber ID is the IMSI; the platform itself may return null, for example when
            // no SIM is present.
            return manager.getSubscriberId();
        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
        }
        return null;
    }

    public String getIccid() {
        // Passes false, like getImsi.
        return getIccidCached(false);
    }

    public String getIccidCached(boolean isCacheResult) {
        ValueSupplier<String> local = iccidCache;
        if (local == null) {
            iccidCache = (local = new ValueSupplier<String>() {

                @Override
                public String supply(String name, Object[] argValues) {
                    return TelephonyInfoProvider.this.readIccid();
                }
            });

        }
        // This follows the same pattern as getImsiCached, under switch 32.
        return FeatureConfigUtil.getStringValueWithDefault(appContext, 32, isCacheResult, local);
    }

    public String readIccid() {
        try {
            TelephonyManager manager = (TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (!PermissionUtil.checkPermissions(appContext,
                    new String[]{Manifest.permission.READ_PHONE_STATE})) {
                return null;
            }
            // getSimSerialNumber returns the ICCID and needs the same READ_PHONE_STATE grant
            // checked above.
            return manager.getSimSerialNumber();
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }
        return null;
    }

    public int getSimState() {
        // Passes false as the cache flag.
        return getSimStateCached(false);
    }

    public int getSimStateCached(boolean isCacheResult) {
        ValueSupplier<Integer> local = simStateCache;
        if (local == null) {
            simStateCache = (local = new ValueSupplier<Integer>() {

                @Override
                public Integer supply(String name, Object[] argValues) {
                    return TelephonyInfoProvider.this.readSimState();
                }
            });

        }
        // The default passed here is 0, matching the value readSimState returns on failure. With
        // TelephonyManager.SIM_STATE_UNKNOWN also being 0, a failure reads as an unknown state.
        return FeatureConfigUtil
                .getIntValueWithDefault(appContext, 33, 0,
                        isCacheResult, local);
    }

    public int readSimState() {
        try {
            TelephonyManager manager = (TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // No permission check is made here, unlike the IMSI and ICCID readers.
            return manager.getSimState();
        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
            return 0;
        }
    }

    /**
     * Lazily built suppliers, one per telephony value, each set on first use by its *Cached
     * method.
     */
    public ValueSupplier<String> imsiCache;

    public ValueSupplier<String> iccidCache;

    public ValueSupplier<Integer> simStateCache;

}
