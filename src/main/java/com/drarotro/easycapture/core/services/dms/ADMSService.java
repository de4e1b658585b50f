package com.drarotro.easycapture.core.services.dms;

import com.fasterxml.jackson.databind.JsonNode;
import com.drarotro.common.services.ProgressionIndicatorService;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.common.utils.OBConfigurationKey;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.progression.ProgressionIndicator;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.output.HostConfigurationOutputDMS;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAOFactory;
import com.drarotro.easycapture.core.dao.general.AppInformationDAOFactory;
import com.drarotro.easycapture.core.model.expirables.Expirable;
import com.drarotro.easycapture.core.model.general.OBVersion;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSConnectionType;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.NodeList;

import play.libs.ws.WSAuthScheme;
import play.libs.ws.WSClient;
import play.libs.ws.WSRequest;
import play.libs.ws.WSResponse;

/**
 * Base of the DMS services: the configs of the host (decrypted), the connection checks and the
 * request builders for the three forms of the DMS API:
 * V1 = base URL + absolute path (/browse/authentication/, /ws/v2/document, /ws/v2/file/{id}),
 * V2 = path relative to /ws/v2/ (folder/{id}, move, document/{id}, comments...),
 * V3 = base URL + absolute path of the newer modules (/filing/ws/..., /tasks/ws/..., /users/ws/...).
 * Requests are signed with the config's credentials, or with the given DMS user's API key.
 */
public abstract class ADMSService extends ProgressionIndicatorService<ProgressionIndicator>
{
	public static final OBVersion DMS_VERSION_6_10_5 = new OBVersion(6, 10, 5);
	public static final OBVersion DMS_VERSION_6_11_3 = new OBVersion(6, 11, 3);
	public static final OBVersion DMS_VERSION_6_13_0 = new OBVersion(6, 13, 0);
	public static final OBVersion DMS_VERSION_7_2_3 = new OBVersion(7, 2, 3);
	public static final OBVersion DMS_VERSION_7_2_4 = new OBVersion(7, 2, 4);

	/** Root folder id of every DMS. */
	public static final String DMS_ROOT_FOLDER_ID = "1";
	public static final String AUTHENTICATION_PATH = "/browse/authentication/";
	public static final String API_KEY_PATH = "/browse/ws/apikey";
	private static final String V2_PREFIX = "/ws/v2/";
	private static final int DEFAULT_MAX_ITEMS_BULK_OPERATION = 100;

	protected final HostContext hostContext;
	protected final OBLogger logger;
	protected final OBConfiguration configuration;
	protected final WSClient ws;
	protected final AppInformationDAOFactory appInformationDAOFactory;
	protected final ILogServiceFactory logServiceFactory;
	protected final IMessagesI18nFactory messagesI18nFactory;
	protected final DMSConfigDAOFactory dmsConfigDAOFactory;
	protected final HostConfigurationOutputDMS dmsOutputConf;
	protected final long timeoutSend;
	protected final int maxItemsOfBulkOperation;
	/** Id of the workflow taxonomy, read once from the DMS. */
	protected String typeWorkflowID;

	/**
	 * Every subclass shares this AES key to decrypt stored configs.
	 */
	protected OBCrypto dataCrypto = OBCrypto.fromSetting(OBConfigurationKey.KEY_CRYPTO_DMS);

	/** Decrypted configs by id, in their reading order. */
	private final Map<String, DMSConfig> dmsConfigs = Collections.synchronizedMap(new LinkedHashMap<>());

	protected ADMSService(OBConfiguration pConfiguration, HostContext pHostContext, OBLogger pLogger, WSClient pWSClient,
			AppInformationDAOFactory pAppInformationDAOFactory, ILogServiceFactory pLogServiceFactory,
			IMessagesI18nFactory pMessagesI18nFactory, DMSConfigDAOFactory pDMSConfigDAOFactory, ProgressionIndicatorType pType)
	{
		super(pHostContext, pType, ProgressionIndicator.class);
		this.configuration = pConfiguration;
		this.hostContext = pHostContext;
		this.logger = pLogger;
		this.ws = pWSClient;
		this.appInformationDAOFactory = pAppInformationDAOFactory;
		this.logServiceFactory = pLogServiceFactory;
		this.messagesI18nFactory = pMessagesI18nFactory;
		this.dmsConfigDAOFactory = pDMSConfigDAOFactory;

		HostConfigurationOutputDMS conf = null;
		if (pHostContext.getHostConfiguration() != null && pHostContext.getHostConfiguration().getHostConfigurationOutputs() != null)
			conf = pHostContext.getHostConfiguration().getHostConfigurationOutputs().getHostConfigurationOutput(HostConfigurationOutputDMS.class);
		this.dmsOutputConf = conf != null ? conf : new HostConfigurationOutputDMS();
		this.timeoutSend = dmsOutputConf.getDmsRequestTimeOut();
		this.maxItemsOfBulkOperation = pConfiguration != null
				? pConfiguration.getInt(OBConfigurationKey.VALUE_DMS_BULKOPERATIONS_MAXITEMS, DEFAULT_MAX_ITEMS_BULK_OPERATION)
				: DEFAULT_MAX_ITEMS_BULK_OPERATION;
	}

