// Stand-in for the POS terminal SDK's AIDL interface jalrarix.sdk4.base.IBinderPool (in-process only, no Proxy).
package jalrarix.sdk4.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBinderPool extends IInterface {
    IBinder queryBinder(int binderCode) throws RemoteException;

    abstract class Stub extends Binder implements IBinderPool {
        public static final String DESCRIPTOR = "jalrarix.sdk4.base.IBinderPool";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, where generated AIDL code would return a Proxy.
         */
        public static IBinderPool asInterface(IBinder obj) {
            return obj == null ? null : (IBinderPool) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
