/*
 * Stores, removes and looks up transcoding values and their per-value overrides, keyed by a
 * template parent ID, a source ID and an extractor ID. Lookups cascade from a third party to its
 * buyer and then to the "APPLICATION_SOURCE" level. The cascade stops early when the owner's
 * TranscodExist entry for that extractor carries a flag other than MYPARENT.
 * fillTranscodOnTemplate first attaches the values it finds to each extractor's value transcoder,
 * and applyTranscoding then rewrites index text using those transcoders. The remaining methods
 * copy, unshare, seed or delete stored values, or report at which level a value was found.
 */
package com.drarotro.easycapture.core.services.template.transcod;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ATranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodTransport;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.ArticleValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideTranscodValue;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDao;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDaoFactory;
import com.drarotro.easycapture.core.dao.template.transcod.OverrideTranscodValueDAO;
import com.drarotro.easycapture.core.dao.template.transcod.OverrideTranscodValueDAOFactory;
import com.drarotro.easycapture.core.dao.template.transcod.TranscodValueDAO;
import com.drarotro.easycapture.core.dao.template.transcod.TranscodValueDAOFactory;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class TranscodValueService implements ITranscodValueService {
    /**
     * All five DAOs are created once in the constructor from the same HostContext, so every read
     * and write made by this service stays within that context.
     */
    final private TranscodValueDAO        transcodValueDAO;
    final private OverrideTranscodValueDAO overrideTranscodValueDAO;
    private final BuyerDAO                 buyerDAO;
    private final ThirdPartDAO             thirdPartDAO;
    private final TemplateIndexDao         templateDao;

    @Inject
    public TranscodValueService(TranscodValueDAOFactory transcodValueDAOFactory,
                                BuyerDAOFactory pBuyerDAOFactory,
                                ThirdPartDAOFactory pThirdPartDAOFactory,
                                OverrideTranscodValueDAOFactory pOverrideTranscodValueDAOFactory,
                                TemplateIndexDaoFactory pTemplateDaoFactory,
                                @Assisted HostContext hostContext) {

        // HostContext is the assisted parameter, so the caller supplies it through an
        // assisted-inject factory while the DAO factories are injected.
        this.buyerDAO = pBuyerDAOFactory.create(hostContext);
        this.thirdPartDAO = pThirdPartDAOFactory.create(hostContext);
        this.transcodValueDAO = transcodValueDAOFactory.create(hostContext);
        this.overrideTranscodValueDAO = pOverrideTranscodValueDAOFactory.create(hostContext);
        this.templateDao = pTemplateDaoFactory.create(hostContext);
    }


    @Override
    public void save(TranscodValue transcodValue) {
        // A null value skips the trim but is still handed to the DAO; a non-null one is trimmed in
        // place before it is stored.
        if (transcodValue != null) {
            transcodValue.trimValue();
        }
        transcodValueDAO.save(transcodValue);
    }

    @Override
    public void saveOverride(OverrideTranscodValue overrideTranscodValue) {
        // Same rule as save: only a non-null override is trimmed, and the DAO is called either
        // way.
        if (overrideTranscodValue != null) {
            overrideTranscodValue.trimValue();
        }
        this.overrideTranscodValueDAO.save(overrideTranscodValue);
    }


    /**
     * Paged query for one extractor; page and limit go to the DAO unchanged, and the result is the
     * raw, non-cascaded lookup.
     */
    private Iterable<TranscodValue> getTranscodValues(String parentIDTemplate, String idSource,
                                                      String idExtractor, int page, int limit) {
        return transcodValueDAO.getTranscodValues(parentIDTemplate, idSource, idExtractor,
                page,
                limit);
    }

    @Override
    public Iterable<TranscodValue> getTranscodValues(String parentIDTemplate, String idSource) {
        return this.transcodValueDAO.getTranscodValues(parentIDTemplate, idSource);
    }


    @Override
    public void fillTranscodOnTemplate(Template pTemplateToFill, String idSource,
                                       ATranscodValue.CONTEXT_SOURCE source,
                                       boolean needOverride) {
        // A null template or source leaves every extractor untouched.
        if (pTemplateToFill == null || idSource == null) {
            return;
        }
        // Only activated simple extractors of VARCHAR type take part; every other type is never
        // given transcoding values by this method.
        List<SimpleDocIndexExtractor> extractors = pTemplateToFill.getActivatedByClass(SimpleDocIndexExtractor.class)
                .stream()
                .filter(d -> d.getDocIndexType() == DocIndexType.VARCHAR)
                .filter(DocIndexExtractor::getIsActivated)
                .toList();

        if(extractors.isEmpty()){
            return;
        }

        // For each extractor, the parent group is found, its values are fetched through the source
        // cascade and each value is wrapped in a TranscodTransport.
        extractors.forEach(e -> {
            DocIndexGroupedExtractor parent = pTemplateToFill.getParentExtractorByID(e.getId());
            // Page 1 and limit -1 are forwarded as they are to the DAO query behind the cascade.
            Iterable<TranscodValue> transccodValue = getTranscodValuesLoopSearch(source,
                    idSource,
                    pTemplateToFill.getParentID(),
                    e.getId(),
                    1,
                    -1);
            List<TranscodTransport> tTList = new ArrayList<>();
            transccodValue.forEach(t -> {
                // With needOverride the override is searched by the value's transcoded value
                // through the same cascade; otherwise each transport carries a null override, as
                // it does on the loadTranscodValues path.
                tTList.add(new TranscodTransport(t,needOverride ? getOverrrideLoopSearch(source,
                        idSource,
                        pTemplateToFill.getParentID(),
                        e.getId(),
                        t.getTranscodedValue()) : null));
            });
            // When the cascade finds nothing, the extractor keeps whatever transcoder and
            // transports it already had.
            if (!tTList.isEmpty()) {
                // An existing transcoder is reused, so its free-value and default settings
                // survive; only a missing one is created, as an ArticleValueTranscoder when the
                // parent group is an article line.
                if (e.getValueTranscoder() == null) {
                    if (parent instanceof DocIndexArticleLine) {
                        e.setValueTranscoder(new ArticleValueTranscoder());
                    } else {
                        e.setValueTranscoder(new ValueTranscoder());
                    }
                }
                // The whole transport list is replaced, not merged with earlier transports.
                e.getValueTranscoder().setTranscodTransports(tTList);
            }
        });

    }


    /**
     * Paged, non-cascaded override query; note the argument order here is source first, then
     * parent template.
     */
    private Iterable<OverrideTranscodValue> getOverrrideTranscodValues(String idSource,
                                                                       String parentIDTemplate, String idExtractor, int page,
                                                                       int limit) {
        return overrideTranscodValueDAO.getOverrrideTranscodValues(idSource,
                parentIDTemplate,
                idExtractor,
                page,
                limit);
    }

    private OverrideTranscodValue getOverrrideTranscodValue(String idSource,
                                                            String parentIDTemplate, String idExtractor, String value) {
        // A null value becomes an empty string, so the DAO lookup always receives a string to
        // match against.
        if (value == null) {
            value = "";
        }
        return this.overrideTranscodValueDAO.getOverrrideTranscodValue(idSource,
                parentIDTemplate,
                idExtractor,
                value);
    }

    @Override
    public void removeOverrideByParentAndSource(String parentID, String idSource) {
        this.overrideTranscodValueDAO.removeByParentTemplateAndSource(parentID, idSource);
    }

    @Override
    public void removeByParentTemplateSourceAndID(String parentTemplate, Iterable<String> idSource, Iterable<String> idSourceOverride, String idExtractor) {
        this.transcodValueDAO.removeByParentTemplateAndSource(parentTemplate,
                idSource,
                idExtractor);
        this.overrideTranscodValueDAO.removeByParentTemplateAndSource(parentTemplate,
                idSourceOverride,
                idExtractor);

    }

    @Override
    public void removeValueByParentTemplateAndSource(String parentTemplate,
                                                     Iterable<String> idSources, String idExtractor,
                                                     String transcodedValue) {
        this.transcodValueDAO.removeByParentTemplateAndSource(parentTemplate,
                idSources,
                idExtractor,
                transcodedValue);
    }

    @Override
    public void removeOverrideByParentTemplateAndSource(String parentTemplate,
                                                        String idSource,
                                                        String idExtractor,
                                                        String transcodedValue) {
        this.overrideTranscodValueDAO.removeByParentTemplateAndSource(parentTemplate,
                idSource,
                idExtractor,
                transcodedValue);
    }

    @Override
    public void removeByParentTemplateAndSource(String parentTemplate, String idSource) {
        this.transcodValueDAO.removeByParentTemplateAndSource(parentTemplate,
                idSource);
        this.overrideTranscodValueDAO.removeByParentTemplateAndSource(parentTemplate,
                idSource);

    }

    @Override
    public boolean isTranscodExist(String idSource, String parentID, String idExtractor) {
        return this.transcodValueDAO.isTranscodExist(idSource, parentID, idExtractor);
    }

    @Override
    public void addSharedSourceToTranscod(String parentID, String idSource, List<String> newIDs) {
        this.transcodValueDAO.addSharedSourceToTranscod(parentID, idSource, newIDs);
    }

    @Override
    public void unSharedTranscodFor(String idSource, String parentID) {
        List<String> idList = Collections.singletonList(idSource);
        this.getTranscodValues(parentID, idSource)
                .forEach(t -> {
                    // A value with no source list is still saved unchanged before its copy is
                    // made.
                    if (t.getIdSources() != null) {
                        t.getIdSources().remove(idSource);
                    }
                    // This save must come before the id and sources are changed, because both
                    // saves work on the same object.
                    this.save(t);
                    // The id is cleared so the second save is not tied to the shared record's id.
                    t.setId(null);
                    t.setIdSources(idList);
                    this.save(t);
                });
    }

    @Override
    public Iterable<TranscodValue> getTranscodValuesLoopSearch(ATranscodValue.CONTEXT_SOURCE cSource,
                                                               String idSource,
                                                               String parentID,
                                                               String idExtractor, int pPage, int pLimit) {
        Iterable<TranscodValue> transcodValues = getTranscodValues(parentID,
                idSource, idExtractor,
                pPage,
                pLimit);
        // Callers iterate the returned Iterable again, so whatever the DAO returns must allow more
        // than one iteration.
        if (transcodValues.iterator().hasNext()) {
            return transcodValues;
        }

        switch (cSource) {
            case THIRDPART:
                ThirdPart source = thirdPartDAO.getByID(idSource);
                if (source != null) {
                    // A missing TranscodExist entry is treated like MYPARENT and continues the
                    // climb; any other flag stops it with the empty local result.
                    TranscodExist tE = source.getExtractorTranscodExist(parentID, idExtractor);
                    if (tE != null && tE.getTranscodExist() != TranscodExist.FLAG_SOURCE.MYPARENT) {
                        return transcodValues;
                    }
                    return getTranscodValuesLoopSearch(ATranscodValue.CONTEXT_SOURCE.BUYER,
                            source.getBuyerID(),
                            parentID,
                            idExtractor,
                            pPage,
                            pLimit);
                }
                // An unknown third-party ID ends the search with an empty list rather than moving
                // to the application level.
                break;
            case BUYER:
                Buyer sourceB = buyerDAO.getByID(idSource);
                if (sourceB != null) {
                    TranscodExist tE = sourceB.getExtractorTranscodExist(parentID, idExtractor);
                    if (tE != null && tE.getTranscodExist() != TranscodExist.FLAG_SOURCE.MYPARENT) {
                        return transcodValues;
                    }
                    // A buyer's parent level is always the fixed "APPLICATION_SOURCE" ID.
                    return getTranscodValuesLoopSearch(ATranscodValue.CONTEXT_SOURCE.APPLICATION,
                            "APPLICATION_SOURCE",
                            parentID,
                            idExtractor,
                            pPage,
                            pLimit);
                }
                break;
        }

        return Collections.emptyList();
    }

    @Override
    public Iterable<OverrideTranscodValue> getOverrridesLoopSearch(ATranscodValue.CONTEXT_SOURCE cSource, String idSource,
                                                                   String parentID,
                                                                   String idExtractor, int pPage, int pLimit) {
        Iterable<OverrideTranscodValue> transcodValues = getOverrrideTranscodValues(idSource,
                parentID,
                idExtractor,
                pPage,
                pLimit);
        if (transcodValues.iterator().hasNext()) {
            return transcodValues;
        }
        switch (cSource) {
            case THIRDPART:
                ThirdPart source = thirdPartDAO.getByID(idSource);
                if (source != null) {
                    TranscodExist tE = source.getExtractorTranscodExist(parentID, idExtractor);
                    if (tE != null && tE.getAccountTranscodExist() != TranscodExist.FLAG_SOURCE.MYPARENT) {
                        return transcodValues;
                    }
                    return getOverrridesLoopSearch(ATranscodValue.CONTEXT_SOURCE.BUYER,
                            source.getBuyerID(),
                            parentID,
                            idExtractor,
                            pPage,
                            pLimit);
                }
                break;
            case BUYER:
                Buyer sourceB = buyerDAO.getByID(idSource);
                if (sourceB != null) {
                    TranscodExist tE = sourceB.getExtractorTranscodExist(parentID, idExtractor);
                    if (tE != null && tE.getAccountTranscodExist() != TranscodExist.FLAG_SOURCE.MYPARENT) {
                        return transcodValues;
                    }
                    return getOverrridesLoopSearch(ATranscodValue.CONTEXT_SOURCE.APPLICATION,
                            "APPLICATION_SOURCE",
                            parentID,
                            idExtractor,
                            pPage,
                            pLimit);
                }
                break;
        }

        return Collections.emptyList();
    }

    @Override
    public OverrideTranscodValue getOverrrideLoopSearch(ATranscodValue.CONTEXT_SOURCE cSource, String idSource,
                                                        String parentID,
                                                        String idExtractor, String pValue) {
        OverrideTranscodValue value = getOverrrideTranscodValue(idSource, parentID,
                idExtractor,
                pValue);
        if (value != null) {
            return value;
        }
        switch (cSource) {
            case THIRDPART:
                ThirdPart source = thirdPartDAO.getByID(idSource);
                if (source != null) {
                    TranscodExist tE = source.getExtractorTranscodExist(parentID, idExtractor);
                    // An account flag other than MYPARENT stops the climb here even though nothing
                    // was found at this level.
                    if (tE != null && tE.getAccountTranscodExist() != TranscodExist.FLAG_SOURCE.MYPARENT) {
                        return null;
                    }
                    return getOverrrideLoopSearch(ATranscodValue.CONTEXT_SOURCE.BUYER,
                            source.getBuyerID(),
                            parentID,
                            idExtractor,
                            pValue);
                }
                break;
            case BUYER:
                Buyer sourceB = buyerDAO.getByID(idSource);
                if (sourceB != null) {
                    TranscodExist tE = sourceB.getExtractorTranscodExist(parentID, idExtractor);
                    if (tE != null && tE.getAccountTranscodExist() != TranscodExist.FLAG_SOURCE.MYPARENT) {
                        return null;
                    }
                    return getOverrrideLoopSearch(ATranscodValue.CONTEXT_SOURCE.APPLICATION,
                            "APPLICATION_SOURCE",
                            parentID,
                            idExtractor,
                            pValue);
                }
                break;
        }

        return null;
    }

    @Override
    public void copyTranscodFor(Iterable<TranscodValue> listToCopy, List<String> newIds) {
        if (listToCopy == null || !listToCopy.iterator().hasNext()) {
            return;
        }

        listToCopy.forEach(t -> {
            // Every value must have a non-null source list, since its stream is read without a
            // check.
            if (t.getIdSources().stream().noneMatch(newIds::contains)) {
                t.setId(null);
            }
            t.setIdSources(newIds);
            // save trims the value before it goes to the DAO.
            save(t);
        });
    }

    /**
     * Picks the most specific owner of the document: third party, then buyer, then the
     * application. Example: no third party and buyer "b1" gives source "b1" in BUYER context;
     * overrides are not loaded on this path.
     */
    private void loadTranscodValues(DocumentBean bean, Template template) {
        String sourceID = bean.getThirdPart() != null ? bean.getThirdPart().getIdString() : null;
        ATranscodValue.CONTEXT_SOURCE contextSource = ATranscodValue.CONTEXT_SOURCE.THIRDPART;

        if (sourceID == null && bean.getBuyer() != null) {
            sourceID = bean.getBuyer().getIdString();
            contextSource = ATranscodValue.CONTEXT_SOURCE.BUYER;
        }

        if (sourceID == null) {
            sourceID = "APPLICATION_SOURCE";
            contextSource = ATranscodValue.CONTEXT_SOURCE.APPLICATION;
        }

        fillTranscodOnTemplate(template, sourceID, contextSource, false);
    }

    @Override
    public void applyTranscoding(DocumentBean bean,
                                 FlatDocumentIndexes pIndexes,
                                 Template pTemplate) {

        loadTranscodValues(bean, pTemplate);

        List<SimpleDocIndexExtractor> indexesWithExtractor = pTemplate.getIndexesWithTranscod();

        for (SimpleDocIndexExtractor indexExtractor : indexesWithExtractor) {
            // The true flag is passed unchanged; each info returned has its text replaced in
            // place.
            List<DocumentIndexInfo> infos = pIndexes.getIndexInfosByID(indexExtractor.getId(), true);

            for (DocumentIndexInfo info : infos) {
                info.getValue().setText(applyTranscoding(info.getValue().getText(),
                        indexExtractor));
            }
        }
    }

    @Override
    public String applyTranscoding(String pValueToTranscod, SimpleDocIndexExtractor pDocIndexExtractor) {

        // Without an extractor or transcoder the text passes through unchanged, and the default is
        // not applied.
        if (pDocIndexExtractor == null ||
                pDocIndexExtractor.getValueTranscoder() == null) {
            return pValueToTranscod;
        }


        boolean allowFreeValue = pDocIndexExtractor.getValueTranscoder().getAllowFreeValue();
        String defaultValue = pDocIndexExtractor.getValueTranscoder().getDefaultValue();
        if (defaultValue == null) {
            defaultValue = "";
        }

        if (pValueToTranscod == null || pValueToTranscod.isEmpty()) {
            // No string analyzis to apply
            return defaultValue;
        }

        if (pDocIndexExtractor.getValueTranscoder().getTranscodTransports() != null) {

            // Only the TranscodValue of each transport is tested; the override it may carry is not
            // consulted here.
            for (TranscodTransport transcodTransport : pDocIndexExtractor.getValueTranscoder().getTranscodTransports()) {
                if (transcodTransport.getTranscodValue() != null &&
                        transcodTransport.getTranscodValue().isTranscodeValid(pValueToTranscod)) {
                    return transcodTransport.getTranscodValue().getTranscodedValue();
                }
            }
        }
        // After no match, free values keep the original text; otherwise the default replaces it.
        if (allowFreeValue) {
            return pValueToTranscod;
        }

        return defaultValue;
    }

    @Override
    public String applyTranscoding(DocIndexes pDocIndexes, String text) {
        return applyTranscoding(pDocIndexes.applyRemoveSpaces(text), pDocIndexes.getExtractor());
    }

    @Override
    public List<TranscodExist> generateTranscodExistList(Template pTemplate, String idSource,
                                                         ATranscodValue.CONTEXT_SOURCE contextSource) {
        if (pTemplate == null) {
            return Collections.emptyList();
        }

        return pTemplate.getAllSimpleDocIndexExtractor()
                .stream()
                .filter(e -> e.getValueTranscoder() != null)
                .map(e -> {
                    TranscodExist.FLAG_SOURCE flagSource = getFlagSourceTrancodValue(contextSource,
                            idSource,
                            pTemplate.getParentID(),
                            e.getId());
                    TranscodExist.FLAG_SOURCE flagSourceOverride = getFlagSourceOverrideValue(contextSource,
                            idSource,
                            pTemplate.getParentID(),
                            e.getId());
                    return new TranscodExist(e.getId(),
                            flagSource,
                            flagSourceOverride);
                }).collect(Collectors.toList());

    }

    @Override
    public TranscodExist.FLAG_SOURCE getFlagSourceTrancodValue(ATranscodValue.CONTEXT_SOURCE contextSource, String idSource,
                                                               String pParentId, String pExtractorID) {
        if (idSource == null || idSource.isEmpty() ||
                pParentId == null || pParentId.isEmpty() ||
                pExtractorID == null || pExtractorID.isEmpty()) {
            return TranscodExist.FLAG_SOURCE.NOBODY;
        }
        // Page 0 with limit 1 is requested because only the first value found is inspected.
        Iterable<TranscodValue> transcodValues = getTranscodValuesLoopSearch(contextSource,
                idSource,
                pParentId,
                pExtractorID,
                0,
                1);
        if (transcodValues.iterator().hasNext()) {
            // iterator() is called a second time, so the Iterable must restart from its first
            // element.
            TranscodValue transcodValue = transcodValues.iterator().next();
            if (transcodValue != null) {
                return transcodValue.getIdSources().contains(idSource) ?
                        TranscodExist.FLAG_SOURCE.ME :
                        TranscodExist.FLAG_SOURCE.MYPARENT;
            }
        }
        return TranscodExist.FLAG_SOURCE.NOBODY;
    }

    @Override
    public TranscodExist.FLAG_SOURCE getFlagSourceOverrideValue(ATranscodValue.CONTEXT_SOURCE contextSource, String idSource,
                                                                String pParentId, String pExtractorID) {
        if (idSource == null || idSource.isEmpty() ||
                pParentId == null || pParentId.isEmpty() ||
                pExtractorID == null || pExtractorID.isEmpty()) {
            return TranscodExist.FLAG_SOURCE.NOBODY;
        }
        Iterable<OverrideTranscodValue> transcodValues = getOverrridesLoopSearch(contextSource,
                idSource,
                pParentId,
                pExtractorID,
                0,
                1);
        if (transcodValues.iterator().hasNext()) {
            OverrideTranscodValue transcodValue = transcodValues.iterator().next();
            if (transcodValue != null) {
                return transcodValue.getIdSources().contains(idSource) ?
                        TranscodExist.FLAG_SOURCE.ME :
                        TranscodExist.FLAG_SOURCE.MYPARENT;
            }
        }
        return TranscodExist.FLAG_SOURCE.NOBODY;
    }

    @Override
    public void createTranscodFor(Template pTemplate, String idSource) {
        if (pTemplate == null || idSource == null || idSource.isEmpty()) {
            return;
        }
        Template defaultTemplate = templateDao.getDefaultGenericIndexesTemplateByType(pTemplate.getDocumentType());
        // Without a default template for that document type, nothing is created.
        if (defaultTemplate == null) {
            return;
        }
        // The "CAPTURE_GENERIC_CONSTANT" source is mapped to "APPLICATION_SOURCE"; any other
        // source owns its copies directly.
        List<String> idSources = "CAPTURE_GENERIC_CONSTANT".equals(idSource) ?
                Collections.singletonList("APPLICATION_SOURCE") :
                Collections.singletonList(idSource);

        getTranscodValues(defaultTemplate.getParentID(), "APPLICATION_SOURCE")
                .forEach(t -> {
                    t.setParentIDTemplate(pTemplate.getParentID());
                    t.setIdSources(idSources);
                    // Clearing the id keeps each copy separate from the default template's record;
                    // saving through the DAO directly skips the trim that save performs.
                    t.setId(null);
                    this.transcodValueDAO.save(t);
                });
    }

    @Override
    public void removeUnusedTranscods() {
        this.transcodValueDAO.removeUnusedTranscods();
        this.overrideTranscodValueDAO.removeUnusedOverrideTranscods();
    }
}