	//region Configs
	public List<DMSConfig> getDmsConfigs()
	{
		synchronized (dmsConfigs) {
			return new ArrayList<>(dmsConfigs.values());
		}
	}

	public DMSConfig getDmsConfig(String pDMSConfigID)
	{
		return pDMSConfigID == null ? null : dmsConfigs.get(pDMSConfigID);
	}

	/**
	 * Takes the config into the ones this service works with, decrypting its secrets first.
	 */
	protected void initDMSConfig(DMSConfig pDMSConfig)
	{
		if (pDMSConfig == null || pDMSConfig.getId() == null)
			return;
		if (pDMSConfig.getCrypted())
			pDMSConfig.unCrypt(dataCrypto);
		dmsConfigs.put(pDMSConfig.getIdString(), pDMSConfig);
	}

	protected void initDMSConfig(List<DMSConfig> pDMSConfigs)
	{
		if (pDMSConfigs != null)
			pDMSConfigs.forEach(this::initDMSConfig);
	}

	/**
	 * Saves the config encrypted (the given object stays decrypted and is taken in use). With
	 * autoGenerateAPIKey, a config logging in by login/password gets an API key from the DMS first.
	 */
	protected boolean saveDMSConfigPriv(DMSConfig pDMSConfig, boolean autoGenerateAPIKey)
	{
		if (pDMSConfig == null)
			return false;
		if (pDMSConfig.getCrypted())
			pDMSConfig.unCrypt(dataCrypto);
		if (autoGenerateAPIKey && pDMSConfig.getDmsConnectionType() == DMSConnectionType.Basic_Authentification) {
			String apiKey = generateAPIKey(pDMSConfig, pDMSConfig.getLogin(), pDMSConfig.getPassword());
			if (apiKey != null)
				pDMSConfig.setApiKey(apiKey);
		}
		try {
			pDMSConfig.crypt(dataCrypto);
			dmsConfigDAOFactory.create(hostContext).save(pDMSConfig);
		} catch (Exception e) {
			logger.error("Unable to save DMS config " + pDMSConfig.getName(), e);
			return false;
		} finally {
			pDMSConfig.unCrypt(dataCrypto);
		}
		initDMSConfig(pDMSConfig);
		return true;
	}

	public DMSFolder getDMSRootFolder(String pDMSConfigID)
	{
		DMSConfig dmsConfig = getDmsConfig(pDMSConfigID);
		return new DMSFolder(DMS_ROOT_FOLDER_ID, dmsConfig != null ? dmsConfig.getName() : "", pDMSConfigID);
	}
	//endregion

	//region Connection
	/**
	 * Gives the known connection status while it is fresh, unless pForceCheck; otherwise asks the DMS.
	 */
	public CompletionStage<Boolean> checkConnexion(DMSConfig pDMSConfig, boolean pForceCheck, boolean pSaveDMSConfig)
	{
		if (pDMSConfig == null)
			return CompletableFuture.completedFuture(false);
		Expirable<Boolean> status = hostContext.getProgressionIndicatorContext().getDmsConnectionStatus(pDMSConfig.getIdString());
		if (!pForceCheck && status != null && !status.isWasted() && Boolean.TRUE.equals(status.getValue()))
			return CompletableFuture.completedFuture(true);
		return checkConnexionRequest(pDMSConfig, pSaveDMSConfig);
	}

