/*
 * Timer task that clears the pending crash-report preference and then finishes the given activity,
 * removing its task.
 */
package unnamed;

import android.app.Activity;

import java.util.TimerTask;

public final class CrashReportTask extends TimerTask {
  public final Activity activity;
  
  public CrashReportTask(Activity activity) {
    super();
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    PreferenceStore.putBoolean("pending_custom_crash_report", false);
    activity.finishAndRemoveTask();
  }
}
