package com.ibm.security.verifyapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.storage.DataStore;

/** Tells the user that the connection to the account's server was declined. */
public class ApprovalToConnectDeniedActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_to_connect_denied);
    }

    // Back to the accounts, or to the welcome screen when there are none.
    public void onClickDone(View v) {
        Intent intent;
        // With no accounts left, the user goes back to the welcome screen.
        if (DataStore.getInstance().countAuthenticators() == 0) {
            intent = new Intent(this, WelcomeActivity.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
        }
        startActivity(intent);
        // Finishing drops this screen from the back stack so Back cannot return to it. The check
        // avoids a second finish when one is already under way.
        if (!isFinishing()) {
            finish();
        }
    }
}
