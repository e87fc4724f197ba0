/*
 * Carries a notification's attribution, mailing id and group as plain mutable fields, read through
 * the MceNotificationPayload getters and set through the matching setters.
 */
package com.ibm.mce.sdk.notification;

import com.ibm.mce.sdk.api.notification.MceNotificationPayload;

public class MceNotificationPayloadImpl implements MceNotificationPayload {
    public String attribution;
    public String mailingId;
    public String group;

    @Override
    public String getAttribution() {
        return attribution;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    @Override
    public String getMailingId() {
        return mailingId;
    }

    public void setMailingId(String mailingId) {
        this.mailingId = mailingId;
    }

    @Override
    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
