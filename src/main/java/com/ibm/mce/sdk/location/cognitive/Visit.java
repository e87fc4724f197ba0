/*
 * Models one stay at a place in the visit table: arrival time, a departure time that stays null
 * while the stay lasts, and the length in hours. updateDuration recomputes hours from arrival up
 * to a given time, and setDepartureDate sets the departure and then recomputes hours up to it, so
 * the two stay consistent.
 */
package com.ibm.mce.sdk.location.cognitive;

import com.ibm.mce.sdk.util.db.Database;

import java.util.Date;
import java.util.UUID;

/**
 * A stay at one place, from arrival to departure (or to now while it lasts).
 */
@Database.Table(name = VisitClassAccess.TABLE_NAME)
public class Visit {
    /**
     * One hour in milliseconds, 3,600,000, kept as float so that dividing a long difference gives
     * fractional hours; DailyVisit uses it too.
     */
    public static final float HOUR_MS = 60f * 60f * 1000f;

    @Database.Column(name = "_id", id = true, primaryKey = true)
    public String id;
    @Database.Column(name = VisitClassAccess.COLUMN_PLACE_ID)
    public String placeId;
    @Database.Column(name = VisitClassAccess.COLUMN_ARRIVAL_DATE, index = Database.Column.DESC_INDEX)
    public long arrivalDate;
    /**
     * A boxed Long so that a missing departure can be stored as null.
     */
    @Database.Column(name = VisitClassAccess.COLUMN_DEPARTURE_DATE)
    public Long departureDate;
    @Database.Column(name = VisitClassAccess.COLUMN_HOURS)
    public float hours;

    public Visit() {
    }

    public Visit(String placeId, Date arrivalDate) {
        this.id = UUID.randomUUID().toString();
        this.placeId = placeId;
        this.arrivalDate = arrivalDate.getTime();
    }

    public String getPlaceId() {
        return placeId;
    }

    public Date getArrivalDate() {
        return new Date(arrivalDate);
    }

    public Date getDepartureDate() {
        return departureDate == null ? null : new Date(departureDate);
    }

    /** Ends the visit; its duration runs up to the departure. */
    public void setDepartureDate(Date departureDate) {
        // Stores the departure first, because updateDuration is then measured against it.
        this.departureDate = departureDate.getTime();
        updateDuration(this.departureDate);
    }

    public void updateDuration(long time) {
        // An arrival at 09:00 and a time of 11:30 give 9,000,000 / 3,600,000 = 2.5 hours.
        hours = (time - arrivalDate) / HOUR_MS;
    }

    public float getDurationInHours() {
        return hours;
    }

    public void setDurationInHours(float hours) {
        this.hours = hours;
    }

    @Override
    public String toString() {
        return "Visit[" + placeId + ", " + getArrivalDate() + ", " + hours + "h]";
    }
}
