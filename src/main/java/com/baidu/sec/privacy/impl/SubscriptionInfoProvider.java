/*
 * Lists the active SIM subscriptions behind three guards in order: feature switch 23, an API level
 * of at least Lollipop MR1, and the READ_PHONE_STATE permission. Any guard failing, or any
 * Throwable, gives null. The constructor keeps the context in a static field, so getInstance must
 * be called first.
 */
package com.baidu.sec.privacy.impl;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.baidu.sec.privacy.util.AppStateUtil;
import com.baidu.sec.privacy.util.FeatureConfigUtil;
import com.baidu.sec.privacy.util.PermissionUtil;

import java.util.List;

public class SubscriptionInfoProvider {

    public static volatile SubscriptionInfoProvider instance = null;

    public static Context appContext;

    public SubscriptionInfoProvider(Context context) {
        appContext = context;
    }

    public static SubscriptionInfoProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (SubscriptionInfoProvider.class) {
                if (instance == null) {
                    instance = new SubscriptionInfoProvider(context);
                }
            }
        }
        return instance;
    }

    public List<SubscriptionInfo> getActiveSubscriptions() {
        try {
            if (!FeatureConfigUtil.isFeatureEnabled(appContext, 23)) {
                return null;
            }
            // SubscriptionManager and SubscriptionInfo first appear in Lollipop MR1, so older
            // releases answer null without touching the service.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                return null;
            }
            SubscriptionManager subscriptionManager = (SubscriptionManager) appContext
                    .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            // The permission is checked before the call, turning a missing grant into null rather
            // than a SecurityException.
            if (!PermissionUtil.checkPermissions(appContext,
                    new String[]{Manifest.permission.READ_PHONE_STATE})) {
                return null;
            }

            // A null from the platform and a null from a failed guard look the same to callers.
            return subscriptionManager.getActiveSubscriptionInfoList();
        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
            return null;
        }
    }
}
