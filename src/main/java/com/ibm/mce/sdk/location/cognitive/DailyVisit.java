/*
 * Models the part of a stay that falls on one calendar day, stored in the daily_visit table with
 * that day's start, the time the part began and its length in hours. getDailyDate truncates a time
 * to midnight in the default time zone and supplies visitDate, and DailyDateIterator lists each
 * midnight crossed between two times. Durations are measured from visitStartTime with the hour
 * length that Visit defines.
 */
package com.ibm.mce.sdk.location.cognitive;

import com.ibm.mce.sdk.util.db.Database;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.UUID;

/**
 * The part of a stay at one place that falls on one day.
 */
@Database.Table(name = DailyVisitClassAccess.TABLE_NAME)
public class DailyVisit {
    @Database.Column(name = "_id", id = true, primaryKey = true)
    public String id;
    @Database.Column(name = DailyVisitClassAccess.COLUMN_PLACE_ID)
    public String placeId;
    /**
     * Midnight of the start day, in epoch milliseconds, as computed by getDailyDate.
     */
    @Database.Column(name = DailyVisitClassAccess.COLUMN_VISIT_DATE)
    public long visitDate;
    @Database.Column(name = DailyVisitClassAccess.COLUMN_VISIT_START_TIME, index = Database.Column.DESC_INDEX)
    public long visitStartTime;
    @Database.Column(name = DailyVisitClassAccess.COLUMN_HOURS)
    public float hours;

    public DailyVisit() {
    }

    public DailyVisit(String placeId, Date visitStartTime) {
        this.id = UUID.randomUUID().toString();
        this.placeId = placeId;
        this.visitStartTime = visitStartTime.getTime();
        // Both fields come from one Date, so visitDate is always the midnight of the day holding
        // visitStartTime.
        this.visitDate = getDailyDate(visitStartTime).getTime();
    }

    /** The start of the day the date falls on. */
    public static Date getDailyDate(Date date) {
        // Uses the default time zone and locale, so the same instant can fall on different days on
        // devices set to different zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public String getPlaceId() {
        return placeId;
    }

    public Date getVisitDate() {
        return new Date(visitDate);
    }

    public Date getVisitStartTime() {
        return new Date(visitStartTime);
    }

    public void updateDuration(long time) {
        // Long difference divided by the float HOUR_MS gives fractional hours; a start at 10:00
        // and a time of 11:30 give 5,400,000 / 3,600,000 = 1.5.
        hours = (time - visitStartTime) / Visit.HOUR_MS;
    }

    public float getDurationInHours() {
        return hours;
    }

    public void setDurationInHours(float hours) {
        this.hours = hours;
    }

    @Override
    public String toString() {
        return "DailyVisit[" + placeId + ", " + getVisitStartTime() + ", " + hours + "h]";
    }

    /**
     * The starts of the days after the first date, up to and including the last.
     */
    public static class DailyDateIterator implements Iterator<Date> {
        public final Calendar next;
        public final Date last;

        /**
         * Starts one day after the first date's midnight, so the first day itself is never
         * returned; from Monday 10:00 to Wednesday 08:00 yields Tuesday 00:00 and Wednesday 00:00,
         * and two times on the same day yield nothing.
         */
        public DailyDateIterator(Date from, Date to) {
            next = Calendar.getInstance();
            next.setTime(getDailyDate(from));
            next.add(Calendar.DAY_OF_MONTH, 1);
            last = getDailyDate(to);
        }

        @Override
        public boolean hasNext() {
            // Uses not-after rather than before, so the last day's midnight is included.
            return !next.getTime().after(last);
        }

        @Override
        public Date next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            Date date = next.getTime();
            next.add(Calendar.DAY_OF_MONTH, 1);
            return date;
        }
    }
}
