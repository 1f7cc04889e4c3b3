/*
 * Defines a one-method binder interface that carries a level and a message string between
 * processes. Stub is the service-side base: it unpacks incoming transactions and calls its own
 * post. asInterface gives callers the Stub itself when the binder is in the same process, and
 * otherwise a Proxy that marshals the call. The Proxy writes the interface token, the int and the
 * string in the same order that onTransact reads them.
 */
package com.ixrorel.statistics.wrap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPostOffice extends IInterface {
    void post(int level, String msg) throws RemoteException;

    abstract class Stub extends Binder implements IPostOffice {
        private static final String DESCRIPTOR = "com.ixrorel.statistics.wrap.IPostOffice";
        static final int TRANSACTION_post = 1;

        public Stub() {
            this.attachInterface(this, "com.ixrorel.statistics.wrap.IPostOffice");
        }

        public static IPostOffice asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.ixrorel.statistics.wrap.IPostOffice");
            // A local match runs post directly with no parceling; any other binder gets wrapped in
            // a Proxy.
            return (iin != null && iin instanceof IPostOffice) ? (IPostOffice) iin : new IPostOffice.Stub.Proxy(obj);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Throws SecurityException if the parcel's token names a different interface.
                    data.enforceInterface("com.ixrorel.statistics.wrap.IPostOffice");
                    int level = data.readInt();
                    String msg = data.readString();
                    this.post(level, msg);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ixrorel.statistics.wrap.IPostOffice");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IPostOffice {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.ixrorel.statistics.wrap.IPostOffice";
            }

            public void post(int level, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.ixrorel.statistics.wrap.IPostOffice");
                    _data.writeInt(level);
                    _data.writeString(msg);
                    // Code 1 matches the case in onTransact. Flags 0 makes the caller wait for the
                    // reply, and readException rethrows any exception the service wrote back.
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels come from a pool and go back to it here, even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
