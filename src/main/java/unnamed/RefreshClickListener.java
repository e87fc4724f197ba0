/*
 * Handles the account screen's refresh tap. While activity.ready is true, it clears the flag,
 * spins the button and requests the pending transaction. Taps during a fetch are ignored until
 * ready is set again.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.ibm.security.verifyapp.activities.ShowAccountActivity;

/** The account screen's refresh button (1): turns while the account's pending request is fetched. */
public final class RefreshClickListener implements View.OnClickListener {
    public final int id;
    public final ShowAccountActivity activity;
    public final Animation rotation;

    public RefreshClickListener(int id, ShowAccountActivity activity, Animation rotation) {
        this.id = id;
        this.activity = activity;
        this.rotation = rotation;
    }

    @Override
    public final void onClick(View v) {
        if (!activity.ready) {
            return;
        }
        // Cleared before the request, so a second tap cannot start another one.
        activity.ready = false;
        v.startAnimation(rotation);
        activity.requestTransactionToken();
    }
}
