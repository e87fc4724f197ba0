/*
 * Reports whether Google Play Services is usable on the device as a CompatibilityTest Result,
 * using the message from GooglePlayServicesUtil.getErrorString for the status code, or a fixed
 * message with the exception if the check throws.
 */
package com.ibm.mce.sdk.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;


/**
 * Checks Google Play Services availability.
 */
public class GooglePlayServicesTest extends CompatibilityTest {

	public static final String COPYRIGHT = 	"\n\n" +
			"Licensed Materials - " +
			"Property of Acme Software\n" +
			"5725E28, 5725S01, 5725I03\n" +
			"© Copyright Acme Software 2015, ${YEAR}.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	/**
	 * Only ConnectionResult.SUCCESS gives a passing Result; every other status code fails.
	 */
	public static Result checkPlayServices(final Context context) {
		try {
			final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
			if (resultCode != ConnectionResult.SUCCESS) {
				final Result result = new Result(false, GooglePlayServicesUtil.getErrorString(resultCode), null);
				return result;
			} else {
				final Result result = new Result(true, GooglePlayServicesUtil.getErrorString(resultCode), null);
				return result;
			}
		}
		catch (final Exception e) {
			final Result result = new Result(false, "Google play services error", e);
			return result;
		}
	}


	@Override
	public Result runTest(Context context) {
		return checkPlayServices(context);
	}
}
