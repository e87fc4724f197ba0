package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Timer;

public final class CrashReportLifecycle implements Application.ActivityLifecycleCallbacks {
  /**
   * The counters only grow; the foreground check compares them instead of tracking a single count.
   */
  public static int pauseCount;
  public static int resumeCount;
  public static Timer timer;
  
  @Override
  public final void onActivityCreated(Activity activity, Bundle bundle) {}
  
  @Override
  public final void onActivityDestroyed(Activity activity) {}
  
  @Override
  public final void onActivityPaused(Activity activity) {
    pauseCount++;
  }
  
  @Override
  public final void onActivityResumed(Activity activity) {
    resumeCount++;
    // Coming back to the foreground cancels a pending close scheduled on stop.
    Timer timer = CrashReportLifecycle.timer;
    if (timer != null)
      timer.cancel(); 
  }
  
  @Override
  public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
  
  @Override
  public final void onActivityStarted(Activity activity) {
    Timer timer = CrashReportLifecycle.timer;
    if (timer != null)
      timer.cancel(); 
  }
  
  @Override
  public final void onActivityStopped(Activity activity) {
    // With no activity in the foreground and a crash report pending, close the task after five minutes.
    if (resumeCount > pauseCount || !PreferenceStore.getBoolean("pending_custom_crash_report", false))
      return; 
    // An earlier Timer is cancelled before a new one replaces the field, so two stops in a row
    // leave only one timer running.
    if (timer != null)
      timer.cancel();
    timer = new Timer();
    CrashReportTask crashReportTask = new CrashReportTask(activity);
    // 300000 ms is 5 minutes.
    timer.schedule(crashReportTask, 300000L);
  }
}
