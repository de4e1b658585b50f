/*
 * Builds candidate article lines (one value per column-like index) on each page of a document, and
 * returns them for all pages in reading order. For each page, the index values the template engine
 * found are merged by id and sorted by position. One or more reference indexes are chosen, and for
 * every reference value the values of the other indexes lying between its neighbouring reference
 * values are combined into candidate lines. Candidates that fail the geometry and rule checks are
 * dropped, and lines that share a value are reduced to the better one. Free-text indexes are then
 * read from zones between consecutive lines. A cancel flag set through cancel() is polled
 * throughout, so a cancelled run returns what it has so far or nothing.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.ExtendedZoneSearch;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorRegex;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.SearchConstraint;
import com.drarotro.easycapture.core.business.document.builder.sorter.ArticleDirection;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.FakeIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.docData.Value;
import com.drarotro.easycapture.core.model.docData.ValueExtended;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.physical.Point;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.physical.RectangleUtils;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformation;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;
import com.drarotro.easycapture.core.services.template.extractor.IExtractorService;
import com.drarotro.easycapture.core.services.template.extractor.IExtractorServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Holds two per-host limits read once at construction and a cancel flag that the long loops poll
 * through engineCanceled().
 */
public class ArticleLineFinder implements IArticleLineFinder {

    /**
     * Converts a DocIndexes into its positioned DocumentIndexInfo values in sortByPosition.
     */
    private final IExtractIndexInfo extractIndexInfo;
    /**
     * Supplies, per non-system page, the index values detected for the article-line template.
     */
    private final ITemplateIndexFinder templateEngine;
    /**
     * Line count above which filterLinesIfTooMuchResults starts dropping lines with few
     * marker-aligned values; 5000 when the host has no engine configuration.
     */
    private final long maxArticlesLineToFilter;

    /**
     * Factor by which one line's average gap must exceed the other's for isFirstLineBetter to
     * decide on gap alone; with gaps 12 and 130, 12 * 10 = 120 < 130, so the line with gap 12
     * wins.
     */
    private final int multiplierAverageImportantGap = 10;

    /**
     * Cap on the candidate values kept per non-reference index around one reference value; it also
     * bounds the combinations enumerated per reference value. Defaults to 10.
     */
    private final int maxSuggestedValueBetweenRef;

    private final IExtractorServiceFactory extractorServiceFactory;

    private final HostContext hostContext;
    private final OBLogger logger;
    /**
     * Set once by cancel() and never reset, so every later call on this instance stops early.
     */
    private boolean isCanceled = false;

    /**
     * Both limits fall back to their defaults when either the host configuration or its engine
     * section is null.
     */
    @Inject
    public ArticleLineFinder(IExtractIndexInfoFactory extractIndexInfoFactory, ITemplateIndexFinderFactory templateEngineFactory, IExtractorServiceFactory extractorServiceFactory, @Assisted HostContext hostContext) {

        this.templateEngine = templateEngineFactory.create(hostContext);
        this.extractIndexInfo = extractIndexInfoFactory.create(hostContext);
        maxArticlesLineToFilter = (hostContext.getHostConfiguration() != null && hostContext.getHostConfiguration().getHostConfigurationOBEngine() != null) ? hostContext.getHostConfiguration().getHostConfigurationOBEngine().getMaxLinesToFilter() : 5000;

        maxSuggestedValueBetweenRef = (hostContext.getHostConfiguration() != null && hostContext.getHostConfiguration().getHostConfigurationOBEngine() != null) ? hostContext.getHostConfiguration().getHostConfigurationOBEngine().getAlMaxSuggestedValueBetweenRef() : 10;

        this.extractorServiceFactory = extractorServiceFactory;

        this.hostContext = hostContext;

        this.logger = new OBLogger(ArticleLineFinder.class, hostContext);
    }

    /**
     * Returns an empty list when already cancelled or when the template engine yields no page map;
     * otherwise it concatenates the lines of every page, then orders and numbers them across
     * pages.
     */
    @Override
    public List<ArticleLineInfo> handlingDocIndexArticleLines(ISourceInformation pDocument, DocIndexArticleLine docIndexArticleLine, String pParentID, Buyer pBuyer, ThirdPart pThirdPart) {

        if (engineCanceled()) {
            return new ArrayList<>();
        }

        Map<ISourceInformationPart, Map<String, DocIndexes>> nonSystemPagesIndexes = templateEngine.getIndexArticleLines(docIndexArticleLine, pDocument, pParentID, pBuyer, pThirdPart);

        if (nonSystemPagesIndexes == null) {
            return new ArrayList<>();
        }

        List<ArticleLineInfo> articleLines = new ArrayList<>();
        for (Entry<ISourceInformationPart, Map<String, DocIndexes>> indexesPerPages : nonSystemPagesIndexes.entrySet()) {
            articleLines.addAll(generatePageArticleLines(pDocument, docIndexArticleLine, indexesPerPages.getValue(), indexesPerPages.getKey()));
        }
        articleLines = orderArticleLinesPerPageAndHeight(articleLines, docIndexArticleLine.getArticleDirection());
        return articleLines;
    }

    /**
     * Sorts by page number, then by average position along the article direction, and assigns ids
     * 1..n in that order. For example, lines on pages 2, 1 and 1 at positions 300, 500 and 100 get
     * ids 3, 2 and 1. A null or empty list is returned unchanged.
     */
    private List<ArticleLineInfo> orderArticleLinesPerPageAndHeight(List<ArticleLineInfo> articleLines, ArticleDirection pArticleDirection) {
        List<ArticleLineInfo> tmpArticleLines = articleLines;
        if (tmpArticleLines == null || tmpArticleLines.isEmpty()) {
            return tmpArticleLines;
        }
        tmpArticleLines = tmpArticleLines.stream().sorted((a1, a2) -> {
            if (a1.getNumPage() == a2.getNumPage()) {
                return Double.compare(a1.getAveragePosition(pArticleDirection), a2.getAveragePosition(pArticleDirection));
            }
            return a1.getNumPage() - a2.getNumPage();
        }).collect(Collectors.toList());

        // Ids are 1-based and follow the sorted order, so they give each line's rank over the
        // whole document.
        for (int i = 1; i <= tmpArticleLines.size(); i++) {
            tmpArticleLines.get(i - 1).setIdUnit(i);
        }
        return tmpArticleLines;
    }

