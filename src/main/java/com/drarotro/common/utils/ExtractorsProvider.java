/*
 * Builds the default extraction setup for new invoice templates: per-index extractor definitions,
 * the element extractors and crossing filters they look up, validation and zone rules,
 * default-value expressions and transcoding entries. Each provide method first rebuilds name-keyed
 * maps from provideElementExtractors and provideElementMerger. It then fetches parts by literal
 * name while constructing DocIndexExtractorImpl objects, so each call returns new instances. The
 * invoice list nests the VAT triplet group from getAmountGroup and varies its tail on the host's
 * branding. provideTranscodValueToTemplate only acts on a template that already holds the
 * DEVISE_INDEX or TYPEDOC_INDEX extractors built here, and it sets the currency transcoder's
 * default.
 */
package com.drarotro.common.utils;

import com.google.inject.Inject;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.ApplicationBranding;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.IElementExtractor;
import com.drarotro.easycapture.core.business.document.builder.IElementsMerger;
import com.drarotro.easycapture.core.business.document.builder.IElementsProcessor;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorDecimal;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorFullText;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorNull;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorSimpleDate;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorTextual;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductMerger;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductMergerWithNull;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductNoCollect;
import com.drarotro.easycapture.core.business.document.builder.merger.ElementsCrossingFilter;
import com.drarotro.easycapture.core.business.document.builder.merger.OnlyValueElementsMerger;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DurationConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.IndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.OperatorElement;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.RuleDateExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.RuleDecimalExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ARuleIndexZone;
import com.drarotro.easycapture.core.business.document.builder.rules.position.AlignementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.PagePositionRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ZoneDifferentRule;
import com.drarotro.easycapture.core.business.document.builder.sorter.VerticalHandicapOrdonner;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValueVarchar;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.type.DisplayState;
import com.drarotro.easycapture.core.business.document.helper.regex.RegexPatternPreConf;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueService;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.index.TypeIndexModel;
import com.drarotro.easycapture.core.template.index.display.IndexToDisplay;
import com.drarotro.module.smartengine.model.template.index.single.rules.element.DateConstants;
import com.drarotro.module.smartengine.model.template.index.single.rules.element.DurationConstants;
import com.drarotro.module.smartengine.model.template.index.single.rules.element.RuleOperators;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBExpressionRuleComparator;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBSearchConstraint;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBValidationLevel;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.OBExtractorZoneType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Instances keep only the three injected collaborators and a logger. Each public builder creates
 * new lists, maps, mergers, transcoders and most extractor objects on every call; the
 * ElementExtractorNull obtained through getInstance() is the exception.
 */
public class ExtractorsProvider {

    /**
     * Corner values of the one fixed search zone, used only by the URL_INDEX element extractor in
     * provideElementExtractors; every other element extractor gets a null zone info.
     */
    private static final int X_1 = 1000;
    private static final int Y_1 = 500;
    private static final int X_2 = 2000;
    private static final int Y_2 = 1000;

    /**
     * Used by every catch block in this class to log the failure before the same exception is
     * rethrown.
     */
    private final OBLogger logger = new OBLogger(ExtractorsProvider.class);
    /**
     * Only getRegexVATFromLanguage() is read through this instance; every other pattern used in
     * this class is a static constant of RegexPatternPreConf.
     */
    private final RegexPatternPreConf regexPatternPreConf;
    /**
     * Both factories are called on each public call with the caller's HostContext, so message
     * labels and the transcoding service are resolved for that host every time rather than cached
     * in a field.
     */
    private final IMessagesI18nFactory messagesI18nFactory;
    private final ITranscodValueServiceFactory transcodValueServiceFactory;

    /**
     * Guice constructor injection; the three references are stored as they are and used by the
     * builders below.
     */
    @Inject
    public ExtractorsProvider(IMessagesI18nFactory pMessagesI18nFactory, ITranscodValueServiceFactory pTranscodValueServiceFactory, RegexPatternPreConf pRegexPatternPreConf) {
        this.messagesI18nFactory = pMessagesI18nFactory;
        this.transcodValueServiceFactory = pTranscodValueServiceFactory;
        this.regexPatternPreConf = pRegexPatternPreConf;
    }

    /**
     * Returns a new mutable list on each call, so callers may reorder or extend it without
     * affecting later calls. Positions run 0 to 6 in list order and every key is a BEAN_ document
     * field, unlike provideIndexToDisplay, which interleaves the template index ids.
     */
    public static List<IndexToDisplay> provideEmptyIndexToDisplay() {
        List<IndexToDisplay> indexes = new ArrayList<IndexToDisplay>();
        indexes.add(new IndexToDisplay(0, "BEAN_DOCUMENTNUMBER"));
        indexes.add(new IndexToDisplay(1, "BEAN_HANDLINGDATE"));
        indexes.add(new IndexToDisplay(2, "BEAN_DOCUMENTTYPE"));
        indexes.add(new IndexToDisplay(3, "BEAN_BUYERNAME"));
        indexes.add(new IndexToDisplay(4, "BEAN_THIRDPARTNAME"));
        indexes.add(new IndexToDisplay(5, "BEAN_NBPAGE"));
        indexes.add(new IndexToDisplay(6, "BEAN_FILENAME"));
        return indexes;
    }

    /**
     * Mixes BEAN_ document fields with the index ids built by
     * provideDocIndexExtractorInvoiceIndexes and getAmountGroup, including the TRIPLET_GROUP_INDEX
     * group id next to its three member ids. The list is fixed and a new mutable copy is built on
     * each call.
     */
    public static List<IndexToDisplay> provideIndexToDisplay() {
        List<IndexToDisplay> indexes = new ArrayList<IndexToDisplay>();
        indexes.add(new IndexToDisplay(0, "BEAN_DOCUMENTNUMBER"));
        indexes.add(new IndexToDisplay(1, "BEAN_BUYERNAME"));
        indexes.add(new IndexToDisplay(2, "BEAN_HANDLINGDATE"));
        indexes.add(new IndexToDisplay(3, "BEAN_THIRDPARTNAME"));
        indexes.add(new IndexToDisplay(4, "TYPEDOC_INDEX"));
        indexes.add(new IndexToDisplay(5, "DATE_INDEX"));
        indexes.add(new IndexToDisplay(6, "DUE_DATE_INDEX"));
        indexes.add(new IndexToDisplay(7, "INVOICE_NUMBER_INDEX"));
        indexes.add(new IndexToDisplay(8, "AMOUNT_EX_VAT_INDEX"));
        indexes.add(new IndexToDisplay(9, "VAT_RATE_INDEX"));
        indexes.add(new IndexToDisplay(10, "VAT_AMOUNT_INDEX"));
        indexes.add(new IndexToDisplay(10, "TRIPLET_GROUP_INDEX"));
        indexes.add(new IndexToDisplay(11, "AMOUNT_INCLUDING_VAT_INDEX"));
        indexes.add(new IndexToDisplay(12, "DEVISE_INDEX"));
        indexes.add(new IndexToDisplay(13, "BEAN_DOCUMENTTYPE"));
        return indexes;
    }

    /**
     * All three ids are built before the branding tests in provideDocIndexExtractorInvoiceIndexes,
     * so every default invoice template carries the indexes this list names, whatever its
     * branding.
     */
    public static List<String> provideIndexToManageControlDuplicate() {
        List<String> indexes = new ArrayList<String>();
        indexes.add("DATE_INDEX");
        indexes.add("INVOICE_NUMBER_INDEX");
        indexes.add("AMOUNT_INCLUDING_VAT_INDEX");
        return indexes;
    }
    
