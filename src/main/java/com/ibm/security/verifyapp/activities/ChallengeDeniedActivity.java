/*
 * Shows the denied message with the request type from the intent, or a default string when it is
 * missing or empty. goHome is posted on a main-thread handler to run after DISPLAY_MILLIS.
 */
package com.ibm.security.verifyapp.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.ibm.security.verifyapp.R;

import unnamed.ChallengeResultBinding;
import unnamed.UiRunnable;

/**
 * Tells the user that the request ("request_type") was denied, then returns to the account list
 * after a short pause.
 */
public class ChallengeDeniedActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAG = 0;
    /** How long the result stays on screen. */
    public static final long DISPLAY_MILLIS = 2000;

    public ChallengeResultBinding binding;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The same Runnable instance is posted, cancelled and run directly, so removeCallbacks can
     * find the pending post.
     */
    private final Runnable goHome = new UiRunnable(this, 7);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_challenge_denied);
        String requestType = getIntent().getStringExtra("request_type");
        if (requestType == null || requestType.isEmpty()) {
            requestType = getString(R.string.challenge_default_request_type);
        }
        binding.descriptionText.setText(getString(R.string.challenge_denied_description, requestType));
        handler.postDelayed(goHome, DISPLAY_MILLIS);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // The pending post is removed before goHome runs here, so the timer cannot fire it a
        // second time after a back press.
        handler.removeCallbacks(goHome);
        goHome.run();
    }

    @Override
    public final void onDestroy() {
        // Cancelled before super.onDestroy so the delayed post cannot reach a destroyed activity.
        handler.removeCallbacks(goHome);
        super.onDestroy();
    }
}
