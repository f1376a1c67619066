/*
 * Builds three header strings from the current time, the Wi-Fi IPv4 address and a DNS lookup. Each
 * string is framed by the first and last four hex digits of the Unix time in seconds. Slot 0 holds
 * the local address in hex, slot 1 the last resolved IPv4 address in hex, and slot 2 the last
 * resolved IPv6 address with colons turned into commas. Slots left unfilled keep " ". An exception
 * returns the array as filled so far, but missing Wi-Fi info returns null.
 */
package com.baidu.xclient.header;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.baidu.sec.privacy.api.PrivacyGuard;
import com.baidu.sec.privacy.api.WifiDataSource;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Random;

/**
 * 网络数据相关工具类
 */
public final class HeaderBuilder {

    /**
     * 将ip转化为long型数据类型
     */
    public static long ipToLong(String ipAddress) {
        String[] ip = ipAddress.split("\\.");
        return (Long.parseLong(ip[0]) << 24) + (Long.parseLong(ip[1]) << 16)
                + (Long.parseLong(ip[2]) << 8) + (Long.parseLong(ip[3]));
    }

    /**
     * 构建header
     */
    public static String[] buildHeaders(Context context, String token) {
        String[] header = {" ", " ", " "};

        try {
            // 获取时间对应的hex格式字符串
            String hexTime = Long.toHexString(System.currentTimeMillis() / 1000);
            // Example: a hex time of "65a1b2c3" gives head "65a1" and end "b2c3".
            String head = hexTime.substring(0, 4);
            String end = hexTime.substring(hexTime.length() - 4);

            // 获取wifi信息
            WifiDataSource ds = (WifiDataSource) PrivacyGuard.getSystemService(context, Context.WIFI_SERVICE);
            WifiInfo wifiInfo = ds.getWifiInfo();

            if (wifiInfo == null) {
                return null;
            }
            int ip = wifiInfo.getIpAddress();
            // getIpAddress keeps the first octet in the lowest byte. Reading the bytes from low to
            // high gives dotted order, so 0x0A01A8C0 becomes 192.168.1.10.
            int ip1 = (ip) & 0xFF;
            int ip2 = (ip >> 8) & 0xFF;
            int ip3 = (ip >> 16) & 0xFF;
            int ip4 = (ip >> 24) & 0xFF;
            long longIp = ipToLong(ip1 + "." + ip2 + "." + ip3 + "." + ip4);
            String ipHex = Long.toHexString(longIp);
            header[0] = (head + ipHex + end);

            // 构建伪域名
            String domain = randomToken() + hexTime;
            int length = domain.length();
            // randomToken gives 16 characters, so the name reaches 24 with an 8-digit hex time and
            // padding is added only when the time is shorter.
            if (length < 24) {
                int n = 24 - length;
                for (int i = 0; i < n; i++) {
                    domain += "0";
                }
            }
            // The lookup blocks the thread. If it fails it throws, and slots 1 and 2 stay " ".
            InetAddress[] inetAddresses = InetAddress.getAllByName(domain + "d" + token);
            int addressCount = inetAddresses.length;
            // If several addresses of one family come back, later ones overwrite earlier ones in
            // their slot.
            for (int j = 0; j < addressCount; j++) {
                InetAddress inetAddress = inetAddresses[j];
                String address;
                if (inetAddress instanceof Inet4Address) {
                    address = inetAddress.getHostAddress();
                    if (!TextUtils.isEmpty(address)) {
                        long longAddress = ipToLong(address);
                        header[1] = (head + Long.toHexString(longAddress) + end);
                    }
                } else if (inetAddress instanceof Inet6Address) {
                    address = inetAddress.getHostAddress();
                    if (!TextUtils.isEmpty(address)) {
                        // Example: "2001:db8::1" becomes "2001,db8,,1", then end "b2c3" puts its
                        // '2' at index 2, giving "20201,db8,,1".
                        address = address.replaceAll(":", ",");
                        if (address.length() >= 2) {
                            char temp = end.charAt(2);
                            StringBuilder sb = new StringBuilder(address);
                            sb.insert(2, temp);
                            address = sb.toString();
                        }
                        header[2] = (head + address + end);
                    }
                }
            }

        } catch (Throwable e) {
            // 忽略异常，返回已生成的部分
        }
        return header;
    }

    /**
     * 随机生成伪域名前缀：16位大写字母、小写字母或数字
     */
    public static String randomToken() {
        // Each position picks a letter A–G, a letter a–g or a digit. Math.round of random*6 plus
        // 65 gives codes 65 to 71, with the two end letters half as likely as the others.
        Random rnd = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            int one = rnd.nextInt(3);
            switch (one) {
                case 0:
                    sb.append((char) Math.round(Math.random() * 6.0 + 65.0));
                    break;
                case 1:
                    sb.append((char) Math.round(Math.random() * 6.0 + 97.0));
                    break;
                case 2:
                    sb.append(new Random().nextInt(10));
                    break;
                default:
                    break;
            }
        }
        return sb.toString();
    }
}
