/*
 * Exercises the incoming-call path. A PHONE_STATE broadcast for a ringing call either starts
 * VoiceAnswerCallService or, for a caller the stored target rule skips, silences the ringer for a
 * while and restores it. The started service silences the ringer, raises voice-call volume and
 * sends a headset-hook press to answer. Once off-hook it speaks the stored text, then sends
 * another press to hang up, stops itself and restores volume, with the ringer restored on destroy.
 * Each test primes preferences, sends the broadcast through ring, drives time on the main looper
 * with idleFor and reads results from the shadows.
 */
package wan.util.voiceanswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** Answering a call, skipped callers, headset tracking. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
  private Application app;
  private SharedPreferences prefs;
  private AudioManager audio;
  private TelephonyManager phone;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    prefs = PreferenceManager.getDefaultSharedPreferences(app);
    // Feature on, with answer and hang-up delays of "0" seconds, which the timings asserted in the
    // tests below assume.
    prefs.edit().putBoolean("key_answer_on", true).putString("key_answer_delay", "0")
        .putString("key_answer_hangup_delay", "0").commit();
    audio = app.getSystemService(AudioManager.class);
    audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    // A volume of 3 that is neither 0 nor the maximum, so the restore checks can see it come back.
    audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
    phone = app.getSystemService(TelephonyManager.class);
    TestContacts.register();
    // The headset flag is static and outlives each test, so it is reset here.
    VoiceAnswerHeadsetReceiver.headsetConnected = false;
  }

  // Android's PHONE_STATE broadcast for a ringing call from number.
  private Intent ring(String number) {
    // The shadow call state is set first, so code that reads TelephonyManager during the broadcast
    // sees the ringing number.
    shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
    Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
        .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    app.sendBroadcast(intent);
    shadowOf(Looper.getMainLooper()).idle();
    // Idling runs the receiver; the returned intent is taken off the shadow's queue and is null
    // when no service was started.
    return shadowOf(app).getNextStartedService();
  }

  private void idleFor(int seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  private List<Integer> hookEvents() {
    List<Integer> actions = new ArrayList<>();
    // Every media-button broadcast must carry KEYCODE_HEADSETHOOK; one press yields ACTION_DOWN
    // then ACTION_UP, so 2 entries mean one press and 4 mean two.
    for (Intent intent : shadowOf(app).getBroadcastIntents()) {
      if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, event.getKeyCode());
        actions.add(event.getAction());
      }
    }
    return actions;
  }

  @Test
  public void answersSpeaksHangsUpAndRestores() {
    prefs.edit().putString("key_answer_target", "0").putBoolean("key_answer_speakerphone", true)
        .putString("key_answer_text", "Call me later").putInt("key_tts_speed", 15)
        .putInt("key_tts_pitch", 8).commit();
    Intent started = ring("5550101");
    assertEquals(new ComponentName(app, VoiceAnswerCallService.class), started.getComponent());

    ServiceController<VoiceAnswerCallService> controller =
        Robolectric.buildService(VoiceAnswerCallService.class, started).create().startCommand(0, 1);
    VoiceAnswerCallService service = controller.get();
    // The shadow engine does not call back on its own, so its init callback is fired by hand with
    // SUCCESS.
    shadowOf(service.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    int max = audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
    assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

    // One second in, the first press answers the call and the speakerphone is switched on.
    idleFor(1);
    assertEquals(List.of(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP), hookEvents());
    assertTrue(audio.isSpeakerphoneOn());

    // Marking the call off-hook lets the service go on to speak; 2 s later the text has been
    // spoken and no second press has been sent yet.
    shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550101");
    idleFor(2);
    assertEquals("Call me later", shadowOf(service.tts).getLastSpokenText());
    Bundle params = ReflectionHelpers.getField(service.tts, "mParams");
    // Stored speed 15 and pitch 8 reach the engine as 150 and 80, ten times each.
    assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
    assertEquals(80, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
    assertEquals(2, hookEvents().size());

    // The next second brings the hang-up press: the service stops itself and the voice-call volume
    // goes back to 3. The ringer mode and the call-state listener are only released by destroy.
    idleFor(1);
    assertEquals(4, hookEvents().size());
    assertTrue(shadowOf(service).isStoppedBySelf());
    assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    controller.destroy();
    assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    Map<?, ?> callStateListeners = ReflectionHelpers.getField(shadowOf(phone), "phoneStateRegistrations");
    assertTrue(callStateListeners.isEmpty());
  }

  @Test
  public void withoutHangUpStopsAfterSpeechAndRestores() {
    // With hang-up off, the service still stops after speaking, having sent only the answering
    // press.
    prefs.edit().putString("key_answer_target", "0").putBoolean("key_answer_hangup", false).commit();
    ServiceController<VoiceAnswerCallService> controller = Robolectric.buildService(
        VoiceAnswerCallService.class, ring("5550101")).create().startCommand(0, 1);
    VoiceAnswerCallService service = controller.get();
    shadowOf(service.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    idleFor(1);
    shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550101");
    idleFor(3);
    assertEquals(2, hookEvents().size());
    assertTrue(shadowOf(service).isStoppedBySelf());
    controller.destroy();
    assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
  }

  // Rings from number and tells whether the call service started; a skipped caller must hear
  // no ring for the delay + 1 s and get the ringer back.
  private boolean answers(String number) {
    // A watcher thread spins on the ringer mode while ring runs on the test thread, because the
    // skipped path both silences and restores the ringer before ring returns.
    AtomicBoolean silenced = new AtomicBoolean();
    AtomicBoolean ringing = new AtomicBoolean(true);
    Thread watcher = new Thread(() -> {
      while (ringing.get()) {
        if (audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
          silenced.set(true);
        }
        Thread.yield();
      }
    });
    watcher.start();
    long start = System.nanoTime();
    Intent started = ring(number);
    // Elapsed time of ring, which for a skipped caller includes the silent wait; with delay "0"
    // that must be at least 1000 ms.
    long millis = (System.nanoTime() - start) / 1000000;
    ringing.set(false);
    assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    if (started == null) {
      assertTrue("ring silenced", silenced.get());
      assertTrue("silenced for delay + 1 s", millis >= 1000);
    }
    return started != null;
  }

  @Test
  public void targetRuleDecidesWhoIsAnswered() {
    // Numbers are stored with separators and rung as bare digits, so the lookup has to match them
    // for the rules below to hold.
    TestContacts.add(app, "Ann", "555-0101", 0);
    TestContacts.add(app, "Bea", "555 0202", 1);
    // Target "1" answers only callers in contacts, "2" only callers not in contacts, and "3" only
    // starred contacts. Ann is in contacts but not starred, Bea is starred, and 5559999 is
    // unknown.
    prefs.edit().putString("key_answer_target", "1").commit();
    assertTrue(answers("5550101"));
    assertFalse(answers("5559999"));
    prefs.edit().putString("key_answer_target", "2").commit();
    assertFalse(answers("5550202"));
    assertTrue(answers("5559999"));
    prefs.edit().putString("key_answer_target", "3").commit();
    assertFalse(answers("5550101"));
    assertTrue(answers("5550202"));
    prefs.edit().putBoolean("key_answer_on", false).commit();
    // The result of ring is ignored; the queue must still hold no started service afterwards.
    ring("5550202");
    assertNull(shadowOf(app).getNextStartedService());
  }

  @Test
  public void headsetTrackedByBackServiceSetsCallVolume() {
    // Headset volume is a percentage of the maximum: 40 with a maximum of 15 gives (int)(6.0 +
    // 0.5) = 6.
    prefs.edit().putInt("config_tts_volume", 40).commit();
    ServiceController<VoiceAnswerBackService> back =
        Robolectric.buildService(VoiceAnswerBackService.class).create();
    // The back service registers the headset receiver, so plug broadcasts reach it only while that
    // service exists.
    app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(VoiceAnswerHeadsetReceiver.headsetConnected);

    // A call service created while a headset is connected sets the voice-call volume from
    // config_tts_volume rather than to the maximum seen in the first test.
    Robolectric.buildService(VoiceAnswerCallService.class).create();
    int max = audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
    assertEquals((int) (max * 0.4 + 0.5), audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

    app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(VoiceAnswerHeadsetReceiver.headsetConnected);
    back.destroy();
  }
}
