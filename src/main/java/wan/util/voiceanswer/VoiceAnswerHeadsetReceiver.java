package wan.util.voiceanswer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by VoiceAnswerBackService; keeps whether a wired or Bluetooth headset is connected.
 */
public class VoiceAnswerHeadsetReceiver extends BroadcastReceiver
{
	/**
	 * Static, and false until a headset broadcast arrives. A missing extra counts as disconnected.
	 */
	public static boolean headsetConnected = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A wired headset sends "state" 1 or 0; a Bluetooth headset sends 2 when connected.
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()))
			headsetConnected = intent.getIntExtra("state", 0) == 1;
		else
			headsetConnected = intent.getIntExtra("android.bluetooth.headset.extra.STATE", 0) == 2;
	}
}