	/**
	 * Authenticates on the DMS with the config's credentials, keeps the status (and the DMS version
	 * given in the answer) and, with pSaveDMSConfig, stores a changed version.
	 */
	public CompletionStage<Boolean> checkConnexionRequest(DMSConfig pDMSConfig, boolean pSaveDMSConfig)
	{
		WSRequest request = getWSV1DMSRequest(AUTHENTICATION_PATH, pDMSConfig);
		if (request == null) {
			setConnectionStatus(pDMSConfig, false);
			return CompletableFuture.completedFuture(false);
		}
		return request.get().handle((response, error) -> {
			boolean connected = error == null && response != null && response.getStatus() == 200;
			if (error != null)
				logger.error("DMS " + pDMSConfig.getName() + " unreachable : " + error.getMessage());
			else if (!connected)
				logDMSErrorResponse(response, "DMS " + pDMSConfig.getName() + " refused the connection");
			if (connected) {
				OBVersion version = readVersion(response);
				if (version != null && (pDMSConfig.getDmsVersion() == null || version.isHigherThan(pDMSConfig.getDmsVersion()) != 0)) {
					pDMSConfig.setDmsVersion(version);
					if (pSaveDMSConfig)
						saveDMSConfigPriv(pDMSConfig, false);
				}
			}
			setConnectionStatus(pDMSConfig, connected);
			return connected;
		});
	}

	private void setConnectionStatus(DMSConfig pDMSConfig, boolean pConnected)
	{
		hostContext.getProgressionIndicatorContext().setDmsConnectionStatus(pDMSConfig.getIdString(),
				new Expirable<>(pConnected, Duration.ofMillis(dmsOutputConf.getTimeIntervalCheckConnection())));
	}

