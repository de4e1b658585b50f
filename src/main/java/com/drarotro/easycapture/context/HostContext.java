/*
 * Per-domain holder that builds and wires together the sub-contexts and keeps the Mongo database
 * handle. The same ProgressionIndicatorContext is given to AuthenticationContext, so session
 * removals there reset indicators here. Host configuration arrives later through
 * setHostConfiguration, which also pushes the DMS settings into DMSContext. The progression and
 * token-access methods only delegate to their sub-contexts.
 */
package com.drarotro.easycapture.context;

import com.mongodb.client.MongoDatabase;
import com.drarotro.common.utils.progression.ProgressionIndicator;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.context.configuration.output.HostConfigurationOutputDMS;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.licence.LicencesInfo;

import java.util.function.Function;
import java.util.function.Supplier;

public class HostContext {
	
	private final String domain;
	
	private String uidcomputer;
	private final TokenAccessContext tokenAccessContext;
	private final ProgressionIndicatorContext progressionIndicatorContext;
	private final FileProcessingContext fileProcessingContext;
	private final AuthenticationContext authenticationContext;
	private final DMSContext dmsContext;
	private final MongoDatabase mongoDataBase;
	private HostConfiguration hostConfiguration;
	private AppInformation appInformation;
	
	public HostContext(String pDomain, MongoDatabase mongoDataBase){
		this.domain = pDomain;
		this.mongoDataBase = mongoDataBase;
		this.fileProcessingContext = new FileProcessingContext();
		// Receives this HostContext while construction is still running, so authenticationContext,
		// tokenAccessContext and dmsContext are still null at this point.
		this.progressionIndicatorContext = new ProgressionIndicatorContext(this);
		// Must follow the previous line, because it needs the progression context.
		this.authenticationContext = new AuthenticationContext(this, progressionIndicatorContext);
		this.tokenAccessContext = new TokenAccessContext();
		// hostConfiguration has no initializer and is not set yet, so it is always null here;
		// DMSContext starts without DMS settings until setHostConfiguration supplies them.
		this.dmsContext = new DMSContext(hostConfiguration);
	}

	public DMSContext getDmsContext() {
		return dmsContext;
	}

	public void setLicencesInfo(LicencesInfo pLicencesInfo){
		// A null argument is ignored, keeping the current licence.
		if(pLicencesInfo != null) {
			this.authenticationContext.setLicencesInfo(pLicencesInfo);
		}
	}

	public String getUidcomputer() {
		return uidcomputer;
	}

	public void setUidcomputer(String uidcomputer) {
		this.uidcomputer = uidcomputer;
	}

	public String getDomain() {
		return domain;
	}

	public MongoDatabase getMongoDataBase() {
		return mongoDataBase;
	}
	
	public FileProcessingContext getFileProcessingContext() {
		return fileProcessingContext;
	}

	public AuthenticationContext getAuthenticationContext(){
		return this.authenticationContext;
	}

	public ProgressionIndicatorContext getProgressionIndicatorContext() {
		return progressionIndicatorContext;
	}
	
	public ProgressionIndicator getProgressionIndicatorFromType(ProgressionIndicatorType pType, Function<ProgressionIndicatorType, ProgressionIndicator> pCreateFunction) {
		return progressionIndicatorContext.getFromType(pType, pCreateFunction);
	}
	
	public ProgressionIndicator getProgressionIndicatorFromType(ProgressionIndicatorType pType) {
		return progressionIndicatorContext.getFromType(pType);
	}

	public ProgressionIndicator getProgressionIndicatorFromSpecificID(String pSpecificID) {
		return progressionIndicatorContext.getFromSpecificID(pSpecificID);
	}
	
	public ProgressionIndicator createProgressionIndicatorFromSpecificID(String pSpecificID) {
		return progressionIndicatorContext.createFromSpecificID(pSpecificID);
	}
	
	public <T extends ProgressionIndicator> T createProgressionIndicatorFromSpecificID(Class<T> clazz, String pSpecificID, Supplier<T> creator) {
		return progressionIndicatorContext.createFromSpecificID(clazz, pSpecificID, creator);
	}
	
	public boolean deleteProgressionIndicatorFromSpecificID(String pSpecificID) {
		return progressionIndicatorContext.deleteProgressionIndicatorFromSpecificID(pSpecificID);
	}
	
	public Object getTokenAccessFromType(TokenAccessContext.TYPE pType) {
		return tokenAccessContext.getFromType(pType);
	}

	public HostConfiguration getHostConfiguration() {
		return hostConfiguration;
	}

	public void setHostConfiguration(HostConfiguration hostConfiguration) {
		this.hostConfiguration = hostConfiguration;
		// A null configuration, or one without outputs, leaves the DMS settings already in
		// DMSContext unchanged.
		if(this.dmsContext != null && this.hostConfiguration != null && this.hostConfiguration.getHostConfigurationOutputs() != null) {
			this.dmsContext.setHostConfigurationDMS(this.hostConfiguration.getHostConfigurationOutputs().getHostConfigurationOutput(HostConfigurationOutputDMS.class));
		}
	}

	public AppInformation getAppInformation() {
		return appInformation;
	}

	public void setAppInformation(AppInformation appInformation) {
		this.appInformation = appInformation;
	}

	public long getTotalCountDownDocuments() {
		// Sums the licence's advanced and standard countdowns with the archived total, and any
		// missing piece contributes 0; for example, 100 advanced, 50 standard and 20 archived give
		// 170.
		long result = 0;

		if(authenticationContext.getLicencesInfo() != null) {
			result += authenticationContext.getLicencesInfo().getFinalCountDownAdvanced();
			result += authenticationContext.getLicencesInfo().getFinalCountDownStandard();
		}
		if(appInformation != null && appInformation.getArchivedObject() != null) {
			result += appInformation.getArchivedObject().getTotalCountDown();
		}
		return result;
	}

	@Override
	public String toString() {
		// Builds a JSON-like string by embedding each sub-context's own toString output.
		return  " {" +
				"\"domain\" : \"" + domain + "\"," +
				" \"progressionIndicatorContext\" : " + progressionIndicatorContext +
				", \"fileProcessingContext\" : " + fileProcessingContext +
				", \"authenticationContext\" : " + authenticationContext +
				", \"dmsContext\" : " + dmsContext +
				", \"appInformation\" : " + appInformation +
				"}";
	}

}
