/*
 * Holds a value together with the moment it was last set and a lifetime, so callers can tell when
 * the value should be refreshed. Each setValue restarts the clock, expire() clears it, and
 * isWasted compares the creation date plus the lifetime with the current time. The fields are
 * plain and unsynchronized.
 */
package com.drarotro.easycapture.core.model.expirables;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * not threaded safe !
 */
public class Expirable<T> {

	private Duration expirationTime;
	private DateTime creationDate;
	private T value;

	public Expirable(final T pValue, final Duration pExpirationTime) {
		expirationTime = pExpirationTime;
		setValue(pValue);
	}

	public Expirable(final T pValue, final java.time.Duration pExpirationTime) {
		this(pValue, org.joda.time.Duration.millis(pExpirationTime.toMillis()));
	}

	public void refreshCreationDate() {
		creationDate = DateTime.now();
	}

	/**
	 * With a 5-minute lifetime set at 10:00, the value is wasted from exactly 10:05 on; a missing
	 * creation date or lifetime also counts as wasted.
	 */
	@JsonIgnore
	public boolean isWasted() {
		if (creationDate != null && expirationTime != null) {
			DateTime elapsedTime = creationDate.plus(expirationTime);
			return !elapsedTime.isAfterNow();
		}else {
			return true;
		}
	}

	public void expire() {
		creationDate = null;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.refreshCreationDate();
		this.value = value;
	}

	/**
	 * Needs a creation date, so after expire() this dereferences null and throws.
	 */
	public Date getExpirationDate() {
		return creationDate.plus(expirationTime).toDate();
	}

	@Override
	public String toString() {
		return "{\"expirationTime\" : \"" + expirationTime + "\", " +
				"\"creationDate\" : \"" + creationDate + "\", \"value\" : " + value + "}";
	}
}
