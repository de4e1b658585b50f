/*
 * Turns the detection results returned by the smart engine into the capture side's index infos,
 * using the template to supply each index's display name and output format. convert sends each
 * wrapper through convertAIndexInfo. A single index goes to convertIndexInfo, which picks the
 * IndexInfo subclass from the extractor's output format. An Article multiple index becomes an
 * ArticleLineInfo that wraps its converted lines. Any entry that converts to null is dropped, so
 * the result holds only complete conversions, in input order.
 */
package com.drarotro.easycapture.core.actors.heavytask.smartengine.converter;

import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.BarcodeIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DateIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DecimalIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.NumericIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.TextIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.VarcharIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.physical.RectangleUtils;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.module.smartengine.model.indexinfo.multiple.OBMultipleIndexInfo;
import com.drarotro.module.smartengine.model.indexinfo.single.IOBDetectionUnit;
import com.drarotro.module.smartengine.model.indexinfo.single.IOBSingleIndexInfo;
import com.drarotro.module.smartengine.model.indexinfo.single.OBSingleIndexInfo;
import com.drarotro.module.smartengine.model.template.index.indextype.MultipleIndexType;
import com.drarotro.module.smartengine.response.OBIndexInfoWrapper;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class SmartEngineIndexInfoConverter {
    /**
     * Engine results to convert; when null, convert returns an empty list instead of failing.
     */
    private final List<OBIndexInfoWrapper> indexes;
    /**
     * Looked up by index ID for the extractor that gives each index its name and output format, so
     * it must be non-null whenever indexes holds entries.
     */
    private final Template template;

    public SmartEngineIndexInfoConverter(List<OBIndexInfoWrapper> indexes, Template template) {
        this.indexes = indexes;
        this.template = template;
    }

    /**
     * Maps every wrapper and filters out null results, so a wrapper with no matching extractor, an
     * unsupported format or a non-Article multiple index leaves no gap in the returned list.
     */
    public List<AIndexInfo> convert() {
        if (indexes == null) {
            return Collections.emptyList();
        }
        return indexes.stream()
                .map(this::convertAIndexInfo)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Returns null for a null wrapper, a null payload, a multiple index of any type other than
     * Article, or a payload that is neither single nor multiple; the caller drops all of these.
     */
    private AIndexInfo convertAIndexInfo(OBIndexInfoWrapper indexInfo) {
        if (indexInfo == null || indexInfo.getIndexInfo() == null) {
            return null;
        }
        if (indexInfo.getIndexInfo() instanceof OBSingleIndexInfo) {
            return convertIndexInfo((OBSingleIndexInfo) indexInfo.getIndexInfo());
        } else if (indexInfo.getIndexInfo() instanceof OBMultipleIndexInfo) {
            OBMultipleIndexInfo multipleIndexInfo = (OBMultipleIndexInfo) indexInfo.getIndexInfo();
            // Only article multiple indexes are converted; every other multiple index type is
            // skipped.
            if (multipleIndexInfo.getIndexType() != MultipleIndexType.Article) {
                return null;
            }
            // The article's own extractor is looked up by the multiple index's ID as a
            // DocIndexArticleLine and provides only the article's name; each line still resolves
            // its own extractor by its own ID.
            final DocIndexArticleLine captureExtractor = template.getExtractorByIdByClass(multipleIndexInfo.getIndexID(), DocIndexArticleLine.class);
            // Each line goes through the single-index conversion, which can return null, and
            // such null entries are dropped from the list.
            final List<IndexInfo> lineInfos = multipleIndexInfo.getIndexInfoList().stream()
                    .map(this::convertIndexInfo)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            // When every line fails to convert, no article is produced at all, rather than an
            // article with no lines.
            if (lineInfos.isEmpty()) {
                return null;
            }
            // The article takes its page from its first line.
            return new ArticleLineInfo(
                    multipleIndexInfo.getIndexID(),
                    multipleIndexInfo.getIdUnit(),
                    captureExtractor.getDocIndexName(),
                    lineInfos.get(0).getNumPage(),
                    DocIndexType.ARTICLE_LINE,
                    multipleIndexInfo.isLocked(),
                    lineInfos
            );
        }
        return null;
    }

    /**
     * Resolves the line's extractor as a SimpleDocIndexExtractor and returns null when the
     * template has none for this ID. All six branches pass the same arguments and differ only in
     * the subclass built, so a new format needs a new case here or it falls to the null default.
     */
    private IndexInfo convertIndexInfo(IOBSingleIndexInfo indexInfo) {
        final SimpleDocIndexExtractor captureExtractor = template.getExtractorByIdByClass(indexInfo.getIndexID(), SimpleDocIndexExtractor.class);
        if (captureExtractor == null) {
            return null;
        }
        // The page comes from the value unit only: a value found on page 3 gives 3, and a missing
        // value gives -1 even when a marker exists.
        final int page = indexInfo.getValue() != null ? indexInfo.getValue().getPage() : -1;
        // Formats without a case reach the default and return null, which both callers filter out.
        switch (captureExtractor.getOutputTypeFormat()) {
            case DATE:
                return new DateIndexInfo(
                        indexInfo.getIndexID(),
                        indexInfo.getIdUnit(),
                        captureExtractor.getDocIndexName(),
                        page,
                        convertDetectionUnit(indexInfo.getMarker()),
                        convertDetectionUnit(indexInfo.getValue()),
                        captureExtractor.getOutputTypeFormat(),
                        indexInfo.isLocked(),
                        indexInfo.getSource()
                );
            case TEXT:
                return new TextIndexInfo(
                        indexInfo.getIndexID(),
                        indexInfo.getIdUnit(),
                        captureExtractor.getDocIndexName(),
                        page,
                        convertDetectionUnit(indexInfo.getMarker()),
                        convertDetectionUnit(indexInfo.getValue()),
                        captureExtractor.getOutputTypeFormat(),
                        indexInfo.isLocked(),
                        indexInfo.getSource()
                );
            case VARCHAR:
                return new VarcharIndexInfo(
                        indexInfo.getIndexID(),
                        indexInfo.getIdUnit(),
                        captureExtractor.getDocIndexName(),
                        page,
                        convertDetectionUnit(indexInfo.getMarker()),
                        convertDetectionUnit(indexInfo.getValue()),
                        captureExtractor.getOutputTypeFormat(),
                        indexInfo.isLocked(),
                        indexInfo.getSource()
                );
            case BARCODE:
                return new BarcodeIndexInfo(
                        indexInfo.getIndexID(),
                        indexInfo.getIdUnit(),
                        captureExtractor.getDocIndexName(),
                        page,
                        convertDetectionUnit(indexInfo.getMarker()),
                        convertDetectionUnit(indexInfo.getValue()),
                        captureExtractor.getOutputTypeFormat(),
                        indexInfo.isLocked(),
                        indexInfo.getSource()
                );
            case DECIMAL:
                return new DecimalIndexInfo(
                        indexInfo.getIndexID(),
                        indexInfo.getIdUnit(),
                        captureExtractor.getDocIndexName(),
                        page,
                        convertDetectionUnit(indexInfo.getMarker()),
                        convertDetectionUnit(indexInfo.getValue()),
                        captureExtractor.getOutputTypeFormat(),
                        indexInfo.isLocked(),
                        indexInfo.getSource()
                );
            case NUMERIC:
                return new NumericIndexInfo(
                        indexInfo.getIndexID(),
                        indexInfo.getIdUnit(),
                        captureExtractor.getDocIndexName(),
                        page,
                        convertDetectionUnit(indexInfo.getMarker()),
                        convertDetectionUnit(indexInfo.getValue()),
                        captureExtractor.getOutputTypeFormat(),
                        indexInfo.isLocked(),
                        indexInfo.getSource()
                );
            default:
                return null;
        }
    }


    /**
     * Never returns null. A missing unit becomes a unit with empty texts and a zero-size rectangle
     * at the origin, so the index infos always receive a detection unit object.
     */
    private DetectionUnitSource convertDetectionUnit(IOBDetectionUnit detectionUnit) {
        if (detectionUnit == null) {
            return new DetectionUnitSource("", new Rectangle(0d, 0d, 0d, 0d), "", "");
        }
        // The unit's text is passed as both the first and the fourth argument, and its zone is
        // converted to the capture rectangle model.
        return new DetectionUnitSource(
                detectionUnit.getText(),
                RectangleUtils.fromSmartEngineZone(detectionUnit.getZone()),
                detectionUnit.getSourceText(),
                detectionUnit.getText()
        );
    }



}
