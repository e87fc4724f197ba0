package com.ibm.mce.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.Log;

import com.ibm.mce.sdk.api.MceSdkConfiguration;
import com.ibm.mce.sdk.attributes.AttributesQueueConsumer;
import com.ibm.mce.sdk.db.Provider;
import com.ibm.mce.sdk.events.EventsAlarmListener;
import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.notification.NotifActionReceiver;
import com.ibm.mce.sdk.registration.PhoneHomeIntentService;
import com.ibm.mce.sdk.registration.RegistrationIntentService;
import com.ibm.mce.sdk.session.SessionTrackingIntentService;
import com.ibm.mce.sdk.util.AndroidManifestHelper;
import com.ibm.mce.sdk.util.CompatibilityTest;
import com.ibm.mce.sdk.util.Logger;

/**
 * Verification of the manifest configuration
 */
public class SdkManifestVerifier
{
   public static final String GOOGLE_PLAY_VERSION_METADATA_KEY = "com.google.android.gms.version"; //$NON-NLS-1$

   public static final String TAG                              = "SDKManifestVerifier";                        //$NON-NLS-1$

   public static final String COPYRIGHT                        = "\n\nLicensed Materials - Property of Sample Vendor\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Sample Vendor 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; //$NON-NLS-1$

   /**
    * Permissions needed only for GCM; verifyGcm reports them as missing or unexpected depending on
    * which messaging service is configured.
    */
   public static final String C2DM_RECEIVE_PERMISSION          = "com.google.android.c2dm.permission.RECEIVE"; //$NON-NLS-1$

   /**
    * Appended to the app's package name to form its own message permission, e.g. "com.example"
    * becomes "com.example.permission.C2D_MESSAGE".
    */
   public static final String C2D_MESSAGE_PERMISSION_POSTFIX   = ".permission.C2D_MESSAGE";                    //$NON-NLS-1$

   /**
    * Verifies the given receiver class is embedded in manifest
    * 
    * @param ctx
    * @param c
    */
   public static void verifyBroadcastReceiver(Context ctx, Class c, boolean include)
   {
      // Presence and expectation are compared both ways: a missing required entry and a present
      // forbidden entry are each logged, and nothing is thrown.
      boolean defined = AndroidManifestHelper.isReceiverDefinedInManifest(ctx, c);
      if (!defined)
      {
         if (include)
         {
            Log.e(TAG, "Android Manifest Error: Missing broadcast receiver in manifest: " + c); //$NON-NLS-1$
         }
      }
      else
      {
         if (!include)
         {
            Log.e(TAG, "Android Manifest Error: Unexpected broadcast receiver in manifest: " + c); //$NON-NLS-1$
         }
      }
   }

   /**
    * Verifies the given content provider class is embedded in manifest
    * 
    * @param ctx
    * @param c
    */
   public static void verifyContentProvider(Context ctx, Class c, boolean include)
   {
      boolean defined = AndroidManifestHelper.isContentProviderDefinedInManifest(ctx, c);
      if (!defined)
      {
         if (include)
         {
            Log.e(TAG, "Android Manifest Error: Missing content provider in manifest: " + c); //$NON-NLS-1$
         }
      }
      else
      {
         if (!include)
         {
            Log.e(TAG, "Android Manifest Error: Unexpected content provider in manifest: " + c); //$NON-NLS-1$
         }
      }
   }

   /**
    * Verifies that the Firebase and SDK FCM services are declared when FCM is selected, and absent
    * otherwise.
    */
   public static void verifyFcm(Context ctx, boolean include)
   {
      try
      {
         // check if firebase is used
         Class fireBaseMessagingService = Class.forName("com.google.firebase.messaging.FirebaseMessagingService"); //$NON-NLS-1$
         // Class.forName throws when the Firebase library is not on the classpath; that case is
         // reported only when FCM is expected, so apps without FCM stay quiet.
         verifyService(ctx, fireBaseMessagingService, include);

         // check if fcm service is defined
         verifyService(ctx, Class.forName("com.ibm.mce.sdk.fcm.FcmMessagingService"), include); //$NON-NLS-1$
      }
      catch (Exception e)
      {
         if (include)
         {
            Logger.e(TAG, "FCM classes are not available", e); //$NON-NLS-1$
         }
      }

   }

   /**
    * Verifies that the GCM permissions, receiver and service are present or
    * absent on the manifest of the application, as expected
    * 
    * @param ctx
    */
   public static void verifyGcm(Context ctx, boolean include)
   {
      // check required permissions
      verifyPermission(ctx, ctx.getPackageName() + C2D_MESSAGE_PERMISSION_POSTFIX, include);
      // Checked before the class lookups, so the permission checks still run even when the GCM
      // classes are absent.
      verifyPermission(ctx, C2DM_RECEIVE_PERMISSION, include);

      try
      {
         // GCM
         Class gcmReceiver = Class.forName("com.google.android.gms.gcm.GcmReceiver"); //$NON-NLS-1$
         verifyBroadcastReceiver(ctx, gcmReceiver, include);
         verifyService(ctx, Class.forName("com.ibm.mce.sdk.gcm.MceGcmListenerService"), include); //$NON-NLS-1$
      }
      catch (Exception e)
      {
         // GCM classes are missing; only reported when GCM is expected
         if (include)
         {
            Logger.e(TAG, "GCM class are not available", e); //$NON-NLS-1$
         }
      }
   }

