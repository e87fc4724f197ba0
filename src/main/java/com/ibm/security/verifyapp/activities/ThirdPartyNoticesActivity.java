/*
 * Shows the third-party notices layout; the Done handler returns to WelcomeActivity when no
 * accounts are stored, otherwise to SettingsActivity, then finishes this activity.
 */
package com.ibm.security.verifyapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.storage.DataStore;

import java.lang.ref.WeakReference;

public class ThirdPartyNoticesActivity extends AppCompatActivity {
	/*
	 *
	 * public
	 *
	 */
	public void onClickDone(View view) {
		if (DataStore.getInstance().countAuthenticators() == 0L) {
			startActivity(new Intent(activityRef.get(), WelcomeActivity.class));
		} else {
			startActivity(new Intent(activityRef.get(), SettingsActivity.class));
		}
		overridePendingTransition(R.anim.activity_pull_in_left, R.anim.activity_push_out_right);
		if (!isFinishing()) {
			finish();
		}
	}

	/**
	 * Set in onCreate; onClickDone builds its intents from it, so it is only used after creation.
	 */
	public WeakReference<ThirdPartyNoticesActivity> activityRef;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activityRef = new WeakReference<>(this);

		setContentView(R.layout.activity_third_party_notices);
	}
}
