/*
 * Resolves the launcher activity from the manifest at run time, so the test follows whatever
 * activity the manifest names, then walks the top-level preferences and draws the decor view. It
 * needs the launcher to be a PreferenceActivity, and NATIVE graphics mode so that drawing produces
 * real pixels.
 */
package wan.util.voiceanswer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: under Robolectric, launches the manifest's launcher activity as Android would,
 * prints each row of the settings screen and saves a picture of the window as
 * target/voiceanswer-start.png. Run it with: mvn -q test -Dtest=VoiceAnswerStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceAnswerStart {
  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The launch intent comes from the manifest's launcher entry; it is null when the manifest has
    // none.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    // setup runs create, start, post-create, resume and visible, and the looper is then idled so
    // posted work finishes before the screen is read.
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
    shadowOf(Looper.getMainLooper()).idle();

    PreferenceScreen screen = ((PreferenceActivity) activity).getPreferenceScreen();
    for (int i = 0; i < screen.getPreferenceCount(); i++) {
      Preference row = screen.getPreference(i);
      // Each row shows its summary by default. A list preference shows its chosen entry label, a
      // text preference its text, and the slider keys their stored int, 0 when unset.
      String shown = row.getSummary() == null ? "" : row.getSummary().toString();
      if (row instanceof ListPreference) {
        shown = String.valueOf(((ListPreference) row).getEntry());
      } else if (row instanceof EditTextPreference) {
        shown = ((EditTextPreference) row).getText();
      } else if (row.getKey() != null && row.getKey().matches("key_tts_.*|config_tts_volume")) {
        shown = String.valueOf(row.getSharedPreferences().getInt(row.getKey(), 0));
      }
      // Check-box rows get [x] or [ ] after the value.
      String box = row instanceof CheckBoxPreference
          ? (((CheckBoxPreference) row).isChecked() ? " [x]" : " [ ]") : "";
      System.out.println(row.getTitle() + ": " + shown + box);
    }

    View window = activity.getWindow().getDecorView();
    // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is zero.
    Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(picture));
    // The path is relative to the working directory, so a target folder must exist there; PNG is
    // lossless and ignores the quality of 100.
    try (FileOutputStream out = new FileOutputStream("target/voiceanswer-start.png")) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Picture of the window: target/voiceanswer-start.png");
  }
}