    /**
     * Per-page pipeline: merge indexes by id, sort each index's values by position, pick reference
     * indexes, combine each reference value with nearby values of the other indexes, drop
     * overlapping lines, then attach text indexes. The order matters because text indexes are
     * added only after filtering, so they never take part in overlap comparisons.
     */
    private List<ArticleLineInfo> generatePageArticleLines(ISourceInformation pDocument, DocIndexArticleLine docIndexArticleLine, Map<String, DocIndexes> indexesPerPages, ISourceInformationPart pPage) {

        if (engineCanceled()) {
            return new ArrayList<>();
        }

        List<ArticleLineInfo> articleLinesPerPage = new ArrayList<>();

        // Entries of the page map that carry the same index id are merged into one DocIndexes so
        // each index has a single sorted value set.
        List<DocIndexes> indexes = flattenResultList(indexesPerPages);

        // Each index maps to a TreeSet ordered by calculIndexPosition; values of one index with
        // the same position key collapse into a single entry.
        Map<DocIndexes, TreeSet<DocumentIndexInfo>> sortedSetIndexes = sortByPosition(indexes, pPage, docIndexArticleLine.getArticleDirection());

        Collection<Entry<DocIndexes, TreeSet<DocumentIndexInfo>>> indexReferences = getReferenceIndexes(docIndexArticleLine, sortedSetIndexes);

        for (Entry<DocIndexes, TreeSet<DocumentIndexInfo>> mapIndexes : indexReferences) {

            if (engineCanceled()) {
                break;
            }

            DocIndexes docIndexes = mapIndexes.getKey();
            // Copied into a list so the neighbours of a reference value can be reached by position
            // iPv - 1, iPv + 1 and beyond.
            List<DocumentIndexInfo> valuesOfIndex = new ArrayList<>(mapIndexes.getValue());
            long time1 = System.currentTimeMillis();

            for (int iPv = 0; iPv < valuesOfIndex.size(); iPv++) {

                if (engineCanceled()) {
                    break;
                }

                // Each reference value yields zero or more candidate lines, one per valid
                // combination of the surrounding values.
                articleLinesPerPage.addAll(generateIndexArticleCombination(pDocument, docIndexArticleLine, sortedSetIndexes, docIndexes, valuesOfIndex, iPv));

            }
            long time2 = System.currentTimeMillis();
            logger.debug("Time to find index of articles combinaison => " + (time2 - time1) + "ms articleLinesPerPage => " + articleLinesPerPage.size() + " page => " + pPage.getPartNumber());
        }
        long time11 = System.currentTimeMillis();
        // The result depends on input order, because lines are compared greedily against those
        // already kept.
        articleLinesPerPage = filterArticleLinesByLeftAligment(articleLinesPerPage, docIndexArticleLine.getArticleDirection());
        long time12 = System.currentTimeMillis();
        logger.debug("Time to filterArticleLinesByLeftAlignment => " + (time12 - time11) + "ms articleLinesPerPage => " + articleLinesPerPage.size() + " page => " + pPage.getPartNumber());
        // Text indexes need the kept lines, because each line's text zone is bounded by the next
        // line's first index.
        findTextIndexes(articleLinesPerPage, pPage, docIndexArticleLine);
        // Applied to every kept line, including the text index infos just appended.
        articleLinesPerPage.forEach(ArticleLineInfo::formatIndexInfo);
        return articleLinesPerPage;
    }

    /**
     * With at least 2 indexes, returns only the configured reference index when it is found,
     * otherwise the half of the indexes with the lowest reference score.
     */
    private Collection<Entry<DocIndexes, TreeSet<DocumentIndexInfo>>> getReferenceIndexes(
            DocIndexArticleLine docIndexArticleLine, Map<DocIndexes, TreeSet<DocumentIndexInfo>> sortedSetIndexes) {
        // With zero or one index there is nothing to choose, so every index, if any, acts as a
        // reference.
        if (sortedSetIndexes.size() < 2) {
            return sortedSetIndexes.entrySet();
        }
        // The configured reference is used only if it is non-empty, has an extractor, and appears
        // among this page's indexes; otherwise selection falls through to scoring.
        if (docIndexArticleLine.getReferenceIndex() != null
                && !docIndexArticleLine.getReferenceIndex().isEmpty()
                && docIndexArticleLine.getExtractorByID(docIndexArticleLine.getReferenceIndex()) != null) {
            for (Entry<DocIndexes, TreeSet<DocumentIndexInfo>> v : sortedSetIndexes.entrySet()) {
                if (docIndexArticleLine.getReferenceIndex().equals(v.getKey().getId())) {
                    return Collections.singletonList(v);
                }
            }
        }

        // Ordered by score only: an entry whose score equals one already held is not added, so
        // each score value keeps at most one index.
        TreeSet<OBPairValue<Entry<DocIndexes, TreeSet<DocumentIndexInfo>>, Integer>> list = new TreeSet<>(Comparator.comparingInt(OBPairValue::getValue));
        // Half of the indexes, rounded down: 5 indexes keep 2, and 2 or 3 indexes keep 1.
        int maxElement = sortedSetIndexes.size() / 2;
        for (Entry<DocIndexes, TreeSet<DocumentIndexInfo>> v : sortedSetIndexes.entrySet()) {
            list.add(new OBPairValue<>(v, calculReferencIndexScore(v)));
            // Dropping the highest score after each insert leaves the maxElement lowest-scored
            // indexes.
            if (list.size() > maxElement) {
                list.pollLast();
            }
        }
        Collection<Entry<DocIndexes, TreeSet<DocumentIndexInfo>>> result = new ArrayList<>(list.size());
        for (OBPairValue<Entry<DocIndexes, TreeSet<DocumentIndexInfo>>, Integer> l : list) {
            result.add(l.getKey());
        }
        return result;
    }

    /**
     * Lower scores make better reference candidates. An empty value set or a missing extractor
     * scores Integer.MAX_VALUE. A mandatory extractor adds Integer.MIN_VALUE and a customized zone
     * adds Integer.MAX_VALUE / 2, plus one per value. With 4 values: mandatory without zone gives
     * -2147483644, mandatory with zone -1073741821, optional without zone 4, optional with zone
     * 1073741827.
     */
    private int calculReferencIndexScore(Entry<DocIndexes, TreeSet<DocumentIndexInfo>> v) {
        if (v.getValue().isEmpty() || v.getKey().getExtractor() == null) {
            return Integer.MAX_VALUE;
        }

        int bonusMandatory = v.getKey().getExtractor().getIsMandatory() ? Integer.MIN_VALUE : 0;
        int bonusIfCustomized = (v.getKey().getExtractor().getValueExtractor() != null && v.getKey().getExtractor().getValueExtractor().getZoneInfo() != null && !v.getKey().getExtractor().getValueExtractor().getZoneInfo().isEmpty()) ? (Integer.MAX_VALUE / 2) : 0;

        return bonusMandatory + bonusIfCustomized + v.getValue().size();
    }

