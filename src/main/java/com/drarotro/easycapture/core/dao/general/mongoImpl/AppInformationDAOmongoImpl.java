/*
 * Keeps application information in a Mongo collection and gives callers one record of it.
 * getAppInformation returns the stored record, or builds a default from the host and application
 * configuration, and applies initial host parameters when the collection is empty. Both update
 * methods write to every document that has an _id. incrementTotalCountDown then reloads the record
 * into the shared host context when a document changed.
 */
package com.drarotro.easycapture.core.dao.general.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;
import com.mongodb.client.result.UpdateResult;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.typesafe.config.Config;

/**
 * The DAO for AppInformation
 */
public class AppInformationDAOmongoImpl extends GenericMongoDAO<AppInformation> implements AppInformationDAO {
	/**
	 * The name of the mongodb collection.
	 */
	private static final String				COLLECTION_NAME			= "APP_INFORMATIONS";

	/**
	 * The {@link HostContext} for storing AppInformation of HOST
	 */
	private final HostContext				hostContext;

	/**
	 * The {@link Config} for reading application configuration file.
	 */
	private final Config					playConfiguration;

	/**
	 * AppInformationImpl custom constructor
	 *
	 * @param pConfig
	 * @param pHostContext
	 */
	@Inject
	public AppInformationDAOmongoImpl( final Config pConfig, @Assisted final HostContext pHostContext ) {

		super( pHostContext, AppInformation.class, COLLECTION_NAME );

		this.hostContext = pHostContext;
		this.playConfiguration = pConfig;
	}

	@Override
	public AppInformation getAppInformation() throws DaoDatabaseException {
		// getOne comes from the generic DAO; a null result means nothing is stored, so a default
		// object is built from the host configuration and the application config.
		AppInformation ret = getOne();

		if (ret == null) {
			ret = new AppInformation( this.hostContext.getHostConfiguration(), this.playConfiguration );
		}

		// Checked apart from the null case: when the collection holds no documents, initial host
		// parameters are applied even to the freshly built object, which this method does not
		// save.
		if (this.isFreshInstall()) {
			ret.putInitialParams( this.hostContext.getHostConfiguration() );
		}

		return ret;
	}

	@Override
	public void changeDefaultDocType(String docType) {
		// Filters.exists on _id matches every document, so all stored records get the new default
		// type.
		this.mongoDatabaseCollection.updateMany( Filters.exists( "_id" ), Updates.set( "defaultDocumentType", docType ) );
	}

	@Override
	public boolean incrementTotalCountDown(int pCountDown) {

		boolean ret = true;
		// Update the field in the singleton object of the database
		final UpdateResult updateResult = this.mongoDatabaseCollection.updateMany( Filters.exists("_id"),
				Updates.inc( "archivedObject.totalCountDown", pCountDown ) );

		// No modified document, for example on an empty collection, gives false and leaves the
		// host context as it was.
		if (updateResult.getModifiedCount() > 0) {
			// Reloads through getAppInformation so the copy held by the host context shows the
			// incremented value.
			this.hostContext.setAppInformation( this.getAppInformation() );

		} else {
			ret = false;
		}

		return ret;
	}

	private boolean isFreshInstall() {
		return (this.mongoDatabaseCollection.countDocuments() <= 0);
	}
}
