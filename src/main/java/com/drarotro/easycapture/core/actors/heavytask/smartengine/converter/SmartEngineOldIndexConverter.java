/*
 * Converts the capture side's flattened document indexes back into smart engine single index
 * infos, so that values already locked can be sent to the engine. Only locked indexes pass,
 * consistency and DMS user group indexes are skipped, and every result is a single index flagged
 * as locked. Marker and value units take the index's page number with them, and the engine index
 * type is chosen from the runtime class of the index.
 */
package com.drarotro.easycapture.core.actors.heavytask.smartengine.converter;

import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.BarcodeIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ConsistencyIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DMSUserGroupIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DateIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DecimalIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.NumericIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.TextIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.VarcharIndexInfo;
import com.drarotro.easycapture.core.model.physical.RectangleUtils;
import com.drarotro.module.smartengine.model.indexinfo.IOBIndexInfo;
import com.drarotro.module.smartengine.model.indexinfo.single.OBDetectionUnit;
import com.drarotro.module.smartengine.model.indexinfo.single.OBSingleIndexInfo;
import com.drarotro.module.smartengine.model.template.index.indextype.SingleIndexType;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class SmartEngineOldIndexConverter {
    private final FlatDocumentIndexes flatDocumentIndexes;

    public SmartEngineOldIndexConverter(FlatDocumentIndexes flatDocumentIndexes) {
        this.flatDocumentIndexes = flatDocumentIndexes;
    }

    /**
     * A null source gives an empty list; otherwise the flattened infos, requested with false, are
     * converted one by one.
     */
    public List<IOBIndexInfo<?>> convert() {
        if (flatDocumentIndexes == null) {
            return Collections.emptyList();
        }
        return convertIndexInfos(flatDocumentIndexes.getFlattenInfos(false));
    }

    /**
     * Converts each entry and drops entries that return null, so the output can be shorter than
     * the input but keeps its order.
     */
    private List<IOBIndexInfo<?>> convertIndexInfos(List<DocumentIndexInfo> indexInfos) {
        if (indexInfos == null) {
            return Collections.emptyList();
        }
        return indexInfos.stream()
                .map(this::convertIndexInfos)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

    }

    private IOBIndexInfo<?> convertIndexInfos(DocumentIndexInfo indexInfo) {
        // Unlocked indexes are not sent back, which is why the locked flag passed to the engine
        // object below is the literal true.
        if (indexInfo == null || !indexInfo.getLockValue()) {
            return null;
        }
        // Consistency and DMS user group indexes have no engine counterpart here and are left out.
        if (indexInfo instanceof ConsistencyIndexInfo) {
            return null;
        }
        if (indexInfo instanceof DMSUserGroupIndexInfo) {
            return null;
        }
        // Marker and value both carry the index's page number, since the capture units store no
        // page of their own.
        return new OBSingleIndexInfo(
                indexInfo.getId(),
                indexInfo.getIdUnit(),
                getSingleIndexType(indexInfo),
                true,
                convertDetectionUnit(indexInfo.getMarker(), indexInfo.getNumPage()),
                convertDetectionUnit(indexInfo.getValue(), indexInfo.getNumPage()),
                indexInfo.getSource()
        );
    }

    /**
     * Unlike the placeholder built in SmartEngineIndexInfoConverter.convertDetectionUnit, a
     * missing unit here stays null in the engine object.
     */
    private OBDetectionUnit convertDetectionUnit(DetectionUnitSource detectionSource, int numPage) {
        if (detectionSource == null) {
            return null;
        }
        return new OBDetectionUnit(detectionSource.getText(), detectionSource.getSourceValue(), numPage, RectangleUtils.toSmartEngineZone(detectionSource.getRectangle()));
    }

    /**
     * Checks run in this order and the first matching class wins. Numeric and decimal indexes both
     * map to Decimal, varchar maps to String, and any other class returns a null type rather than
     * being skipped.
     */
    private SingleIndexType getSingleIndexType(DocumentIndexInfo indexInfo) {
        if (indexInfo instanceof DateIndexInfo) {
            return SingleIndexType.Date;
        } else if (indexInfo instanceof DecimalIndexInfo) {
            return SingleIndexType.Decimal;
        } else if (indexInfo instanceof NumericIndexInfo) {
            return SingleIndexType.Decimal;
        } else if (indexInfo instanceof TextIndexInfo) {
            return SingleIndexType.Text;
        } else if (indexInfo instanceof BarcodeIndexInfo) {
            return SingleIndexType.Barcode;
        } else if (indexInfo instanceof VarcharIndexInfo) {
            return SingleIndexType.String;
        }
        return null;
    }


}
