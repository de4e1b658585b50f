/*
 * Holds the OCR settings of a host as plain mutable state: recognition languages, PDF output
 * format, page splitting and cache limits, image clean-up switches, barcode and receipt detection
 * options, and page counts to recognise. There are three constructors. The first takes explicit
 * arguments, the second copies another instance by feeding its fields into the first, and the
 * third applies defaults. Every constructor assigns through the setters, and the getters and
 * setters only read or assign their field, so nothing is checked or normalised here.
 */
package com.drarotro.easycapture.context.configuration.ocr;

import java.util.List;

public class HostConfigurationOCR {

	/**
	 * Stored as given, not copied, so the caller and any copy made with the copy constructor hold
	 * the same list instance.
	 */
	private List<String> ocrLanguages;
	private ApplicationPDFOuput pdfOuput;
	private boolean removeBlankPage;
	private int nbMaxPageBeforeSplit;
	private boolean autoRotate;
	private int maxRPageInCache;
	/**
	 * Kept as text so it can hold a keyword as well as a number; the no-argument constructor sets
	 * "auto" here and in pdfCompression.
	 */
	private String dpiToImgOCR;
	private String pdfCompression;
	private boolean verticalRecognition;
	private boolean deskewImage;
	private boolean barcodeActivate;
	private boolean forceOCR;
	private boolean receipt;
	private boolean receiptLocalization;
	/**
	 * Both page counts default to -1 in the no-argument constructor; the full constructor stores
	 * whatever int it is given, with no range check.
	 */
	private int nbPageToOCRFromStart;
	private int nbPageToOCRFromEnd;
	private ReceiptMode receiptMode;
	private boolean failIfNoReceiptsFounds;
	private boolean contrastLuminosity;
	private boolean resolution;
	private String resolutionModel;
	/**
	 * Stored as a string (default "800"), like resolutionModel (default "option_1"); neither is
	 * parsed in this class.
	 */
	private String resolutionThresh;
	
	public static final int DEFAULT_MAX_PAGE_BEFORE_SPLIT = 10;
	public static final int DEFAULT_MAX_RPAGE_IN_CACHE = 10;
	public static final String DEFAULT_DPITOIMG = "auto";
	public static final String DEFAULT_PDFCOMPRESSION= "auto";

	/**
	 * Parameter order differs from field order: receiptMode follows receipt, the two page counts
	 * come near the end and receiptLocalization is last. Many neighbouring parameters share the
	 * type boolean or int, so a misplaced argument still compiles; the copy constructor must
	 * follow this exact order.
	 */
	public HostConfigurationOCR(List<String> pOcrLanguages, ApplicationPDFOuput pPdfOuput, boolean pRemoveBlankPage, int pNbMaxPageBeforeSplit,  boolean pAutoRotate, int pMaxRPageInCache, String pDPIToImg , String pPDFCompression, boolean pVerticalRecognition, boolean pDeskewImage, boolean barcodeActivate, boolean forceOCR,  boolean receipt, ReceiptMode receiptMode, boolean failIfNoReceiptsFounds,
			boolean contrastLuminosity, boolean resolution, String resolutionModel, String resolutionThresh,
			int nbPageToOCRFromStart, int nbPageToOCRFromEnd, boolean receiptLocalization) {
		super();
		setOcrLanguages(pOcrLanguages);
		setPdfOuput(pPdfOuput);
		setRemoveBlankPage(pRemoveBlankPage);
		setNbMaxPageBeforeSplit(pNbMaxPageBeforeSplit);
		setAutoRotate(pAutoRotate);
		setMaxRPageInCache(pMaxRPageInCache);
		setDpiToImgOCR(pDPIToImg);
		setPdfCompression(pPDFCompression);
		setVerticalRecognition(pVerticalRecognition);
		setDeskewImage(pDeskewImage);
		setBarcodeActivate(barcodeActivate);
		setForceOCR(forceOCR);
		setReceipt(receipt);
		setReceiptLocalization(receiptLocalization);
		setReceiptMode(receiptMode);
		setFailIfNoReceiptsFounds(failIfNoReceiptsFounds);
		setContrastLuminosity(contrastLuminosity);
		setResolution(resolution);
		setResolutionModel(resolutionModel);
		setResolutionThresh(resolutionThresh);
		setNbPageToOCRFromStart(nbPageToOCRFromStart);
		setNbPageToOCRFromEnd(nbPageToOCRFromEnd);
	}
	
