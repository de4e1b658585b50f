/*
 * Reads DMS filing categories ("types") over HTTP and turns them into DMSType objects, and builds
 * and saves bindings between capture index extractors and DMS metadata. getDMSTypes and getDMSType
 * call a V3 endpoint and pass each JSON node to unparseDMSType. That method uses
 * getMetadatas/getDMSMetadata for the metadata and dmsPathToCaptureList for the rule grammar, and
 * can also resolve a source folder through the folder service. saveType posts to a V2 endpoint.
 * For a new type it then pushes each metadata and re-reads the type to pick up server ids.
 * buildDMSTypeBind and tryToMatchMapping pair binds with metadata by name, and the synchronous
 * wrappers block on the async calls with configured timeouts.
 */
package com.drarotro.easycapture.core.services.dms.subservices;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Streams;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.ApplicationMode;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.rules.element.VarcharConstantElement;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.general.AppInformationDAOFactory;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAOFactory;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDaoFactory;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.output.dms.grammar.DMSParser;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadata;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataBind;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataList;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataUserGroup;
import com.drarotro.easycapture.core.model.output.dms.type.DMSMappingVariable;
import com.drarotro.easycapture.core.model.output.dms.type.DMSType;
import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.services.dms.ADMSService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.GenericTemplate;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import play.libs.ws.WSClient;
import play.libs.ws.WSRequest;
import play.libs.ws.WSResponse;

public class DMSTypeService extends ADMSService implements IDMSTypeService {

	/**
	 * DAO factories are used per call as create(this.hostContext), so every DAO built here is
	 * scoped to the host context given at construction.
	 */
	private final TemplateIndexDaoFactory templateIndexDaoFactory;
	private final BuyerDAOFactory buyerDAOFactory;
	private final DocumentTypeDAOFactory documentTypeDAOFactory;
	/**
	 * Used only by getDMSSourcePathFolder, which builds a fresh folder service on each call to
	 * resolve a folder id.
	 */
	private final IDMSFolderServiceFactory dmsFolderServiceFactory;
	private final GenericThirdPartTemplateDAOFactory genericThirdPartTemplateDAOFactory;

	/**
	 * Assisted injection: the factory call supplies the HostContext and the DMS config list, and
	 * Guice supplies every other collaborator.
	 */
	@Inject
	public DMSTypeService(OBConfiguration configuration, WSClient wSClient,
			TemplateIndexDaoFactory templateIndexDaoFactory, BuyerDAOFactory pBuyerDAOFactory,
			AppInformationDAOFactory pAppInformationDAOFactory, IMessagesI18nFactory pMessagesI18nFactory,
			DMSConfigDAOFactory pDMSConfigDAOFactory, DocumentTypeDAOFactory pDocTypeDAOFactory,
			IDMSFolderServiceFactory pDmsFolderServiceFactory,
			GenericThirdPartTemplateDAOFactory genericThirdPartTemplateDAOFactory,
			ILogServiceFactory pLogServiceFactory, @Assisted HostContext pHostContext,
			@Assisted List<DMSConfig> pDMSConfig) {

		// The base class gets its own logger bound to this class and host, plus the DmsGeneric
		// progression indicator type.
		super(configuration, pHostContext, new OBLogger(DMSTypeService.class, pHostContext), wSClient, pAppInformationDAOFactory,
				pLogServiceFactory, pMessagesI18nFactory, pDMSConfigDAOFactory, ProgressionIndicatorType.DmsGeneric);

		// Runs before the local DAO and service fields below are assigned.
		initDMSConfig(pDMSConfig);

		this.templateIndexDaoFactory = templateIndexDaoFactory;
		this.buyerDAOFactory = pBuyerDAOFactory;
		this.dmsFolderServiceFactory = pDmsFolderServiceFactory;
		this.documentTypeDAOFactory = pDocTypeDAOFactory;
		this.genericThirdPartTemplateDAOFactory = genericThirdPartTemplateDAOFactory;
	}

	/**
	 * Blocks on getDMSType for at most dmsOutputConf.getDmsRequestTimeOut() milliseconds. A
	 * timeout, interruption or failed stage is caught and returns null, the same as a type that
	 * was not found, so callers cannot tell these cases apart.
	 */
	public DMSType getDMSTypeWithTimeout(final DMSConfig dmsConfig,final String idType, boolean loadDMSRule) {

		try {
			return this.getDMSType(dmsConfig,idType, loadDMSRule).toCompletableFuture()
					.get(this.dmsOutputConf.getDmsRequestTimeOut(), TimeUnit.MILLISECONDS);
		} catch (final Exception e) {
			return null;
		}
	}

