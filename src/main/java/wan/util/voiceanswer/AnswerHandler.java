package wan.util.voiceanswer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class AnswerHandler extends Handler
{

  Context activity;

  AnswerHandler(Context activity)
  {
    this.activity = activity;
  }

  /**
   * Every message, whatever its contents, triggers one poll tick on a VoiceAnswerConfigActivity;
   * other contexts, such as the contacts list, have nothing to refresh.
   */
  @Override
  public void handleMessage(Message msg)
  {
    if (activity instanceof VoiceAnswerConfigActivity)
      ((VoiceAnswerConfigActivity) activity).onPollTick();
  }

}
