package com.drarotro.easycapture.context.configuration.output;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * Settings of the folder output (OutputFolder): the format of dates and decimals written in the
 * data file and the XSL files naming the output files; a path starting with "~" is under the base
 * configuration path, an empty one turns that output off.
 */
@BsonDiscriminator(key = "type", value = HostConfigurationOutputFolder.TYPE)
public class HostConfigurationOutputFolder extends HostConfigurationOutput {
	public static final String TYPE = "HostConfigurationOutputFolder";
	/**
	 * Day and month on two digits, then a four-digit year, separated by slashes.
	 */
	public static final String DEFAULT_DATE_FORMAT = "dd/MM/yyyy";
	/**
	 * Written between the integer and decimal parts of numbers in the data file.
	 */
	public static final String DEFAULT_DECIMAL_SEPARATOR = ".";
	/**
	 * "~" stands for the base configuration path.
	 */
	public static final String DEFAULT_OUTPUT_PDF_FILENAME_XSL_PATH = "~/OutputFolder/PdfFileName.xsl";
	public static final String DEFAULT_OUTPUT_DATA_FILENAME_XSL_PATH = "~/OutputFolder/XmlFileName.xsl";

	private String dateFormat;
	private String decimalSeparator;
	private String outputRawXSLPath;
	private String outputPDFFileNameXSLPath;
	private String outputDataFileNameXSLPath;

	public HostConfigurationOutputFolder() {
		super(TYPE);
		setDateFormat(DEFAULT_DATE_FORMAT);
		setDecimalSeparator(DEFAULT_DECIMAL_SEPARATOR);
		// Empty by default, so the raw output is off until a path is set.
		setOutputRawXSLPath("");
		// An empty path here would turn this output off.
		setOutputPDFFileNameXSLPath(DEFAULT_OUTPUT_PDF_FILENAME_XSL_PATH);
		setOutputDataFileNameXSLPath(DEFAULT_OUTPUT_DATA_FILENAME_XSL_PATH);
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getDecimalSeparator() {
		return decimalSeparator;
	}

	public void setDecimalSeparator(String decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	public String getOutputRawXSLPath() {
		return outputRawXSLPath;
	}

	public void setOutputRawXSLPath(String outputRawXSLPath) {
		this.outputRawXSLPath = outputRawXSLPath;
	}

	public String getOutputPDFFileNameXSLPath() {
		return outputPDFFileNameXSLPath;
	}

	public void setOutputPDFFileNameXSLPath(String outputPDFFileNameXSLPath) {
		this.outputPDFFileNameXSLPath = outputPDFFileNameXSLPath;
	}

	public String getOutputDataFileNameXSLPath() {
		return outputDataFileNameXSLPath;
	}

	public void setOutputDataFileNameXSLPath(String outputDataFileNameXSLPath) {
		this.outputDataFileNameXSLPath = outputDataFileNameXSLPath;
	}
}
