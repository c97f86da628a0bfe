/*
 * Runs a loop on its own thread that sleeps for interval milliseconds and then posts an empty
 * message (what = 0) to the given Handler, so each period delivers one tick on the handler's
 * thread. pause, resumePolling and halt change the shared flags under this thread's lock and
 * notify it to wake a waiting loop.
 */
package wan.util.voiceanswer;

import android.os.Handler;

/**
 * This thread will send a message back to the parent (UI) thread every
 * specified period, unless it is paused.
 */

public class PollingThread extends Thread
{
  Handler handler;
  int interval = 1000; // 1000 ms
  boolean running = true;
  boolean paused = false;

  public PollingThread(Handler handler, int interval)
  {
    this.handler = handler;
    this.interval = interval;
  }

  public void resumePolling()
  {
    setPaused(false);
  }

  public void setPaused(boolean paused)
  {
    synchronized (this)
    {
      this.paused = paused;
      notify();
    }
  }

  public void pause()
  {
    setPaused(true);
  }

  public void halt()
  {
    synchronized (this)
    {
      running = false;
      notify();
    }
  }

  public void run()
  {

    while (running)
    {

      try
      {
        Thread.sleep(interval);
      }
      catch (Exception e)
      {
      }

      if (paused)
      {
        try
        {
          synchronized (this)
          {
            // The flags are checked again under the lock so that a resume or halt arriving just
            // before wait() is not missed.
            if (paused && running)
              wait();
          }
        }
        catch (Exception e)
        {
        }
      }

      // callback
      handler.sendEmptyMessage(0);

    }

  }
}