	@Override
	public CompletionStage<List<DMSType>> getDMSTypes(final DMSConfig dmsConfig) {
		if (dmsConfig == null) {
			return CompletableFuture.completedFuture(null);
		}

		final List<String> parameters = new ArrayList<>();

		// Asks only for the Core taxonomy, with a page size of 99999, so that every category comes
		// back in a single page; the joined query is "taxonomies=Core&itemsPerPage=99999".
		parameters.add("taxonomies=Core");
		parameters.add("itemsPerPage=99999");

		return this.getWSV3DMSRequest("/filingCategories/ws/filingCategories?" + String.join("&", parameters),dmsConfig).get()
				.thenCompose(response -> {
					if (response.getStatus() == 200) {
						// findValue searches the whole response tree and returns the first
						// "results" field at any depth, not just a top-level one.
						final JsonNode result = response.asJson() != null ? response.asJson().findValue("results") : null;
						if (result != null) {
							// Each result's "filingCategory" node is parsed with
							// loadDMSSourceFolder false, so every future is already complete and
							// allOf waits on no folder lookups. A result without that node parses
							// to null, which the filter then drops.
							final List<CompletableFuture<DMSType>> parsedDMSTypes = Streams.stream(result)
									.map(i -> this.unparseDMSType(dmsConfig, i.get("filingCategory"), false))
									.map(CompletionStage::toCompletableFuture).toList();
							return CompletableFuture.allOf(parsedDMSTypes.toArray(new CompletableFuture[0])).thenApply(unused -> parsedDMSTypes.stream()
									.map(CompletableFuture::join).filter(Objects::nonNull).toList());
						}
					} else {
						this.logDMSErrorResponse(response, "Unable to getDMSTypesAndMetadata");
					}
					// Reached on a non-200 status, and also on a 200 response that has no
					// "results" field; both give an empty list.
					return CompletableFuture.completedFuture(Collections.<DMSType>emptyList());
				}).exceptionally(t -> {
					this.logger.error("Unable to get DMS types and metadata", t);
					this.checkConnexion(dmsConfig,true, false);
					return Collections.emptyList();
				});
	}

	@Override
	public CompletionStage<DMSType> getDMSType(final DMSConfig dmsConfig, final String dmsTypeID, boolean loadDMSRule) {

		// A null or empty id short-circuits to a stage completed with null, and no request is
		// sent.
		if (dmsConfig == null || dmsTypeID == null || dmsTypeID.isEmpty()) {
			return CompletableFuture.completedFuture(null);
		}

		return this.getWSV3DMSRequest("/filingCategories/ws/filingCategory/" + dmsTypeID,dmsConfig).get().thenCompose(response -> {
			if (response.getStatus() == 200) {
				final JsonNode result = response.asJson() != null ? response.asJson().findValue("filingCategory") : null;
				if (result != null) {
					// loadDMSRule is passed on as loadDMSSourceFolder, so when it is true the
					// returned stage also waits for the source-folder lookup.
					return this.unparseDMSType(dmsConfig, result, loadDMSRule);
				}
			} else {
				this.logDMSErrorResponse(response, "Unable to getDMSTypesAndMetadata");
			}
			// A non-200 status, or a 200 body with no "filingCategory" node, yields null.
			return CompletableFuture.completedFuture(null);
		}).exceptionally(t -> {
			this.logger.error("Unable to get DMS type and metadata", t);
			this.checkConnexion(dmsConfig,true, false);
			return null;
		});
	}

	/**
	 * "name" and "id" must be present: a missing field throws a NullPointerException, which
	 * reaches the caller's exceptionally handler. "metadata" and "rule" are optional.
	 */
	private CompletionStage<DMSType> unparseDMSType(final DMSConfig dmsConfig, final JsonNode jsonnode, boolean loadDMSSourceFolder) {
		if (jsonnode == null) {
			return CompletableFuture.completedFuture(null);
		}

		final String name = jsonnode.get("name").asText();
		final String id = jsonnode.get("id").asText();
		final JsonNode jsonMeta = jsonnode.get("metadata");
		
		final boolean ruleActiveB;
		List<VarcharConstantElement> treeL = new ArrayList<>();
		List<VarcharConstantElement> nameBuilderL = new ArrayList<>();
		
		// Rule data is read only when the config allows DMS rules and "rule" is a JSON object or
		// array. The findValue calls below can match these keys at any depth inside it.
		if (dmsConfig != null && dmsConfig.canConfigDMSRules() && (jsonnode.get("rule")!=null && jsonnode.get("rule").isContainerNode()))  {
			final JsonNode ruleActive = jsonnode.get("rule").findValue("active");
			final JsonNode tree = jsonnode.get("rule").findValue("grammarTree");
			final JsonNode nameBuilder = jsonnode.get("rule").findValue("grammarName");

			// "active" counts only if it is a real JSON boolean; a string such as "true" leaves
			// the rule inactive.
			if (ruleActive != null && ruleActive.isBoolean()) {
				ruleActiveB = ruleActive.asBoolean();
			} else {
				ruleActiveB = false;
			}

			// Jackson's asText never returns null here. A JSON null grammarTree gives the text
			// "null", which dmsPathToCaptureList turns into an empty list.
			if (tree != null && tree.asText() != null) {
				treeL = this.dmsPathToCaptureList(tree.asText());
			}

			if (nameBuilder != null && nameBuilder.asText() != null) {
				nameBuilderL = this.dmsPathToCaptureList(nameBuilder.asText());
			}
		}else {
			ruleActiveB = false;
		}

		// Final copies so the lambda below can capture the lists. finalTreeL is the same list
		// object as treeL, so the remove(0) below changes the tree stored in the DMSType.
		final List<VarcharConstantElement> finalTreeL = treeL;
		final List<VarcharConstantElement> finalNameBuilderL = nameBuilderL;
		final List<DMSMetadata> metadatas = this.getMetadatas(jsonMeta);

		// Without folder loading the type carries a null source folder and the full grammar tree,
		// including its folder reference.
		if( !loadDMSSourceFolder ) {
			return CompletableFuture.completedFuture(new DMSType(id, name, metadatas, ruleActiveB, finalTreeL, finalNameBuilderL, null));
		}
		else {
			// getDMSSourcePathFolder looks at treeL's first element. thenApplyAsync runs the
			// mapping on the default async executor, not on the thread that completed the folder
			// lookup.
			return this.getDMSSourcePathFolder(dmsConfig,treeL).thenApplyAsync(dmsSourcePathFolder -> {
				if (dmsSourcePathFolder != null) {
					// the first tree element is the source folder reference
					finalTreeL.remove(0);
				} else if (dmsConfig != null) {
					// The fallback applies when the tree is empty or the folder lookup returned
					// null; the type then points at the config's root folder, and the tree is left
					// unchanged.
					dmsSourcePathFolder = this.getDMSRootFolder(dmsConfig.getIdString());
				}

				return new DMSType(id, name, metadatas, ruleActiveB, finalTreeL, finalNameBuilderL, dmsSourcePathFolder);
			});
		}
	}

