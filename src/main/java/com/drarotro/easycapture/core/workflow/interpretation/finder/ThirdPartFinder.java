/*
 * Identifies which stored third party a captured document refers to, and records the result on the
 * document bean. apply resolves the document type and its third-party template, extracts that
 * template's index values from the document, and drops values that the buyer excludes. It then
 * matches the buyer's third parties by value similarity, falling back to keyword zones. If none
 * matches and the buyer allows sharing, it searches shareable third parties too. Finally it
 * records, for every template extractor, the detected value that best fits the chosen third party.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.beehive.engine.BeeHiveEngine;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorFullText;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.DetectedThirdPart;
import com.drarotro.easycapture.core.model.part.SharedThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IKeyword;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IThirdPartKeyword;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.model.part.value.DetectedValueInfo;
import com.drarotro.easycapture.core.model.part.value.ValueInfo;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.services.corporate.thirdpart.IThirdPartService;
import com.drarotro.easycapture.core.services.corporate.thirdpart.IThirdPartServiceFactory;
import com.drarotro.easycapture.core.services.external.ISimilarityService;
import com.drarotro.easycapture.core.services.external.ISimilarityServiceFactory;
import com.drarotro.easycapture.core.services.keyword.IThirdPartKeywordService;
import com.drarotro.easycapture.core.services.keyword.IThirdPartKeywordServiceFactory;
import com.drarotro.easycapture.core.services.template.IThirdPartTemplateService;
import com.drarotro.easycapture.core.services.template.IThirdPartTemplateServiceFactory;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import scala.jdk.CollectionConverters;

public class ThirdPartFinder implements IThirdPartFinder {

    private final OBLogger logger;

    private final IThirdPartService thirdPartService;
    private final BeeHiveEngine beeHiveEngine;
    private final IThirdPartKeywordService thirdPartKeywordService;
    private final ISimilarityService similarityService;
    private final IThirdPartTemplateService thirdPartTemplateService;
    private final DocumentTypeDAO documentTypeDAO;
    private final ITemplateIndexFinder templateIndexFinder;


    /**
     * Each service is built from its factory with the same host context, so every lookup runs in
     * that context; only the engine is injected as is.
     */
    @Inject
    public ThirdPartFinder(IThirdPartServiceFactory pThirdPartServiceFactory,
                           BeeHiveEngine beeHiveEngine,
                           IThirdPartKeywordServiceFactory pThirdPartKeywordServiceFactory,
                           ISimilarityServiceFactory pSimilarityServiceFactory,
                           IThirdPartTemplateServiceFactory pIThirdPartTemplateServiceFactory,
                           DocumentTypeDAOFactory pDocumentTypeDAOFactory,
                           ITemplateIndexFinderFactory pTemplateIndexFinderFactory,
                           @Assisted HostContext hostContext) {
        this.logger = new OBLogger(ThirdPartFinder.class, hostContext);
        this.thirdPartService = pThirdPartServiceFactory.create(hostContext);
        this.beeHiveEngine = beeHiveEngine;
        this.thirdPartKeywordService = pThirdPartKeywordServiceFactory.create(hostContext);
        this.similarityService = pSimilarityServiceFactory.create(hostContext);
        this.thirdPartTemplateService = pIThirdPartTemplateServiceFactory.create(hostContext);
        this.documentTypeDAO = pDocumentTypeDAOFactory.create(hostContext);
        this.templateIndexFinder = pTemplateIndexFinderFactory.create(hostContext);
    }


    @Override
    public ThirdPart apply(RDocument rdocument, DocumentBean bean, Buyer buyer) {


        long start = System.currentTimeMillis();

        // The bean's third-party fields are cleared before any early return, so a document whose
        // type or template cannot be resolved leaves no stale match behind.
        DocumentType documentType = documentTypeDAO.getByID(bean.getDocumentType());

        bean.setSharedThirdPart(null);
        bean.setThirdPart(null);

        if (documentType == null || rdocument == null) {
            return null;
        }
        String thirdPartTypeID = documentType.getThirdPartTypeID();

        if (thirdPartTypeID == null || thirdPartTypeID.isEmpty()) {
            return null;
        }

        ThirdPartTemplate thirdPartGenericTemplate = thirdPartTemplateService.loadByThirdPartType(thirdPartTypeID);

        if (thirdPartGenericTemplate == null) {
            return null;
        }

        // Only the template's own extractors run; the three trailing arguments are passed as null.
        List<DocumentIndexInfo> corporatePageIndexes = this.templateIndexFinder.getIndexInfos(
                thirdPartGenericTemplate.getExtractorsImpl(), rdocument, null, null, null);

        List<DetectedValueInfo> indexes = getStringDocIndexesMap(corporatePageIndexes, buyer);

        ThirdPart thirdPartFound = getThirdPart(thirdPartGenericTemplate, buyer, bean,
                rdocument, indexes, thirdPartTypeID);

        // getThirdPart never returns null, so the id test is what separates a real match from the
        // empty placeholder it creates.
        if ((thirdPartFound == null || thirdPartFound.getId() == null) && buyer != null && buyer.getThirdPartSharable()) {
            //Si le tiers n'a pas été trouvé et qu'il est partageable, on va essayer de voir s'il n'y a pas un tiers
            //partagé déjà créé.
            tryToGetSharedThirdPart(thirdPartGenericTemplate, bean,
                    rdocument, indexes, thirdPartTypeID);
        }

        // Runs even when no third party was identified, so the bean always gets a detected third
        // party with one entry per extractor.
        buildDetectedPhirdPart(thirdPartGenericTemplate, bean, thirdPartFound, indexes, thirdPartTypeID);

        long end = System.currentTimeMillis();
        logger.debug("TIME THIRD PART FINDER: " + (end - start) + " ms");

        return thirdPartFound;
    }

    /**
     * Tries value matching first and keyword zones second, and both only when a buyer is given.
     * Without a buyer, or when nothing matches, it returns a new third party carrying just the
     * type id, which is also stored on the bean.
     */
    private ThirdPart getThirdPart(ThirdPartTemplate template, Buyer buyer,
                                   DocumentBean bean, RDocument rDocument,
                                   List<DetectedValueInfo> indexes, String thirdPartTypeID) {
        ThirdPart thirdPart = null;

        if (buyer != null) {
            if (indexes != null && !indexes.isEmpty()) {
                Iterable<ThirdPart> corps = this.thirdPartService.getThirdPartsByBuyerAndDifferentValue(buyer.getIdString(), indexes, thirdPartTypeID);
                thirdPart = getScoredCorporates(corps, indexes, template, rDocument);
            }

            // Keywords are consulted when value matching produced nothing or only an empty third
            // party, and only if the template defines keywords.
            if ((thirdPart == null || thirdPart.knowIfEmpty()) && !template.getKeywords().isEmpty()) {
                thirdPart = getThirdPartWithKeywords(template, buyer, rDocument, thirdPartTypeID);
            }

        }

        if (thirdPart == null) {
            thirdPart = new ThirdPart(thirdPartTypeID);
        }

        bean.setThirdPart(thirdPart);

        return thirdPart;
    }

    /**
     * Same two-step search as getThirdPart but over shareable third parties of every buyer. The
     * bean's shared third party is always overwritten, with null when nothing is found.
     */
    private void tryToGetSharedThirdPart(ThirdPartTemplate template, DocumentBean bean,
                                         RDocument rDocument, List<DetectedValueInfo> indexes,
                                         String thirdPartTypeID) {
        ThirdPart thirdPart = null;

        if (indexes != null && !indexes.isEmpty()) {
            Iterable<ThirdPart> corps = this.thirdPartService
                    .getSharableThirdPartsByBuyerAndDifferentValue(indexes, thirdPartTypeID);
            thirdPart = getScoredCorporates(corps, indexes, template, rDocument);
        }

        if ((thirdPart == null || thirdPart.knowIfEmpty()) && !template.getKeywords().isEmpty()) {
            thirdPart = getShareableThirdPartWithKeywords(template, rDocument, thirdPartTypeID);
        }

        SharedThirdPart sharedThirdPart = null;

        if (thirdPart != null) {
            // Relies on bean.getBuyer() being set; the name of the shared match is used to suggest
            // a similar third party within this buyer and template.
            ThirdPart suggestedThirdpart = this.thirdPartService.getBestSimilarThirdPart(thirdPart.getName(),
                    bean.getTemplateID(), bean.getBuyer().getIdString());

            sharedThirdPart = new SharedThirdPart(thirdPart.getIdString());
            if(suggestedThirdpart!=null)
                sharedThirdPart.setSuggestedThirdPartID(suggestedThirdpart.getIdString());
        }

        bean.setSharedThirdPart(sharedThirdPart);


    }


    /**
     * Returns null when there are no candidates, no detected values, or a best score of zero. When
     * several candidates tie on the top score, keyword zones limited to those candidates break the
     * tie; otherwise the first tied candidate in iteration order wins.
     */
    private ThirdPart getScoredCorporates(Iterable<ThirdPart> thirdParts, List<DetectedValueInfo> pValues,
                                          ThirdPartTemplate template,
                                          RDocument rDocument) {
        OBPairValue<List<ThirdPart>, Double> thirdPartFound = null;


        if (thirdParts != null && thirdParts.iterator().hasNext() && pValues != null && !pValues.isEmpty()) {

            // getBestThirdParts is only reached with a non-empty candidate iterable, since it
            // reads the spliterator directly.
            thirdPartFound = getBestThirdParts(thirdParts, pValues);
        }

        if (thirdPartFound != null && thirdPartFound.getValue() > 0 && !thirdPartFound.getKey().isEmpty()) {

            if (thirdPartFound.getKey().size() > 1) {
                ThirdPart thirdPartFromKeyword = getThirdPartWithKeywordContent(template, rDocument, thirdPartFound.getKey());
                if (thirdPartFromKeyword != null)
                    return thirdPartFromKeyword;
            }

            return thirdPartFound.getKey().get(0);
        }

        return null;
    }

    /**
     * Sequential stream, so candidates are folded in iteration order. The identity pair starts at
     * score 0, so zero-scoring candidates merge into its list; getScoredCorporates then rejects
     * the result because its score is not above 0. Example: scores 1.8, 0.9, 1.8 give a list of
     * the first and third candidates at 1.8.
     */
    private OBPairValue<List<ThirdPart>, Double> getBestThirdParts
            (Iterable<ThirdPart> thirdParts, List<DetectedValueInfo> pValues) {

        // Keeps every third part sharing the highest score
        return StreamSupport.stream(thirdParts.spliterator(), false)
                .map(t ->
                {
                    List<ThirdPart> thirdPartList = new ArrayList<>();
                    thirdPartList.add(t);
                    return new OBPairValue<>(thirdPartList, getThirdPartSimilarityScore(pValues, t));
                })
                .reduce(new OBPairValue<>(new ArrayList<>(), 0D), (a, b) -> {
                    // Equal scores merge into the left pair's list, so ties accumulate instead of
                    // the later one replacing the earlier.
                    if (a.getValue().compareTo(b.getValue()) ==0){
                        a.getKey().addAll(b.getKey());
                        return a;
                    }

                    return a.getValue() > b.getValue() ? a : b;
                });
    }

    /**
     * Sums, over each stored ValueInfo of the candidate, the similarity to every detected value
     * with the same id. Any similarity of 0.75 or lower counts as 0, so weak matches add nothing.
     * Example: a stored name at 0.9 and a stored tax number at 0.6 give 0.9. Two detected values
     * for one id, each at 0.8, give 1.6.
     */
    private double getThirdPartSimilarityScore(List<DetectedValueInfo> pValues, ThirdPart t) {
        return ListOperationUtils.filterAndCastList(t.getValues().stream(), ValueInfo.class)
                .mapToDouble(tValue -> pValues.stream()
                        .filter(v-> tValue.getId().equals(v.getId())
                            && v.getValue()!=null)
                            .mapToDouble(v -> {
                                double similarity= similarityService.calculateTextSimilarity(v.getValue(), tValue.getValue());
                                if (similarity > 0.75) {
                                    return similarity;
                                } else {
                                    return 0;
                                }
                            })
                            .sum())
                .sum();
    }


    /**
     * Favorite keywords are tried alone first, and non-favorites only if favorites identify no
     * stored third party. Returns null when the buyer has no keyword set.
     */
    private ThirdPart getThirdPartWithKeywords(ThirdPartTemplate template, Buyer buyer, RDocument rDocument,
                                               String thirdPartTypeID) {
        ThirdPartKeywords keywords = this.thirdPartKeywordService.getKeywordsByBuyerId(buyer.getIdString());
        if (keywords != null) {
            List<IThirdPartKeyword> keywordFilter = keywords.keywordsByThirdPartType(thirdPartTypeID);


            ThirdPart result = getThirdPartWithKeywordContent(template, keywordFilter.stream()
                    .filter(IKeyword::getFavorite).collect(Collectors.toList()), rDocument);

            if (result == null) {
                result = getThirdPartWithKeywordContent(
                        template,
                        keywordFilter.stream().filter(k -> !k.getFavorite()).collect(Collectors.toList()),
                        rDocument);
            }

            return result;
        }

        return null;
    }

    /**
     * Unlike the buyer variant, the keyword list is not checked for null here.
     */
    private ThirdPart getShareableThirdPartWithKeywords(ThirdPartTemplate template, RDocument rDocument, String thirdPartTypeID) {

        List<IThirdPartKeyword> keywords = this.thirdPartKeywordService.getAllShareableKeywords(thirdPartTypeID);
        ThirdPart result = getThirdPartWithKeywordContent(template,
                keywords.stream().filter(IKeyword::getFavorite).collect(Collectors.toList()), rDocument);

        if (result == null) {
            result = getThirdPartWithKeywordContent(
                    template,
                    keywords.stream().filter(k -> !k.getFavorite()).collect(Collectors.toList()),
                    rDocument);
        }

        return result;
    }

    /**
     * Walks the engine's result in the map's iteration order. It returns the first key that
     * resolves to a stored third party, so ids the service cannot load are skipped. Keys are cast
     * to String, so the engine must key its result by third-party id.
     */
    private ThirdPart getThirdPartWithKeywordContent(ThirdPartTemplate template, List<IThirdPartKeyword> keywords, RDocument rDocument) {
        Map<Object, Double> result = getThirdPartsFromKeywords(template,
                keywords,
                rDocument);
        if (result != null && result.size() > 0) {
            for (Map.Entry<Object, Double> objectDoubleEntry : result.entrySet()) {
                String thirdPartId = (String) objectDoubleEntry.getKey();

                ThirdPart thirdPartTemp = this.thirdPartService.getThirdPartById(thirdPartId);

                if (thirdPartTemp != null) {
                    return thirdPartTemp;
                }

            }

        }
        return null;
    }

    /**
     * Pools the keywords of the tied candidates and only accepts an id that belongs to one of
     * them, so the answer stays inside the given list.
     */
    private ThirdPart getThirdPartWithKeywordContent(ThirdPartTemplate template, RDocument rDocument,
                                                     List<ThirdPart> thirdParts) {
        List<IThirdPartKeyword> keywords = thirdParts.stream()
                .flatMap(thirdPart -> thirdPart.listKeywords().stream())
                .collect(Collectors.toList());

        Map<Object, Double> result = getThirdPartsFromKeywords(template, keywords, rDocument);

        if (result != null && result.size() > 0) {
            for (Map.Entry<Object, Double> objectDoubleEntry : result.entrySet()) {
                String thirdPartId = (String) objectDoubleEntry.getKey();

                ThirdPart thirdPartTemp = ListOperationUtils.firstOrDefault(thirdParts, thirdPart -> thirdPart.getIdString().equals(thirdPartId));

                if (thirdPartTemp != null) {
                    return thirdPartTemp;
                }

            }
        }
        return null;
    }

    /**
     * Returns null unless there are keywords and the template has a full-text extractor; only the
     * first such extractor is looked for, and it serves only as that gate.
     */
    private Map<Object, Double> getThirdPartsFromKeywords(ThirdPartTemplate template, List<IThirdPartKeyword> keywords,
                                                          RDocument rDocument) {
        if (keywords != null && !keywords.isEmpty()) {
            ElementExtractorFullText extractor = null;

            for (DocIndexExtractorImpl e : template.getExtractorsImpl()) {
                if (e.getValueExtractor() instanceof ElementExtractorFullText) {
                    extractor = (ElementExtractorFullText) e.getValueExtractor();
                    break;
                }
            }

            if (extractor != null) {

                // Mutates the keyword objects in place, converting their zones into percentages of
                // this document's rectangle before the engine compares them with the document's
                // zoned words.
                keywords.forEach(k -> k.changeZoneInPercentFrom(rDocument.getRectangle()));

                // Java iterables are wrapped as Scala collections because the engine takes Scala
                // iterables.
                return this.beeHiveEngine.applyWeightedZone(CollectionConverters.IterableHasAsScala(rDocument.getZonedWords()).asScala(),
                        CollectionConverters.IterableHasAsScala(keywords).asScala());
            }
        }

        return null;
    }


    /**
     * Excluded values are normalised with the same cleaning applied to detected values, plus a
     * trim, so both sides compare in the same form. distinct() then drops duplicates according to
     * DetectedValueInfo equality.
     */
    private List<DetectedValueInfo> getStringDocIndexesMap(List<DocumentIndexInfo> corporatePageIndexes, Buyer buyer) {
        List<String> infosToExclude = new ArrayList<>();

        if (buyer != null)
            buyer.getInfosToExlude().forEach(e -> infosToExclude.add(DataUtil.cleanWithDotString(e).trim()));

        return removeExcludeValues(corporatePageIndexes, infosToExclude).stream().distinct().collect(Collectors.toList());
    }




    /**
     * Each index becomes a DetectedValueInfo holding the cleaned text as its value, plus the raw
     * text, rectangle and page number; exclusion is tested on the cleaned value.
     */
    private List<DetectedValueInfo> removeExcludeValues(List<DocumentIndexInfo> indexInfos, List<String> excludedValues) {
        return indexInfos.stream()
                .map(v -> new DetectedValueInfo(v.getId(), DataUtil.cleanWithDotString(v.getValue().getText()),
                        v.getValue().getText(), v.getValue().getRectangle(), v.getNumPage()))
                .filter(v -> !containOrContainSomethingLike(excludedValues, v.getValue()))
                .collect(Collectors.toList());
    }

    /**
     * Matches when an excluded value contains the detected value, case-insensitively, not the
     * reverse. Example: excluded "ACME SARL" drops a detected "acme" but not "ACME SARL PARIS". An
     * empty detected value is contained in any string, so it is dropped whenever at least one
     * exclusion exists. Null values are always kept.
     */
    private boolean containOrContainSomethingLike(List<String> excludeValues, String value) {
        if (value != null) {
            for (String excludeValue : excludeValues) {
                if (excludeValue.toLowerCase().contains(value.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    private DetectedThirdPart buildDetectedPhirdPart(ThirdPartTemplate template, DocumentBean bean,
                                                     ThirdPart thirdPart, List<DetectedValueInfo> indexInfos,
                                                     String thirdPartTypeID) {

        List<AValueInfo> detectedValueInfos = buildDetectedValueInfos(template, thirdPart, indexInfos);

        // Built with an empty string as its first argument and the type id, carrying one value per
        // template extractor.
        DetectedThirdPart detectedThirdPart = new DetectedThirdPart("", thirdPartTypeID, detectedValueInfos);

        bean.setDetectedThirdPart(detectedThirdPart);

        return detectedThirdPart;
    }

    /**
     * Produces one entry per template extractor, in extractor order. An extractor with no detected
     * value gets an empty placeholder with a null rectangle and page -1.
     */
    private List<AValueInfo> buildDetectedValueInfos(ThirdPartTemplate template, ThirdPart thirdPart, List<DetectedValueInfo> indexInfos) {
        List<AValueInfo> detectedValueInfos = new ArrayList<>();

        if (template != null && template.getExtractors() != null && !template.getExtractors().isEmpty()) {
            template.getExtractors().forEach(e -> {

                // Null when no third party was given or it stores nothing for this extractor id;
                // either way the length scoring below applies.
                AValueInfo valueInfo = thirdPart != null ? thirdPart.getValueInfo(e.getId()) : null;

                if (indexInfos.stream().anyMatch(i -> i.getId().equals(e.getId()))) {
                    List<DetectedValueInfo> listFiltered = indexInfos.stream().filter(i -> i.getId().equals(e.getId()))
                            .collect(Collectors.toList());

                    OBPairValue<DetectedValueInfo, Double> pairFound = listFiltered.stream()
                            .map(iFiltered ->
                            {
                                // With a stored value, each detected candidate is scored by its
                                // text similarity to it, so the value closest to what is on file
                                // is chosen.
                                if (valueInfo instanceof ValueInfo) {
                                    return new OBPairValue<>(iFiltered, similarityService.calculateTextSimilarity(((ValueInfo) valueInfo).getValue(), iFiltered.getValue()));
                                } else {
                                    // Without a stored value, candidates are scored by length, and
                                    // the first candidate's score is multiplied by 1000 so it
                                    // nearly always wins. Example: lengths 5 and 12 score 5000 and
                                    // 12, so the first is kept.
                                    double length = iFiltered.getValue().length();
                                    if (listFiltered.indexOf(iFiltered) == 0)
                                        length = length * 1000;
                                    return new OBPairValue<>(iFiltered, length);
                                }
                            })
                            .reduce(new OBPairValue<>(null, 0D), (a, b) ->
                            {
                                if (a.getValue() > b.getValue() && !containsValue(a.getKey(), b.getKey())) {
                                    return a;
                                } else {
                                    return b;
                                }
                            });

                    if (pairFound != null) {
                        detectedValueInfos.add(pairFound.getKey());
                    } else {
                        detectedValueInfos.add(new DetectedValueInfo(e.getId(), "", "", null, -1));
                    }


                } else {
                    detectedValueInfos
                            .add(new DetectedValueInfo(e.getId(), "", "", null, -1));
                }


            });
        }

        return detectedValueInfos;
    }

    /**
     * True only when both values are present and the second contains the first; any null makes it
     * false.
     */
    private boolean containsValue(DetectedValueInfo pV1, DetectedValueInfo pV2) {
        return ((pV1 != null && pV1.getValue() != null) &&
                (pV2 != null && pV2.getValue() != null) &&
                pV2.getValue().contains(pV1.getValue()));
    }
}