	public HostConfigurationOCR(HostConfigurationOCR ocrConfig) {
		// Copies the source field by field through the full constructor, so the new object has its
		// own fields but shares the ocrLanguages list with the source; a null source throws
		// NullPointerException on the first field read.
		this(ocrConfig.ocrLanguages,ocrConfig.pdfOuput,ocrConfig.removeBlankPage,ocrConfig.nbMaxPageBeforeSplit,ocrConfig.autoRotate,ocrConfig.maxRPageInCache,ocrConfig.dpiToImgOCR,ocrConfig.pdfCompression,ocrConfig.verticalRecognition,ocrConfig.deskewImage, ocrConfig.barcodeActivate, ocrConfig.forceOCR, ocrConfig.receipt, ocrConfig.receiptMode, ocrConfig.failIfNoReceiptsFounds,ocrConfig.contrastLuminosity,ocrConfig.resolution,ocrConfig.resolutionModel,ocrConfig.resolutionThresh, ocrConfig.nbPageToOCRFromStart, ocrConfig.nbPageToOCRFromEnd, ocrConfig.receiptLocalization);
	}
	
	/**
	 * Defaults: languages FRA only, output PDFA_3A, and blank-page removal, auto-rotation, deskew
	 * and forced OCR on. Split and cache limits are 10. Receipt, receipt localization, barcode,
	 * vertical recognition, contrast and resolution switches are off, and receipt mode is MONO.
	 */
	public HostConfigurationOCR() {
		setOcrLanguages(List.of("FRA"));
		setPdfOuput(ApplicationPDFOuput.PDFA_3A);
		setRemoveBlankPage(true);
		setNbMaxPageBeforeSplit(DEFAULT_MAX_PAGE_BEFORE_SPLIT);
		setAutoRotate(true);
		setMaxRPageInCache(DEFAULT_MAX_RPAGE_IN_CACHE);
		setDpiToImgOCR(DEFAULT_DPITOIMG);
		setPdfCompression(DEFAULT_PDFCOMPRESSION);
		setVerticalRecognition(false);
		setDeskewImage(true);
		setBarcodeActivate(false);
		setForceOCR(true);
		setReceipt(false);
		setReceiptMode(ReceiptMode.MONO);
		setNbPageToOCRFromStart(-1);
		setNbPageToOCRFromEnd(-1);
		setFailIfNoReceiptsFounds(false);
		setContrastLuminosity(false);
		setResolution(false);
		setResolutionModel("option_1");
		setResolutionThresh("800");
		setReceiptLocalization(false);
	}
	
	public boolean getReceiptLocalization() {
		return this.receiptLocalization;
	}
	
	public void setReceiptLocalization(boolean receiptLocalization) {
		this.receiptLocalization = receiptLocalization;
	}
	
	public boolean getFailIfNoReceiptsFounds() {
		return this.failIfNoReceiptsFounds;
	}
	
	public void setFailIfNoReceiptsFounds(boolean failIfNoReceiptsFounds) {
		this.failIfNoReceiptsFounds = failIfNoReceiptsFounds;
	}
	
	public boolean getContrastLuminosity() {
		return this.contrastLuminosity;
	}
	
	public void setContrastLuminosity(boolean contrastLuminosity) {
		this.contrastLuminosity = contrastLuminosity;
	}
	
	public boolean getResolution() {
		return this.resolution;
	}
	
	public void setResolution(boolean resolution) {
		this.resolution = resolution;
	}
	
