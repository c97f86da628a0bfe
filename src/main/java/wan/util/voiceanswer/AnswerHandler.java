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
   * Every message, whatever its contents, triggers one poll tick; the context must be a
   * VoiceAnswerConfigActivity or the cast fails.
   */
  @Override
  public void handleMessage(Message msg)
  {
    ((VoiceAnswerConfigActivity) activity).onPollTick();
  }

}
