/*
 * Reads and deletes log entries in a Mongo collection. Listing and counting both build their
 * criteria with getFindRequest, which turns optional text filters and day-based date bounds into
 * one AND filter, or null when none applies, so the count matches the listed entries. Listings
 * come newest first by identifier, and initCollection adds indexes on identifier and targetID.
 */
package com.drarotro.easycapture.core.dao.logs.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.logs.LogDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.logs.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bson.conversions.Bson;

public class LogDAOMongoImpl extends GenericMongoDAO<Log> implements LogDAO {
	/**
	 * The name of the mongodb collection.
	 */
	private static final String COLLECTION_NAME = "LOGS_COLLECTION";

	/**
	 * Constructor dedicated to Inject
	 *
	 * @param pHostContext the {@link HostContext}
	 */
	@Inject
	public LogDAOMongoImpl( @Assisted final HostContext pHostContext ) {
		super( pHostContext, Log.class, COLLECTION_NAME );
	}

	@Override
	public void initCollection() {
		// The identifier index backs the sorts in getLastLog, getFirstLog and getLog; the targetID
		// index backs the targetID filters.
		super.createCollectionIndex( "identifier", 1, "OnlyIdentifier" );
		super.createCollectionIndex( "targetID", 1, "targetID" );
	}

	@Override
	public Log getLastLog() {
		// Highest identifier first, so first() gives the newest entry, or null when the collection
		// is empty.
		return this.mongoDatabaseCollection.find().sort( Sorts.descending( "identifier" ) ).limit( 1 ).first();
	}

	@Override
	public Log getFirstLog() {
		return this.mongoDatabaseCollection.find().sort( Sorts.ascending( "identifier" ) ).limit( 1 ).first();
	}

	@Override
	public Iterable<Log> getLog(final String pTargetId, final String pTopic, final String pAction, final String pUser, final String pStartDate, final String pEndDate, final int pLimit, final int pPage) {
		final Bson findRequest = this.getFindRequest( pTargetId, pTopic, pAction, pUser, pStartDate, pEndDate );
		FindIterable<Log> request = (findRequest == null) ? this.mongoDatabaseCollection.find() : this.mongoDatabaseCollection.find( findRequest );

		// Pages count from zero: with pLimit 20, page 0 skips nothing and page 3 skips 60. Without
		// a positive limit the page is ignored and all matches are returned.
		if ((pLimit > 0) && (pPage > 0)) {
			request = request.skip( pLimit * pPage );
		}

		if (pLimit > 0) {
			request = request.limit( pLimit );
		}

		// The server sorts before it applies skip and limit, whatever the call order here, so
		// pages follow the descending identifier order.
		return request.sort( Sorts.descending( "identifier" ) );
	}

	@Override
	public long getNbLog(final String pTargetId, final String pTopic, final String pAction, final String pUser, final String pStartDate, final String pEndDate) {
		final Bson findRequest = this.getFindRequest( pTargetId, pTopic, pAction, pUser, pStartDate, pEndDate );
		// Uses the same criteria as getLog, but without skip or limit.
		return (findRequest == null) ? this.mongoDatabaseCollection.countDocuments() : this.mongoDatabaseCollection.countDocuments( findRequest );
	}

	private Bson getFindRequest(final String pTargetId, final String pTopic, final String pAction, final String pUser, final String pStartDate, final String pEndDate) {
		final List<Bson> requests = new LinkedList<>();

		// Null, empty or "_" means no filter for that field; every parameter below follows the
		// same rule.
		if ((pTargetId != null) && !pTargetId.isEmpty() && !pTargetId.equals( "_" )) {
			requests.add( Filters.eq( "targetID", pTargetId ) );
		}

		if ((pTopic != null) && !pTopic.isEmpty() && !pTopic.equals( "_" )) {
			requests.add( Filters.eq( "topic", pTopic ) );
		}

		if ((pAction != null) && !pAction.isEmpty() && !pAction.equals( "_" )) {
			requests.add( Filters.eq( "action", pAction ) );
		}

		if ((pUser != null) && !pUser.isEmpty() && !pUser.equals( "_" )) {
			requests.add( Filters.eq( "user", pUser ) );
		}

		final SimpleDateFormat toFormat = new SimpleDateFormat( "yyyy-MM-dd", Locale.getDefault() );
		toFormat.setLenient( false );

		// Dates are read day first, then month, then a four-digit year; non-lenient parsing
		// rejects impossible values such as day 31 in a 30-day month. A string that fails to parse
		// is ignored and that bound is dropped.
		final SimpleDateFormat fromFormat = new SimpleDateFormat( "dd-MM-yyyy", Locale.getDefault() );
		fromFormat.setLenient( false );
		if ((pStartDate != null) && !pStartDate.isEmpty() && !pStartDate.equals( "_" )) {
			try {
				final Date startDateDate = fromFormat.parse( pStartDate );
				// The parsed date is midnight at the start of that day, so the whole start day is
				// included.
				requests.add( Filters.gte( "date", startDateDate ) );
			} catch (final Exception pE) {
				// Do nothing
			}
		}
		if ((pEndDate != null) && !pEndDate.isEmpty() && !pEndDate.equals( "_" )) {
			try {
				final Date endDateDate = fromFormat.parse( pEndDate );
				final Calendar c = Calendar.getInstance();
				c.setTime( endDateDate );
				// Moves the bound to midnight of the next day, so entries from the whole end day
				// match; lte also takes an entry stamped exactly at that next midnight.
				c.add( Calendar.DATE, 1 );

				requests.add( Filters.lte( "date", c.getTime() ) );
			} catch (final Exception pE) {
				// Do nothing
			}
		}

		if (!requests.isEmpty()) {
			return Filters.and( requests );
		}

		// Null tells callers to fall back to the unfiltered find and countDocuments.
		return null;
	}

	@Override
	public Iterable<Log> getLogsByActions(final List<Log.ACTION> pActions) {
		// Stored action values are compared with the enum constant names.
		return this.mongoDatabaseCollection.find( Filters.in("action", pActions.stream().map( Log.ACTION::name ).collect( Collectors.toList() ) ));
	}

	@Override
	public Iterable<Log> getLogsByTargetID(final String pTargetID) {
		return this.mongoDatabaseCollection.find( Filters.eq( "targetID", pTargetID ) );
	}

	@Override
	public long deleteUntil(final GregorianCalendar pCalendar) {
		// A given calendar is changed in place by the add below, so the caller sees the extra day.
		GregorianCalendar calendar = pCalendar;
		if( calendar == null ) {
			calendar = new GregorianCalendar();
		}
		// Adds one day: called at 10:00 with no calendar, it removes every entry dated up to 10:00
		// the next day.
		calendar.add( Calendar.DATE, 1 );

		// Returns how many entries were deleted.
		return this.mongoDatabaseCollection.deleteMany( Filters.lte( "date", calendar.getTime() ) ).getDeletedCount();
	}
}