   /**
    * Verifies that the attributes of the server applications are added on the
    * manifest of the application
    * 
    * @param ctx
    */
   public static void verifyManifest(Context ctx, MceSdkConfiguration.MessagingService msgService)
   {
      // The outer catch of Throwable keeps manifest verification from ever crashing app startup,
      // including on linkage errors.
      try
      {
         // check google play version
         try
         {
            // check if Google Play services is available
            Class.forName("com.google.android.gms.common.GooglePlayServicesUtil"); //$NON-NLS-1$

            // Only checked when the Play services classes load; without them the inner catch logs
            // once and the remaining checks still run.
            if (AndroidManifestHelper.getApplicationMetaDataFromManifest(ctx, GOOGLE_PLAY_VERSION_METADATA_KEY) == null)
            {
               Log.e(TAG, "Missing Google Play version meta data in manifest: " + GOOGLE_PLAY_VERSION_METADATA_KEY); //$NON-NLS-1$
            }

            // The test class is named by string so this class does not link against Play services
            // directly.
            CompatibilityTest.Result r = CompatibilityTest.runTest(ctx, "com.ibm.mce.sdk.util.GooglePlayServicesTest"); //$NON-NLS-1$
            if (!r.isPassed())
            {
               Log.e(TAG, "Google Play services are not available: " + r.getMessage()); //$NON-NLS-1$
               if (r.getError() != null)
               {
                  Log.e(TAG, "Google Play Services test error", r.getError()); //$NON-NLS-1$
               }
            }
         }
         catch (Exception e)
         {
            Log.e(TAG, "Google Play services classes are unavailable"); //$NON-NLS-1$
         }

         // check android permissions
         verifyManifestContent(ctx);

         // verify gcm
         boolean gcm = MceSdkConfiguration.MessagingService.gcm.equals(msgService);
         // GCM and FCM are both checked each time, with include true only for the configured one,
         // so entries left over from the other service are logged as unexpected.
         verifyGcm(ctx, gcm);

         // verify fcm
         boolean fcm = MceSdkConfiguration.MessagingService.fcm.equals(msgService);
         verifyFcm(ctx, fcm);
      }
      catch (Throwable e)
      {
         // just ignore it
      }
   }

   /**
    * Verify that the permissions and attributes of the server applications are
    * added on the manifest of the application
    * 
    * @param ctx
    */
   @TargetApi(11)
   public static void verifyManifestContent(Context ctx)
   {
      // check required permissions
      verifyPermission(ctx, android.Manifest.permission.INTERNET, true);
      verifyPermission(ctx, android.Manifest.permission.WAKE_LOCK, true);
      verifyPermission(ctx, android.Manifest.permission.RECEIVE_BOOT_COMPLETED, true);

      // check content provider
      verifyContentProvider(ctx, Provider.class, true);

      // registers that the registration service is defined on manifest
      verifyService(ctx, RegistrationIntentService.class, true);

      // check required services
      verifyService(ctx, EventsAlarmListener.class, true);
      verifyService(ctx, PhoneHomeIntentService.class, true);
      verifyService(ctx, AttributesQueueConsumer.class, true);
      verifyService(ctx, MceJobService.class, true);

      verifyBroadcastReceiver(ctx, NotifActionReceiver.class, true);

      // register that session service is defined on manifest
      boolean sessionServiceDefined =
         AndroidManifestHelper.isServiceDefinedInManifest(ctx, SessionTrackingIntentService.class);
      // Stores whether the session service is declared in the manifest rather than reporting an
      // error, so its absence is treated as optional.
      SdkPreferences.setSessionServiceEnabled(ctx, sessionServiceDefined);
   }

   /**
    * Verifies that the required permissions exist or not on the manifest file.
    * 
    * @param ctx
    *           Context
    * @param permission
    *           soft required permissions
    */
   public static void verifyPermission(Context ctx, String permission, boolean include)
   {
      // The same both-ways rule as for receivers: missing when required, or present when
      // forbidden, is logged.
      boolean defined = AndroidManifestHelper.isPermitionGranted(ctx, permission);
      if (!defined)
      {
         if (include)
         {
            Log.e(TAG, "Android Manifest Error: Missing permission in manifest: " + permission); //$NON-NLS-1$
         }
      }
      else
      {
         if (!include)
         {
            Log.e(TAG, "Android Manifest Error: Unexpected permission in manifest: " + permission); //$NON-NLS-1$
         }
      }
   }

   /**
    * Verifies the given intent service is embedded in manifest
    * 
    * @param ctx
    * @param c
    */
   public static void verifyService(Context ctx, Class c, boolean include)
   {
      // Used for both plain and intent services; the log text says "intent service" regardless.
      boolean defined = AndroidManifestHelper.isServiceDefinedInManifest(ctx, c);
      if (!defined)
      {
         if (include)
         {
            Log.e(TAG, "Android Manifest Error: Missing intent service in manifest: " + c); //$NON-NLS-1$
         }
      }
      else
      {
         if (!include)
         {
            Log.e(TAG, "Android Manifest Error: Unexpected intent service in manifest: " + c); //$NON-NLS-1$
         }
      }
   }

}
