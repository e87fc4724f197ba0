/*
 * Handles a MediaPlayer playback error by logging both codes, then stopping, resetting and
 * releasing the player so it cannot be used again.
 */
package unnamed;

import android.media.MediaPlayer;
import android.util.Log;

public final class BeepErrorListener implements MediaPlayer.OnErrorListener {

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.w("B5", "Failed to beep " + what + ", " + extra);
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        // Returning true marks the error as handled, so MediaPlayer does not also call its
        // completion listener.
        return true;
    }
}
