/*
 * Converts located index pairs, each a marker and a value found on a page, into DocumentIndexInfo
 * results built by the index's extractor. For each pair, the marker and the value become
 * DetectionUnitSource units carrying text, rectangle and state. The value text is first passed
 * through the transcoding service when the index's third party, or failing that its buyer, reports
 * transcoding for this extractor. toIndexInfos applies the single-pair conversion to every pair
 * held by a DocIndexes.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueService;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueServiceFactory;
import com.drarotro.easycapture.core.services.template.transcod.TranscodExist;
import com.drarotro.module.smartengine.model.indexinfo.single.OBIndexInfoSource;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ExtractIndexInfo implements IExtractIndexInfo {

    /** Logger */
    private final OBLogger logger;

    /** Transcoding service. */
    private final ITranscodValueService transcodValueService;

    @Inject
    public ExtractIndexInfo(ITranscodValueServiceFactory pTranscodValueServiceFactory, @Assisted final HostContext hostContext) {
        logger = new OBLogger(ExtractIndexInfo.class, hostContext);
        transcodValueService  =  pTranscodValueServiceFactory.create(hostContext);
    }

    /**
     * Transform a DocIndex to a IndexInfo.
     * @param pDocIndexes index holder
     * @param pairValue PairValue of index with marker position/text and value position/text.
     * @return IndexInfo, a null IndexInfo if pairValue is null, or null if pDocIndexes is null.
     */
    @Override
    public DocumentIndexInfo transformDocIndexesToIndexInfo(DocIndexes pDocIndexes, PairValue pairValue) {
        // A missing holder gives null, while a missing pair still gives an index info: the
        // holder's null one.
        if (pDocIndexes == null) {
            return null;
        } else if (pairValue == null) {
            return pDocIndexes.buildNullIndexInfo();
        }

        DetectionUnitSource markerUnit;
        // With no marker an empty unit is used, so the extractor always receives two units; the
        // value follows the same rule below.
        if (pairValue.marker != null) {
            markerUnit = new DetectionUnitSource(pairValue.marker.getText(), pairValue.marker.rectangle, pairValue.marker.getText());
            markerUnit.setState(pairValue.marker.getState());
        } else {
            markerUnit = new DetectionUnitSource();
        }

        DetectionUnitSource valueUnit;
        if (pairValue.value != null) {
            /* Test transcoding */
            boolean hasTranscodage = false;
            // The third party is checked first, and the buyer is consulted only when there is no
            // third party. Transcoding applies when the returned flag exists and is not NOBODY.
            if (pDocIndexes.getThirdPart() != null) {
                TranscodExist tE = pDocIndexes.getThirdPart().getExtractorTranscodExist(pDocIndexes.getParentID(), pDocIndexes.getId());
                hasTranscodage = tE != null && tE.getTranscodExist() != TranscodExist.FLAG_SOURCE.NOBODY;
            } else if (pDocIndexes.getBuyer() != null) {
                TranscodExist tE = pDocIndexes.getBuyer().getExtractorTranscodExist(pDocIndexes.getParentID(), pDocIndexes.getId());
                hasTranscodage = tE != null && tE.getTranscodExist() != TranscodExist.FLAG_SOURCE.NOBODY;
            }

            /* Transcoding if need */
            String finalValue;
            if (hasTranscodage) {
                finalValue = transcodValueService.applyTranscoding(pDocIndexes, pairValue.value.getText());
            } else {
                finalValue = pairValue.value.getText();
            }

            // The first argument carries the possibly transcoded value and the third keeps the
            // text as read, so both stay available.
            valueUnit = new DetectionUnitSource(finalValue, pairValue.value.rectangle, pairValue.value.getText());
            valueUnit.setState(pairValue.value.getState());
        } else {
            valueUnit = new DetectionUnitSource();
        }

        // The page number comes from the pair, and the source is always marked DOCUMENT.
        return pDocIndexes.getExtractor().buildIndexInfo(pairValue.getNumberPage(), OBIndexInfoSource.DOCUMENT, markerUnit, valueUnit);
    }

    /**
     * Transform a list of DocIndex into a list of IndexInfo.
     * @param pDocIndexes index list
     * @return list of IndexInfo
     */
    @Override
    public List<DocumentIndexInfo> toIndexInfos(DocIndexes pDocIndexes) {
        if (pDocIndexes != null && pDocIndexes.getIndexes() != null) {
            // Each pair maps to exactly one result in the same order, and a null pair maps to the
            // holder's null index info; a null holder or a null index list gives a new empty list.
            return pDocIndexes.getIndexes().stream().map(i -> transformDocIndexesToIndexInfo(pDocIndexes, i)).collect(Collectors.toList());
        } else {
            return new ArrayList<>();
        }
    }
}
