package com.ibm.security.verifyapp.activities;

import com.ibm.security.verifyapp.util.VerifyBroadcastReceiver;

public final class AuthenticatorRemovedReceiver extends VerifyBroadcastReceiver {
    @Override
    public final void onAuthenticatorRemoved(String id) {
        // Do nothing
    }

    @Override
    public final void onTransactionReceived(String identifier, boolean inApp) {
        // Do nothing
    }

    @Override
    public final void onConnectivityChanged(boolean connected) {
        // Do nothing
    }
}
