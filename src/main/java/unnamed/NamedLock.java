/*
 * Holds the state of a lock on a resource named GLOBAL: a shared flag set to true, an atomic
 * reference count starting at 0, and volatile acquire and release times starting at 0.
 */
package unnamed;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

public final class NamedLock {
    public final String resourceName;
    public final AtomicInteger refCount = new AtomicInteger(0);
    public final boolean shared;
    public volatile long lastAcquireTime = 0;
    public volatile long lastReleaseTime = 0;

    public NamedLock() {
        if (TextUtils.isEmpty("GLOBAL")) {
            throw new IllegalArgumentException("resourceName cannot be empty or null!");
        }
        this.resourceName ="GLOBAL";
        this.shared = true;
    }
}