    private void findTextIndexes(List<ArticleLineInfo> pArticleLinesPerPage, ISourceInformationPart pPage, DocIndexArticleLine pDocIndexArticleLine) {
        if (pArticleLinesPerPage.isEmpty()) {
            return;
        }

        // Only activated extractors that are captured and of TEXT type produce text indexes; with
        // none, lines are left unchanged.
        List<DocIndexExtractorImpl> docIndexExtractors = pDocIndexArticleLine.getDocIndexExtractorImplsActivated().stream().filter(DocIndexExtractor::IsCaptured).filter(docIndexExtractor -> docIndexExtractor.getDocIndexType() == DocIndexType.TEXT).collect(Collectors.toList());
        if (docIndexExtractors.isEmpty()) {
            return;
        }
        Map<DocIndexExtractorImpl, Value> markerByExtractor = new HashMap<>();

        docIndexExtractors.forEach(textExtractor -> {
            Value marker = null;

            // A marker is searched only when a marker extractor exists and the value extractor has
            // no zone info; otherwise a null marker is stored, and getTextSearchZone falls back to
            // the zone or gap strategy.
            if (textExtractor.getMarkerExtractor() != null && (textExtractor.getValueExtractor() == null || textExtractor.getValueExtractor().getZoneInfo() == null)) {

                IExtractorService extractorService = extractorServiceFactory.create(hostContext, textExtractor.getMarkerExtractor());

                List<ValueExtended> elements = extractorService.extract(pPage, ExtendedZoneSearch.EXTENDED_ZONE);
                if (elements != null) {

                    // Keeps the first marker along the article direction (smallest X1 when
                    // horizontal, smallest Y1 otherwise); on equal coordinates the later element
                    // wins.
                    marker = elements.stream().reduce((a, b) -> {
                        if (pDocIndexArticleLine.getArticleDirection() == ArticleDirection.Horizontal) {
                            return a.rectangle.getX1() < b.rectangle.getX1() ? a : b;
                        } else {
                            return a.rectangle.getY1() < b.rectangle.getY1() ? a : b;
                        }
                    }).orElse(null);
                }
            }

            markerByExtractor.put(textExtractor, marker);
        });

        // Sorting by first index position makes pArticleLinesPerPage.get(i + 1) the line that
        // bounds line i's text zone.
        pArticleLinesPerPage.sort(Comparator.comparingDouble(l -> l.getFirstIndexByDirection(pDocIndexArticleLine.getArticleDirection())));

        // Every line but the last uses the next line's first index position as the far edge of its
        // text zone.
        for (int i = 0; i < pArticleLinesPerPage.size() - 1; i++) {
            ArticleLineInfo articleLineCurrent = pArticleLinesPerPage.get(i);
            ArticleLineInfo articleLineNext = pArticleLinesPerPage.get(i + 1);
            double firstIndexPositionNext = articleLineNext.getFirstIndexByDirection(pDocIndexArticleLine.getArticleDirection());

            buildTextIndexInfo(pPage, pDocIndexArticleLine, docIndexExtractors, markerByExtractor, articleLineCurrent, firstIndexPositionNext);
        }

        ArticleLineInfo articleLineCurrent = pArticleLinesPerPage.get(pArticleLinesPerPage.size() - 1);
        // The last line has no successor, so its zone runs to the page's far edge (X2 when
        // horizontal, Y2 otherwise).
        double firstIndexPositionNext = pDocIndexArticleLine.getArticleDirection() == ArticleDirection.Horizontal ? pPage.getPosition().getX2() : pPage.getPosition().getY2();

        buildTextIndexInfo(pPage, pDocIndexArticleLine, docIndexExtractors, markerByExtractor, articleLineCurrent, firstIndexPositionNext);
    }

    /**
     * Adds one text index per text extractor to the line. A regex value extractor reads the
     * detection inside the computed zone and replaces its text with the regex result, giving a
     * DOCUMENT-sourced index. Any other extractor gets an index with source NONE and no detection,
     * so each line still holds every text index.
     */
    private void buildTextIndexInfo(ISourceInformationPart pPage, DocIndexArticleLine pDocIndexArticleLine, List<DocIndexExtractorImpl> docIndexExtractors, Map<DocIndexExtractorImpl, Value> markerByExtractor, ArticleLineInfo articleLineCurrent, double firstIndexPositionNext) {
        double firstIndexByDirection = articleLineCurrent.getFirstIndexByDirection(pDocIndexArticleLine.getArticleDirection());
        docIndexExtractors.forEach(textExtractor -> {
            IndexInfo newIndex;
            if (textExtractor.getValueExtractor() != null && textExtractor.getValueExtractor() instanceof ElementExtractorRegex) {
                Rectangle textZone = getTextSearchZone(pPage, markerByExtractor, articleLineCurrent, firstIndexByDirection, firstIndexPositionNext, textExtractor, pDocIndexArticleLine.getArticleDirection());
                ElementExtractorRegex elementExtractorRegex = (ElementExtractorRegex) textExtractor.getValueExtractor();
                DetectionUnitSource detectionUnit = pPage.getDetectionFromZone(textZone);
                detectionUnit.setText(elementExtractorRegex.extractText(detectionUnit.getText()));

                newIndex = textExtractor.buildIndexInfo(pPage.getPartNumber(), IndexInfoSource.DOCUMENT, null, detectionUnit);
            } else {
                newIndex = textExtractor.buildIndexInfo(pPage.getPartNumber(), IndexInfoSource.NONE, null, null);
            }
            articleLineCurrent.addIndexInfo(newIndex);
        });
    }

