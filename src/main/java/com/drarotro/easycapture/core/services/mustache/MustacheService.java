/*
 * Renders export text by compiling a caller-supplied Mustache model and executing it against
 * nested maps of values. The maps are built either from an accounting entry bundle
 * (generateAccountEntries) or from a list of document beans (generateDocument). Every
 * ExportVariable is resolved by its bind id, and failing that by its context, into strings, and
 * each string passes through the variable's own format with the host configuration. Bundle data
 * sits at the top level, one map per exported entry line goes under "accountEntries", and account
 * maps go under "personalAccounts", "vatAccounts" and "simpleAccounts". The instance keeps mutable
 * state across calls (the template cache, piece and line counters, the VAT account list), so calls
 * on one instance must not overlap.
 */
package com.drarotro.easycapture.core.services.mustache;

import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheFactory;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.ClientAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.SupplierAccount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilated;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilatedLine;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.SingleVentilatedLine;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilatedByPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilatedPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.GroupSection;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.GroupSectionDetails;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.MultipleVentilatedLine;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilationBySection;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.accounting.entries.Meaning;
import com.drarotro.easycapture.core.accounting.template.export.ExportVariable;
import com.drarotro.easycapture.core.accounting.template.export.ExportVariableDate;
import com.drarotro.easycapture.core.accounting.template.export.ExportVariableModel;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DecimalIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAO;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDao;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDaoFactory;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocStateStatus;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.model.part.value.KeywordValueInfo;
import com.drarotro.easycapture.core.model.part.value.ValueInfo;
import com.drarotro.easycapture.core.services.accounting.IAccountService;
import com.drarotro.easycapture.core.services.accounting.IAccountServiceFactory;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerService;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentBeanService;
import com.drarotro.easycapture.core.services.document.IDocumentBeanServiceFactory;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Generate values using a mustache model.
 *
 */
public class MustacheService implements IMustacheService {

	private final TemplateIndexDao templateDao;
	private final IDocumentBeanService documentBeanService;
	private final IAccountService accountService;
	private final AccountEntryDAO accountEntryDAO;
	private final LedgerTypeDAO ledgerTypeDAO;
	private final DocumentTypeDAO documentTypeDAO;
	private final IBuyerService buyerService;
	private final HostContext hostContext;
	/**
	 * Cache of templates already loaded, searched by document type in getTemplate. It is only ever
	 * appended to, so a template loaded by one call is reused by later calls on the same instance.
	 */
	private List<Template> templates;
	/**
	 * Value emitted for PIECE_NUMBER_ENTRY_VARIABLE. It starts at 1, is reset by
	 * generateAccountEntries to the caller's start value, and grows by one per exported entry or
	 * per document bean. generateDocument never resets it, so repeated calls keep counting on from
	 * the previous value.
	 */
	private int nbStartPieceNumber;
	/**
	 * Zero-based count of entry lines already emitted in the current bundle; LINE_NUMBER_IN_BUNDLE
	 * reads it plus one.
	 */
	private int nbLineCounter = 0;
	/**
	 * VAT accounts taken from the account list of the last generateAccountEntries call. It is read
	 * only by the VAT_RATE_VARIABLE branch, which is reached only on the account-entry path after
	 * this field has been set.
	 */
	private List<VATAccount> listVATAccounts;

	/**
	 * Guice-injected constructor; the HostContext is assisted, so the caller supplies it through a
	 * factory. Every DAO and service is created from its factory with that same context, so all
	 * lookups made by this instance use the same host.
	 */
	@Inject
	public MustacheService(final TemplateIndexDaoFactory pTemplateDaoFactory, final IDocumentBeanServiceFactory documentBeanServiceFactory,
								final IAccountServiceFactory pAccountServiceFactory, final LedgerTypeDAOFactory ledgerTypeDAOFactory,
								final DocumentTypeDAOFactory documentTypeDAOFactory, final IBuyerServiceFactory buyerServiceFactory,
								final AccountEntryDAOFactory accountEntryDAOFactory, @Assisted final HostContext pHostContext) {
		super();
		this.hostContext = pHostContext;
		templates = new ArrayList<>();
		nbStartPieceNumber = 1;

		templateDao = pTemplateDaoFactory.create(pHostContext);
		accountService = pAccountServiceFactory.create(pHostContext);
		ledgerTypeDAO = ledgerTypeDAOFactory.create(pHostContext);
		documentTypeDAO = documentTypeDAOFactory.create(pHostContext);
		accountEntryDAO = accountEntryDAOFactory.create(pHostContext);

		buyerService = buyerServiceFactory.create(pHostContext);

		documentBeanService = documentBeanServiceFactory.create(pHostContext);
	}

	/**
	 * For all {@link AccountEntry}, append the accounting entries in the same vein. The 'accountEntry' map is
	 * append for each export {@link AccountEntry}.
	 *
	 * @param pModel
	 * @param pVariables
	 * @param analyticalBreakdown
	 * @param accounts
	 */
	@Override
	public String generateAccountEntries(final AccountEntryBundle bundle, final String pModel, final List<ExportVariable> pVariables,
	        final AAnalyticalBreakdown analyticalBreakdown, final ArrayList<Account> accounts, final int pNBStartPieceNumber) throws IOException {
		// Resets the per-export counters before any line is built. Piece numbers then start at the
		// caller's value, and bundle line numbers start at 1.
		this.nbStartPieceNumber = pNBStartPieceNumber;
		this.nbLineCounter = 0;
		// Keeps only the VAT accounts for VAT_RATE_VARIABLE lookups. A null account list gives an
		// empty list, so that variable then resolves to an empty string.
		this.listVATAccounts = accounts != null ? accounts.stream().filter(a -> a instanceof VATAccount).map(a -> (VATAccount) a).collect(Collectors.toList()) : Collections.emptyList();
		final ArrayList<Account> accountList = accounts != null ? accounts : new ArrayList<>();
		// A new factory is created on every call, and the model text is compiled under the fixed
		// name "template".
		final MustacheFactory mf = new DefaultMustacheFactory();
		final Mustache mustache = mf.compile(new StringReader(pModel), "template");

		// The bundle's buyer is fetched once and shared by the bundle-level values and by every
		// line built below.
		final Buyer buyer = buyerService.getBuyerByID(bundle.getBuyerID());
		// gestion des éléments / bundle
		final HashMap<String, Object> scopes = new HashMap<>(getBundleInformation(pVariables, bundle, buyer));

		// gestion des écritures comptables
		scopes.put("accountEntries", getAccountEntries(pVariables, bundle, buyer, analyticalBreakdown, accountList));

		// gestion des comptes
		scopes.put("personalAccounts", getPersonalAccounts(pVariables, accountList, bundle));
		// Each account list holds one map per account of that type, in the order of the caller's
		// list.
		scopes.put("vatAccounts", getVATAccounts(pVariables, accountList, bundle));
		scopes.put("simpleAccounts", getSimpleAccounts(pVariables, accountList, bundle));

		final StringWriter writer = new StringWriter();
		// Renders the whole model into a StringWriter, and its text is the returned export.
		mustache.execute(writer, scopes).flush();
		return writer.toString();
	}

	/**
	 * Generate the string document for the list of document beans.
	 * During the generation of the documents, prepare and fill all templates that could be useful.
	 * @param pBeans
	 * @param pModel
	 * @param pVariables
	 * @return
	 */
	@Override
	public String generateDocument(final List<DocumentBean> pBeans, final String pModel, final List<ExportVariable> pVariables) throws Exception {
		// One map per bean, in input order; the list is exposed to the model as "documentBeans".
		final List<HashMap<String, Object>> docInfos = new ArrayList<>();

		for (final DocumentBean b : pBeans) {
			docInfos.add(getBeanInfo(b, pVariables));
			// The counter is advanced after the bean's map is built, so the first bean sees the
			// current value. For example, starting at 1, three beans get piece numbers 1, 2 and 3,
			// and the field is left at 4.
			nbStartPieceNumber++;
		}

		// The first bean's values are also copied to the top level so the model can use them
		// outside a section. The bean list must not be empty, because get(0) throws
		// IndexOutOfBoundsException on an empty list.
		final HashMap<String, Object> scopes = new HashMap<>(docInfos.get(0));
		scopes.put("documentBeans", docInfos);
		final MustacheFactory mf = new DefaultMustacheFactory();
		final Mustache mustache = mf.compile(new StringReader(pModel), "template");
		final StringWriter writer = new StringWriter();
		mustache.execute(writer, scopes).flush();
		return writer.toString();
	}

