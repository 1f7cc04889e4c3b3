/*
 * Defines the Binder interface through which a client controls a player, manages its CreakBean
 * lists and registers IPlayerCallback listeners, along with the code that carries each call across
 * processes. Proxy packs an interface token and the arguments into a Parcel and blocks on
 * transact. Stub.onTransact on the receiving side checks the token, unpacks the arguments in the
 * same order and calls the abstract method. For the two getters, onTransact also writes the result
 * after the exception header. Callbacks travel as binders and are rebuilt with
 * IPlayerCallback.Stub.asInterface, so events flow back through that sibling interface.
 */
package com.ixrorel.ixrorel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.bean.CreakBean;

import java.util.List;

public interface IPlayerServer extends IInterface{


    void addPlayerCallback(IPlayerCallback callback)throws RemoteException;
    void removePlayerCallback(IPlayerCallback callback)throws RemoteException;
    void pushBackStack(int index,List<CreakBean> list)throws RemoteException;
    void popBackStack()throws RemoteException;
    void addCreaks(boolean isReset,List<CreakBean> list)throws RemoteException;
    void removeCreak(int index)throws RemoteException;
    void setNBComment(CommentBean commentBean) throws RemoteException;
    void setRepeatMode(int repeatMode)throws RemoteException;
    void goBackstage(boolean streams)throws RemoteException;
    void playCreaks(int index)throws RemoteException;
    void play(boolean playWhenReady) throws RemoteException;
    long getTimestamp()throws RemoteException;
    boolean getPlayWhenReady()throws RemoteException;

    abstract class Stub extends Binder implements IPlayerServer {