    /**
     * Chooses the zone strategy in priority order: a found marker first, then the smallest gap
     * between the line's own values when no customized zone exists, and otherwise the customized
     * zone.
     */
    private Rectangle getTextSearchZone(ISourceInformationPart pPage, Map<DocIndexExtractorImpl, Value> markerByExtractor, ArticleLineInfo articleLineCurrent, double highestIndexPositionCurrent, double highestIndexPositionNext, DocIndexExtractorImpl textExtractor, ArticleDirection pArticleDirection) {
        Value marker = markerByExtractor.get(textExtractor);

        if (marker != null) {
            return getTextSearchZoneWithMarker(pPage, articleLineCurrent, highestIndexPositionCurrent, highestIndexPositionNext, marker, pArticleDirection);
        }

        if (textExtractor.getValueExtractor() == null || textExtractor.getValueExtractor().getZoneInfo() == null || textExtractor.getValueExtractor().getZoneInfo().getZone() == null) {
            return getTextSearchZoneFromGap(pPage, articleLineCurrent, highestIndexPositionCurrent, highestIndexPositionNext, pArticleDirection);
        }

        return getTextSearchZoneWithValue(pPage, articleLineCurrent, highestIndexPositionCurrent, highestIndexPositionNext, textExtractor, pArticleDirection);
    }

    /**
     * Along the article direction the zone spans from this line's first index to the next line's.
     * Across it, the zone is narrowed from the full page to the closest consecutive pair of the
     * line's values.
     */
    private Rectangle getTextSearchZoneFromGap(ISourceInformationPart pPage, ArticleLineInfo articleLineCurrent, double firstIndexPositionCurrent, double firstIndexPositionNext, ArticleDirection pArticleDirection) {
        // No zone customized, no marker -> narrow the zone to the pair of following indexes with the smallest span
        double x1 = pArticleDirection == ArticleDirection.Horizontal ? firstIndexPositionCurrent : pPage.getPosition().getX1();
        double x2 = pArticleDirection == ArticleDirection.Horizontal ? firstIndexPositionNext : pPage.getPosition().getX2();

        double y1 = pArticleDirection == ArticleDirection.Horizontal ? pPage.getPosition().getY1() : firstIndexPositionCurrent;
        double y2 = pArticleDirection == ArticleDirection.Horizontal ? pPage.getPosition().getY2() : firstIndexPositionNext;
        // Starting at the page's far edge, only pairs spanning less than the page can be chosen.
        // With page height 1000 and pairs spanning 300 and 120, the 120 pair sets the zone from
        // its first value's Y1 to its second value's Y2.
        double biggestGap = pArticleDirection == ArticleDirection.Horizontal ? pPage.getPosition().getY2() : pPage.getPosition().getX2();

        DocumentIndexInfo firstGapIndex = null;
        DocumentIndexInfo lastGapIndex = null;
        // Only document-backed values with a rectangle are considered; each is paired with the
        // value getAfterIndexInfo returns after it.
        for (int iIdx1 = 0; iIdx1 < articleLineCurrent.getIndexInfos().size(); iIdx1++) {
            IndexInfo idx1Raw = articleLineCurrent.getIndexInfos().get(iIdx1);
            if (idx1Raw instanceof DocumentIndexInfo) {
                DocumentIndexInfo idx1 = (DocumentIndexInfo) idx1Raw;
                if (idx1.getValue() != null && idx1.getValue().getRectangle() != null) {
                    DocumentIndexInfo idx2 = articleLineCurrent.getAfterIndexInfo(idx1.getValue().getRectangle(), pArticleDirection);
                    if (idx2 != null) {
                        double gap;
                        if (pArticleDirection == ArticleDirection.Horizontal) {
                            gap = idx2.getValue().getRectangle().getY2() - idx1.getValue().getRectangle().getY1();
                        } else {
                            gap = idx2.getValue().getRectangle().getX2() - idx1.getValue().getRectangle().getX1();
                        }
                        if (gap < biggestGap) {
                            biggestGap = gap;
                            firstGapIndex = idx1;
                            lastGapIndex = idx2;
                        }
                    }
                }
            }
        }
        // When no pair was found, the zone keeps the full page extent across the direction.
        if (firstGapIndex != null) {
            if (pArticleDirection == ArticleDirection.Horizontal) {
                y1 = firstGapIndex.getValue().getRectangle().getY1();
                y2 = lastGapIndex.getValue().getRectangle().getY2();
            } else {
                x1 = firstGapIndex.getValue().getRectangle().getX1();
                x2 = lastGapIndex.getValue().getRectangle().getX2();
            }
        }

        return new Rectangle(x1, y1, x2, y2);
    }

    /**
     * Zone coordinates are treated as percentages of the page extent. With a page X2 of 2000, a
     * zone X1 of 25 maps to 25 * 20 = 500.
     */
    private Rectangle getTextSearchZoneWithValue(ISourceInformationPart pPage, ArticleLineInfo articleLineCurrent, double firstIndexPositionCurrent, double firstIndexPositionNext, DocIndexExtractorImpl textExtractor, ArticleDirection pArticleDirection) {
        double percentCalculX = pPage.getPosition().getX2() / 100.0;
        double percentCalculY = pPage.getPosition().getY2() / 100.0;

        // Gotta check if the text is a bit above or below the value customized with other values ! (try between all the values)
        double x1 = (pArticleDirection == ArticleDirection.Horizontal) ? firstIndexPositionCurrent : textExtractor.getValueExtractor().getZoneInfo().getZone().getX1() * percentCalculX;
        double x2 = (pArticleDirection == ArticleDirection.Horizontal) ? firstIndexPositionNext : textExtractor.getValueExtractor().getZoneInfo().getZone().getX2() * percentCalculX;

        double y1 = (pArticleDirection == ArticleDirection.Horizontal) ? textExtractor.getValueExtractor().getZoneInfo().getZone().getY1() * percentCalculY : firstIndexPositionCurrent;
        double y2 = (pArticleDirection == ArticleDirection.Horizontal) ? textExtractor.getValueExtractor().getZoneInfo().getZone().getY2() * percentCalculY : firstIndexPositionNext;

        // A zero-size rectangle at the zone's centre, used to find the line's values immediately
        // before and after the customized zone.
        Rectangle centerZone = new Rectangle(
                textExtractor.getValueExtractor().getZoneInfo().getZone().getCenter().getX() * percentCalculX,
                textExtractor.getValueExtractor().getZoneInfo().getZone().getCenter().getY() * percentCalculY,
                textExtractor.getValueExtractor().getZoneInfo().getZone().getCenter().getX() * percentCalculX,
                textExtractor.getValueExtractor().getZoneInfo().getZone().getCenter().getY() * percentCalculY
        );

        // The neighbours only shrink the zone. For a horizontal zone spanning y 400 to 600, a
        // preceding value ending at Y2 450 moves y1 to 450, and a following value starting at Y1
        // 580 moves y2 to 580.
        DocumentIndexInfo beforeIndex = articleLineCurrent.getBeforeIndexInfo(centerZone, pArticleDirection);
        if (beforeIndex != null) {
            if (pArticleDirection == ArticleDirection.Horizontal) {
                y1 = Math.max(beforeIndex.getValue().getRectangle().getY2(), y1);
            } else {
                x1 = Math.max(beforeIndex.getValue().getRectangle().getX2(), x1);
            }
        }
        DocumentIndexInfo afterIndex = articleLineCurrent.getAfterIndexInfo(centerZone, pArticleDirection);
        if (afterIndex != null) {
            if (pArticleDirection == ArticleDirection.Horizontal) {
                y2 = Math.min(afterIndex.getValue().getRectangle().getY1(), y2);
            } else {
                x2 = Math.min(afterIndex.getValue().getRectangle().getX1(), x2);
            }
        }

        return new Rectangle(x1, y1, x2, y2);
    }

