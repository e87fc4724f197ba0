/*
 * When the intro video fails, it hides the video and blank views and shows the still image for the
 * current message index. It then runs three fixed welcome messages from index 0.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.View;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.activities.WelcomeActivity;

/**
 * WelcomeActivity's intro video cannot play: the still images take its place, and the messages
 * run as they would with the video.
 */
public final class ErrorListener implements MediaPlayer.OnErrorListener {
    public final WelcomeActivity activity;

    public ErrorListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        activity.videoView.setVisibility(View.GONE);
        activity.blankView.setVisibility(View.GONE);
        // messageIndex must be a valid index into sequenceImages, or this line throws.
        activity.introImage.setImageResource(activity.sequenceImages[activity.messageIndex]);
        activity.introImage.setVisibility(View.VISIBLE);
        String[] messages = { activity.getString(R.string.welcome_sign_in), activity.getString(R.string.welcome_bad_guys_label), activity.getString(R.string.welcome_multiple_accounts_label)};
        activity.showMessageSequence(activity.messageView, messages, 0);
        // Returning true marks the error handled, so MediaPlayer does not also call the completion
        // listener that would restart the video.
        return true;
    }
}