	/**
	 * An empty or null path returns null without calling the folder service, and this makes
	 * unparseDMSType fall back to the root folder.
	 */
	private CompletionStage<DMSFolder> getDMSSourcePathFolder(final DMSConfig dmsConfig, final List<VarcharConstantElement> pPath) {
		if (pPath == null || pPath.isEmpty()) {
			return CompletableFuture.completedFuture(null);
		}

		// Strips the "idFolder<" wrapper from the first element, so "idFolder<42>" asks for folder
		// "42". Each ">" in the text is removed, not only the closing one.
		return this.dmsFolderServiceFactory.create(this.hostContext, this.getDmsConfigs()).getDMSFolderInfos(dmsConfig,
				pPath.get(0).getStringConstant().replace("idFolder<", "").replace(">", ""));
	}

	private List<VarcharConstantElement> dmsPathToCaptureList(final String path) {
		// Null, empty and the literal text "null" (in any case) all mean no path. The immutable
		// empty list returned here is never passed to remove(0), because getDMSSourcePathFolder
		// returns null for it.
		if (path == null || path.isEmpty() || "null".equalsIgnoreCase(path)) {
			return Collections.emptyList();
		}
		try {
			final DMSParser parser = new DMSParser(path);
			return parser.parse().stream().map(VarcharConstantElement::new)
					.collect(Collectors.toList());
		} catch (final Exception e) {
			this.logger.error("Cannot parse DMS Path : " + path, e);
			return Collections.emptyList();
		}
	}

	@Override
	public void cleanDocType(final String idDocType) {
		// Delegates directly to the DMS config DAO for this host.
		this.dmsConfigDAOFactory.create(this.hostContext).cleanDocType(idDocType);
	}

	private List<DMSMetadata> getMetadatas(final JsonNode pMetadataList) {

		// A missing or non-array node gives an empty list. Otherwise the result is an unmodifiable
		// list with one DMSMetadata per element, in JSON order.
		if (pMetadataList != null && pMetadataList.isArray()) {
			return Streams.stream(pMetadataList.iterator()).map(this::getDMSMetadata).toList();
		} else {
			return Collections.emptyList();
		}
	}

