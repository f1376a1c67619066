/*
 * Declares the ConnectivityManager queries that a gated provider answers; callers get an
 * implementation by casting what PrivacyGuard.getSystemService returns.
 */
package com.baidu.sec.privacy.api;

import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;

/**
 * The ConnectivityManager calls that PrivacyGuard.getSystemService gives for "connectivity".
 */
public interface ConnectivityProxy {

    /**
     * PrivacyGuardTest expects null here, not an empty array, while ACCESS_NETWORK_STATE is not
     * granted.
     */
    Network[] getAllNetworks();

    NetworkInfo getNetworkInfo(Network network);

    NetworkInfo getActiveNetworkInfo();

    LinkProperties getLinkProperties(Network network);
}
