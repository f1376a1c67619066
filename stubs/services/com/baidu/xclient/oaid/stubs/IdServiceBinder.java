/*
 * Stand-in for the Huawei and ASUS system services that hand out the OAID, which exist only on
 * those makers' phones. It answers the maker's one transaction with the OAID the test gives it.
 */
package com.baidu.xclient.oaid.stubs;

import android.os.Binder;
import android.os.Parcel;

public class IdServiceBinder extends Binder {

    public final String descriptor;
    public final int code;
    public String oaid;

    public IdServiceBinder(String descriptor, int code, String oaid) {
        this.descriptor = descriptor;
        this.code = code;
        this.oaid = oaid;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != this.code) {
            return false;
        }
        data.enforceInterface(descriptor);
        reply.writeNoException();
        reply.writeString(oaid);
        return true;
    }
}