	/**
	 * @param pBean
	 * @param pVariables
	 * @return
	 */
	private HashMap<String, Object> getBeanInfo(final DocumentBean pBean, final List<ExportVariable> pVariables) {
		final HashMap<String, Object> beanInfo = new HashMap<>();
		// Reloads the buyer and third party on the bean. If that returns null, the bean
		// contributes an empty map but still takes a piece number in generateDocument.
		final DocumentBean doc = documentBeanService.refreshBuyerAndThirdPart(pBean);
		if (doc == null) {
			return beanInfo;
		}
		final Template documentTemplate = getTemplate(doc.getDocumentType());
		// Uses the first entry yielded by the DAO's "last" lookup for this document, or null when
		// it yields none. Entry-based variables (entry date, ledger, financial period) then
		// resolve to empty strings.
		final Iterable<AccountEntry> accountEntries = accountEntryDAO.getLastFromDocumentBean(doc.getIdString());
		final AccountEntry accountEntry = accountEntries.iterator().hasNext() ? accountEntries.iterator().next() : null;
		// Resolves each variable through getValue and formats every value. No account entry line
		// is passed, so no "_current" keys are produced for documents.
		prepareExportVariables(pVariables, e -> getValue(e, doc, accountEntry, doc.getBuyer()).stream().map(v -> e.format(v, hostContext.getHostConfiguration())).collect(Collectors.toList()), doc, documentTemplate,
				null, beanInfo);
		// Grouped values are added last. Each group row copies beanInfo as it is at this point,
		// and group results are keyed by extractor id, so they replace any equal key.
		addGroupedVariables(documentTemplate, doc, pVariables, beanInfo);
		return beanInfo;
	}

	private void addGroupedVariables(final Template pTemplate, final DocumentBean pBean, final List<ExportVariable> pVariables, final HashMap<String, Object> beanInfo) {
		if (pVariables == null) {
			return;
		}

		// Results are gathered in a separate map and merged only at the end. Every group row
		// therefore copies the plain bean values and never another group's list.
		final HashMap<String, Object> result = new HashMap<>();
		if (pTemplate != null) {
			for (final DocIndexGroupedExtractor index : pTemplate.getExtractorByClass(DocIndexGroupedExtractor.class)) {
				result.put(index.getId(), getValueFromGroup(index, pBean.getFlatDocumentIndexes(), pVariables, beanInfo));
			}
		}
		beanInfo.putAll(result);
	}

	/**
	 * Fill "values" matching with the IDBDD of the index.
	 *
	 * @param index
	 * @param pFlatDoc
	 * @param pVariables
	 * @param beanInfo
	 */
	private List<Map<String, Object>> getValueFromGroup(final DocIndexGroupedExtractor index, final FlatDocumentIndexes pFlatDoc, final List<ExportVariable> pVariables, final HashMap<String, Object> beanInfo) {
		// A group without member extractors produces no rows.
		if (index.getDocIndexExtractors() == null || index.getDocIndexExtractors().isEmpty()) {
			return Collections.emptyList();
		}

		// Only variables bound to one of the group's member index ids take part. With none, the
		// group yields an empty list rather than rows of bean data.
		final Map<String, List<ExportVariable>> filteredVariables = filterVariableByGroupIndex(index, pVariables);
		if (filteredVariables.isEmpty()) {
			return Collections.emptyList();
		}

		if (index instanceof DocIndexExtractorSimpleGroup) {
			// The number of rows is the highest idUnit among the document's index infos that
			// belong to this group's members. For example, member infos with idUnit 1, 3 and 2
			// give 3 rows built for units 1, 2 and 3. When no info matches, the maximum defaults
			// to 0 and no rows are built.
			final int pMaxIDUnit = pFlatDoc.getIndexInfos().stream()
					.filter(i -> index.getDocIndexExtractors().stream().anyMatch(subExtractor -> Objects.equals(i.getId(), subExtractor.getId())))
					.mapToInt(AIndexInfo::getIdUnit)
					.max()
					.orElse(0);
			if (pMaxIDUnit <= 0) {
				return Collections.emptyList();
			}
			return IntStream.range(1, pMaxIDUnit + 1).boxed()
					.map(i -> buildVariablesForGroupIteration(pFlatDoc, filteredVariables, i, beanInfo))
					.collect(Collectors.toList());
		} else if (index instanceof DocIndexArticleLine) {
			// Article-line groups give one row per article line of this extractor, ordered by
			// idUnit.
			return pFlatDoc.getArticleLines(index.getId())
					.stream()
					.sorted(Comparator.comparingInt(AIndexInfo::getIdUnit))
					.map(articleLine -> buildVariablesForArticleIteration(filteredVariables, articleLine, beanInfo))
					.collect(Collectors.toList());
		}

		// Grouped extractors of any other type contribute no rows.
		return Collections.emptyList();
	}

	/**
	 * Filter {@link ExportVariable} according to {@link DocIndexGroupedExtractor}.
	 * The matching variables are grouped by {@link ExportVariable#getIdToBind()}
	 *
	 * @param index
	 * @param pVariables
	 * @return
	 */
	private static Map<String, List<ExportVariable>> filterVariableByGroupIndex(final DocIndexGroupedExtractor index, final List<ExportVariable> pVariables) {
		// Keys are index ids. Several variables bound to the same index end up in one list, so
		// each of them gets its own key in a row.
		return pVariables.stream()
				.filter(v -> index.getDocIndexExtractors().stream().anyMatch(e -> e.getId().equals(v.getIdToBind())))
				.collect(Collectors.groupingBy(ExportVariableModel::getIdToBind));
	}

	/**
	 * @param filteredVariables
	 * @param articleLine
	 * @return
	 */
	private Map<String, Object> buildVariablesForArticleIteration(final Map<String, List<ExportVariable>> filteredVariables, final ArticleLineInfo articleLine, final HashMap<String, Object> beanInfo) {
		// For each bound index the article line's text value is read, and every variable bound to
		// it gets that text, formatted, under its own name. Indexes with no info or no value are
		// left out of the row. Collectors.toMap throws IllegalStateException if two matched
		// variables share a name.
		final Map<String, Object> articleStructure = filteredVariables.entrySet().stream()
				.flatMap(entry -> {
					final DocumentIndexInfo indexInfoByID = articleLine.getIndexDocumentIndexInfoByID(entry.getKey());
					final String value = (indexInfoByID != null && indexInfoByID.getValue() != null ? indexInfoByID.getValue().getText() : null);
					if (value == null) {
						return Stream.empty();
					}
					return entry.getValue().stream().map(ev -> Pair.of(value, ev));
				})
				.collect(Collectors.toMap(pair -> pair.getValue().getName(), ev -> ev.getValue().format(ev.getKey(), hostContext.getHostConfiguration())));
		return concatIterationLineWithDocumentInfos(beanInfo, articleStructure);
	}

	/**
	 * @param beanInfo
	 * @param IterationLine
	 * @return
	 */
	private static Map<String, Object> concatIterationLineWithDocumentInfos(final HashMap<String, Object> beanInfo, final Map<String, Object> IterationLine) {
		// An iteration with no values is returned empty, without the bean's values, so it stays an
		// empty row in the list.
		if (IterationLine.isEmpty()) {
			return IterationLine;
		}

		// Bean values go in first and iteration values second, so an iteration value replaces a
		// bean value of the same name.
		final HashMap<String, Object> finalMap = new HashMap<>();
		finalMap.putAll(beanInfo);
		finalMap.putAll(IterationLine);
		return finalMap;
	}

	/**
	 * Add information for each group iteration.
	 * @param pFlatDoc
	 * @param filteredVariables
	 * @param i
	 * @param beanInfo
	 * @return
	 */
	private Map<String, Object> buildVariablesForGroupIteration(final FlatDocumentIndexes pFlatDoc, final Map<String, List<ExportVariable>> filteredVariables, final Integer i, final HashMap<String, Object> beanInfo) {
		// Same construction as an article row, but each value is read from the flat indexes for
		// the given unit number i. An index with no value for that unit is left out of the row.
		final Map<String, Object> groupIteration = filteredVariables.entrySet().stream()
				.flatMap(entry -> {
					final String value = pFlatDoc.getIndexInfoValueByID(entry.getKey(), i);
					if (value == null) {
						return Stream.empty();
					}
					return entry.getValue().stream().map(ev -> Pair.of(value, ev));
				})
				.collect(Collectors.toMap(pair -> pair.getValue().getName(), ev -> ev.getValue().format(ev.getKey(), hostContext.getHostConfiguration())));

		return concatIterationLineWithDocumentInfos(beanInfo, groupIteration);
	}