	public String getResolutionModel() {
		return this.resolutionModel;
	}
	
	public void setResolutionModel(String resolutionModel) {
		this.resolutionModel = resolutionModel;
	}
	
	public String getResolutionThresh() {
		return this.resolutionThresh;
	}
	
	public void setResolutionThresh(String resolutionThresh) {
		this.resolutionThresh = resolutionThresh;
	}
	
	public ReceiptMode getReceiptMode() {
		return this.receiptMode;
	}
	
	public void setReceiptMode(ReceiptMode mode) {
		this.receiptMode = mode;
	}
	
	public int getNbPageToOCRFromStart() {
		return nbPageToOCRFromStart;
	}

	public void setNbPageToOCRFromStart(int nbPageToOCRFromStart) {
		this.nbPageToOCRFromStart = nbPageToOCRFromStart;
	}

	public int getNbPageToOCRFromEnd() {
		return nbPageToOCRFromEnd;
	}

	public void setNbPageToOCRFromEnd(int nbPageToOCRFromEnd) {
		this.nbPageToOCRFromEnd = nbPageToOCRFromEnd;
	}

	public int getMaxRPageInCache() {
		return maxRPageInCache;
	}

	public void setMaxRPageInCache(int maxRPageInCache) {
		this.maxRPageInCache = maxRPageInCache;
	}

	public boolean getAutoRotate() {
		return autoRotate;
	}

	public void setAutoRotate(boolean autoRotate) {
		this.autoRotate = autoRotate;
	}

	public int getNbMaxPageBeforeSplit() {
		return nbMaxPageBeforeSplit;
	}

	public void setNbMaxPageBeforeSplit(int nbMaxPageBeforeSplit) {
		this.nbMaxPageBeforeSplit = nbMaxPageBeforeSplit;
	}

	public boolean getRemoveBlankPage() {
		return removeBlankPage;
	}

	public void setRemoveBlankPage(boolean removeBlankPage) {
		this.removeBlankPage = removeBlankPage;
	}

	public ApplicationPDFOuput getPdfOuput() {
		return pdfOuput;
	}

	public void setPdfOuput(ApplicationPDFOuput pdfOuput) {
		this.pdfOuput = pdfOuput;
	}

	/**
	 * Returns the stored list itself, so changes through it show in this configuration and in any
	 * copy sharing it; on the default List.of list any change throws
	 * UnsupportedOperationException.
	 */
	public List<String> getOcrLanguages() {
		return ocrLanguages;
	}

	public void setOcrLanguages(List<String> ocrLanguages) {
		this.ocrLanguages = ocrLanguages;
	}
	
	public String getDpiToImgOCR() {
		return dpiToImgOCR;
	}

	public void setDpiToImgOCR(String dpiToImgOCR) {
		this.dpiToImgOCR = dpiToImgOCR;
	}

	public String getPdfCompression() {
		return pdfCompression;
	}

	public void setPdfCompression(String pdfCompression) {
		this.pdfCompression = pdfCompression;
	}
	
	public boolean getVerticalRecognition() {
		return verticalRecognition;
	}

	public void setVerticalRecognition(boolean verticalRecognition) {
		this.verticalRecognition = verticalRecognition;
	}
	
	public boolean getDeskewImage() {
		return deskewImage;
	}

	public void setDeskewImage(boolean deskewImage) {
		this.deskewImage = deskewImage;
	}
	
	public boolean getBarcodeActivate() {
		return barcodeActivate;
	}

	public void setBarcodeActivate(boolean barcodeActivate) {
		this.barcodeActivate = barcodeActivate;
	}
	
	public boolean getForceOCR() {
		return forceOCR;
	}

	public void setForceOCR(boolean forceOCR) {
		this.forceOCR = forceOCR;
	}
	
	public boolean getReceipt() {
		return receipt;
	}

	public void setReceipt(boolean receipt) {
		this.receipt = receipt;
	}
}
