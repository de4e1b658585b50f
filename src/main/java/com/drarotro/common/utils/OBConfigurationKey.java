/*
 * Collects the configuration key paths read through OBConfiguration, grouped by area: DMS output,
 * MongoDB tools, application and cluster settings, host context, engine timeouts, the qlm server,
 * and stored-template crypto keys. Only the key strings are defined here; types and defaults come
 * from the getter each caller uses.
 */
package com.drarotro.common.utils;

public final class OBConfigurationKey {
	/**
	 * These constants carry a VALUE_ prefix but are key paths like the KEY_ ones.
	 */
	public final static String VALUE_DMS_BULKOPERATIONS_MAXITEMS = "app.output.dms.bulkOperations.maxitems";
	public final static String VALUE_DMS_DEFAULT_MANDATORY_VALUE = "app.output.dms.default.value.mandatory";
	

	
	/**
	 * MongoUtil.getMongoBinPath reads this key and falls back to environment-based locations when
	 * it is unset or empty.
	 */
	public final static String KEY_MONGODB_BIN_ALTERNATIVE_PATH = "tools.data.mongodb.alternative.bin";
	public final static String KEY_MONGODB_REQUEST_TIMEOUT = "tools.data.mongodb.requesttimeout";
	public final static String KEY_MONGODB_CONECTION_STRING = "tools.data.mongodb.connectionstring";
	public final static String KEY_MONGODB_URL = "tools.data.mongodb.url";
	public final static String KEY_MONGODB_PORT = "tools.data.mongodb.port";
	public final static String KEY_APPLICATION_VERSION = "app.version";
	public final static String KEY_APPLICATION_CURRENT_LANGUAGE = "application.currentLanguage";
	/**
	 * Some key names carry their unit: this one is in seconds, and the temporary-access duration
	 * is in minutes.
	 */
	public final static String KEY_APPLICATION_CHECK_CLUSTER_STATUS = "application.obcluster.checkstatus.intervalseconds";
	public final static String KEY_APPLICATION_TMP_ACCESS_DURATION = "application.tmp-access.duration.minutes";
	public final static String KEY_HOSTCONTEXT_CHECK_DOCUMENT_ON_STARTUP = "hostcontext.document.checkonstartup";
	public final static String KEY_HOSTCONTEXT_EXCLUDED_PATTERN = "hostcontext.exclude.pattern";
	public final static String KEY_HOSTCONTEXT_KEEPALIVE_DURATION = "hostcontext.keepalive.duration";
	public final static String KEY_HOSTCONTEXT_DOMAIN_EXTRACTOR = "hostcontext.domain.extractor";
	public final static String KEY_HOSTCONTEXT_DOMAIN_INVALID_PATTERN = "hostcontext.domain.invalidpattern";
	public final static String KEY_HOSTCONTEXT_DOMAIN_DEFAULT = "hostcontext.domain.defaultdomain";
	public final static String KEY_SERVER_STAT_PREFIX = "application.stat.prefix";


	/**
	 * The engine timeout keys do not state a unit, so the unit depends on which OBConfiguration
	 * getter reads them.
	 */
	public final static String KEY_ENGINE_SMARTSPLIT_TIMEOUT = "engine.smartsplit.timeout"; 
	public final static String KEY_SMARTENGINE_MAX_SOURCEINFORMATION_BUNDLE_SIZE = "engine.smartengine.sourceinformation.maxbundlesize";  
	public final static String KEY_ENGINE_REINTERPRETATION_TIMEOUT = "engine.reinterpretation.timeout";
	public final static String KEY_ENGINE_SPLIT_TIMEOUT = "engine.split.timeout";
	public final static String KEY_ENGINE_MERGE_TIMEOUT = "engine.merge.timeout";

	
	/**
	 * Server URL, product ID and public RSA key for the qlm server are kept under one prefix.
	 */
	public final static String KEY_QLM_SERVER_URL = "qlm.server.url";
	public final static String KEY_QLM_SERVER_PRODUCT_ID = "qlm.server.productID";
	public final static String KEY_QLM_SERVER_PRODUCT_PUBLIC_RSA_KEY = "qlm.server.productPublicRSAKey";

	/** AES keys (16 characters) of the stored import templates, export templates and DMS configurations. */
	public final static String KEY_CRYPTO_ACCOUNTING_IMPORT = "crypto.accounting.import.key";
	public final static String KEY_CRYPTO_ACCOUNTING_EXPORT = "crypto.accounting.export.key";
	public final static String KEY_CRYPTO_DMS = "crypto.dms.key";
	
}
