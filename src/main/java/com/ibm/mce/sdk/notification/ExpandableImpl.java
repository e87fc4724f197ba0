/*
 * Holds a notification's expanded content: a type and value, its actions and optional custom text
 * and image. convertToRegularTypeFromCustom rewrites type and value from the custom fields, so
 * setCustomProperties has to be called before it for those values to take effect.
 */
package com.ibm.mce.sdk.notification;

import com.ibm.mce.sdk.api.notification.Action;
import com.ibm.mce.sdk.api.notification.Expandable;
import com.ibm.mce.sdk.api.notification.ExpandableType;

public class ExpandableImpl implements Expandable {
    public ExpandableType type;
    public String value;
    public Action[] actions;
    public String customBigText;
    public String customImageUrl;

    public ExpandableImpl(ExpandableType type, String value, Action[] actions) {
        this.type = type;
        this.value = value;
        this.actions = actions;
    }

    public void setCustomProperties(String customBigText, String customImageUrl) {
        this.customBigText = customBigText;
        this.customImageUrl = customImageUrl;
    }

    /**
     * Where a custom layout can't be shown: its image, else its text, else nothing.
     */
    public void convertToRegularTypeFromCustom() {
        // The image wins over the text; with both set the type becomes image with the image URL as
        // value.
        if (customImageUrl != null) {
            type = ExpandableType.image;
            value = customImageUrl;
        } else if (customBigText != null) {
            type = ExpandableType.text;
            value = customBigText;
        } else {
            // Value is left as it was; only the type changes to none.
            type = ExpandableType.none;
        }
    }

    @Override
    public ExpandableType getType() {
        return type;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public Action[] getActions() {
        return actions;
    }

    @Override
    public String getCustomBigText() {
        return customBigText;
    }

    @Override
    public String getCustomImageUrl() {
        return customImageUrl;
    }
}