	private DMSMetadata getDMSMetadata(final JsonNode node) {
		// "name", "id", "type" and "idList" may be absent and become null. "mandatory" must be
		// present, because a missing field throws a NullPointerException that the handler below
		// does not catch.
		final String indexName = node.get("name") != null ? node.get("name").asText() : null;
		final String idPortal = node.get("id") != null ? node.get("id").asText() : null;
		String type = node.get("type") != null ? node.get("type").asText() : null;
		final String idList = node.get("idList") != null ? node.get("idList").asText() : null;

		final boolean mandatory = node.get("mandatory").asBoolean();

		try {
			// These aliases are rewritten before the enum lookup: LIST and SUBLIST become VARCHAR,
			// and INT becomes NUMERIC.
			if ("LIST".equalsIgnoreCase(type) || "SUBLIST".equalsIgnoreCase(type)) {
				type = "VARCHAR";
			}
			
			if ("INT".equalsIgnoreCase(type)) {
				type = "NUMERIC";
			}

			// A non-empty idList other than "0" makes a list metadata whatever the type is, and
			// this check wins over USER_GROUP. For example, type "LIST" with idList "7" gives a
			// DMSMetadataList typed VARCHAR.
			if (idList != null && !idList.isEmpty() && !"0".equals(idList)) {
				return new DMSMetadataList(idPortal, indexName, DocIndexType.valueOf(type), mandatory, null, idList);
			} else if ("USER_GROUP".equalsIgnoreCase(type)) {

				// The "hasRestrictedUsers" field must exist. The false default covers only values
				// that Jackson cannot read as a boolean.
				final boolean hasRestrictedUsers = node.get("hasRestrictedUsers").asBoolean(false);

				List<String> userRestriction = new ArrayList<>();
				if (node.get("usersAndGroupsRestriction") != null
						&& node.get("usersAndGroupsRestriction").get("users") != null) {
					// Each element of the users array is read as text. When
					// "usersAndGroupsRestriction" or its "users" array is absent, the empty list
					// above is kept.
					userRestriction = Streams.stream(node.get("usersAndGroupsRestriction").get("users").elements())
							.map(JsonNode::asText).toList();
				}

				List<String> groupRestriction = new ArrayList<>();
				if (node.get("usersAndGroupsRestriction") != null
						&& node.get("usersAndGroupsRestriction").get("groups") != null) {
					groupRestriction = Streams.stream(node.get("usersAndGroupsRestriction").get("groups").elements())
							.map(JsonNode::asText).toList();
				}

				String defaultValue = null;
				// findValue searches nested nodes too, and only the first element of
				// "defaultValues" is used as the default.
				if (node.findValue("defaultValues") != null && node.findValue("defaultValues").elements().hasNext()) {
					defaultValue = node.findValue("defaultValues").elements().next().asText();
				}

				// The type is fixed to DMS_USER_GROUP instead of being looked up from the "type"
				// text.
				return new DMSMetadataUserGroup(idPortal, indexName, DocIndexType.DMS_USER_GROUP, mandatory,
						hasRestrictedUsers, userRestriction, groupRestriction, defaultValue);
			} else {
				return new DMSMetadata(idPortal, indexName, DocIndexType.valueOf(type), mandatory);
			}
		} catch (final IllegalArgumentException e) {
			return new DMSMetadata(idPortal, indexName, DocIndexType.UNKNOWN, mandatory);
		}
	}

	@Override
	public DMSTypeBind saveType(final DMSConfig dmsConfig, DMSTypeBind pDMSTypeBind) {


		try {
			if (dmsConfig == null) {
				return null;
			}

			final boolean isNew = pDMSTypeBind.getIdType() == null || pDMSTypeBind.getIdType().isEmpty();

			// An existing id posts to "document/type/{id}" and an empty one to "document/types".
			// The type name is always sent as a query parameter, and the body stays empty.
			final String url = pDMSTypeBind.getIdType() != null && !pDMSTypeBind.getIdType().isEmpty()
					? "document/type/" + pDMSTypeBind.getIdType()
							: "document/types";

							final WSRequest requestType = this.getWSV2DMSRequest(url,dmsConfig)
									.addQueryParameter("name", pDMSTypeBind.getNameType());
							if (dmsConfig.canConfigDMSRules()) {
								// When the bind says not to save DMS options, it is replaced by
								// one built from the server's current type, if that type can be
								// fetched in time. The rule parameters below, and the returned
								// bind, then come from that replacement.
								if (!pDMSTypeBind.shouldSaveDMSOptions()) {
									final DMSType pType = pDMSTypeBind.getIdType() != null
											&& !pDMSTypeBind.getIdType().isEmpty()
											? this.getDMSTypeWithTimeout(dmsConfig, pDMSTypeBind.getIdType(), false)
													: null;
											if (pType != null) {
												pDMSTypeBind = new DMSTypeBind(pType, pDMSTypeBind.getIdType());
											}
								}
								// The tree starts from the bind's source folder, or the config's
								// root folder, followed by the folder path elements (see
								// buildGrammarTreeForDMSType).
								final String newGrammarTree = this.buildGrammarTreeForDMSType(dmsConfig,pDMSTypeBind);
								// Name-builder constants are joined with no separator, and an
								// absent builder sends an empty grammar-name.
								final String newGrammarName = pDMSTypeBind.getNameBuilder() != null
										? pDMSTypeBind.getNameBuilder().stream().map(VarcharConstantElement::getStringConstant).collect(Collectors.joining(""))
												: "";
								// An enabled rule sends "1" and a disabled one sends the text
								// "false".
								requestType.addQueryParameter("rule-active", pDMSTypeBind.getEnableAutoArchive() ? "1" : "false")
										.addQueryParameter("grammar-tree", newGrammarTree)
										.addQueryParameter("grammar-name", newGrammarName);
							}

							final CompletionStage<WSResponse> home = requestType.post("");

							final WSResponse wsResponse = home.toCompletableFuture().get(this.timeoutSend,
									TimeUnit.MILLISECONDS);
							// Both 200 and 201 count as success.
							if (wsResponse.getStatus() == 200 || wsResponse.getStatus() == 201) {

								// findPath never returns null; it gives a missing node instead. So
								// the "id" check is what decides whether the server id is copied
								// into the bind.
								final JsonNode typeJSON = wsResponse.asJson().findPath("type");

								if (typeJSON != null && typeJSON.get("id") != null) {
									pDMSTypeBind.setIdType(typeJSON.get("id").asText());
								}

								// Only newly created types get their metadata pushed and their
								// mapping refreshed; saving an existing type sends only name and
								// rule data.
								if (isNew) {
									for (final DMSMetadataBind dmsMetadataBind : pDMSTypeBind.getMetadatas()) {
										// Each push blocks on its own POST. A non-2xx reply is
										// only logged and the loop continues, but a thrown timeout
										// leaves the loop for the outer catch, and the method then
										// returns null.
										this.pushSingleMetadata(dmsConfig,pDMSTypeBind, dmsMetadataBind);
									}

									// Re-reads the type so the binds pick up the metadata ids the
									// server assigned to the pushed metadata.
									this.createMappingInDMSType(dmsConfig, pDMSTypeBind);
								}

								return pDMSTypeBind;
							} else {
								// After logging, control falls through to the final null return.
								this.logDMSErrorResponse(wsResponse, "Unable to save type");
							}

		} catch (final Exception e) {
			this.logger.error("Unable to create \"" + pDMSTypeBind.getNameType() + "\" type", e);
			this.checkConnexion(dmsConfig,true, false);
		}

		return null;
	}

