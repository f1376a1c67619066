/*
 * Binder interface for the identifier service. Stub.asInterface wraps an IBinder, returning a
 * same-process implementation when queryLocalInterface finds one and a Proxy otherwise. The
 * Proxy's getOaid sends a single transaction carrying only the interface token and reads back one
 * string. Stub overrides no onTransact, so it serves only as a holder for asInterface and Proxy.
 */
package com.baidu.xclient.oaid.huawei;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL接口
 */
public interface IOpenDeviceIdentifier extends IInterface {

    String getOaid() throws RemoteException;

    public static abstract class Stub extends Binder implements IOpenDeviceIdentifier {

        /**
         * 获取AIDL接口类
         */
        public static IOpenDeviceIdentifier asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // This descriptor is also written as the token in Proxy.getOaid, and the two strings
            // must stay equal.
            IInterface iin = obj.queryLocalInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            if (((iin != null) && (iin instanceof IOpenDeviceIdentifier))) {
                return ((IOpenDeviceIdentifier) iin);
            }
            // A new Proxy is created on every call and holds nothing but the binder.
            return new IOpenDeviceIdentifier.Stub.Proxy(obj);
        }

        /**
         * AIDL接口代理类
         */
        public static class Proxy implements IOpenDeviceIdentifier {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * 获取OAID信息
             * @return OAID信息
             */
            public String getOaid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    // FIRST_CALL_TRANSACTION selects the first method code, and flags 0 make this
                    // a blocking two-way call that waits for the reply.
                    mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote before the string is read, so
                    // the reply must be read in this order.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Both parcels go back to the pool on every path, including a thrown
                    // RemoteException.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

    }
}
