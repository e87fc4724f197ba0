package com.ibm.mce.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Read access to the legacy Xtify 2.x shared preferences.
 * 
 */
public class Xtify2xPreferences
{

   public static final String COPYRIGHT           = "\n\nLicensed Materials - Property of Sample Vendor\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Sample Vendor 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; //$NON-NLS-1$

   public static final String XTIFY_2X_PREFS_NAME = "XTIFY_SDK_DATA";          //$NON-NLS-1$

   /**
    * Hold an instance of the shared preferences
    * 
    * @param ctx
    *           The context of the application.
    * @return The private Xtify 2.x shared preferences.
    */
   public static SharedPreferences getSharedPref(Context ctx)
   {
      // A separate file from the SDK preferences, read only here, so clearing the SDK preferences
      // leaves these values in place.
      return ctx.getSharedPreferences(XTIFY_2X_PREFS_NAME, Context.MODE_PRIVATE);
   }

   public static String getAppKey(Context ctx)
   {
      // Returns null when the legacy file or the key does not exist.
      return getSharedPref(ctx).getString("APP_KEY", null);
   }

   public static String getXid(Context ctx)
   {
      // Returns null when the legacy file or the key does not exist.
      return getSharedPref(ctx).getString("xid", null);
   }
}