	/**
	 * Gets the bundle information.
	 *
	 * @param pVariables list of variable from the user model
	 * @param bundle AcountEntryBundle object
	 * @param pBuyer buyer
	 * @return
	 */
	private HashMap<String, Object> getBundleInformation(final List<ExportVariable> pVariables, final AccountEntryBundle bundle, final Buyer pBuyer) {
		final HashMap<String, Object> bundleInformation = new HashMap<>();
		// The creation date is stored as the raw object, under a fixed key and without any
		// variable formatting.
		bundleInformation.put("bundleCreationDate", bundle.getDateCreation());

		// For each variable, the first branch whose id matches and whose guard holds wins. A known
		// id whose data is missing (for example a null financial period) falls through to the
		// final branch, which only acts for BUYER-context variables.
		for (final ExportVariable exportVariable : pVariables) {
			if (exportVariable.getIdToBind().equals("BUYER_VARIABLE")) {
				bundleInformation.put(exportVariable.getName(), exportVariable.format(pBuyer.getName(), hostContext.getHostConfiguration()));
			} else if (exportVariable.getIdToBind().equals("FINANCIAL_PERIOD_STARTDATE") && bundle.getFinancialPeriod() != null
					&& bundle.getFinancialPeriod().getStartDate() != null) {
				// Dates are first rendered as dd/MM/yyyy text, and that text is then passed
				// through the variable's own format.
				final SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
				toFormat.setLenient(false);
				bundleInformation.put(exportVariable.getName(), exportVariable.format(toFormat.format(bundle.getFinancialPeriod().getStartDate()), hostContext.getHostConfiguration()));
			} else if (exportVariable.getIdToBind().equals("FINANCIAL_PERIOD_ENDDATE") && bundle.getFinancialPeriod() != null
					&& bundle.getFinancialPeriod().getEndDate() != null) {
				final SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
				toFormat.setLenient(false);
				bundleInformation.put(exportVariable.getName(), exportVariable.format(toFormat.format(bundle.getFinancialPeriod().getEndDate()), hostContext.getHostConfiguration()));
			} else if (exportVariable.getIdToBind().equals("EXPORT_DATE_VARIABLE") && bundle.getDateExport() != null) {
				final SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
				toFormat.setLenient(false);
				bundleInformation.put(exportVariable.getName(), exportVariable.format(toFormat.format(bundle.getDateExport()), hostContext.getHostConfiguration()));
			} else if (exportVariable.getIdToBind().equals("LEDGER_TYPE") && bundle.getLedger() != null) {
				// The ledger's type id is looked up through the DAO. The enum name is used when
				// the lookup succeeds, otherwise an empty string.
				final LedgerType ledgerType = ledgerTypeDAO.getByID(bundle.getLedger().getLedgerType());
				final String ledgerStr = (ledgerType != null && ledgerType.getLedgertype() != null ? ledgerType.getLedgertype().name() : "");
				bundleInformation.put(exportVariable.getName(), exportVariable.format(ledgerStr, hostContext.getHostConfiguration()));
			} else if (exportVariable.getIdToBind().equals("LEDGER_NAME") && bundle.getLedger() != null) {
				bundleInformation.put(exportVariable.getName(), exportVariable.format(bundle.getLedger().getName(), hostContext.getHostConfiguration()));
			} else if (exportVariable.getIdToBind().equals("LEDGER_CODE") && bundle.getLedger() != null) {
				bundleInformation.put(exportVariable.getName(), exportVariable.format(bundle.getLedger().getCode(), hostContext.getHostConfiguration()));
			} else {
				// BUYER-context variables with other ids are read from the buyer's fields or
				// additional information, and only non-empty formatted results are stored.
				if (exportVariable.getContext() == ExportVariableModel.CONTEXT_VARIABLE.BUYER) {
					final String val = exportVariable.format(getBuyerAdditionalInformation(exportVariable, pBuyer), hostContext.getHostConfiguration());
					if (!val.isEmpty()) {
						bundleInformation.put(exportVariable.getName(), val);
					}
				}
			}
		}
		return bundleInformation;
	}

	/**
	 * Get the template of a document type. The template is taken from the
	 * database or from Template cache if already done.
	 *
	 * @param pDocumentType document type of the DocumentBean selected
	 * @return Template object
	 */
	private Template getTemplate(final String pDocumentType) {
		// A bean without a document type has no template, so the grouped-index features are
		// skipped for it.
		if (pDocumentType == null) {
			return null;
		}

		// Linear search of the cache; the first template with an equal document type wins.
		for (final Template template : templates) {
			if (pDocumentType.equals(template.getDocumentType())) {
				return template;
			}
		}

		// A null result is not cached, so a document type with no template is queried again on
		// every later lookup.
		final Template newTemplate = templateDao.getDefaultGenericIndexesTemplateByType(pDocumentType);
		if (newTemplate != null) {
			templates.add(newTemplate);
		}
		return newTemplate;
	}

	/**
	 * Generate the accounting entries, for each line.
	 * At each iteration, it will generate (beside the accounting entries) :
	 * isFirstAccountEntryLine = true to identify the entry is the first line of the accounting entry.
	 * isLastAccountEntryLine = true to identify the entry is the last line of the accounting entry.
	 * isVATLine : to identify whether the line entry contain a VAT account. structure (isVATLine).
	 *
	 * Since an account entry line could contain 2 account entries lines. We must put the informations
	 * about the account, the associate account, from the Account entries.
	 *
	 * @param pVariables : list of export variable
	 * @param bundle : accounting entry mustache descripter
	 * @param pBuyer : buyer
	 * @return a table which contains the associate Line for the line accounting
	 */
	private List<HashMap<String, Object>> getAccountEntries(final List<ExportVariable> pVariables, final AccountEntryBundle bundle, final Buyer pBuyer, final AAnalyticalBreakdown analyticalBreakdown, final List<Account> accounts) {
		final ArrayList<HashMap<String, Object>> accountEntries = new ArrayList<>();
		if (bundle.getListAccountEntries() != null) {
			// Pour chaque ecriture comptable
			bundle.getListAccountEntries().stream()
			.filter(AccountEntry::isExport)
			.forEach(accountEntry -> {
				boolean isFirstAccountEntryLine = true;
				// The source document is reloaded once per entry and shared by all of its lines.
				// When it is missing, document-based variables resolve to empty strings.
				final DocumentBean doc = documentBeanService.refreshBuyerAndThirdPart(documentBeanService.getDocById(accountEntry.getDocumentBeanId()));
				final Template documentTemplate = doc != null ? getTemplate(doc.getDocumentType()) : null;

				// Pour chaque ligne d'ecriture comptable d'une ecriture
				if (accountEntry.isExport() && accountEntry.getLineAccountEntries() != null) {
					for (final AccountEntryLine accountEntryLine : accountEntry.getLineAccountEntries()) {
						// Links the line to the first account whose number or generic number
						// matches, or to null. Later steps (flags, account variables,
						// LINE_NUMBER_OF_* counts) read the account through the line, so this
						// assignment must come before building the line.
						final Account account = accounts.stream().filter(a -> a.isSameAccountNumber(accountEntryLine.getAccountNumber(), accountEntryLine.getGenericAccountNumber())).findFirst().orElse(null);
						accountEntryLine.setAccount(account);
						// The position is found with indexOf, which uses equals. If two lines of
						// an entry were equal, both would be measured at the first one's position.
						final boolean isLastAccountEntryLine = accountEntry.getLineAccountEntries().indexOf(accountEntryLine) == accountEntry.getLineAccountEntries().size() - 1;
						final HashMap<String, Object> line = new HashMap<>(buildVariablesStructureForLine(pVariables, pBuyer, accountEntry, analyticalBreakdown, doc, documentTemplate, bundle, accountEntryLine));
						// Bundle-level values are merged after the line's values, so a bundle
						// value replaces a line value of the same name.
						line.putAll(getBundleInformation(pVariables, bundle, pBuyer));

						line.put("isFirstAccountEntryLine", isFirstAccountEntryLine);
						line.put("isLastAccountEntryLine", isLastAccountEntryLine);
						// Boolean flags let the model branch on the account type. A line with no
						// matching account gets false for all of them.
						line.put("isVATLine", account instanceof VATAccount);
						line.put("isPersonalLine", account instanceof PersonalAccount);
						line.put("isClientLine", account instanceof ClientAccount);
						line.put("isSupplierLine", account instanceof SupplierAccount);
						line.put("isChargeLine", account instanceof SimpleAccount);

						accountEntries.add(line);
						// The counter is incremented after the line is built, so
						// LINE_NUMBER_IN_BUNDLE, computed as counter + 1, is 1-based. The field is
						// reset at the start of each export.
						nbLineCounter++;
						isFirstAccountEntryLine = false;
					}
				}
				// One piece number per exported entry, even if it has no lines. For example,
				// starting at 5, three exported entries use 5, 6 and 7.
				nbStartPieceNumber++;
			});
		}
		return accountEntries;
	}

