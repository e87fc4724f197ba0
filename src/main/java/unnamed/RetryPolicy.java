package unnamed;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Result callback of the screens SettingsActivity opens (5). Settings shows its values again in
 * onResume, so a result needs no handling here.
 */
public final class RetryPolicy implements ActivityResultCallback<ActivityResult> {

    public final int id;

    public RetryPolicy(int id) {
        this.id = id;
    }

    /**
     * Every result, OK or cancelled, is dropped whatever the id; the screen refreshes itself on
     * resume.
     */
    @Override
    public final void onActivityResult(ActivityResult result) {
    }
}
