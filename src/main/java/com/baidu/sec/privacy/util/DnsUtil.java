/*
 * Finds the device's DNS servers as address strings by trying sources in order and returning the
 * first non-empty list. The sources are: the active network's link properties or the net.dns1 and
 * net.dns2 properties; Wi-Fi DHCP info; the net.dns1 to net.dns4 properties; the output of
 * getprop; and last, all DNS addresses of networks whose type matches the active one. Connectivity
 * and Wi-Fi services come from PrivacyGuard as ConnectivityProxy and WifiDataSource. Most helpers
 * catch their own errors and return null or an empty list, which getDnsServers treats as a miss
 * before moving on.
 */
package com.baidu.sec.privacy.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.sec.privacy.api.ConnectivityProxy;
import com.baidu.sec.privacy.api.PrivacyGuard;
import com.baidu.sec.privacy.api.WifiDataSource;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class DnsUtil {

    /**
     * 将整数的IP地址转换为IP格式的字符串格式
     */
    public static String intToIpString(int ipInt) {
        // Zero means unset and gives an empty string, which isIpAddress rejects. Bytes are read
        // low byte first and masked, so the sign of the int does not matter: 0x0101A8C0 gives
        // 192.168.1.1.
        if (ipInt == 0) { // 0标识没有指定
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * 获得当前的dns服务器列表。依次尝试系统DNS、dhcp、系统属性、getprop和Connectivity，
     * 返回第一个获取到的结果
     */
    public static List<String> getDnsServers(Context context) {
        List<String> result = null;
        Pair<String, String> pair = null;
        try {
            // 首选系统配置的DNS，并去重
            pair = getSystemDnsPair(context);
            // The pair is never null; empty strings mean a property was unset. If either value is
            // present the pair is returned, and the same address in both slots yields one entry.
            if (!TextUtils.isEmpty(pair.first) || !TextUtils.isEmpty(pair.second)) {
                result = new ArrayList<String>();
                if (!TextUtils.isEmpty(pair.first) && !result.contains(pair.first)) {
                    result.add(pair.first);
                }

                if (!TextUtils.isEmpty(pair.second) && !result.contains(pair.second)) {
                    result.add(pair.second);
                }

                return result;
            }

            // 如果当前取不到，那么试一下从dhcp中取
            result = getDhcpDnsServers(context);
            // The DHCP list can be empty when neither address is valid, and the size check then
            // moves on.
            if (result != null && result.size() > 0) {
                return result;
            }

            // 如果上述两种方式都无法获得，那么尝试从系统属性中读取
            result = getSystemPropertyDnsServers();
            if (result != null && result.size() > 0) {
                return result;
            }

            // 如果取不到，那么通过getprop读取DNS
            result = getProcDnsServers();
            if (result != null && result.size() > 0) {
                return result;
            }

            // 如果取不到，那么通过Connectivity试一下
            result = getConnectivityDnsServers(context);
            // The last source is returned even if empty, as it always is below Lollipop.
            return result;
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }
        // Null is returned only when a step threw.
        return result;
    }

    public static LinkProperties getActiveLinkProperties(Context context) {
        LinkProperties linkProperties = null;
        try {
            ConnectivityProxy cm = (ConnectivityProxy) PrivacyGuard.getSystemService(context,
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            Network[] networks = cm.getAllNetworks();
            // The first network whose type equals the active network's type is chosen, matching by
            // type rather than identity. With a null active network, getType throws at the first
            // network that has info, and null is returned.
            for (Network network : networks) {
                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                if (networkInfo != null && activeNetworkInfo.getType() == networkInfo.getType()) {
                    linkProperties = cm.getLinkProperties(network);
                    break;
                }
            }
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }

        return linkProperties;
    }

    /**
     * 获得当前网络的前两个IPv4 DNS，不足两个时读取系统属性net.dns1和net.dns2
     */
    @SuppressLint("NewApi")
    public static Pair<String, String> getSystemDnsPair(Context context) {
        List<String> dnsList = null;
        // Below Lollipop the link lookup is skipped and the system properties are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LinkProperties linkProperties = getActiveLinkProperties(context);
            if (linkProperties != null) {
                List<InetAddress> activeDns = linkProperties.getDnsServers();

                for (InetAddress inetAddress : activeDns) {
                    // Only IPv4 servers are kept, in the link's order.
                    if (inetAddress instanceof Inet4Address) {
                        if (dnsList == null) {
                            dnsList = new ArrayList<String>();
                        }
                        dnsList.add(inetAddress.getHostAddress());
                    }
                }
            }
        }

        String dns1, dns2;
        // At least two IPv4 servers are needed; with only one, it is discarded and both values
        // come from net.dns1 and net.dns2, defaulting to an empty string.
        if (dnsList != null && dnsList.size() > 1) {
            dns1 = dnsList.get(0);
            dns2 = dnsList.get(1);
        } else {
            dns1 = SystemPropertyUtil.getSystemProperty("net.dns1", "");
            dns2 = SystemPropertyUtil.getSystemProperty("net.dns2", "");
        }

        return new Pair<String, String>(dns1, dns2);
    }

    public static List<String> getConnectivityDnsServers(Context context) {
        List<String> dnsList = new ArrayList<String>();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context != null) {
                ConnectivityProxy cm = (ConnectivityProxy) PrivacyGuard.getSystemService(context,
                        Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
                // A null active network leaves the list empty.
                if (activeNetworkInfo != null) {
                    Network[] networks = cm.getAllNetworks();
                    for (Network network : networks) {
                        NetworkInfo networkInfo = cm.getNetworkInfo(network);
                        if (networkInfo == null) {
                            continue;
                        }

                        if (networkInfo.getType() == activeNetworkInfo.getType()) {
                            LinkProperties linkProperties = cm.getLinkProperties(network);

                            // Unlike getSystemDnsPair, this keeps IPv6 addresses and does not
                            // remove duplicates across matching networks.
                            List<InetAddress> activeDns = linkProperties.getDnsServers();
                            for (InetAddress inetAddress : activeDns) {
                                dnsList.add(inetAddress.getHostAddress());
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }

        return dnsList;
    }

    public static ArrayList<String> getDhcpDnsServers(Context context) {
        try {
            WifiDataSource wifiProvider = (WifiDataSource) PrivacyGuard.getSystemService(context,
                    Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiProvider.getDhcpInfo();
            if (dhcpInfo == null) {
                // Null DHCP info ends this source, and getDnsServers moves on.
                return null;
            }

            ArrayList<String> dnsList = new ArrayList<String>();
            String dns1 = intToIpString(dhcpInfo.dns1);
            if (AppStateUtil.isIpAddress(dns1)) {
                dnsList.add(dns1);
            }

            String dns2 = intToIpString(dhcpInfo.dns2);
            if (AppStateUtil.isIpAddress(dns2)) {
                // Equal addresses are added once; if dns1 was empty or invalid, a valid dns2 is
                // still added.
                if (!dns1.equals(dns2)) {
                    dnsList.add(dns2);
                }
            }

            return dnsList;
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
            return null;
        }
    }

    public static ArrayList<String> getSystemPropertyDnsServers() {
        try {
            String[] dnsTypes = new String[] { "net.dns1", "net.dns2", "net.dns3", "net.dns4" };

            ArrayList<String> dnsList = new ArrayList<String>();
            for (int i = 0; i < dnsTypes.length; i++) {
                // A null default lets unset properties be skipped; values must be valid IP
                // literals and are deduplicated in property order.
                String dns = SystemPropertyUtil.getSystemProperty(dnsTypes[i], null);
                if (dns != null) {
                    if (AppStateUtil.isIpAddress(dns) && !dnsList.contains(dns)) {
                        dnsList.add(dns);
                    }
                }
            }

            return dnsList;
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }

        return null;
    }

    public static ArrayList<String> getProcDnsServers() {
        InputStream inputStream = null;
        InputStreamReader reader = null;
        BufferedReader breader = null;
        try {
            Process process = PrivacyGuard.getSystemAccessor(PrivacyGuard.getContext()).execCommand("getprop",
                    null, null);
            // A null process from the system accessor means this source is unavailable.
            if (process == null) {
                return null;
            }

            inputStream = process.getInputStream();
            reader = new InputStreamReader(inputStream);

            breader = new BufferedReader(reader);
            ArrayList<String> dnsList = new ArrayList<String>();
            String record;

            // readLine blocks until getprop closes its output, so the loop ends when the process
            // finishes writing.
            while ((record = breader.readLine()) != null) {
                /**
                 * 输入的内容结构如下： [net.dns1]: [xxx.xxx.x.x] [net.dns2]: [xxx.xxx.x.x]
                 * [net.dns3]: [] [net.dns4]: []
                 */
                String[] parts = record.split(":", 2);
                if (parts[0].indexOf("net.dns") > -1) {
                    String dns = parts[1].replaceAll("[ \\[\\]]", "");
                    if (AppStateUtil.isIpAddress(dns) && !dnsList.contains(dns)) {
                        dnsList.add(dns);
                    }
                }
            }

            // 销毁进程
            process.destroy();
            // 关闭相关资源
            try {
                breader.close();
            } catch (Throwable t) {
                AppStateUtil.logThrowable(t);
            }
            try {
                reader.close();
            } catch (Throwable t) {
                AppStateUtil.logThrowable(t);
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable t) {
                    AppStateUtil.logThrowable(t);
                }
            }

            // 返回dns列表
            return dnsList;
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        } finally {
            // The finally block closes the readers on every exit, including after an exception.
            if (breader != null) {
                try {
                    breader.close();
                } catch (Throwable t) {
                    AppStateUtil.logThrowable(t);
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable t) {
                    AppStateUtil.logThrowable(t);
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable t) {
                    AppStateUtil.logThrowable(t);
                }
            }

        }
        // Reached only after an exception.
        return null;
    }
}
