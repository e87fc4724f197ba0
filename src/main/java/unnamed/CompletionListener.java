/*
 * Loops WelcomeActivity's intro video: when playback ends it restarts the video and starts the
 * message sequence again from index 0, with the messages it was built with.
 */
package unnamed;

import android.media.MediaPlayer;

import com.ibm.security.verifyapp.activities.WelcomeActivity;

/** WelcomeActivity's intro video has ended: it plays again with the messages from the first. */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final WelcomeActivity activity;
    public final String[] messages;

    public CompletionListener(WelcomeActivity activity, String[] messages) {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // Once the activity's videoView is null, nothing restarts.
        if (activity.videoView != null) {
            activity.videoView.start();
            activity.showMessageSequence(activity.messageView, messages, 0);
        }
    }
}
