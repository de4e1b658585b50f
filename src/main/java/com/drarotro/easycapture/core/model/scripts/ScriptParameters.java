/*
 * Collects the context of one captured document (buyer, third party, index entries, template,
 * type, user, DMS ids, comments and more) and renders it as script source made of `var NAME =
 * value;` declarations. Callers fill it through setters or the copy constructor, may merge index
 * entries with addIndexToIndexParams, then call buildParameters. Each private builder turns one
 * field into JSON text or a quoted string, substituting defaults when the field is null. Index
 * entries are grouped by id, and any group whose size reaches the configured iteration cap is left
 * out.
 */
package com.drarotro.easycapture.core.model.scripts;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ConsistencyIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.output.dms.DMSComment;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import play.libs.Json;

public abstract class ScriptParameters {

	/**
	 * Day-first, 24-hour pattern shared by CREATION_DATE and by the date of every comment, so
	 * scripts parse both the same way.
	 */
	public static final String SCRIPT_DATETIME_FORMAT = "dd/MM/yyyy HH:mm:ss";

	/**
	 * Public so other code can refer to the comments variable by the same name that
	 * buildParameters declares.
	 */
	public static final String VAR_NAME_COMMENTS = "COMMENTS";

	private ThirdPart thirdPart;
	private Buyer buyer;
	private List<AIndexInfo> indexInfos;
	private long idInvoice;
	private OBUser user;
	private DocumentState documentState;
	private String beanID;
	private String idDMS;
	private Template template;
	private DocumentType documentType;
	private List<DMSComment> dmsComments;
	private String sessionToken;
	private List<String> idDMSList;
	private String filename;
	private HostConfiguration hostConfiguration;
	private Date creationDate;
	private INTERPRETATION_MODE interpretationMode;
	private ConsistencyIndexInfo currentConsistency;

	/**
	 * Starts with every reference null, an invoice id of 0 and interpretation mode UNKNOWN; each
	 * builder below supplies its own default for the null fields.
	 */
	public ScriptParameters() {
		this.thirdPart = null;
		this.buyer = null;
		this.indexInfos = null;
		this.idInvoice = 0;
		this.user = null;
		this.documentState = null;
		this.beanID = null;
		this.idDMS = null;
		this.template = null;
		this.documentType = null;
		this.dmsComments = null;
		this.sessionToken = null;
		this.idDMSList = null;
		this.filename = null;
		this.hostConfiguration = null;
		this.currentConsistency = null;
		this.creationDate = null;
		this.interpretationMode = INTERPRETATION_MODE.UNKNOWN;
	}

	/**
	 * Copies references, not contents, so the index list and comment list are shared with pOther.
	 * Because it reads through the getters, a null idDMS becomes "" in the copy and a null
	 * idDMSList becomes the immutable empty list.
	 */
	public ScriptParameters(ScriptParameters pOther) {
		this.thirdPart = pOther.getThirdPart();
		this.buyer = pOther.getBuyer();
		this.indexInfos = pOther.getIndexInfos();
		this.idInvoice = pOther.getIdInvoice();
		this.user = pOther.getUser();
		this.documentState = pOther.getDocumentState();
		this.beanID = pOther.getBeanID();
		this.idDMS = pOther.getIdDMS();
		this.template = pOther.getTemplate();
		this.documentType = pOther.getDocumentType();
		this.dmsComments = pOther.getDmsComments();
		this.sessionToken = pOther.getSessionToken();
		this.idDMSList = pOther.getIdDMSList();
		this.filename = pOther.getFilename();
		this.interpretationMode = pOther.getInterpretationMode();
		this.hostConfiguration = pOther.getHostConfiguration();
		this.currentConsistency = pOther.getCurrentConsistency();
		this.creationDate = pOther.getCreationDate();
	}

	public ConsistencyIndexInfo getCurrentConsistency() {
		return currentConsistency;
	}

	public void setCurrentConsistency(ConsistencyIndexInfo currentConsistency) {
		this.currentConsistency = currentConsistency;
	}

	public HostConfiguration getHostConfiguration() {
		return hostConfiguration;
	}

	public void setHostConfiguration(HostConfiguration hostConfiguration) {
		this.hostConfiguration = hostConfiguration;
	}

	public INTERPRETATION_MODE getInterpretationMode() {
		return interpretationMode;
	}