    /**
     * Creation of the index transcod for the specific template for indexes
     * DEVISE_INDEX and TYPEDOC_INDEX present in the template given in parameter
     *
     * @param template templates of document ex.
     * @param pHostContext
     */
    public void provideTranscodValueToTemplate(Template template, HostContext pHostContext) {
        // Does nothing for a null template or one without an id, since every value saved below is
        // keyed by template.getIdString(). Both services are created per call from the given host
        // context.
        if ((template != null) && (template.getId() != null)) {

            ITranscodValueService transcodValueService = transcodValueServiceFactory.create(pHostContext);
            
            IMessagesI18n messagesI18n = messagesI18nFactory.create(pHostContext);
            
            // Typed lookup: the currency entries are written only when DEVISE_INDEX exists as a
            // DocIndexExtractorImpl, which is how the invoice builder creates it. Templates built
            // with the branding that leaves DEVISE_INDEX out skip this whole block.
            DocIndexExtractorImpl extractorDevise = template.getExtractorByIdByClass("DEVISE_INDEX", DocIndexExtractorImpl.class);
            if (null != extractorDevise) {
                // Each pattern string holds semicolon-separated alternatives in Java regex syntax;
                // (?i) makes one alternative case-insensitive, and "\\$" in the USD entry matches
                // a literal dollar sign. Every entry saved here passes null first and
                // APPLICATION_SOURCE as its single source tag.
                TranscodValue value = new TranscodValueVarchar(null, "DEVISE_INDEX", template.getIdString(), "EUR", "(?i)EUR;€;(?i)euro;(?i)euros", Collections.singletonList("APPLICATION_SOURCE"), null);
                transcodValueService.save(value);
                // EUR is saved first and its transcoded value becomes the default of the
                // extractor's transcoder. The invoice builder creates that transcoder with
                // setAllowFreeValue(false). The null check covers extractors built without a
                // transcoder, which then get no default.
                if (null != extractorDevise.getValueTranscoder()) {
                    extractorDevise.getValueTranscoder().setDefaultValue(value.getTranscodedValue());
                }
                // The remaining currencies only add mappings, so the default stays EUR. Nothing
                // here checks for entries saved by an earlier call on the same template; how a
                // repeat is handled depends on the service's save.
                transcodValueService.save(new TranscodValueVarchar(null, "DEVISE_INDEX", template.getIdString(), "USD", "\\$;(?i)dollar;(?i)USD;(?i)dollars", Collections.singletonList("APPLICATION_SOURCE"), null));
                transcodValueService.save(new TranscodValueVarchar(null, "DEVISE_INDEX", template.getIdString(), "GBP", "£;(?i)GBP;(?i)pound;(?i)pounds", Collections.singletonList("APPLICATION_SOURCE"), null));
                transcodValueService.save(new TranscodValueVarchar(null, "DEVISE_INDEX", template.getIdString(), "CHF", "(?i)CHF", Collections.singletonList("APPLICATION_SOURCE"), null));
                transcodValueService.save(new TranscodValueVarchar(null, "DEVISE_INDEX", template.getIdString(), "XPF", "(?i)XPF", Collections.singletonList("APPLICATION_SOURCE"), null));
            }
            // Unlike the currency lookup, this one is untyped and also accepts an extractor found
            // through a parent. The two transcoded values are message texts resolved for the given
            // host context, while the matching patterns are fixed multilingual word lists.
            if (null != template.getExtractorOrParentExtractorByID("TYPEDOC_INDEX")) {
                transcodValueService.save(new TranscodValueVarchar(null, "TYPEDOC_INDEX", template.getIdString(), messagesI18n.getMessage("index.template.type.value.invoice"), "(?i)facture;(?i)doit;(?i)invoice;(?i)fatura;(?i)fattura;(?i)fatura;(?i)factura;(?i)rechnung;(?i)conto", Collections.singletonList("APPLICATION_SOURCE"), null));
                transcodValueService.save(new TranscodValueVarchar(null, "TYPEDOC_INDEX", template.getIdString(), messagesI18n.getMessage("index.template.type.value.creditnote"), "(?i)avoir;(?i)facture d'avoir;(?i)facture avoir;(?i)nota di credito;(?i)nota de abono;(?i)abono;(?i)nota di accredito;(?i)nota de credito;(?i)credito;(?i)crédito;(?i)reembolso;"
                        + "(?i)stornorechnung;(?i)guthaben;(?i)Gutschrift;(?i)credit note;(?i)credit", Collections.singletonList("APPLICATION_SOURCE"), null));
            }
        }
    }

    /**
     * Creation of the documentIndexExtractors for invoice extraction
     * Instance of these extractors use by default for new templates
     *
     * @param pHostContext
     * @return the new invoice documentIndexExtractors
     */
    public List<DocIndexExtractor> provideDocIndexExtractorInvoiceIndexes(HostContext pHostContext) {

        // Created before the try block, so a failure in the factory or in getHostConfiguration()
        // is neither logged nor caught by the handler below.
        IMessagesI18n messagesI18n = messagesI18nFactory.create(pHostContext);
        // Read for the two branding tests below and passed on to getAmountGroup, which performs
        // its own branding test to size the VAT group.
        HostConfiguration hostConfiguration = pHostContext.getHostConfiguration();

        // Only unchecked exceptions can escape the try body, so the rethrow at the end compiles
        // without a throws clause (Java's precise rethrow). Callers receive the original exception
        // after it has been logged.
        try {
            // Writes the process-wide file.encoding system property on each call;
            // provideElementExtractors performs the same write again while building the element
            // extractors.
            System.setProperty("file.encoding", "UTF-8");
            
            // Fresh name-keyed maps for this call. Any get below with a name absent from them
            // yields null, and that null is passed straight into the DocIndexExtractorImpl
            // constructor.
            Map<String, IElementExtractor> elemExtractors = getElementsExtractor();
            Map<String, IElementsProcessor> merger = getElementsMerges();
            // Each merger strategy is instantiated once and shared by the extractors of this list.
            // The plain cartesian product serves most indexes, the variant with null serves
            // DATE_INDEX, and the no-collect variant serves INVOICE_NUMBER_INDEX.
            IElementsMerger cartesianProduct = new CartesianProductMerger();
            IElementsMerger cartesianProductMergerWithNull = new CartesianProductMergerWithNull();
            IElementsMerger cartesianProductNoCollect = new CartesianProductNoCollect();

            // New transcoders for this call, each set to refuse free values. The currency one
            // later receives its default from provideTranscodValueToTemplate; the document-type
            // one receives none there.
            ValueTranscoder deviseTranscoder = new ValueTranscoder();
            deviseTranscoder.setAllowFreeValue(false);
            ValueTranscoder typeDooTranscoder = new ValueTranscoder();
            typeDooTranscoder.setAllowFreeValue(false);

            //Init param valeur
            boolean removeSpace = false;
            // Named flags keep the long positional constructor calls readable. The
            // branding-specific indexes pass their negations, so !isActived, !isMandatory and
            // !isCaptured all mean false.
            boolean isActived = true;
            boolean isMandatory = true;
            boolean nonMandatory = false;
            boolean isCaptured = true;

            // A mutable ArrayList, unlike the fixed-size or immutable lists returned by the
            // supplier, client and buyer builders, so callers may add to the invoice list.
            ArrayList<DocIndexExtractor> returnList = new ArrayList<>();
            // The VAT triplet group goes first, followed by the amount including VAT, the date and
            // the invoice number extractors, which every branding receives in that order.
            returnList.add(this.getAmountGroup(hostConfiguration, messagesI18n));
            
            //Montant TTC
            returnList.add(new DocIndexExtractorImpl(
                    "AMOUNT_INCLUDING_VAT_INDEX",
                    messagesI18n.getMessage("index.template.name.amount_including_vat"),
                    elemExtractors.get("AMOUNT_INCLUDING_VAT_ELEMENT_MARKER"),
                    elemExtractors.get("DECIMAL"),
                    cartesianProduct,
                    Collections.singletonList(merger.get("Right+Down+BigBigError")),
                    removeSpace,
                    isActived, isMandatory, 0.0, DocIndexExtractorImpl.LIMIT_POSITION.AFTER,
                    DocIndexExtractor.STATE.INITIAL,
                    OBExtractorZoneType.HorizontalAndVerticalZoning,
                    DocIndexType.DECIMAL,
                    null,
                    isCaptured,
                    getCalculationRuleAmountIncludingVAT(messagesI18n),
                    getZoneRuleAmountIncludingVAT(messagesI18n),
                    null,
                    DisplayState.ALTERABLE
            ));
            
            //Date
            returnList.add(new DocIndexExtractorImpl(
                    "DATE_INDEX",
                    messagesI18n.getMessage("index.template.name.date"),
                    elemExtractors.get("DATE_ELEMENT_MARKER"),
                    elemExtractors.get("DATE_ELEMENT"),
                    cartesianProductMergerWithNull,
                    Collections.singletonList(merger.get("Right+Down+BigBigError")),
                    removeSpace,
                    isActived, isMandatory, 40.0, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                    DocIndexExtractor.STATE.INITIAL,
                    OBExtractorZoneType.HorizontalAndVerticalZoning,
                    DocIndexType.DATE,
                    null,
                    isCaptured,
                    this.getDateRuleExpressions(messagesI18n),
                    null,
                    null,
                    DisplayState.ALTERABLE
            ));
            
            //Num de facture
            returnList.add(new DocIndexExtractorImpl(
                    "INVOICE_NUMBER_INDEX",
                    messagesI18n.getMessage("index.template.name.invoice_number"),
                    elemExtractors.get("INVOICE_NUMBER_ELEMENT_MARKER"),
                    elemExtractors.get("INVOICE_NUMBER_ELEMENT"),
                    cartesianProductNoCollect,
                    Collections.singletonList(merger.get("Right+Down+VerticalHandicap")),
                    removeSpace,
                    isActived, isMandatory, 55.0, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                    DocIndexExtractor.STATE.INITIAL,
                    OBExtractorZoneType.HorizontalAndVerticalZoning,
                    DocIndexType.VARCHAR,
                    null,
                    isCaptured,
                    null,
                    null,
                    null,
                    DisplayState.ALTERABLE
            ));

            // For the branding tested here, four extra indexes are added, all inactive and
            // non-mandatory. SERVICE_INDEX, BUDGET_INDEX and PROCEDURE_INDEX also pass !isCaptured
            // and a null value extractor. BUDGET_INDEX and PROCEDURE_INDEX use EMPTY_MARKER, whose
            // word list is empty. NUM_ENGAGEMENT_INDEX stays captured and reuses the
            // invoice-number regex extractor. getBranding() must not return null, or the equals
            // call throws a NullPointerException.
            if (hostConfiguration.getBranding().equals(ApplicationBranding.BERGERLEVRAULT)) {
                /* Service */
                returnList.add(new DocIndexExtractorImpl(
                        "SERVICE_INDEX",
                        messagesI18n.getMessage("index.template.name.service_index"),
                        elemExtractors.get("SERVICE_INDEX_ELEMENT_MARKER"),
                        null,
                        cartesianProduct,
                        Collections.singletonList(merger.get("Right+Down+BigBigError")),
                        removeSpace,
                        !isActived, !isMandatory, 0.0, DocIndexExtractorImpl.LIMIT_POSITION.AFTER,
                        DocIndexExtractor.STATE.INITIAL,
                        OBExtractorZoneType.HorizontalAndVerticalZoning,
                        DocIndexType.VARCHAR,
                        null,
                        !isCaptured,
                        null,
                        null,
                        null,
                        DisplayState.ALTERABLE
                ));
                /* Num eng*/
                returnList.add(new DocIndexExtractorImpl(
                        "NUM_ENGAGEMENT_INDEX",
                        messagesI18n.getMessage("index.template.name.num_engagement"),
                        elemExtractors.get("NUM_ENGAGEMENT_ELEMENT_MARKER"),
                        elemExtractors.get("INVOICE_NUMBER_ELEMENT"),
                        cartesianProduct,
                        Collections.singletonList(merger.get("Right+Down+BigBigError")),
                        removeSpace,
                        !isActived, !isMandatory, 0.0, DocIndexExtractorImpl.LIMIT_POSITION.AFTER,
                        DocIndexExtractor.STATE.INITIAL,
                        OBExtractorZoneType.HorizontalAndVerticalZoning,
                        DocIndexType.VARCHAR,
                        null,
                        isCaptured,
                        null,
                        null,
                        null,
                        DisplayState.ALTERABLE
                ));

                /* Budget */
                returnList.add(new DocIndexExtractorImpl(
                        "BUDGET_INDEX",
                        messagesI18n.getMessage("index.template.name.budget"),
                        elemExtractors.get("EMPTY_MARKER"),
                        null,
                        cartesianProduct,
                        Collections.singletonList(merger.get("Right+Down+BigBigError")),
                        removeSpace,
                        !isActived, !isMandatory, 0.0, DocIndexExtractorImpl.LIMIT_POSITION.AFTER,
                        DocIndexExtractor.STATE.INITIAL,
                        OBExtractorZoneType.HorizontalAndVerticalZoning,
                        DocIndexType.VARCHAR,
                        null,
                        !isCaptured,
                        null,
                        null,
                        null,
                        DisplayState.ALTERABLE
                ));

                /* Procedure */
                returnList.add(new DocIndexExtractorImpl(
                        "PROCEDURE_INDEX",
                        messagesI18n.getMessage("index.template.name.procedure"),
                        elemExtractors.get("EMPTY_MARKER"),
                        null,
                        cartesianProduct,
                        Collections.singletonList(merger.get("Right+Down+BigBigError")),
                        removeSpace,
                        !isActived, !isMandatory, 0.0, DocIndexExtractorImpl.LIMIT_POSITION.AFTER,
                        DocIndexExtractor.STATE.INITIAL,
                        OBExtractorZoneType.HorizontalAndVerticalZoning,
                        DocIndexType.VARCHAR,
                        null,
                        !isCaptured,
                        null,
                        null,
                        null,
                        DisplayState.ALTERABLE
                ));
            }

            // Exactly the complement of the previous test, so each call takes one of the two
            // blocks. Here currency, document type and due date are added as active and mandatory,
            // and currency and type carry the transcoders created above. DUE_DATE_INDEX alone uses
            // HorizontalZoning, and it has a date rule, a zone rule and a default expression tied
            // to DATE_INDEX.
            if (!hostConfiguration.getBranding().equals(ApplicationBranding.BERGERLEVRAULT)) {
                //Devise
                returnList.add(new DocIndexExtractorImpl(
                        "DEVISE_INDEX",
                        messagesI18n.getMessage("index.template.name.currency"),
                        elemExtractors.get("DEVISE_INDEX_ELEMENT_MARKER"),
                        elemExtractors.get("DEVISE_INDEX_ELEMENT"),
                        cartesianProduct,
                        Collections.singletonList(merger.get("Right+Down+BigBigError")),
                        removeSpace,
                        isActived, isMandatory, 0.0, DocIndexExtractorImpl.LIMIT_POSITION.AFTER,
                        DocIndexExtractor.STATE.INITIAL,
                        OBExtractorZoneType.HorizontalAndVerticalZoning,
                        DocIndexType.VARCHAR,
                        deviseTranscoder,
                        isCaptured,
                        null,
                        null,
                        null,
                        DisplayState.ALTERABLE
                ));

        //type de document
                returnList.add(new DocIndexExtractorImpl(
                        "TYPEDOC_INDEX",
                        messagesI18n.getMessage("index.template.name.typedoc"),
                        elemExtractors.get("TYPEDOC_INDEX_ELEMENT_MARKER"),
                        elemExtractors.get("TYPEDOC_INDEX_ELEMENT"),
                        cartesianProduct,
                        Collections.singletonList(merger.get("Right+Down+BigBigError")),
                        removeSpace,
                        isActived, isMandatory, 50.0, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                        DocIndexExtractor.STATE.INITIAL,
                        OBExtractorZoneType.HorizontalAndVerticalZoning,
                        DocIndexType.VARCHAR,
                        typeDooTranscoder,
                        isCaptured,
                        null,
                        null,
                        null,
                        DisplayState.ALTERABLE
                ));

                // Date d'echeance
                returnList.add(new DocIndexExtractorImpl(
                        "DUE_DATE_INDEX",
                        messagesI18n.getMessage("index.template.name.due_date"),
                        elemExtractors.get("DUE_DATE_ELEMENT_MARKER"),
                        elemExtractors.get("DATE_ELEMENT"),
                        cartesianProduct,
                        Collections.singletonList(merger.get("Right+Down+BigBigError")),
                        removeSpace,
                        isActived, isMandatory, 95.0, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                        DocIndexExtractor.STATE.INITIAL,
                        OBExtractorZoneType.HorizontalZoning,
                        DocIndexType.DATE,
                        null,
                        isCaptured,
                        getDueDateRuleExpression(messagesI18n),
                        getZoneRuleDueDate(messagesI18n),
                        this.getDefaultValueDueDate(messagesI18n),
                        DisplayState.ALTERABLE
                ));
            }
            // Example: for the branding tested above the list holds 1 group + 3 common + 4
            // optional = 8 entries; for any other branding it holds 1 + 3 + 3 = 7.
            return returnList;
        } catch (Exception ex) {
            // Logs and then rethrows the same exception object, so callers still see the original
            // type and stack trace.
            this.logger.error("Enable to build default templates invoice extractors", ex);
            throw ex;
        }
    }