	@Override
	public List<DMSMappingVariable> getTypeVariables(final String docTypeID, final Template template) {
		final List<DMSMappingVariable> result = new ArrayList<>();

		result.add(new DMSMappingVariable("THIRDPART_INDEX", null, DocIndexType.VARCHAR));
		result.add(new DMSMappingVariable("BUYER_INDEX", null, DocIndexType.VARCHAR));
		result.add(new DMSMappingVariable("TEMPLATE_NAME", null, DocIndexType.VARCHAR));
		result.add(new DMSMappingVariable("HANDLING_DATE", null, DocIndexType.DATE));
		result.add(new DMSMappingVariable("DOCUMENT_NUMBER", null, DocIndexType.VARCHAR));
		result.add(new DMSMappingVariable("DOCUMENT_TYPE", null, DocIndexType.VARCHAR));
		result.add(new DMSMappingVariable("VALIDATOR", null, DocIndexType.VARCHAR));
		
		if (this.hostContext.getHostConfiguration() != null
				&& this.hostContext.getHostConfiguration().getApplicationMode() == ApplicationMode.ACCOUNTING) {
			result.add(new DMSMappingVariable("FINANCIAL_PERIOD_STARTDATE", null, DocIndexType.DATE));
			result.add(new DMSMappingVariable("FINANCIAL_PERIOD_ENDDATE", null, DocIndexType.DATE));
			result.add(new DMSMappingVariable("LEDGER_NAME", null, DocIndexType.VARCHAR));
			result.add(new DMSMappingVariable("LEDGER_CODE", null, DocIndexType.VARCHAR));
			result.add(new DMSMappingVariable("LEDGER_TYPE", null, DocIndexType.VARCHAR));
			result.add(new DMSMappingVariable("ACCOUNTANT", null, DocIndexType.VARCHAR));
			result.add(new DMSMappingVariable("DOCUMENT_TIME_ACCOUNTING_DONE", null, DocIndexType.DATE));
		}

		// Each additional information entry of the single buyer becomes a VARCHAR variable keyed
		// by its id, with its label.
		final Buyer buyer = this.buyerDAOFactory.create(this.hostContext).getOne();

		if (buyer != null && buyer.getAdditionalInformations() != null)
			buyer.getAdditionalInformations().forEach(a -> result.add(
					new DMSMappingVariable(a.getId(), a.getLabel(), DocIndexType.VARCHAR)));

		// The stored default generic template for the document type takes precedence, and the
		// template argument is used only when none is found or no docTypeID is given.
		Template defaultTemplate = docTypeID != null && !docTypeID.isEmpty()
				? this.templateIndexDaoFactory.create(this.hostContext).getDefaultGenericIndexesTemplateByType(docTypeID)
						: null;

				if (defaultTemplate == null) {
					defaultTemplate = template;
				}

				// With no template at all, the third-party lookup is skipped as well, and only the
				// fixed and buyer variables are returned.
				if (defaultTemplate == null) {
					return result;
				}

				result.addAll(this.buildMappingVariableFromTemplate(defaultTemplate));

				final DocumentType documentType = this.documentTypeDAOFactory.create(this.hostContext).getByID(docTypeID);
				// Third-party index variables are added only when the document type has a
				// third-party type; a null third-party template adds nothing.
				if (documentType != null && documentType.hasThirdPartType()) {
					final ThirdPartTemplate thirdpartTemplate = this.genericThirdPartTemplateDAOFactory
							.create(this.hostContext).getByThirdPartType(documentType.getThirdPartTypeID());

					result.addAll(this.buildMappingVariableFromTemplate(thirdpartTemplate));
				}

				return result;
	}

