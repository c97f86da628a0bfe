/*
 * Launches VoiceAnswerConfigActivity with the black theme stored and checks the screen. Every key
 * has a preference, the back service starts, and the poll thread copies a stored switch into its
 * box. Rows open the contacts list and the notice dialog, and the two slider kinds store and show
 * their values. Rows are clicked through the list adapter the way a tap would, and each test ends
 * by destroying the activity.
 */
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
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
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

/** Settings screen, sliders, notice dialog. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
  /**
   * Each key must have a preference somewhere on the screen; findPreference also searches nested
   * groups.
   */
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
    // Theme "1" is stored before launch because the activity reads it before building its window.
    prefs.edit().putString("key_answer_theme", "1").commit();
    controller = Robolectric.buildActivity(VoiceAnswerConfigActivity.class).setup();
    activity = controller.get();
  }

  @After
  public void tearDown() {
    // Destroying halts the static poll thread and clears it, so the next test's activity starts
    // its own thread instead of resuming one tied to this instance.
    controller.pause().stop().destroy();
  }

  // Clicks the screen's row of the given preference, as a tap does.
  private void click(Preference preference) {
    ListView list = activity.getListView();
    ListAdapter adapter = list.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      // Identity match: the adapter's item at a row is the preference object itself.
      if (adapter.getItem(i) == preference) {
        list.performItemClick(adapter.getView(i, null, list), i, i);
        return;
      }
    }
    throw new AssertionError("no row for " + preference);
  }

  private Preference byTitle(String title) {
    // Only top-level preferences are searched, so a title inside a nested screen is not found.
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
    // The poll thread posts from off the main thread, so the loop sleeps in real time and then
    // idles the main looper to run the handler. It gives up after 50 tries of 100 ms.
    for (int i = 0; i < 50 && !onBox.isChecked(); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue("poll tick sets the box", onBox.isChecked());

    click(byTitle("Starred contacts"));
    assertEquals(new ComponentName(activity, VoiceAnswerListActivity.class),
        shadowOf(activity).getNextStartedActivity().getComponent());
  }

  // Binds the slider's row as the list does, checks the shown progress, moves the bar and
  // checks what is stored and shown.
  private void moveSlider(String key, int shownProgress, int progress, int stored, String shown) {
    // getView with no row to reuse builds and binds a new row; the SeekBar is the first child of
    // its container.
    ViewGroup row = (ViewGroup) activity.findPreference(key).getView(null, activity.getListView());
    SeekBar bar = (SeekBar) ((ViewGroup) row.findViewById(R.id.seekBarPrefBarContainer)).getChildAt(0);
    assertEquals(shownProgress, bar.getProgress());
    // Setting progress fires the bar's listener, which stores the value and updates the text.
    bar.setProgress(progress);
    assertEquals(stored, prefs.getInt(key, 0));
    assertEquals(shown, ((TextView) row.findViewById(R.id.textViewPercent)).getText().toString());
  }

  @Test
  public void slidersPersistAndShowTheirValue() {
    // For speed, the stored value is progress + 1 and the text is the stored value over ten, so
    // progress 14 stores 15 and shows X 1.5. For volume, progress is stored as is and shown as a
    // percent.
    moveSlider("key_tts_speed", 9, 14, 15, "X 1.5");
    moveSlider("config_tts_volume", 70, 40, 40, "40%");
  }

  // The list hands a slider a row that another slider of its kind made.
  @Test
  public void sliderBindsARowMadeByAnotherSlider() {
    AttributeSet attrs = Robolectric.buildAttributeSet().build();
    ListView list = activity.getListView();
    // The speed row is handed to a fresh VoiceAnswerProgressFloat and the volume row to a fresh
    // VoiceAnswerVolume; the test passes if getView binds a row it did not build without throwing.
    View row = activity.findPreference("key_tts_speed").getView(null, list);
    new VoiceAnswerProgressFloat(activity, attrs).getView(row, list);
    row = activity.findPreference("config_tts_volume").getView(null, list);
    new VoiceAnswerVolume(activity, attrs).getView(row, list);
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