        /**
         * Must equal the token that Proxy writes with writeInterfaceToken. enforceInterface in
         * onTransact rejects any parcel carrying another token.
         */
        private static final String DESCRIPTOR = "com.ixrorel.ixrorel.IPlayerServer";
        /**
         * Codes 1 to 13 pick the method in onTransact, and Proxy sends these same constants. Any
         * added method needs a new unique code used in both places, or calls land on the wrong
         * case.
         */
        static final int TRANSACTION_addPlayerCallback = 1;
        static final int TRANSACTION_removePlayerCallback = 2;
        static final int TRANSACTION_pushBackStack = 3;
        static final int TRANSACTION_popBackStack = 4;
        static final int TRANSACTION_addCreaks = 5;
        static final int TRANSACTION_removeCreak = 6;
        static final int TRANSACTION_setNBComment = 7;
        static final int TRANSACTION_setRepeatMode = 8;
        static final int TRANSACTION_goBackstage = 9;
        static final int TRANSACTION_playCreaks = 10;
        static final int TRANSACTION_play = 11;
        static final int TRANSACTION_getTimestamp = 12;
        static final int TRANSACTION_getPlayWhenReady = 13;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface finds it. asInterface
         * can then hand out the object itself to callers in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null stays null. A binder backed by a local Stub is returned as that object, so its
         * calls skip parceling. Any other binder is wrapped in a newly built Proxy on each call.
         */
        public static IPlayerServer asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IPlayerServer) {
                return (IPlayerServer) iInterface;
            } else {
                return new Proxy(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_addPlayerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // The binder is rebuilt into an IPlayerCallback. A callback living in this
                    // process comes back as the same object; a remote one comes back as a fresh
                    // Proxy on every call. An add and a later remove of the same remote listener
                    // therefore arrive as different wrapper objects around the binder.
                    addPlayerCallback(IPlayerCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removePlayerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    removePlayerCallback(IPlayerCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pushBackStack:
                    data.enforceInterface(DESCRIPTOR);
                    // The list is rebuilt with CreakBean.CREATOR after the index int. A null list
                    // written by Proxy arrives as null, and an empty one arrives as an empty list.
                    pushBackStack(data.readInt(), data.createTypedArrayList(CreakBean.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_popBackStack:
                    data.enforceInterface(DESCRIPTOR);
                    popBackStack();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_addCreaks:
                    data.enforceInterface(DESCRIPTOR);
                    // The reset flag is read before the list because Proxy wrote it first. Any
                    // non-zero int counts as true.
                    addCreaks(data.readInt() != 0, data.createTypedArrayList(CreakBean.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeCreak:
                    data.enforceInterface(DESCRIPTOR);
                    removeCreak(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setNBComment:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int marks presence. A value of 0 yields null without reading
                    // further; otherwise CommentBean is read from the bytes that follow. This
                    // mirrors Proxy's encoding of 1 followed by writeToParcel.
                    setNBComment(data.readInt() != 0 ? CommentBean.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setRepeatMode:
                    data.enforceInterface(DESCRIPTOR);
                    setRepeatMode(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_goBackstage:
                    data.enforceInterface(DESCRIPTOR);
                    goBackstage(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_playCreaks:
                    data.enforceInterface(DESCRIPTOR);
                    playCreaks(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_play:
                    data.enforceInterface(DESCRIPTOR);
                    play(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getTimestamp:
                    data.enforceInterface(DESCRIPTOR);
                    // The result is written after writeNoException because Proxy calls
                    // readException before readLong. Swapping the two writes would make the caller
                    // read the timestamp bytes as the exception header.
                    long timestamp=getTimestamp();
                    reply.writeNoException();
                    reply.writeLong(timestamp);
                    return true;
                case TRANSACTION_getPlayWhenReady:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isPlaying=getPlayWhenReady();
                    reply.writeNoException();
                    // The boolean goes back as 1 or 0, and Proxy turns any non-zero int into true.
                    reply.writeInt(isPlaying?1:0);
                    return true;
                default:
                    // Answers the platform's descriptor query with DESCRIPTOR. Any other unknown
                    // code goes to Binder's default handling.
                    if (code == INTERFACE_TRANSACTION) {
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Returns the Stub itself, the binder that asInterface and remote Proxy calls reach.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Caller-side implementation for a binder in another process. Its only state is the remote
         * binder. Each method becomes one transaction that waits for the reply, because flags are
         * 0.
         */
        private static class Proxy implements IPlayerServer {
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
            public void addPlayerCallback(IPlayerCallback callback) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which
                    // IPlayerCallback.Stub.asInterface on the receiving side turns back into null.
                    parcel.writeStrongBinder(callback == null ? null : callback.asBinder());
                    mRemote.transact(TRANSACTION_addPlayerCallback, parcel, _reply, 0);
                    // readException rethrows any exception the other side reported. The finally
                    // block recycles both parcels even when transact or readException throws.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void removePlayerCallback(IPlayerCallback callback) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeStrongBinder(callback == null ? null : callback.asBinder());
                    mRemote.transact(TRANSACTION_removePlayerCallback, parcel, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void pushBackStack(int index, List<CreakBean> list) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(index);
                    // writeTypedList writes the element count, then each CreakBean through its own
                    // writeToParcel. A null list is written as the count -1, which
                    // createTypedArrayList reads back as null.
                    parcel.writeTypedList(list);
                    mRemote.transact(TRANSACTION_pushBackStack, parcel, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void popBackStack() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent. The call still waits for the reply, so a failure on
                    // the other side is rethrown here by readException.
                    mRemote.transact(TRANSACTION_popBackStack, parcel, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void addCreaks(boolean isReset, List<CreakBean> list) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // The flag goes out as 1 or 0, and it goes before the list because onTransact
                    // reads it first.
                    parcel.writeInt(isReset ? 1 : 0);
                    parcel.writeTypedList(list);
                    mRemote.transact(TRANSACTION_addCreaks, parcel, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void removeCreak(int index) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(index);
                    mRemote.transact(TRANSACTION_removeCreak, parcel, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void setNBComment(CommentBean commentBean) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // The 1 or 0 marker lets onTransact tell a missing comment from a present one
                    // before it reads any CommentBean fields.
                    if (commentBean != null) {
                        parcel.writeInt(1);
                        commentBean.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_setNBComment, parcel, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void setRepeatMode(int repeatMode) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(repeatMode);
                    mRemote.transact(TRANSACTION_setRepeatMode, parcel, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void goBackstage(boolean streams) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // The boolean travels as an int, and onTransact turns any non-zero value back
                    // into true.
                    parcel.writeInt(streams?1:0);
                    mRemote.transact(TRANSACTION_goBackstage, parcel, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void playCreaks(int index) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Sends the index alone after the token, matching the single readInt in
                    // onTransact.
                    parcel.writeInt(index);
                    mRemote.transact(TRANSACTION_playCreaks, parcel, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void play(boolean playWhenReady) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Sent as 1 or 0; onTransact reads it back with a non-zero test.
                    parcel.writeInt(playWhenReady?1:0);
                    mRemote.transact(TRANSACTION_play, parcel, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public long getTimestamp() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getTimestamp, parcel, _reply, 0);
                    // The exception header is read first and only then the long, the same order in
                    // which onTransact writes them. The return inside try still runs the finally
                    // block, so both parcels are recycled after the value is read.
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public boolean getPlayWhenReady()throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPlayWhenReady, parcel, _reply, 0);
                    _reply.readException();
                    // Any non-zero int reads as true, matching the 1 or 0 that onTransact writes
                    // after the exception header.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    parcel.recycle();
                }
            }
        }
    }

}
