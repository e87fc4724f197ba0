/*
 * Attach listener that holds an ActivityContainer and ignores both window attach and detach
 * events, because both callbacks are empty.
 */
package unnamed;

import androidx.appcompat.widget.ContentFrameLayout;

public final class AttachListener implements ContentFrameLayout.OnAttachListener {
    public final ActivityContainer listener;

    public AttachListener(ActivityContainer activityContainer) {
        this.listener = activityContainer;
    }

    @Override
    public void onAttachedFromWindow() {
    }

    @Override
    public void onDetachedFromWindow() {
    }
}