    /**
     * Creation of the documentIndexExtractors for supplier extraction Instance
     * of this extractors use by default for new template
     *
     * @param pHostContext
     * @return the new documentIndexExtractors
     */
    public List<DocIndexExtractor> provideDocIndexExtractorSupplierIdentifier(HostContext pHostContext) {
        // The whole body, including the factory call, sits inside the try, so any unchecked
        // failure here is logged before it propagates to the caller.
        try {

            IMessagesI18n messagesI18n = messagesI18nFactory.create(pHostContext);
            
            // Rebuilt on each call as in the invoice builder, so PHONE_INDEX and FAX_INDEX receive
            // the same PHONE_NUMBER object from this one map.
            Map<String, IElementExtractor> elemExtractors = getElementsExtractor();
            Map<String, IElementsProcessor> merger = getElementsMerges();
            // Only two merger strategies are needed. Marker-plus-value indexes use the cartesian
            // product with one crossing filter. MAIL, SIRET and KEYWORD have ElementExtractorNull
            // as marker, the only-value merger and a null processor list.
            IElementsMerger cartesianProduct = new CartesianProductMerger();
            IElementsMerger onlyValueMerger = new OnlyValueElementsMerger();
            //Init param valeur
            boolean isActivated = true;
            // All six supplier indexes are active, captured and non-mandatory; only KEYWORD_INDEX
            // passes !removeSpace, that is true.
            boolean nonMandatory = false;
            boolean isCaptured = true;
            boolean removeSpace = false;
            // Arrays.asList returns a fixed-size list: callers may replace elements, but add or
            // remove throws UnsupportedOperationException. The order is phone, fax, VAT number,
            // mail, SIRET, keyword. KEYWORD_INDEX gets a new ElementExtractorFullText instead of a
            // map entry. FAX_INDEX alone uses the Right+SmallError filter, and VAT_NUMBER_INDEX
            // takes VAT_AMOUNT_ELEMENT_MARKER as its marker.
            return Arrays.asList(
                    new DocIndexExtractorImpl("PHONE_INDEX",
                            messagesI18n.getMessage("index.template.tiers.phone"),
                            elemExtractors.get("PHONE_ELEMENT_MARKER"),
                            elemExtractors.get("PHONE_NUMBER"),
                            cartesianProduct,
                            Collections.singletonList(merger.get("Right+Left+BigError")),
                            removeSpace,
                            isActivated, nonMandatory, 40.0, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                            DocIndexExtractor.STATE.INITIAL,
                            OBExtractorZoneType.HorizontalAndVerticalZoning,
                            DocIndexType.VARCHAR,
                            null,
                            isCaptured,
                            null,
                            null,
                            null,
                            DisplayState.ALTERABLE
                    ),
                    new DocIndexExtractorImpl("FAX_INDEX",
                            messagesI18n.getMessage("index.template.tiers.fax"),
                            elemExtractors.get("FAX_ELEMENT_MARKER"),
                            elemExtractors.get("PHONE_NUMBER"),
                            cartesianProduct,
                            Collections.singletonList(merger.get("Right+SmallError")),
                            removeSpace,
                            isActivated, nonMandatory, 40.0, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                            DocIndexExtractor.STATE.INITIAL,
                            OBExtractorZoneType.HorizontalAndVerticalZoning,
                            DocIndexType.VARCHAR,
                            null,
                            isCaptured,
                            null,
                            null,
                            null,
                            DisplayState.ALTERABLE
                    ),
                    new DocIndexExtractorImpl("VAT_NUMBER_INDEX",
                            messagesI18n.getMessage("index.template.tiers.vat_number"),
                            elemExtractors.get("VAT_AMOUNT_ELEMENT_MARKER"),
                            elemExtractors.get("VAT_NUMBER"),
                            cartesianProduct,
                            Collections.singletonList(merger.get("Right+Down+SmallError")),
                            removeSpace,
                            isActivated, nonMandatory, 100.0, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                            DocIndexExtractor.STATE.INITIAL,
                            OBExtractorZoneType.HorizontalAndVerticalZoning,
                            DocIndexType.VARCHAR,
                            null,
                            isCaptured,
                            null,
                            null,
                            null,
                            DisplayState.ALTERABLE
                    ),
                    new DocIndexExtractorImpl("MAIL_INDEX",
                            messagesI18n.getMessage("index.template.tiers.mail"),
                            ElementExtractorNull.getInstance(),
                            elemExtractors.get("MAIL_ELEMENT"),
                            onlyValueMerger,
                            null,
                            removeSpace,
                            isActivated, nonMandatory, 40.0, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                            DocIndexExtractor.STATE.INITIAL,
                            OBExtractorZoneType.HorizontalAndVerticalZoning,
                            DocIndexType.VARCHAR,
                            null,
                            isCaptured,
                            null,
                            null,
                            null,
                            DisplayState.ALTERABLE
                    ),
                    new DocIndexExtractorImpl("SIRET_INDEX",
                            messagesI18n.getMessage("index.template.tiers.siret"),
                            ElementExtractorNull.getInstance(),
                            elemExtractors.get("SIRET_INDEX"),
                            onlyValueMerger,
                            null,
                            removeSpace,
                            isActivated, nonMandatory, 100.0, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                            DocIndexExtractor.STATE.INITIAL,
                            OBExtractorZoneType.HorizontalAndVerticalZoning,
                            DocIndexType.VARCHAR,
                            null,
                            isCaptured,
                            null,
                            null,
                            null,
                            DisplayState.ALTERABLE
                    ),
                    new DocIndexExtractorImpl("KEYWORD_INDEX",
                            messagesI18n.getMessage("index.template.tiers.keyword"),
                            ElementExtractorNull.getInstance(),
                            new ElementExtractorFullText("index.template.tiers.keyword", null),
                            onlyValueMerger,
                            null,
                            !removeSpace,
                            isActivated, nonMandatory, 100.0, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                            DocIndexExtractor.STATE.INITIAL,
                            OBExtractorZoneType.HorizontalAndVerticalZoning,
                            DocIndexType.KEYWORD,
                            null,
                            isCaptured,
                            null,
                            null,
                            null,
                            DisplayState.ALTERABLE
                    )
            );
        } catch (Exception ex) {
            // Logs and rethrows the same exception, as in the invoice builder.
            this.logger.error("Enable to build default template supplier extractors", ex);
            throw ex;
        }
    }

