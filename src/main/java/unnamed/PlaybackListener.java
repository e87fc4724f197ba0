package unnamed;

import android.media.MediaPlayer;

/**
 * The welcome video's completion listener once the user has left the intro (1): the message
 * sequence is not started again.
 */
public final class PlaybackListener implements MediaPlayer.OnCompletionListener {
    public final int id;

    /**
     * The id is stored as given; onCompletion acts the same for every value.
     */
    public PlaybackListener(int id) {
        this.id = id;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // 1: playback was stopped on purpose; nothing follows it.
    }
}
