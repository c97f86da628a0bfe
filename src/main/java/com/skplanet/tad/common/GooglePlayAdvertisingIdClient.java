/*
 * Reads the device's advertising identifier and limit-ad-tracking flag by binding to the Google
 * Play services identifier service and exchanging raw Binder transactions with it.
 * getAdvertisingIdInfo refuses the main thread and checks that the Play Store package is
 * installed. It then binds, blocks on AdvertisingServiceConnection until the binder arrives, runs
 * the proxy's two transactions and unbinds in a finally block. Every failure, checked or not,
 * leaves through sneakyThrow as an undeclared exception.
 */
package com.skplanet.tad.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class GooglePlayAdvertisingIdClient {

	/**
	 * Immutable pair handed back to callers; the constructor is package-private, so instances come
	 * from getAdvertisingIdInfo.
	 */
	public static final class AdvertisingIdInfo {
		private final String advertisingId;
		private final boolean limitAdTracking;

		AdvertisingIdInfo(String advertisingId, boolean limitAdTracking) {
			this.advertisingId = advertisingId;
			this.limitAdTracking = limitAdTracking;
		}

		public String getAdvertisingId() {
			return advertisingId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}

	private static final class AdvertisingIdServiceProxy implements IInterface {
		private IBinder remote;

		public AdvertisingIdServiceProxy(IBinder remote) {
			this.remote = remote;
		}

		/**
		 * Transaction code 1 carries only the interface token; readException rethrows any remote
		 * failure before the string is read, and both parcels are recycled in finally even on
		 * error.
		 */
		public String getAdvertisingId() throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");

				this.remote.transact(1, data, reply, 0);
				reply.readException();

				return reply.readString();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		/**
		 * Transaction code 2 sends defaultValue as an int, so true becomes 1; any non-zero reply
		 * int means tracking is limited.
		 */
		public boolean checkAdTracking(boolean defaultValue) throws RemoteException {
			boolean ret = false;
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();

			try {
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");

				data.writeInt((defaultValue ? 1 : 0));
				remote.transact(2, data, reply, 0);
				reply.readException();

				ret = reply.readInt() != 0;
			} finally {
				reply.recycle();
				data.recycle();
			}

			return ret;
		}

		@Override
		public IBinder asBinder() {
			return remote;
		}
	}

	/**
	 * Passes the binder from the connection callback to the waiting caller through a queue of
	 * capacity one.
	 */
	private static final class AdvertisingServiceConnection implements ServiceConnection {

		boolean connected = false;
		private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

		/**
		 * Allowed once per connection; a second call throws IllegalStateException. take blocks
		 * with no timeout until onServiceConnected has put a binder.
		 */
		public IBinder takeBinder() throws InterruptedException {
			if (connected)
				throw new IllegalStateException();

			connected = true;
			return binderQueue.take();
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			try {
				// An interruption while putting is swallowed, so takeBinder keeps waiting.
				binderQueue.put(binder);
			} catch (InterruptedException e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) {
		try {
			Logger.debug("GooglePlayAdvertisingIdClient getAdvertisingIdInfo()");

			// takeBinder blocks without a timeout, so a call from the main thread is refused up
			// front.
			if (Looper.myLooper() == Looper.getMainLooper())
				throw new IllegalStateException("Cannot be called from the main thread");

			try {
				// Throws NameNotFoundException when the Play Store package is absent, ending the
				// call before any binding.
				context.getPackageManager().getPackageInfo("com.android.vending", 0);
			} catch (Exception e) {
				throw e;
			}

			AdvertisingServiceConnection connection = new AdvertisingServiceConnection();

			Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
			intent.setPackage("com.google.android.gms");
			// A false result means no binding exists, so this path throws before the try block
			// whose finally would unbind.
			boolean result = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
			if (!result)
				throw new IOException("Google Play connection failed");

			AdvertisingIdServiceProxy proxy = null;
			try {
				proxy = new AdvertisingIdServiceProxy(connection.takeBinder());
				return new AdvertisingIdInfo(proxy.getAdvertisingId(), proxy.checkAdTracking(true));
			} catch (Exception e) {
				throw e;
			} finally {
				// Unbinding runs whether or not the transactions succeed.
				context.unbindService(connection);
			}
		} catch (Throwable e) {
			// checked exceptions are passed on without being declared
			throw sneakyThrow(e);
		}
	}

	/**
	 * The cast to T is erased, so the original throwable is rethrown unchanged while the compiler
	 * treats it as unchecked; the RuntimeException return type lets callers write throw
	 * sneakyThrow(e).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