	private OBVersion readVersion(WSResponse pResponse)
	{
		try {
			NodeList versions = pResponse.asXml().getElementsByTagName("version");
			return versions.getLength() > 0 ? new OBVersion(versions.item(0).getTextContent().trim()) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Asks the DMS for an API key of the given account; null when it cannot be had.
	 */
	public String generateAPIKey(DMSConfig pDMSConfig, String pLogin, String pPassword)
	{
		WSRequest request = getWSV1DMSRequestBasicAuth(API_KEY_PATH, pDMSConfig, pLogin, pPassword);
		if (request == null)
			return null;
		try {
			WSResponse response = request.post("").toCompletableFuture().get(timeoutSend, TimeUnit.MILLISECONDS);
			if (response.getStatus() == 200 || response.getStatus() == 201) {
				JsonNode apiKey = response.asJson().findValue("apiKey");
				return apiKey != null ? apiKey.asText() : null;
			}
			logDMSErrorResponse(response, "Unable to generate an API key for " + pLogin);
		} catch (Exception e) {
			logger.error("Unable to generate an API key for " + pLogin, e);
		}
		return null;
	}
	//endregion

	//region Requests
	/**
	 * V1: base URL + absolute path, signed with the config's credentials.
	 */
	public WSRequest getWSV1DMSRequest(String pPath, DMSConfig pDMSConfig)
	{
		if (pDMSConfig == null)
			return null;
		if (pDMSConfig.getDmsConnectionType() == DMSConnectionType.Basic_Authentification)
			return getWSV1DMSRequestBasicAuth(pPath, pDMSConfig, pDMSConfig.getLogin(), pDMSConfig.getPassword());
		return getWSV1DMSRequestAPIKey(pPath, pDMSConfig, pDMSConfig.getApiKey());
	}

	public WSRequest getWSV1DMSRequestAPIKey(String pPath, DMSConfig pDMSConfig, String pAPIKey)
	{
		if (pDMSConfig == null)
			return null;
		return ws.url(pDMSConfig.generateURL() + pPath)
				.setRequestTimeout(Duration.ofMillis(timeoutSend))
				.addHeader("Authorization", "Bearer " + (pAPIKey != null ? pAPIKey : ""));
	}

	public WSRequest getWSV1DMSRequestBasicAuth(String pPath, DMSConfig pDMSConfig, String pLogin, String pPassword)
	{
		if (pDMSConfig == null)
			return null;
		return ws.url(pDMSConfig.generateURL() + pPath)
				.setRequestTimeout(Duration.ofMillis(timeoutSend))
				.setAuth(pLogin != null ? pLogin : "", pPassword != null ? pPassword : "", WSAuthScheme.BASIC);
	}

	/**
	 * V2: path relative to /ws/v2/.
	 */
	public WSRequest getWSV2DMSRequest(String pPath, DMSConfig pDMSConfig)
	{
		return getWSV1DMSRequest(V2_PREFIX + pPath, pDMSConfig);
	}

	/**
	 * V2 on behalf of a DMS user: with the user's API key when he has one.
	 */
	public WSRequest getWSV2DMSRequest(String pPath, DMSConfig pDMSConfig, DMSUser pUser)
	{
		return getUserRequest(V2_PREFIX + pPath, pDMSConfig, pUser);
	}

	/**
	 * V3: base URL + absolute path.
	 */
	public WSRequest getWSV3DMSRequest(String pPath, DMSConfig pDMSConfig)
	{
		return getWSV1DMSRequest(pPath, pDMSConfig);
	}

	public WSRequest getWSV3DMSRequest(String pPath, String pDMSConfigID)
	{
		return getWSV1DMSRequest(pPath, getDmsConfig(pDMSConfigID));
	}

	public WSRequest getWSV3DMSRequest(String pPath, String pDMSConfigID, DMSUser pUser)
	{
		return getUserRequest(pPath, getDmsConfig(pDMSConfigID), pUser);
	}

	private WSRequest getUserRequest(String pPath, DMSConfig pDMSConfig, DMSUser pUser)
	{
		String userAPIKey = pUser != null ? pUser.unCryptAPIKey(dataCrypto) : null;
		if (userAPIKey == null || userAPIKey.isEmpty())
			return getWSV1DMSRequest(pPath, pDMSConfig);
		return getWSV1DMSRequestAPIKey(pPath, pDMSConfig, userAPIKey);
	}

	public void logDMSErrorResponse(WSResponse pResponse, String pMessage)
	{
		if (pResponse == null)
			logger.error(pMessage + " : no response");
		else
			logger.error(pMessage + " : (" + pResponse.getStatus() + ") " + pResponse.getBody());
	}
	//endregion

	//region Answers
	/**
	 * The id the DMS gives to what it has just created ("id" of the JSON answer); null if none.
	 */
	public String extractIDDMS(WSResponse pResponse)
	{
		try {
			JsonNode id = pResponse.asJson().findValue("id");
			return id != null && !id.isNull() ? id.asText() : null;
		} catch (Exception e) {
			logger.error("No DMS id in answer : " + pResponse.getBody(), e);
			return null;
		}
	}

	/**
	 * A document of a DMS answer: {id, name, extension, typeId, breadCrumb[], metadatas{id: value}};
	 * metadatas are read only when pWithMetadata. Null without id.
	 */
	public DMSDocument extractDocument(DMSConfig pDMSConfig, JsonNode pNode, boolean pWithMetadata)
	{
		String id = text(pNode, "id");
		if (id == null)
			return null;
		DMSDocument document = new DMSDocument(id, text(pNode, "name"), pDMSConfig.getIdString(), readBreadCrumb(pNode),
				text(pNode, "extension"), text(pNode, "typeId"));
		JsonNode metadatas = pNode.get("metadatas");
		if (pWithMetadata && metadatas != null && metadatas.isObject()) {
			HashMap<String, String> values = new HashMap<>();
			metadatas.fields().forEachRemaining(e -> values.put(e.getKey(), e.getValue().isNull() ? null : e.getValue().asText()));
			document.setMetadatas(values);
		}
		return document;
	}

	/**
	 * A folder of a DMS answer: {id, name, breadCrumb[]}. Null without id.
	 */
	public DMSFolder extractDMSFolder(DMSConfig pDMSConfig, JsonNode pNode)
	{
		String id = text(pNode, "id");
		if (id == null)
			return null;
		return new DMSFolder(id, text(pNode, "name"), pDMSConfig.getIdString(), readBreadCrumb(pNode));
	}

	private static List<String> readBreadCrumb(JsonNode pNode)
	{
		List<String> breadCrumb = new ArrayList<>();
		JsonNode node = pNode.get("breadCrumb");
		if (node != null && node.isArray())
			node.forEach(b -> breadCrumb.add(b.isObject() ? text(b, "id") : b.asText()));
		return breadCrumb;
	}

	private static String text(JsonNode pNode, String pField)
	{
		JsonNode value = pNode != null ? pNode.get(pField) : null;
		return value != null && !value.isNull() ? value.asText() : null;
	}
	//endregion

	public OBCrypto getDataCrypto()
	{
		return dataCrypto;
	}
}
