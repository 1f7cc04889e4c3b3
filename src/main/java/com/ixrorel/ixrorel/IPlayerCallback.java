/*
 * Defines a Binder interface that carries player event notifications from one side of a process
 * boundary to the other, together with the marshalling code for both ends. Stub.asInterface
 * returns the local implementation when the binder lives in the same process, and otherwise wraps
 * the binder in a Proxy. Each Proxy method writes an interface token and its arguments into a
 * Parcel, then blocks on transact. The receiving Stub.onTransact checks the token, reads the
 * arguments back in the same order and calls the matching abstract method. The write order in
 * Proxy and the read order in onTransact must therefore stay in step.
 */
package com.ixrorel.ixrorel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPlayerCallback extends IInterface {
    void onPlayItemChanged(int playIndex, int repeatMode) throws RemoteException;

    void onPlayProgressChanged(int playIndex, long position) throws RemoteException;

    void onCreakRemoved(int playIndex, int removeType) throws RemoteException;

    void onPlayWhenReadyChanged(int playIndex, boolean playWhenReady, boolean isDefaultChange) throws RemoteException;

    void onPlayNBComment(int playIndex) throws RemoteException;

    abstract class Stub extends Binder implements IPlayerCallback {
        /**
         * Token that Proxy writes before every call and that onTransact checks with
         * enforceInterface. A parcel carrying a different token is rejected with an exception, so
         * both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.ixrorel.ixrorel.IPlayerCallback";
        /**
         * Transaction codes that select the method in onTransact. Proxy sends these same
         * constants, so renumbering them on one side alone would route calls to the wrong method.
         */
        static final int TRANSACTION_onPlayItemChanged = 1;
        static final int TRANSACTION_onPlayProgressChanged = 2;
        static final int TRANSACTION_onCreakRemoved = 3;
        static final int TRANSACTION_onPlayWhenReadyChanged = 4;
        static final int TRANSACTION_onPlayNBComment = 5;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface on the same binder
         * finds it. This lets asInterface return the object directly, without a Proxy, inside one
         * process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder received from elsewhere into an IPlayerCallback. Null stays null. A
         * binder registered in this process returns its own object, so calls run directly without
         * parcels. Any other binder gets a newly built Proxy on every call.
         */
        public static IPlayerCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IPlayerCallback) {
                return (IPlayerCallback) iInterface;
            } else {
                return new Proxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches an incoming call by code. Each case verifies the token, reads the arguments
         * in the order Proxy wrote them and runs the method. It then writes an empty exception
         * header so that the caller's readException returns normally.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onPlayItemChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onPlayItemChanged(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPlayProgressChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // The position is read as a long to match writeLong in Proxy. Reading an int
                    // here would misalign the parcel.
                    onPlayProgressChanged(data.readInt(), data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCreakRemoved:
                    data.enforceInterface(DESCRIPTOR);
                    onCreakRemoved(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPlayWhenReadyChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // Both booleans travel as ints, 1 for true and 0 for false, and any non-zero
                    // value reads back as true. For example, index 3 with true, false arrives as
                    // the ints 3, 1, 0.
                    onPlayWhenReadyChanged(data.readInt(), data.readInt() != 0, data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPlayNBComment:
                    data.enforceInterface(DESCRIPTOR);
                    onPlayNBComment(data.readInt());
                    reply.writeNoException();
                    return true;
                default: {
                    // INTERFACE_TRANSACTION is the platform's descriptor query, answered with
                    // DESCRIPTOR so a caller can learn which interface this binder implements.
                    // Unknown codes fall through to Binder's default handling.
                    if (code == INTERFACE_TRANSACTION) {
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Caller-side implementation used for a binder from another process. It holds no state
         * beyond the remote binder and turns each method into one synchronous transaction.
         */
        private static class Proxy implements IPlayerCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onPlayItemChanged(int playIndex, int repeatMode) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(playIndex);
                    parcel.writeInt(repeatMode);
                    mRemote.transact(TRANSACTION_onPlayItemChanged, parcel, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onPlayProgressChanged(int playIndex, long position) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(playIndex);
                    parcel.writeLong(position);
                    mRemote.transact(TRANSACTION_onPlayProgressChanged, parcel, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onCreakRemoved(int playIndex, int removeType) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(playIndex);
                    parcel.writeInt(removeType);
                    mRemote.transact(TRANSACTION_onCreakRemoved, parcel, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onPlayWhenReadyChanged(int removeType, boolean playWhenReady, boolean isDefaultChange) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(removeType);
                    parcel.writeInt(playWhenReady ? 1 : 0);
                    parcel.writeInt(isDefaultChange?1:0);
                    mRemote.transact(TRANSACTION_onPlayWhenReadyChanged, parcel, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onPlayNBComment(int playIndex) throws RemoteException {
                // Only the index is sent after the token, matching the single readInt in
                // onTransact.
                Parcel parcel = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(playIndex);
                    mRemote.transact(TRANSACTION_onPlayNBComment, parcel, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    parcel.recycle();
                }
            }
        }


    }
}