    /**
     * Creation of the documentIndexExtractors for client extraction Instance of
     * this extractors use by default for new template
     *
     * @param pHostContext
     * @return the new documentIndexExtractors
     */
    public List<DocIndexExtractor> provideDocIndexExtractorClientIdentifier(HostContext pHostContext) {
        // Builds a single KEYWORD_INDEX extractor with the same arguments as the last supplier
        // entry. It is a separate DocIndexExtractorImpl instance, so client and supplier templates
        // do not share that object.
        try {

            IMessagesI18n messagesI18n = messagesI18nFactory.create(pHostContext);
            
            boolean isActivated = true;
            boolean nonMandatory = false;
            boolean isCaptured = true;
            boolean removeSpace = false;
            // No element map is built here, because the only index needs neither a marker nor a
            // value extractor from it.
            IElementsMerger onlyValueMerger = new OnlyValueElementsMerger();

            // List.of returns an unmodifiable list, so a caller that needs to add client indexes
            // must copy it first.
            return List.of(
                    new DocIndexExtractorImpl("KEYWORD_INDEX",
                            messagesI18n.getMessage("index.template.tiers.keyword"),
                            ElementExtractorNull.getInstance(),
                            new ElementExtractorFullText("index.template.tiers.keyword", null),
                            onlyValueMerger,
                            null,
                            !removeSpace,
                            isActivated, nonMandatory, 100.0, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                            DocIndexExtractor.STATE.INITIAL,
                            OBExtractorZoneType.HorizontalAndVerticalZoning,
                            DocIndexType.KEYWORD,
                            null,
                            isCaptured,
                            null,
                            null,
                            null,
                            DisplayState.ALTERABLE
                    )
            );
        } catch (Exception ex) {
            // Logs and rethrows the same exception unchanged.
            this.logger.error("Enable to build default template client extractors", ex);
            throw ex;
        }
    }

    /**
     * Creation of the documentIndexExtractors for buyer extraction Instance of
     * this extractors use by default for new templates
     *
     * @param pHostContext
     * @return the new documentIndexExtractors
     */
    public List<DocIndexExtractor> provideDocIndexExtractorBuyerIdentifier(HostContext pHostContext) {
        // URL_INDEX is the only buyer index: it has no marker and uses the only-value merger with
        // the URL_INDEX element extractor. That extractor matches the CORPORATE_NAME_INDEX pattern
        // and is the only one confined to the fixed zone built from X_1 to Y_2.
        try {
            IMessagesI18n messagesI18n = messagesI18nFactory.create(pHostContext);
            
            Map<String, IElementExtractor> elemExtractors = getElementsExtractor();
            IElementsMerger onlyValueMerger = new OnlyValueElementsMerger();
            //Init param
            boolean isActivated = true;
            boolean nonMandatory = false;
            boolean isCaptured = true;
            boolean removeSpace = false;
            // Collections.singletonList is immutable, so like the client list it cannot be
            // extended in place.
            return Collections.singletonList(new DocIndexExtractorImpl("URL_INDEX",
                    messagesI18n.getMessage("index.template.buyer.name"),
                    ElementExtractorNull.getInstance(),
                    elemExtractors.get("URL_INDEX"),
                    onlyValueMerger,
                    null,
                    removeSpace,
                    isActivated, nonMandatory, 40.0, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                    DocIndexExtractor.STATE.INITIAL,
                    OBExtractorZoneType.HorizontalAndVerticalZoning,
                    DocIndexType.VARCHAR,
                    null,
                    isCaptured,
                    null,
                    null,
                    null,
                    DisplayState.ALTERABLE
            )
            );
        } catch (Exception ex) {
            // Logs and rethrows the same exception unchanged.
            this.logger.error("Enable to build default template buyer extractors", ex);
            throw ex;
        }
    }

    /**
     * Retourne la liste des extractors et leurs noms
     */

    private Map<String, IElementExtractor> getElementsExtractor() {
        // Insertion-ordered map from getName() to extractor. Lookups in this class use literal
        // names such as "DECIMAL", so an entry is found only if getName() returns exactly that
        // string. If two extractors reported the same name, put would keep the later one.
        Map<String, IElementExtractor> res = new LinkedHashMap<>();
        for (IElementExtractor elem : provideElementExtractors()) {
            res.put(elem.getName(), elem);
        }
        return res;
    }

