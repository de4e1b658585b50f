/*
 * Turns an extractor's search settings into one or more search rectangles on a page, expressed in
 * page coordinates. getRestrictedZones uses the extractor's own zone when it is an IZoneExtractor
 * with a zone type other than None; otherwise it uses a full-width band above or below a limit
 * height. Rectangles are built in percent of the page (0 to 100) and converted through
 * DataUtil.percentageToFixedValues against the page zone. A null page gives an empty list.
 */
package com.drarotro.easycapture.core.services.template.extractor.zone;

import com.google.inject.Inject;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl.LIMIT_POSITION;
import com.drarotro.easycapture.core.business.document.builder.ExtendedZoneSearch;
import com.drarotro.easycapture.core.business.document.builder.IZoneExtractor;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.services.template.extractor.IExtractor;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.OBExtractorZoneType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZoneService implements IZoneService {

    @Inject
    public ZoneService() {
    }

    @Override
    public List<IOBZone> getRestrictedZones(IExtractor extractor, IOBZone pZonePage, ExtendedZoneSearch searchMode, LIMIT_POSITION limitPosition, double limitY) {
        if (pZonePage == null) {
            return Collections.emptyList();
        }

        // Any other extractor type, or a zone extractor with null, empty or None zone info, falls
        // back to the limit-position band.
        final IZoneExtractor zoneExtractor = extractor instanceof IZoneExtractor ? (IZoneExtractor) extractor : null;
        if (zoneExtractor != null && zoneExtractor.getZoneExtractorInfo() != null &&
                !zoneExtractor.getZoneExtractorInfo().isEmpty() &&
                zoneExtractor.getZoneExtractorInfo().getZoneType() != OBExtractorZoneType.None) {
            return getZoneSearchFromCustomZone(pZonePage, searchMode, zoneExtractor);
        }
        return Collections.singletonList(getZoneFromLimitPosition(pZonePage, limitPosition, limitY));

    }

    private List<IOBZone> getZoneSearchFromCustomZone(IOBZone pZonePage, ExtendedZoneSearch searchMode, IZoneExtractor zoneExtractor) {
        // LIMITED_ZONE gives the custom zone widened by a margin, EXTENDED_ZONE gives bands
        // through it, and any other mode, null included, searches the whole page.
        if (searchMode == ExtendedZoneSearch.LIMITED_ZONE) {
            // treat current search zone
            return Collections.singletonList(getLimitZone(zoneExtractor.getZoneExtractorInfo().getZone(), pZonePage));
        } else if (searchMode == ExtendedZoneSearch.EXTENDED_ZONE) {
            return getExtendedZones(pZonePage, zoneExtractor);
        } else {
            return Collections.singletonList(pZonePage);
        }
    }

    private List<IOBZone> getExtendedZones(IOBZone pZonePage, IZoneExtractor zoneExtractor) {
        // HorizontalAndVerticalZoning yields two zones, horizontal first; HorizontalZoning or
        // VerticalZoning yields one; any other type yields an empty list.
        List<IOBZone> extendedZones = new ArrayList<>();
        if (zoneExtractor.getZoneExtractorInfo().getZoneType() == OBExtractorZoneType.HorizontalAndVerticalZoning ||
                zoneExtractor.getZoneExtractorInfo().getZoneType() == OBExtractorZoneType.HorizontalZoning) {
            extendedZones.add(getExtendedZoneHorizontal(zoneExtractor.getZoneExtractorInfo().getZone(), pZonePage));
        }

        if (zoneExtractor.getZoneExtractorInfo().getZoneType() == OBExtractorZoneType.HorizontalAndVerticalZoning ||
                zoneExtractor.getZoneExtractorInfo().getZoneType() == OBExtractorZoneType.VerticalZoning) {
            extendedZones.add(getExtendedZoneVertical(zoneExtractor.getZoneExtractorInfo().getZone(), pZonePage));
        }
        return extendedZones;
    }

    private IOBZone getExtendedZoneHorizontal(IOBZone pLimitZone, IOBZone pZonePage) {
        // Full page width, keeping only the custom zone's vertical span.
        return DataUtil.percentageToFixedValues(new Rectangle(0, pLimitZone.getY1(), 100, pLimitZone.getY2()), pZonePage);
    }

    private IOBZone getExtendedZoneVertical(IOBZone pLimitZone, IOBZone pZonePage) {
        // Full page height, keeping only the custom zone's horizontal span.
        return DataUtil.percentageToFixedValues(new Rectangle(pLimitZone.getX1(), 0, pLimitZone.getX2(), 100), pZonePage);
    }

    private IOBZone getLimitZone(IOBZone pLimitZone, IOBZone pZonePage) {
        // The margin is 50 page units expressed in percent, taking the page X2 and Y2 as width and
        // height; for a page 1000 wide, 50 * 100.0 / 1000 gives 5 percent on each side. The
        // widened rectangle is not clamped here, so it can reach below 0 or above 100.
        double marginXPercent = 50 * 100.0 / pZonePage.getX2();
        double marginYPercent = 50 * 100.0 / pZonePage.getY2();
        return DataUtil.percentageToFixedValues(new Rectangle(pLimitZone.getX1() - marginXPercent,
                        pLimitZone.getY1() - marginYPercent,
                        pLimitZone.getX2() + marginXPercent,
                        pLimitZone.getY2() + marginYPercent),
                pZonePage);
    }

    private IOBZone getZoneFromLimitPosition(IOBZone pZonePage, LIMIT_POSITION limitPosition, double limitY) {
        double x1 = 0; // all x
        double x2 = 100; // all x
        // Y limitPosition = AFTER, I am in the after zone, so my search rectangle will be [limitY, 100]
        double y1 = limitPosition == LIMIT_POSITION.AFTER ? limitY : 0;
        // Y limitPosition = BEFORE, I am in the before zone, so my search rectangle will be [0, limitY]
        double y2 = limitPosition == LIMIT_POSITION.AFTER ? 100 : limitY;
        // Any position other than AFTER, null included, gives the band from 0 to limitY, so limitY
        // is a percentage of page height; for example, AFTER with 30 searches from 30 to 100
        // percent.
        return DataUtil.percentageToFixedValues(new Rectangle(x1, y1, x2, y2), pZonePage);
    }


}
