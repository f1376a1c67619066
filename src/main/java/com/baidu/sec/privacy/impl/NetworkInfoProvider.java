/*
 * Wraps ConnectivityManager lookups so that callers get null instead of an exception when access
 * is not possible. Each query follows the same chain: an optional feature-switch check, an
 * API-level check for the Network-based calls, an ACCESS_NETWORK_STATE permission check, then the
 * system call. Any Throwable is logged through AppStateUtil and turned into null. The constructor
 * stores its context in a static field that all four queries read, so getInstance has to run
 * before any query.
 */
package com.baidu.sec.privacy.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.baidu.sec.privacy.api.ConnectivityProxy;
import com.baidu.sec.privacy.util.AppStateUtil;
import com.baidu.sec.privacy.util.FeatureConfigUtil;
import com.baidu.sec.privacy.util.PermissionUtil;

public class NetworkInfoProvider implements ConnectivityProxy {

    public static volatile NetworkInfoProvider instance = null;

    /**
     * This field is static and set by the constructor. getInstance constructs only once, so every
     * later query uses the context from the first getInstance call.
     */
    public static Context appContext;

    public NetworkInfoProvider(Context context) {
        appContext = context;
    }

    public static NetworkInfoProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkInfoProvider.class) {
                if (instance == null) {
                    instance = new NetworkInfoProvider(context);
                }
            }
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    @Override
    public Network[] getAllNetworks() {
        try {
            // The Network class and these Network-based ConnectivityManager methods arrive with
            // Lollipop. On older releases the method answers null instead of failing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return null;

            }
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // The permission is tested before the call, so a missing grant gives null rather than
            // a SecurityException from the manager.
            if (!PermissionUtil.checkPermissions(appContext,
                    new String[]{android.Manifest.permission.ACCESS_NETWORK_STATE})) {
                return null;
            }
            return connectivityManager.getAllNetworks();
        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public NetworkInfo getNetworkInfo(Network network) {
        try {
            // This is the same Lollipop guard as in getAllNetworks; a Network argument cannot
            // exist on older releases.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return null;

            }
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!PermissionUtil.checkPermissions(appContext,
                    new String[]{android.Manifest.permission.ACCESS_NETWORK_STATE})) {
                return null;
            }
            return connectivityManager.getNetworkInfo(network);
        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public NetworkInfo getActiveNetworkInfo() {
        try {

            // There is no API-level check here, because getActiveNetworkInfo and NetworkInfo
            // predate the Network class.
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!PermissionUtil.checkPermissions(appContext,
                    new String[]{android.Manifest.permission.ACCESS_NETWORK_STATE})) {
                return null;
            }
            return connectivityManager.getActiveNetworkInfo();
        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public LinkProperties getLinkProperties(Network network) {
        try {
            // Switch 9 is consulted first. When it is off, the result is null even on a new
            // release with the permission granted.
            if (!FeatureConfigUtil.isFeatureEnabled(appContext, 9)) {
                return null;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return null;

            }
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!PermissionUtil.checkPermissions(appContext,
                    new String[]{android.Manifest.permission.ACCESS_NETWORK_STATE})) {
                return null;
            }
            // Every null return (switch off, old release, no permission, or a caught Throwable)
            // looks the same to the caller.
            return connectivityManager.getLinkProperties(network);
        } catch (Throwable e) {
            AppStateUtil.logThrowable(e);
            return null;
        }
    }
}
