/*
 * Holds the settings of the DMS output: request timeout, connection check interval, a date pattern
 * for each transfer direction, device identity, whether unset metadata is cleared, the document
 * absorption limit and the user group expiration. The explicit constructor stores its arguments
 * through the setters. The no-argument one applies the DEFAULT_ constants, with clearUnsetMetadata
 * set to true. Both pass TYPE to the parent constructor, and TYPE is also the BSON discriminator
 * value.
 */
package com.drarotro.easycapture.context.configuration.output;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * The BSON POJO codec writes this value under the key "type" and reads it back to pick this
 * subclass when decoding, so changing TYPE stops documents saved with the old value from mapping
 * here.
 */
@BsonDiscriminator(key="type", value= HostConfigurationOutputDMS.TYPE)
public class HostConfigurationOutputDMS extends HostConfigurationOutput{
	/**
	 * Equal to the simple class name, which is also the name of the SubClass constant that keys
	 * this output in HostConfigurationOutputs.
	 */
	public final static String TYPE = "HostConfigurationOutputDMS";
	public static final long DEFAULT_DMS_REQUEST_TIMEOUT = 40000;
	public static final long DEFAULT_DMS_INTERVAL_CHECK_CONNECTION = 3600000;
	/**
	 * The two direction patterns default to the same string, but each can be set separately.
	 */
	public static final String DEFAULT_DMS_DATE_FORMAT_CAPTURE_TO_DMS = "yyyy-MM-dd";
	public static final String DEFAULT_DMS_DATE_FORMAT_DMS_TO_CAPTURE = "yyyy-MM-dd";
	public static final String DEFAULT_DMS_DEVICE_ID = "OB_CAPTURE_ORIGINAL_ID_2A74A";
	public static final String DEFAULT_DMS_DEVICE_NAME = "OB_CAPTURE_ORIGINAL_NAME";
	public static final int DEFAULT_DMS_NBMAX_DOC_TO_ABSORB = 500;
	/**
	 * Declared int while the field and setter take long; 720 widens to a long when assigned.
	 */
	public static final int DEFAULT_DMSUSERGROUP_EXPIRATION = 720;
	private long dmsRequestTimeOut;
	private long timeIntervalCheckConnection;
	private String dateFormatCaptureToDMS;
	private String dateFormatDMSToCapture;
	private String deviceID;
	private String deviceName;
	private boolean clearUnsetMetadata;
	private int nbMaxDocToAbsorb;
	private long dmsUserGroupExpiration;
	
	public HostConfigurationOutputDMS(long pDmsRequestTimeOut, long pTimeIntervalCheckConnection, String pDateFormatCaptureToDMS,String pDateFormatDMSToCapture, String pDeviceID, String pDeviceName, boolean clearUnsetMetadata, int nbMaxDocToAbsorb, long dmsUserGroupExpiration) {
		super(TYPE);
		setDmsRequestTimeOut(pDmsRequestTimeOut);
		setTimeIntervalCheckConnection(pTimeIntervalCheckConnection);
		setDateFormatCaptureToDMS(pDateFormatCaptureToDMS);
		setDateFormatDMSToCapture(pDateFormatDMSToCapture);
		setDeviceID(pDeviceID);
		setDeviceName(pDeviceName);
		setClearUnsetMetadata(clearUnsetMetadata);
		setNbMaxDocToAbsorb(nbMaxDocToAbsorb);
		setDmsUserGroupExpiration(dmsUserGroupExpiration);
	}

	/**
	 * clearUnsetMetadata has no DEFAULT_ constant and is set to true directly here.
	 */
	public HostConfigurationOutputDMS() {
		super(TYPE);
		setDmsRequestTimeOut(DEFAULT_DMS_REQUEST_TIMEOUT);
		setTimeIntervalCheckConnection(DEFAULT_DMS_INTERVAL_CHECK_CONNECTION);
		setDateFormatCaptureToDMS(DEFAULT_DMS_DATE_FORMAT_CAPTURE_TO_DMS);
		setDateFormatDMSToCapture(DEFAULT_DMS_DATE_FORMAT_DMS_TO_CAPTURE);
		setDeviceID(DEFAULT_DMS_DEVICE_ID);
		setDeviceName(DEFAULT_DMS_DEVICE_NAME);
		setClearUnsetMetadata(true);
		setNbMaxDocToAbsorb(DEFAULT_DMS_NBMAX_DOC_TO_ABSORB);
		setDmsUserGroupExpiration(DEFAULT_DMSUSERGROUP_EXPIRATION);
	}

	public int getNbMaxDocToAbsorb() {
		return nbMaxDocToAbsorb;
	}

	public void setNbMaxDocToAbsorb(int nbMaxDocToAbsorb) {
		this.nbMaxDocToAbsorb = nbMaxDocToAbsorb;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDateFormatDMSToCapture() {
		return dateFormatDMSToCapture;
	}

	public void setDateFormatDMSToCapture(String dateFormatDMSToCapture) {
		this.dateFormatDMSToCapture = dateFormatDMSToCapture;
	}

	public String getDateFormatCaptureToDMS() {
		return dateFormatCaptureToDMS;
	}

	public void setDateFormatCaptureToDMS(String dateFormatCaptureToDMS) {
		this.dateFormatCaptureToDMS = dateFormatCaptureToDMS;
	}

	public long getTimeIntervalCheckConnection() {
		return timeIntervalCheckConnection;
	}

	public void setTimeIntervalCheckConnection(long timeIntervalCheckConnection) {
		this.timeIntervalCheckConnection = timeIntervalCheckConnection;
	}

	public long getDmsRequestTimeOut() {
		return dmsRequestTimeOut;
	}

	public void setDmsRequestTimeOut(long dmsRequestTimeOut) {
		this.dmsRequestTimeOut = dmsRequestTimeOut;
	}
	
	public boolean getClearUnsetMetadata() {
		return clearUnsetMetadata;
	}

	public void setClearUnsetMetadata(boolean clearUnsetMetadata) {
		this.clearUnsetMetadata = clearUnsetMetadata;
	}
	
	public long getDmsUserGroupExpiration() {
		return dmsUserGroupExpiration;
	}

	public void setDmsUserGroupExpiration(long dmsUserGroupExpiration) {
		this.dmsUserGroupExpiration = dmsUserGroupExpiration;
	}
}
