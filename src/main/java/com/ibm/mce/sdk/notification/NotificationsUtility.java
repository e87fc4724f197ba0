package com.ibm.mce.sdk.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.notification.Action;
import com.ibm.mce.sdk.api.notification.Expandable;
import com.ibm.mce.sdk.api.notification.ExpandableType;
import com.ibm.mce.sdk.api.notification.MceInputNotificationAction;
import com.ibm.mce.sdk.api.notification.MceNotificationAction;
import com.ibm.mce.sdk.api.notification.MceNotificationActionRegistry;
import com.ibm.mce.sdk.api.notification.MceNotificationPayload;
import com.ibm.mce.sdk.api.notification.MceNotificationType;
import com.ibm.mce.sdk.api.notification.MceNotificationTypeRegistry;
import com.ibm.mce.sdk.api.notification.NotificationDetails;
import com.ibm.mce.sdk.api.notification.NotificationsPreference;
import com.ibm.mce.sdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationsUtility {

    public static final String TAG = "NotificationsUtility";
    public static final int MAX_ACTIONS_PER_EXPANDABLE = 3; //number of actions we support to be displayed in the expandable area in notification
    
    public static final String OLD_NOTIFICATION_ACTION_KEY = "action";
    public static final String OLD_EXPANDABLE_ACTIONS_KEY = "actions";
    
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n© Copyright IBM Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
    
    public static final String ACTION_NAME_EXTRA = "MCE.notif.name";
	public static final String ACTION_TYPE_EXTRA = "MCE.notif.type";
	public static final String ACTION_PAYLOAD_EXTRA = "MCE.payload";
	public static final String MAILING_ID_EXTRA = "MCE.mailingId";
	public static final String ATTRIBUTION_EXTRA = "MCE.attribution";
	
	// Boolean check to see if android version is Android N or above
	public static boolean isAndroidNorAbove(){
		// API level 24 or higher; M is 23.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
			return true;
		} else {
			return false;
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static Builder addActionToBuilderApi16To22(Builder builder, String name, PendingIntent pendingIntent) {
		return builder.addAction(0, name, pendingIntent);
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static Builder addActionToBuilderApi23AndAbove(Builder builder, String name, PendingIntent pendingIntent, boolean canReply) {
		Notification.Action.Builder actionBuilder = new Notification.Action.Builder(null, name, pendingIntent);
		// The reply field is attached only on Android N and above; on M the action is added as a
		// plain button even when canReply is true.
		if (canReply && isAndroidNorAbove()) { //if it's an input writing is only supported on N and above.
			// The reply text is stored under "mce.input.value", and the action name is also used
			// as the input label.
			actionBuilder.addRemoteInput(new RemoteInput.Builder("mce.input.value").setLabel(name).build());
		}
		return builder.addAction(actionBuilder.build());
	}
    
    /**
     * Adds the specified Expandable and its actions to a Notification.Builder object.
     * @param builder The builder to add the expandable to.
     * @param expandable The Expandable object to add to the notification.
     * @param mcePayload The MceNotificationPayload object of the notification.
     * @param context The context to use for the notification.
     * @param baseBundle The bundle received by the push notification.
     * @param flags Any Intent flags that should be set.
     * @param mainActClz The main activity that should be opened if the intent is configured to run it.
     * @param uuid The runtime-generated source id of the notification.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void addExpandable(Builder builder, Expandable expandable, MceNotificationPayload mcePayload, Context context, Bundle baseBundle, int flags, Class<?> mainActClz, UUID uuid){
	      	switch (expandable.getType()){
	            case text:
	            	Logger.d(TAG, "Adding text expandable with: " + expandable.getValue());
	            	Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
					bigTextStyle.bigText(expandable.getValue());
	            	builder = builder.setStyle(bigTextStyle);
	            	break;
	            case image:
	            	Logger.d(TAG, "Adding image expandable with: " + expandable.getValue());
	            	Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
					// Downloads the image on the calling thread; if the download fails, null is
					// passed and the big picture is blank.
					bigPictureStyle.bigPicture(getBitmapFromURL(expandable.getValue()));
	            	builder = builder.setStyle(bigPictureStyle);
	                break;
	        }
	        if (expandable.getActions() != null){
	        	Logger.d(TAG, "Adding " + expandable.getActions().length + " actions");
		      	// Adds every action in the array; extractExpandable already limits the count to
		      	// MAX_ACTIONS_PER_EXPANDABLE, so at most three arrive from parsed pushes.
		      	for (int i = 0; i < expandable.getActions().length; i++){
		      		PendingIntent expandablePendingIntent = createActionPendingIntent(
							context, baseBundle,
							expandable.getActions()[i],
							mcePayload,
							flags,
							mainActClz,
							uuid.toString(), false);
		      		Logger.d(TAG, "Adding notification #" + i + ".  type: " + expandable.getActions()[i].getType());
		      		// isAndroidNorAbove is checked here instead of API 23, so M devices take the
		      		// API 16 to 22 path and get no reply input.
		      		if (isAndroidNorAbove()){
		      			MceNotificationAction mceAction = MceNotificationActionRegistry.getNotificationAction(expandable.getActions()[i].getType());
		      			// A null result from the registry counts as no reply support, because
		      			// instanceof is false for null.
		      			boolean canReply = mceAction != null && mceAction instanceof MceInputNotificationAction;
		      			builder = NotificationsUtility.addActionToBuilderApi23AndAbove(builder, expandable.getActions()[i].getName(), expandablePendingIntent, canReply);
		      		} else {
		      			builder = NotificationsUtility.addActionToBuilderApi16To22(builder, expandable.getActions()[i].getName(), expandablePendingIntent);
		      		}
		      	}
	        }
	    }

	/**
     * Creates a PendingIntent that will handle all the required logic for the specified notification action.
     * @param context The context to be used for the PendingIntent and the receiver.
     * @param bundle The bundle received by the push notification.
     * @param action The specific notification action to create a PendingIntent for.
     * @param mcePayload The MceNotificationPayload object containing the payload for the action.
     * @param flags Any Intent flags that should be set (such as Intent.FLAG_ACTIVITY_SINGLE_TOP).
     * @param mainActClz The main activity that should be opened if the intent is configured to run it. Can be null in the case of non-main activity.
     * @param sourceId The runtime-generated source id of the notification.
     * @return The created pending intent.
     */
    
    public static PendingIntent createActionPendingIntent(Context context, Bundle bundle, Action action, MceNotificationPayload mcePayload, int flags, Class<?> mainActClz, String sourceId, boolean isDismiss){
    	Bundle intentExtras = getActionExtras(bundle, action, mcePayload);

    	Intent i = new Intent(context, NotifActionReceiver.class);
    	i.putExtras(intentExtras);
    	// The flags are carried as an extra for the receiver and are never applied to this
    	// broadcast intent itself.
    	i.putExtra("com.ibm.mce.sdk.NOTIF_ACTION_FLAGS", flags);
    	i.putExtra("com.ibm.mce.sdk.NOTIF_ACTION_CLASS", mainActClz);

    	//because the PendingIntent class determines if to override the Intent using just equals()
    	//we need to have a unique int request code, otherwise all notifications of the same type will
    	//override each other (using the last opened only).
    	int requestCode = UUID.randomUUID().hashCode();

    	// The receiver gets the hash of the source id string, which matches the id postCreate
    	// passes to notify(), since both hash the same uuid.toString().
    	i.putExtra("mce.notif.id", sourceId.hashCode());
    	// Only dismiss intents set this to true; every call in this class passes false.
    	i.putExtra("mce.notif.cancel", isDismiss);
    	return PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_MUTABLE);
    }
    
    /**
     * Gets the MceNotificationPayload object from a JSON string.
     * @param jsonPayload  The MCE payload/JSON String in Bundle: "mce" field.
     * @return The extracted MceNotificationPayload object.
     * @throws JSONException
     */
    
    public static MceNotificationPayload extractMCEPayload(Context context, String jsonPayload) throws JSONException{
    	MceNotificationPayloadImpl payload = new MceNotificationPayloadImpl();
    	Logger.v(TAG,"MCE payload: " + jsonPayload);
        if (jsonPayload != null){
            JSONObject payloadObject = new JSONObject(jsonPayload);
            String attribution = payloadObject.optString("attribution");
            if (attribution != null && attribution.trim().length() > 0){
                payload.setAttribution(attribution);
            }
            String mailingId = payloadObject.optString("mailingId");
            Logger.v(TAG, "Searching for mailingId in message payload: " + jsonPayload + " and found " + mailingId);
            if(mailingId != null && mailingId.trim().length() > 0){
            	Logger.v(TAG, "Setting payload mailingId to: " + mailingId);
                payload.setMailingId(mailingId);
            }
            
            String group = payloadObject.optString("group");
            if (group != null && !group.isEmpty()){
                payload.setGroup(group);
            } else if (attribution != null && NotificationPreferences.isGroupByAttribution(context)){
                payload.setGroup(attribution);
            }
        }
        return payload;
    }
    
    /**
     * Creates notifications with the new Notification.Builder class for API version 16 and up.
     * @param context The context to use for the notification
     * @param bundle The bundle received by the push notification
     * @param notificationDetails The notification details received by the push notification
     * @param icon The resource ID of the icon to use for the notification.
     * @param flags Any Intent flags that should be set (such as Intent.FLAG_ACTIVITY_SINGLE_TOP).
     * @param mainActClz The main activity that should be opened if the intent is configured to run it. Can be null in the case of non-main activity.
     * @param uuid The runtime-generated source id of the notification.
     * @return The Notification object
     */
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static Notification createNotificationWithNewAPI(Context context, Bundle bundle, NotificationDetails notificationDetails, int icon, int flags, Class<?> mainActClz, UUID uuid){
    	Logger.d(TAG, "calling new API create notification");
        Builder builder = createBuilder(context, notificationDetails, icon);
        if (notificationDetails.getAction() != null){
            Logger.d(TAG, "Adding notification action");
            PendingIntent pendingIntent = createActionPendingIntent(
                    context, bundle,
                    notificationDetails.getAction(),
                    notificationDetails.getMceNotificationPayload(),
                    flags,
                    mainActClz,
                    uuid.toString(), false);
            builder = builder.setContentIntent(pendingIntent);
        } else {
        	Logger.d(TAG, "No notification action");
        }
        if (notificationDetails.getExpandable() != null){
			// A custom expandable replaces the big content view and returns at once, so it
			// applies the Lollipop settings (visibility, priority, channel, badge, group)
			// itself before building.
			if (ExpandableType.custom.equals(notificationDetails.getExpandable().getType())){
                RemoteViews customLayout = getCustomNotificationView(context, notificationDetails, bundle, flags, mainActClz, uuid);
                if (customLayout != null){
                	Logger.d(TAG, "Adding custom expandable with layout: " + notificationDetails.getExpandable().getValue());
                    // The notification is built first, then bigContentView is set on the result,
                    // because this Builder has no setter for it.
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
                        setLolipopNotification(context, builder, notificationDetails);
                    }
                    Notification notification = builder.build();
                    notification.bigContentView = customLayout;
                    return notification;
                } else {
					Logger.d(TAG, "Custom expandable failed.");
					// Returns null when the custom layout cannot be built; showNotification treats
					// null as "do not post".
					return null;
                }
            } else {
            	Logger.d(TAG, "Adding expandable");
                addExpandable(builder, notificationDetails.getExpandable(), notificationDetails.getMceNotificationPayload(), context, bundle, flags, mainActClz, uuid);
            }
        }
        // Visibility, priority, channel, badge and group are applied last, after the style and
        // actions, right before build().
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
			setLolipopNotification(context, builder, notificationDetails);
		}
    	return builder.build();
    }

	/**
	 * Gets the basic Notification.Builder object from the NotificationDetails.
	 * @param context The context to be used to create the builder.
	 * @param notificationDetails The source NotificationDetails object
	 * @param icon The Android resource ID for the icon of the notification. If the NotificationsClient has set a large icon, that icon is used as the large icon instead.
	 * @return The resulting Notification.Builder object
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static Builder createBuilder(Context context, NotificationDetails notificationDetails, int icon) {
		Builder builder = new Builder(context)
				.setSmallIcon(icon)
				.setContentTitle(notificationDetails.getSubject())
				.setContentText(notificationDetails.getMessage());
		// A positive large icon from the client preferences replaces the icon argument; 0 or a
		// negative value keeps the small icon as the large one.
		int clientLargeIcon = MceSdk.getNotificationsClient().getNotificationsPreference().getLargeIcon(context);
		if ( clientLargeIcon > 0 ){
			icon = clientLargeIcon;
		}
		// Icon-based setLargeIcon exists only from API 23, so older devices get no resource large
		// icon here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Logger.d(TAG, "Setting large icon to " + icon);
			builder.setLargeIcon(Icon.createWithResource(context, icon));
		}
		// A non-empty icon URL overrides the resource large icon; if the download fails,
		// setLargeIcon receives null.
		if ( notificationDetails.getIconUrl() != null && !notificationDetails.getIconUrl().isEmpty() ){
			builder.setLargeIcon(getBitmapFromURL(notificationDetails.getIconUrl()));
		}
		return builder;
	}

    /**
     * Gets the basic NotificationCompat.Builder object from the NotificationDetails.
     * @param context The context to be used to create the builder.
     * @param notificationDetails The source NotificationDetails object
     * @return The resulting NotificationCompat.Builder object
     */

    public static NotificationCompat.Builder createCompatBuilder(Context context, NotificationDetails notificationDetails) {
        int icon = MceSdk.getNotificationsClient().getNotificationsPreference().getIcon(context);
        String channelId = MceSdk.getNotificationsClient().getNotificationsPreference().getNotificationChannelId(context);
        NotificationCompat.Builder tempBuilder =  new NotificationCompat.Builder(context, channelId);
        int largeIconRes = icon;
        int clientLargeIcon = MceSdk.getNotificationsClient().getNotificationsPreference().getLargeIcon(context);
        if ( clientLargeIcon > 0 ){
            largeIconRes = clientLargeIcon;
        }
        tempBuilder.setSmallIcon(icon)
                .setContentTitle(notificationDetails.getSubject())
                .setContentText(notificationDetails.getMessage());
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconRes);
        // Before O_MR1 the system does not shrink large icons, so any icon bigger than the support
        // library's limits is scaled down here.
        if (largeIcon != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            final Resources res = tempBuilder.mContext.getResources();
            final int idealWidth = res.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_width);
            final int idealHeight = res.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_height);
            if (largeIcon.getWidth() > idealWidth || largeIcon.getHeight() > idealHeight) {
                // Uses the smaller of the two ratios so the aspect ratio is kept; Math.max(1, ...)
                // guards against division by zero. For example, a 200x100 icon with a 64x64 limit
                // gives scale 0.32, so the result is 64x32.
                double scale = Math.min(idealWidth / (double) Math.max(1, largeIcon.getWidth()),
                        idealHeight / (double) Math.max(1, largeIcon.getHeight()));
                largeIcon = Bitmap.createScaledBitmap(largeIcon,
                        (int) Math.ceil(largeIcon.getWidth() * scale),
                        (int) Math.ceil(largeIcon.getHeight() * scale), true);
            }
        }
        tempBuilder.setLargeIcon(largeIcon);
        // send Group info to the notification builder object
        tempBuilder.setGroup(notificationDetails.getMceNotificationPayload().getGroup());

        long now = System.currentTimeMillis();
        tempBuilder.setWhen(now);
        if(notificationDetails.isHighPriority()){
            tempBuilder.setPriority(Notification.PRIORITY_MAX);
        }
        if(notificationDetails.isSensitive()){
            tempBuilder.setVisibility(Notification.VISIBILITY_SECRET);
        }
        // A badge of -1 (the default when "badge" is missing) or 0 leaves the number unset.
        if (notificationDetails.getNumber() > 0) {
            tempBuilder.setNumber(notificationDetails.getNumber());
        }
        return tempBuilder;
    }

	/**
	 * Gets the correct RemoteViews object to show the custom expandable layout.
	 * @param context The Android context to use creating the layout.
	 * @param notificationDetails The source NotificationDetails object
	 * @param bundle The bundle received by the push notification
	 * @param flags Any Intent flags that should be set (such as Intent.FLAG_ACTIVITY_SINGLE_TOP).
	 * @param mainActClz The main activity that should be opened if the intent is configured to run it. Can be null in the case of non-main activity.
	 * @param sourceId The runtime-generated source id of the notification.
	 * @return The RemoteViews object to use.
	 */
	public static RemoteViews getCustomNotificationView(Context context, NotificationDetails notificationDetails, Bundle bundle, int flags, Class<?> mainActClz, UUID sourceId) {
		try {
			String layoutName = notificationDetails.getExpandable().getValue();
			if (layoutName != null){
				CustomLayout registeredLayout = NotificationPreferences.getCustomNotificationLayout(context, layoutName);
				if (registeredLayout != null){
					RemoteViews view = new RemoteViews(context.getPackageName(), registeredLayout.getLayoutId());
					if (notificationDetails.getExpandable().getCustomBigText() != null && registeredLayout.getTextViewId() != 0){
						view.setTextViewText(registeredLayout.getTextViewId(), notificationDetails.getExpandable().getCustomBigText());
					}
					if (notificationDetails.getExpandable().getCustomImageUrl() != null && registeredLayout.getImageViewId() != 0){
						view.setImageViewBitmap(registeredLayout.getImageViewId(), getBitmapFromURL(notificationDetails.getExpandable().getCustomImageUrl()));
					}
                    if (notificationDetails.getExpandable().getActions() != null && registeredLayout.getActions() != null){
                        Logger.d(TAG, "Adding " + notificationDetails.getExpandable().getActions().length + " actions");
                        // Only as many actions as both the payload and the registered layout
                        // provide are wired; extra actions on either side are ignored.
                        int size = Math.min(notificationDetails.getExpandable().getActions().length, registeredLayout.getActions().length);
                        for (int i = 0; i < size; i++){
                            PendingIntent intent = createActionPendingIntent(
                                    context, bundle,
                                    notificationDetails.getExpandable().getActions()[i],
                                    notificationDetails.getMceNotificationPayload(),
                                    flags,
                                    mainActClz,
                                    sourceId.toString(), false);
                            Logger.d(TAG, "Adding action #" + i + ".  type: " + notificationDetails.getExpandable().getActions()[i].getType());
                            // The action name is written into the view's text.
                            String actionName = notificationDetails.getExpandable().getActions()[i].getName();
                            // Text is written only when the layout marks that view as supporting
                            // text and the name is not blank.
                            if (registeredLayout.getActions()[i].isSupportText() && actionName != null && actionName.trim().length() > 0){
                                Logger.d(TAG, "Setting name of action #"+i+".  to: " + actionName);
                                view.setTextViewText(registeredLayout.getActions()[i].getViewId(), actionName);
                            }
                            view.setOnClickPendingIntent(registeredLayout.getActions()[i].getViewId(), intent);
                            Logger.d(TAG, "Done with action #"+i+".");
                        }
                    }

                    return view;
				} else {
					Logger.e(TAG, "Could not find custom layout " + layoutName);
				}
			} else {
                Logger.e(TAG, "No layout name received for custom layout.");
			}
		} catch (Throwable ex){
			Logger.e(TAG, "Failed to create custom layout.", ex);
		}
		return null;
	}

	/**
	 * Does a blocking network request, so it must not run on the main thread. The stream is not
	 * closed here. A malformed URL throws MalformedURLException, which is an IOException and so
	 * returns null.
	 */
	public static Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        // decodeStream returns null when the bytes are not an image.
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        return myBitmap;
	    } catch (IOException e) {
	        Logger.d(TAG, "FAiled to get bitmap from url " + src, e);
	        return null;
	    }
	}
    
    /**
     * Calls into the right notification creation object based on the device's Android version.
     * @param context The context to use for the notification.
     * @param bundle The bundle received by the push notification.
     * @param notificationDetails The notification details received by the push notification. 
     * @param icon The resource ID of the icon to use for the notification.
     * @param flags Any Intent flags that should be set (such as Intent.FLAG_ACTIVITY_SINGLE_TOP).
     * @param mainActClz The main activity that should be opened if the intent is configured to run it. Can be null in the case of non-main activity.
     * @param sourceId The runtime-generated source id of the notification.
     * @return The Notification object.
     */
    public static Notification createNotification(Context context, Bundle bundle, NotificationDetails notificationDetails, int icon, int flags, Class<?> mainActClz, UUID sourceId){
		// Below API 16, the NotificationCompat path is used instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return createNotificationWithNewAPI(context, bundle, notificationDetails, icon, flags, mainActClz, sourceId);
		} else {
			return createNotificationCompat(context, bundle, notificationDetails, icon, flags, mainActClz, sourceId);
		}

    }

    public static Notification createNotificationCompat(Context context, Bundle bundle, NotificationDetails notificationDetails, int icon, int flags, Class<?> mainActClz, UUID sourceId){
        Logger.d(TAG, "calling old API create notification");
        // No channel id is given; this path runs only below API 16, where channels do not exist.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, (String) null);
        builder.setSmallIcon(icon)
                .setContentTitle(notificationDetails.getSubject())
                .setContentText(notificationDetails.getMessage());
        if (notificationDetails.getAction() != null) {
            Logger.d(TAG, "Adding notification");
            PendingIntent pendingIntent = createActionPendingIntent(
                    context, bundle,
                    notificationDetails.getAction(),
                    notificationDetails.getMceNotificationPayload(),
                    flags,
                    mainActClz, sourceId.toString(), false);
            builder.setContentIntent(pendingIntent);
        }
        if (notificationDetails.getExpandable() != null) {
            if (ExpandableType.custom.equals(notificationDetails.getExpandable().getType())) {
                Logger.w(TAG, "Custom notifications can only be used from API level 16 or above.");
                ((ExpandableImpl)notificationDetails.getExpandable()).convertToRegularTypeFromCustom();
            }
            Logger.d(TAG, "Adding expandable");
            NotificationsUtility.addExpandable(builder, notificationDetails.getExpandable(), notificationDetails.getMceNotificationPayload(), context, bundle, flags, mainActClz, sourceId);
        }
        return builder.build();
    }
	
    /**
     * Adds the specified Expandable and its actions to a NotificationCompat.Builder object.
     * @param builder The builder to add the expandable to.
     * @param expandable The Expandable object to add to the notification.
     * @param mcePayload The MceNotificationPayload object of the notification.
     * @param context The context to use for the notification.
     * @param baseBundle The bundle received by the push notification.
     * @param flags Any Intent flags that should be set.
     * @param mainActClz The main activity that should be opened if the intent is configured to run it.
     * @param uuid The runtime-generated source id of the notification.
     */
	public static void addExpandable(NotificationCompat.Builder builder, Expandable expandable, MceNotificationPayload mcePayload, Context context, Bundle baseBundle, int flags, Class<?> mainActClz, UUID uuid){
        switch (expandable.getType()){
            case text:
            	Logger.d(TAG, "Adding text expandable with: " + expandable.getValue());
            	NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
				bigTextStyle.bigText(expandable.getValue());
            	builder.setStyle(bigTextStyle);
            	break;
            case image:
            	Logger.d(TAG, "Adding image expandable with: " + expandable.getValue());
            	NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            	bigPictureStyle.bigPicture(getBitmapFromURL(expandable.getValue()));
            	builder.setStyle(bigPictureStyle);
                break;
        }

        if (expandable.getActions() != null){        	
            Logger.d(TAG, "Adding " + expandable.getActions().length + " actions");
			for (int i = 0; i < expandable.getActions().length; i++){
				PendingIntent expandablePendingIntent = createActionPendingIntent(
						context, baseBundle,
						expandable.getActions()[i],
						mcePayload,
						flags,
						mainActClz,
						uuid.toString(), false);
				Logger.d(TAG, "Adding notification #" + i + ".  type: " + expandable.getActions()[i].getType());
				// Icon 0 means the action button has no icon.
				builder.addAction(0, expandable.getActions()[i].getName(), expandablePendingIntent);
      		}
        }
    }

	//Applies visibility, priority, channel, badge and group settings for API levels 21 and above
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void setLolipopNotification(Context context, Builder builder, NotificationDetails notificationDetails){
		if(notificationDetails.isSensitive()){
			builder.setVisibility(Notification.VISIBILITY_SECRET);
		}
		if(notificationDetails.isHighPriority()){
			builder.setPriority(Notification.PRIORITY_MAX);
		}
		// Channels and badge numbers belong to the O API, so they are set only from API 26 up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			setNotificationChannel(context, builder);
			if (notificationDetails.getNumber() > 0) {
				setNotificationBadge(context, builder, notificationDetails.getNumber());
			}
		}

		MceNotificationPayload mcePayload = notificationDetails.getMceNotificationPayload();
		if (mcePayload != null && mcePayload.getGroup() != null) {
			builder.setGroup(mcePayload.getGroup());
		}
	}

	@TargetApi(Build.VERSION_CODES.O)
	public static void setNotificationBadge(Context context, Builder builder, int num) {
		Logger.d(TAG, "Set notification badge " + num);
		builder.setNumber(num);
	}

	@TargetApi(Build.VERSION_CODES.O)
	public static void setNotificationChannel(Context context, Builder builder) {
		String channelId = NotificationPreferences.getNotificationChannelId(context);
		if (channelId != null) {
			Logger.d(TAG, "Set notification channel " + channelId);
			builder.setChannelId(channelId);
		}
	}

	public static Bundle getActionExtras(Bundle baseBundle, Action action, MceNotificationPayload mcePayload){
		// Starts from a copy of the push bundle so the action extras sit next to the original push
		// fields; a null base bundle gives an empty copy.
		Bundle bundle = new Bundle(baseBundle);
		bundle.putString(ACTION_TYPE_EXTRA, action.getType());
		// Both the name and the type extras hold the action type, not the action's display name.
		bundle.putString(ACTION_NAME_EXTRA, action.getType());
		Bundle payloadBundle = new Bundle();
		// Every payload value is stored as a String, because extractAction already turned each
		// value into its string form.
		for (String key : action.getPayloadKeys()) {
			payloadBundle.putString(key, action.getPayloadValue(key));
		}
		bundle.putBundle(ACTION_PAYLOAD_EXTRA, payloadBundle);
		// A null attribution or mailingId leaves the key out rather than storing null.
		if (mcePayload.getAttribution() != null) {
			bundle.putString(ATTRIBUTION_EXTRA, mcePayload.getAttribution());
		}
		if (mcePayload.getMailingId() != null) {
			Logger.v(TAG, "Setting mailingId in action extra to " + mcePayload.getMailingId());
			bundle.putString(MAILING_ID_EXTRA, mcePayload.getMailingId());

		} else {
			Logger.v(TAG, "No setting for mailingId in action extra");

		}
		return bundle;
	}
    
    /**
     * Extracts the NotificationDetails object from the push notification bundle,
     * using its "alert" and "mce" entries.
     * @param context The context to use for the NotificationDetails object interpreter.
     * @param bundle The bundle received by the push notification.
     */
    public static NotificationDetails extractNotificationDetails(Context context, Bundle bundle) throws JSONException {
	    return extractNotificationDetails(context, bundle.getString("alert"), bundle.getString("mce"));
    }
    
	public static NotificationDetails extractNotificationDetails(Context context, String details, String mceJson) throws JSONException {
    	return createNotificationDetails(context, details, mceJson);
    }
    
    public static Action extractAction(JSONObject actionObj, boolean nameMayBeNull) throws JSONException{
		// getString already throws when "type" is missing, so the null check below is never
		// reached for a missing key.
		String actionType = actionObj.getString("type");
        if (actionType == null){
            throw new JSONException("Missing notification type in action");
        }
        String actionName = actionObj.optString("name");
        // optString returns "" instead of null for a missing key, so this check never fires, and a
        // missing name becomes "".
        if (!nameMayBeNull && actionName == null){
            throw new JSONException("Missing notification name in action");
        }
        Iterator<String> keys = actionObj.keys();
		Map<String, String> payload = new HashMap<String, String>();
		while (keys.hasNext()) {
			String key = keys.next();
			// All keys other than "type" and "name" become the action payload; nested values are
			// kept as their JSON text.
			if (!"type".equals(key) && !"name".equals(key)) {
				payload.put(key, actionObj.get(key).toString());
			}
		}

    	return new ActionImpl(actionType, actionName, payload);
    }

    public static NotificationDetails createNotificationDetails(Context context, String alert, String jsonMce)
				throws JSONException {
		Logger.d(TAG, "Notification details: " + alert);
		// The payload is parsed before the alert, so a malformed "mce" string throws even when the
		// alert itself is valid.
		MceNotificationPayload payload = extractMCEPayload(context, jsonMce);
		NotificationsPreference preferences = MceSdk.getNotificationsClient().getNotificationsPreference();

		// A push without an alert still produces details with null text, and showNotification then
		// finds nothing to show.
		if (alert == null) {
			//No alert JSON. This is a push with MCE payload only.
			return new NotificationDetailsImpl(null, null, null, null,
					null, null, null, false,
					false, preferences.isSoundEnabled(context), preferences.getSound(context),
					preferences.isVibrateEnabled(context), preferences.getVibrationPattern(context),
					preferences.isLightsEnabled(context), preferences.getLights(context), -1,
					payload);
		}

		JSONObject obj = new JSONObject(alert);

		Expandable expandable = null;
		Action action = null;
		
		if (obj.has("expandable")){
			expandable = extractExpandable(obj.getJSONObject("expandable"));
		}
		// The newer "notification-action" key wins over the older "action" key when both are
		// present.
		if (obj.has("notification-action")){
			action = extractAction(obj.getJSONObject("notification-action"), true);
		} else if (obj.has(OLD_NOTIFICATION_ACTION_KEY)){
			action = extractAction(obj.getJSONObject(OLD_NOTIFICATION_ACTION_KEY), true);
		}
		
		// optString gives "" when the key is missing, so subject and message are never null here.
		String subject = obj.optString("subject");
		String message = obj.optString("message");
		String icon = obj.optString("icon");
		
		boolean isSoundEnabled = obj.optBoolean("soundEnabled", preferences.isSoundEnabled(context));
		Integer soundResourceId = preferences.getSound(context);
		String soundFileName = obj.optString("sound", null);
		if (soundFileName != null){
			// The sound name is looked up as a raw resource; an unknown name gives 0 and the
			// preference sound is kept.
			int identifier = context.getResources().getIdentifier(soundFileName, "raw", context.getPackageName());
			if (identifier > 0){
				soundResourceId = identifier;
			}
		}
		boolean isVibrateEnabled = obj.optBoolean("vibrate", preferences.isVibrateEnabled(context));
		long[] vibratePattern = preferences.getVibrationPattern(context);
		JSONArray vibrateJsonPattern = obj.optJSONArray("vibratePattern");
		if (vibrateJsonPattern != null){
			vibratePattern = new long[vibrateJsonPattern.length()];
			for (int i = 0; i < vibrateJsonPattern.length(); i++){
				// getLong throws JSONException if an entry is not a number, which fails the whole
				// parse.
				vibratePattern[i] = vibrateJsonPattern.getLong(i);
			}
		}
		boolean isLightsEnabled = obj.optBoolean("lights", preferences.isLightsEnabled(context));
		int[] lightsPref = preferences.getLights(context);
		JSONArray lightsJsonPref = obj.optJSONArray("lightsPreferences");
		if (lightsJsonPref != null){
			lightsPref = new int[lightsJsonPref.length()];
			for (int i = 0; i < lightsJsonPref.length(); i++){
				lightsPref[i] = lightsJsonPref.getInt(i);
			}
		}
		
		boolean isSensitive = obj.optBoolean("sensitive", false);
		boolean isHighPriority = obj.optBoolean("highPriority", false);
        int number = obj.optInt("badge", -1);

        String type = obj.optString("type", null);
        String typeJson = obj.optString("payload", null);

		return new NotificationDetailsImpl(type, typeJson, action, subject, message,
				icon, expandable, isSensitive,
				isHighPriority, isSoundEnabled, soundResourceId,
				isVibrateEnabled, vibratePattern,
				isLightsEnabled, lightsPref, number,
				payload);
    }
    
    public static Action[] getExpandableActions(JSONObject expandableObj, String key) throws JSONException{
		JSONArray actionsJson = expandableObj.getJSONArray(key);
		// Extra actions beyond MAX_ACTIONS_PER_EXPANDABLE are silently dropped. For example, 5
		// actions in the JSON give an array of 3.
		Action[] actions = new Action[Math.min(actionsJson.length(), MAX_ACTIONS_PER_EXPANDABLE)];
		for (int i = 0; i < actions.length; i++){
			actions[i] = extractAction(actionsJson.getJSONObject(i), false);
		}
    	return actions;
    }
	
	public static Expandable extractExpandable(JSONObject expandObj) throws JSONException{
		try {
			// The type must exactly match an ExpandableType constant name, including case;
			// anything else is turned into a JSONException below.
			ExpandableType type = ExpandableType.valueOf(expandObj.getString("type"));
			String value = expandObj.optString("value");
			
			Action[] actions = null;
			// The newer "expandable-actions" key wins over the older "actions" key when both are
			// present.
			if (expandObj.has("expandable-actions")){
				actions = getExpandableActions(expandObj, "expandable-actions");
			} else if (expandObj.has(OLD_EXPANDABLE_ACTIONS_KEY)){
				actions = getExpandableActions(expandObj, OLD_EXPANDABLE_ACTIONS_KEY);
			}
			ExpandableImpl expandable = new ExpandableImpl(type, value, actions);
			if (type == ExpandableType.custom){
				expandable.setCustomProperties(expandObj.optString("text", null), expandObj.optString("image", null));
			}
			return expandable;
		} catch (IllegalArgumentException ex){
			throw new JSONException("Illegal expandable type: " + expandObj.getString("type"));
		}
	}
    
    public static void showNotification(Context context, Bundle bundle) throws JSONException {
        showNotification(context, bundle, 0, null);
    }
    
    public static void showNotification(Context context, Bundle bundle, int flags, Class<?> mainActClz) throws JSONException {
        NotificationDetails notificationDetails = extractNotificationDetails(context, bundle);
    	if(notificationDetails==null) {
			return;		
		}
		//check if this type of notification should be displayed.
		//If at least one of the actions says not to display the type will not be called.
		MceNotificationType type = null;
    	if (notificationDetails.getType() != null){
    		type = MceNotificationTypeRegistry.getNotificationType(notificationDetails.getType());
    	}
    	Logger.d(TAG, "Found notification type for " + notificationDetails.getType() + ": " + type);
		// A registered type handles its own display decision, so the action checks are skipped
		// when one is found.
		if (type == null){ //called only if custom type is not defined.
			if (notificationDetails.getAction() != null){
				Logger.d(TAG, "Found action in notification: " + notificationDetails.getAction().getType());
				MceNotificationAction actionImpl = MceNotificationActionRegistry.getNotificationAction(notificationDetails.getAction().getType());
				Logger.d(TAG, "Found action impl : " + actionImpl);
				// The registry answers an unregistered type with its default action, never null.
				if (!actionImpl.shouldDisplayNotification(context, notificationDetails, bundle)){
					return; //skip posting notification
				}
			}
			if (notificationDetails.getExpandable() != null && notificationDetails.getExpandable().getActions() != null){
				Logger.d(TAG, "Found expandable actions in notification");
				boolean shouldDisplay = true;
				Action[] expandableActions = notificationDetails.getExpandable().getActions();
				for (int i = 0; i < expandableActions.length; i++){
					MceNotificationAction actionImpl = MceNotificationActionRegistry.getNotificationAction(expandableActions[i].getType());
					Logger.d(TAG, "Found expandable action impl for " + expandableActions[i].getType() + ": " + actionImpl);
					// Every expandable action is asked. Because of &&, once one action answers
					// false, the later ones are no longer called.
					shouldDisplay = shouldDisplay && actionImpl.shouldDisplayNotification(context, notificationDetails, bundle);		
				}
				if (!shouldDisplay){
					return; //skip posting notification
				}
			}
		}
    	
        Notification notification;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Nothing is posted when subject and message are blank and there is no expandable. Because
        // an alert-less push leaves them null, such a push stops here.
        if ((notificationDetails.getSubject() == null || notificationDetails.getSubject().trim().length() <= 0) &&
                (notificationDetails.getMessage() == null || notificationDetails.getMessage().trim().length() <= 0) &&
                notificationDetails.getExpandable() == null){
            Logger.d(TAG, "Nothing to show in notification");
            return;
        }
        Logger.d(TAG, "Showing notification...");
        UUID uuid = UUID.randomUUID();
		// Stores the uuid hash as a string in the push bundle, before the intents copy that
		// bundle, so every action intent carries it.
		bundle.putString("com.ibm.mce.sdk.NOTIF_SOURCE_ID", String.valueOf(uuid.toString().hashCode()));
        if (type == null){
        	notification = NotificationsUtility.createNotification(context, bundle, notificationDetails, MceSdk.getNotificationsClient().getNotificationsPreference().getIcon(context), flags, mainActClz, uuid);
        	if (notification != null){
        		// Auto-cancel is forced only for built-in notifications; a registered type keeps
        		// whatever flags it set.
        		notification.flags |= Notification.FLAG_AUTO_CANCEL;

        		postCreate(context, manager, notification, notificationDetails, uuid.toString());
        	} else {
        		Logger.d(TAG, "Null notification - aborting");
        	}
        } else {
        	notification = type.createNotification(context, bundle, notificationDetails, MceSdk.getNotificationsClient().getNotificationsPreference().getIcon(context), flags, uuid);
        	if (notification != null){
        		postCreate(context, manager, notification, notificationDetails, uuid.toString());
        	} else {
        		Logger.d(TAG, "Null notification - aborting");
        	}
        }
    }

    public static void postCreate(Context context, NotificationManager manager, Notification notification, NotificationDetails details, String uuid) {
        setNotificationPreferences(context, notification, details);
		String group = NotificationsUtility.getGroup(notification);
        boolean shouldCreate = false;
        // The group is checked before this notification is posted, so the summary is created only
        // for the first notification of a group.
        if (isAndroidNorAbove() && group != null && !group.isEmpty()) {
            shouldCreate = shouldCreateGroupSummary(manager, group);
        }
        // The notification id is uuid.toString().hashCode(), the same value the action intents
        // carry as "mce.notif.id".
        manager.notify(uuid.hashCode(), notification);
        if (shouldCreate) {
            createGroupsSummary(context, manager, group);
        }
    }

    public static String getGroup(Notification notification) {
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH){
			return getGroupForApi20Plus(notification);
		} else {
			return null;
		}
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static String getGroupForApi20Plus(Notification notification) {
        return notification.getGroup();
    }

    public static void setNotificationPreferences(Context context, Notification notification, NotificationDetails notificationDetails) {
	    NotificationsPreference notificationsPreference = MceSdk.getNotificationsClient().getNotificationsPreference();
		// Sound follows the global preference, not the per-push soundEnabled value that was
		// parsed; vibration and lights below use the per-push values.
		if (notificationsPreference.isSoundEnabled(context)){
	    	Integer soundRes = notificationDetails.getSoundResourceId();
	    	if (soundRes == null){
	    		//use defaults
	    		notification.defaults |= Notification.DEFAULT_SOUND;
	    	} else {
	    		// Builds a resource URI from the package name and the raw resource id.
	    		notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundRes);
	    	}
	    }
	    if (notificationDetails.isVibrateEnabled()){
	    	long[] vibratePattern = notificationDetails.getVibratePattern();
	    	if (vibratePattern == null || vibratePattern.length == 0){
	    		notification.defaults |= Notification.DEFAULT_VIBRATE;
	    	} else {
	    		notification.vibrate = vibratePattern;
	    	}
	    }
	    if (notificationDetails.isLightsEnabled()){
	    	notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	    	int[] lightsPattern = notificationDetails.getLights();
	    	// Fewer than three values fall back to the default lights. The order is color, on time
	    	// in ms, and off time in ms.
	    	if (lightsPattern == null || lightsPattern.length < 3){
	    		notification.defaults |= Notification.DEFAULT_LIGHTS;
	    	} else {
	    		notification.ledARGB = lightsPattern[0];
	    		notification.ledOnMS = lightsPattern[1];
	    		notification.ledOffMS = lightsPattern[2];
	    	}
	    }
    }

    /**
     * Posts a summary notification for the specified notification group.
     *
     * @param context The context to use for the notification.
     * @param manager The notification manager to post the summary with.
     * @param groupKey The group the summary belongs to.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static void createGroupsSummary(Context context, NotificationManager manager, String groupKey) {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(MceSdk.getNotificationsClient().getNotificationsPreference().getIcon(context))
                .setGroup(groupKey)
                .setGroupSummary(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setNotificationChannel(context, builder);
        }

        Notification valNotificationObject = builder.build();

        // Send the additional notificaiton object to notification manager
        manager.notify(UUID.randomUUID().hashCode(), valNotificationObject);
    }

    /**
     * Checks whether a group summary is needed, i.e. no active notification belongs to the group yet.
     *
     * @param manager The notification manager to query for active notifications.
     * @param group The group to look for.
     * @return true if no active notification has the specified group.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean shouldCreateGroupSummary(NotificationManager manager, String group) {
        StatusBarNotification[] activeNotifications = manager.getActiveNotifications();

        boolean shouldGroup = true;
        if (activeNotifications != null) {
            for (StatusBarNotification activeSbn : activeNotifications) {
                Notification activeNotification = activeSbn.getNotification();
                // The order of the comparison makes it null-safe for notifications that have no
                // group.
                if (group.equals(activeNotification.getGroup())) {
                    shouldGroup = false;
                    break;
                }
            }
        }
        return shouldGroup;
    }

    /**
     * Registers a custom notification layout.
     * @param customName The name of the custom layout.
     * @param layoutId The resource id of the layout.
     * @param textViewId The resource id of the TextView that should hold text.
     * @param imageViewId The resource id of the ImageView that should hold images.
     * @param actions (optional) The resource ids of the views used for actions, in action index order.
     * @param supportsActionName Same size as actions; specifies for each action view whether its text is set from the action.
     */
    public static void setCustomLayout(Context context, String customName, int layoutId, int textViewId, int imageViewId, int[] actions, boolean[] supportsActionName){
        CustomAction[] customActions = null;
        if (actions != null && actions.length > 0){
            customActions = new CustomAction[actions.length];
            for (int i = 0; i < customActions.length; i++){
                // supportsActionName must be at least as long as actions, or an
                // ArrayIndexOutOfBoundsException is thrown.
                customActions[i] = new CustomAction(actions[i], supportsActionName[i]);
            }
        }
        NotificationPreferences.setCustomNotificationLayout(context, customName, new CustomLayout(layoutId, textViewId, imageViewId, customActions));
    }
    
    public static class CustomAction {
    	public static final String VIEW_KEY = "view";
    	public static final String SUPPORT_TEXT_KEY = "supportText";
    	public int viewId;
    	public boolean supportText;

        public CustomAction(int view, boolean supportText){
            this.viewId = view;
            this.supportText = supportText;
        }

        public static CustomAction fromJSON(JSONObject obj) throws JSONException{
        	int viewId = obj.getInt(VIEW_KEY);
        	boolean supportText = obj.getBoolean(SUPPORT_TEXT_KEY);
        	return new CustomAction(viewId, supportText);
        }
        
        public int getViewId(){
        	return viewId;
        }
        
        public boolean isSupportText(){
        	return supportText;
        }
        
        public JSONObject toJSON() throws JSONException{
        	JSONObject obj = new JSONObject();
        	obj.put(VIEW_KEY, viewId);
        	obj.put(SUPPORT_TEXT_KEY, supportText);
        	return obj;
        }
    }
    
    public static class CustomLayout {
        public static final String LAYOUT_KEY = "layout";
        public static final String TEXT_VIEW_KEY = "text";
        public static final String IMAGE_VIEW_KEY = "image";
        public static final String ACTIONS_KEY = "actions";
    	public int layoutId;
        public int textViewId;
        public int imageViewId;
        public CustomAction[] actions;

        public CustomLayout(int layoutId, int textViewId, int imageViewId, CustomAction ... actions){
            this.layoutId = layoutId;
            this.textViewId = textViewId;
            this.imageViewId = imageViewId;
            this.actions = actions;
        }

        public static CustomLayout fromJSON(JSONObject obj) throws JSONException{
        	int layoutId = obj.getInt(LAYOUT_KEY);
        	int textId = obj.getInt(TEXT_VIEW_KEY);
    		int imageId = obj.getInt(IMAGE_VIEW_KEY);
    		CustomAction[] actions = null;
    		// A missing actions key gives null actions, which getCustomNotificationView treats as
    		// "no action views".
    		if (obj.has(ACTIONS_KEY)){
    			JSONArray actionsJson = obj.getJSONArray(ACTIONS_KEY);
    			actions = new CustomAction[actionsJson.length()];
    			for (int i = 0; i < actions.length; i++){
    				actions[i] = CustomAction.fromJSON(actionsJson.getJSONObject(i));
    			}
    		}
        	return new CustomLayout(layoutId, textId, imageId, actions);
        }
        
        public CustomAction[] getActions() {
			return actions;
		}

		public int getImageViewId() {
			return imageViewId;
		}
		
		public int getLayoutId() {
			return layoutId;
		}

		public int getTextViewId() {
			return textViewId;
		}
        
		public JSONObject toJSON() throws JSONException{
			JSONObject obj = new JSONObject();
			obj.put(LAYOUT_KEY, layoutId);
			obj.put(TEXT_VIEW_KEY, textViewId);
			obj.put(IMAGE_VIEW_KEY, imageViewId);
			// Null or empty actions are left out of the JSON, so fromJSON reads them back as null.
			if (actions != null && actions.length > 0){
				JSONArray actionsJson = new JSONArray();
				for (int i = 0; i < actions.length; i++){
					actionsJson.put(i, actions[i].toJSON());
				}
				obj.put(ACTIONS_KEY, actionsJson);
			}
			return obj;
		}
    }
}