    /**
     * Like the gap strategy, the zone spans between this line and the next along the direction and
     * the full page across. The line's values just before and after the marker then replace the
     * cross bounds outright rather than clamping them.
     */
    private Rectangle getTextSearchZoneWithMarker(ISourceInformationPart pPage, ArticleLineInfo articleLineCurrent, double firstIndexPositionCurrent, double firstIndexPositionNext, Value marker, ArticleDirection pArticleDirection) {
        double x1 = pArticleDirection == ArticleDirection.Horizontal ? firstIndexPositionCurrent : pPage.getPosition().getX1();
        double x2 = pArticleDirection == ArticleDirection.Horizontal ? firstIndexPositionNext : pPage.getPosition().getX2();

        double y1 = pArticleDirection == ArticleDirection.Horizontal ? pPage.getPosition().getY1() : firstIndexPositionCurrent;
        double y2 = pArticleDirection == ArticleDirection.Horizontal ? pPage.getPosition().getY2() : firstIndexPositionNext;

        // The new start is the preceding value's far edge plus 5: a value ending at Y2 200 gives
        // y1 = 205.
        DocumentIndexInfo beforeIndex = articleLineCurrent.getBeforeIndexInfo(marker.rectangle, pArticleDirection);
        if (beforeIndex != null) {
            if (pArticleDirection == ArticleDirection.Horizontal) {
                y1 = beforeIndex.getValue().getRectangle().getY2() + 5;
            } else {
                x1 = beforeIndex.getValue().getRectangle().getX2() + 5;
            }
        }
        // The following value's near edge plus 5 becomes the end: a value starting at Y1 260 gives
        // y2 = 265.
        DocumentIndexInfo afterIndex = articleLineCurrent.getAfterIndexInfo(marker.rectangle, pArticleDirection);
        if (afterIndex != null) {
            if (pArticleDirection == ArticleDirection.Horizontal) {
                y2 = afterIndex.getValue().getRectangle().getY1() + 5;
            } else {
                x2 = afterIndex.getValue().getRectangle().getX1() + 5;
            }
        }
        return new Rectangle(x1, y1, x2, y2);
    }

    /**
     * Enumerates every combination of one optional value per other index around the reference
     * value pv, and keeps those that pass checkArticleLine. Each cursor runs from its list's last
     * element down to -1, where -1 leaves that index out. With two other indexes holding 2 and 1
     * values, (2+1) * (1+1) = 6 combinations are tried, including one made of pv alone.
     */
    private List<ArticleLineInfo> generateIndexArticleCombination(ISourceInformation pDocument, DocIndexArticleLine docIndexArticleLine, Map<DocIndexes, TreeSet<DocumentIndexInfo>> sortedSetIndexes, DocIndexes docIndexes, List<DocumentIndexInfo> valuesOfIndex, int iPv) {

        List<ArticleLineInfo> articleLinesPage = new ArrayList<>();

        DocumentIndexInfo pv = valuesOfIndex.get(iPv);

        Map<DocIndexes, List<DocumentIndexInfo>> filteredValues = filterIndexInSuspectedLine(pDocument, sortedSetIndexes, docIndexes, valuesOfIndex, iPv, pv, docIndexArticleLine);

        Map<DocIndexes, Integer> cursors = new HashMap<>();
        for (Entry<DocIndexes, List<DocumentIndexInfo>> filteredValue : filteredValues.entrySet()) {

            if (engineCanceled()) {
                break;
            }
            if (!filteredValue.getValue().isEmpty()) {
                // Indexes with no candidate get no cursor, so they never appear in any combination
                // from this reference value.
                cursors.put(filteredValue.getKey(), filteredValue.getValue().size() - 1);
            }
        }

        boolean doWhile = true;

        // no other index has candidate values: only a line made of the reference value is possible
        if (cursors.isEmpty()) {

            // A lone reference value is turned into a line only when the template has exactly one
            // active captured index.
            if (docIndexArticleLine != null && docIndexArticleLine.getNBActiveCapturedIndex() == 1) {
                ArticleLineInfo articleLineInfos = docIndexArticleLine.toArticleLineInfo(pv.getNumPage());
                articleLineInfos.getIndexInfos().add(pv);
                if (checkArticleLine(docIndexArticleLine, articleLineInfos)) {
                    articleLinesPage.add(articleLineInfos);
                }
            }
            doWhile = false;
        }

        while (doWhile && !engineCanceled()) {

            // Each combination starts with the reference value and adds the value under every
            // cursor that is not -1.
            ArticleLineInfo articleLineInfos = docIndexArticleLine.toArticleLineInfo(pv.getNumPage());
            articleLineInfos.getIndexInfos().add(pv);

            for (Entry<DocIndexes, Integer> cursIndex : cursors.entrySet()) {
                if (cursIndex.getValue() >= 0) {

                    articleLineInfos.getIndexInfos().add(filteredValues.get(cursIndex.getKey()).get(cursIndex.getValue()));
                }
            }

            if (checkArticleLine(docIndexArticleLine, articleLineInfos)) {
                articleLinesPage.add(articleLineInfos);
            }

            // move the cursors to the next combination of values
            DocIndexes[] keys = cursors.keySet().toArray(new DocIndexes[0]);

            // Works like an odometer counting down, with the last key changing fastest. A cursor
            // above -1 is decremented; a cursor at -1 wraps back to its last element and carries
            // to the previous key. Enumeration stops when the carry reaches the first key while it
            // is at -1, after the all -1 combination has been built.
            for (int i = keys.length - 1; i >= 0; i--) {
                DocIndexes docCurs = keys[i];

                if (i == 0 && cursors.get(docCurs) == -1) {
                    // the end
                    doWhile = false;
                    break;
                } else if (cursors.get(docCurs) != -1) {
                    cursors.replace(docCurs, cursors.get(docCurs) - 1);
                    break;
                } else {
                    cursors.replace(docCurs, filteredValues.get(docCurs).size() - 1);
                }

            }

        }

        return articleLinesPage;
    }

