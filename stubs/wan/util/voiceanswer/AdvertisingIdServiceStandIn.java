package wan.util.voiceanswer;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

/**
 * Stand-in for the Play services advertising-id service: the Binder that a bind to
 * "com.google.android.gms.ads.identifier.service.START" hands back. Transaction 1 answers the id,
 * made at random when the stand-in is created; transaction 2 answers the limit-ad-tracking flag
 * it was given. Each reply starts with the exception status. Registered by the tests.
 */
public class AdvertisingIdServiceStandIn extends Binder
{
	static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	/**
	 * Random per instance; the real id persists until the user resets it.
	 */
	public final String advertisingId = UUID.randomUUID().toString();

	private final boolean limitAdTracking;

	public AdvertisingIdServiceStandIn(boolean limitAdTracking)
	{
		this.limitAdTracking = limitAdTracking;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		switch (code)
		{
		case 1:
			data.enforceInterface(DESCRIPTOR);
			reply.writeNoException();
			reply.writeString(advertisingId);
			return true;
		case 2:
			data.enforceInterface(DESCRIPTOR);
			data.readInt();
			reply.writeNoException();
			reply.writeInt(limitAdTracking ? 1 : 0);
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
