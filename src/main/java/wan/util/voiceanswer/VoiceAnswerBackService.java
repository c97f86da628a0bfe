/*
 * Background service that keeps the auto-answer feature in step with preferences. On creation it
 * loads key_answer_on, listens for preference changes and registers VoiceAnswerHeadsetReceiver for
 * wired and Bluetooth headset broadcasts. Each start asks VoiceAnswerNotifier to schedule while
 * the feature is on. A change to key_answer_on reloads the flag, refreshes the home-screen widget
 * icon and reschedules, and onDestroy removes both registrations made in onCreate.
 */
package wan.util.voiceanswer;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

public class VoiceAnswerBackService extends Service implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	SharedPreferences prefs;

	boolean answerOn = true;

	VoiceAnswerNotifier scheduler;

	VoiceAnswerHeadsetReceiver headsetReceiver = null;

	/**
	 * Rebuilds the 1x1 widget: tapping the icon sends the ACTION_CLICK broadcast, and the icon
	 * shows icon_on when the stored flag or forceOn is true, otherwise icon_off.
	 */
	public static void updateWidget(Context context, boolean forceOn) {
		Intent intent = new Intent("wan.util.voiceanswer.ACTION_CLICK");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		ComponentName widget = new ComponentName(context, VoiceAnswerWidget1x1.class);
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.answer_widget1x1);
		updateViews.setOnClickPendingIntent(R.id.icon, pendingIntent);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean featureOn = prefs.getBoolean("key_answer_on", false);

		if ((featureOn) || (forceOn)) {
			updateViews.setImageViewResource(R.id.icon, R.drawable.icon_on);
		} else {
			updateViews.setImageViewResource(R.id.icon, R.drawable.icon_off);
		}
		widgetManager.updateAppWidget(widget, updateViews);
	}

	/**
	 * Defaults to false, so an unset preference means the feature is off.
	 */
	public void loadSettings() {
		this.answerOn = this.prefs.getBoolean("key_answer_on", false);
	}

	void startScheduler() {
		this.scheduler.scheduleAnswer();
	}

	public void restartScheduler() {
		startScheduler();
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();

		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		loadSettings();
		this.prefs.registerOnSharedPreferenceChangeListener(this);

		// The scheduler has to exist before onStartCommand or a preference change reaches
		// startScheduler.
		this.scheduler = new VoiceAnswerNotifier(this);

		this.headsetReceiver = new VoiceAnswerHeadsetReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		intentFilter.addAction("android.bluetooth.headset.action.STATE_CHANGED");
		if (this.headsetReceiver != null) {
			registerReceiver(this.headsetReceiver, intentFilter);
		}
	}

	public void onDestroy() {
		unregisterReceiver(this.headsetReceiver);
		this.prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Other keys are ignored; restartScheduler runs whether the flag became true or false.
		if (key.equals("key_answer_on")) {
			loadSettings();
			updateWidget(this, false);
			restartScheduler();
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Scheduling happens only when the flag was on at the last load.
		if (this.answerOn) {
			startScheduler();
		}

		// The system restarts the service after killing it, with a null intent.
		return START_STICKY;
	}
}
