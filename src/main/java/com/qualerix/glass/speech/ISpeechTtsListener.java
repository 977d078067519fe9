/*
 * Defines a Binder callback interface of five events, each keyed by an int, plus the Stub and
 * Proxy that carry these calls between processes. A caller gets an ISpeechTtsListener from
 * Stub.asInterface. A binder in the same process comes back as is; any other binder is wrapped in
 * a Proxy that writes the descriptor token and the arguments into a Parcel and sends them with a
 * transaction code. On the receiving side, Stub.onTransact checks the token, reads the arguments
 * in the same order and calls the matching method on the concrete subclass. Default gives empty
 * implementations, and a process-wide fallback set through setDefaultImpl is used by Proxy when
 * the remote side does not handle a code.
 */
package com.qualerix.glass.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISpeechTtsListener extends IInterface {
    void onStart(int i) throws RemoteException;

    void onVoicePlay(int i, String str) throws RemoteException;

    void onCancel(int i) throws RemoteException;

    void onComplete(int i) throws RemoteException;

    void onError(int i, int i2) throws RemoteException;

    /**
     * Base class for the receiving side, where subclasses implement the five methods. Attaching
     * the descriptor in the constructor lets queryLocalInterface find this object when it is used
     * in its own process.
     */
    public static abstract class Stub extends Binder implements ISpeechTtsListener {
        private static final String DESCRIPTOR = "com.qualerix.glass.speech.ISpeechTtsListener";
        /**
         * Codes shared by Proxy and onTransact, so both sides must agree. Changing a value on one
         * side only would dispatch a call to the wrong method.
         */
        static final int TRANSACTION_onCancel = 3;
        static final int TRANSACTION_onComplete = 4;
        static final int TRANSACTION_onError = 5;
        static final int TRANSACTION_onStart = 1;
        static final int TRANSACTION_onVoicePlay = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and an in-process Stub as itself so calls skip
         * marshalling. Any other binder, including one whose local interface is of another type,
         * is wrapped in a new Proxy.
         */
        public static ISpeechTtsListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ISpeechTtsListener)) {
                return new Proxy(iBinder);
            }
            return (ISpeechTtsListener) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // The one code outside the switch is answered by writing DESCRIPTOR into the reply
            // without a token check, which lets a caller ask which interface this binder
            // implements.
            if (i != 1598968902) {
                switch (i) {
                    case 1:
                        // enforceInterface rejects a parcel whose leading token is not DESCRIPTOR,
                        // so a call written for another interface never reaches onStart.
                        parcel.enforceInterface(DESCRIPTOR);
                        onStart(parcel.readInt());
                        parcel2.writeNoException();
                        return true;
                    case 2:
                        parcel.enforceInterface(DESCRIPTOR);
                        // Arguments are read in the order Proxy.onVoicePlay writes them, int then
                        // string; changing the order on either side breaks the parcel layout.
                        onVoicePlay(parcel.readInt(), parcel.readString());
                        parcel2.writeNoException();
                        return true;
                    case 3:
                        parcel.enforceInterface(DESCRIPTOR);
                        onCancel(parcel.readInt());
                        parcel2.writeNoException();
                        return true;
                    case 4:
                        parcel.enforceInterface(DESCRIPTOR);
                        onComplete(parcel.readInt());
                        parcel2.writeNoException();
                        return true;
                    case 5:
                        parcel.enforceInterface(DESCRIPTOR);
                        onError(parcel.readInt(), parcel.readInt());
                        parcel2.writeNoException();
                        return true;
                    default:
                        // Codes not listed here fall through to Binder's own handling.
                        return super.onTransact(i, parcel, parcel2, i2);
                }
            } else {
                parcel2.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements ISpeechTtsListener {
            /**
             * Shared by every Proxy of this interface and written only through
             * Stub.setDefaultImpl.
             */
            public static ISpeechTtsListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.qualerix.glass.speech.ISpeechTtsListener
            public void onStart(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    // If transact returns true, or returns false with no default set,
                    // readException rethrows any exception the receiver wrote into the reply. Only
                    // a false return with a default set replays the call on getDefaultImpl.
                    if (this.mRemote.transact(1, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().onStart(i);
                    }
                } finally {
                    // Both parcels return to the pool in finally, so they are recycled even when
                    // transact or readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.qualerix.glass.speech.ISpeechTtsListener
            public void onVoicePlay(int i, String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    // str may be null, since writeString encodes null and readString on the
                    // receiving side returns it as null.
                    obtain.writeString(str);
                    if (this.mRemote.transact(2, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().onVoicePlay(i, str);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.qualerix.glass.speech.ISpeechTtsListener
            public void onCancel(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    if (this.mRemote.transact(3, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().onCancel(i);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.qualerix.glass.speech.ISpeechTtsListener
            public void onComplete(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    if (this.mRemote.transact(4, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().onComplete(i);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.qualerix.glass.speech.ISpeechTtsListener
            public void onError(int i, int i2) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    obtain.writeInt(i2);
                    if (this.mRemote.transact(5, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().onError(i, i2);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        /**
         * The fallback can be set only once: returns false and keeps the current value if one is
         * already set or the argument is null, so the first non-null listener wins.
         */
        public static boolean setDefaultImpl(ISpeechTtsListener iSpeechTtsListener) {
            if (Proxy.sDefaultImpl != null || iSpeechTtsListener == null) {
                return false;
            }
            Proxy.sDefaultImpl = iSpeechTtsListener;
            return true;
        }

        public static ISpeechTtsListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation whose asBinder returns null, so it is tied to no binder; it can be
     * given to setDefaultImpl or subclassed to override only some callbacks.
     */
    public static class Default implements ISpeechTtsListener {
        @Override // com.qualerix.glass.speech.ISpeechTtsListener
        public void onCancel(int request_id) throws RemoteException {
        }

        @Override // com.qualerix.glass.speech.ISpeechTtsListener
        public void onComplete(int request_id) throws RemoteException {
        }

        @Override // com.qualerix.glass.speech.ISpeechTtsListener
        public void onError(int request_id, int error) throws RemoteException {
        }

        @Override // com.qualerix.glass.speech.ISpeechTtsListener
        public void onStart(int request_id) throws RemoteException {
        }

        @Override // com.qualerix.glass.speech.ISpeechTtsListener
        public void onVoicePlay(int request_id, String json) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
