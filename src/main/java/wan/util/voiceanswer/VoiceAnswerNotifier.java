/*
 * Shows or removes an ongoing notification with id 1 that sums up the answer settings, after a
 * delay of about two seconds run by a CountDownTimer. The no-argument scheduleAnswer reads the
 * on/off preference when the timer finishes, while the other takes the choice as an argument. If
 * starting the timer throws, the same show-or-cancel step runs at once.
 */
package wan.util.voiceanswer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

public class VoiceAnswerNotifier
{
  private NotificationManager notificationManager;
  private SharedPreferences preferences;
  private Context context;
  /**
   * Static, so all instances share it; each scheduleAnswer resets it to 1 before it sizes the
   * timer, and onTick decrements it.
   */
  private static int countdown;

  public VoiceAnswerNotifier(Context ctx)
  {
    this.context = ctx;
    notificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
  }

  private void showNotification()
  {
    Intent intent = new Intent(context, VoiceAnswerConfigActivity.class);
    // Tapping the notification opens the settings activity.
    PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(context.getApplicationContext());
    String ttsText = preferences.getString("key_answer_text", this.context
        .getResources().getString(R.string.str_tts_text));
    // The stored preference is a string index into the resource array; for example, "2" picks the
    // third entry. A value that is not a number makes parseInt throw.
    String modeShort = this.context.getResources().getStringArray(
        R.array.str_array_answer_delay)[Integer.parseInt(preferences
        .getString(
            "key_answer_delay",
            this.context.getResources().getString(
                R.string.str_answer_delay_default_value)))];
    String targetShort = this.context.getResources().getStringArray(
        R.array.str_array_answer_target_short)[Integer.parseInt(preferences
        .getString(
            "key_answer_target",
            this.context.getResources().getString(
                R.string.str_answer_target_default_value)))];

    // Being ongoing and not auto-cancelled, it stays until cancelNotification removes id 1. The
    // title joins the on label, the mode and the target with "/".
    Notification n = new NotificationCompat.Builder(context)
        .setWhen(0L)
        .setSmallIcon(R.drawable.noti)
        .setOngoing(true).setAutoCancel(false).setPriority(NotificationCompat.PRIORITY_MAX)
        .setContentIntent(pIntent)
        .setContentTitle(
            context.getString(R.string.str_answer_on_short) + "/" + modeShort
                + "/" + targetShort).setContentText(ttsText).build();

    notificationManager.notify(1, n);
  }

  private void cancelNotification()
  {
    notificationManager.cancel(1);
  }

  public void scheduleAnswer()
  {
    countdown = 1;

    try
    {

      // With countdown at 1 the timer lasts (1+1)*1000 = 2000 ms, ticking every 1000 ms. The
      // preference is read in onFinish, so a change made during the delay still counts.
      new CountDownTimer((countdown + 1) * 1000L, 1000)
      {

        @Override
        public void onFinish()
        {
          if (preferences.getBoolean("key_answer_on", false))
          {
            showNotification();
          } else
          {
            cancelNotification();
          }
        }

        @Override
        public void onTick(long arg0)
        {
          countdown--;

        }

      }.start();
    } catch (Exception e)
    {

      // This fallback skips the delay and applies the current preference straight away.
      if (preferences.getBoolean("key_answer_on", false))
      {
        showNotification();
      } else
      {
        cancelNotification();
      }
    }

  }

  public void scheduleAnswer(final boolean on)
  {
    countdown = 1;

    try
    {

      // The same 2000 ms delay applies, and the captured on flag replaces the preference lookup.
      new CountDownTimer((countdown + 1) * 1000L, 1000)
      {

        @Override
        public void onFinish()
        {
          if (on)
          {
            showNotification();
          } else
          {
            cancelNotification();
          }
        }

        @Override
        public void onTick(long arg0)
        {
          countdown--;

        }

      }.start();
    } catch (Exception e)
    {

      if (on)
      {
        showNotification();
      } else
      {
        cancelNotification();
      }
    }

  }
}
