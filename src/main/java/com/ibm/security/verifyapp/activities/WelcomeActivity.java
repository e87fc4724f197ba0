/*
 * Shows the welcome screen: a bundled intro video, a sequence of fading text messages and a
 * connect-account button. onCreate binds the views and loads the video. onResume attaches error,
 * completion and prepared listeners, each given this activity, and the last two also get the
 * message array. onPause pauses playback, and onDestroy stops it and drops the reference.
 * showMessageSequence fades one message in and out and then calls itself for the next index until
 * the array is exhausted.
 */
package com.ibm.security.verifyapp.activities;

import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.transition.Explode;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.ibm.security.verifyapp.R;

import unnamed.ClickListener;
import unnamed.CompletionListener;
import unnamed.ErrorListener;
import unnamed.HtmlFormatter;
import unnamed.PreparedListener;

public class WelcomeActivity extends AppCompatActivity {

    public static final int START_INDEX = 0;

    public TextView messageView;
    public ImageView introImage;
    public VideoView videoView;
    public View blankView;
    public int messageIndex = 0;
    public final int[] sequenceImages = {
        R.drawable.welcomesequence1, R.drawable.welcomesequence2, R.drawable.welcomesequence3
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, or Android throws,
        // so the Explode exit transition is set up first.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        getWindow().setExitTransition(new Explode());
        setContentView(R.layout.activity_welcome);
        Button connectAccountButton = (Button)findViewById(R.id.button_welcome_connect_account);
        videoView = (VideoView)findViewById(R.id.videoview_welcome_intro);
        introImage = (ImageView)findViewById(R.id.imageview_welcome_intro);
        messageView = (TextView)findViewById(R.id.textview_welcome_messages);

        connectAccountButton.setOnClickListener(new ClickListener(this, 14));
        videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE); //Prevent audio from videoview from pausing others
        // Points the player at the raw resource welcome_animation inside this app's own package.
        Uri vUri = Uri.parse("android.resource://" + this.getPackageName() +  "/raw/welcome_animation");
        videoView.setVideoURI(vUri);
        videoView.setZOrderOnTop(false);
        videoView.getHolder().setFormat(PixelFormat.TRANSPARENT);

        MediaController mediaController = new MediaController(this);
        mediaController.setMediaPlayer(videoView);

        blankView = findViewById(R.id.view_blank);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Stops playback before releasing the view; setting the field to null is why onPause
        // checks for null.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Strings are read again on every resume, so the listeners get text from the current
        // resources; the array order is the display order, index 0 first.
        String[] messages = { getString(R.string.welcome_sign_in), getString(R.string.welcome_bad_guys_label), getString(R.string.welcome_multiple_accounts_label)};
        videoView.setOnErrorListener(new ErrorListener(this));
        videoView.setOnCompletionListener(new CompletionListener(this, messages));
        videoView.setOnPreparedListener(new PreparedListener(this, messages));
    }

    /**
     * tv is the target view, m the messages and mi the index to show; mi must stay below both
     * m.length and the three entries of timings.
     */
    public final void showMessageSequence(final TextView tv, final String[] m, final int mi){
        tv.setVisibility(View.INVISIBLE);
        // The text is formatted as HTML, so markup inside the string resource is interpreted
        // rather than shown literally.
        CharSequence message = HtmlFormatter.format(m[mi]);
        tv.setText(message);

        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(1000);

        // Fade the message out once its display time has passed
        int[] timings = { 5200, 4000, 5200 };
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        // Fade-out starts after the one-second fade-in plus the hold time for this index: for
        // index 0 it begins at 6200 ms and ends at 7200 ms, for index 1 at 5000 ms and 6000 ms.
        fadeOut.setStartOffset(1000 + timings[mi]);
        fadeOut.setDuration(1000);

        // false means the fade-in and fade-out keep their own interpolators instead of sharing one
        // from the set.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        animation.setRepeatCount(1);
        tv.setAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Recurses to the next index while one remains: with three messages the calls run
                // 0, 1, 2, and the end of index 2 takes the else branch, which leaves the view
                // visible.
                if(m.length - 1 > mi){
                    showMessageSequence(tv, m, mi + 1);
                }else{
                    tv.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
