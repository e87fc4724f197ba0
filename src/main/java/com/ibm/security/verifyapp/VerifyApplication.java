package com.ibm.security.verifyapp;

import com.ibm.mce.sdk.api.MceApplication;

/**
 * The app's Application: MceApplication.onCreate starts the push SDK.
 */
public class VerifyApplication extends MceApplication {
}
