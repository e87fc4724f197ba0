// Stand-in for Google's Tap and Pay API (play-services-tapandpay is not served): the entry point.
package com.google.android.gms.tapandpay;

import android.app.Activity;

public final class TapAndPay {
    private TapAndPay() {
    }

    public static TapAndPayClient getClient(Activity activity) {
        return new TapAndPayClient(activity);
    }
}