	/**
	 * Grouped extractors are expanded by multiplyIndexFromTemplate. Simple extractors give one
	 * variable each, with their output type converted by forDMSLink, and any other extractor kind
	 * is dropped. The grouped check runs first.
	 */
	private List<DMSMappingVariable> buildMappingVariableFromTemplate(final GenericTemplate template) {
		if (template == null || template.getExtractors() == null) {
			return Collections.emptyList();
		}

		return template.getExtractors().stream().flatMap(e -> {
			if (e instanceof DocIndexGroupedExtractor) {
				final DocIndexGroupedExtractor groupedExtractor = (DocIndexGroupedExtractor) e;
				return this.multiplyIndexFromTemplate(groupedExtractor).stream();
			} else if (e instanceof SimpleDocIndexExtractor) {
				return Stream.of(new DMSMappingVariable(e.getId(), e.getDocIndexName(), e.getOutputTypeFormat().forDMSLink()));
			}
			return Stream.empty();
		}).toList();
	}

	/**
	 * For each extractor in the group, a DECIMAL or NUMERIC one adds an "_SUM" (Total) variable.
	 * Every one adds an "_MULTI" (Multiple) variable. A simple group also adds one variable per
	 * iteration: with id "AMT" and 3 as the maximum, it adds AMT, AMT_1 and AMT_2, labelled with
	 * the index name followed by 1, 2 and 3.
	 */
	private List<DMSMappingVariable> multiplyIndexFromTemplate(final DocIndexGroupedExtractor extractor) {
		if (extractor == null || extractor.getDocIndexExtractors().isEmpty()) {
			return Collections.emptyList();
		}

		final List<DMSMappingVariable> result = new ArrayList<>();
		extractor.getDocIndexExtractors().forEach(e -> {

			if (e.getOutputTypeFormat() == DocIndexType.DECIMAL || e.getOutputTypeFormat() == DocIndexType.NUMERIC) {
				result.add(new DMSMappingVariable(e.getId() + "_SUM", e.getDocIndexName() + " (Total)",
						e.getOutputTypeFormat().forDMSLink()));
			}

			result.add(new DMSMappingVariable(e.getId() + "_MULTI", e.getDocIndexName() + " (Multiple)",
					e.getOutputTypeFormat().forDMSLink()));

			if (extractor instanceof DocIndexExtractorSimpleGroup) {
				for (int i = 1; i <= ((DocIndexExtractorSimpleGroup) extractor).getMaxIterationNumber(); i++) {
					final String newIndexID = i > 1 ? e.getId() + "_" + (i - 1) : e.getId();

					result.add(new DMSMappingVariable(newIndexID, e.getDocIndexName() + " " + i, e.getOutputTypeFormat().forDMSLink()));
				}
			}
		});

		return result;
	}

	/**
	 * Builds the text "idFolder<ID>" plus the folder path, always ending in "/", and
	 * getDMSSourcePathFolder strips that same prefix. For folder 42 with path elements "A" and
	 * "/B", a "/" is inserted before "A", giving "idFolder<42>/A/B" and then "idFolder<42>/A/B/".
	 * With no path the result is "idFolder<42>/".
	 */
	private String buildGrammarTreeForDMSType(final DMSConfig dmsConfig, final DMSTypeBind pDMSTypeBind) {
		if (pDMSTypeBind == null) {
			return "";
		}

		final StringBuilder strB = new StringBuilder();
		final DMSFolder folder = pDMSTypeBind.getDmsSourcePathFolder() != null ? pDMSTypeBind.getDmsSourcePathFolder()
				: this.getDMSRootFolder(dmsConfig.getIdString());
		strB.append("idFolder").append("<").append(folder.getIDDMS()).append(">");
		if (pDMSTypeBind.getFolderPathBuilder() != null && !pDMSTypeBind.getFolderPathBuilder().isEmpty()) {
			final VarcharConstantElement firstElementPath = pDMSTypeBind.getFolderPathBuilder().get(0);
			if (firstElementPath != null && firstElementPath.getStringConstant() != null && !firstElementPath.getStringConstant().startsWith("/")) {
				strB.append("/");
			}
			pDMSTypeBind.getFolderPathBuilder().forEach(p -> strB.append(p.getStringConstant()));
		}

		String path = strB.toString();
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		return path;
	}

	@Override
	public DMSTypeBind buildDMSTypeBind(final String dmsConfigID, final DMSType pDMSType, final String pDocTypeID) {
		if (pDMSType == null) {
			return null;
		}

		final DocumentType pDocType = this.documentTypeDAOFactory.create(this.hostContext).getByID(pDocTypeID);
		if (pDocType == null)
		{
			return null;
		}
		
		final Template template = this.templateIndexDaoFactory.create(this.hostContext)
				.getDefaultGenericIndexesTemplateByType(pDocTypeID);
		return this.buildDMSTypeBind(dmsConfigID, pDMSType, template, pDocType.hasThirdPartType());
	}

