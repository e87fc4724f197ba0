package com.ibm.mce.sdk;

import com.ibm.mce.sdk.api.Endpoint;
import com.ibm.mce.sdk.util.Logger;

import java.net.URL;

/**
 * Helper to build the server rest urls. It also contains the base URL and
 * version of the rest api
 */
public class MceServerUrl
{
   /**
    * TAG of the class to use in log messages
    */
   public static final String TAG                = "MceServerUrl"; //$NON-NLS-1$

   /**
    * Version segment of the REST api path; callers pass it as one of the buildURL parts, so
    * changing it moves every request built with it.
    */
   public static final String VERSION_PART       = "3.0"; //$NON-NLS-1$

   // Context base url path parts
   public static final String CHANNELS_PART      = "channels"; //$NON-NLS-1$

   // Application base url path parts
   public static final String APPS_PART          = "apps"; //$NON-NLS-1$

   // Dla service base url path parts
   public static final String DLA_PART           = "dla"; //$NON-NLS-1$

   public static final String DLA_VERSION_PART   = "1.0"; //$NON-NLS-1$

   // Common resources part - REST sub services
   public static final String USERS_PART         = "users"; //$NON-NLS-1$

   /**
    * Copyright String
    */
   public static final String  COPYRIGHT         = "\n\nLicensed Materials - Property of Sample Vendor\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Sample Vendor 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; //$NON-NLS-1$

   /**
    * Returns the base URL of the server
    * 
    * @return String url
    */
   public static final String getBaseUrl()
   {
      // Reads the endpoint singleton on each call, so a base URL changed at runtime is seen by the
      // next caller.
      return Endpoint.getInstance().getBaseUrl();
   }

   /**
    * Builds a URL from the given base URL and path parts.
    * 
    * @param baseUrl
    *           the URL base.
    * @param parts
    *           the parts in the path.
    * @return the full path URL. If the base URL is {@code null} or the result
    *         is not a valid http or https URL, an empty string value will be
    *         returned.
    */
   public String buildURL(String baseUrl, String... parts)
   {
      String result;

      // A missing base URL is not an error here: callers get an empty string and must treat it as
      // "no URL" rather than catching an exception.
      if (baseUrl == null)
      {
         Logger.d(TAG, "Server url not configured. Returning empty url"); //$NON-NLS-1$
         result = ""; //$NON-NLS-1$
      }
      else
      {
         StringBuilder sb = new StringBuilder(baseUrl);
         for (String part : parts)
         {
            sb.append('/');
            sb.append(part);
         }
         Logger.d(TAG, "Build url: " + sb); //$NON-NLS-1$

         String url = sb.toString();
         try
         {
            URL u = new URL(url);
            // URL accepts other schemes such as file or ftp; only http and https are let through,
            // compared without regard to case.
            if (!u.getProtocol().equalsIgnoreCase("http") && !u.getProtocol().equalsIgnoreCase("https")) //$NON-NLS-1$ //$NON-NLS-2$
            {
               Logger.e(TAG, "Invalid URL: " + url); //$NON-NLS-1$
               result = ""; //$NON-NLS-1$
            }
            else
            {
               result = u.toString();
            }
         }
         catch (Exception e)
         {
            Logger.e(TAG, "Invalid URL: " + url, e); //$NON-NLS-1$
            result = ""; //$NON-NLS-1$
         }
      }

      return result;
   }
}
