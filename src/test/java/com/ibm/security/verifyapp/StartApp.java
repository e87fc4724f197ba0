package com.ibm.security.verifyapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import stubs.keystore.AndroidKeyStoreStandIn;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: runs the app from the manifest's launcher intent, lets the splash
 * delay pass, and prints the screen then shown and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Starts the launcher activity and returns the intent of the screen it leads to after the splash. */
    static Intent launch() {
        Context context = RuntimeEnvironment.getApplication();
        // The device's keystore, which the account database's key lives in.
        AndroidKeyStoreStandIn.install();
        // An installed app is signed; the launch screen hashes the signer.
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // Signing info is filled only when the package has none, so signing info set earlier is
        // kept.
        if (info.signingInfo == null) {
            // Created by reflection, then given one signature through its shadow.
            info.signingInfo = ReflectionHelpers.callConstructor(SigningInfo.class);
            shadowOf(info.signingInfo).setSignatures(new Signature[] { new Signature("0123456789abcdef") });
        }
        // This is the intent for the manifest's main launcher activity.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity launch = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        // Advances the clock 1200 ms so the splash delay has run. A longer splash would leave no
        // started screen, and the assert below would fail.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertNotNull("the launcher started no screen", next);
        return next;
    }

    /** Starts the app as a launcher does, and returns the screen it leads to once the splash is over. */
    static Activity start() {
        Intent next = launch();
        ActivityController<? extends Activity> shown = Robolectric.buildActivity(activityClass(next), next).setup();
        // The first idle lets the shown screen settle. Absent videos are then reported, and the
        // second idle runs whatever the error handler posted.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        reportAbsentVideos(shown.get().getWindow().getDecorView());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return shown.get();
    }

    /**
     * Robolectric's VideoView plays nothing. A device's media player reports a video whose raw
     * resource is absent as an error; this passes that error to the view's listener.
     */
    static void reportAbsentVideos(View view) {
        if (view instanceof VideoView) {
            ShadowVideoView video = shadowOf((VideoView) view);
            // String.valueOf turns a null URI into the text "null", so a view without a video
            // parses instead of throwing.
            Uri uri = Uri.parse(String.valueOf(video.getVideoURIString()));
            // getIdentifier returns 0 when no raw resource has that name.
            int raw = view.getResources().getIdentifier(uri.getLastPathSegment(), "raw", view.getContext().getPackageName());
            if (raw == 0 && video.getOnErrorListener() != null) {
                // The listener is handed no player, only the error codes.
                video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                reportAbsentVideos(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // A component class not on the test classpath becomes an IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible text views and buttons, in layout order. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Buttons are included because they extend TextView. Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void run() {
        // Prints the class name of the screen the app ends on, followed by its visible texts.
        Activity shown = start();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        for (String text : visibleTexts(shown.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