    /**
     * Retourne la liste des extractors d'elements
     */
    private List<IElementExtractor> provideElementExtractors() {
        // Filled in a fixed order that carries over to the LinkedHashMap built by
        // getElementsExtractor.
        List<IElementExtractor> res = new LinkedList<>();
        try {
            // Same process-wide property write as in the invoice builder, repeated on every call.
            System.setProperty("file.encoding", "UTF-8");
            // A null zone info goes to every extractor except URL_INDEX; the second info object is
            // set to ZoneFixe with the rectangle made from the four class constants.
            ZoneExtractorInfo zoneExtractorInfo = null;
            ZoneExtractorInfo topRightExtractorInfo = new ZoneExtractorInfo();
            topRightExtractorInfo.setZone(new Rectangle(X_1, Y_1, X_2, Y_2));
            topRightExtractorInfo.setZoneType(OBExtractorZoneType.ZoneFixe);
            // PHONE_NUMBER is the value extractor of both PHONE_INDEX and FAX_INDEX; VAT_NUMBER
            // serves VAT_NUMBER_INDEX.
            res.add(new ElementExtractorRegex("PHONE_NUMBER", RegexPatternPreConf.PHONE_NUMBER_REGEXPS, zoneExtractorInfo));
            res.add(new ElementExtractorRegex("VAT_NUMBER", RegexPatternPreConf.VAT_NUMBER_REGEXPS, zoneExtractorInfo));
            // DECIMAL is the value extractor of AMOUNT_INCLUDING_VAT_INDEX, AMOUNT_EX_VAT_INDEX
            // and VAT_AMOUNT_INDEX. VAT_RATE_INDEX instead uses VAT_RATE_PATTERN, whose regex
            // comes from the injected configuration rather than a static constant.
            res.add(new ElementExtractorDecimal("DECIMAL", RegexPatternPreConf.DECIMAL_CAPT, zoneExtractorInfo));
            res.add(new ElementExtractorDecimal("VAT_RATE_PATTERN", regexPatternPreConf.getRegexVATFromLanguage(), zoneExtractorInfo));
            // Built with the fr-FR locale tag, false and the static date format patterns; it is
            // the value extractor of both DATE_INDEX and DUE_DATE_INDEX.
            res.add(new ElementExtractorSimpleDate("DATE_ELEMENT", "fr-FR", zoneExtractorInfo, false, RegexPatternPreConf.DATE_FORMAT_REGEXPS));
            // Built with an empty word list and no second list; it is the marker of BUDGET_INDEX
            // and PROCEDURE_INDEX.
            res.add(new ElementExtractorTextual("EMPTY_MARKER", new ArrayList<String>(), null, zoneExtractorInfo));
            // Textual markers take a name, a word list, a second list or null, and the zone info.
            // The phone words mix French, English, German and Italian forms.
            res.add(new ElementExtractorTextual(
                    "PHONE_ELEMENT_MARKER",
                    Arrays.asList("Tél.", "Téléphone", "un appel", "tel", "Tél", "Tel.",
                            "Phone",
                            "appel",
                            "Telefon", "Telefono",
                            "tel", "telephone", "telephone no", "telephone number", "tel no"
                    ),
                    null, zoneExtractorInfo));
            // Marker of FAX_INDEX only.
            res.add(new ElementExtractorTextual(
                    "FAX_ELEMENT_MARKER",
                    Arrays.asList("Fax", "télécopie", "faxen", "telefax"),
                    null, zoneExtractorInfo));
            // The service and engagement markers are referenced only from the branding-specific
            // block of the invoice builder.
            res.add(new ElementExtractorTextual(
                    "SERVICE_INDEX_ELEMENT_MARKER",
                    Arrays.asList("service", "code service", "service exécutant", "service destinataire"),
                    null, zoneExtractorInfo));
            res.add(new ElementExtractorTextual(
                    "NUM_ENGAGEMENT_ELEMENT_MARKER",
                    Arrays.asList("numéro engagement", "numéro bon de commande", "numéro BDC", "mouvement", "procédure", "num engagement", "num bon de commande", "num BDC", "n° engagement", "n° bon de commande", "n° BDC", "N° engagement", "N° bon de commande", "N° BDC"),
                    null, zoneExtractorInfo));
            // Marker of DATE_INDEX. Beside full labels, the list includes very short words such as
            // "du", "le " and "del", covering French, Italian, German, Spanish, English and
            // Portuguese.
            res.add(new ElementExtractorTextual(
                    "DATE_ELEMENT_MARKER",
                    Arrays.asList("Date", ", le", "du", "Date :", "le ", "Date:", "Facture", "Date de la facture", "Date de facture", "Date facture:",
                            "data", "data documento", "data fattura", "del", "fattura", "datum", "den", "fakturadatum", "invoice date", "rech datum", "rechnungs datum", "rechnungsdatum", "vom", "einsatzdatum",
                            "Emision", "Fech", "Fecha", "Fecha factura",
                            "invdate", "invoice date", "invoice datetaxpoint", "POINTDATE", "taxdate", "taxpoint", "taxpointdate",
                            "dt fatura", "Data da fatura", "data documento", "data do documento"
                    ),
                    null, zoneExtractorInfo));
            // Marker of DUE_DATE_INDEX only; its words are payment-term and due-date labels in
            // several languages.
            res.add(new ElementExtractorTextual(
                    "DUE_DATE_ELEMENT_MARKER",
                    Arrays.asList(
                            "réglement le", "somme à payer le", "reçu le",
                            "Date d'échéance", "Echéance de paiement", "Echéance", "avant le :",
                            "jours le", "LCR au", "pour le", "Payée par :",
                            "échéance au", "au plus tard",
                            "condizioni di pagamento", "data dovuta", "dovuta",
                            "pagamento", "scadenza", "scadenze", "scad.", "pagamento",
                            "fällig", "fàllig", "fallig",
                            "leistungszeitraum",
                            "due date", "terms of payment",
                            "fecha de vencimiento",
                            "ultimo dia dia pago", "suspension a partir del", "periodo facturacion", "payment terms", "Data de Vencimento", "Condições de Pagamento", "Termos de Pagamento"
                    ),
                    null, zoneExtractorInfo));
            // Marker of INVOICE_NUMBER_INDEX. Beside the long multilingual label list, it takes a
            // second list of terms such as date, TVA, Client and Commande. The VAT rate, VAT
            // amount and amount-including-VAT markers also take such second lists.
            res.add(new ElementExtractorTextual(
                    "INVOICE_NUMBER_ELEMENT_MARKER",
                    Arrays.asList(
                            "Numero", "Numéro", "N° document", "N° de document", "document n°",
                            "facture", "Facture n°", "Facture N°", "FACTURE N° :", "FACTURE", "N° de Facture", "N° facture", "FACTURE N°", "N° de facture", "Facture - N°", "Facture", "Facture", "Facture numéro", "facture:", "FACTURE:", "FACTURE :", "n° de facture", "Numéro de facture", "facture client n°",
                            "documento", "documento n", "documento no", "estratto", "fattura", "fattura n", "n°documento", "n° documento", "nodocumento", "ndocumento", "num doc", "number", "numero del documento", "numero documento", "numero fattura",
                            "belege nr", "belegenr", "belegnr", "beleg nr", "belegnummer", "beleg nummer", "dokumentnummer", "dokument nummer", "nummer", "nummerdatum", "nummer datum", "rechgnr", "rechg nr", "rechnr", "rech nr", "rechnung", "rechnungnr", "rechnungsnr", "rechnung nr", "rechnungnummer", "rechnung-nummer", "rechnung nummer", "rechnungsnr", "rechnungs nr", "rechnungsnummer", "rechnungs nummer", "projektnummer",
                            "factura", "no doc", "no factura", "nodefactura", "numero factura", "facture n°", "factura de venta",
                            "Número", "document", "document no", "document number", "inv", "inv no", "invoice", "invoice no", "invoice number", "nvoce", "reference number",
                            "Documento Numero",
                            "Fat", "Fat Nº", "Fatura", "Fatura Nº", "Fatura Número", "Número de Referência",
                            "Fact.", "Debit note", "fécture", "FA CTUR E", "No.Fact."
                    ),
                    Arrays.asList("date", "Adresse", "TVA", "Tél", "Fax", "SIRET", "Client", "Commande", "Devis", "BL", "BC", "Livraison", "Compte", "Contrat", "Adherent"),
                    zoneExtractorInfo));
            // Marker of DEVISE_INDEX only; its words are mostly amount and total labels.
            res.add(new ElementExtractorTextual("DEVISE_INDEX_ELEMENT_MARKER", Arrays.asList("Montant", "Devise", "Facture en", "Document en",
                    "Total", "dummy", "währung", "wahrung", "rechnungsbetrag in", "rechnungsbetrag gesamt in", "bonus in", "mehrwertsteuer in",
                    "Total", "Total fatura"),
                    null, zoneExtractorInfo));

            // Built with an empty word list; it is the marker of TYPEDOC_INDEX.
            res.add(new ElementExtractorTextual("TYPEDOC_INDEX_ELEMENT_MARKER", new ArrayList<String>(), null, zoneExtractorInfo));
            // The regex value extractors take static pattern constants; INVOICE_NUMBER_ELEMENT
            // also serves NUM_ENGAGEMENT_INDEX.
            res.add(new ElementExtractorRegex("INVOICE_NUMBER_ELEMENT", RegexPatternPreConf.INVOICE_NUMBER_REGEXPS, zoneExtractorInfo));
            res.add(new ElementExtractorRegex("DEVISE_INDEX_ELEMENT", RegexPatternPreConf.DEVISE_REGEX, zoneExtractorInfo));
            res.add(new ElementExtractorRegex("TYPEDOC_INDEX_ELEMENT", RegexPatternPreConf.TYPEDOC_REGEX, zoneExtractorInfo));
            res.add(new ElementExtractorRegex("URL_ELEMENT", RegexPatternPreConf.URL_REGEX, zoneExtractorInfo));
            res.add(new ElementExtractorRegex("MAIL_ELEMENT", RegexPatternPreConf.MAIL_REGEX, zoneExtractorInfo));
            // SIRET_INDEX and URL_INDEX are element names equal to the index ids that use them, so
            // the supplier and buyer builders look them up by those ids.
            res.add(new ElementExtractorRegex("SIRET_INDEX", RegexPatternPreConf.SIRET_REGEX, zoneExtractorInfo));
            // The only element extractor given the ZoneFixe zone info instead of null.
            res.add(new ElementExtractorRegex("URL_INDEX", RegexPatternPreConf.CORPORATE_NAME_INDEX, topRightExtractorInfo));
            // Marker of AMOUNT_EX_VAT_INDEX inside the VAT group; the list ranges from short forms
            // such as "HT" to multilingual subtotal labels.
            res.add(new ElementExtractorTextual(
                    "AMOUNT_EX_VAT_ELEMENT_MARKER",
                    Arrays.asList(
                            "HT", "H.T", "Hors taxes", "Hors TVA", "Hors T.V.A", "Hors T V A", "Hors TTC", "Hors T.T.C", "Total HT", "Base TVA", "Base T.V.A", "Bases TVA", "Bases T.V.A", "Sous-total", "Sous total", "NET H.T.", "Montant",
                            "debito", "imponibile", "importo netto", "totale imponibile", "vsdebito",
                            "rechnungsbetrag", "rechnungsbetrag netto", "gesamt netto", "gesamtnetto", "gesamtpreis", "gesamt preis", "netto", "nettobetrag", "netto betrag", "nettoentgelt", "netto entgelt", "nettopreis", "netto preis", "nettosumme", "netto summe", "nettowarenwert", "netto warenwert", "steuerpfl betrag", "steurerpflichtigerbetrag", "steurerpflichtiger betrag", "summe", "summeposition", "summe position", "warenwert", "Zwischensumme", "Zwischen summe", "steuer basis",
                            "gesamt", "totale netto",
                            "base", "basedeiva", "base imponible", "bases", "imponible", "imposable", "liquid", "liquido", "netto", "subtotal", "suma", "totalbase", "b. imponibile",
                            "antes de impuesto",
                            "amount", "goods", "goods amount", "goods total", "goods value", "net", "net amount", "net cost", "nett", "nett goods", "net total", "net value", "sale amount", "sub", "subtotal", "sub-total", "sub total", "total", "total exvat", "total goods", "total net", "totals", "value", "amount excl. vat",
                            "Montante", "Mercadorias", "Quantidade de Mercadoria", "Total de mercadoria", "Valor da mercadoria", "líquido", "Valor Líquido", "Custo líquido", "Total líquido", "Valor líquido", "Valor da venda", "Sub", "Sutotal", "Sub-Total", "Total", "Total sem IVA", "Total de mercadoria", "Total Líquido", "Totais", "Valor"
                    ),
                    null, zoneExtractorInfo));
            // The VAT rate and VAT amount markers share many words, such as TVA, IVA, mwst and
            // vat, and both pass List.of("Intra") as their second list.
            res.add(new ElementExtractorTextual(
                    "VAT_RATE_ELEMENT_MARKER",
                    Arrays.asList(
                            "Taux TVA", "Taux de TVA", "CT Taux", "Taux", "Taxe", "TVA", "T.V.A", "T VA", "T VA", "TV A", "T V A",
                            "codice IVA", "IVA", "percentuale", "percentuale IVA",
                            "ausgangssteuer", "mehrwertsteuer", "mehrwertsteuersatz", "mwst", "mwst.", "steuer", "umsatzsteuer", "ust", "zzgl", "zuzüglich",
                            "impost", "impuesto", "iva", "porc", "porcentaje", "tasa", "taxa", "tipo", "tipolva", "i.v.a",
                            "tasso iva",
                            "analysis", "rate", "vat", "vat rate", "%", "Análise", "taxa", "IVA", "Taxa de IVA"
                    ),
                    List.of("Intra"), zoneExtractorInfo));
            // Marker of VAT_AMOUNT_INDEX in the VAT group and also of VAT_NUMBER_INDEX in the
            // supplier list.
            res.add(new ElementExtractorTextual(
                    "VAT_AMOUNT_ELEMENT_MARKER",
                    Arrays.asList(
                            "TVA", "T.V.A", "TAXE", "T VA", "T VA", "TV A", "T V A", "Montant",
                            "importo IVA", "imposta", "RL", "tot IVA", "totale IVA",
                            "ausgangssteuer",
                            "mehrwertsteuer", "mwst", "mwst.", "summeust",
                            "umsatzsteuer", "ust",
                            "vat", "v.a.t", "zzgl", "zuzüglich",
                            "steuer", "steuern gesamt",
                            "cuota", "cuotas", "importelva", "impost", "impuesto", "iva", "i.v.a", "totaliva", "total iva", "monto iva",
                            "tax", "total tax", "total vat", "total vat amount", "vat", "vat amount", "vat due", "vat total", "vat value",
                            "Imposto", "Total de imposto", "Total IVA", "Total Montante IVA", "IVA", "Montante IVA", "Iva devido", "Total IVA", "Valor do IVA"
                    ),
                    List.of("Intra"), zoneExtractorInfo));
            // Marker of AMOUNT_INCLUDING_VAT_INDEX. Its second list includes HT, TVA, date and "
            // fees" with a leading space.
            res.add(new ElementExtractorTextual(
                    "AMOUNT_INCLUDING_VAT_ELEMENT_MARKER",
                    Arrays.asList(
                            "Total TTC", "Total T.T.C", "Toutes taxes comprises", "Total",
                            "A payer", "à payer", "à regler", "a payer", "Somme prélevée",
                            "debito", "importo", "importo totale", "netto a pagare", "totale documento", "totale fattura", "vsdebito",
                            "bruttobetrag", "endbetrag", "endsumme", "gesamt", "gesamtbetrag", "gesamtsumme", "rechnungsbetrag", "rechnungsbetrag gesamt", "rechnungsendwert", "rechnungssumme", "summe", "brutto", "summe netto",
                            "pagar", "total", "totalapagar", "total a pagar", "totaleuros", "total euros", "total factura", "totalfactura",
                            "amount", "amount due", "amount payable", "balance", "balance due", "due", "grand total", "gross", "invoice total", "invoice value", "now due", "payable", "total", "total amount", "total due", "total incl vat", "total invoice", "total payable", "total value",
                            "Valor devido", "Quantidade pagável", "Balanço", "Saldo em Dívida", "Dívida", "Total geral", "Bruto", "Total da fatura", "Valor da fatura", "Dívida atual", "A pagar", "Total", "Valor total", "Total em dívida", "Total com IVA", "Total da Fatura", "Total a Pagar", "Valor Total",
                            "Total VAT inc", "A reporter",
                            "Montant en euro", "Montant TTC", "Somme TTC", "Grand total"
                    ),
                    Arrays.asList("HT", "before", "date", "TVA", "Heure", "T.V.A", "majoré", " fees"), zoneExtractorInfo));
            // The list is returned only if every constructor above succeeded, so a partial list
            // never reaches getElementsExtractor.
            return res;
        } catch (Exception ex) {
            // Logs the failing construction and rethrows it, so the calling builder's own catch
            // logs it again.
            this.logger.error("An elements extractor can't be build", ex);
            throw ex;
        }
    }

