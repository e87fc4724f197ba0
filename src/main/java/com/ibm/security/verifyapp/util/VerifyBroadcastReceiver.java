package com.ibm.security.verifyapp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Receives the app's transaction and account-removal broadcasts and the system's connectivity
 * broadcast, and hands each to its method. The sender puts the account identifier under
 * EXTRA_IDENTIFIER and, for a transaction, whether it arrived while the app was open under
 * EXTRA_IN_APP.
 */
public abstract class VerifyBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_TRANSACTION_RECEIVED = "com.ibm.security.verifyapp.TRANSACTION_RECEIVED";
    /**
     * Unlike the transaction action, this one has no package prefix, so senders must use this
     * exact string.
     */
    public static final String ACTION_AUTHENTICATOR_REMOVE = "AUTHENTICATOR_REMOVE";
    public static final String EXTRA_IDENTIFIER = "identifier";
    public static final String EXTRA_IN_APP = "in_app";

    public abstract void onTransactionReceived(String identifier, boolean inApp);

    public abstract void onAuthenticatorRemoved(String identifier);

    public abstract void onConnectivityChanged(boolean connected);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored.
        if (ACTION_TRANSACTION_RECEIVED.equals(action)) {
            String identifier = intent.getStringExtra(EXTRA_IDENTIFIER);
            // A missing identifier arrives as "", never null. A missing in-app flag counts as
            // false.
            onTransactionReceived(identifier == null ? "" : identifier, intent.getBooleanExtra(EXTRA_IN_APP, false));
        } else if (ACTION_AUTHENTICATOR_REMOVE.equals(action)) {
            String identifier = intent.getStringExtra(EXTRA_IDENTIFIER);
            onAuthenticatorRemoved(identifier == null ? "" : identifier);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // The extra is set true only on loss of connection, so its absence is read as
            // connected.
            onConnectivityChanged(!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        }
    }
}