    /**
     * Bounds the candidate values of every other index by the nearest reference values before and
     * after pv that do not overlap it, so each candidate line stays within pv's own row or column.
     * An index with more than maxSuggestedValueBetweenRef candidates is cut to the nearest ones.
     * Values aligned with their marker are preferred.
     */
    private Map<DocIndexes, List<DocumentIndexInfo>> filterIndexInSuspectedLine(ISourceInformation pDocument, Map<DocIndexes, TreeSet<DocumentIndexInfo>> sortedSetIndexes, DocIndexes docIndexes, List<DocumentIndexInfo> valuesOfIndex, int iPv, DocumentIndexInfo pv, DocIndexArticleLine pDocIndexArticleLine) {

        DocumentIndexInfo pvBefore = null;
        DocumentIndexInfo pvAfter = null;

        if (iPv > 0) {
            int iPvI = -1;
            // Walks back while the found value's centre still lies past pv's start, so overlapping
            // reference values are skipped. If all earlier values overlap, pvBefore ends up as
            // element 0.
            while (iPv + iPvI >= 0 && (pvBefore == null || recIsAlmostOnSameLineStart(pv, pvBefore, pDocIndexArticleLine.getArticleDirection()))) {
                pvBefore = valuesOfIndex.get(iPv + iPvI);
                iPvI--;
            }
        } else {
            // The first reference value has no predecessor, so a placeholder built from an empty
            // detection serves as the lower bound.
            pvBefore = new FakeIndexInfo(new DetectionUnitSource());
        }
        if (iPv < valuesOfIndex.size() - 1) {
            int iPvI = 1;
            // Mirrors the backward walk: it moves forward while the found value's centre lies
            // before pv's end.
            while (iPv + iPvI < valuesOfIndex.size() && (pvAfter == null || recIsAlmostOnSameLineDown(pv, pvAfter, pDocIndexArticleLine.getArticleDirection()))) {
                pvAfter = valuesOfIndex.get(iPv + iPvI);
                iPvI++;
            }
        } else {
            // The last reference value is bounded by a placeholder at the page's bottom-right
            // corner. Its position key, for example Y2 * X2 + X2 when vertical, is not below that
            // of any value inside the page.
            pvAfter = new FakeIndexInfo(new DetectionUnitSource("", new Rectangle(pDocument.getInformationPart(pv.getNumPage()).getPosition().getX2(), pDocument.getInformationPart(pv.getNumPage()).getPosition().getY2(), pDocument.getInformationPart(pv.getNumPage()).getPosition().getX2(),
                    pDocument.getInformationPart(pv.getNumPage()).getPosition().getY2()), ""));
        }

        Map<DocIndexes, List<DocumentIndexInfo>> filteredValues = new HashMap<>();

        // A reference value without a rectangle measures candidate distances from the origin.
        Point centerPV = pv.getValue() != null && pv.getValue().getRectangle() != null ? pv.getValue().getRectangle().getCenter() : new Point(0.0, 0.0);
        for (Entry<DocIndexes, TreeSet<DocumentIndexInfo>> entry : sortedSetIndexes.entrySet()) {

            if (engineCanceled()) {
                break;
            }
            // Identity comparison skips the reference index's own values.
            if (entry.getKey() != docIndexes) {
                // The bounds are compared with the tree's own position key and are inclusive at
                // both ends.
                Collection<DocumentIndexInfo> subListAcceptableValues = entry.getValue().subSet(pvBefore, true, pvAfter, true);

                if (subListAcceptableValues.size() > maxSuggestedValueBetweenRef) {

                    subListAcceptableValues = filterAcceptableValues(pDocIndexArticleLine, centerPV, subListAcceptableValues);
                }
                filteredValues.put(entry.getKey(), filterValuesIfAlignedWithMarker(subListAcceptableValues));
            }
        }
        return filteredValues;
    }

    /**
     * Keeps the maxSuggestedValueBetweenRef candidates whose centres are closest to the reference
     * centre; with a cap of 10 and 14 candidates, the 4 farthest are dropped. Candidates at equal
     * distance collapse to the first one added, and candidates without a rectangle get
     * Double.MAX_VALUE, so they go first.
     */
    private List<DocumentIndexInfo> filterAcceptableValues(DocIndexArticleLine pDocIndexArticleLine, Point centerPV, Collection<DocumentIndexInfo> subListAcceptableValues) {
        TreeSet<OBPairValue<DocumentIndexInfo, Double>> list = new TreeSet<>(Comparator.comparingDouble(OBPairValue::getValue));
        for (DocumentIndexInfo v : subListAcceptableValues) {
            list.add(new OBPairValue<>(v, distance(v, centerPV, pDocIndexArticleLine.getArticleDirection())));
            if (list.size() > maxSuggestedValueBetweenRef) {
                list.pollLast();
            }
        }

        List<DocumentIndexInfo> result = new ArrayList<>(list.size());
        for (OBPairValue<DocumentIndexInfo, Double> l : list) {
            result.add(l.getKey());
        }
        return result;
    }

    /**
     * Measures only the coordinate along the article direction, as an absolute difference of
     * centres (X when horizontal, Y otherwise).
     */
    private double distance(DocumentIndexInfo docIndex, Point p2, ArticleDirection articleDirection) {
        if (docIndex != null && docIndex.getValue() != null && docIndex.getValue().getRectangle() != null) {
            Point p1 = docIndex.getValue().getRectangle().getCenter();

            if (articleDirection == ArticleDirection.Horizontal) {
                return Math.max(p1.getX(), p2.getX()) - Math.min(p1.getX(), p2.getX());
            } else {
                return Math.max(p1.getY(), p2.getY()) - Math.min(p1.getY(), p2.getY());
            }
        }
        return Double.MAX_VALUE;
    }

