/*
 * On any received broadcast, schedules the answer notifier and starts VoiceAnswerBackService so
 * its preference and headset listeners are registered.
 */
package wan.util.voiceanswer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VoiceAnswerBootReceiver extends BroadcastReceiver
{
	public void onReceive(Context context, Intent intent)
	{
		new VoiceAnswerNotifier(context).scheduleAnswer();
		context.startService(new Intent(context, VoiceAnswerBackService.class));
	}
}
