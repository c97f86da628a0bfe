/*
 * Home-screen widget that switches the answer feature on or off. onUpdate wires the icon to
 * broadcast the custom click action and picks the on or off icon from the "key_answer_on"
 * preference; onReceive catches that action, flips the flag, starts or stops
 * VoiceAnswerBackService to match, commits, then calls onUpdate for every widget id so each icon
 * shows the new state.
 */
package wan.util.voiceanswer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

public class VoiceAnswerWidget1x1 extends AppWidgetProvider
{

	String actionClick = "wan.util.voiceanswer.ACTION_CLICK";

	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);

		// Broadcasts with any other action are left to the base class alone.
		if (intent.getAction().equals(actionClick))
		{
			try
			{
				// Boards whose name contains "MSM" get a hardware-check notice; any failure here
				// is ignored so the toggle still runs.
				if (Build.BOARD.contains("MSM"))
					Toast.makeText(context, R.string.str_check_hardhware_summary, Toast.LENGTH_LONG).show();
			}
			catch (Exception e)
			{
			}

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor prefEditor = prefs.edit();
			// An unset key counts as off, as in onUpdate, so the first tap turns it on.
			if (prefs.getBoolean("key_answer_on", false))
			{
				prefEditor.putBoolean("key_answer_on", false);
				context.stopService(new Intent(context, VoiceAnswerBackService.class));
			}
			else
			{
				prefEditor.putBoolean("key_answer_on", true);
				context.startService(new Intent(context, VoiceAnswerBackService.class));
			}
			// The commit must come before onUpdate, which reads the flag back from preferences to
			// choose the icon.
			prefEditor.commit();
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, VoiceAnswerWidget1x1.class));

			onUpdate(context, appWidgetManager, appWidgetIds);
		}

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.answer_widget1x1);
		// One RemoteViews and one pending intent (request code 0) are shared by every widget
		// instance.
		remoteViews.setOnClickPendingIntent(R.id.icon, PendingIntent.getBroadcast(context, 0, new Intent(actionClick), PendingIntent.FLAG_UPDATE_CURRENT));
		for (int widgetId : appWidgetIds)
		{
			if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_answer_on", false))
				remoteViews.setImageViewResource(R.id.icon, R.drawable.icon_on);
			else
				remoteViews.setImageViewResource(R.id.icon, R.drawable.icon_off);
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}
}
