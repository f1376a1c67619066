/*
 * Finds a MAC address or IP addresses by trying several sources in order. getWifiMacAddress asks
 * the Wi-Fi data source obtained through PrivacyGuard, and otherwise falls back to
 * getDeviceMacAddress. That method tries the wlan0 address read by a shell command, then the eth0
 * address file, then the hardware address of the first non-loopback IPv4 interface. File and
 * command access go through the PrivacyGuard system accessor, which can return null, and each null
 * yields an empty result. getIpAddresses separately collects IPv6 addresses into three '|'-joined
 * groups.
 */
package com.baidu.sec.privacy.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.baidu.sec.privacy.api.PrivacyGuard;
import com.baidu.sec.privacy.api.WifiDataSource;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Every lookup here catches all throwables and passes them to AppStateUtil.logThrowable, so
 * callers get an empty, null or partial value instead of an exception.
 */
public class MacAddressUtil {

    /**
     * Returns "" if the Wi-Fi service lookup throws. Otherwise it returns the Wi-Fi address or
     * whatever getDeviceMacAddress finds, which may be null.
     */
    public static String getWifiMacAddress(Context context) {
        String mac = "";
        try {
            WifiDataSource wifiDataSource = (WifiDataSource) PrivacyGuard.getSystemService(context, Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiDataSource.getWifiInfo();
            // The assignment inside the condition keeps the address read from WifiInfo. An empty
            // value or the fixed all-02 placeholder is treated as having no address.
            if(wifiInfo != null && !TextUtils.isEmpty(mac = wifiInfo.getMacAddress())
                    && !mac.equals("02:00:00:00:00:00")) {
                return mac;
            } else {
                mac = getDeviceMacAddress();
            }
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }
        return mac;
    }

    /**
     * Each fallback runs only while mac is still null or empty, and each sits in its own try, so a
     * failure in one source still lets the next be tried.
     */
    public static String getDeviceMacAddress() {
        String mac = null;
        try {
            mac = getWlanMacFromShell();
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }
        try {
            if (TextUtils.isEmpty(mac)) {
                // Upper-cases the eth0 address and keeps its first 17 characters, the length of
                // six colon-separated hex pairs. A shorter or null result throws, which is logged
                // and leaves mac for the next fallback.
                mac = getEthMacFromFile().toUpperCase().substring(0, 17);
            }
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }
        try {
            if (TextUtils.isEmpty(mac)) {
                mac = getMacFromNetworkInterface();
            }
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }
        return mac;
    }

    /**
     * Runs the shell read through the system accessor and returns the first line, trimmed, or ""
     * when the accessor returns no process or the read fails. The process is destroyed afterwards.
     */
    public static String getWlanMacFromShell() {
        String line = "";
        String macSerial = "";
        InputStreamReader ir = null;
        LineNumberReader input = null;
        Process pp = null;
        try {
            pp = PrivacyGuard.getSystemAccessor(PrivacyGuard.getContext())
                    .execCommand("cat /sys/class/net/wlan0/address", null, null);
            if (pp == null) {
                return macSerial;
            }
            ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            // Stops at the first non-null line; if the output is empty, readLine returns null and
            // the loop ends with macSerial still "".
            while (null != line) {
                line = input.readLine();
                if (line != null) {
                    macSerial = line.trim();
                    break;
                }
            }
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        } finally {
            if (ir != null) {
                try {
                    ir.close();
                } catch (Throwable t1) {
                    AppStateUtil.logThrowable(t1);
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    AppStateUtil.logThrowable(e);
                }
            }
            if (pp != null) {
                pp.destroy();
            }
        }
        return macSerial;
    }

    /**
     * Reads the whole eth0 address file and removes newline characters. The file handle comes from
     * the accessor, and a null handle returns "".
     */
    public static String getEthMacFromFile() {
        String ethMac = "";
        FileReader reader = null;
        try {
            File file = PrivacyGuard.getSystemAccessor(PrivacyGuard.getContext())
                    .createFileIfAllowed("/sys/class/net/eth0/address");
            if(file == null) {
                return ethMac;
            }
            reader = new FileReader(file);
            ethMac = readText(reader);
            if(!TextUtils.isEmpty(ethMac)) {
                ethMac = ethMac.replaceAll("\n", "");
            }
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (Throwable t) {
                    AppStateUtil.logThrowable(t);
                }
            }
        }
        return ethMac;
    }

