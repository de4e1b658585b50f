/*
 * Wraps a Typesafe Config and offers typed getters that return a caller-supplied default instead
 * of throwing. Each getter first checks for a null config and for hasPath. It returns the default
 * when the key is absent, the config is null, or Config raises ConfigException, for example on a
 * value of the wrong type. setConfig swaps the backing Config, and later reads see the new values.
 * The one-argument getString and getInt default to null and 0.
 */
package com.drarotro.common.utils;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigException;

import java.time.Duration;

public class OBConfiguration {

	private Config config;
	public OBConfiguration(Config config){
		this.config = config;
	}
	
	public Config getConfig() {
		return config;
	}


	public void setConfig(Config config) {
		this.config = config;
	}


	public String getString(String pKey) {
		return getString(pKey, null);
	}
	
	public String getString(String pKey, String pdefaultValue) {
		// hasPath is false for keys whose HOCON value is null, so such keys also give the default.
		if (config != null && config.hasPath(pKey))
			try {
				return config.getString(pKey);
			}
			catch (ConfigException configEx) {
				return pdefaultValue;
			}
		return pdefaultValue;
	}
	
	public boolean getBoolean(String pKey, boolean pdefaultValue) {
		if (config != null && config.hasPath(pKey))
			try {
				return config.getBoolean(pKey);
			}
			catch (ConfigException configEx) {
				return pdefaultValue;
			}
		return pdefaultValue;
	}
	

	public int getInt(String pKey) {
		return getInt(pKey, 0);
	}
	
	public int getInt(String pKey, int pdefaultValue) {
		if (config != null && config.hasPath(pKey))
			try {
				return config.getInt(pKey);
			}
			catch (ConfigException configEx) {
				return pdefaultValue;
			}
		return pdefaultValue;

	}
	
	
	

	public double getDouble(String pKey, double pdefaultValue) {
		if (config != null && config.hasPath(pKey))
			try {
				return config.getDouble(pKey);
			}
			catch (ConfigException configEx) {
				return pdefaultValue;
			}
		return pdefaultValue;

	}
	public long getLong(String pKey, long pdefaultValue) {
		if (config != null && config.hasPath(pKey))
			try {
				return config.getLong(pKey);
			}
			catch (ConfigException configEx) {
				return pdefaultValue;
			}
		return pdefaultValue;

	}
	
	public Duration getDuration(String pKey, Duration pdefaultValue) {
		if (config != null && config.hasPath(pKey))
			try {
				return config.getDuration(pKey);
			}
			catch (ConfigException configEx) {
				return pdefaultValue;
			}
		return pdefaultValue;
	}
	


}