    /**
     * Returns only the values that are almost aligned with their own marker, or every value when
     * none are.
     */
    private List<DocumentIndexInfo> filterValuesIfAlignedWithMarker(Collection<DocumentIndexInfo> pList) {
        List<DocumentIndexInfo> alignedValues = new ArrayList<>(pList);
        alignedValues.removeIf(pairValue -> pairValue.getMarker() == null || pairValue.getValue() == null || !RectangleUtils.isAlmostAligned(pairValue.getMarker().getRectangle(), pairValue.getValue().getRectangle()));

        if (!alignedValues.isEmpty()) {
            return alignedValues;
        }
        return new ArrayList<>(pList);
    }

    /**
     * True when the earlier value's centre lies beyond pv's start edge. Vertically, with pv at Y1
     * 500, a centre at 505 counts as the same row, while one at 470 ends the walk. Missing
     * rectangles end the walk.
     */
    private boolean recIsAlmostOnSameLineStart(DocumentIndexInfo pv, DocumentIndexInfo pvBefore, ArticleDirection pArticleDirection) {
        if (pvBefore.getValue() == null || pvBefore.getValue().getRectangle() == null || pv.getValue() == null || pv.getValue().getRectangle() == null) {
            return false;
        }
        if (pArticleDirection == ArticleDirection.Horizontal) {
            return pvBefore.getValue().getRectangle().getCenter().getX() > pv.getValue().getRectangle().getX1();
        } else {
            return pvBefore.getValue().getRectangle().getCenter().getY() > pv.getValue().getRectangle().getY1();
        }
    }

    /**
     * True when the later value's centre lies before pv's end edge (X2 when horizontal, Y2
     * otherwise); missing rectangles end the walk.
     */
    private boolean recIsAlmostOnSameLineDown(DocumentIndexInfo pv, DocumentIndexInfo pvAfter, ArticleDirection pArticleDirection) {
        if (pvAfter.getValue() == null || pvAfter.getValue().getRectangle() == null || pv.getValue() == null || pv.getValue().getRectangle() == null) {
            return false;
        }

        if (pArticleDirection == ArticleDirection.Horizontal) {
            return pvAfter.getValue().getRectangle().getCenter().getX() < pv.getValue().getRectangle().getX2();
        } else {
            return pvAfter.getValue().getRectangle().getCenter().getY() < pv.getValue().getRectangle().getY2();
        }
    }