	@Override
	public DMSTypeBind buildDMSTypeBind(final String dmsConfigID, final DMSType pDMSType, final Template template, final boolean containThirdPart) {
		// Looked up before the try so it is available to the connection check in the catch block.
		final DMSConfig dmsConfig = this.getDmsConfig(dmsConfigID);
		try {
			if (template == null || pDMSType == null) {
				return null;
			}

			// This list is mutated below; a null result is replaced with a fresh list so the
			// insertions still work.
			List<DocIndexExtractor> docIndexExtractors = template.getExtractorsMultiplyByGroupIteration();
			if (docIndexExtractors == null) {
				docIndexExtractors = new ArrayList<>();
			}

			final IMessagesI18n messagesI18n = this.messagesI18nFactory.create(this.hostContext);
			// BUYER_INDEX is inserted at the front, and THIRDPART_INDEX, when present, is inserted
			// in front of it. The order is therefore THIRDPART_INDEX, BUYER_INDEX, then the
			// template's extractors.
			docIndexExtractors.add(0, new DocIndexExtractorImpl("BUYER_INDEX",
					messagesI18n.getMessage("mapping.buyer.name"), DocIndexType.VARCHAR, true));
			if (containThirdPart) {
				docIndexExtractors.add(0, new DocIndexExtractorImpl("THIRDPART_INDEX",
						messagesI18n.getMessage("mapping.thirdPart.name"), DocIndexType.VARCHAR, true));
			}
			
			final DMSTypeBind dmsTypeBind = new DMSTypeBind(pDMSType, template.getDocumentType());

			// For an existing DMS type, each metadata is bound to the extractor whose index name
			// equals the metadata name, ignoring case. The loop does not stop at a match, so the
			// last match wins, and metadata with no match gets a null extractor id.
			if (pDMSType.getIdType() != null && !pDMSType.getIdType().isEmpty()) {
				for (final DMSMetadata dmsMetadata : pDMSType.getMetadatas()) {

					String mappedExtractorId = null;

					for (final DocIndexExtractor extractor : docIndexExtractors) {
						if (extractor.getDocIndexName() != null
								&& extractor.getDocIndexName().equalsIgnoreCase(dmsMetadata.getNameDMSMetadata())) {
							mappedExtractorId = extractor.getId();
						}
					}

					dmsTypeBind.addMetadata(new DMSMetadataBind(dmsMetadata, mappedExtractorId));
				}
			} else {
				// For a type not yet on the server, every extractor becomes a bind with no DMS id,
				// named after the index and mapped to the extractor itself. Its type comes from
				// forDMSLink and its mandatory flag from the extractor.
				for (final DocIndexExtractor extractor : docIndexExtractors) {
					dmsTypeBind.addMetadata(new DMSMetadataBind(null, extractor.getDocIndexName(),
							extractor.getOutputTypeFormat().forDMSLink(), extractor.getIsMandatory(), extractor.getId()));
				}
			}

			return dmsTypeBind;
		} catch (final Exception e) {
			this.logger.error("Error building DMSTypeBind", e);
			this.checkConnexion(dmsConfig,true, false);
		}

		return null;
	}

	/**
	 * Rebuilds the bind list in the server's metadata order. A bind whose name matches a server
	 * metadata gets that server id. Server metadata with no bind gets a new bind with an empty
	 * extractor id, and binds with no server counterpart are dropped. If the type cannot be
	 * fetched in time, the bind is left unchanged.
	 */
	private void createMappingInDMSType(final DMSConfig dmsConfig, final DMSTypeBind dmsType) {
		final DMSType currentDMStype = this.getDMSTypeWithTimeout(dmsConfig, dmsType.getIdType(), false);
		final List<DMSMetadataBind> dmsMetadataBinds = new ArrayList<>();
		if (currentDMStype != null) {
			for (final DMSMetadata captureToDMS : currentDMStype.getMetadatas()) {
				DMSMetadataBind actualDMSMetadataBind = dmsType.getMetadataByDMSName(captureToDMS.getNameDMSMetadata());

				if (actualDMSMetadataBind != null) {
					actualDMSMetadataBind.setIdDMSMetadata(captureToDMS.getIdDMSMetadata());
				} else {
					actualDMSMetadataBind = new DMSMetadataBind(captureToDMS, "");
				}

				dmsMetadataBinds.add(actualDMSMetadataBind);
			}

			dmsType.setMetadatas(dmsMetadataBinds);
		}
	}