	public void setInterpretationMode(INTERPRETATION_MODE interpretationMode) {
		this.interpretationMode = interpretationMode;
	}

	public void setCreationDate(Date pCreationDate) {
		this.creationDate = pCreationDate;
	}

	public Date getCreationDate() {
		return this.creationDate;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public List<DMSComment> getDmsComments() {
		return dmsComments;
	}

	public void setDmsComments(List<DMSComment> dmsComments) {
		this.dmsComments = dmsComments;
	}

	public String getBeanID() {
		return beanID;
	}

	public void setBeanID(String beanID) {
		this.beanID = beanID;
	}

	public String getIdDMS() {
		// Never returns null, so ID_DMS renders as "" rather than "null".
		return idDMS != null ? idDMS : "";
	}

	public List<String> getIdDMSList() {
		// The returned empty list is immutable; callers must not add to it.
		return (idDMSList != null) ? idDMSList : Collections.emptyList();
	}

	public void setIdDMSList(List<String> idDMSList) {
		this.idDMSList = idDMSList;
	}

	public void setIdDMS(String idDMS) {
		this.idDMS = idDMS;
	}

	public ThirdPart getThirdPart() {
		return thirdPart;
	}

	public void setThirdPart(ThirdPart thirdPart) {
		this.thirdPart = thirdPart;
	}

	public Buyer getBuyer() {
		return buyer;
	}

	public void setBuyer(Buyer buyer) {
		this.buyer = buyer;
	}

	public List<AIndexInfo> getIndexInfos() {
		return indexInfos;
	}

	public void setIndexInfos(final List<AIndexInfo> indexInfos) {
		this.indexInfos = indexInfos;
	}

	public long getIdInvoice() {
		return idInvoice;
	}

	public void setIdInvoice(long idInvoice) {
		this.idInvoice = idInvoice;
	}

	public OBUser getUser() {
		return user;
	}

	public void setUser(OBUser user) {
		this.user = user;
	}

	public DocumentState getDocumentState() {
		return documentState;
	}

	public String getDocumentStateName() {
		// Uses the enum constant name, or "" when no state is set.
		return documentState != null ? documentState.name() : "";
	}

	public void setDocumentState(DocumentState documentState) {
		this.documentState = documentState;
	}

	public Template getTemplate() {
		return template;
	}

	public void setTemplate(Template template) {
		this.template = template;
	}

	public DocumentType getDocumentType() {
		return documentType;
	}

	public void setDocumentType(DocumentType documentType) {
		this.documentType = documentType;
	}

	/**
	 * Replaces any entry with the same unit id and id, then appends the new one. For example, with
	 * entries (unit 1, "A") and (unit 2, "A"), adding (unit 1, "A") removes the first and appends
	 * the new entry, giving [(2,"A"), (1,"A")]. A null info is ignored.
	 */
	public void addIndexToIndexParams(IndexInfo info) {
		if (info == null)
			return;

		// Created lazily, so the list stays null until the first addition.
		if (this.indexInfos == null) {
			this.indexInfos = new ArrayList<>();
		}
		// action to remove equals index
		this.indexInfos.removeIf(i -> i.getIdUnit() == info.getIdUnit() && i.getId().equals(info.getId()));

		this.indexInfos.add(info);
	}

	/**
	 * Returns the builder so the caller can append the script body. String.valueOf rules apply, so
	 * a null structure such as CURRENT_CONSISTENCY prints as the bare literal null, while a null
	 * token or filename inside quotes prints as the text "null".
	 */
	public StringBuilder buildParameters(final String precompiledIndexParams) {
		StringBuilder scriptParameters = new StringBuilder();
		scriptParameters.append("var PARAMETERS = ").append(getFlatIndexInfoStructure(precompiledIndexParams))
				.append(";\n");
		scriptParameters.append("var CURRENT_CONSISTENCY = ").append(getCurrentConsistencyStructure()).append(";\n");
		scriptParameters.append("var CREATION_DATE = \"").append(getCreationDateToParameter()).append("\";\n");
		scriptParameters.append("var FOLDER = ").append(getBuyerStructure()).append(";\n");
		scriptParameters.append("var THIRDPART = ").append(getThirdPartStructure()).append(";\n");
		// Quoted, so scripts receive the id as a string; the unset value 0 becomes "0".
		scriptParameters.append("var ID_INVOICE = \"").append(getIdInvoice()).append("\";\n");
		// Only the filename is escaped here; the JSON builders produce their own escaping.
		scriptParameters.append("var FILENAME = \"").append(escapeJsString(getFilename())).append("\";\n");
		scriptParameters.append("var INTERNAL_DOCUMENT_ID = \"").append(getBeanID()).append("\";\n");
		scriptParameters.append("var DOCUMENT_STATE =\"").append(getDocumentStateName()).append("\";\n");
		scriptParameters.append("var ID_DMS = \"").append(getIdDMS()).append("\";\n");
		// Joins with "," between quotes: ["a","b"] for two ids, but an empty list yields [""],
		// which is an array holding one empty string.
		scriptParameters.append("var ID_DMS_LIST = [\"").append(String.join("\",\"", getIdDMSList())).append("\"];\n");
		scriptParameters.append("var DOCUMENT_TEMPLATE = ").append(getTemplateStructure()).append(";\n");
		scriptParameters.append("var DOCUMENT_TYPE = ").append(getDocumentTypeStructure()).append(";\n");
		scriptParameters.append("var USER = ").append(getCaptureUserStructure()).append(";\n");
		scriptParameters.append("var CAPTURE_WS_TOKEN = \"").append(sessionToken).append("\";\n");
		// Written in its string form, "UNKNOWN" by default.
		scriptParameters.append("var INTERPRETATION_MODE = \"").append(getInterpretationMode()).append("\";\n");
		scriptParameters.append("var ").append(VAR_NAME_COMMENTS).append(" = ").append(getCommentsStructure())
				.append(";\n");

		return scriptParameters;

	}

	// escapes a value placed inside a double-quoted script string literal
	private static String escapeJsString(String value) {
		// Null passes through, so the caller's append writes "null".
		if (value == null)
			return null;

		// Backslashes are doubled first; otherwise the backslashes added for quotes and newlines
		// would be doubled again. For example, a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}

	private String getCurrentConsistencyStructure() {
		if (currentConsistency == null)
			return null;

		// Play's Json.toJson serialises through Jackson, so the bean's getters decide which fields
		// appear.
		return Json.toJson(getCurrentConsistency()).toString();
	}

	private String getFlatIndexInfoStructure(final String precompiledIndexParams) {
		// get precomputed index params if exist
		if (precompiledIndexParams != null && !precompiledIndexParams.isEmpty()) {
			return precompiledIndexParams;
		}
		return getFlatIndexInfoStructure(this.indexInfos, this.hostConfiguration);
	}

	/**
	 * Public and static, so the same text can be computed ahead of time and passed to
	 * buildParameters as precompiledIndexParams.
	 */
	public static String getFlatIndexInfoStructure(List<AIndexInfo> indexes,
			HostConfiguration hostConfiguration) {
		// Takes the configured cap only when it is positive; a missing configuration or a value of
		// 0 or less falls back to 100.
		int maxIteration = (hostConfiguration != null
						&& hostConfiguration.getHostConfigurationOBEngine() != null
						&& hostConfiguration
								.getHostConfigurationOBEngine()
								.getMaxIndexIterationToBeIncludeInScriptParameters() > 0)
						? hostConfiguration
								.getHostConfigurationOBEngine()
								.getMaxIndexIterationToBeIncludeInScriptParameters()
						: 100;

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("[");
		if (indexes != null) {
			// groupingBy builds a HashMap, so the order of groups follows hashing, not insertion;
			// entries keep their list order within a group. With a cap of 100, an id with 99
			// entries is kept whole and an id with 100 entries is dropped entirely.
			indexes.stream()
					.collect(Collectors.groupingBy(AIndexInfo::getId))
					.entrySet()
					.stream()
					.filter(set -> set.getValue().size() < maxIteration)
					.flatMap(set -> set.getValue().stream())
					.forEach(
							i -> {
								// The buffer holds only "[" (length 1) before the first element;
								// once an object such as "{}" is appended its length is at least
								// 3, so a comma goes before every element but the first.
								if (stringBuilder.length() > 2) {
									stringBuilder.append(",");
								}
								stringBuilder.append(Json.toJson(i).toString());
							});
		}
		stringBuilder.append("]");

		return stringBuilder.toString();
	}

	private String getDocumentTypeStructure() {
		HashMap<String, String> struct = new HashMap<>();
		// Both keys default to "" when no type is set.
		struct.put("id", getDocumentType() != null ? getDocumentType().getIdString() : "");
		struct.put("name", getDocumentType() != null ? getDocumentType().getName() : "");

		return Json.toJson(struct).toString();
	}

	private String getCaptureUserStructure() {
		HashMap<String, String> struct = new HashMap<>();
		// With no user, the script sees a system actor: id and login CAPTURE_SYSTEM, type
		// CaptureUser.
		struct.put("id", getUser() != null ? getUser().getIdString() : "CAPTURE_SYSTEM");
		struct.put("login", getUser() != null ? getUser().getLogin() : "CAPTURE_SYSTEM");
		struct.put("type", getUser() != null ? getUser().getType() : "CaptureUser");

		return Json.toJson(struct).toString();
	}

	private String getThirdPartStructure() {
		HashMap<String, Object> struct = new HashMap<>();
		struct.put("id", getThirdPart() != null ? getThirdPart().getIdString() : "");
		struct.put("name", getThirdPart() != null ? getThirdPart().getName() : "");
		// Unlike the other keys, personalAccount defaults to JSON null rather than "".
		struct.put("personalAccount", getThirdPart() != null ? getThirdPart().getPersonalAccount() : null);
		// false when there is no third part.
		struct.put("sharable", (getThirdPart() != null && getThirdPart().getSharable()));
		struct.put(
				"values",
				(getThirdPart() != null && getThirdPart().getValues() != null)
						? getThirdPart().getValues()
						: Collections.emptyList());

		return Json.toJson(struct).toString();
	}

	private String getCreationDateToParameter() {
		if (this.creationDate == null)
			return "";

		// Built per call because SimpleDateFormat is not thread-safe; it formats in the JVM's
		// default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(SCRIPT_DATETIME_FORMAT);

		return sdf.format(this.creationDate);
	}

	private String getBuyerStructure() {
		HashMap<String, Object> struct = new HashMap<>();
		// Rendered as the FOLDER variable; all keys default to "" or an empty list when there is
		// no buyer.
		struct.put("id", getBuyer() != null ? getBuyer().getIdString() : "");
		struct.put("name", getBuyer() != null ? getBuyer().getName() : "");
		struct.put(
				"additionalInformations",
				(getBuyer() != null && getBuyer().getAdditionalInformations() != null)
						? getBuyer().getAdditionalInformations()
						: Collections.emptyList());

		return Json.toJson(struct).toString();
	}

	private String getTemplateStructure() {
		HashMap<String, Object> struct = new HashMap<>();
		struct.put("name", getTemplate() != null ? getTemplate().getName() : "");
		struct.put("id", getTemplate() != null ? getTemplate().getId() : "");
		// false when no template is set.
		struct.put("accountingEnable", (getTemplate() != null && getTemplate().getAccountingEnable()));
		struct.put(
				"parentID",
				getTemplate() != null ? getTemplate().getParentID() : "");
		return Json.toJson(struct).toString();
	}

	/**
	 * A null comment yields an empty object {}. Every value is written as a string, including ids
	 * and the draft flag.
	 */
	private ObjectNode getCommentNode(DMSComment pComment) {
		ObjectNode node = Json.newObject();
		if (pComment != null) {
			node.put("content", pComment.getContent());
			node.put("responseTo", Long.toString(pComment.getResponseTo()));
			// A comment whose id is not positive counts as a draft, so isDraft is "true".
			node.put("isDraft", pComment.getId() > 0 ? "false" : "true");
			node.put("author", pComment.authorLogin());
			node.put(
					"date",
					pComment.getCreationDate() != null
							? DateUtil.format(pComment.getCreationDate(), SCRIPT_DATETIME_FORMAT, false)
							: "");
			node.put("id", Long.toString(pComment.getId()));
		}

		return node;
	}

	/**
	 * Each list entry, including null ones, adds one node, so the script array matches the list
	 * length.
	 */
	private String getCommentsStructure() {
		ArrayNode jsonArray = Json.newArray();

		if (dmsComments != null) {
			dmsComments.forEach(d -> jsonArray.add(getCommentNode(d)));

		}

		// Pretty printing spreads the array over several lines; it remains a valid value in the
		// var statement.
		return jsonArray.toPrettyString();
	}

}
