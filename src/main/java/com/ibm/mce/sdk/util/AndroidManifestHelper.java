package com.ibm.mce.sdk.util;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

/**
 * Helper class to get data from Android Manifest file
 */
public class AndroidManifestHelper {

	public static final String COPYRIGHT = 	"\n\n" +
	"Licensed Materials - " +
	"Property of Acme Software\n" +
	"5725E28, 5725S01, 5725I03\n" +
	"© Copyright Acme Software 2015, ${YEAR}.\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	
	/**
	 * Returns a string from the meta data detailed in the Android Manifest
	 */
	public static String getApplicationMetaDataFromManifest(final Context context, final String metaDataKey) {
		final PackageManager packageManager = context.getPackageManager();
		if (packageManager != null) {
			try {
				final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (applicationInfo != null && applicationInfo.metaData != null) {
					Object value = applicationInfo.metaData.get(metaDataKey);
					if(value != null) {
						return String.valueOf(value);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		
		return null;
	}
	
	/**
	 * Checks to see if the content provider class is defined and enabled in the Android Manifest file
	 */
	@TargetApi(11)
	public static boolean isContentProviderDefinedInManifest(final Context context, final Class classObject) {
		final PackageManager packageManager = context.getPackageManager();
		if (packageManager != null) {
			try {
				// The lookup uses this app's own package and the class's fully qualified name, so
				// a provider declared by another package never matches.
				final ProviderInfo contentProvider = packageManager.getProviderInfo(new ComponentName(context.getPackageName(), classObject.getName()), PackageManager.GET_PROVIDERS);
				if (contentProvider != null) {
					// isEnabled() also requires the application itself to be enabled, so a
					// declared but disabled provider gives false.
					return contentProvider.isEnabled();
				}
			}
			catch (final PackageManager.NameNotFoundException e) {
			}
		}
		
		return false;
	}
	
	
	/**
	 * Reports whether this app's own package holds the permission. Returns false when no package
	 * manager is available.
	 */
	@TargetApi(11)
	public static boolean isPermitionGranted(final Context context, final String permissionCode) {
		final PackageManager packageManager = context.getPackageManager();
		if (packageManager == null)
			return false;
		
		return packageManager.checkPermission(permissionCode, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}
	
	
	/**
	 * Checks to see if the receiver is defined and enabled in the Android Manifest file
	 */
	@TargetApi(11)
	public static boolean isReceiverDefinedInManifest(final Context context, final Class classObject) {
		final PackageManager packageManager = context.getPackageManager();
		if (packageManager != null) {
			try {
				// The variable named contentProvider holds the receiver's ActivityInfo here. The
				// same package and name rules apply as for providers.
				final ActivityInfo contentProvider = packageManager.getReceiverInfo(new ComponentName(context.getPackageName(), classObject.getName()), PackageManager.GET_RECEIVERS);
				if (contentProvider != null) {
					return contentProvider.isEnabled();
				}
			}
			catch (final PackageManager.NameNotFoundException e) {
			}
		}
		
		return false;
	}
	
	/**
	 * Checks to see if the service is defined and enabled in the Android Manifest file
	 */
	@TargetApi(11)
	public static boolean isServiceDefinedInManifest(final Context context, final Class classObject) {
		return isServiceDefinedInManifest(context, classObject.getName());
	}
	
	/**
	 * Checks to see if the service is defined and enabled in the Android Manifest file
	 */
	@TargetApi(11)
	public static boolean isServiceDefinedInManifest(final Context context, final String classObjectName) {
		final PackageManager packageManager = context.getPackageManager();
		if (packageManager != null) {
			try {
				// The string overload checks a service by name without needing its class. The name
				// must be fully qualified, because it is matched against this package's declared
				// components.
				final ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(context.getPackageName(), classObjectName), PackageManager.GET_SERVICES);
				if (serviceInfo != null) {
					return serviceInfo.isEnabled();
				}
			}
			catch (final PackageManager.NameNotFoundException e) {
			}
		}
		
		return false;
	}
}
