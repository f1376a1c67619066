/*
 * Client for the open-ID service. bind starts an explicit component bind whose results land in
 * OppoServiceConnection, which sets service and fires callback. queryId then asks the service for
 * an ID of a given type, sending the app's package name and a lowercase hex SHA-1 of its first
 * signing certificate. Package name and signature are computed on first use and kept in fields for
 * later queries. queryId returns an empty string, never null, when unbound or when any step fails.
 */
package com.baidu.xclient.oaid.oppo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.baidu.sec.privacy.api.PrivacyGuard;
import com.baidu.xclient.oaid.api.InitCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * OPPO OAID客户端连接类
 */
public class OppoConnection {
    /**
     * Written by OppoServiceConnection on connect and disconnect; queryId sends nothing while it
     * is null.
     */
    public IOpenIdService service = null;
    public ServiceConnection connection;
    public Context context;
    public String packageName = null;
    public String signature = null;
    public InitCallback callback;

    /**
     * 客户端对象构造函数
     * @param context Context对象
     */
    public OppoConnection(final Context context) {
        // The listener gets a back-reference to this object so its callbacks can write service and
        // read callback.
        this.connection = new OppoServiceConnection(this);
        this.context = context;
    }

    /**
     * 绑定OPPO服务进行OAID获取
     */
    public void bind() {
        Intent intent = new Intent();
        // Uses an explicit component plus an action, and BIND_AUTO_CREATE starts the service if it
        // is not already running.
        intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
        intent.setAction("action.com.heytap.openid.OPEN_ID_SERVICE");
        this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 查询OAID信息
     * @param id ID类型
     * @return OAID字符串
     */
    public String queryId(String id) {
        String oaid = "";
        if (service != null) {
            try {
                // Filled lazily and kept, so later queries skip the lookup.
                if (TextUtils.isEmpty(packageName)) {
                    packageName = context.getPackageName();
                }

                // Stays null when the package lookup or digest fails, the service is then called
                // with a null signature, and the next call tries again.
                if (TextUtils.isEmpty(signature)) {
                    try {
                        PackageInfo packageInfo = PrivacyGuard.getInstance(context).getPackageInfo(
                                packageName, PackageManager.GET_SIGNATURES);
                        Signature[] signatures = null;
                        if (packageInfo != null) {
                            signatures = packageInfo.signatures;
                            if (signatures != null && signatures.length > 0) {
                                try {
                                    // 签名的SHA1摘要，转为小写十六进制字符串
                                    byte[] digest = MessageDigest.getInstance("SHA1").digest(
                                            signatures[0].toByteArray());
                                    StringBuilder sign = new StringBuilder();
                                    for (byte aByte : digest) {
                                        // OR with 0x100 forces three hex digits so substring(1, 3)
                                        // keeps exactly two, including a leading zero: byte 0x0a
                                        // gives 0x10a, so "10a" becomes "0a", and byte 0xff gives
                                        // "1ff", which becomes "ff".
                                        sign.append(Integer.toHexString(aByte & 0xff | 0x100).substring(1, 3));
                                    }
                                    signature = sign.toString();
                                } catch (NoSuchAlgorithmException ignored) {
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                }

                // A thrown exception leaves oaid as the empty string.
                oaid = service.getId(packageName, signature, id);
            } catch (Throwable ignore) {
            }
            // Null and empty replies both collapse to "".
            if (!TextUtils.isEmpty(oaid)) {
                return oaid;
            }
        }
        return "";
    }
}
