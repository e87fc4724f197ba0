// Stand-in for Google's Tap and Pay client (play-services-tapandpay is not served). The wallet is a
// host on the device: this one keeps a wallet id of its own in its preferences. Without a wallet it
// answers TAP_AND_PAY_NO_ACTIVE_WALLET (15002); createWallet makes one and, as the real wallet app
// does, returns to the caller through onActivityResult with the request code.
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class TapAndPayClient {
    public static final String ACTION_CREATE_WALLET = "com.google.android.gms.tapandpay.CREATE_WALLET";

    private final SharedPreferences wallet;

    TapAndPayClient(Activity activity) {
        wallet = activity.getSharedPreferences("tapandpay.wallet", Context.MODE_PRIVATE);
    }

    public Task<String> getActiveWalletId() {
        String id = wallet.getString("active_wallet_id", null);
        if (id == null) {
            return Tasks.forException(new ApiException(new Status(15002, "no active wallet")));
        }
        return Tasks.forResult(id);
    }

    public void createWallet(Activity activity, int requestCode) {
        // Unlike Google's client, which leaves creating the wallet to the wallet app, this stub
        // stores the id before the activity starts, so a wallet exists even if that activity is
        // cancelled.
        wallet.edit().putString("active_wallet_id", UUID.randomUUID().toString()).apply();
        activity.startActivityForResult(new Intent(ACTION_CREATE_WALLET), requestCode);
    }
}
