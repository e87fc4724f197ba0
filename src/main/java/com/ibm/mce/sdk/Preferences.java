package com.ibm.mce.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base class for Shared preferences.
 * 
 */
public class Preferences
{

   public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Sample Vendor 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; //$NON-NLS-1$
   public static final String PREFS_NAME = "IBM_MCE_SDK_DATA"; //$NON-NLS-1$

   /**
    * Removes all the values for the preferences in one transaction
    * 
    * @param ctx
    */
   public static void clear(Context ctx)
   {
      // clear() wipes every key in the SDK preference file, not only the keys this class defines.
      getEditor(ctx).clear().commit();
   }

   /**
    * Returns all the preferences values in Map format
    * 
    * @param ctx
    *           The context of the application.
    * 
    * @return Map<String, Object>
    */
   public static Map<String, ?> getAll(Context ctx)
   {
      return getSharedPref(ctx).getAll();
   }

   /**
    * Returns a boolean value for the given key and a default value if the key
    * cannot be found
    * 
    * @param ctx
    *           The context of the application.
    * @param key
    *           The name of the preference to retrieve.
    * @param defValue
    *           Value to return if this preference does not exist.
    * @return Returns the preference value if it exists, or defValue.
    */
   public static boolean getBoolean(Context ctx, String key, boolean defValue)
   {
      return getSharedPref(ctx).getBoolean(key, defValue);
   }

   /**
    * Returns a date value for the given key and a default value if the key
    * cannot be found
    * 
    * @param ctx
    *           The context of the application.
    * @param key
    *           The name of the preference to retrieve.
    * @param defValue
    *           Value to return if this preference does not exist.
    * @return Returns the preference value as Date if it exists, or defValue.
    */
   public static Date getDate(Context ctx, String key, Date defValue)
   {
      // -1 doubles as the "absent" marker, so a stored date exactly one millisecond before the
      // epoch reads back as defValue.
      long dateInLong = getSharedPref(ctx).getLong(key, -1);

      Date date = null;
      if (dateInLong == -1)
      {
         date = defValue;
      }
      else
      {
         date = new Date(dateInLong);
      }

      return date;
   }

   /**
    * Get a SharedPreferences Editor to make changes on.
    * 
    * @param ctx
    *           The context of the application.
    * 
    * @return The SharedPreferences Editor.
    */
   public static SharedPreferences.Editor getEditor(Context ctx)
   {
      return getSharedPref(ctx).edit();
   }

   /**
    * Returns an int value for the given key and a default value if the key
    * cannot be found
    * 
    * @param ctx
    *           The context of the application.
    * @param key
    *           The name of the preference to retrieve.
    * @param defValue
    *           Value to return if this preference does not exist.
    * @return Returns the preference value if it exists, or defValue.
    */
   public static int getInt(Context ctx, String key, int defValue)
   {
      return getSharedPref(ctx).getInt(key, defValue);
   }

   /**
    * Returns a long value for the given key and a default value if the key
    * cannot be found
    * 
    * @param ctx
    *           The context of the application.
    * @param key
    *           The name of the preference to retrieve.
    * @param defValue
    *           Value to return if this preference does not exist.
    * @return Returns the preference value if it exists, or defValue.
    */
   public static long getLong(Context ctx, String key, long defValue)
   {
      return getSharedPref(ctx).getLong(key, defValue);
   }

   /**
    * Hold an instance of the shared preferences
    * 
    * @param ctx
    *           The context of the application.
    * @return The private shared preferences of the SDK.
    */
   public static SharedPreferences getSharedPref(Context ctx)
   {
      // Every accessor goes through this, so all values live in the single private file named
      // PREFS_NAME.
      return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
   }

   /**
    * Returns a string value for the given key and a default value if the key
    * cannot be found
    * 
    * @param ctx
    *           The context of the application.
    * @param key
    *           The name of the preference to retrieve.
    * @param defValue
    *           Value to return if this preference does not exist.
    * @return Returns the preference value if it exists, or defValue.
    */
   public static String getString(Context ctx, String key, String defValue)
   {
      return getSharedPref(ctx).getString(key, defValue);
   }

