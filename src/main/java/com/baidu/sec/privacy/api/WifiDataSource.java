package com.baidu.sec.privacy.api;

import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;

/**
 * The WifiManager calls that PrivacyGuard.getSystemService gives for "wifi".
 */
public interface WifiDataSource {

    WifiInfo getWifiInfo();

    DhcpInfo getDhcpInfo();
}