	/**
	 * Building matching {@link ExportVariable} and associate {@link AccountEntryLine}.
	 * A standard line can contain multiple lines, but keyword are building to easily access data.<br>
	 *
	 * The following code will build this structure :<br>
	 * <pre>
	 * {@code
	 * accountEntryLine = {groupedByAccountType = [{...}, {...}, {...} ...], groupedByAccountType_1 = {...}, groupedByAccountType_2 = {...}, groupedByAccountType_3 = {...}, analyticalBreakDownLines = [{...}, {...}, {...}], analyticalBreakDownLines_1 = {...}, analyticalBreakDownLines_2 = {...}, analyticalBreakDownLines_3 = {...}, {" +
								 "\"ACCOUNT_VARIABLE\":\"accountEntries_ACCOUNT_VARIABLE\", " +
								 "\"groupedByAccountType_ACCOUNT_VARIABLE\":\"accountEntries_groupedByAccountType_ACCOUNT_VARIABLE_{{accountEntries_LINE_NUMBER_IN_ENTRY}}\" " +
								 "}
	 * }
	 * </pre>
	 *
	 * With those keywords usable in the mustache file :
	 * <pre>
	 * {@code
	 * HasAnalyticalBreakdown = 3,
	 * analyticalBreakDownLines = [{...}, {...}, {...}],
	 * analyticalBreakDownLines_1 = {...}, analyticalBreakDownLines_2 = {...}, analyticalBreakDownLines_3 = {...}
	 * groupedByAccountType = [{...}, {...}, {...} ...],
	 * groupedByAccountType_1, groupedByAccountType_2 ...
	 * }
	 * </pre>
	 *
	 * @param pVariables
	 * @param pBuyer
	 * @param accountEntry
	 * @param documentTemplate
	 * @param pBundle
	 * @param accountEntryLine
	 * @return
	 */
	private HashMap<String, Object> buildVariablesStructureForLine(final List<ExportVariable> pVariables, final Buyer pBuyer, final AccountEntry accountEntry, final AAnalyticalBreakdown analyticalBreakdown,
			final DocumentBean doc,
			final Template documentTemplate, final AccountEntryBundle pBundle, final AccountEntryLine accountEntryLine) {

		// The order matters. Account and line values come first, unit-line groups next, and the
		// analytical rows last, because each analytical row copies the map built so far.
		final HashMap<String, Object> line = new HashMap<>();

		prepareExportVariablesForAccountEntries(pVariables, pBuyer, accountEntry, doc, documentTemplate, accountEntryLine, pBundle, line); // Ajout des informations des comptes

		prepareUnitLineInsideCurrent(pVariables, pBuyer, accountEntry, doc, documentTemplate, pBundle, line); // Prepare les lignes de TVA/charge/client : VAT_1 ... VAT_2

		// I - Construction de la liste des ventilation
		buildAnalyticalBreakdownNodes(analyticalBreakdown, pVariables, accountEntryLine, line);
		return line;
	}

	private void prepareUnitLineInsideCurrent(final List<ExportVariable> pVariables, final Buyer pBuyer, final AccountEntry accountEntry, final DocumentBean doc, final Template documentTemplate, final AccountEntryBundle pBundle,
			final HashMap<String, Object> line) {
		// Entries without any lines skip the unit-line groups entirely.
		if (accountEntry == null || !accountEntry.hasAccountEntries()) {
			return;
		}
		// All three builders are called for each UNIT_LINE variable, but each acts only when the
		// id equals its own constant. Each variable therefore yields one group, limited to lines
		// of its account type.
		pVariables.stream().filter(e -> e.getIdToBind().equals("VAT_UNIT_LINE") || e.getIdToBind().equals("CHARGE_UNIT_LINE") || e.getIdToBind().equals("PERSONAL_UNIT_LINE")).forEach(e -> {
			buildUnitLineVariable(pVariables, pBuyer, accountEntry, doc, documentTemplate, line, e, "VAT_UNIT_LINE", pBundle, VATAccount.class);
			buildUnitLineVariable(pVariables, pBuyer, accountEntry, doc, documentTemplate, line, e, "CHARGE_UNIT_LINE", pBundle, SimpleAccount.class);
			buildUnitLineVariable(pVariables, pBuyer, accountEntry, doc, documentTemplate, line, e, "PERSONAL_UNIT_LINE", pBundle, PersonalAccount.class);
		});
	}

	/**
	 * Using the given "UNIT_LINE" variable, building mustache group container of {@link AccountEntryLine} with the same {@link Account} type.
	 *
	 * @param pVariables
	 * @param pBuyer
	 * @param accountEntry
	 * @param doc
	 * @param documentTemplate
	 * @param line
	 * @param e
	 * @param pBundle
	 * @param accountClass
	 */
	private void buildUnitLineVariable(final List<ExportVariable> pVariables, final Buyer pBuyer, final AccountEntry accountEntry, final DocumentBean doc, final Template documentTemplate, final HashMap<String, Object> line, final ExportVariable e,
	        final String constantVariable, final AccountEntryBundle pBundle, final Class accountClass) {
		// Every line of the entry with the given account type gets a full map built as for a main
		// line. For example, a variable named "VAT" with two VAT lines yields "VAT_1", "VAT_2" and
		// a list "VAT" holding both maps. With no such lines, no key is written.
		if (e.getIdToBind().equals(constantVariable)) {
			final ArrayList<HashMap<String, Object>> prepareLoopVariable = new ArrayList<>();
			final List<AccountEntryLine> lines = accountEntry.getLineFromAccountType(accountClass);
			if (!lines.isEmpty()) {
				for (int i = 1; i <= lines.size(); i++) { // LineNumber[0] = VAT_1 / LineNumber[1] = VAT_2
					final HashMap<String, Object> lineVariable = new HashMap<>();
					prepareExportVariablesForAccountEntries(pVariables, pBuyer, accountEntry, doc, documentTemplate, lines.get(i - 1), pBundle, lineVariable);
					line.put(e.getName() + "_" + i, lineVariable);
					prepareLoopVariable.add(lineVariable);
				}
				line.put(e.getName(), prepareLoopVariable); // name = VAT_,VAT_LABEL,...etc. // name_1 = VAT_1, name_1 = VAT_2,... etc.
			}
		}
	}

	/**
	 * Inject account line in the given <code>line</code> {@link HashMap}.
	 *
	 * @param pVariables
	 * @param pBuyer
	 * @param accountEntry
	 * @param doc
	 * @param documentTemplate
	 * @param accountEntryLine
	 * @param pBundle
	 * @param line
	 */
	private void prepareExportVariablesForAccountEntries(final List<ExportVariable> pVariables, final Buyer pBuyer, final AccountEntry accountEntry, final DocumentBean doc, final Template documentTemplate,
	        final AccountEntryLine accountEntryLine, final AccountEntryBundle pBundle, final HashMap<String, Object> line) {
		// Account-derived values are put first. Since prepareExportVariables never replaces a
		// non-empty value, these account values win over computed values of the same name.
		line.putAll(getVariablesUndefinedAccount(pVariables, accountEntryLine.getAccount(), pBundle));
		final HashMap<String, Object> vatInformation = getVariablesUndefinedAccount(pVariables, accountEntryLine.getVatAccountAssociated(), pBundle);
		// The associated VAT account's values are prefixed, so a variable named "num" bound to
		// ACCOUNT_NUMBER also appears as "VAT_num". With no associated VAT account, nothing is
		// added.
		vatInformation.forEach((k, v) -> line.put("VAT_" + k, v));
		prepareExportVariables(pVariables, v -> getValueSpecialForAccountEntries(v, doc, accountEntryLine, accountEntry, pBuyer), doc, documentTemplate, accountEntryLine, line);
	}

	/**
	 * Fill information to appropriate mustache variable for the given {@link ExportVariable} list.
	 * @param pVariables
	 * @param pGetValues
	 * @param doc
	 * @param documentTemplate
	 * @param accountEntryLine
	 * @param line
	 */
	private void prepareExportVariables(final List<ExportVariable> pVariables, final Function<ExportVariable, List<String>> pGetValues, final DocumentBean doc, final Template documentTemplate, final AccountEntryLine accountEntryLine, final HashMap<String, Object> line) {
		// With no variables the map is left as it is.
		if (pVariables == null) {
			return;
		}
		for (final ExportVariable exportVariable : pVariables) {
			final List<String> values = pGetValues.apply(exportVariable);
			// An empty list occurs when getValue meets a variable without a bind id. Every other
			// path returns at least one element, so those variables always reach the checks below.
			if (values.isEmpty()) {
				continue;
			}
			// The first value is stored when the name is absent. It also replaces an existing null
			// or empty string, but only if the new value is non-empty. An existing non-empty value
			// is never overwritten, so the first non-empty value for a name wins.
			if (!line.containsKey(exportVariable.getName()) || (line.get(exportVariable.getName()) == null || line.get(exportVariable.getName()) instanceof String && ((String) line.get(exportVariable.getName())).isEmpty())
					&& values.get(0) != null && !values.get(0).isEmpty()) {
				line.put(exportVariable.getName(), values.get(0));
			}

			// A variable bound to an index that belongs to a grouped extractor also gets per-unit
			// keys, name_1 to name_n, one per value.
			final DocIndexGroupedExtractor groupedExtractor = documentTemplate != null ? documentTemplate.getParentExtractorByID(exportVariable.getIdToBind()) : null;
			// S'il s'agit d'un variable d'index groupés
			if (groupedExtractor != null) {
				for (int i = 0; i < values.size(); i++) {
					line.put(exportVariable.getName() + "_" + (i + 1), values.get(i));
				}
				final DocIndexExtractor extractor = documentTemplate.getExtractorByID(exportVariable.getIdToBind());
				if (extractor != null && (extractor.getOutputTypeFormat() == DocIndexType.DECIMAL || extractor.getOutputTypeFormat() == DocIndexType.NUMERIC)) {
					// Sums the values of a decimal or numeric index. The values are already
					// formatted, and any that cannot be parsed count as 0.0. For example, values
					// parsing to 10.0 and 2.5 give Double.toString "12.5", which is then formatted
					// again by the variable.
					final double sum = values.stream().mapToDouble(v -> DataUtil.parseStringAmountToDoubleOrDefault(v, 0.0)).sum();
					line.put(exportVariable.getName() + "_sum", exportVariable.format(Double.toString(sum), hostContext.getHostConfiguration()));
				}
				if (accountEntryLine != null) {
					// For an accounting line, "_current" picks the unit value whose amount matches
					// the line's amount, falling back to the first value.
					line.put(exportVariable.getName() + "_current", addCurrentIDUnitValueFromLineAmount(doc, accountEntryLine, values, groupedExtractor));
				}
			}
		}
	}

