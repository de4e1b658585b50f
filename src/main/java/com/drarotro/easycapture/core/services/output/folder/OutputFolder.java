/*
 * Exports captured documents to file-system folders using XSL stylesheets read from the host
 * output configuration. For each document it builds a raw XML "Invoices" tree holding that one
 * document, and runs a stylesheet on it whose text output becomes the path for the stored file
 * content. It then builds one combined raw XML for the documents whose file was written,
 * optionally restyles it, and writes it to a path produced by another stylesheet from the same raw
 * XML. The configured stylesheet paths and the decimal separator are instance fields reset at the
 * start of every batch call. The XML builders read them while that call runs. Each document's
 * result records the paths written; its state is SENT if any exist and FAILED otherwise.
 */
package com.drarotro.easycapture.core.services.output.folder;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.ConfigurationFactory;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.common.utils.file.OBFileUtil;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.output.HostConfigurationOutputFolder;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.dao.general.AppInformationDAOFactory;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAOFactory;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputFolder;
import com.drarotro.easycapture.core.model.connectors.output.WindowsFolderConnector;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.keyword.Keyword;
import com.drarotro.easycapture.core.model.part.keyword.KeywordGroup;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.model.part.value.KeywordValueInfo;
import com.drarotro.easycapture.core.model.part.value.ValueInfo;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Turns document beans into folder exports; each batch call reloads its settings from outputConf
 * before building any XML.
 */
public class OutputFolder implements IOutputFolder {
	private final DocumentFileDao fsdao;
	private final DocumentTypeDAO documentTypeDAO;
	private final AccountEntryDAO entryDAO;
	private final AppInformationDAO appInformationDAO;
	private final BuyerDAO buyerDAO;
	private final AssociatedTemplateDAO associatedTemplateDAO;

	/**
	 * Folder section of the host output configuration; may be null, and every read below then
	 * falls back to a built-in default.
	 */
	private final HostConfigurationOutputFolder outputConf;
	private final OBLogger logger;
	/**
	 * Stylesheet paths and separator resolved at the start of each batch apply call and read later
	 * by the XML builders, so they only hold meaningful values during or after such a call.
	 */
	private String OutputRawXSLPath;
	private String OutputPDFFileNameXSLPath;
	private String OutputXMLFileNameXSLPath;
	private char DecimalSeparator;

	@Inject
	public OutputFolder(final DocumentFileDaoFactory pDocumentFileDaoFactory,
			final AccountEntryDAOFactory entryDAOFactory, final AppInformationDAOFactory pAppInformationDAOFactory,
			final DocumentTypeDAOFactory pDocumentTypeDAOFactory, final BuyerDAOFactory pbBuyerDAOFactory,
			final AssociatedTemplateDAOFactory pAssociatedTemplateDAOFactory, @Assisted final HostContext pHostContext) {
		// Every DAO and the logger are bound to the same host context passed in by assisted
		// injection.
		logger = new OBLogger(OutputFolder.class, pHostContext);
		fsdao = pDocumentFileDaoFactory.create(pHostContext);
		documentTypeDAO = pDocumentTypeDAOFactory.create(pHostContext);
		entryDAO = entryDAOFactory.create(pHostContext);
		appInformationDAO = pAppInformationDAOFactory.create(pHostContext);
		buyerDAO = pbBuyerDAOFactory.create(pHostContext);
		associatedTemplateDAO = pAssociatedTemplateDAOFactory.create(pHostContext);

		// Looked up once at construction; a later configuration change is not seen by this
		// instance.
		outputConf = pHostContext.getHostConfiguration().getHostConfigurationOutputs()
				.getHostConfigurationOutput(HostConfigurationOutputFolder.class);
	}

	@Override
	public DocumentOutputFolder apply(final DocumentBean bean, final OBUser user,
			final WindowsFolderConnector outputConnector) {
		// Delegates to the batch method with a one-element list and picks this bean's entry out of
		// the returned map.
		return (DocumentOutputFolder) apply(Collections.singletonList(bean), user, outputConnector).get(bean);
	}

