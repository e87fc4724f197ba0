/*
 * Runnable that does nothing for kind 0 and calls CrashlyticsWorker.c() for any other kind.
 */
package unnamed;

import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker;

public final class DelayedTask implements Runnable {
	public final int kind;
	public DelayedTask(int kind){
		this.kind = kind;
	}
	@Override
	public final void run() {
	switch(kind){
		case 0:
			// Nothing to run for this kind.
			return;
		default:
			CrashlyticsWorker.c();
		}
    }
}
