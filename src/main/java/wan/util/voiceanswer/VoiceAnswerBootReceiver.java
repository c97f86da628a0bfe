package wan.util.voiceanswer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After boot, restores the answer schedule and restarts the background service.
 */
public class VoiceAnswerBootReceiver extends BroadcastReceiver
{
	public void onReceive(Context paramContext, Intent paramIntent)
	{
		VoiceAnswerNotifier localVoiceAnswerNotifier = new VoiceAnswerNotifier(paramContext);
		localVoiceAnswerNotifier.scheduleAnswer();
		Intent localIntent = new Intent(paramContext, VoiceAnswerBackService.class);
		paramContext.startService(localIntent);
	}
}
