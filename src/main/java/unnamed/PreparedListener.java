/*
 * Once the welcome video is prepared, it posts CallbackRunnable 20 with the activity and its
 * message texts to the UI thread, so the start runs there wherever the callback arrives.
 */
package unnamed;

import android.media.MediaPlayer;

import com.ibm.security.verifyapp.activities.WelcomeActivity;

/** WelcomeActivity's intro video is ready: CallbackRunnable 20 starts it and the messages. */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final WelcomeActivity activity;
    public final String[] messages;

    public PreparedListener(WelcomeActivity activity, String[] messages) {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        activity.runOnUiThread(new CallbackRunnable(20, activity, messages));
    }
}
