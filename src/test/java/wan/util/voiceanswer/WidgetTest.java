/*
 * Covers VoiceAnswerWidget1x1 and VoiceAnswerBackService. A click broadcast toggles the stored
 * switch, starts or stops the back service and swaps the widget icon. The running back service
 * posts notification 1, summing up the settings, while the switch is on and cancels it when the
 * switch is off, and a boot broadcast restarts the service. Notification changes are checked after
 * whole seconds of main-looper time.
 */
package wan.util.voiceanswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Back service, status notification and boot; widget. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
  private Application app;
  private SharedPreferences prefs;
  private NotificationManager notifications;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    prefs = PreferenceManager.getDefaultSharedPreferences(app);
    notifications = app.getSystemService(NotificationManager.class);
  }

  private void idleFor(int seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  @Test
  public void tapTogglesFeatureServiceAndIcon() {
    // A placed widget instance is needed so the click's update has a view to read the icon from.
    int id = shadowOf(AppWidgetManager.getInstance(app))
        .createWidget(VoiceAnswerWidget1x1.class, R.layout.answer_widget1x1);
    ComponentName back = new ComponentName(app, VoiceAnswerBackService.class);

    // The switch starts false, so the first click turns it on and the second turns it off.
    app.sendBroadcast(new Intent("wan.util.voiceanswer.ACTION_CLICK"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(true, prefs.getBoolean("key_answer_on", false));
    assertEquals(back, shadowOf(app).getNextStartedService().getComponent());
    ImageView icon = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.icon);
    assertEquals(R.drawable.icon_on, shadowOf(icon.getDrawable()).getCreatedFromResId());

    app.sendBroadcast(new Intent("wan.util.voiceanswer.ACTION_CLICK"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(false, prefs.getBoolean("key_answer_on", true));
    assertEquals(back, shadowOf(app).getNextStoppedService().getComponent());
    icon = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.icon);
    assertEquals(R.drawable.icon_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void backServicePostsAndCancelsNotification() {
    prefs.edit().putString("key_answer_delay", "5").putString("key_answer_target", "3")
        .putString("key_answer_text", "Busy now").commit();
    ServiceController<VoiceAnswerBackService> controller =
        Robolectric.buildService(VoiceAnswerBackService.class).create().startCommand(0, 1);

    prefs.edit().putBoolean("key_answer_on", true).commit();
    idleFor(1);
    // The notification is absent after 1 s and present after 2 s, so the service picks up the
    // switched-on value within that second.
    assertNull(shadowOf(notifications).getNotification(1));
    idleFor(1);
    Notification notification = shadowOf(notifications).getNotification(1);
    // The title joins the switch, the delay in seconds and the target name with slashes; the text
    // is the stored answer text, and tapping opens the settings screen.
    assertEquals("On/5 s/Starred", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("Busy now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(new ComponentName(app, VoiceAnswerConfigActivity.class),
        shadowOf(notification.contentIntent).getSavedIntent().getComponent());

    prefs.edit().putBoolean("key_answer_on", false).commit();
    idleFor(2);
    assertNull(shadowOf(notifications).getNotification(1));
    controller.destroy();
  }

  @Test
  public void bootRestoresNotificationAndBackService() {
    // Only the switch is set here, so the title shows the defaults: a 3 s delay and target
    // Everyone.
    prefs.edit().putBoolean("key_answer_on", true).commit();
    // A boot broadcast with the feature on starts the back service, which posts the notification
    // within 2 s.
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(new ComponentName(app, VoiceAnswerBackService.class),
        shadowOf(app).getNextStartedService().getComponent());
    idleFor(2);
    assertEquals("On/3 s/Everyone", shadowOf(notifications).getNotification(1).extras
        .getCharSequence(Notification.EXTRA_TITLE).toString());
  }
}