	/**
	 * Find the matching index with accountEntryLine.Amount, then return the corresponding value from index. If nothing found, then, return the first element of values.
	 *
	 * @param doc
	 * @param accountEntryLine
	 * @param values
	 * @param groupedExtractor
	 * @return
	 */
	private String addCurrentIDUnitValueFromLineAmount(final DocumentBean doc, final AccountEntryLine accountEntryLine, final List<String> values, final DocIndexGroupedExtractor groupedExtractor) {
		// Only simple groups can be matched by amount. Member extractors are scanned in order, and
		// the first decimal info whose formatted value is within 0.001 of the line amount selects
		// the unit.
		if (accountEntryLine != null && accountEntryLine.getAmount() != null && groupedExtractor instanceof DocIndexExtractorSimpleGroup) {
			for (final SimpleDocIndexExtractor e : groupedExtractor.getDocIndexExtractors()) {
				final List<DecimalIndexInfo> indexI = doc.getFlatDocumentIndexes().getIndexInfosByID(e.getId(), DecimalIndexInfo.class);
				final DecimalIndexInfo foundI = indexI.stream().filter(i -> isAlmostEqualToGroupMember(accountEntryLine, i)).findFirst().orElse(null);
				if (foundI != null) {
					// idUnit is 1-based. For example, a match on unit 2 returns values.get(1). A
					// unit beyond the number of values falls back to the first value.
					return foundI.getIdUnit() <= values.size() ? values.get(foundI.getIdUnit() - 1) : values.get(0);
				}
			}
		}
		return values.get(0);
	}

	/**
	 * @param accountEntryLine
	 * @param i
	 * @return
	 */
	private boolean isAlmostEqualToGroupMember(final AccountEntryLine accountEntryLine, final DecimalIndexInfo i) {
		// A missing info or formatted value never matches. Otherwise the line amount and the index
		// value must differ by at most 0.001.
		final Double formattedValue = i != null ? i.getFormattedValue(hostContext.getHostConfiguration()) : null;
		return formattedValue != null && DataUtil.almostEqual(accountEntryLine.getAmount(), formattedValue, 0.001);
	}

	/**
	 * Building analytical breakdown and save the values to the variable map.
	 * If the {@link IVentilated} is null, nothing is filled.
	 *
	 * @param analyticalBreakdown
	 * @param pVariables
	 * @param accountEntryLine
	 * @param line
	 */
	private void buildAnalyticalBreakdownNodes(final AAnalyticalBreakdown analyticalBreakdown, final List<ExportVariable> pVariables, final AccountEntryLine accountEntryLine, final HashMap<String, Object> line) {
		// Lines without an analytical breakdown get none of the analytical keys.
		final IVentilated iVentilated = accountEntryLine.getAnalyticalBreakdown();
		if (iVentilated == null || iVentilated.getVentilatedLines() == null) {
			return;
		}

		final ArrayList<HashMap<String, Object>> analyticalBreakDownLines = getAnalyticalBreakDown(analyticalBreakdown, accountEntryLine, line, pVariables);
		line.put("analyticalBreakDownLines", analyticalBreakDownLines);
		// Holds the number of ventilated lines, or null instead of 0 when there are none, so the
		// key is null in the model.
		line.put("HasAnalyticalBreakdown", iVentilated.getVentilatedLines().isEmpty() ? null : iVentilated.getVentilatedLines().size());
		// Each row is also exposed under a 1-based key, for example analyticalBreakDownLines_1 for
		// the first.
		for (int i = 0; i < analyticalBreakDownLines.size(); i++) {
			line.put("analyticalBreakDownLines_" + (i + 1), analyticalBreakDownLines.get(i));
		}
	}

	/**
	 * Using IVentilatedLine as container, fulfill ExportVariables detailed in the container.
	 * Amount is given in accountEntryLine.amount attribute
	 *
	 * @param line
	 * @param exportVariables
	 * @param accountEntryLine
	 * @return
	 */
	private ArrayList<HashMap<String, Object>> getAnalyticalBreakDown(final AAnalyticalBreakdown analyticalBreakdown, final AccountEntryLine accountEntryLine, final HashMap<String, Object> lines, final List<ExportVariable> exportVariables) {
		final ArrayList<HashMap<String, Object>> result = new ArrayList<>();
		if (exportVariables == null) {
			return result;
		}

		final IVentilated iVentilated = accountEntryLine.getAnalyticalBreakdown();
		if (iVentilated == null || iVentilated.getVentilatedLines() == null) {
			return result;
		}

		// Each ventilated line starts from a copy of the line map, so account and unit-line values
		// stay visible inside each analytical row.
		for (final IVentilatedLine line : iVentilated.getVentilatedLines()) {
			final HashMap<String, Object> ventilatedLine = new HashMap<>(lines);
			for (final ExportVariable e : exportVariables) {
				// only specifics variable
				if (e.getContext() != ExportVariableModel.CONTEXT_VARIABLE.ANALYTICALBREAKDOWN) {
					continue;
				}
				ventilatedLine.putAll(getAnalyticalBreakDownLineValue(analyticalBreakdown, line, e, iVentilated, accountEntryLine.getAmount()));
			}
			result.add(ventilatedLine);
		}
		return result;
	}

