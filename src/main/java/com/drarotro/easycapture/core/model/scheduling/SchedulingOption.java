/*
 * Holds a weekly schedule of times per day of week, plus an options object, and computes the delay
 * until the next scheduled time. The search walks day by day from the given date. On the first day
 * it takes only times after the current hour and minute, and on later days it takes the earliest
 * time. It then adds whole days to the offset that OBTime computes.
 */
package com.drarotro.easycapture.core.model.scheduling;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.model.scheduling.options.ACustomScheduledOption;

import java.time.DayOfWeek;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class SchedulingOption<O extends ACustomScheduledOption> {

    private List<OBPairValue<DayOfWeek, List<OBTime>>> scheduledTime;
    private O options;

    public SchedulingOption(final List<OBPairValue<DayOfWeek, List<OBTime>>> scheduledTime, O pOptions) {
        this(scheduledTime);
        options = pOptions;
    }

    public SchedulingOption(final List<OBPairValue<DayOfWeek, List<OBTime>>> scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public SchedulingOption() {
    }

    public List<OBPairValue<DayOfWeek, List<OBTime>>> getScheduledTime() {
        return scheduledTime;
    }

    public void setScheduledTime(List<OBPairValue<DayOfWeek, List<OBTime>>> scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    @JsonIgnore
    @BsonIgnore
    public Duration getNextActivation() {
        return getNextActivation(new GregorianCalendar(TimeZone.getTimeZone("UTC")));
    }

    public Duration getNextActivation(final Calendar pDate) {
        if (scheduledTime == null || scheduledTime.isEmpty()) {
            return null;
        }
        int actualHours = pDate.get(Calendar.HOUR_OF_DAY);
        int actualMinutes = pDate.get(Calendar.MINUTE);
        // Converts Calendar's Sunday=1..Saturday=7 to ISO Monday=1..Sunday=7: Sunday (1) gives
        // (1+5)%7+1 = 7, and Monday (2) gives 1.
        int dayOfWeek = (pDate.get(Calendar.DAY_OF_WEEK) + DayOfWeek.FRIDAY.getValue()) % DayOfWeek.SUNDAY.getValue() + 1;

        // Runs eight passes, 0 to 7, so the starting day is seen again a week later when none of
        // its times remain today. Only the first entry for a given day is used.
        for (int i = 0; i <= DayOfWeek.SUNDAY.getValue(); i++) {
            int dayToCompare = dayOfWeek;
            OBPairValue<DayOfWeek, List<OBTime>> selectedTime = ListOperationUtils.firstOrDefault(scheduledTime,
                    pV -> pV.getKey() != null && pV.getKey().getValue() == dayToCompare);
            if (selectedTime != null) {
                List<OBTime> sortHours = OBTime.getSortHours(selectedTime.getValue());
                OBTime time;
                if (i == 0) {
                    // A time equal to the current hour and minute is skipped. These fields come
                    // from pDate's own zone while getDurationFrom works in UTC, so the two agree
                    // when pDate is in UTC, as the no-argument form supplies.
                    time = ListOperationUtils.firstOrDefault(sortHours, h -> h.getHours() > actualHours || (h.getHours() == actualHours && h.getMinutes() > actualMinutes));
                } else {
                    time = sortHours.isEmpty() ? null : sortHours.get(0);
                }
                if (time != null) {
                    // Example: from Wednesday 18:00 with only Monday 08:00 scheduled, the loop
                    // reaches Monday at i = 5, and -10h plus 5 days gives 4 days 14 hours.
                    return time.getDurationFrom(pDate).plusDays(i);
                }
            }
            // Sunday (7) wraps round to Monday (1).
            dayOfWeek = dayToCompare % DayOfWeek.values().length + 1;
        }
        return null;
    }

    public O getOptions() {
        return options;
    }

    public void setOptions(O options) {
        this.options = options;
    }

}
