/*
 * Handles FCM token refreshes by comparing the new Firebase token with the push token stored in
 * the SDK registration details. A changed token is passed to DeliveryChannel's registration
 * handling. Nothing is forwarded while SDK registration has no channel id.
 */
package com.ibm.mce.sdk.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Logger;

public class FcmInstanceIdService extends FirebaseInstanceIdService {
	
	public static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of Northwind Labs\n" + "5725E28, 5725S01, 5725I03\n" +"© Copyright Northwind Labs 2017, ${YEAR}.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n";

	public static final String TAG = "FirebaseInstanceIdService";


    /**
     * Called when the InstanceID token is updated.
     */
	@Override
	public void onTokenRefresh() {
		// Any Throwable from the refresh handling is logged and not rethrown, so a failure here
		// cannot escape the service callback.
		try {
			super.onTokenRefresh();
			// A null channel id means the SDK has not registered yet, so the refresh is ignored
			// and not stored for later.
			if (MceSdk.getRegistrationClient().getRegistrationDetails(getApplicationContext()).getChannelId() == null) {
            	//Registration to SDK has not been made yet
            	return;
            }
			// Get updated InstanceID token.
       	 	String token = FirebaseInstanceId.getInstance().getToken();
			String curToken = MceSdk.getRegistrationClient().getRegistrationDetails(getApplicationContext()).getPushToken();
			Logger.d(TAG, "Fcm onToken refresh: current token: " + curToken + " new token: " + token);

			//Forward the token if it differs from the stored one
			if ( (token == null && curToken != null) || (token != null && !token.equals(curToken))) {
				// Null counts as a distinct value here. A null new token with a stored token
				// counts as an update and is forwarded. Equal tokens, or both null, forward
				// nothing.
				Logger.d(TAG, "Fcm onToken refresh: token update detected");
				DeliveryChannel.handleOnRegisterationEvent(getApplicationContext(), token, false);
			}
		} catch (Throwable t) {

            Logger.e(TAG, "Failed onTokenRefresh", t);
		}

    }

}
