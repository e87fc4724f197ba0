/*
 * Shows the privacy policy page in a WebView, with a progress bar visible while each page loads.
 * When a load finishes, the header shows a fixed "Privacy Policy" title for the vendor privacy URL
 * and the page's own title for any other page. The Done button closes the screen with a slide
 * animation.
 */
package com.ibm.security.verifyapp.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ibm.security.verifyapp.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    /**
     * The pending transition is overridden after finish so the closing slide runs in the reverse
     * direction of the opening one.
     */
    public void onClickDone(View view) {
        if (!isFinishing()) {
            finish();
        }
        overridePendingTransition(R.anim.activity_pull_in_left, R.anim.activity_push_out_right);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_policy);

        WebView myWebView = findViewById(R.id.privacy_webview);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                PrivacyPolicyActivity.this.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }

            @Override
            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                PrivacyPolicyActivity.this.findViewById(R.id.progressBar).setVisibility(View.GONE);
                // A URL must both contain the vendor domain and end in "/privacy" to get the fixed
                // title; any other page, including redirects or followed links, shows its own
                // document title.
                if (url.contains("vendor.example") && url.endsWith("/privacy"))
                    ((TextView) PrivacyPolicyActivity.this.findViewById(R.id.privacy_header)).setText("Privacy Policy");
                else
                    ((TextView) PrivacyPolicyActivity.this.findViewById(R.id.privacy_header)).setText(view.getTitle());
            }
        });

        myWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // JavaScript is enabled for the loaded page, and the related lint warning is suppressed on
        // this method.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setScrollbarFadingEnabled(false);
        myWebView.loadUrl("https://www.vendor.example/privacy");
    }
}
