/*
 * Describes a financial period by a start date, an end date and a default flag. It answers whether
 * another period covers the same calendar days and whether a date falls inside the period. Day
 * comparisons go through calendars built in the JVM's default time zone.
 */
package com.drarotro.easycapture.core.accounting.accountingEnvironment;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class FinancialPeriod
{
    @JsonIgnore
    @BsonIgnore
    static public final String TYPE = "FINANCIAL_PERIOD";
	private Date startDate;
	private Date endDate;
	private boolean isDefault;

	public FinancialPeriod(Date startDate, Date endDate, boolean isDefault)
	{
		this.startDate = startDate;
		this.endDate = endDate;
		this.isDefault = isDefault;
	}

	public FinancialPeriod()
	{
	}

    public FinancialPeriod(FinancialPeriod financialPeriod)
    {
        // Each date is copied into a new Date, so changing the copy's dates leaves the source
        // untouched; null dates stay null.
        this((financialPeriod.getStartDate() != null)? new Date(financialPeriod.getStartDate().getTime()) : null , (financialPeriod.getEndDate() != null)? new Date(financialPeriod.getEndDate().getTime()) : null, financialPeriod.getIsDefault() );
    }

	public boolean isEqualsValues(FinancialPeriod obj)
	{
		if (obj != null)
		{
			Calendar startCalendar = calendarStartDate();
			Calendar endCalendar = calendarEndDate();
			Calendar startObjCalendar = obj.calendarStartDate();
			Calendar endObjCalendar = obj.calendarEndDate();

			// Only the day, month and year of each bound are compared, so the time within a day
			// and the default flag are ignored.
			return startCalendar.get(Calendar.DAY_OF_MONTH) == startObjCalendar.get(Calendar.DAY_OF_MONTH) &&
					startCalendar.get(Calendar.MONTH) == startObjCalendar.get(Calendar.MONTH) &&
					startCalendar.get(Calendar.YEAR) == startObjCalendar.get(Calendar.YEAR) &&
					endCalendar.get(Calendar.DAY_OF_MONTH) == endObjCalendar.get(Calendar.DAY_OF_MONTH) &&
					endCalendar.get(Calendar.MONTH) == endObjCalendar.get(Calendar.MONTH) &&
					endCalendar.get(Calendar.YEAR) == endObjCalendar.get(Calendar.YEAR);
		}
		return false;
	}

	public Calendar calendarStartDate()
	{
		// A new GregorianCalendar takes the default time zone, which decides the day that an
		// instant falls on.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(startDate);
		return calendar;
	}

	public Calendar calendarEndDate()
	{
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(endDate);
		return calendar;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	public Date getEndDate()
	{
		return endDate;
	}

	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}

	public boolean getIsDefault()
	{
		return isDefault;
	}

	public void setIsDefault(boolean aDefault)
	{
		isDefault = aDefault;
	}

	public boolean isInPeriod(Date date) {
		// Both bounds are inclusive. A compareTo result below 1 means the start is not after the
		// date, and a result above -1 means the end is not before it, so a date equal to endDate
		// returns true.
		return this.getStartDate().compareTo(date) < 1 && this.getEndDate().compareTo(date) > -1;
	}
}
