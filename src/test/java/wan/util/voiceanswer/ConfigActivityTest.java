package wan.util.voiceanswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1 settings screen, J2 sliders, J3 notice dialog. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
  private static final String[] KEYS = {"key_answer_on", "key_answer_target", "key_answer_delay",
      "key_answer_silent", "key_answer_speakerphone", "key_answer_hangup", "key_answer_hangup_delay",
      "key_answer_text", "key_tts_speed", "key_tts_pitch", "config_tts_volume", "key_answer_theme"};

  private SharedPreferences prefs;
  private ActivityController<VoiceAnswerConfigActivity> controller;
  private VoiceAnswerConfigActivity activity;

  @Before
  public void setUp() {
    Context context = RuntimeEnvironment.getApplication();
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit().putString("key_answer_theme", "1").commit();
    controller = Robolectric.buildActivity(VoiceAnswerConfigActivity.class).setup();
    activity = controller.get();
  }

  @After
  public void tearDown() {
    controller.pause().stop().destroy();
  }

  // Clicks the screen's row of the given preference, as a tap does.
  private void click(Preference preference) {
    ListView list = activity.getListView();
    ListAdapter adapter = list.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      if (adapter.getItem(i) == preference) {
        list.performItemClick(adapter.getView(i, null, list), i, i);
        return;
      }
    }
    throw new AssertionError("no row for " + preference);
  }

  private Preference byTitle(String title) {
    for (int i = 0; i < activity.getPreferenceScreen().getPreferenceCount(); i++) {
      Preference preference = activity.getPreferenceScreen().getPreference(i);
      if (title.equals(String.valueOf(preference.getTitle()))) {
        return preference;
      }
    }
    throw new AssertionError("no preference " + title);
  }

  @Test
  public void screenShowsEveryKeyAppliesThemeStartsServiceAndPolls() throws Exception {
    for (String key : KEYS) {
      assertNotNull(key, activity.findPreference(key));
    }
    assertEquals(R.style.MyBlackTheme, (int) shadowOf(activity).callGetThemeResId());
    assertEquals(new ComponentName(activity, VoiceAnswerBackService.class),
        shadowOf(activity).getNextStartedService().getComponent());

    CheckBoxPreference onBox = (CheckBoxPreference) activity.findPreference("key_answer_on");
    assertEquals(false, onBox.isChecked());
    prefs.edit().putBoolean("key_answer_on", true).commit();
    for (int i = 0; i < 50 && !onBox.isChecked(); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue("poll tick sets the box", onBox.isChecked());

    click(byTitle("Starred contacts"));
    assertEquals(new ComponentName(activity, VoiceAnswerListActivity.class),
        shadowOf(activity).getNextStartedActivity().getComponent());
  }

  private SeekBar bar(String key) {
    Preference preference = activity.findPreference(key);
    android.view.ViewGroup row = (android.view.ViewGroup) preference.getView(null, activity.getListView());
    return (SeekBar) ((android.view.ViewGroup) row.findViewById(R.id.seekBarPrefBarContainer)).getChildAt(0);
  }

  @Test
  public void slidersPersistAndShowTheirValue() {
    SeekBar speed = bar("key_tts_speed");
    assertEquals(9, speed.getProgress());
    speed.setProgress(14);
    assertEquals(15, prefs.getInt("key_tts_speed", 0));
    TextView speedText = ((android.view.View) speed.getParent().getParent()).findViewById(R.id.textViewPercent);
    assertEquals("X 1.5", speedText.getText().toString());

    SeekBar volume = bar("config_tts_volume");
    assertEquals(70, volume.getProgress());
    volume.setProgress(40);
    assertEquals(40, prefs.getInt("config_tts_volume", 0));
    TextView volumeText = ((android.view.View) volume.getParent().getParent()).findViewById(R.id.textViewPercent);
    assertEquals("40%", volumeText.getText().toString());
  }

  @Test
  public void noticeOpensDialog() {
    click(byTitle("Notice"));
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals(activity.getString(R.string.str_check_hardhware_summary),
        shadowOf(dialog).getMessage().toString());
  }
}