	private void pushSingleMetadata(final DMSConfig dmsConfig, final DMSTypeBind dmsType, final DMSMetadataBind pDMSMetadataBind)
			throws InterruptedException, ExecutionException, TimeoutException {

		final String name = pDMSMetadataBind.getNameDMSMetadata();

		final String type;
		
		// TEXT is sent as VARCHAR and NUMERIC as DECIMAL; every other type is sent under its own
		// enum name.
		if( pDMSMetadataBind.getDocIndexType() == DocIndexType.TEXT ) {
			type = DocIndexType.VARCHAR.name();
		}
		else if( pDMSMetadataBind.getDocIndexType() == DocIndexType.NUMERIC ) {
			type = DocIndexType.DECIMAL.name();
		}
		else
		{
			type = pDMSMetadataBind.getDocIndexType().name();
		}

		final WSResponse wsResponse = this.getWSV2DMSRequest("document/type/" + dmsType.getIdType() + "/metadata",dmsConfig)
				.addQueryParameter("name", name).addQueryParameter("type", type)
				.addQueryParameter("mandatory", Boolean.toString(pDMSMetadataBind.getMandatory())).post("")
				.toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);

		// A non-2xx reply is logged but does not stop the caller, whereas a timeout or failed
		// request propagates as a thrown exception.
		if (wsResponse.getStatus() != 200 && wsResponse.getStatus() != 201) {
			this.logDMSErrorResponse(wsResponse, "Unable to pushSingleMetadata" + name);
		}
	}

	@Override
	public DMSTypeBind tryToMatchMapping(final DMSConfig dmsConfig, final DMSTypeBind dmsTypeBind) {
		final List<DMSType> dmsTypes = this.getDmsTypesSync(dmsConfig);
		final Optional<DMSType> suspectedDMSType = dmsTypes.stream().filter((d -> d.getIdType().equals(dmsTypeBind.getIdType())
				&& d.getNameType().equalsIgnoreCase(dmsTypeBind.getNameType())))
				.findFirst()
				.or(() -> dmsTypes.stream().filter(d -> d.getNameType().equalsIgnoreCase(dmsTypeBind.getNameType())).findFirst());
		if (suspectedDMSType.isEmpty()) {
			return null;
		} else {
			final DMSType dmsTypeFound = suspectedDMSType.get();
			dmsTypeBind.setIdType(dmsTypeFound.getIdType());
			// Null entries are removed in place first, so tryToMatchMetadata is never handed null.
			dmsTypeBind.getMetadatas().removeIf(Objects::isNull);
			dmsTypeBind.setMetadatas(dmsTypeBind.getMetadatas().stream()
					.map(m -> this.tryToMatchMetadata(m, dmsTypeFound.getMetadatas()))
					.filter(Objects::nonNull)
					.toList());
			return dmsTypeBind;
		}
	}

	private DMSMetadataBind tryToMatchMetadata(final DMSMetadataBind m, final List<DMSMetadata> dmsMetadata) {
		// Uses the same two steps as the type match: id plus name first, then name alone. The
		// matched bind takes the server's id, mandatory flag and type, and an unmatched bind
		// returns null, which the caller then filters out.
		return dmsMetadata.stream().filter(dm -> dm.getIdDMSMetadata().equals(m.getIdDMSMetadata())
				&& dm.getNameDMSMetadata().equalsIgnoreCase(m.getNameDMSMetadata()))
				.findFirst()
				.or(() -> dmsMetadata.stream()
						.filter(dm -> dm.getNameDMSMetadata().equalsIgnoreCase(m.getNameDMSMetadata()))
						.findFirst())
				.map(dmsMeta -> {
					m.setIdDMSMetadata(dmsMeta.getIdDMSMetadata());
					m.setMandatory(dmsMeta.getMandatory());
					m.setDocIndexType(dmsMeta.getDocIndexType());
					return m;
				})
				.orElse(null);
	}

	private List<DMSType> getDmsTypesSync(final DMSConfig dmsConfig) {
		// Blocks for at most timeoutSend milliseconds, and a timeout, interruption or failed stage
		// becomes an empty list after a warning.
		try {
			return this.getDMSTypes(dmsConfig).toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
		} catch (InterruptedException | TimeoutException | ExecutionException e) {
			this.logger.warn("Fail to fetch demsTypes to check connector mapping", e);
			return Collections.emptyList();
		}
	}

	@Override
	public CompletionStage<DMSMetadata> getDMSMetadata(final DMSConfig dmsConfig, final String metadataID) {
		if (dmsConfig == null || metadataID == null || metadataID.isEmpty()) {
			return CompletableFuture.completedFuture(null);
		}

		return this.getWSV3DMSRequest("/filingCategories/ws/metadata/" + metadataID,dmsConfig).get().thenApply(response -> {
			if (response.getStatus() == 200 && response.asJson() != null) {
				return this.getDMSMetadata(response.asJson());
			}
			// Reached for a non-200 status, or for a 200 response without a JSON body.
			this.logDMSErrorResponse(response, "Unable to getDMSMetadata");
			return null;
		}).exceptionally(t -> {
			this.logger.error("Unable to get DMS metadata", t);
			this.checkConnexion(dmsConfig,true, false);
			return null;
		});

	}
}
