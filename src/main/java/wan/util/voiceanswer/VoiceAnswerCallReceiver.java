/*
 * Receives phone-state broadcasts and, when a call rings with the feature on, decides whether to
 * start VoiceAnswerCallService. key_answer_target filters callers by the contact's starred flag:
 * "1" answers only contacts, "2" only non-contacts, "3" only starred contacts, and "0" answers
 * every call. A filtered-out call gets the ringer silenced for the configured delay and then
 * restored, with no answer.
 */
package wan.util.voiceanswer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

public class VoiceAnswerCallReceiver extends BroadcastReceiver {
	public int previousRingerMode;

	/**
	 * Returns the starred column of the first matching contact, or -1 when there is no cursor or
	 * no row, so -1 means the number is not a contact.
	 */
	private int queryStarred(Context context, String phoneNumber) {
		Cursor phonesCursor = context.getContentResolver().query(
				Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, phoneNumber), new String[] {"starred"},
				null, null, null);
		if (phonesCursor != null) {
			int starred = -1;
			if (phonesCursor.moveToFirst()) {
				starred = phonesCursor.getInt(0);
			}
			phonesCursor.close();
			return starred;
		} else {
			return -1;
		}
	}

	/**
	 * Returns the mode in effect before the change so it can be restored later; -1 as input or
	 * output means nothing was changed.
	 */
	public int applyRingerMode(Context context, int ringerMode) {
		if ((context == null) || (ringerMode == -1)) {
			return -1;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			int savedRingerMode = audioManager.getRingerMode();
			audioManager.setRingerMode(ringerMode);
			return savedRingerMode;
		} else {
			return -1;
		}
	}

	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		// Assumes the broadcast carries the state extra.
		if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			boolean featureOn = prefs.getBoolean("key_answer_on", false);
			if (featureOn) {
				String target = prefs.getString("key_answer_target", context.getResources().getString(R.string.str_answer_target_default_value));
				if (!target.equals("0")) {
					int starred = queryStarred(context, phoneNumber);
					// Example: target "3" with an unstarred contact gives starred 0, which is
					// below 1, so the call is skipped.
					if ((target.equals("1") && starred == -1) || (target.equals("2") && starred >= 0)
							|| (target.equals("3") && starred < 1)) {
						if (prefs.getBoolean("key_answer_silent", true)) {
							this.previousRingerMode = applyRingerMode(context, AudioManager.RINGER_MODE_SILENT);
						}
						// The delay preference plus one, in milliseconds: a stored "2" gives 3000
						// ms. A non-numeric value throws NumberFormatException.
						int interval = 1000 * (1 + Integer.parseInt(prefs
								.getString("key_answer_delay",
										context.getResources().getString(R.string.str_answer_delay_default_value))));
						try {
							// Blocks the receiver's thread for the whole interval before the
							// ringer is restored.
							Thread.sleep(interval);
						} catch (InterruptedException e) {
						}
						if (prefs.getBoolean("key_answer_silent", true)) {
							applyRingerMode(context, this.previousRingerMode);
						}
						return;
					}
				}
				// Reached for target "0" and for every call the filter lets through.
				context.startService(new Intent(context, VoiceAnswerCallService.class));
			}
		}
	}
}