    /**
     * Returns the mergers present in the application keyed by their name
     *
     * @return : merger
     */
    private Map<String, IElementsProcessor> getElementsMerges() {
        // Same name-keyed pattern as getElementsExtractor: merger.get(name) returns null for any
        // name that provideElementMerger does not build.
        Map<String, IElementsProcessor> res = new LinkedHashMap<>();
        for (IElementsProcessor elem : provideElementMerger()) {
            res.put(elem.getName(), elem);
        }
        return res;
    }

    /**
     * Returns the elements processors list present in the application
     *
     * @return : List of processors
     */
    private List<IElementsProcessor> provideElementMerger() {
        // Each ElementsCrossingFilter gets a name and an integer. Only Right+Down+VerticalHandicap
        // adds a VerticalHandicapOrdonner built with 0.2, and it is the processor of
        // INVOICE_NUMBER_INDEX.
        try {
            // Arrays.asList yields a fixed-size list that getElementsMerges only iterates.
            return Arrays.asList(
                    new ElementsCrossingFilter("Right+Left+BigError", 3),
                    new ElementsCrossingFilter("Right+Down+BigError", 10),
                    new ElementsCrossingFilter("Right+SmallError", 2),
                    new ElementsCrossingFilter("Right+Down+BigBigError", 10),
                    new ElementsCrossingFilter("Right+Down+SmallError", 10),
                    new ElementsCrossingFilter("Right+Down+VerticalHandicap", 10, new VerticalHandicapOrdonner(0.2d))
            );
        } catch (Exception ex) {
            // Logs and rethrows the same exception unchanged.
            this.logger.error("An indexes extractor can't be build", ex);
            throw ex;
        }
    }

    /**
     * Zone rules of AMOUNT_EX_VAT_INDEX: an alignment rule against VAT_AMOUNT_INDEX and a page
     * position rule against VAT_RATE_INDEX and VAT_AMOUNT_INDEX, both with false as last argument.
     * The targets are plain index ids, so they must match the ids built in getAmountGroup.
     */
    private List<ARuleIndexZone> getZoneRuleExcludVAT(IMessagesI18n messagesI18n) {
        ArrayList<ARuleIndexZone> rules = new ArrayList<ARuleIndexZone>();
        rules.add(new AlignementRule(messagesI18n.getMessage("index.rule.subamount.alignment"), "AMOUNT_EX_VAT_INDEX", Collections.singletonList(new IndexElement("VAT_AMOUNT_INDEX")), false));
        rules.add(new PagePositionRule(messagesI18n.getMessage("index.rule.page.constraint"), "AMOUNT_EX_VAT_INDEX", Arrays.asList(new IndexElement("VAT_RATE_INDEX"), new IndexElement("VAT_AMOUNT_INDEX")), false));
        return rules;
    }

    /**
     * One ZoneDifferentRule tying AMOUNT_INCLUDING_VAT_INDEX to AMOUNT_EX_VAT_INDEX. The element
     * list comes from List.of and is therefore immutable.
     */
    private List<ARuleIndexZone> getZoneRuleAmountIncludingVAT(IMessagesI18n messagesI18n) {
        List<ARuleIndexZone> rules = new ArrayList<>();
        rules.add(new ZoneDifferentRule(messagesI18n.getMessage("index.rule.zone.different"), "AMOUNT_INCLUDING_VAT_INDEX", List.of(new IndexElement("AMOUNT_EX_VAT_INDEX")), false));
        return rules;
    }

