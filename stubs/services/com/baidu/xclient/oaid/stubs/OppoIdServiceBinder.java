/*
 * Stand-in for OPPO's system service that hands out the OAID, which exists only on OPPO phones.
 * Like the service, it answers only the caller that it knows by package name and signature
 * SHA-1, and only for the "OUID" id type.
 */
package com.baidu.xclient.oaid.stubs;

import android.os.Binder;
import android.os.Parcel;

public class OppoIdServiceBinder extends Binder {

    public final String packageName;
    public final String signature;
    public final String oaid;

    public OppoIdServiceBinder(String packageName, String signature, String oaid) {
        this.packageName = packageName;
        this.signature = signature;
        this.oaid = oaid;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        data.enforceInterface("com.heytap.openid.IOpenID");
        String callerPackage = data.readString();
        String callerSignature = data.readString();
        String idType = data.readString();
        boolean known = packageName.equals(callerPackage) && signature.equals(callerSignature)
                && "OUID".equals(idType);
        reply.writeNoException();
        reply.writeString(known ? oaid : null);
        return true;
    }
}
