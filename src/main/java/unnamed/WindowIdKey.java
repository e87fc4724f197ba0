/*
 * Map key that compares views by their window: two keys are equal when their views' WindowIds are
 * equal, and the hash follows the WindowId.
 */
package unnamed;

import android.view.View;
import android.view.WindowId;

public final class WindowIdKey {
    public final WindowId windowId;

    public WindowIdKey(View view) {
        // The view must be attached, since getWindowId returns null otherwise and both equals and
        // hashCode dereference the value.
        windowId = view.getWindowId();
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof WindowIdKey) && ((WindowIdKey) o).windowId.equals(this.windowId);
    }

    @Override
    public final int hashCode() {
        return this.windowId.hashCode();
    }
}
