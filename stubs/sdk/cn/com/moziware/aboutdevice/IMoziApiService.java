// Stand-in for the Moziware device's AIDL service interface (a service on the glasses, not served):
// the binder interface the laser lamp is switched through, with its Stub and Proxy.
package cn.com.moziware.aboutdevice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMoziApiService extends IInterface {
    String handler(String event, String param, String extra) throws RemoteException;

    abstract class Stub extends Binder implements IMoziApiService {
        private static final String DESCRIPTOR = "cn.com.moziware.aboutdevice.IMoziApiService";
        static final int TRANSACTION_handler = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMoziApiService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMoziApiService) return (IMoziApiService) local;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_handler) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            String result = handler(data.readString(), data.readString(), data.readString());
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }

        private static class Proxy implements IMoziApiService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String handler(String event, String param, String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(event);
                    data.writeString(param);
                    data.writeString(extra);
                    remote.transact(TRANSACTION_handler, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
