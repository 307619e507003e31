/*
 * Starts the signature launcher on demand and keeps one low-priority daemon watchdog thread that
 * stops it once it has stayed idle past a deadline. Each StartSignatureLauncher call moves the
 * deadline to now plus 15 minutes, starts the watchdog on first use and starts the launcher if it
 * is not running. The in-use flag set through SetSignatureLauncherInUse blocks any stop while work
 * is in progress.
 */
package de.zenlatro.bea;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.ZenlatroException;
import de.zenlatro.core.helper.MyCalendar;

public class ScheduledSignatureLauncher {
  static class SignatureWatchDog implements Runnable {

    private volatile boolean m_stop = false;

    @Override
    public void run() {
      while (!m_stop) {
        synchronized (this) {
          try {
            long wait_time = GetStopTimeSpanInSeconds() * 1000L;
            // Waits 901 seconds (the 900-second span plus one) or until notified. Example: a start
            // at time 0 sets the deadline to 900, and the first wake at 901 stops an idle
            // launcher. A call at 600 moves the deadline to 1500, so the wake at 901 does nothing
            // and the stop comes at about 1802.
            this.wait(wait_time + 1000L);
            CheckStopSignatureLauncher();
          } catch (java.lang.InterruptedException e) { // in this case a Notify() arrived
          }
        }
      }
      LogHelper.Log1("ScheduledSignatureLauncher: Signature Watchdog end");
    }

    
    protected void Stop() {
      // The flag is set before notify, so the woken thread runs one more check and then leaves the
      // loop.
      m_stop = true;
      synchronized (this) {
        this.notify();
      }
    }
  }
  
  private static int GetStopTimeSpanInSeconds(){
    return 15*60;
  }
  
  

  /**
   * Only StartWatchDog assigns this field, so once a watchdog is created it is not replaced.
   */
  private static SignatureWatchDog m_signatureWatchDog = null;
  static volatile MyCalendar m_next_stop_time = MyCalendar.End();
  
  static volatile boolean m_signature_launcher_in_use = false;

  private static synchronized void StartWatchDog() {
    // Synchronized, so two threads calling this at once start one watchdog.
    if (m_signatureWatchDog == null) {
      m_signatureWatchDog = new SignatureWatchDog();
      Thread my_thread = new Thread(m_signatureWatchDog);
      my_thread.setPriority(Thread.MIN_PRIORITY);
      my_thread.setDaemon(true);
      my_thread.setName("Signature Watchdog");
      my_thread.start();
      LogHelper.Log1("ScheduledSignatureLauncher: Manager Watchdog start");
    }
  }

  static void CheckStopSignatureLauncher() {
    if (m_signature_launcher_in_use) { // still in use, the next stop time must be set on end of call
      return;
    }
    if (!SignatureLauncher.IsLauncherRunning()) // no need to stop a stopped launcher
      return;
    if (MyCalendar.currentDateTime().After(m_next_stop_time)) {
      StopSignatureLauncher();
      LogHelper.Log1("stopped at: " + MyCalendar.currentDateTime().GetZeitSekunden());
    }
  }

  public static void SetSignatureLauncherInUse(boolean used) {
    m_signature_launcher_in_use = used;
  }

  public static void StopSignatureLauncher() {
    if (SignatureLauncher.IsLauncherRunning()) {
      SignatureLauncher.StopLauncher();
    }
  }

  public static void StartSignatureLauncher() throws ZenlatroException {
    // The deadline is set before the watchdog starts, so the watchdog's first check compares
    // against a fresh time.
    SetLastCall();
    StartWatchDog();     // set watchdog
    if (!SignatureLauncher.IsLauncherRunning()) {
      SignatureLauncher.StartLauncher();
    }
  }

  public static void SetLastCall() {
    m_next_stop_time = MyCalendar.currentDateTime().AddSeconds(GetStopTimeSpanInSeconds());
    LogHelper.Log1("ScheduledSignatureLauncher: next stop "+m_next_stop_time.GetZeitSekunden());
  }

  public static boolean IsLauncherRunning() {
    return SignatureLauncher.IsLauncherRunning();
  }

  
  public static void RetryStartOnlyOnce() {
    try{
      ScheduledSignatureLauncher.StartSignatureLauncher();
    } catch(ZenlatroException e){
      LogHelper.Error("Erneuter Start des SignatureLauncher fehlgeschlagen",e);
    }    
  }

}