   /**
    * Returns a set of string values for the given key and a default value if
    * the key cannot be found
    * 
    * @param ctx
    *           The context of the application.
    * @param key
    *           The name of the preference to retrieve.
    * @param defValue
    *           Value to return if this preference does not exist.
    * @return Returns the set of preference values if they exist, or defValue
    */
   public static Set<String> getStringSet(Context ctx, String key, Set<String> defValue)
   {
      // Sets are stored as a JSON array string, not with the platform string-set API, so a key
      // written with setString that holds non-JSON text falls back to defValue.
      Set<String> set = defValue;
      String jsonValue = getString(ctx, key, null);
      if (jsonValue != null)
      {
         try
         {
            JSONArray jsonArray = new JSONArray(jsonValue);
            Set<String> values = new HashSet<String>();
            // Duplicate entries in the stored array collapse into one element of the returned set.
            for (int i = 0; i < jsonArray.length(); i++)
            {
               values.add(jsonArray.getString(i));
            }
            set = values;
         }
         catch (JSONException e)
         {
            // error converting from json, keep default values
         }
      }
      return set;
   }

   /**
    * Removes in one transaction the preference's value for the given key
    * 
    * @param ctx
    *           The context of the application.
    * @param key
    *           The name of the preference.
    */
   public static void remove(Context ctx, String key)
   {
      // Each setter commits synchronously on the calling thread, so a write is on disk before the
      // method returns.
      getEditor(ctx).remove(key).commit();
   }

   /**
    * Sets a boolean value for a preference in one commit operation.
    * 
    * @param ctx
    *           The context of the application.
    * @param key
    *           The name of the preference.
    * @param value
    *           The value to save.
    */
   public static void setBoolean(Context ctx, String key, boolean value)
   {
      getEditor(ctx).putBoolean(key, value).commit();
   }

   /**
    * Sets a date value for a preference in one commit operation.
    * 
    * @param ctx
    *           The context of the application.
    * @param key
    *           The name of the preference.
    * @param date
    *           Date The date to save.
    */
   public static void setDate(Context ctx, String key, Date date)
   {
      // A null date is stored as -1, which getDate maps back to its default, so passing null
      // behaves like clearing the date.
      long dateInLong = -1;
      if (date != null)
      {
         dateInLong = date.getTime();
      }
      getEditor(ctx).putLong(key, dateInLong).commit();
   }

   /**
    * Sets a float value for a preference in one commit operation.
    * 
    * @param ctx
    *           The context of the application.
    * @param key
    *           The name of the preference.
    * @param value
    *           The value to save.
    */
   public static void setFloat(Context ctx, String key, float value)
   {
      getEditor(ctx).putFloat(key, value).commit();
   }

   /**
    * Sets an int value for a preference in one commit operation.
    * 
    * @param ctx
    *           The context of the application.
    * @param key
    *           The name of the preference.
    * @param value
    *           The value to save.
    */
   public static void setInt(Context ctx, String key, int value)
   {
      getEditor(ctx).putInt(key, value).commit();
   }

   /**
    * Sets a long value for a preference in one commit operation.
    * 
    * @param ctx
    *           The context of the application.
    * @param key
    *           The name of the preference.
    * @param value
    *           The value to save.
    */
   public static void setLong(Context ctx, String key, long value)
   {
      getEditor(ctx).putLong(key, value).commit();
   }

   /**
    * Sets a String value for a preference in one commit operation.
    * 
    * @param ctx
    *           The context of the application.
    * @param key
    *           The name of the preference.
    * @param value
    *           The value to save.
    */
   public static void setString(Context ctx, String key, String value)
   {
      getEditor(ctx).putString(key, value).commit();
   }

   /**
    * Sets a String set value for a preference in one commit operation.
    * 
    * @param ctx
    *           The context of the application.
    * @param key
    *           The name of the preference.
    * @param value
    *           The set of String values to save.
    */
   public static void setStringSet(Context ctx, String key, Set<String> value)
   {
      // The set order is not kept; reading it back yields a HashSet built from the array.
      JSONArray jsonArray = new JSONArray(value);
      setString(ctx, key, jsonArray.toString());
   }

   /**
    * Returns a float value for the given key and a default value if the key
    * cannot be found
    * 
    * @param ctx
    *           The context of the application.
    * @param key
    *           The name of the preference to retrieve.
    * @param defValue
    *           Value to return if this preference does not exist.
    * @return Returns the preference value if it exists, or defValue.
    */
   public float getFloat(Context ctx, String key, float defValue)
   {
      // Unlike the other getters this one is an instance method, so callers need an instance to
      // read a float.
      return getSharedPref(ctx).getFloat(key, defValue);
   }

}
