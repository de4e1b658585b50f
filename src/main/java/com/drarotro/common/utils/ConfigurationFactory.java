package com.drarotro.common.utils;

import com.drarotro.common.utils.file.FileResource;
import com.drarotro.easycapture.context.HostContext;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.File;

import org.apache.commons.configuration2.ex.ConfigurationException;

import play.Environment;

/**
 * Manage application configuration 
 * 
 *
 */
public class ConfigurationFactory {

	private static final String toolsFilePath = "tools.conf";
	
	/** Default preview picture */
	private static final String DEFAULT_PREVIEW_PICTURE = "preview_default.jpg";	
	
	// Get Application.conf container
	private Config configuration;
	// Play environment
	private Environment environment;
	
	public void setEnvironnement(Config configuration, Environment environment) {
		this.configuration = configuration;
		this.environment = environment;
    }
	
	private static ConfigurationFactory instance= null;
	
	private ConfigurationFactory() {
		
	}
	
	/**
	 * Singleton factory
	 * @return instance
	 */
	public static ConfigurationFactory getInstance() {
		// The singleton is created lazily; configuration and environment stay null until
		// setEnvironnement is called, and every path lookup uses them.
		if (instance == null) {
			instance = new ConfigurationFactory();
		}
		return instance;
	}
	
	/**
	 * Return a container with all application.conf params<br>
	 * You can manager param as your own in this container<br>
	 * @return Config container<br>
	 */
	public OBConfiguration getConfiguration() {
		// Get config container
		Config confg =  getToolsConfig();
		if(confg != null){
			// tools.conf values take precedence over application defaults, and substitutions are
			// resolved only after the merge.
			confg = getToolsConfig().withFallback(ConfigFactory.defaultApplication()).resolve();
		}
		return new OBConfiguration(confg);
	}
	
	/**
	 * Get secure file object
	 * 
	 * @see HostContext
	 * 
	 * @return
	 */
	public File getSecureFile(HostContext pHostContext) {
		try {
			return new File(getSecureFileClasspath(pHostContext));
		} catch (ConfigurationException e) {
			return null;
		}
	}
	
	/**
	 * Get the secure path.
	 * 
	 * The folder path will be located on resources
	 * 
	 * @param pHostContext
	 * @return
	 * @throws ConfigurationException
	 */
	public String getSecureFileClasspath(HostContext pHostContext) throws ConfigurationException {
		return getConfigFileClasspath(pHostContext, FileResource.secureFile);
	}
	
	/**
	 * Get the config file path.
	 * 
	 * @param pHostContext
	 * @param fileResource
	 * @return
	 * @throws ConfigurationException
	 */
	public String getConfigFileClasspath(HostContext pHostContext, FileResource fileResource) throws ConfigurationException {
		try {
			
			if(environment.isProd()){
				// The resource name is a format pattern that receives the host domain.
				return ressourcePath(String.format(fileResource.toString(), pHostContext.getDomain()));
			}
			else{
				return environment.getFile(String.format(fileResource.toString(), pHostContext.getDomain())).getAbsolutePath();
			}
			
		} catch (Exception e) {
			String path = environment.resource("").getPath();
			throw new ConfigurationException("Can't find "+String.format(fileResource.toString(),pHostContext.getDomain())+" in "+ path + " (MODE "+environment.mode()+")",e);
		}
	}
	
	/**
	 * Get the default preview picture path.
	 * 
	 * The file will be located on resources
	 * 
	 * @return
	 * @throws ConfigurationException
	 */
	public String getPreviewDefaultImgPath() throws ConfigurationException {
		return ressourcePath(DEFAULT_PREVIEW_PICTURE);
	}

	/**
	 * return the global configuration.
	 * this method is used by the getConfiguration method.
	 * 
	 * @return
	 */
	private Config getToolsConfig(){
		try {
			return ConfigFactory.parseFile(new File(getConfFileInClasspath()));
		} catch (ConfigurationException e) {
			e.printStackTrace();
			// When tools.conf cannot be located, the application defaults are used alone.
			return ConfigFactory.defaultApplication();					
		}	
	}
	
	/**
	 * return the file tools.conf.<br>
	 * Try to find the file in PROD and DEV mode. <br>
	 * ConfigurationException is throwned if the path can't be resolved.
	 *  
	 * @return
	 */
	public String getConfFileInClasspath() throws ConfigurationException{
		return ressourcePath(toolsFilePath);
	}
	
    /**
     * Returns config base folder path.
     * 
     * @return
     */
    public String getBaseConfigPath() throws ConfigurationException {
    	// An empty resource gives the conf folder itself, for example "<home>/conf/" in prod.
    	return ressourcePath("");
    }
    
	/**
     * Return the path of a resource in the conf folder.<br>
     * Try to find the file in PROD, TEST and DEV mode. <br>
     * ConfigurationException is throwned if the path can't be resolved.
     *  
     * @return
     */
    private String ressourcePath(String pResource) throws ConfigurationException {
    	
    	try {
			if(environment.isProd()){
			    
			    // Get home property
			    String baseProdPathConf;
			    baseProdPathConf= configuration.getString("capture.home");
			    
			    if(baseProdPathConf != null){
			    	// Backslashes become forward slashes so the home joins cleanly with "/conf/";
			    	// for example, C:\cap gives C:/cap/conf/tools.conf.
			    	baseProdPathConf = baseProdPathConf.replaceAll("\\\\", "/");
			    }
			    
				return baseProdPathConf+"/conf/"+pResource;
				
			}
			else if(environment.isTest()){
				// In test mode the path is relative to the working directory.
				return new File("../app-play/conf/"+pResource).getAbsolutePath();
			}
			else{
				// Only %20 is decoded from the resource URL path; other escapes are left as they
				// are.
				return environment.resource(pResource).getPath().replace("%20", " ");
			}
		} catch (Exception e) {
			String path = environment.resource("").getPath();
			throw new ConfigurationException("Can't find "+pResource+" in "+ path + " (MODE "+environment.mode()+")",e);
		}
    }
}