    /**
     * Formats the interface's hardware address as lowercase hex pairs joined by ':'. It returns
     * null when no local IPv4 address exists, and logs and returns null on failure.
     */
    public static String getMacFromNetworkInterface() {
        String str = null;
        try {
            InetAddress addr = getLocalInetAddress();
            if (addr != null) {
                NetworkInterface network = NetworkInterface.getByInetAddress(addr);
                byte[] mac = network.getHardwareAddress();
                StringBuffer buf = new StringBuffer();
                for (int i = 0; i < mac.length; i++) {
                    if (i != 0) {
                        buf.append(':');
                    }
                    String s = Integer.toHexString(mac[i] & 0xFF);
                    // Single-digit hex is padded by string concatenation; byte 0x0A gives "a",
                    // then "0a".
                    buf.append(s.length() == 1 ? 0 + s : s);
                }
                str = buf.toString();
            }
        } catch (Exception e) {
            AppStateUtil.logThrowable(e);
        }
        return str;
    }

    /**
     * Returns the first address that is not loopback and has no ':' in its text, which in practice
     * means IPv4. Rejected candidates reset ip to null, so the outer check sees null unless the
     * inner loop broke on a match.
     */
    public static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            for (Enumeration<NetworkInterface> en_netI = NetworkInterface
                     .getNetworkInterfaces(); en_netI.hasMoreElements(); ) {
                NetworkInterface ni = en_netI.nextElement();
                for (Enumeration<InetAddress> en_ip = ni.getInetAddresses(); en_ip
                             .hasMoreElements(); ) {
                    ip = en_ip.nextElement();
                    if (!ip.isLoopbackAddress()
                            && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }
                if (ip != null)
                    break;
            }
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }
        return ip;
    }

    /**
     * Reads the reader to its end in 4096-char chunks; any failure is logged and returns null
     * rather than partial text.
     */
    public static String readText(Reader reader) {
        try {
            StringBuilder sb = new StringBuilder();
            int n;
            char[] buf = new char[1024 * 4];
            while ((n = reader.read(buf)) >= 0) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }
        return null;
    }

    /**
     * Returns three strings: link-local, site-local and "numeric-prefix" IPv6 addresses, each
     * '|'-joined. IPv4 and loopback addresses are skipped, and one address may appear in several
     * groups.
     */
    public static String[] getIpAddresses() {
        String[] ips = new String[3];
        ips[0] = "";
        ips[1] = "";
        ips[2] = "";
        String linkAddresses = null;
        String siteAddresses = null;
        String uniAddresses = null;
        try {
            String ipStr = "";
            for (Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces(); nifs.hasMoreElements();) {
                NetworkInterface nif = nifs.nextElement();
                for (Enumeration<InetAddress> ips2 = nif.getInetAddresses(); ips2.hasMoreElements();) {
                    InetAddress ip = ips2.nextElement();
                    if (ip instanceof Inet6Address) {
                        if (ip.isLoopbackAddress()) {
                            continue;
                        }
                        if (ip.isLinkLocalAddress()) {
                            ipStr = ip.getHostAddress();
                            if (!TextUtils.isEmpty(ipStr)) {
                                // Drops the "%scope" suffix of link-local addresses;
                                // "fe80::1%wlan0" becomes "fe80::1".
                                linkAddresses = !TextUtils.isEmpty(linkAddresses) ? linkAddresses + "|" + ipStr.split("%")[0] : ipStr.split("%")[0];
                            }
                        }
                        if (ip.isSiteLocalAddress()) {
                            ipStr = ip.getHostAddress();
                            if (!TextUtils.isEmpty(ipStr)) {
                                siteAddresses = !TextUtils.isEmpty(siteAddresses) ? siteAddresses + "|" + ipStr : ipStr;
                            }
                        }

                        ipStr = ip.getHostAddress();
                        // Keeps an address only when its text before the first ':' parses as a
                        // decimal int. For example "2001:db8::1" passes with "2001", while
                        // "fe80::1" fails on "fe80".
                        if (!TextUtils.isEmpty(ipStr) && isNumeric(ipStr.split(":")[0])) {
                            uniAddresses = !TextUtils.isEmpty(uniAddresses) ? uniAddresses + "|" + ipStr : ipStr;
                        }
                    }
                }
            }
            // A group with no matches becomes null here. The initial "" values survive only if an
            // exception occurs before these assignments.
            ips[0] = linkAddresses;
            ips[1] = siteAddresses;
            ips[2] = uniAddresses;
        } catch (Throwable t) {
            AppStateUtil.logThrowable(t);
        }
        return ips;
    }

    /**
     * Uses Integer.valueOf, so an optional sign is accepted and values outside int range count as
     * non-numeric.
     */
    public static boolean isNumeric(String str) {
        try {
            Integer.valueOf(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
