/*
 * Splits a captured document into several documents by page, driven by the detector rules of its
 * template. apply checks that splitting is enabled and that rules exist, then scans the pages in
 * order. For each page it extracts every detector's values, evaluates the split rule against the
 * previous page's values and the delete rule against the current page, and builds page groups.
 * Depending on the groups, it trashes the document, returns it unchanged or hands the groups to
 * the edition service's PDF split. All collaborating services are bound to the HostContext given
 * at construction.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.business.document.builder.ExtendedZoneSearch;
import com.drarotro.easycapture.core.business.document.builder.detector.Detector;
import com.drarotro.easycapture.core.business.document.builder.detector.OBDetectorManager;
import com.drarotro.easycapture.core.business.document.builder.detector.Separator;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDaoFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.docData.ValueExtended;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.document.IDocumentBeanService;
import com.drarotro.easycapture.core.services.document.IDocumentBeanServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentEditionService;
import com.drarotro.easycapture.core.services.document.IDocumentEditionServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.template.extractor.IExtractorService;
import com.drarotro.easycapture.core.services.template.extractor.IExtractorServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.workflow.interpretation.InterpreterWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

public class SmartSplitter implements ISmartSplitter {

    private final IExtractorServiceFactory extractorServiceFactory;
    private final HostContext hostContext;
    private final IDocumentEditionService documentEditionService;
    private final IDocumentBeanService documentBeanService;
    /**
     * Attached to each RDocument, together with the bean id, before any page of it is read for
     * detection.
     */
    private final DocumentDetectionDao documentDetectionDao;
    private final ILogService logService;
    private final IMessagesI18n messageI18n;

    @Inject
    private SmartSplitter(IExtractorServiceFactory extractorServiceFactory,
                         IDocumentEditionServiceFactory documentEditionServiceFactory,
                         IDocumentBeanServiceFactory documentBeanServiceFactory,
                         DocumentDetectionDaoFactory documentDetectionDaoFactory,
                         ILogServiceFactory logServiceFactory,
                         IMessagesI18nFactory messagesI18nFactory,
                         @Assisted HostContext hostContext) {
        this.extractorServiceFactory = extractorServiceFactory;
        this.hostContext = hostContext;
        this.documentEditionService = documentEditionServiceFactory.create(hostContext);
        this.documentBeanService = documentBeanServiceFactory.create(hostContext);
        this.documentDetectionDao = documentDetectionDaoFactory.create(hostContext);
        this.logService = logServiceFactory.create(hostContext);
        this.messageI18n = messagesI18nFactory.create(hostContext);
    }

    @Override
    public CompletionStage<List<DocumentBean>> apply(InterpreterWrapper pInterpretWrapper) {
        // A null wrapper or bean yields no documents at all, unlike the disabled-rules case below,
        // which passes the bean through.
        if (pInterpretWrapper == null || pInterpretWrapper.getBean() == null) {
            return CompletableFuture.completedFuture(Collections.emptyList());
        }

        DocumentBean bean = pInterpretWrapper.getBean();
        Template template = pInterpretWrapper.getTemplate();

        // Because && binds tighter than ||, the first clause only applies when a states manager
        // exists and has auto split turned off. A missing states manager does not block splitting.
        if (bean.getDocStatesManager() != null && !bean.getDocStatesManager().isAutoSplitEnable()
                || bean.getRdocument() == null || template == null || template.getDetectorManager() == null
                || !template.getDetectorManager().hasRulesToApply()) {
            return CompletableFuture.completedFuture(Collections.singletonList(bean));
        }

        RDocument rdocument = bean.getRdocument();
        rdocument.setDocumentDetectionDao(documentDetectionDao, bean.getIdString());
        List<List<Integer>> pageGroups = getNewDocumentsFromSplit(rdocument, template.getDetectorManager());
        // Empty means the document has no pages, and all-empty groups mean the delete rule removed
        // every page. In both cases the source document is trashed and nothing is returned.
        if (pageGroups.isEmpty() || pageGroups.stream().allMatch(List::isEmpty)) {
            documentBeanService.putInTrash(bean.getIdString(), DocumentState.DELETE_CAPTURE_OPERATION, OBUser.getSystemUser());
            return CompletableFuture.completedFuture(Collections.emptyList());
        }

        // One group holding as many pages as the document means nothing was split or deleted, so
        // the original bean is kept as is. For example, groups [[1,2,3]] on a 3-page document
        // return the bean.
        if (pageGroups.size() == 1 && pageGroups.get(0).size() == rdocument.getNbPage()) {
            return CompletableFuture.completedFuture(Collections.singletonList(bean));
        }

        // The logged count is pageGroups.size(), which includes groups left empty by deleted
        // pages. The array passed to the split below excludes those groups.
        logService.sendAddLog(new Log(String.format(messageI18n.getMessage("log.message.document.smart.splitter.split.document"), pageGroups.size())
                , Log.ACTION.SPLIT, Log.TOPIC.DOCUMENTS, bean.getIdString(), "CAPTURE_SYSTEM"));

        // Converts the groups to one String[] of 1-based page numbers per new document, dropping
        // empty groups. For example, [[1,2],[],[4]] becomes {{"1","2"},{"4"}}.
        String[][] pageToSplit = pageGroups.stream().filter(l -> !l.isEmpty()).map(list -> list.stream().map(i -> Integer.toString(i))
                .toArray(String[]::new)).toArray(String[][]::new);

        return documentEditionService.splitPDF(OBUser.getSystemUser(), bean, pageToSplit, false, false, true);
    }

    @Override
    public List<List<Integer>> getNewDocumentsFromSplit(DocumentBean bean, OBDetectorManager detectorManager) {
        if (bean == null) {
            return Collections.emptyList();
        }

        RDocument rdocument = bean.getRdocument();
        // Sets the detection DAO on the bean's document before delegating, so this public entry
        // matches what apply does before scanning.
        rdocument.setDocumentDetectionDao(documentDetectionDao, bean.getIdString());
        return getNewDocumentsFromSplit(rdocument, detectorManager);
    }

    /**
     * Pages are numbered from 1. Page 1 always opens the first group, and any later page for which
     * the split rule holds opens a new group. A page for which the delete rule holds is left out
     * of the current group but still opens a group if it split, so that group can stay empty. For
     * example, on 4 pages with page 2 deleted and a split at page 3, the result is [[1],[3,4]].
     */
    private List<List<Integer>> getNewDocumentsFromSplit(RDocument rdocument, OBDetectorManager detectorManager) {
        Map<String, IExtractorService> detectorExtractor = prepareExtractors(detectorManager);
        List<Detector> splitUsedIndex = detectorManager.getSplitDetectors();
        List<Separator> deleteUsedIndex = detectorManager.getDeleteDetectors();
        List<List<Integer>> pageGroups = new ArrayList<>();
        List<Integer> buildingPageGroup = new ArrayList<>();
        Map<String, List<ValueExtended>> previousPageValues = null;
        for (int i = 1; i <= rdocument.getNbPage(); i++) {
            RPage rPage = rdocument.getPage(i);
            // Each detector's extractor reads only the limited zone of the page. The result map is
            // keyed by detector id, which is the key the split and delete comparisons look up.
            Map<String, List<ValueExtended>> pageValues = detectorExtractor.entrySet().stream()
                    .collect(Collectors.toMap(Map.Entry::getKey,
                            extractor -> extractor.getValue().extract(rPage, ExtendedZoneSearch.LIMITED_ZONE)));

            // The split rule is never evaluated for page 1, since there is no previous page to
            // compare against.
            boolean split = previousPageValues != null && detectorManager.hasSplitRuleToApply() && detectorManager.getSplitRule()
                    .evaluate(comparePageResults(splitUsedIndex, previousPageValues, pageValues));
            boolean deletePage = detectorManager.hasDeleteRuleToApply() && detectorManager.getDeleteRule()
                    .evaluate(pageSeparatorDetect(deleteUsedIndex, pageValues));

            if (i == 1 || split) {
                buildingPageGroup = new ArrayList<>();
                pageGroups.add(buildingPageGroup);
            }

            if (!deletePage) {
                buildingPageGroup.add(i);
            }
            // Updated for deleted pages too, so the next page is compared with the page just
            // before it, not with the last kept page.
            previousPageValues = pageValues;
        }

        return pageGroups;
    }

    /**
     * Maps each delete separator id to whether that separator was found in the current page's
     * values. The delete rule evaluates this map.
     */
    private Map<String, Boolean> pageSeparatorDetect(List<Separator> deleteUsedIndex, Map<String, List<ValueExtended>> pageValues) {
        return deleteUsedIndex.stream().collect(Collectors.toMap(Detector::getId,
                i -> i.foundSeparator(pageValues.get(i.getId()))));
    }

    /**
     * Maps each split detector id to whether that detector sees a document boundary between the
     * previous and current page values. The split rule evaluates this map.
     */
    private Map<String, Boolean> comparePageResults(List<Detector> splitUsedIndex,
                                                    Map<String, List<ValueExtended>> previousPageValues,
                                                    Map<String, List<ValueExtended>> currentPageValues) {
        return splitUsedIndex.stream().collect(Collectors.toMap(Detector::getId,
                i -> compareValues(i, previousPageValues.get(i.getId()), currentPageValues.get(i.getId()))));
    }

    private boolean compareValues(Detector detector, List<ValueExtended> previousPageValues, List<ValueExtended> currentPageValues) {
        // A null detector counts as a boundary.
        return detector == null || detector.splitBetween(previousPageValues, currentPageValues);
    }

    /**
     * Creates one extractor service per detector, keyed by detector id. Collectors.toMap throws
     * IllegalStateException if two detectors share an id.
     */
    private Map<String, IExtractorService> prepareExtractors(OBDetectorManager detectorManager) {
        return detectorManager.getDetectors().stream()
                .collect(Collectors.toMap(Detector::getId, d -> extractorServiceFactory.create(hostContext, d)));
    }

}
