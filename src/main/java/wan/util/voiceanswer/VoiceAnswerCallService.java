/*
 * Answers a ringing call, plays a spoken or beeped message to the caller and can then hang up.
 * onStart waits the configured delay, checking each second that the phone still rings.
 * handleIncomingCall then answers through the hidden telephony interface, falls back to simulated
 * headset-hook presses, and calls playAnnouncement. When the utterance completes or the beep timer
 * ends, onUtteranceCompleted schedules endCallByAllMeans and handleUtteranceDone, which restores
 * the volume and stops the service. onCreate silences the ringer and raises the call volume,
 * onDestroy restores both, and several static fields are shared with static helpers such as
 * updateWidget.
 */
package wan.util.voiceanswer;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

public class VoiceAnswerCallService extends Service implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener {
	/**
	 * Holds the answer-delay timer, is replaced by the hang-up timer in onUtteranceCompleted, and
	 * is cancelled in onDestroy.
	 */
	CountDownTimer timer;

	PhoneStateListener callStateListener;

	/**
	 * Static so updateWidget can read it; it is set in onCreate, so updateWidget must not run
	 * before an instance has been created.
	 */
	static SharedPreferences prefs;

	static Context appContext = null;

	TextToSpeech tts = null;

	/**
	 * Selects the TTS path or the SoundPool beep path in onCreate and playAnnouncement.
	 */
	boolean useTts = true;

	/**
	 * Loaded from tenths stored in preferences; see loadSpeechRate.
	 */
	float speechRate = 1.0F;

	float pitch = 1.0F;

	static boolean headsetConnected = false;

	boolean answerEnabled = true;

	boolean serviceActive = true;

	/**
	 * When true, handleIncomingCall also plays the announcement before answering, in addition to
	 * after.
	 */
	static boolean speakOnConnect = false;

	Handler handler = new Handler();

