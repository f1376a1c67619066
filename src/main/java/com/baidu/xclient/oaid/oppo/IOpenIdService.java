/*
 * Binder interface for the open-ID service with one method, getId, which takes a package name, a
 * signature string and an ID type and returns a string. Stub.asInterface returns a local
 * implementation found by queryLocalInterface or wraps the binder in a Proxy. Proxy.getId writes
 * the token and the three strings in order and makes transaction code 1. When the remote side
 * reports the code as not handled, the call goes to Proxy.sDefaultImpl if one has been set.
 */
package com.baidu.xclient.oaid.oppo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenIdService extends IInterface {

    String getId(String packageName, String signature, String idType) throws RemoteException;

    public static abstract class Stub extends Binder implements IOpenIdService {

        /**
         * Returns null unless something has assigned Proxy.sDefaultImpl.
         */
        public static IOpenIdService getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        public static IOpenIdService asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface("com.heytap.openid.IOpenID");
            if (iInterface != null && iInterface instanceof IOpenIdService)
                return (IOpenIdService)iInterface;
            return new Stub.Proxy(binder);
        }

        public static class Proxy implements IOpenIdService {
            /**
             * Process-wide fallback implementation, read only through getDefaultImpl.
             */
            public static IOpenIdService sDefaultImpl;

            public IBinder mRemote;

            public Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            public String getId(String packageName, String signature, String idType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    // The argument order is part of the wire format and must match the order the
                    // service reads them.
                    data.writeString(packageName);
                    data.writeString(signature);
                    data.writeString(idType);
                    // transact returns false when the remote binder did not handle this code.
                    boolean handled = this.mRemote.transact(1, data, reply, 0);
                    // Falls back only when a default implementation exists; otherwise the reply is
                    // read as usual, and readException raises any remote error.
                    if (!handled && Stub.getDefaultImpl() != null)
                        return Stub.getDefaultImpl().getId(packageName, signature, idType);
                    reply.readException();
                    return reply.readString();
                } finally {
                    // The finally block also runs on the fallback return, so both parcels are
                    // recycled on every path.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }
        }
    }
}