    /**
     * One ZoneDifferentRule tying DUE_DATE_INDEX to DATE_INDEX, labelled with its own message key.
     */
    private List<ARuleIndexZone> getZoneRuleDueDate(IMessagesI18n messagesI18n) {
        List<ARuleIndexZone> rules = new ArrayList<>();
        rules.add(new ZoneDifferentRule(messagesI18n.getMessage("index.rule.zone.different.date"), "DUE_DATE_INDEX", List.of(new IndexElement("DATE_INDEX")), false));
        return rules;
    }

    /**
     * One ZoneDifferentRule tying VAT_RATE_INDEX to VAT_AMOUNT_INDEX; this is the zone-rule list
     * of the VAT rate member in getAmountGroup.
     */
    private List<ARuleIndexZone> getZoneRuleVATRate(IMessagesI18n messagesI18n) {
        List<ARuleIndexZone> rules = new ArrayList<>();
        rules.add(new ZoneDifferentRule(messagesI18n.getMessage("index.rule.notequaltovatamount"), "VAT_RATE_INDEX", Collections.singletonList(new IndexElement("VAT_AMOUNT_INDEX")), false));
        return rules;
    }

    /**
     * Default expression for DUE_DATE_INDEX: read left to right, the elements spell DATE_INDEX +
     * 30 Day, giving a due date 30 days after the invoice date. It uses Equal,
     * OBValidationLevel.None and OBSearchConstraint.None.
     */
    private ARuleIndexExpression getDefaultValueDueDate(IMessagesI18n messagesI18n) {
        return new RuleDateExpression(messagesI18n.getMessage("index.rule.default.due.date"), "DUE_DATE_INDEX",
                Arrays.asList(
                        new DateIndexElement("DATE_INDEX"),
                        new OperatorElement(RuleOperators.Plus),
                        new DecimalConstantElement(30.0d),
                        new DurationConstantElement(DurationConstants.Day)
                ),
                false, OBExpressionRuleComparator.Equal, OBValidationLevel.None, OBSearchConstraint.None);

    }

    /**
     * The ex-VAT default is the AMOUNT_INCLUDING_VAT_INDEX value itself. Example: if only a total
     * of 120.00 is found, this gives 120.00. With the VAT amount and rate defaults of 0, the
     * including-VAT rule still holds, since 120.00 + 0 = 120.00.
     */
    private ARuleIndexExpression getDefaultValueAmountExVAT(IMessagesI18n messagesI18n) {
        return new RuleDecimalExpression(messagesI18n.getMessage("index.rule.default.AmountExVAT"), "AMOUNT_EX_VAT_INDEX",
                Collections.singletonList(new DecimalIndexElement("AMOUNT_INCLUDING_VAT_INDEX")),
                false, OBExpressionRuleComparator.Equal, OBValidationLevel.None, OBSearchConstraint.None, 0);
    }

    /**
     * The VAT amount default is the constant 0.0, with Equal, no validation, no search constraint
     * and 0 as the last argument.
     */
    private ARuleIndexExpression getDefaultAmountVAT(IMessagesI18n messagesI18n) {
        return new RuleDecimalExpression(messagesI18n.getMessage("index.rule.default.amountVAT"), "VAT_AMOUNT_INDEX", Collections.singletonList(new DecimalConstantElement(0.0d)),
                false, OBExpressionRuleComparator.Equal, OBValidationLevel.None, OBSearchConstraint.None, 0);
    }

    /**
     * The VAT rate default is also the constant 0.0, built with the same comparator, levels and
     * trailing 0 as the VAT amount default.
     */
    private ARuleIndexExpression getDefaultValueTaxRate(IMessagesI18n messagesI18n) {
        return new RuleDecimalExpression(messagesI18n.getMessage("index.rule.default.taxRate"), "VAT_RATE_INDEX",
                Collections.singletonList(new DecimalConstantElement(0.0d)),
                false, OBExpressionRuleComparator.Equal, OBValidationLevel.None, OBSearchConstraint.None, 0);
    }

    /**
     * One rule comparing DUE_DATE_INDEX GreaterOrEqual with DATE_INDEX, so a due date before the
     * invoice date does not satisfy it. It is set at Information level with DeductionDisable.
     */
    private List<ARuleIndexExpression> getDueDateRuleExpression(IMessagesI18n messagesI18n) {
        ArrayList<ARuleIndexExpression> rules = new ArrayList<>();
        //Rule No. 1
        rules.add(new RuleDateExpression(messagesI18n.getMessage("index.rule.greater.than.date"), "DUE_DATE_INDEX",
                List.of(new DateIndexElement("DATE_INDEX")),
                false, OBExpressionRuleComparator.GreaterOrEqual, OBValidationLevel.Information, OBSearchConstraint.DeductionDisable));

        return rules;
    }

    /**
     * DATE_INDEX must be LowerOrEqual to DateConstants.Today, so a date after today does not
     * satisfy it. This is the only rule in this class at the Mandatory validation level.
     */
    private List<ARuleIndexExpression> getDateRuleExpressions(IMessagesI18n messagesI18n) {
        ArrayList<ARuleIndexExpression> rules = new ArrayList<>();
        //Rule No. 1
        rules.add(new RuleDateExpression(messagesI18n.getMessage("index.rule.greater.than.today"), "DATE_INDEX",
                List.of(new DateConstantElement(DateConstants.Today)),
                false, OBExpressionRuleComparator.LowerOrEqual, OBValidationLevel.Mandatory, OBSearchConstraint.DeductionDisable));
        return rules;
    }

    /**
     * Three rules on AMOUNT_EX_VAT_INDEX: non-zero, VAT_AMOUNT × 100 ÷ VAT_RATE, and
     * AMOUNT_INCLUDING_VAT − VAT_AMOUNT. Example with 120.00 including VAT and 20.00 VAT at rate
     * 20: rule 2 gives 20.00 × 100 ÷ 20 = 100.00, and rule 3 gives 120.00 − 20.00 = 100.00, so
     * both match an ex-VAT amount of 100.00.
     */
    private List<ARuleIndexExpression> getCalculationRuleExcludVAT(IMessagesI18n messagesI18n) {
        // The last numeric argument is 0.03 for rules 1 and 3 and 0.4 for the rate-based rule 2.
        // Rules 2 and 3 pass true as fourth argument with DeductionEnable, while rule 1 passes
        // false with DeductionDisable.
        ArrayList<ARuleIndexExpression> rules = new ArrayList<>();
        //Rule No. 1
        rules.add(new RuleDecimalExpression(messagesI18n.getMessage("index.rule.exvat.not.zero"), "AMOUNT_EX_VAT_INDEX", Collections.singletonList(new DecimalConstantElement(0.0d)),
                false, OBExpressionRuleComparator.NotEqual, OBValidationLevel.None, OBSearchConstraint.DeductionDisable, 0.03));
        //Rule No. 2
        rules.add(new RuleDecimalExpression(messagesI18n.getMessage("index.rule.calcul.exvat.amount"), "AMOUNT_EX_VAT_INDEX",
                Arrays.asList(
                        new DecimalIndexElement("VAT_AMOUNT_INDEX"),
                        new OperatorElement(RuleOperators.Multiplier),
                        new DecimalConstantElement(100.0d),
                        new OperatorElement(RuleOperators.Divide),
                        new DecimalIndexElement("VAT_RATE_INDEX")
                ),
                true, OBExpressionRuleComparator.Equal, OBValidationLevel.Information, OBSearchConstraint.DeductionEnable, 0.4));
        //Rule No. 3
        rules.add(new RuleDecimalExpression(messagesI18n.getMessage("index.rule.calcul.exvat.from.includingvat"), "AMOUNT_EX_VAT_INDEX",
                Arrays.asList(
                        new DecimalIndexElement("AMOUNT_INCLUDING_VAT_INDEX"),
                        new OperatorElement(RuleOperators.Minus),
                        new DecimalIndexElement("VAT_AMOUNT_INDEX")
                ),
                true, OBExpressionRuleComparator.Equal, OBValidationLevel.None, OBSearchConstraint.DeductionEnable, 0.03));
        return rules;
    }

    /**
     * VAT_AMOUNT ÷ AMOUNT_EX_VAT × 100: with 20.00 and 100.00 this is 0.2 × 100 = 20, a rate
     * expressed as a percentage. The rule passes false as fourth argument, Information level,
     * DeductionEnable and 0.15 last.
     */
    private List<ARuleIndexExpression> getCalculationRuleVATRate(IMessagesI18n messagesI18n) {
        ArrayList<ARuleIndexExpression> rules = new ArrayList<>();
        //Rule No. 1
        rules.add(new RuleDecimalExpression(messagesI18n.getMessage("index.rule.calcul.vatrate"), "VAT_RATE_INDEX",
                Arrays.asList(
                        new DecimalIndexElement("VAT_AMOUNT_INDEX"),
                        new OperatorElement(RuleOperators.Divide),
                        new DecimalIndexElement("AMOUNT_EX_VAT_INDEX"),
                        new OperatorElement(RuleOperators.Multiplier),
                        new DecimalConstantElement(100.0d)
                ),
                false, OBExpressionRuleComparator.Equal, OBValidationLevel.Information, OBSearchConstraint.DeductionEnable, 0.15));
        return rules;
    }

