/*
 * A time of day in hours and minutes, serializable with Jackson and BSON, with helpers to sort
 * such times and to measure the gap from a calendar instant to this time on that same UTC day.
 */
package com.drarotro.easycapture.core.model.scheduling;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.bson.codecs.pojo.annotations.BsonCreator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.codecs.pojo.annotations.BsonProperty;

public class OBTime {

    private final int hours;
    private final int minutes;

    @JsonCreator
    @BsonCreator
    public OBTime(@BsonProperty("hours") @JsonProperty("hours") final int hours, @BsonProperty("minutes") @JsonProperty("minutes") int minutes) {
        // Minutes above 59 carry into hours, then hours wrap at 24, so (23, 75) becomes 0:15.
        // Negative inputs are not normalized, since % keeps their sign.
        int retainedH = hours;
        int retainedM = minutes;
        if (minutes > 59) {
            retainedH += minutes / 60;
            retainedM %= 60;
        }
        this.hours = retainedH % 24;
        this.minutes = retainedM;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public static List<OBTime> getSortHours(final List<OBTime> pInputList) {
        if (pInputList == null || pInputList.isEmpty()) {
            return Collections.emptyList();
        }
        // Sorts the caller's own list in place by minutes since midnight and returns that same
        // list; null or empty input yields an immutable empty list.
        pInputList.sort(Comparator.comparingInt(value -> value.getHours() * 60 + value.getMinutes()));
        return pInputList;
    }

    @JsonIgnore
    @BsonIgnore
    public Duration getDurationFrom(final Calendar startingDate) {
        if (hours < 0 && minutes < 0) {
            return Duration.ZERO;
        }
        // The copy takes startingDate's instant, then sets the hour and minute in UTC while
        // keeping its seconds and milliseconds. The result is negative when the time has already
        // passed that UTC day. Example: a start of 10:20:30 UTC and a time of 14:05 give 3h45m.
        GregorianCalendar copyStart = new GregorianCalendar();
        copyStart.setTime(startingDate.getTime());
        copyStart.setTimeZone(TimeZone.getTimeZone("UTC"));
        copyStart.set(Calendar.HOUR_OF_DAY, hours);
        copyStart.set(Calendar.MINUTE, minutes);
        return Duration.between(startingDate.toInstant(), copyStart.toInstant());
    }
}
