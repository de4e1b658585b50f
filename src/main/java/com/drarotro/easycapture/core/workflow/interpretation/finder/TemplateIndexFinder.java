/*
 * Extracts template index values from the pages of a source document. For each index extractor,
 * every page is read in the limited zone and the per-page results are merged into one DocIndexes.
 * When that yields no index and the extractor's zone allows extension, the pages are read again in
 * the extended zone. getIndexInfos picks the cached pages, runs this per extractor and flattens
 * the converted index infos into one list.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.ExtendedZoneSearch;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformation;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;
import com.drarotro.easycapture.core.services.template.extractor.IExtractorServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.inject.Inject;

public class TemplateIndexFinder implements ITemplateIndexFinder {

    /**
     * Converts each extractor's DocIndexes into DocumentIndexInfo entries for getIndexInfos. It is
     * created from the factory with the same host context.
     */
    private final IExtractIndexInfo extractIndexInfo;
    private final IExtractorServiceFactory extractorServiceFactory;
    private final HostContext hostContext;

    @Inject
    public TemplateIndexFinder(IExtractIndexInfoFactory extractIndexInfoFactory,
                               IExtractorServiceFactory extractorServiceFactory,
                               @Assisted HostContext hostContext) {
        extractIndexInfo = extractIndexInfoFactory.create(hostContext);
        this.extractorServiceFactory = extractorServiceFactory;
        this.hostContext = hostContext;
    }

    @Override
    public List<DocIndexes> getIndexes(List<DocIndexExtractorImpl> extractors,
                                       List<ISourceInformationPart> rpages,
                                       String pParentID,
                                       Buyer pBuyer,
                                       ThirdPart pThirdPart) {

        // Produces one DocIndexes per extractor, in the same order as the extractors list.
        return extractors.stream()
                .map(extractor -> getDocIndexesForExtractor(rpages, pParentID, pBuyer, pThirdPart, extractor))
                .collect(Collectors.toList());
    }

    private DocIndexes getDocIndexesForExtractor(List<ISourceInformationPart> rpages,
                                                 String pParentID,
                                                 Buyer pBuyer,
                                                 ThirdPart pThirdPart,
                                                 DocIndexExtractorImpl extractor) {

        DocIndexes docIndexes = getDocIndexesForExtractor(rpages, pParentID, pBuyer, pThirdPart, extractor
                , ExtendedZoneSearch.LIMITED_ZONE);

        // The extended-zone pass runs only when the limited pass found nothing and the extractor's
        // zone info declares an extendable zone. In that case the extended result replaces the
        // limited one even if it is empty too.
        if (!docIndexes.hasIndex() && extractor.getValueExtractor() != null
                && extractor.getValueExtractor().getZoneInfo() != null
                && extractor.getValueExtractor().getZoneInfo().hasZoneWithExtension()) {
            docIndexes = getDocIndexesForExtractor(rpages, pParentID, pBuyer, pThirdPart, extractor
                    , ExtendedZoneSearch.EXTENDED_ZONE);
        }

        return docIndexes;
    }

    private DocIndexes getDocIndexesForExtractor(List<ISourceInformationPart> rpages,
                                                 String pParentID,
                                                 Buyer pBuyer,
                                                 ThirdPart pThirdPart,
                                                 DocIndexExtractorImpl extractor,
                                                 ExtendedZoneSearch zoneSearch) {

        // Reduction keeps the first page's DocIndexes and appends each later page's indexes into
        // it, so that first object is mutated and returned. An empty page list gives a fresh
        // DocIndexes with no indexes for this extractor.
        return rpages.stream()
                .map(page -> extractDocIndex(page, pParentID, pBuyer, pThirdPart, extractor, zoneSearch))
                .reduce((d1, d2) -> {
                    d1.addIndexes(d2.getIndexes());
                    return d1;
                })
                .orElse(new DocIndexes(Collections.emptyList(), extractor, pParentID, pBuyer, pThirdPart));
    }

    private DocIndexes extractDocIndex(ISourceInformationPart page,
                                       String pParentID,
                                       Buyer pBuyer,
                                       ThirdPart pThirdPart,
                                       DocIndexExtractorImpl extractor,
                                       ExtendedZoneSearch extendedZoneIfEmptyCustomZone) {

        // The extraction itself is done by the extractor, given the factory and host context it
        // needs to build its value extraction service.
        return extractor.apply(extractorServiceFactory, hostContext, page, extendedZoneIfEmptyCustomZone, pParentID, pBuyer, pThirdPart);
    }

    @Override
    public List<DocumentIndexInfo> getIndexInfos(List<DocIndexExtractorImpl> extractors,
                                                 ISourceInformation rdocument,
                                                 String pParentID,
                                                 Buyer pBuyer,
                                                 ThirdPart pThirdPart) {
        // Takes parts 1..min(total, cached) and drops null parts, so only pages already in cache
        // are read. For example, 10 parts with 6 cached give pages 1 to 6.
        List<ISourceInformationPart> rPages = IntStream.iterate(1, i -> i + 1)
                .limit(Math.min(rdocument.getNbInformationPart(), rdocument.getNbInformationPartInCache()))
                .mapToObj(rdocument::getInformationPart)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        if (rPages.isEmpty()) {
            return Collections.emptyList();
        } else {
            // Each extractor's DocIndexes may convert to several index infos. These are
            // concatenated into one ArrayList, in extractor order.
            return getIndexes(extractors, rPages, pParentID, pBuyer, pThirdPart).stream()
                    .map(extractIndexInfo::toIndexInfos)
                    .collect(ArrayList::new, List::addAll, List::addAll);
        }
    }
}