    /**
     * AMOUNT_EX_VAT × VAT_RATE ÷ 100: 100.00 × 20 ÷ 100 = 20.00. The ex-VAT, rate, VAT amount and
     * total formulas in this class are one relation solved for each term, so the worked values
     * 100.00, 20, 20.00 and 120.00 satisfy all of them.
     */
    private List<ARuleIndexExpression> getCalculationRuleVATAmount(IMessagesI18n messagesI18n) {
        ArrayList<ARuleIndexExpression> rules = new ArrayList<>();
        //Rule No. 1
        rules.add(new RuleDecimalExpression(messagesI18n.getMessage("index.rule.calcul.vatamount"), "VAT_AMOUNT_INDEX",
                Arrays.asList(
                        new DecimalIndexElement("AMOUNT_EX_VAT_INDEX"),
                        new OperatorElement(RuleOperators.Multiplier),
                        new DecimalIndexElement("VAT_RATE_INDEX"),
                        new OperatorElement(RuleOperators.Divide),
                        new DecimalConstantElement(100.0d)
                ),
                true, OBExpressionRuleComparator.Equal, OBValidationLevel.Information, OBSearchConstraint.DeductionEnable, 0.15));
        return rules;
    }

    /**
     * Public, unlike the other rule builders: AMOUNT_EX_VAT + VAT_AMOUNT, e.g. 100.00 + 20.00 =
     * 120.00. It passes 0.03 last, with Information level and DeductionDisable.
     */
    public List<ARuleIndexExpression> getCalculationRuleAmountIncludingVAT(IMessagesI18n messagesI18n) {
        ArrayList<ARuleIndexExpression> rules = new ArrayList<>();
        rules.add(new RuleDecimalExpression(messagesI18n.getMessage("index.rule.calcul.includingvat"), "AMOUNT_INCLUDING_VAT_INDEX",
                Arrays.asList(
                        new DecimalIndexElement("AMOUNT_EX_VAT_INDEX"),
                        new OperatorElement(RuleOperators.Plus),
                        new DecimalIndexElement("VAT_AMOUNT_INDEX")
                ),
                false, OBExpressionRuleComparator.Equal, OBValidationLevel.Information, OBSearchConstraint.DeductionDisable, 0.03));
        return rules;
    }

    /**
     * Creation of the documentIndexExtractor for Vat extraction Instance of
     * this extractor use by default for new document extractors builder
     *
     * @param hostConfiguration
     * @return the new amount group extractor
     */
    public DocIndexExtractorSimpleGroup getAmountGroup(HostConfiguration hostConfiguration, IMessagesI18n pMessagesI18n) {
        // Three VAT lines by default and one for the branding tested here. The value is passed
        // through as the group's last constructor argument; getBranding() must not be null.
        int nbMaxVatRates = 3;
        if (hostConfiguration.getBranding().equals(ApplicationBranding.BERGERLEVRAULT)) {
            nbMaxVatRates = 1;
        }

        return this.getAmountGroup(nbMaxVatRates, pMessagesI18n);
    }

    /**
     * Creation of the documentIndexExtractor for Vat extraction Instance of
     * this extractor use by default for new document extractors builder
     *
     * @param nbMaxVatRates number of VAT rates
     * @return the new amount group extractor
     */
    public DocIndexExtractorSimpleGroup getAmountGroup(int nbMaxVatRates, IMessagesI18n pMessageI18n) {

        // This overload builds its own maps, separate from the invoice builder's, so the group
        // members hold different element extractor objects from the rest of the invoice list even
        // where the same name is looked up.
        Map<String, IElementExtractor> elemExtractors = getElementsExtractor();
        Map<String, IElementsProcessor> merger = getElementsMerges();
        IElementsMerger cartesianProduct = new CartesianProductMerger();

        //Init param valeur
        boolean removeSpace = false;
        // All three group members are active, mandatory and captured, with removeSpace false.
        boolean isActived = true;
        boolean isMandatory = true;
        boolean isCaptured = true;

        // Typed as SimpleDocIndexExtractor because the group takes that element type; adding
        // DocIndexExtractorImpl instances compiles, so that class is a subtype.
        ArrayList<SimpleDocIndexExtractor> returnList = new ArrayList<SimpleDocIndexExtractor>();
        
        // The group order is ex-VAT amount, VAT rate, VAT amount. Each member gets its calculation
        // rules, zone rules and default expression; VAT_AMOUNT_INDEX has no zone rules. The rules
        // refer to each other by id, so renaming an id means updating every rule builder that
        // names it.
        returnList.add(new DocIndexExtractorImpl(
                "AMOUNT_EX_VAT_INDEX",
                pMessageI18n.getMessage("index.template.name.ex_vat"),
                elemExtractors.get("AMOUNT_EX_VAT_ELEMENT_MARKER"),
                elemExtractors.get("DECIMAL"),
                cartesianProduct,
                Collections.singletonList(merger.get("Right+Down+BigBigError")),
                removeSpace,
                isActived, isMandatory, 0, DocIndexExtractorImpl.LIMIT_POSITION.AFTER,
                DocIndexExtractor.STATE.INITIAL,
                OBExtractorZoneType.HorizontalAndVerticalZoning,
                DocIndexType.DECIMAL,
                null,
                isCaptured,
                this.getCalculationRuleExcludVAT(pMessageI18n),
                this.getZoneRuleExcludVAT(pMessageI18n),
                this.getDefaultValueAmountExVAT(pMessageI18n),
                DisplayState.ALTERABLE
                    ));
            //Taux de tva
        returnList.add(new DocIndexExtractorImpl(
                "VAT_RATE_INDEX",
                pMessageI18n.getMessage("index.template.name.vat_rate"),
                elemExtractors.get("VAT_RATE_ELEMENT_MARKER"),
                elemExtractors.get("VAT_RATE_PATTERN"),
                cartesianProduct,
                Collections.singletonList(merger.get("Right+Down+BigBigError")),
                removeSpace,
                isActived, isMandatory, 40.0, DocIndexExtractorImpl.LIMIT_POSITION.AFTER,
                DocIndexExtractor.STATE.INITIAL,
                OBExtractorZoneType.HorizontalAndVerticalZoning,
                DocIndexType.DECIMAL,
                null,
                isCaptured,
                this.getCalculationRuleVATRate(pMessageI18n),
                this.getZoneRuleVATRate(pMessageI18n),
                this.getDefaultValueTaxRate(pMessageI18n),
                DisplayState.ALTERABLE
        ));
            //Montant TVA
        returnList.add(new DocIndexExtractorImpl(
                    "VAT_AMOUNT_INDEX",
                    pMessageI18n.getMessage("index.template.name.vat_amount"),
                    elemExtractors.get("VAT_AMOUNT_ELEMENT_MARKER"),
                    elemExtractors.get("DECIMAL"),
                    cartesianProduct,
                    Collections.singletonList(merger.get("Right+Down+BigBigError")),
                    removeSpace,
                    isActived, isMandatory, 40.0, DocIndexExtractorImpl.LIMIT_POSITION.AFTER,
                    DocIndexExtractor.STATE.INITIAL,
                    OBExtractorZoneType.HorizontalAndVerticalZoning,
                    DocIndexType.DECIMAL,
                    null,
                    isCaptured,
                this.getCalculationRuleVATAmount(pMessageI18n),
                    null,
                    this.getDefaultAmountVAT(pMessageI18n),
                    DisplayState.ALTERABLE
        ));
        // The group id TRIPLET_GROUP_INDEX has type DocIndexType.GROUP. Three true flags precede
        // the member list, and nbMaxVatRates is passed last.
        return new DocIndexExtractorSimpleGroup(
                "TRIPLET_GROUP_INDEX",
                pMessageI18n.getMessage("index.template.name.sub.amount"),
                true,
                true,
                DocIndexType.GROUP,
                true, returnList,
                    nbMaxVatRates);
    }

    /**
     * Static and independent of any host: one TypeIndexModel per index type, each with a null
     * first argument. TEXT and VARCHAR share TEXT_CAPT, and DECIMAL uses DECIMAL_CAPT_WITH_MINUS,
     * a different constant from the DECIMAL_CAPT used by the DECIMAL element extractor.
     */
    public static List<TypeIndexModel> getDefaultTypeIndexModel() {
        List<TypeIndexModel> typeList = new ArrayList<>();
        typeList.add(new TypeIndexModel(null, DocIndexType.DATE, RegexPatternPreConf.DATE_FORMAT_REGEXPS));
        typeList.add(new TypeIndexModel(null, DocIndexType.DECIMAL, RegexPatternPreConf.DECIMAL_CAPT_WITH_MINUS));
        typeList.add(new TypeIndexModel(null, DocIndexType.NUMERIC, RegexPatternPreConf.NUMERIC_CAPT));
        typeList.add(new TypeIndexModel(null, DocIndexType.TEXT, RegexPatternPreConf.TEXT_CAPT));
        typeList.add(new TypeIndexModel(null, DocIndexType.VARCHAR, RegexPatternPreConf.TEXT_CAPT));
        typeList.add(new TypeIndexModel(null, DocIndexType.BARCODE, RegexPatternPreConf.BARCODE_FORMAT_REGEXPS));
        return typeList;
    }

}
