/*
 * Binds a remote binder-pool service, keeps its IBinderPool proxy in static state shared by every
 * subclass, and hands out service binders from it by code. The private constructor binds and
 * blocks until onServiceConnected or a refused bind releases the latch. If the pool dies, the
 * death recipient drops the proxy and binds again.
 */
package jalrarix.sdk4.libbasebinder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

import jalrarix.sdk4.base.IBinderPool;

public class BinderPoolClient {

	/**
	 * Default code sent by the no-argument queryBinder.
	 */
	public static final int BINDER_NONE = -1;

	private static IBinderPool binderPool;
	private Context context;
	private static BinderPoolClient instance;
	private CountDownLatch connectedLatch;
	private static final String TAG = "BaseBinder";
	protected boolean connected = false;

	public BinderPoolClient() {
	}

	private BinderPoolClient(Context ctx) {
		context = ctx;
		binderPool = null;
		connectService();
	}

	/**
	 * A new client, and so a new bind, is made only while binderPool is null; once a pool is
	 * connected the stored instance is returned.
	 */
	protected static BinderPoolClient getInstance(Context ctx) {
		if (binderPool == null) {
			synchronized (BinderPoolClient.class) {
				if (binderPool == null) {
					instance = new BinderPoolClient(ctx);
				}
			}
		}
		return instance;
	}

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e(TAG, "mBinderPoolConnection onServiceConnected start 1 --->>>");
			binderPool = IBinderPool.Stub.asInterface(service);
			Log.e(TAG, "mBinderPoolConnection onServiceConnected start 2 --->>>");
			try {
				Log.e(TAG, "mBinderPoolConnection onServiceConnected start 3 --->>>");
				binderPool.asBinder().linkToDeath(deathRecipient, 0);
				Log.e(TAG, "mBinderPoolConnection onServiceConnected start 4 --->>>");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Releases the thread blocked in connectService once the proxy is stored.
			connectedLatch.countDown();
			connected = true;
		}
	};

	private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
		@Override
		public void binderDied() {
			// Clears the dead proxy so queryBinder returns null until connectService rebinds and
			// blocks for the new pool.
			binderPool.asBinder().unlinkToDeath(deathRecipient, 0);
			binderPool = null;
			connectService();
		}
	};

	// Binds the binder pool service and blocks until it is connected
	private synchronized void connectService() {
		connectedLatch = new CountDownLatch(1);
		Intent intent = new Intent("jalrarix.sdk4.base.service.BinderPoolService");
		intent.setPackage("jalrarix.sdk4.base");
		// A refused bind never calls onServiceConnected, so the wait below is released at once and
		// binderPool stays null.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connectedLatch.countDown();
		}
		Log.e(TAG, "mBinderPoolConnection connectBinderPoolService start 1 --->>>");
		try {
			Log.e(TAG, "mBinderPoolConnection connectBinderPoolService start 2 --->>>");
			connectedLatch.await();
			Log.e(TAG, "mBinderPoolConnection connectBinderPoolService start 3 --->>>");		
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	static IBinder queryBinder() {
		return queryBinder(BINDER_NONE);
	}

	protected static IBinder queryBinder(int code) {
		IBinder binder = null;
		// Copied to a local so a concurrent binderDied clearing the field cannot null it between
		// check and call; null is returned when no pool is connected or the call fails.
		IBinderPool pool = binderPool;
		if (pool != null) {
			try {
				binder = pool.queryBinder(code);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return binder;
	}

}