	/**
	 * Get value from line according to {@link ExportVariable}.
	 *
	 * @param line
	 * @param e
	 * @param iVentilated
	 * @return {@link HashMap} created and filled with given {@link ExportVariable} in parameter.
	 */
	private HashMap<String, Object> getAnalyticalBreakDownLineValue(final AAnalyticalBreakdown analyticalBreakdown, final IVentilatedLine ventilatedLine, final ExportVariable e, final IVentilated iVentilated,
			final double lineAmount) {
		final HashMap<String, Object> result = new HashMap<>();
		if (ventilatedLine == null || e == null || iVentilated == null) {
			return result;
		}

		final HostConfiguration conf = hostContext.getHostConfiguration();
		final List<Section> ventilatedSections; // récupération globale de la ventilation de la ligne
		final VentilatedPlan ventilatedPlan; // récupération de la ventilation par code analytique correspondant à la ventilation analytique

		// Each id adds only its own keys. Unknown ids add nothing, and a section, plan or group
		// that cannot be resolved leaves its key absent.
		switch (e.getIdToBind()) {
		case "ANALYTIC_AMOUNT":
			result.put(e.getName(), e.format(DataUtil.printDecimalValue(ventilatedLine.getAllocatedAmount()), conf));
			break;
		case "ANALYTIC_PERCENT":
			// The percentage is derived from the whole line amount, with the host's configured
			// number of display decimals.
			result.put(e.getName(), e.format("" + ventilatedLine.getPercentAmount(lineAmount, conf.getHostConfigurationDisplay().getDisplayDecimal().getNbDecimal()), conf));
			break;
		case "ANALYTIC_SECTION_CODE":
			ventilatedSections = getAnalyticalVentilatedSection(analyticalBreakdown, ventilatedLine);
			if (ventilatedSections != null && !ventilatedSections.isEmpty()) {
				// The plain name takes the first non-null section, and name_i follows section
				// positions, skipping nulls. For example, sections [null, A, B] give name = A's
				// code, name_2 = A's code and name_3 = B's code.
				final Section firstNonEmptySection = ListOperationUtils.firstOrDefault(ventilatedSections, Objects::nonNull);
				if (firstNonEmptySection != null) {
					result.put(e.getName(), e.format(firstNonEmptySection.getCode(), conf));
				}
				for (int i = 0; i < ventilatedSections.size(); i++) {
					if (ventilatedSections.get(i) != null) {
						result.put(e.getName() + "_" + (i + 1), e.format(ventilatedSections.get(i).getCode(), conf));
					}
				}
			}
			break;
		case "ANALYTIC_SECTION_NAME":
			ventilatedSections = getAnalyticalVentilatedSection(analyticalBreakdown, ventilatedLine);
			if (ventilatedSections != null && !ventilatedSections.isEmpty()) {
				final Section firstNonEmptySection = ListOperationUtils.firstOrDefault(ventilatedSections, Objects::nonNull);
				if (firstNonEmptySection != null) {
					result.put(e.getName(), e.format(firstNonEmptySection.getName(), conf));
				}
				for (int i = 0; i < ventilatedSections.size(); i++) {
					if (ventilatedSections.get(i) != null) {
						result.put(e.getName() + "_" + (i + 1), e.format(ventilatedSections.get(i).getName(), conf));
					}
				}
			}
			break;
		case "ANALYTIC_PLAN_CODE":
			ventilatedPlan = getAnalyticalVentilatedPlan(ventilatedLine, iVentilated);
			if (ventilatedPlan != null && ventilatedPlan.getPlan() != null) {
				result.put(e.getName(), e.format(ventilatedPlan.getPlan().getCode(), conf));
			}
			break;
		case "ANALYTIC_PLAN_NAME":
			ventilatedPlan = getAnalyticalVentilatedPlan(ventilatedLine, iVentilated);
			if (ventilatedPlan != null && ventilatedPlan.getPlan() != null) {
				result.put(e.getName(), e.format(ventilatedPlan.getPlan().getName(), conf));
			}
			break;
		case "ANALYTIC_SECTION_GROUP_NAME":
			// Group names come from the breakdown's group sections rather than from the ventilated
			// line, so every row of the same breakdown gets the same values.
			if (analyticalBreakdown instanceof VentilationBySection && ((VentilationBySection) analyticalBreakdown).getGroupSections() != null) {
				final List<GroupSectionDetails> groupSectionDetails = ((VentilationBySection) analyticalBreakdown)
						.getGroupSections()
						.stream()
						.filter(Objects::nonNull)
						.map(GroupSection::getGroupSectionDetails)
						.filter(Objects::nonNull)
						.collect(Collectors.toList());
				if (!groupSectionDetails.isEmpty()) {
					if (groupSectionDetails.get(0) != null) {
						result.put(e.getName(), e.format(groupSectionDetails.get(0).getName(), conf));
					}
					for (int i = 0; i < groupSectionDetails.size(); i++) {
						if (groupSectionDetails.get(i) != null) {
							result.put(e.getName() + "_" + (i + 1), e.format(groupSectionDetails.get(i).getName(), conf));
						}
					}
				}
			}
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Using type of {@link IVentilatedLine}, return a list version of the {@link Section}.
	 *
	 * @param ventilatedLine
	 * @return
	 */
	private List<Section> getAnalyticalVentilatedSection(final AAnalyticalBreakdown analyticalBreakdown, final IVentilatedLine ventilatedLine) {
		if (ventilatedLine != null) {
			// A single-ventilated line yields a one-element list, whose element may be null.
			if (ventilatedLine instanceof SingleVentilatedLine) {
				return Collections.singletonList(((SingleVentilatedLine) ventilatedLine).getSection());
			} else if (ventilatedLine instanceof MultipleVentilatedLine) {
				final MultipleVentilatedLine multipleVentilatedLine = (MultipleVentilatedLine) ventilatedLine;
				if (analyticalBreakdown instanceof VentilationBySection && ((VentilationBySection) analyticalBreakdown).getGroupSections() != null) {
					// With section groups, the list has one entry per non-null group, in group
					// order, holding the line's section for that group. This keeps section
					// positions aligned with group positions.
					return ((VentilationBySection) analyticalBreakdown).getGroupSections().stream().filter(Objects::nonNull).map(GroupSection::getGroupSectionDetails).map(multipleVentilatedLine::getSectionsByGroup)
							.collect(Collectors.toList());
				} else {
					return ((MultipleVentilatedLine) ventilatedLine).getSections();
				}
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Using type of VentilatedLine and VentilatedPlan, return the {@link VentilatedPlan}.
	 *
	 * @param ventilatedLine
	 * @param iVentilated
	 * @return
	 */
	private VentilatedPlan getAnalyticalVentilatedPlan(final IVentilatedLine ventilatedLine, final IVentilated iVentilated) {
		// A plan can only be resolved for a single-ventilated line inside a breakdown by plan; any
		// other pairing gives null.
		if (ventilatedLine != null && iVentilated != null && ventilatedLine instanceof SingleVentilatedLine && iVentilated instanceof VentilatedByPlan) {
			final SingleVentilatedLine singleVentilatedLine = (SingleVentilatedLine) ventilatedLine;
			final VentilatedByPlan ventilatedByPlan = (VentilatedByPlan) iVentilated;
			return ventilatedByPlan.getVentilatedPlanFromLine(singleVentilatedLine);
		}
		return null;
	}

	/**
	 * Get FlatIndexes
	 * @param doc
	 * @return
	 */
	private FlatDocumentIndexes getFlatIndexes(final DocumentBean doc) {
		if (doc != null) {
			return doc.getFlatDocumentIndexes();
		}
		return null;
	}

	/**
	 * Get the variable from FlatIndexes
	 * @param pDocument
	 * @param pIndexID
	 * @return
	 */
	private List<String> getValueFromFlatDocumentIndexes(final DocumentBean pDocument, final String pIndexID) {
		final FlatDocumentIndexes flatIndex = getFlatIndexes(pDocument);
		if (flatIndex != null) {
			// All values stored for the index id are returned, so a grouped index yields several
			// values and therefore the name_1.. keys downstream.
			return flatIndex.getAllIndexInfoValuesById(pIndexID);
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Computes the formatted values of the given {@link ExportVariable} for an {@link AccountEntryLine}.
	 *
	 * @param exportVariable
	 * @param pBuyer
	 * @return Value of the line if defined
	 */
	private List<String> getValueSpecialForAccountEntries(final ExportVariable exportVariable, final DocumentBean doc, final AccountEntryLine accountEntryLine, final AccountEntry accountEntry, final Buyer pBuyer) {
		final List<String> value = new ArrayList<>();
		// DEBIT_VARIABLE and CREDIT_VARIABLE yield the amount only when the line's meaning
		// matches. Otherwise the id falls through to the later branches instead of stopping here.
		if (exportVariable.getIdToBind().equals("DEBIT_VARIABLE") && accountEntryLine.getMeaning().equals(Meaning.DEBIT)) {
			value.add(DataUtil.printDecimalValue(accountEntryLine.getAmount()));
		} else if (exportVariable.getIdToBind().equals("CREDIT_VARIABLE") && accountEntryLine.getMeaning().equals(Meaning.CREDIT)) {
			value.add(DataUtil.printDecimalValue(accountEntryLine.getAmount()));
		} else if (exportVariable.getIdToBind().equals("LABEL_VARIABLE")) {
			value.add(accountEntryLine.getLabelLine());
		} else if (exportVariable.getIdToBind().equals("PERSONAL_ACCOUNT_VARIABLE")) {
			// The plain account number is produced only when the line also carries a non-empty
			// generic number.
			if ((accountEntryLine.getGenericAccountNumber() != null) && !accountEntryLine.getGenericAccountNumber().equals("")) {
				value.add(accountEntryLine.getAccountNumber());
			}
		} else if (exportVariable.getIdToBind().equals("ACCOUNT_VARIABLE")) {
			// Prefers the generic account number and falls back to the line's own account number.
			if ((accountEntryLine.getGenericAccountNumber() != null) && !accountEntryLine.getGenericAccountNumber().equals("")) {
				value.add(accountEntryLine.getGenericAccountNumber());
			} else {
				value.add(accountEntryLine.getAccountNumber());
			}
		} else if (exportVariable.getIdToBind().equals("PERSONALACCOUNT_OR_ACCOUNT_VARIABLE")) {
			value.add(accountEntryLine.getAccountNumber());
		} else if (exportVariable.getIdToBind().equals("LABEL_DEBIT_CREDIT_VARIABLE")) {
			value.add(accountEntryLine.getMeaning().name()); // debit ou crédit
		} else if (exportVariable.getIdToBind().equals("DEBIT_OR_CREDIT_VARIABLE")) {
			value.add(DataUtil.printDecimalValue(accountEntryLine.getAmount()));
		} else if (exportVariable.getIdToBind().equals("LINE_NUMBER_IN_BUNDLE")) {
			// The counter has not yet been incremented for the current line, so the first line of
			// a bundle gets "1". Unit-line maps built for the same line share its number.
			value.add(Integer.toString(nbLineCounter + 1));
		} else if (exportVariable.getIdToBind().equals("LINE_NUMBER_IN_ENTRY")) {
			value.add(Integer.toString(accountEntry.getLineAccountEntries().indexOf(accountEntryLine) + 1));
		} else if (exportVariable.getIdToBind().equals("LINE_NUMBER_OF_CHARGE")) {
			// Counts the lines from the start of the entry up to and including this one whose
			// account is of the given type. For example, with lines [supplier, charge, VAT,
			// charge], the last line gets LINE_NUMBER_OF_CHARGE = 2.
			value.add(Long.toString(countMatchingLineNumber(accountEntryLine, accountEntry, line -> line.getAccount() instanceof SimpleAccount)));
		} else if (exportVariable.getIdToBind().equals("LINE_NUMBER_OF_VAT")) {
			value.add(Long.toString(countMatchingLineNumber(accountEntryLine, accountEntry, line -> line.getAccount() instanceof VATAccount)));
		} else if (exportVariable.getIdToBind().equals("LINE_NUMBER_OF_THIRDPART")) {
			value.add(Long.toString(countMatchingLineNumber(accountEntryLine, accountEntry, line -> line.getAccount() instanceof PersonalAccount)));
		} else if (exportVariable.getIdToBind().equals("VAT_RATE_VARIABLE")) { // récupération de l'attribut du taux de tva
			// The first VAT account whose number equals the line's account number, ignoring case,
			// supplies the rate. With no match, the value defaults to an empty string.
			for (final VATAccount vatAccount : this.listVATAccounts) {
				if (vatAccount.getAccountNumber().equalsIgnoreCase(accountEntryLine.getAccountNumber())) {
					value.add(DataUtil.printDecimalValue(vatAccount.getVatRate()));
					break;
				}
			}
		} else if (exportVariable.getIdToBind().equals("DOCUMENT_GENERAL_ACCOUNT_NUMBER")) {
			if (accountEntry != null) {
				final PersonalAccount personalAccount = this.accountService.getPersonnalAccount(accountEntry);
				if (personalAccount != null) {
					value.add(personalAccount.getAccountNumber());
				}
			}
		} else if (exportVariable.getIdToBind().equals("DOCUMENT_PERSONAL_ACCOUNT_NUMBER") && accountEntry != null) {
			final PersonalAccount personalAccount = this.accountService.getPersonnalAccount(accountEntry);
			if (personalAccount != null) {
				value.add(personalAccount.getPersonalAccountNumber());
			}
		} else if (exportVariable.getContext() == ExportVariableModel.CONTEXT_VARIABLE.ENTRY && !exportVariable.getIdToBind().equals("ENTRY_DATE_VARIABLE") && !exportVariable.getIdToBind().equals("FINANCIAL_PERIOD_STARTDATE")
				&& !exportVariable.getIdToBind().equals("FINANCIAL_PERIOD_ENDDATE") && !exportVariable.getIdToBind().equals("LEDGER_TYPE") && !exportVariable.getIdToBind().equals("LEDGER_NAME")
				&& !exportVariable.getIdToBind().equals("LEDGER_CODE")) {
			String result = accountEntryLine.getCustomInformation(exportVariable.getIdToBind());
			if (result != null && !result.isEmpty()) {
				// on converti la date au format long si c'est une ExportVariableDate et que l'on a au préalable renseigné le format court dans la configuration
				if (exportVariable instanceof ExportVariableDate && !hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDate().getShortDateFormat().isEmpty()) {
					result = DateUtil.formatToServerFormat(result, hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDate().getShortDateFormat());
				}
				value.add(result);
			}
		} else {
			value.addAll(getValue(exportVariable, doc, accountEntry, pBuyer));
		}
		// An empty string is always supplied, so prepareExportVariables never skips a variable
		// that went through this method.
		if (value.isEmpty()) {
			value.add("");
		}
		// Every value is formatted here. Values coming from getValue are therefore formatted by
		// this method and not before.
		return value.stream().map(v -> exportVariable.format(v, hostContext.getHostConfiguration())).collect(Collectors.toList());
	}

	/**
	 * Get the values of the {@link ExportVariable Exportvariable}
	 *
	 * @param exportVariable
	 * @param doc
	 * @param accountEntry
	 * @param pBuyer
	 * @return
	 */
	private List<String> getValue(final ExportVariable exportVariable, final DocumentBean doc, final AccountEntry accountEntry, final Buyer pBuyer) {
		final List<String> value = new ArrayList<>();
		// A variable without a bind id yields an empty list, which prepareExportVariables skips.
		if (exportVariable.getIdToBind() == null) {
			return value;
		}

		// EMPTY_VARIABLE always gives one empty string, whatever the document or entry.
		if (exportVariable.getIdToBind().equals("EMPTY_VARIABLE")) {
			return Collections.singletonList("");
		} else if (exportVariable.getIdToBind().equals("ENTRY_DATE_VARIABLE")) {
			if (accountEntry != null) {
				final SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
				toFormat.setLenient(false);
				value.add(toFormat.format(accountEntry.getDate()));
			}
		} else if (exportVariable.getIdToBind().equals("FINANCIAL_PERIOD_STARTDATE")) {
			if (accountEntry != null && accountEntry.getFinancialPeriod() != null && accountEntry.getFinancialPeriod().getStartDate() != null) {
				final SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
				toFormat.setLenient(false);
				value.add(toFormat.format(accountEntry.getFinancialPeriod().getStartDate()));
			}
		} else if (exportVariable.getIdToBind().equals("FINANCIAL_PERIOD_ENDDATE")) {
			if (accountEntry != null && accountEntry.getFinancialPeriod() != null && accountEntry.getFinancialPeriod().getEndDate() != null) {
				final SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
				toFormat.setLenient(false);
				value.add(toFormat.format(accountEntry.getFinancialPeriod().getEndDate()));
			}
		} else if (exportVariable.getIdToBind().equals("LEDGER_TYPE")) {
			if (accountEntry != null && accountEntry.getLedger() != null) {
				final LedgerType ledgerType = ledgerTypeDAO.getByID(accountEntry.getLedger().getLedgerType());
				value.add(ledgerType != null && ledgerType.getLedgertype() != null ? ledgerType.getLedgertype().name() : "");
			}
		} else if (exportVariable.getIdToBind().equals("LEDGER_NAME")) {
			if (accountEntry != null && accountEntry.getLedger() != null) {
				value.add(accountEntry.getLedger().getName());
			}
		} else if (exportVariable.getIdToBind().equals("LEDGER_CODE")) {
			if (accountEntry != null && accountEntry.getLedger() != null) {
				value.add(accountEntry.getLedger().getCode());
			}
		} else if (exportVariable.getIdToBind().equals("ID_DMS_VARIABLE") && doc != null) {
			value.add(doc.getIDDMSFirst());
		} else if (exportVariable.getIdToBind().equals("ID_DOCUMENT") && doc != null) {
			value.add("" + doc.getDocumentNumber());
		} else if (exportVariable.getIdToBind().equals("ID_BDD_DOC") && doc != null) {
			value.add(doc.getIdString());
		} else if (exportVariable.getIdToBind().equals("FILENAME_DOCUMENT") && doc != null) {
			value.add(doc.getFilename());
		} else if (exportVariable.getIdToBind().equals("NB_PAGE") && doc != null) {
			value.add("" + doc.getNbPage());
		} else if (exportVariable.getIdToBind().equals("DATE_EXPORT")) {
			// Uses the current time at the moment each value is computed, not the bundle's export
			// date.
			final SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
			toFormat.setLenient(false);
			value.add(toFormat.format(new Date()));
		} else if (exportVariable.getIdToBind().equals("DOCUMENT_TYPE") && doc != null) {
			final DocumentType documentType = this.documentTypeDAO.getByID(doc.getDocumentType());
			value.add(documentType != null ? documentType.getName() : "");
		} else if (exportVariable.getIdToBind().equals("PIECE_NUMBER_ENTRY_VARIABLE")) {
			// Uses the counter's value for the entry or bean currently being built.
			value.add("" + this.nbStartPieceNumber);
		} else if (exportVariable.getIdToBind().equals("ID_BDD_THIRDPART") && doc != null && doc.getThirdPart() != null) {
			value.add(doc.getThirdPart().getIdString());
		} else if (exportVariable.getIdToBind().equals("ID_BDD_BUYER") && doc != null && doc.getBuyer() != null) {
			value.add(doc.getBuyer().getIdString());
		} else if (exportVariable.getIdToBind().equals("THIRDPART_VARIABLE") && doc != null && doc.getThirdPart() != null) {
			value.add(doc.getThirdPart().getName());
		} else if (exportVariable.getIdToBind().equals("BUYER_VARIABLE") && doc != null && doc.getBuyer() != null) {
			value.add(doc.getBuyer().getName());
		} else if (exportVariable.getIdToBind().equals("ACCOUNTANT") && doc != null) {
			// The accountant is the user recorded on the ENTRY_DONE state, and the validator below
			// is the one on VIDEOCODAGE_DONE. Either is an empty string when unknown.
			final DocStateStatus docStateStatus = doc.getDocStatesManager() != null ? doc.getDocStatesManager().getByDocState(DocumentState.ENTRY_DONE) : null;
			value.add(docStateStatus != null && docStateStatus.getUserName() != null ? docStateStatus.getUserName() : "");
		} else if (exportVariable.getIdToBind().equals("VALIDATOR") && doc != null) {
			final DocStateStatus docStateStatus = doc.getDocStatesManager() != null ? doc.getDocStatesManager().getByDocState(DocumentState.VIDEOCODAGE_DONE) : null;
			value.add(docStateStatus != null && docStateStatus.getUserName() != null ? docStateStatus.getUserName() : "");
		} else if (exportVariable.getContext() == ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT && doc != null) {
			value.addAll(getValueFromFlatDocumentIndexes(doc, exportVariable.getIdToBind()));
		} else if (exportVariable.getContext() == ExportVariableModel.CONTEXT_VARIABLE.BUYER) {
			value.add(getBuyerAdditionalInformation(exportVariable, pBuyer));
		} else if (exportVariable.getContext() == ExportVariableModel.CONTEXT_VARIABLE.THIRDPART && doc != null) {
			value.add(getThirdPartInformation(exportVariable, doc.getThirdPart()));
		}
		// Unmatched ids and missing data both end up as a single empty string.
		if (value.isEmpty()) {
			value.add("");
		}
		return value;
	}

	/**
	 *  Count number of accountEntryLine that have the given {@link Predicate}
	 * @param accountEntryLine
	 * @param accountEntry
	 * @param condition
	 * @return
	 */
	private long countMatchingLineNumber(final AccountEntryLine accountEntryLine, final AccountEntry accountEntry, final Predicate<AccountEntryLine> condition) {
		// Scans positions 0 through the current line's index, inclusive, and counts the lines that
		// satisfy the condition.
		return IntStream.range(0, accountEntry.getLineAccountEntries().indexOf(accountEntryLine) + 1).boxed()
				.filter(i -> condition.test(accountEntry.getLineAccountEntries().get(i)))
				.count();
	}

	/**
	 * Returns additional information to a buyer.
	 * @param exportVariable  exportVariable the variable that you will used in the mustache model
	 * @param buyer buyer concerned by the buyer data
	 * @return String the data from the buyer
	 */
	private String getBuyerAdditionalInformation(final ExportVariable exportVariable, final Buyer buyer) {
		String value = "";
		if (buyer == null) {
			return value;
		}
		final List<AdditionalInformation> additionalInformations = buyer.getAdditionalInformations();
		// Fixed buyer fields are returned directly, even if null. Any other id is looked up among
		// the buyer's additional information by id, and no match leaves an empty string.
		switch (exportVariable.getIdToBind()) {
		case "BUYER_ADDRESS":
			return buyer.getAddress();
		case "BUYER_CITY":
			return buyer.getCity();
		case "BUYER_ZIPCODE":
			return buyer.getZipCode();
		case "BUYER_EMAIL":
			return buyer.getEmail();
		case "BUYER_FAXNUMBER":
			return buyer.getFaxNumber();
		case "BUYER_PHONENUMBER":
			return buyer.getPhoneNumber();
		case "BUYER_TVAINTRA":
			return buyer.getTvaIntra();
		case "BUYER_SIRET":
			return buyer.getSiret();
		default:
			if (additionalInformations != null) {
				for (final AdditionalInformation additionalInformation : additionalInformations) {
					if (exportVariable.getIdToBind().equals(additionalInformation.getId())) {
						value = additionalInformation.getValue();
						break;
					}
				}
			}
		}
		return value;
	}

	/**
	 * Gets the third part information.
	 *
	 * @param exportVariable the export variable
	 * @param thirdPart the third part
	 * @return the third part information
	 */
	private String getThirdPartInformation(final ExportVariable exportVariable, final ThirdPart thirdPart) {
		if (thirdPart == null) {
			return "";
		}
		// Third-party values are read by bind id. Only ValueInfo (raw text) and KeywordValueInfo
		// (text form) give a value; any other kind, or none, gives an empty string.
		final AValueInfo valueInfo = thirdPart.getValueInfo(exportVariable.getIdToBind());
		if (valueInfo instanceof ValueInfo) {
			return ((ValueInfo) valueInfo).getRawValue();
		}
		if (valueInfo instanceof KeywordValueInfo) {
			return ((KeywordValueInfo) valueInfo).getValueAsString();
		}
		return "";
	}

	/**
	 * Get information about data exporting.
	 *
	 * @param pVariables the variables used in the export to add the correct informations in the model
	 * @param pAccounts list of accounts object
	 * @param pBundle AcountEntryBundle object
	 * @return List<HashMap<String,Object>> list of data
	 */
	private List<HashMap<String, Object>> getVATAccounts(final List<ExportVariable> pVariables, final ArrayList<Account> pAccounts, final AccountEntryBundle pBundle) {
		return pAccounts.stream()
				.filter(a -> a instanceof VATAccount)
				.map(a -> getAccountsVariables(pVariables, a, pBundle))
				.collect(Collectors.toList());
	}

	private List<HashMap<String, Object>> getSimpleAccounts(final List<ExportVariable> pVariables, final ArrayList<Account> pAccounts, final AccountEntryBundle pBundle) {
		return pAccounts.stream()
				.filter(a -> a instanceof SimpleAccount)
				.map(a -> getAccountsVariables(pVariables, a, pBundle))
				.collect(Collectors.toList());
	}

	private List<HashMap<String, Object>> getPersonalAccounts(final List<ExportVariable> pVariables, final ArrayList<Account> pAccounts, final AccountEntryBundle pBundle) {
		return pAccounts.stream()
				.filter(a -> a instanceof PersonalAccount)
				.map(a -> getPersonalAccountsVariables(pVariables, (PersonalAccount) a, pBundle))
				.collect(Collectors.toList());
	}

	private HashMap<String, Object> getPersonalAccountsVariables(final List<ExportVariable> pVariables, final PersonalAccount pAccount, final AccountEntryBundle pBundle) {
		final HashMap<String, Object> accountVariables = new HashMap<>(getAccountsVariables(pVariables, pAccount, pBundle));
		// Adds the personal account number for PERSONAL_ACCOUNT_NUMBER variables, but only when
		// the formatted value is not blank after trimming.
		pVariables.stream().filter(p -> p.getIdToBind() != null && p.getIdToBind().equals("PERSONAL_ACCOUNT_NUMBER")).forEach(p -> {
			String value = pAccount.getPersonalAccountNumber();
			value = p.format(value, hostContext.getHostConfiguration());
			if (!value.trim().isEmpty()) {
				accountVariables.put(p.getName(), value);
			}
		});
		return accountVariables;
	}

	private HashMap<String, Object> getAccountsVariables(final List<ExportVariable> pVariables, final Account pAccount, final AccountEntryBundle pBundle) {
		final HashMap<String, Object> accountVariables = new HashMap<>();
		// Empty formatted values are never stored, so a model tests presence instead of comparing
		// with an empty string.
		for (final ExportVariable exportVariable : pVariables) {
			if (exportVariable.getIdToBind() != null) {
				if (exportVariable.getIdToBind().equals("ACCOUNT_NUMBER")) {
					final String value = exportVariable.format(pAccount.getAccountNumber(), hostContext.getHostConfiguration());
					if (!value.isEmpty()) {
						accountVariables.put(exportVariable.getName(), value);
					}
				}
				if (exportVariable.getIdToBind().equals("ACCOUNT_LABEL")) {
					final String value = exportVariable.format(pAccount.getLabel(), hostContext.getHostConfiguration());
					if (!value.isEmpty()) {
						accountVariables.put(exportVariable.getName(), value);
					}
				}
				if (exportVariable.getIdToBind().equals("ACCOUNT_ADDITIONAL_INFORMATION") && pAccount.getAdditionnalInfos() != null) {
					// Each additional information is stored under the variable name plus "_" plus
					// the information id.
					pAccount.getAdditionnalInfos().forEach(ai -> {
						final String value = exportVariable.format(ai.getValue(), hostContext.getHostConfiguration());
						if (!value.isEmpty()) {
							accountVariables.put(exportVariable.getName() + "_" + ai.getId(), value);
						}
					});
				}
			}
		}
		// Flags are stored as the string "1" and left absent when false, so they work as Mustache
		// sections.
		if ((pAccount).getIsImported()) { // attribut pour indiquer si un compte est issu d'un import
			accountVariables.put("isImported", "1");
		}

		if (pAccount instanceof ClientAccount) {
			accountVariables.put("isClient", "1");
		}

		if (pAccount instanceof SupplierAccount) {
			accountVariables.put("isSupplier", "1");
		}

		// Ajout de l'attribut référencé pour les comptes utilisés par une ligne d'une écriture exportée
		if (pBundle.getListAccountEntries().stream().anyMatch(ae -> ae.isExport() && ae.getLineAccountEntries().stream().anyMatch(l -> l.matchAccount(pAccount)))) {
			accountVariables.put("isReferenced", "1");
		}

		return accountVariables;
	}

	/**
	 * Retourne les informations de la ligne d'un compte qui n'était pas défini initialement.
	 * @param pVariables
	 * @param pAccount
	 * @param pBundle
	 * @return
	 */
	private HashMap<String, Object> getVariablesUndefinedAccount(final List<ExportVariable> pVariables, final Account pAccount, final AccountEntryBundle pBundle) {
		// A line without an account, or without an associated VAT account, contributes no account
		// values.
		if (pAccount == null) {
			return new HashMap<>();
		}
		if (pAccount instanceof PersonalAccount) {
			return getPersonalAccountsVariables(pVariables, (PersonalAccount) pAccount, pBundle);
		} else {
			return getAccountsVariables(pVariables, pAccount, pBundle);
		}
	}
}
