package com.ibm.mce.sdk.api.notification;

/**
 * The expanded part of a notification: text, image or a custom layout, with its actions.
 */
public interface Expandable {
    ExpandableType getType();

    String getValue();

    /**
     * The actions shown with the expanded view.
     */
    Action[] getActions();

    String getCustomBigText();

    String getCustomImageUrl();
}
