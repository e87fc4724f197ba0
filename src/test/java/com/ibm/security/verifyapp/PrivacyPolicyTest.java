/*
 * Robolectric test of the privacy policy screen. Its web view loads a fixed policy address with
 * JavaScript enabled, under a header titled "Privacy Policy". The screen's web view client shows
 * the progress bar when a page starts and hides it when the page finishes.
 */
package com.ibm.security.verifyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ibm.security.verifyapp.activities.PrivacyPolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {

    @Test
    public void showsThePolicyPageUnderItsHeader() {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.privacy_webview);
        // Robolectric's WebView shadow records each load without fetching anything, so the address
        // is read back from the shadow.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://www.vendor.example/privacy", url);
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // No page really loads, so the client's callbacks are called by hand in the order a real
        // load would use: started, then finished.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals("Privacy Policy", ((TextView) activity.findViewById(R.id.privacy_header)).getText().toString());
    }
}