	@Override
	public Map<DocumentBean, DocumentOutput> apply(final List<DocumentBean> beans, final OBUser user,
			final WindowsFolderConnector outputConnector) {
		try {
			
			// The separator comes from configuration, or "." when there is none. An empty
			// configured value means the JVM locale default, for example ',' under a French
			// locale; otherwise only the first character is kept, so ",x" gives ','.
			final String configDecimalSeparator = outputConf != null ? outputConf.getDecimalSeparator() : ".";
			if (configDecimalSeparator.isEmpty()) {
				DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.getDefault());
				DecimalSeparator = df.getDecimalFormatSymbols().getDecimalSeparator();
			} else
				DecimalSeparator = configDecimalSeparator.charAt(0);

			// An empty raw stylesheet path means the combined XML is written untransformed; a
			// leading "~" is replaced by the base configuration directory, as for the two paths
			// below.
			OutputRawXSLPath = outputConf != null ? outputConf.getOutputRawXSLPath() : "";
			if (OutputRawXSLPath.startsWith("~")) {
				OutputRawXSLPath = OutputRawXSLPath.replaceFirst("~",
						ConfigurationFactory.getInstance().getBaseConfigPath());
			}

			// A null or empty PDF-name stylesheet path disables file export for every bean, which
			// leaves all result lists empty and so makes every bean FAILED.
			OutputPDFFileNameXSLPath = outputConf != null ? outputConf.getOutputPDFFileNameXSLPath()
					: "~/OutputFolder/PdfFileName.xsl";
			if (OutputPDFFileNameXSLPath != null && OutputPDFFileNameXSLPath.startsWith("~")) {
				OutputPDFFileNameXSLPath = OutputPDFFileNameXSLPath.replaceFirst("~",
						ConfigurationFactory.getInstance().getBaseConfigPath());
			}

			OutputXMLFileNameXSLPath = outputConf != null ? outputConf.getOutputDataFileNameXSLPath()
					: "~/OutputFolder/XmlFileName.xsl";
			if (OutputXMLFileNameXSLPath != null && OutputXMLFileNameXSLPath.startsWith("~")) {
				OutputXMLFileNameXSLPath = OutputXMLFileNameXSLPath.replaceFirst("~",
						ConfigurationFactory.getInstance().getBaseConfigPath());
			}

			// One factory compiles all stylesheets of this call.
			final TransformerFactory tFactory = TransformerFactory.newInstance();
			final boolean havePDFOutPut = (OutputPDFFileNameXSLPath!=null && !OutputPDFFileNameXSLPath.isEmpty());
			
			// Maps each bean to the paths actually written for it; an empty list both excludes the
			// bean from the XML export and makes its final state FAILED.
			Map<DocumentBean, List<String>> beansExport = new HashMap<>();
			
			// PDF output
			beans.forEach(bean -> {
				
				final List<String> outputPaths = new ArrayList<>();
				
				if (havePDFOutPut) {
					try {
						// The path stylesheet is compiled anew for every bean.
						final Transformer transformerToPDFPath = tFactory.newTransformer(new StreamSource(OutputPDFFileNameXSLPath));
						final StringWriter writer1 = new StringWriter();
						final StreamResult result1 = new StreamResult(writer1);
		
						// Raw XML for this bean alone, so the stylesheet sees an Invoices root
						// with exactly one Invoice; a null result from a failed build is replaced
						// by an empty string.
						String rawBeanString = CreateOutputRaw(Collections.singletonList(bean));
						if (rawBeanString == null)
							rawBeanString = "";
						
						transformerToPDFPath.transform(new StreamSource(new StringReader(rawBeanString)), result1);
						
						// The stylesheet's whole text output is used as the destination path; an
						// empty output means this bean gets no file and no path.
						final String strPdfPath = writer1.toString();
						if (strPdfPath.isEmpty()) { // no PDF export
							logger.info("Destination PDF => empty path ; PDF not Exported");
						} else {
		
							// Beans without a stored file id are skipped here and end up FAILED.
							if (bean.getFileId() != null) {
								final File strPdfFile = new File(strPdfPath);
		
								// Missing directories of the destination are created before
								// writing.
								strPdfFile.getParentFile().mkdirs();
								DocumentFile filePDF = fsdao.getById(bean.getFileId());
								if (filePDF != null) {
									// Any earlier file at the same path is removed first, so a
									// re-export replaces it.
									strPdfFile.delete();
									try {
										OBFileUtil.writeFile(filePDF.getContent(), strPdfPath);
										logger.info("Destination PDF => " + strPdfPath);
										outputPaths.add(strPdfPath);
									} catch (IOException e1) {
										logger.error("Fail to export document to windows folder", e1);
									}
								}
							}
						}
		
					} catch (Exception e1) {
						logger.error("Can not export document PDF in windows folder output", e1);
					}
				}
				
				// Stored even when empty so every bean has an entry for the XML step and the final
				// map.
				beansExport.put(bean, outputPaths);
			});

			// XML output
			if (OutputXMLFileNameXSLPath != null && !OutputXMLFileNameXSLPath.isEmpty() && !beansExport.isEmpty()) {
				try {
					
					// Only beans whose file was written are put into the combined XML.
					List<DocumentBean> beansPdfExportSuccess = beansExport.entrySet().stream()
							.filter(es -> !es.getValue().isEmpty())
							.map(Map.Entry::getKey)
							.toList();
					
					// One document with one Invoice element per successful bean, in map iteration
					// order rather than input order.
					final String rawBeansString = CreateOutputRaw(beansPdfExportSuccess);
					
					final Transformer transformerToXMLpath = tFactory.newTransformer(new StreamSource(OutputXMLFileNameXSLPath));
					
					String xml;
					// When a raw stylesheet is configured its output becomes the file content;
					// otherwise the raw XML itself is written.
					if (!"".equals(OutputRawXSLPath.trim())) {
						final Transformer transformerToXMLFile = tFactory.newTransformer(new StreamSource(OutputRawXSLPath));
						final StringWriter writerXML = new StringWriter();
						final StreamResult resultXML = new StreamResult(writerXML);
						transformerToXMLFile.transform(new StreamSource(new StringReader(rawBeansString)), resultXML);
						xml = writerXML.toString();
					} else
						xml = rawBeansString;
					
					final StringWriter writer2 = new StringWriter();
					final StreamResult result2 = new StreamResult(writer2);
					
					// The destination path is computed from the raw XML, not from the restyled
					// content, so the path stylesheet always sees the raw structure.
					transformerToXMLpath.transform(new StreamSource(new StringReader(rawBeansString)), result2);
					
					final String strXmlPath = writer2.toString();
					if (strXmlPath.isEmpty()) { // no XML export
						logger.info("Destination XML => empty path ; XML not Exported");
					} else {
						final File strXmlFile = new File(strXmlPath);
						strXmlFile.getParentFile().mkdirs();
						strXmlFile.delete();
						// Content is written as UTF-8 after removing any previous file at that
						// path.
						final PrintWriter writer = new PrintWriter(strXmlPath, "UTF-8");
						writer.print(xml);
						writer.close();
						
						logger.info("Destination XML => " + strXmlPath);
						
						// The same XML path is added to every included bean. Example: beans A, B,
						// C where B has no file id give A=[pdfA, xml], B=[], C=[pdfC, xml].
						beansPdfExportSuccess.forEach(b -> beansExport.get(b).add(strXmlPath));
					}
				} catch (Exception e) {
					// An XML failure leaves the PDF paths in place, so those beans still end up
					// SENT.
					logger.error("Can not export document informations in windows folder output", e);
				}
			}
			
			// build outputs
			return beans.stream().collect(Collectors.toMap(b -> b, b -> {
				
				DocumentOutputFolder folderO;
				folderO = (DocumentOutputFolder) b.getDocumentOutputs().getOutputByKey(outputConnector.getIdString(), DocumentOutputFolder.class);
				
				List<String> beanExportPaths = beansExport.get(b);
				
				if (folderO == null)
					folderO = outputConnector.createDocumentOutputFolder();
				folderO.setOutputPaths(beanExportPaths);
				// Beans with at least one written path are SENT; beans with none are FAILED.
				folderO.setState(beanExportPaths.isEmpty() ? DocumentOutput.STATE.FAILED : DocumentOutput.STATE.SENT);
				return folderO;
			}));
			
		} catch (final Exception t) {
			// Reached for errors outside the per-bean and XML handlers, such as while resolving
			// configuration; the resolved paths are logged to help trace the cause.
			logger.error("Error in Outputfolder");
			logger.error("OutputRawXSLPath: " + OutputRawXSLPath);
			logger.error("OutputXMLFileNameXSLPath: " + OutputXMLFileNameXSLPath);
			logger.error("OutputPDFFileNameXSLPath: " + OutputPDFFileNameXSLPath);
			logger.error("-------------------");
			logger.error(ExceptionUtils.getStackTrace(t));
			
			// Every bean is marked FAILED here, and the paths already stored on a reused output
			// are left as they were.
			return beans.stream().collect(Collectors.toMap(b -> b, b -> {
				DocumentOutputFolder folderO;
				folderO = (DocumentOutputFolder) b.getDocumentOutputs().getOutputByKey(outputConnector.getIdString(),
						DocumentOutputFolder.class);
				if (folderO == null)
					folderO = outputConnector.createDocumentOutputFolder();

				folderO.setState(DocumentOutput.STATE.FAILED);
				return folderO;
			}));
		}
	}

	/**
	 * Builds a DOM with an Invoices root and one Invoice child per bean, then serializes it with
	 * indentation. Any exception, including one raised while building a single bean's Invoice,
	 * makes the whole call return null.
	 */
	private String CreateOutputRaw(List<DocumentBean> pBeans) {
		logger.debug("start CreateOutputRaw ----");

		final DocumentBuilderFactory icFactory = DocumentBuilderFactory.newInstance();
		try {
			final DocumentBuilder icBuilder = icFactory.newDocumentBuilder();
			final Document doc = icBuilder.newDocument();
			// The root has an empty namespace, so stylesheets can match it without a prefix.
			final Element mainRootElement = doc.createElementNS("", "Invoices");
			doc.appendChild(mainRootElement);
			
			pBeans.forEach(bean -> mainRootElement.appendChild(getInvoices(doc, bean)));
			
			// A transformer without a stylesheet only serializes the DOM to text.
			final Transformer transformer = TransformerFactory.newInstance().newTransformer();
			final StringWriter writer2 = new StringWriter();
			final StreamResult result2 = new StreamResult(writer2);
			
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			final DOMSource source = new DOMSource(doc);
			transformer.transform(source, result2);
			logger.info("\nXML DOM Created Successfully..");
			
			return writer2.toString();
		} catch (Exception e) {
			logger.error("Error in CreateOutputRaw");
			logger.error(e.getMessage());
			logger.error("-------------------");
			logger.error(ExceptionUtils.getStackTrace(e));
		}
		return null;
	}

	/**
	 * Builds one Invoice element from the bean and its related records: fixed header attributes,
	 * buyer and third-party master data, index fields, article lines, accounting and template
	 * fields, then fixed page and appendix sections.
	 */
	private Node getInvoices(final Document doc, final DocumentBean bean) {
		// This pattern formats DATE index values and the financial period dates.
		final String outFormat = (outputConf != null) ? outputConf.getDateFormat() : "dd/MM/yyyy";

		AccountEntry accountEntry = null;
		// Only the first entry returned for the bean is used; with none, the accounting fields
		// below stay empty.
		final Iterable<AccountEntry> accountEntries = entryDAO.getLastFromDocumentBean(bean.getIdString());
		if (accountEntries.iterator().hasNext()) {
			accountEntry = accountEntries.iterator().next();
		}

		appInformationDAO.getAppInformation();

		logger.debug("start getInvoices ----");
		final Element Invoices = doc.createElement("Invoice");

		final Buyer buyer1 = bean.getBuyer();

		// SysDate is the export moment; CreationDate is the bean's creation time, both with
		// milliseconds.
		Invoices.setAttribute("SysDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
		Invoices.setAttribute("CreationDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(bean.getCreation()));
		Invoices.setAttribute("UserRemark", "");
		Invoices.setAttribute("Type", "0");
		Invoices.setAttribute("EndoserString", bean.getFilename());
		Invoices.setAttribute("Currency", "EUR");
		Invoices.setAttribute("Status", "64");
		Invoices.setAttribute("ProfileName", "Factures");
		Invoices.setAttribute("Id", bean.getIdString());
		Invoices.setAttribute("ShortId", String.valueOf(bean.getDocumentNumber()));
		final Element buyer = doc.createElement("Buyer");
		buyer.setAttribute("Id", buyer1.getIdString());
		buyer.setAttribute("Number", buyer1.getIdString());
		buyer.setAttribute("Name", buyer1.getName());
		final Node buyerChild = doc.createElement("MasterData");
		// Data entries appear in append order: BUYERID, then each additional information, then the
		// fixed keys, so an additional information whose id equals a fixed key appears twice.
		buyerChild.appendChild(getElement(doc, "Data", "Name", "BUYERID", "Value", buyer1.getIdString()));

		if (buyer1.getAdditionalInformations() != null) {
			for (AdditionalInformation entry : buyer1.getAdditionalInformations()) {
				buyerChild.appendChild(getElement(doc, "Data", "Name", entry.getId(), "Value", entry.getValue()));
			}
		}

		buyerChild.appendChild(getElement(doc, "Data", "Name", "BUYERNUMBER", "Value", buyer1.getIdString()));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "CORPORATEGROUPID", "Value", "1"));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "NAME1", "Value", buyer1.getName()));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "NAME2", "Value", buyer1.getName()));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "NAMESUPPLEMENT1", "Value", ""));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "NAMESUPPLEMENT2", "Value", ""));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "POBOX", "Value", ""));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "STREET", "Value", ""));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "STREETSUPPLEMENT", "Value", ""));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "POSTALCODE", "Value", ""));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "CITY", "Value", ""));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "COUNTRYCODED", "Value", "FRA"));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "COUNTRYNAME", "Value", ""));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "TELEPHONENUMBER", "Value", buyer1.getPhoneNumber()));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "FAXNUMBER", "Value", buyer1.getFaxNumber()));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "BLOCKED", "Value", ""));
		buyerChild
				.appendChild(getElement(doc, "Data", "Name", "VATREGISTRATIONNUMBER", "Value", buyer1.getTvaIntra()));
		buyer.appendChild(buyerChild);
		Invoices.appendChild(buyer);

		final Element thirdPart = doc.createElement("ThirdPart");
		// A missing third party is replaced by an empty one so the ThirdPart element is always
		// present.
		final ThirdPart thirdPart1 = (bean.getThirdPart() != null) ? bean.getThirdPart() : new ThirdPart(null);
		thirdPart.setAttribute("Id", thirdPart1.getIdString());
		thirdPart.setAttribute("Number", thirdPart1.getIdString());
		thirdPart.setAttribute("Name", thirdPart1.getName());
		final Node thirdPartChild = doc.createElement("MasterData");
		thirdPartChild.appendChild(getElement(doc, "Data", "Name", "THIRDPARTID", "Value", thirdPart1.getIdString()));
		// THIRDPARTNUMBER is the personal account number, or empty when there is no personal
		// account.
		thirdPartChild.appendChild(getElement(doc, "Data", "Name", "THIRDPARTNUMBER", "Value",
				thirdPart1.getPersonalAccount() != null ? thirdPart1.getPersonalAccount().getPersonalAccountNumber()
						: ""));
		thirdPartChild
				.appendChild(getElement(doc, "Data", "Name", "CORPORATEGROUPID", "Value", thirdPart1.getName()));
		thirdPartChild.appendChild(getElement(doc, "Data", "Name", "NAME1", "Value", thirdPart1.getName()));

		// Values with a blank id are skipped. Each ValueInfo gives one Data entry with both Value
		// and RawValue, under the upper-cased trimmed id.
		if (thirdPart1.getValues() != null)
			for (AValueInfo value : thirdPart1.getValues()) {
				if (value.getId() == null || value.getId().isEmpty())
					continue;
				if (value instanceof ValueInfo)
					thirdPartChild.appendChild(getElement(doc, "Data", "Name", value.getId().toUpperCase().trim(),
							"Value", ((ValueInfo) value).getValue(), "RawValue", ((ValueInfo) value).getRawValue()));
				else if ((value instanceof KeywordValueInfo) && !value.isEmpty()) {
					// Each keyword list element gets its own entry named by the id plus its
					// position. Example: id "category" holding [Keyword A, KeywordGroup{B, C}]
					// gives CATEGORY_0=A and CATEGORY_1="B & C".
					for (int i = 0; i < ((KeywordValueInfo) value).getValue().size(); i++) {
						if (((KeywordValueInfo) value).getValue().get(i) instanceof Keyword) {
							final Keyword kValue = (Keyword) ((KeywordValueInfo) value).getValue().get(i);
							thirdPartChild.appendChild(getElement(doc, "Data", "Name",
									value.getId().toUpperCase().trim() + "_" + i, "Value", kValue.getKeyword()));
						}
						if (((KeywordValueInfo) value).getValue().get(i) instanceof KeywordGroup) {
							final KeywordGroup kValue = (KeywordGroup) ((KeywordValueInfo) value).getValue().get(i);	
							// A group with a null keyword list emits nothing, so position suffixes
							// can have gaps.
							if(kValue.getKeywords()!=null)
								thirdPartChild.appendChild(getElement(doc, "Data", "Name",
										value.getId().toUpperCase().trim() + "_" + i, "Value",
										kValue.getKeywords().stream().map(Keyword::getKeyword).collect(Collectors.joining(" & "))));
						}
					}
				}
			}

		thirdPart.appendChild(thirdPartChild);
		Invoices.appendChild(thirdPart);

		final Element Fields = doc.createElement("Fields");
		final FlatDocumentIndexes detection = bean.getFlatDocumentIndexes();

		// Maps index type names to the numeric codes written in each Field's Type attribute.
		Map<String, String> types = new HashMap<>();
		types.put("VARCHAR", "0");
		types.put("DECIMAL", "1");
		types.put("DATE", "2");
		// Document-level indexes get unit suffixes in SubTypeName so repeated indexes stay
		// distinct.
		detection.getIndexInfosFilter().forEach(indexInfo -> Fields.appendChild(buildIndexNode(doc, outFormat, types, indexInfo, true)));

		final Element articleLinesNode = doc.createElement("ArticleLines");
		// Indexes of each article line are not suffixed, because their ArticleLine element already
		// tells them apart.
		detection.getArticleLines().forEach(indexInfoLine -> {
			Element articleLineNode = doc.createElement("ArticleLine");
			articleLineNode.setAttribute("ID", indexInfoLine.getId());
			articleLineNode.setAttribute("IDUnit", Integer.toString(indexInfoLine.getIdUnit()));
			articleLineNode.setAttribute("Name", indexInfoLine.getName());

			indexInfoLine.getDocumentIndexInfos().forEach(indexInfo -> articleLineNode
					.appendChild(buildIndexNode(doc, outFormat, types, indexInfo, false)));
			articleLinesNode.appendChild(articleLineNode);
		});

		// ID_DMS_VARIABLE holds the first DMS id of the bean's outputs, or an empty string.
		String idDMS = "";
		final List<String> iddms = bean.getDocumentOutputs().getIDDMS();
		if (iddms != null && !iddms.isEmpty())
			idDMS = iddms.get(0);
		
		Fields.appendChild(getElement(doc, "Field", "Type", types.get("VARCHAR"), "Status", "2", "Name",
				"ID_DMS_VARIABLE", "Value", idDMS, "SubTypeName", "ID_DMS_VARIABLE"));

		// ArticleLines sits inside Fields, after the indexes and ID_DMS_VARIABLE.
		Fields.appendChild(articleLinesNode);

		String valueFINANCIAL_PERIOD_STARTDATE = "";
		String valueFINANCIAL_PERIOD_ENDDATE = "";

		// Period dates are formatted in UTC with the configured pattern.
		SimpleDateFormat toFormat = new SimpleDateFormat(outFormat);
		toFormat.setLenient(false);
		toFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		if (accountEntry != null && accountEntry.getFinancialPeriod() != null) {
			if (accountEntry.getFinancialPeriod().getEndDate() != null)
				valueFINANCIAL_PERIOD_ENDDATE = toFormat.format(accountEntry.getFinancialPeriod().getEndDate());
			if (accountEntry.getFinancialPeriod().getStartDate() != null)
				valueFINANCIAL_PERIOD_STARTDATE = toFormat.format(accountEntry.getFinancialPeriod().getStartDate());
		}

		Fields.appendChild(getElement(doc, "Field", "Type", types.get("DATE"), "Status", "2", "Name",
				"FINANCIAL_PERIOD_STARTDATE", "Value", valueFINANCIAL_PERIOD_STARTDATE, "SubTypeName",
				"FINANCIAL_PERIOD_STARTDATE"));
		Fields.appendChild(getElement(doc, "Field", "Type", types.get("DATE"), "Status", "2", "Name",
				"FINANCIAL_PERIOD_ENDDATE", "Value", valueFINANCIAL_PERIOD_ENDDATE, "SubTypeName",
				"FINANCIAL_PERIOD_ENDDATE"));

		String valueNAME_LEDGER = "";
		String valueTYPE_LEDGER = "";

		if (accountEntry != null && accountEntry.getLedger() != null) {
			valueNAME_LEDGER = accountEntry.getLedger().getName();
			valueTYPE_LEDGER = accountEntry.getLedger().getLedgerType();
		}

		Fields.appendChild(getElement(doc, "Field", "Type", types.get("VARCHAR"), "Status", "2", "Name", "LEDGER_NAME",
				"Value", valueNAME_LEDGER, "SubTypeName", "LEDGER_NAME"));
		Fields.appendChild(getElement(doc, "Field", "Type", types.get("VARCHAR"), "Status", "2", "Name", "LEDGER_TYPE",
				"Value", valueTYPE_LEDGER, "SubTypeName", "LEDGER_TYPE"));

		// DOCUMENT_TYPE is added only when the document type is found.
		DocumentType docType = documentTypeDAO.getByID(bean.getDocumentType());
		if (docType != null) {
			Fields.appendChild(getElement(doc, "Field", "Type", types.get("VARCHAR"), "Status", "2", "Name",
					"DOCUMENT_TYPE", "Value", docType.getName(), "SubTypeName", "DOCUMENT_TYPE"));
		}

		// The template name comes from a lookup chain: the buyer reloaded by id, its detail
		// template for the bean's template id, then that detail's associated template. The field
		// is added only if every step finds something.
		Buyer b = (bean.getBuyer() != null) ? buyerDAO.getByID(bean.getBuyer().getId()) : null;
		DetailTemplate dt = (b != null) ? b.getDetailTemplateFromParentID(bean.getTemplateID()) : null;
		Template at = (dt != null) ? associatedTemplateDAO.getByID(dt.getId()) : null;
		if (at != null) {
			Fields.appendChild(getElement(doc, "Field", "Template", types.get("VARCHAR"), "Status", "2", "Name",
					"DOCUMENT_TEMPLATE", "Value", at.getName(), "SubTypeName", "DOCUMENT_TEMPLATE"));
		}

		Invoices.appendChild(Fields);

		final Element LineItemRows = doc.createElement("LineItemRows");
		LineItemRows.setAttribute("Count", "0");

		Invoices.appendChild(LineItemRows);

		final Element UserDefinedVariables = doc.createElement("UserDefinedVariables");
		LineItemRows.setAttribute("Count", "0");
		Invoices.appendChild(UserDefinedVariables);

		// Count takes the bean's page total, while a single Page element describes the whole file.
		final Element Pages = doc.createElement("Pages");
		Pages.setAttribute("Count", String.valueOf(bean.getNbPage()));
		final Element Page = doc.createElement("Page");
		Page.setAttribute("Number", "1");
		Page.setAttribute("FileName", bean.getFilename());
		String extension = "";
		// The extension comes from the filename, for example "scan.pdf" gives "pdf", and is empty
		// when the filename is null.
		if (bean.getFilename() != null)
			extension = FilenameUtils.getExtension(bean.getFilename());
		Page.setAttribute("Extension", extension);
		Pages.appendChild(Page);
		Invoices.appendChild(Pages);

		final Element Appendices = doc.createElement("Appendices");
		Appendices.setAttribute("Count", "0");
		Invoices.appendChild(Appendices);

		return Invoices;
	}

	/**
	 * Builds one Field element from an index. The display name goes in Name, and the id, possibly
	 * suffixed, goes in SubTypeName.
	 */
	private Element buildIndexNode(Document doc, String outFormat, Map<String, String> types, DocumentIndexInfo indexInfo, boolean useIDUnitInName) {
		String value = "";
		if (indexInfo.getValue() != null) {
			// An index without a value is written with an empty value.
			value = indexInfo.getValue().getText();
		}
		
		String indexID = indexInfo.getId();
		// useIDUnitInName is true for Invoice.Field : the index name must be unique
		if(useIDUnitInName && indexInfo.getIdUnit()>1)
			indexID += "_"+(indexInfo.getIdUnit()-1);
		
		switch (indexInfo.getDocIndexType()) {

		case DECIMAL:
			// Amount text is normalized through DataUtil using the decimal separator resolved by
			// the current batch call.
			value = DataUtil.parseStringAmount(value, DecimalSeparator, true);
			break;
		case DATE:
			// Date text is reformatted to the configured output pattern.
			value = DateUtil.format(value, outFormat);
			break;
		default:
			break;
		}
		// The Type code is looked up by the enum name in the types map.
		return getElement(doc, "Field", "Type", types.get(indexInfo.getDocIndexType().name()), "Status", "2", "Name",
				indexInfo.getName(), "Value", value, "SubTypeName", indexID);
	}

	// Creates an element with the given name/value attribute pairs; returns null if the attributes are not paired.
	private Element getElement(final Document doc, final String key, final String... attributes) {
		if (attributes != null && attributes.length > 0 && attributes.length % 2 == 0) { // force attributes to be pair
			final Element data = doc.createElement(key);
			for (int i = 0; i < attributes.length; i += 2) {
				// Attributes are set pair by pair, so a name repeated later overwrites the earlier
				// value.
				data.setAttribute(attributes[i], attributes[i + 1]);
			}
			return data;
		}
		return null;
	}

}