    /**
     * Pruning applies only above maxArticlesLineToFilter lines. It continues only while some line
     * has more marker-aligned values than the threshold, so at least that line survives each
     * round.
     */
    private boolean shouldRemoveArticleLine(List<ArticleLineInfo> articleLineInfos, int nbMarkerToRemove) {
        if (articleLineInfos.size() <= maxArticlesLineToFilter) {
            return false;
        }
        for (ArticleLineInfo a : articleLineInfos) {
            if (a.getNbAlignedValueWithMarker() > nbMarkerToRemove) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps one line per group of lines sharing a value. Each incoming line is compared with the
     * kept lines it overlaps: kept lines it beats are removed, and it is dropped if a kept line
     * beats it. A null input gives an empty list, and the input list itself is pruned first.
     */
    private List<ArticleLineInfo> filterArticleLinesByLeftAligment(List<ArticleLineInfo> articleLineInfos, ArticleDirection pArticleDirection) {

        if (articleLineInfos == null) {
            return Collections.emptyList();
        }

        List<ArticleLineInfo> keptArticleLineInfos = new ArrayList<>();

        List<ArticleLineInfo> oldArticlesToRemove = new ArrayList<>();

        // Mutates the caller's list before the overlap scan.
        filterLinesIfTooMuchResults(articleLineInfos);

        for (ArticleLineInfo l : articleLineInfos) {
            boolean keep = true;
            for (ArticleLineInfo ll : keptArticleLineInfos) {
                if (lineHaveAnIndexTogether(l, ll)) {
                    if (isFirstLineBetter(pArticleDirection, l, ll)) {
                        oldArticlesToRemove.add(ll);
                    } else {
                        keep = false;
                    }
                }
                if (!keep) {
                    break;
                }
            }

            // Removals are applied after the scan over kept lines, so keptArticleLineInfos is not
            // modified while it is being iterated.
            keptArticleLineInfos.removeAll(oldArticlesToRemove);
            oldArticlesToRemove.clear();

            if (keep) {
                keptArticleLineInfos.add(l);
            }

        }

        return keptArticleLineInfos;
    }

    /**
     * Raises the threshold by one per round. With a limit of 5000 and 8000 lines, lines with 0
     * aligned values go first, then those with 1 if more than 5000 remain, and so on.
     */
    private void filterLinesIfTooMuchResults(List<ArticleLineInfo> articleLineInfos) {
        int nbMarkerToDelete = 0;

        while (shouldRemoveArticleLine(articleLineInfos, nbMarkerToDelete)) {
            int deleteM = nbMarkerToDelete;
            articleLineInfos.removeIf(a -> a.getNbAlignedValueWithMarker() <= deleteM);
            nbMarkerToDelete++;
        }
    }

    /**
     * Decides in order: more index infos wins; then an average gap more than ten times the other's
     * loses; then more marker-aligned values wins; finally the strictly smaller average gap wins.
     * On a full tie the already kept line ll stays.
     */
    private boolean isFirstLineBetter(ArticleDirection pArticleDirection, ArticleLineInfo l, ArticleLineInfo ll) {
        // Check the quantity of element first
        if (l.getIndexInfos().size() > ll.getIndexInfos().size()) {
            return true;
        }
        if (l.getIndexInfos().size() < ll.getIndexInfos().size()) {
            return false;
        }

        // If the quantity of element is equals, compare the average gap between the values of each line
        double llAverageGap = ll.getAverageGap(pArticleDirection);
        double lAverageGap = l.getAverageGap(pArticleDirection);

        if (llAverageGap * multiplierAverageImportantGap < lAverageGap) {
            return false;
        }
        if (lAverageGap * multiplierAverageImportantGap < llAverageGap) {
            return true;
        }

        int nbAlignedValueWithMarker = l.getNbAlignedValueWithMarker();
        int llNbAlignedValueWithMarker = ll.getNbAlignedValueWithMarker();

        if (nbAlignedValueWithMarker < llNbAlignedValueWithMarker) {
            return false;
        }
        if (nbAlignedValueWithMarker > llNbAlignedValueWithMarker) {
            return true;
        }

        return llAverageGap > lAverageGap;
    }

    /**
     * Two lines overlap when they hold a value of the same index id at an equal rectangle.
     */
    private boolean lineHaveAnIndexTogether(ArticleLineInfo l, ArticleLineInfo ll) {
        DocumentIndexInfo ii;
        for (DocumentIndexInfo i : l.getDocumentIndexInfos()) {
            if (i.getValue() != null) {
                ii = ll.getIndexDocumentIndexInfoByID(i.getId());
                if (ii != null && ii.getValue() != null && i.getValue().getRectangle().equals(ii.getValue().getRectangle())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A line whose average gap is -1 is rejected before the costlier pairwise rectangle and rule
     * checks run.
     */
    private boolean checkArticleLine(DocIndexArticleLine docIndexArticleLine, ArticleLineInfo articleLineInfos) {
        return articleLineInfos.getAverageGap(docIndexArticleLine.getArticleDirection()) != -1 && checkArticleLineRectangles(docIndexArticleLine, articleLineInfos) && checkArticleLineRules(docIndexArticleLine, articleLineInfos);
    }

    private boolean checkArticleLineRules(DocIndexArticleLine docIndexArticleLine, ArticleLineInfo articleLineInfos) {
        List<DocumentIndexInfo> documentIndexInfos = articleLineInfos.getDocumentIndexInfos();

        for (DocIndexExtractorImpl d : docIndexArticleLine.getDocIndexExtractorImplsActivated()) {

            // Every activated extractor must pass, and only rules whose search constraint is not
            // None are evaluated; the second argument is true for non-mandatory extractors.
            if (!d.isRuleValid(documentIndexInfos, !d.getIsMandatory(), false, false, r -> r.getSearchConstraint() != SearchConstraint.None)) {
                return false;
            }
        }

        return true;
    }

    private boolean checkArticleLineRectangles(DocIndexArticleLine line, ArticleLineInfo articleLine) {
        // The line needs more than 60% of the active captured indexes. With 5 of them, 3.0 < size
        // requires at least 4 index infos; with 3, at least 2.
        if ((line.getNBActiveCapturedIndex()) * 0.6 < articleLine.getIndexInfos().size()) {
            List<DocumentIndexInfo> infos = articleLine.getDocumentIndexInfos();
            for (int i1 = 0; i1 < infos.size(); i1++) {
                for (int i2 = i1 + 1; i2 < infos.size(); i2++) {

                    // Valued entries must each have a rectangle, and no two of them may share an
                    // equal rectangle; entries without a value are ignored.
                    if (infos.get(i1).getValue() != null && infos.get(i2).getValue() != null) {

                        if (infos.get(i1).getValue().getRectangle() == null) {
                            return false;
                        }
                        if (infos.get(i2).getValue().getRectangle() == null) {
                            return false;
                        }
                        if (infos.get(i1).getValue().getRectangle().equals(infos.get(i2).getValue().getRectangle())) {
                            return false;
                        }

                    }
                }

            }
            return true;
        }
        return false;
    }

    /**
     * Builds, for each index, a TreeSet of its values ordered by position along the article
     * direction; values with an equal key keep only the first.
     */
    private Map<DocIndexes, TreeSet<DocumentIndexInfo>> sortByPosition(List<DocIndexes> pIndexes, ISourceInformationPart pRPage, ArticleDirection pArticleDirection) {
        Map<DocIndexes, TreeSet<DocumentIndexInfo>> sortedSet = new HashMap<>(pIndexes.size());
        pIndexes.forEach(p -> {
            TreeSet<DocumentIndexInfo> list = new TreeSet<>(Comparator.comparingDouble(pv -> calculIndexPosition(pRPage, pv, pArticleDirection)));
            list.addAll(extractIndexInfo.toIndexInfos(p));
            sortedSet.put(p, list);
        });
        return sortedSet;
    }

    private double calculIndexPosition(ISourceInformationPart pRPage, DocumentIndexInfo pv, ArticleDirection pArticleDirection) {
        if (pv == null || pv.getValue() == null || pv.getValue().getRectangle() == null || pRPage == null || pRPage.getPosition() == null) {
            return 0;
        }
        if (pArticleDirection == ArticleDirection.Horizontal) {
            // Horizontally the key is X1 * pageHeight + Y1, so X1 dominates while Y1 stays below
            // the page height. With height 1000, (X1 10, Y1 900) gives 10900 and (X1 11, Y1 5)
            // gives 11005.
            return (pv.getValue().getRectangle().getX1() * pRPage.getPosition().getY2() + pv.getValue().getRectangle().getY1());
        } else {
            // Vertically the key is Y1 * pageWidth + X1: rows first, then left to right within a
            // row.
            return (pv.getValue().getRectangle().getY1() * pRPage.getPosition().getX2() + pv.getValue().getRectangle().getX1());
            
        }
    }

    /**
     * Merges entries with equal ids into the first one seen, by adding the later entries' indexes
     * to it. That first DocIndexes object is modified in place.
     */
    private List<DocIndexes> flattenResultList(Map<String, DocIndexes> nonSystemPagesIndexes) {
        List<DocIndexes> indexes = new ArrayList<>();
        for (DocIndexes currentIndex : nonSystemPagesIndexes.values()) {
            DocIndexes existingDocIndexes = null;
            for (DocIndexes docIndexesExisting : indexes) {
                if (currentIndex.getId().equals(docIndexesExisting.getId())) {
                    existingDocIndexes = docIndexesExisting;
                }
            }
            if (existingDocIndexes != null) {
                existingDocIndexes.addIndexes(currentIndex.getIndexes());
            } else {
                indexes.add(currentIndex);
            }
        }
        return indexes;
    }

    /**
     * Running loops notice the flag at their next check and break, so the current page may still
     * be filtered and returned partially.
     */
    @Override
    public void cancel() {
        isCanceled = true;
    }

    /**
     * Yielding before each read lets other threads run inside the long enumeration loops.
     */
    private boolean engineCanceled() {
        Thread.yield();
        return isCanceled;
    }

}