	/**
	 * Sets the voice-call stream to a percentage of its maximum and returns the old percentage,
	 * or -1. For example, max 5 at 70% gives (int)(3.5 + 0.5) = 4.
	 */
	public static int setStreamVolumePercent(Context context, int volumePercent,
			boolean showUi) {
		if ((context == null) || (volumePercent == -1))
			return -1;

		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			int savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			// The old level as a truncated percent: 3 of 5 gives 60.
			int savedVolumePercent = (int) (100.0F * ((float) savedVolume / maxVolume));
			int newVolume = (int) (maxVolume * volumePercent * 0.01D + 0.5D);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVolume,
					showUi ? AudioManager.FLAG_PLAY_SOUND : 0);
			return savedVolumePercent;
		} else {
			return -1;
		}
	}

	/**
	 * Decremented on each tick by the timers in startBeepCountdown and speakAnnouncement.
	 */
	static int countdownSeconds = 0;

	int busySoundId;

	SoundPool soundPool;

	static int speechCountdownSeconds = 0;

	static AudioManager audioManager = null;

	/**
	 * Updated by the call-state listener from onCreate: true while ringing or off-hook.
	 * onUtteranceCompleted hangs up only when it is true.
	 */
	static boolean inCall = false;

	/**
	 * Ringer mode before onCreate silenced it, restored in onDestroy; -1 means there is nothing to
	 * restore.
	 */
	public int savedRingerMode;

	/**
	 * Call-stream volume percent before raiseVolumeForTts; -1 when no change was made.
	 */
	public int savedVolumePercent;

	/**
	 * Turns the speakerphone on only if it is not on already.
	 */
	private void enableSpeakerphone(Context context) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (!audioManager.isSpeakerphoneOn()) {
			audioManager.setSpeakerphoneOn(true);
		}
	}

	/**
	 * The same widget refresh as in VoiceAnswerBackService, but it reads the static prefs field.
	 */
	public static void updateWidget(Context context, boolean forceOn) {
		Intent intent = new Intent("wan.util.voiceanswer.ACTION_CLICK");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		ComponentName widget = new ComponentName(context,
				VoiceAnswerWidget1x1.class);
		RemoteViews updateViews = new RemoteViews(context.getPackageName(),
				R.layout.answer_widget1x1);
		updateViews.setOnClickPendingIntent(R.id.icon, pendingIntent);

		boolean featureOn = prefs.getBoolean("key_answer_on", false);

		if ((featureOn) || (forceOn)) {
			updateViews.setImageViewResource(R.id.icon, R.drawable.icon_on);
		} else {
			updateViews.setImageViewResource(R.id.icon, R.drawable.icon_off);
		}
		widgetManager.updateAppWidget(widget, updateViews);
	}

	/**
	 * Tries the reflective answer first; any exception falls through to the key-event method, and
	 * that method's own failures are ignored.
	 */
	private void handleIncomingCall(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// If the call already ended or was picked up, there is nothing to answer.
		if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_RINGING) {
			stopSelf();
		} else {
			if (speakOnConnect)
				playAnnouncement();

			try {
				answerViaTelephony(context);
			} catch (Exception e) {
				try {
					sendAnswerKeyEvents(context);
				} catch (Exception ex) {
				}
			}

			// The speakerphone is set after answering and before the announcement starts.
			if (prefs.getBoolean("key_answer_speakerphone", false)) {
				enableSpeakerphone(context);
			}

			playAnnouncement();
		}
	}

	/**
	 * Sends a headset-plug broadcast to registered receivers only, with state 1 for plugged and 0
	 * for unplugged and a microphone flag; any exception from sending is swallowed.
	 */
	private void broadcastHeadsetState(Context context, int state) {
		Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
		intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		intent.putExtra("state", state);
		intent.putExtra("microphone", 1);
		intent.putExtra("name", "Headset");
		try {
			context.sendOrderedBroadcast(intent, "android.permission.CALL_PRIVILEGED");
		} catch (Exception e) {
		}
	}

	/**
	 * With no headset reported, a plugged event is sent before the hook press and an unplugged
	 * event after it, so the press is delivered while a headset is reported.
	 */
	private void sendAnswerKeyEvents(Context context) {
		if (!VoiceAnswerHeadsetReceiver.headsetConnected) {
			broadcastHeadsetState(context, 1);
		}

		Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		// Down and up are both needed to form one press.
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
		downIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
		try {
			context.sendOrderedBroadcast(downIntent, "android.permission.CALL_PRIVILEGED");
		} catch (Exception e) {
		}

		Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
		upIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
		try {
			context.sendOrderedBroadcast(upIntent, "android.permission.CALL_PRIVILEGED");
		} catch (Exception e) {
		}

		if (!VoiceAnswerHeadsetReceiver.headsetConnected) {
			broadcastHeadsetState(context, 0);
		}
	}

	/**
	 * Finds the hidden getITelephony method on the TelephonyManager's runtime class, makes it
	 * accessible and casts its result to TelephonyControl, then silences the ringer before
	 * answering. Any reflection failure or ClassCastException sends handleIncomingCall to the
	 * key-event fallback.
	 */
	private void answerViaTelephony(Context context) throws ClassNotFoundException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		Method methodGetITelephony = Class.forName(tm.getClass().getName())
				.getDeclaredMethod("getITelephony");
		methodGetITelephony.setAccessible(true);

		com.internal.phone.telephony.TelephonyControl telephonyService = (com.internal.phone.telephony.TelephonyControl) methodGetITelephony
				.invoke(tm);
		telephonyService.silenceRinger();
		telephonyService.answerRingingCall();
	}

	/**
	 * The same reflective lookup, used here to end the active call.
	 */
	private void endCallViaTelephony(Context context)
			throws ClassNotFoundException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		Method methodGetITelephony = Class.forName(tm.getClass().getName()).getDeclaredMethod("getITelephony");
		methodGetITelephony.setAccessible(true);

		com.internal.phone.telephony.TelephonyControl telephonyService = (com.internal.phone.telephony.TelephonyControl) methodGetITelephony.invoke(tm);
		telephonyService.endCall();
	}

	/**
	 * The same press sequence as sendAnswerKeyEvents, sent here while the call is active.
	 */
	private void sendEndCallKeyEvents(Context context) {
		if (!VoiceAnswerHeadsetReceiver.headsetConnected) {
			broadcastHeadsetState(context, 1);
		}

		Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		downIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		try {
			context.sendOrderedBroadcast(downIntent, "android.permission.CALL_PRIVILEGED");
		} catch (Exception e) {
		}

		Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		upIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

		try {
			context.sendOrderedBroadcast(upIntent, "android.permission.CALL_PRIVILEGED");
		} catch (Exception e) {
		}

		if (!VoiceAnswerHeadsetReceiver.headsetConnected) {
			broadcastHeadsetState(context, 0);
		}
	}

	/**
	 * Runs both methods in turn and ignores the failures of each; it relies on appContext, which
	 * onCreate sets.
	 */
	private void endCallByAllMeans() {
		try {
			endCallViaTelephony(appContext);
		} catch (Exception e) {
		}

		try {
			sendEndCallKeyEvents(appContext);
		} catch (Exception e) {
		}
	}

	/**
	 * The same as the receiver's helper: it returns the previous mode, or -1 when nothing was
	 * changed.
	 */
	public int applyRingerMode(Context context, int ringerMode) {
		if ((context == null) || (ringerMode == -1)) {
			return -1;
		}

		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			int savedRingerMode = audioManager.getRingerMode();
			audioManager.setRingerMode(ringerMode);
			return savedRingerMode;
		} else {
			return -1;
		}
	}

	public void reloadSettings() {
		loadAnswerEnabled();
		loadSpeechRate();
		loadPitch();
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Reacts only to the announcement's utterance id A2DP_Vol. It speaks an empty A2DP_END
	 * utterance with QUEUE_FLUSH to cut off queued speech, restores the saved volume and stops the
	 * service.
	 */
	public void handleUtteranceDone(String id) {
		if ((this.useTts) && (id.equalsIgnoreCase("A2DP_Vol"))) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "A2DP_END");
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_VOICE_CALL));

			try {
				this.tts.speak("", TextToSpeech.QUEUE_FLUSH, params);
			} catch (Exception e) {
				Toast.makeText(
						appContext,
						getResources().getString(R.string.str_tts_fail),
						Toast.LENGTH_LONG).show();
			}
			if (this.savedVolumePercent != -1) {
				setStreamVolumePercent(this, this.savedVolumePercent, false);
			}
			stopSelf();
		}
	}

	/**
	 * The preference holds tenths: 10 gives rate 1.0 and 15 gives 1.5, while the default 0 gives
	 * 0.0. loadPitch uses the same scale.
	 */
	public void loadSpeechRate() {
		int speechRateIndex = prefs.getInt("key_tts_speed", 0);
		this.speechRate = (float) (speechRateIndex / 10.0D);
	}

	public void loadPitch() {
		int pitchIndex = prefs.getInt("key_tts_pitch", 0);
		this.pitch = (float) (pitchIndex / 10.0D);
	}

	public void loadAnswerEnabled() {
		this.answerEnabled = prefs.getBoolean("key_answer_on", false);
	}

	public void playAnnouncement() {
		if (this.useTts) {
			speakAnnouncement();
		} else {
			startBeepCountdown();
		}
	}

	/**
	 * Returns the previous percent so onCreate can store it for restoring.
	 */
	public int raiseVolumeForTts() {
		int defaultTtsVolume = 70;

		// Volume is 100% with no headset and the stored config_tts_volume (70% by default) with
		// one.
		defaultTtsVolume = prefs.getInt("config_tts_volume", defaultTtsVolume);
		int configPercent = 0;
		if (!VoiceAnswerHeadsetReceiver.headsetConnected)
			configPercent = 100;
		else {
			configPercent = defaultTtsVolume;
		}

		return setStreamVolumePercent(this, configPercent, false);
	}

	public void onCreate() {
		super.onCreate();

		// Static context used by the timers and endCallByAllMeans; it refers to this service
		// instance.
		appContext = this;

		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		prefs.registerOnSharedPreferenceChangeListener(this);

		reloadSettings();

		if (this.useTts) {
			try {
				if (this.tts == null) {
					// TextToSpeech initializes asynchronously and calls onInit when ready;
					// speakAnnouncement relies on that setup.
					this.tts = new TextToSpeech(this, this);
				}
			} catch (Exception e) {
			}
		} else {
			// Beep path: up to 5 streams on the voice-call stream; busySoundId is played by
			// startBeepCountdown.
			this.soundPool = new SoundPool(5, AudioManager.STREAM_VOICE_CALL, 0);
			this.busySoundId = this.soundPool.load(appContext, R.raw.busy, 1);
		}

		if (prefs.getBoolean("key_answer_silent", true)) {
			this.savedRingerMode = applyRingerMode(appContext,
					AudioManager.RINGER_MODE_SILENT);
		}

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Keeps inCall current for onUtteranceCompleted; onDestroy removes it with LISTEN_NONE.
		telephonyManager.listen(this.callStateListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					VoiceAnswerCallService.inCall = false;
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					VoiceAnswerCallService.inCall = true;
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					VoiceAnswerCallService.inCall = true;
					break;
				}
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);

		// Runs after the ringer is silenced; onDestroy restores both.
		this.savedVolumePercent = raiseVolumeForTts();
	}

	public void onDestroy() {
		super.onDestroy();

		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}

		if ((this.useTts) && (this.tts != null)) {
			try {
				this.tts.stop();
				this.tts.shutdown();
			} catch (Exception e) {
			}
		}

		// Checks the same preference onCreate used before restoring the ringer.
		if (prefs.getBoolean("key_answer_silent", true)) {
			applyRingerMode(appContext, this.savedRingerMode);
		}

		// A saved value of -1 makes this call do nothing.
		setStreamVolumePercent(this, this.savedVolumePercent, false);

		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(this.callStateListener,
				PhoneStateListener.LISTEN_NONE);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * On success, uses TTS_LANG or the system language. If that language is unavailable, a failure
	 * toast shows only while the stored tts_check is below 2 and the count is then incremented, so
	 * the warning appears at most twice. If it is available, the default engine is tried and the
	 * language is set. On a failure status it returns before the completion listener is attached.
	 */
	public void onInit(int status) {
		boolean NOT_ENOUGH_ATTEMPTS = false;
		int NUM_ATTEMPTS = 0;
		int RETRY_LIMIT = 2;
		try {
			if (status == TextToSpeech.SUCCESS) {
				String DEFAULT_TTS_LANG_ID = prefs.getString("TTS_LANG", Locale.getDefault().getLanguage());
				Locale language = new Locale(DEFAULT_TTS_LANG_ID);
				// isLanguageAvailable returns a negative code when the language is missing or
				// unsupported.
				if (this.tts.isLanguageAvailable(language) < 0) {
					NUM_ATTEMPTS = prefs.getInt("tts_check", 0);
					NOT_ENOUGH_ATTEMPTS = NUM_ATTEMPTS < RETRY_LIMIT;
					if (NOT_ENOUGH_ATTEMPTS) {
						Toast.makeText(
								this,
								language.getDisplayLanguage() + " "
										+ getResources().getString(R.string.str_tts_fail),
								Toast.LENGTH_LONG).show();
					}
				} else {
					NUM_ATTEMPTS = 0;
					try {
						String engine = this.tts.getDefaultEngine();
						this.tts.setEngineByPackageName(engine);
					} catch (Exception e) {
					}
					this.tts.setLanguage(language);
				}
			} else {
				Toast.makeText(
						appContext,
						getResources().getString(R.string.str_tts_fail),
						Toast.LENGTH_LONG).show();
				return;
			}
		} catch (Exception e) {
		}

		if (NOT_ENOUGH_ATTEMPTS) {
			NUM_ATTEMPTS++;
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putInt("tts_check", NUM_ATTEMPTS);
			prefsEditor.commit();
		}

		// This listener drives the hang-up flow after speaking.
		this.tts.setOnUtteranceCompletedListener(this);

		loadSpeechRate();
		loadPitch();
	}

	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// Only the on/off flag is reloaded here; onInit reloads speed and pitch.
		if (key.equals("key_answer_on")) {
			loadAnswerEnabled();
			updateWidget(this, false);
		}
	}

	/**
	 * Uses the delay preference plus one second, so "3" gives a 4000 ms timer with a tick each
	 * second. If any tick finds the phone no longer ringing, the service stops; otherwise onFinish
	 * answers.
	 */
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		int delay = Integer.parseInt(prefs.getString("key_answer_delay",
				getResources().getString(R.string.str_answer_delay_default_value)));
		this.timer = new CountDownTimer((1 + delay) * 1000, 1000L) {
			public void onFinish() {
				VoiceAnswerCallService.this.handleIncomingCall(appContext);
			}

			public void onTick(long millis) {
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				if (tm.getCallState() != TelephonyManager.CALL_STATE_RINGING)
					VoiceAnswerCallService.this.stopSelf();
			}
		}.start();
	}

	/**
	 * Plays the busy sound after 3 seconds. Separately, after 6 seconds it reports completion by
	 * calling onUtteranceCompleted with a null id, which goes through the same check as a finished
	 * TTS utterance.
	 */
	public void startBeepCountdown() {
		countdownSeconds = 2;
		new CountDownTimer((1 + countdownSeconds) * 1000, 1000L) {
			public void onFinish() {
				soundPool.play(busySoundId, 1.0F, 1.0F, 0, 0, 1.0F);
			}

			public void onTick(long millis) {
				countdownSeconds -= 1;
			}
		}.start();
		speechCountdownSeconds = 5;
		new CountDownTimer((1 + speechCountdownSeconds) * 1000, 1000L) {
			public void onFinish() {
				onUtteranceCompleted(null);
			}

			public void onTick(long millis) {
				speechCountdownSeconds -= 1;
			}
		}.start();
	}

	/**
	 * Does nothing without a TTS engine. After 2 seconds it turns on the speakerphone if
	 * configured and speaks key_answer_text on the voice-call stream with utterance id A2DP_Vol,
	 * which handleUtteranceDone later matches; the text is also shown as a toast.
	 */
	public void speakAnnouncement() {
		if (this.tts != null) {
			this.tts.setSpeechRate(this.speechRate);
			this.tts.setPitch(this.pitch);

			final HashMap<String, String> params = new HashMap<String, String>();
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "A2DP_Vol");
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_VOICE_CALL));

			countdownSeconds = 1;
			new CountDownTimer((1 + countdownSeconds) * 1000, 1000L) {
				public void onFinish() {
					if (prefs.getBoolean("key_answer_speakerphone", false)) {
						enableSpeakerphone(appContext);
					}

					String ttstext = prefs.getString("key_answer_text",
							getResources().getString(R.string.str_tts_text));
					try {
						tts.speak(ttstext, TextToSpeech.QUEUE_FLUSH, params);
						Toast.makeText(appContext, ttstext, Toast.LENGTH_LONG)
								.show();
					} catch (Exception e) {
						Toast.makeText(appContext,
								getResources().getString(R.string.str_tts_fail), Toast.LENGTH_LONG).show();
					}
				}

				public void onTick(long millis) {
					countdownSeconds -= 1;
				}
			}.start();
		}
	}

	/**
	 * Hangs up only when TTS exists, key_answer_hangup is on (default true) and a call is ringing
	 * or off-hook; otherwise the service stops at once. The timer is built on the handler's
	 * thread, because CountDownTimer needs a looper. It waits key_answer_hangup_delay plus one
	 * second, ends the call and then restores the volume.
	 */
	public void onUtteranceCompleted(final String id) {
		if ((this.tts != null) && (prefs.getBoolean("key_answer_hangup", true)) && (inCall)) {
			this.handler.post(new Runnable() {
				public void run() {
					int delay = Integer.parseInt(prefs.getString("key_answer_hangup_delay",
							VoiceAnswerCallService.this.getResources().getString(R.string.str_answer_delay_default_value)));
					int seconds = 1 + delay;

					try {
						VoiceAnswerCallService.this.timer = new CountDownTimer(seconds * 1000, 1000L) {
							@Override
							public void onFinish() {
								VoiceAnswerCallService.this.endCallByAllMeans();
								VoiceAnswerCallService.this.handleUtteranceDone(id);
							}

							@Override
							public void onTick(long millisUntilFinished) {
							}
						}.start();
					} catch (Exception e) {
						VoiceAnswerCallService.this.endCallByAllMeans();
						VoiceAnswerCallService.this.handleUtteranceDone(id);
					}
				}
			});
		} else {
			stopSelf();
		}
	}
}
