/*
 * Settings screen that takes its theme from the stored "key_answer_theme" value before building
 * the preference list and starts VoiceAnswerBackService each time it is created. It keeps the
 * "key_answer_on" box in step with storage through a poll thread whose handler calls onPollTick.
 * The thread and handler are static, so one thread outlives a single instance: onCreate starts it
 * or resumes it, onPause and onResume pause and unpause it, and onDestroy halts it and clears the
 * field so the next onCreate starts a fresh one.
 */
package wan.util.voiceanswer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Settings screen and the app's start. It starts the background service and polls the stored
 * on/off switch, which the widget can change while the screen is open.
 */
public class VoiceAnswerConfigActivity extends PreferenceActivity
{
	SharedPreferences prefs;

	private static WanAds ads = null;

	private static PollingThread refreshTimer = null;
	private static Handler handler = null;

	// Called by AnswerHandler on each poll tick.
	public void onPollTick()
	{
		((CheckBoxPreference) findPreference("key_answer_on")).setChecked(prefs.getBoolean("key_answer_on", false));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Theme "0" is white and "1" is black; any other number keeps the manifest theme, and a
		// non-number throws. This must run before super.onCreate so the window is built with the
		// chosen theme.
		switch (Integer.parseInt(prefs.getString("key_answer_theme", "0")))
		{
		case 0:
			setTheme(R.style.MyWhiteTheme);
			break;
		case 1:
			setTheme(R.style.MyBlackTheme);
			break;
		}

		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.answer_preferences);

		ads = new WanAds(this);

		startService(new Intent(this, VoiceAnswerBackService.class));

		if (refreshTimer == null)
		{
			handler = new AnswerHandler(this);
			refreshTimer = new PollingThread(handler, 1000);
			refreshTimer.start();
		}
		else
			refreshTimer.resumePolling();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (refreshTimer != null)
		{
			refreshTimer.halt();
			refreshTimer = null;
		}
		if (ads != null)
			ads.destroyAds();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (refreshTimer != null)
			refreshTimer.setPaused(true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (refreshTimer != null)
			refreshTimer.setPaused(false);
		if (ads != null)
			ads.showNextAd(this);
	}
}
