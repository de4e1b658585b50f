/*
 * Holds the static OBConfiguration, Play Config and Environment, set through setters, plus one
 * lazily created shared MongoConnectionFactory. getMongoBinPath reads all three fields, so their
 * setters must run before it. createMongoFactory is synchronized and builds the factory only once;
 * later calls return the same instance and ignore their argument.
 */
package com.drarotro.common.utils;

import com.drarotro.common.db.MongoConnectionFactory;
import com.typesafe.config.Config;

import play.Environment;

public class MongoUtil {
	private static String databaseName = "";
	private static MongoConnectionFactory mongoConnectionFactory = null;
	private static OBConfiguration configuration = null;
	private static Config playConfiguration = null;
	private static Environment environment = null;
	
	public static void setConfiguration(OBConfiguration pConfiguration) {
		configuration = pConfiguration;
	}
	
	public static void setPlayConfiguration(Config pPlayConfiguration) {
		playConfiguration = pPlayConfiguration;
	}

	public static void setEnvironment(Environment penvironment) {
		environment = penvironment;
	}
	
	public static synchronized MongoConnectionFactory createMongoFactory(OBConfiguration conf) {
		if (mongoConnectionFactory == null)
			mongoConnectionFactory =new MongoConnectionFactory(conf);
		return mongoConnectionFactory;
	}

	public static String getMongoBinPath() {
		// The path is resolved in this order: the configured alternative path; in production, the
		// value resolved for ${OB_MONGO_HOME} plus bin, or else capture.home plus /mongoDB/bin/;
		// outside production, an empty string. A non-empty result always ends with a separator,
		// e.g. "/opt/mongo" becomes "/opt/mongo/bin/".
		String binPath = configuration.getString(OBConfigurationKey.KEY_MONGODB_BIN_ALTERNATIVE_PATH);
		if (binPath == null || binPath.isEmpty()) {
			if (environment.isProd()) {
				String mongoHome = DataUtil.getValueOrEnvVar("${OB_MONGO_HOME}");
				if (mongoHome != null && !mongoHome.isEmpty()) {
					binPath = mongoHome + (mongoHome.endsWith("\\") || mongoHome.endsWith("/") ? "bin" : "/bin");
				}
				else {
					binPath = playConfiguration.getString("capture.home") + "/mongoDB/bin/";
				}
			}
			else {
				binPath = "";
			}
			
		}
		if (!binPath.isEmpty() && !binPath.endsWith("\\") && !binPath.endsWith("/"))
			binPath = binPath + "/";
		return binPath;
	}
	

}
