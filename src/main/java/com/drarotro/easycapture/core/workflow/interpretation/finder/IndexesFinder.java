/*
 * Finds index values for a document against a template. It picks the pages to read, runs template
 * extractors through the template engine and, for extractors with rules, builds candidate
 * combinations of values and keeps the one with the highest score. Values locked in the bean's
 * earlier flat indexes are kept as they are, and candidate combinations must contain them. Group
 * extractors are combined page by page through a bounded cartesian product, then merged with lone
 * extractors by the combination finder. Other entry points fill default values into found indexes
 * and collect article lines, and a shared cancel flag checked throughout lets loops stop early
 * with what they have.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.engine.HostConfigurationOBEngine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.RuleDecimalExpression;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.docData.ValueExtended;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.PhysicalUtils;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformation;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueService;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueServiceFactory;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.workflow.interpretation.finder.element.AOBElementToCombine;
import com.drarotro.easycapture.core.workflow.interpretation.finder.element.OBElementToCombine;
import com.drarotro.easycapture.core.workflow.interpretation.finder.element.OBGroupToCombine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class IndexesFinder implements IIndexesFinder {

	private final ICombinationFinder		combinationFinder;
	private final IArticleLineFinder		articleLineFinder;
	private final IExtractIndexInfo			extractIndexInfo;
	private final ITranscodValueService	transcodValueService;
	private final ITemplateIndexFinder	templateEngine;

	/**
	 * Once a group has this many combinations collected, only the first and last pages are still
	 * searched for that group.
	 */
	private final long									maxResultGroupSearchLimit;
	/**
	 * When the estimated cartesian size of one page's combinations exceeds this, combinations
	 * holding a deduced value are dropped before the product is built.
	 */
	private final long									limitToRemoveDeduced;
	/**
	 * The group cartesian product is built only while its estimated size stays below this.
	 */
	private final long									maxSizeOfCartesianWithoutAloneIndex;
	/**
	 * Passed as the cap to every cartesian size estimate.
	 */
	private final int										maxCartesianProductSize;
	/**
	 * Set by cancel and never reset, so an instance stays cancelled from then on.
	 */
	private boolean												isCanceled			= false;

	/**
	 * Each collaborator comes from its factory bound to the same host context, so one instance
	 * serves one host.
	 */
	@Inject
	public IndexesFinder(final ICombinationFinderFactory pCombinationFinderFactory,
											 final IArticleLineFinderFactory pArticleLineFinderFactory,
											 final IExtractIndexInfoFactory pExtractIndexInfoFactory,
											 final ITranscodValueServiceFactory pTranscodValueServiceFactory,
											 final ITemplateIndexFinderFactory pTemplateEngineFactory,
											 @Assisted final HostContext pHostContext) {
		combinationFinder = pCombinationFinderFactory.create(pHostContext);
		articleLineFinder = pArticleLineFinderFactory.create(pHostContext);
		extractIndexInfo = pExtractIndexInfoFactory.create(pHostContext);
		transcodValueService = pTranscodValueServiceFactory.create(pHostContext);
		templateEngine = pTemplateEngineFactory.create(pHostContext);
		// A missing host configuration or engine section falls back to the built-in limits below,
		// such as 1000 combinations per group and 75,000 for the deduced-value threshold.
		final HostConfigurationOBEngine confEngine = pHostContext.getHostConfiguration() != null ? pHostContext.getHostConfiguration().getHostConfigurationOBEngine() : null;
		maxResultGroupSearchLimit = confEngine != null ? confEngine.getLimitSearchResultGroup() : 1000;
		limitToRemoveDeduced = confEngine != null ? confEngine.getLimitToRemoveDeducedValue() : 75000;
		maxSizeOfCartesianWithoutAloneIndex = confEngine != null ? confEngine.getCartesianProductMaxSizeWithoutAloneIndex() : 500_000;
		maxCartesianProductSize = confEngine != null ? confEngine.getCartesianProductMaxSize() : 75_000;
	}

	/**
	 * Returns one index info per template extractor that has no rule or group. Locked infos from
	 * an earlier pass come first, unchanged, then the newly extracted infos for unlocked
	 * extractors, so the result is not in template order.
	 */
	@Override
	public List<IndexInfo> getIndexesWithoutRules(final ISourceInformation pDocument,
																								final Template pTemplate,
																								final DocumentBean pDocumentBean) {
		final FlatDocumentIndexes oldFlatDocumentIndexes = pDocumentBean.getFlatDocumentIndexes();
		final List<DocIndexExtractorImpl> indexesWithoutRulesOrGroup = pTemplate.getIndexesWithoutRulesOrGroup();
		List<DocIndexExtractorImpl> indexesWithoutRulesOrGroupNotLocked = new LinkedList<>();
		final List<IndexInfo> indexInfos = new LinkedList<>();
		// Without earlier indexes nothing can be locked, so every extractor is reinterpreted and
		// the template list is used directly instead of a copy.
		if (oldFlatDocumentIndexes != null) {
			//On évite de tout interpréter si un verrou sur la valeur existe.
			for (final DocIndexExtractorImpl extractor : indexesWithoutRulesOrGroup) {
				final DocumentIndexInfo info = oldFlatDocumentIndexes.getIndexInfoByID(extractor.getId());
				if (info != null && info.getLockValue()) {
					indexInfos.add(info);
					continue;
				}
				indexesWithoutRulesOrGroupNotLocked.add(extractor);
			}
		} else {
			indexesWithoutRulesOrGroupNotLocked = indexesWithoutRulesOrGroup;
		}
		indexInfos.addAll(getIndexInfosWithoutRulesFromDocument(pDocument, pTemplate, pDocumentBean, indexesWithoutRulesOrGroupNotLocked));
		return indexInfos;
	}

	/**
	 * Runs the template engine over the selected pages, picks the nearest candidate for each
	 * compiled index and transcodes its source value into the text. When extraction yields no info
	 * or no value, the null index info built by the DocIndexes is used instead, so each compiled
	 * index still gives an entry unless cancellation cuts the list short.
	 */
	private List<IndexInfo> getIndexInfosWithoutRulesFromDocument(final ISourceInformation pDocument,
																																final Template pTemplate,
																																final DocumentBean pDocumentBean,
																																final List<DocIndexExtractorImpl> pIndexesWithoutRulesOrGroup) {
		final List<ISourceInformationPart> rpages = getPagesToInterpret(pDocument, pTemplate);
		final List<DocIndexes> compilation = getIndexesFromExtractors(pIndexesWithoutRulesOrGroup, rpages, pTemplate != null ? pTemplate.getParentID() : null, pDocumentBean.getBuyer(), pDocumentBean.getThirdPart());
		final List<IndexInfo> indexInfos = new LinkedList<>();
		for (final DocIndexes docindexes : compilation) {
			if (engineCanceled()) {
				//On n'exécute pas si l'engin est stoppé
				return indexInfos;
			}
			DocumentIndexInfo info = extractIndexInfo.extractNearestIndexInfo(docindexes);
			if (info == null || info.getValue() == null) {
				info = docindexes.buildNullIndexInfo();
			}
			// The text is overwritten from the source value, so the transcoding result replaces
			// whatever text extraction produced.
			info.getValue().setText(transcodValueService.applyTranscoding(docindexes, info.getValue().getSourceValue()));
			indexInfos.add(info);
		}
		return indexInfos;
	}

	/**
	 * Handles each set of rule-bearing extractors on its own and concatenates each set's best
	 * combination into one flat list. The page selection is computed once and shared by all sets.
	 */
	@Override
	public List<IndexInfo> getOtherIndexeFromRestriction(final ISourceInformation pDocument,
																											 final Template pTemplate,
																											 final DocumentBean pBean) {
		final List<List<DocIndexExtractor>> GroupSetOfExtractor = pTemplate.getSetOfExtracorsWithRules();
		final List<ISourceInformationPart> rpages = getPagesToInterpret(pDocument, pTemplate);

		return GroupSetOfExtractor.stream()
				.flatMap(extractors -> getIndexesFromRestriction(rpages, extractors, pTemplate.getParentID(), pBean).stream())
				.collect(Collectors.toList());
	}

	/**
	 * Keeps pages numbered 1 up to the template maximum, plus the first two and last two pages.
	 * Example: 10 pages with a maximum of 3 give pages 1, 2, 3, 9 and 10. Page numbers start at 1,
	 * a null page is skipped, and cancellation ends the scan with the pages gathered so far.
	 */
	private List<ISourceInformationPart> getPagesToInterpret(final ISourceInformation pDocument,
																													 final Template pTemplate) {
		if (pDocument != null && pTemplate != null) {
			final List<ISourceInformationPart> pagesToInterpret = new ArrayList<>();
			for (int i = 1; i <= pDocument.getNbInformationPart() && !engineCanceled(); i++) {
				if (i <= pTemplate.getMaxPageToInterpret() || i <= 2 || i > pDocument.getNbInformationPart() - 2) {
					final ISourceInformationPart rPage = pDocument.getInformationPart(i);
					if (rPage != null) {
						pagesToInterpret.add(rPage);
					}
				}
			}
			return pagesToInterpret;
		}
		return Collections.emptyList();
	}

	/**
	 * Overload that lets deduced values in.
	 */
	private List<DocumentIndexInfo> getIndexesFromRestriction(final List<ISourceInformationPart> pSourceInfo,
																														final List<DocIndexExtractor> pExtractors,
																														String pParentID,
																														DocumentBean pBean) {
		//Par défaut, on insère les valeurs déduites
		return getIndexesFromRestriction(pSourceInfo, pExtractors, true, pParentID, pBean);
	}

	/**
	 * Searches one set of extractors. Each group extractor is combined page by page, lone
	 * extractors are read across all pages, and locked values from earlier indexes replace the
	 * extractors they lock. All these elements go to the combination finder, combinations missing
	 * a locked value are dropped, and the best-scoring one is returned. If none survives, the
	 * locked values alone are returned so that locks are kept, unless the engine was cancelled.
	 */
	private List<DocumentIndexInfo> getIndexesFromRestriction(final List<ISourceInformationPart> pSourceInfoList,
																														final List<DocIndexExtractor> pExtractors,
																														final boolean pInsertDeducedValue,
																														String pParentID,
																														DocumentBean pBean) {
		final List<AOBElementToCombine> elementsToCombine = new ArrayList<>();
		final FlatDocumentIndexes oldFlatDocumentIndexes = pBean.getFlatDocumentIndexes();
		//Recherche de la page max
		final int maxNumPage = pSourceInfoList.stream().mapToInt(ISourceInformationPart::getPartNumber).max().orElse(0);

		//On traite les groupes d'index pour leurs trouver des combinaisons :
		final List<DocIndexExtractorSimpleGroup> extractorSimpleGroups = ListOperationUtils.filterAndCastList(pExtractors.stream(), DocIndexExtractorSimpleGroup.class)
				.collect(Collectors.toList());
		//Et on va traiter les autres extracteurs solo sur les pages
		final List<DocIndexExtractorImpl> extractorAlones = ListOperationUtils.filterAndCastList(pExtractors.stream(), DocIndexExtractorImpl.class)
				.collect(Collectors.toList());
		// Filled by prepareLockedIndexes with the lone extractors that have no locked value.
		List<DocIndexExtractorImpl> extractorAlonesNotLocked = new ArrayList<>();


		// Collects the locked values of groups and lone extractors alike, for the final filter and
		// for the fallback result.
		List<OBElementToCombine> allLockedIndexInfoCombined = new ArrayList<>();
		//On traite les traitements en groupe comme une unité.
		for (final DocIndexExtractorSimpleGroup groupIndex : extractorSimpleGroups) {

			if (engineCanceled()) {
				break;
			}
			List<DocIndexExtractorImpl> extractorsNotLocked = new ArrayList<>();
			final List<List<DocumentIndexInfo>> resultGroupCartesian = new ArrayList<>();

			// Locked extractors of the group come back as ready elements, and the rest are added
			// to extractorsNotLocked for extraction.
			final List<OBElementToCombine> preparedIndexInfo = prepareLockedIndexes(oldFlatDocumentIndexes, groupIndex.getDocIndexExtractorImplsActivated(), extractorsNotLocked);
			allLockedIndexInfoCombined.addAll(preparedIndexInfo);
			for (final ISourceInformationPart page : pSourceInfoList) {
				//On va trouver toutes les combinaisons possibles sur la page et on fait un produit cartésien
				if (engineCanceled()) {
					break;
				}
				if (page != null) {
					final boolean firstOrLastPage = isFirstOrLastPage(maxNumPage, page);
					if (!firstOrLastPage && resultGroupCartesian.size() >= maxResultGroupSearchLimit) {
						//Nous avons déjà atteint une limite des résultats pour le groupe : seules la première et la dernière page
						//sont encore traitées.
						//TODO : Il serait bien de faire un score des extracteurs en fonction de la longueur de l'expression régulière
						continue;
					}
					// Deduced values are introduced only on the first and last pages, and only if
					// the caller allows them.
					resultGroupCartesian.addAll(getPageCombinationForGroup(extractorsNotLocked,
																																 pInsertDeducedValue && (firstOrLastPage),
																																 groupIndex.getMaxIterationNumber(),
																																 page, pParentID, pBean,
																																 preparedIndexInfo));
				}
			}
			//On ajoute a la liste les combinaisons que nous avons faite pour le groupe p. Sous cette forme : [[idx1, idx2, idx3], [idx1, idx2, idx3], ...]
			elementsToCombine.add(new OBGroupToCombine(resultGroupCartesian, groupIndex));
		}
		//TODO A ce niveau du code, je n'ai plus besoin des valeurs des groupes : On peut modifier ICombinationFinder pour lui faire accepter seulement les List<List<OBIndexInfo>>
		final List<OBElementToCombine> lockedIndexInfoCombined = prepareLockedIndexes(oldFlatDocumentIndexes, extractorAlones, extractorAlonesNotLocked);
		// Lone extractors are searched over all pages at once, and each result is paired back with
		// its extractor by id.
		final List<AOBElementToCombine> aloneIndexes = getIndexesFromExtractors(extractorAlonesNotLocked, pSourceInfoList, pParentID, pBean.getBuyer(), pBean.getThirdPart())
				.stream()
				.map(doc -> new OBElementToCombine(getExtractorFromList(extractorAlonesNotLocked, doc.getId()), extractIndexInfo.toIndexInfos(doc)))
				.collect(Collectors.toList());
		elementsToCombine.addAll(aloneIndexes);
		// Locked lone values join as elements of their own that carry only their locked infos.
		elementsToCombine.addAll(lockedIndexInfoCombined);
		allLockedIndexInfoCombined.addAll(lockedIndexInfoCombined);
		List<List<DocumentIndexInfo>> resultList = combinationFinder.getCombination(elementsToCombine, pInsertDeducedValue, false);
		resultList = filterIndexCombinationToContainAllLockedValues(allLockedIndexInfoCombined, resultList);


		// Puis on choisit la combinaison ayant le meilleur score
		final List<DocumentIndexInfo> bestResult = getBestResultList(resultList, pExtractors, pSourceInfoList);
		// After cancellation the fallback is skipped and whatever best result was found is
		// returned.
		if (bestResult.isEmpty() && !engineCanceled()) {
			return allLockedIndexInfoCombined.stream().flatMap(li -> li.getValues().stream()).collect(Collectors.toList());
		}
		return bestResult;
	}

	/**
	 * Splits extractors by lock state. An extractor whose earlier infos include at least one
	 * locked info yields an element carrying only those locked infos, and any other extractor is
	 * appended to pAllowedExtractors, a caller-owned list this method mutates. With no earlier
	 * indexes every extractor is allowed, and when cancelled nothing is returned or added.
	 */
	private List<OBElementToCombine> prepareLockedIndexes(final FlatDocumentIndexes oldFlatDocumentIndexes,
																												final List<DocIndexExtractorImpl> pExtractorsToCombine,
																												List<DocIndexExtractorImpl> pAllowedExtractors) {
		if (engineCanceled()) {
			return Collections.emptyList();
		}
		if (oldFlatDocumentIndexes == null) {
			//Si on ne l'a jamais initié : on part sur la base
			pAllowedExtractors.addAll(pExtractorsToCombine);
			return Collections.emptyList();
		}

		final List<OBElementToCombine> preparedIndexInfo = new LinkedList<>();
		//On prépare les informations en OBelementToCombine, afin de ne pas les retraiter ensuite.
		pExtractorsToCombine.forEach(e -> {
			// Unlocked infos with the same id are dropped here, so only locked values are kept for
			// that extractor.
			final List<DocumentIndexInfo> infos = oldFlatDocumentIndexes.getIndexInfosByID(e.getId(), false)
					.stream()
					.filter(AIndexInfo::getLockValue)
					.collect(Collectors.toList());
			if (!infos.isEmpty()) {
				preparedIndexInfo.add(new OBElementToCombine(e, infos));
			} else {
				pAllowedExtractors.add(e);
			}
		});
		return preparedIndexInfo;
	}

	/**
	 * Linear lookup by id that returns null when no extractor matches or the engine is cancelled,
	 * so the element built from it can hold a null extractor.
	 */
	private DocIndexExtractorImpl getExtractorFromList(final List<DocIndexExtractorImpl> pExtractors,
																										 final String pIndexID) {
		if (engineCanceled()) {
			return null;
		}
		for (final DocIndexExtractorImpl extractor : pExtractors) {
			if (extractor.getId().equals(pIndexID)) {
				return extractor;
			}
		}
		return null;
	}

	/**
	 * Builds the candidate combinations of one group on one page. Extracted and locked elements go
	 * through the combination finder, then units of several combinations are assembled by a
	 * bounded cartesian product, so a group can repeat up to maxGroupIteration times on a page.
	 * Every result must contain every locked value.
	 */
	private List<List<DocumentIndexInfo>> getPageCombinationForGroup(List<DocIndexExtractorImpl> pExtractorsNotLocked,
																																	 final boolean introduceCalculatedValues,
																																	 final int maxGroupIteration,
																																	 final ISourceInformationPart page,
																																	 final String pParentID,
																																	 DocumentBean pBean,
																																	 final List<OBElementToCombine> pLockedIndexes) {
		if (!engineCanceled() && page != null) {
			//On doit générer un produit cartésien des valeurs.
			int minSize = 2;
			int maxSize = maxGroupIteration;
			if (!pLockedIndexes.isEmpty()) {
				//TODO : remplacer ici par une liste de liste des indexId et avoir une combinaison
				//Si nous avons un verrou sur les valeurs
				maxSize = pLockedIndexes.stream()
						.mapToInt(a -> a.getValues().size())
						.max()
						.orElse(maxGroupIteration);
				minSize = maxSize;
			}
			List<AOBElementToCombine> tmpElementsToCombine = getIndexesFromExtractors(pExtractorsNotLocked, page, pParentID, pBean.getBuyer(), pBean.getThirdPart())
					.stream()
					.map(doc -> new OBElementToCombine(getExtractorFromList(pExtractorsNotLocked, doc.getId()), extractIndexInfo.toIndexInfos(doc)))
					.collect(Collectors.toList());

			// Copied into an ArrayList so the locked elements can be appended, since the list from
			// Collectors.toList is not guaranteed to be modifiable.
			tmpElementsToCombine = new ArrayList<>(tmpElementsToCombine);
			tmpElementsToCombine.addAll(pLockedIndexes);

			final List<List<DocumentIndexInfo>> listTemp = combinationFinder.getCombination(tmpElementsToCombine,
																																											introduceCalculatedValues,
																																											true);

			List<List<DocumentIndexInfo>> listCalcul = listTemp;
			// When the estimated product is too large, combinations holding a deduced value are
			// dropped to shrink it, while listTemp keeps them for the single-combination results.
			if (ListOperationUtils.estimateCartesianProductSize(listTemp.size(), minSize, maxSize, maxCartesianProductSize) > limitToRemoveDeduced) {
				listCalcul = getCombinationWithoutDeducedValue(listTemp);
			}
			List<List<DocumentIndexInfo>> finalCartesianProduct = new LinkedList<>();

			// The product is built only under the size limit and only when several units are
			// allowed. Each item is flattened so every combination's infos carry their unit
			// number.
			if (ListOperationUtils.estimateCartesianProductSize(listCalcul.size(), minSize, maxSize, maxCartesianProductSize) < maxSizeOfCartesianWithoutAloneIndex && maxSize > 1) {
				finalCartesianProduct = flattenGroupProduct(ListOperationUtils.getCartesianProductOfList(listCalcul, minSize, maxSize, this::isCartesianProductCombinationValid));
			}
			// Plain combinations are kept when nothing is locked or when the locks allow a single
			// unit, because otherwise only items with the pinned unit count qualify.
			if (pLockedIndexes.isEmpty() || minSize == 1) {
				finalCartesianProduct.addAll(listTemp);
			}
			finalCartesianProduct = filterIndexCombinationToContainAllLockedValues(pLockedIndexes, finalCartesianProduct);
			return finalCartesianProduct;
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Keeps only the combinations without any deduced info, in their original order.
	 */
	private List<List<DocumentIndexInfo>> getCombinationWithoutDeducedValue(List<List<DocumentIndexInfo>> listTemp) {
		List<List<DocumentIndexInfo>> list = new ArrayList<>();
		for (List<DocumentIndexInfo> l : listTemp) {
			if (!containDeduced(l)) {
				list.add(l);
			}
		}
		return list;
	}

	/**
	 * Returns true at the first deduced info, so an empty list counts as having none.
	 */
	private boolean containDeduced(List<DocumentIndexInfo> l) {
		for (DocumentIndexInfo info : l) {
			if (info.isDeduced()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps a combination only if every locked info of every locked element matches some info in
	 * it through isSameIndex. With no locks, or after cancellation, the list is returned
	 * unfiltered.
	 */
	private List<List<DocumentIndexInfo>> filterIndexCombinationToContainAllLockedValues(List<OBElementToCombine> pLockedIndexes,
																																											 List<List<DocumentIndexInfo>> finalCartesianProduct) {
		if (!pLockedIndexes.isEmpty() && !engineCanceled()) {
			//On vérifie que les valeurs proposées par la combinatoire contiennent bien les valeurs verrouillées demandées
			finalCartesianProduct = finalCartesianProduct.stream()
					.filter(lli -> pLockedIndexes.stream().allMatch(
							lockedE -> lockedE.getValues().stream().allMatch(
									lockedInfo -> lli.stream().anyMatch(lockedInfo::isSameIndex))))
					.collect(Collectors.toList());
		}
		return finalCartesianProduct;
	}

	/**
	 * Rejects a product item that uses the same info object twice, compared by reference, so one
	 * detected value cannot fill two units of a group. Example: units [a, b] and [b, c] fail
	 * because b appears twice. After cancellation every item is rejected.
	 */
	private boolean isCartesianProductCombinationValid(List<List<DocumentIndexInfo>> pCombination) {
		List<DocumentIndexInfo> flatCombination = pCombination.stream().flatMap(Collection::stream).collect(Collectors.toList());
		return !engineCanceled() &&
				flatCombination.stream()
						.allMatch(indexInfo -> flatCombination.stream().filter(indexInfo11 -> indexInfo == indexInfo11)
								.count() == 1);
	}

	/**
	 * A page is first when numbered 1 and last when its number equals the highest number among the
	 * interpreted pages.
	 */
	private boolean isFirstOrLastPage(final int maxNumPage, final ISourceInformationPart page) {
		return page.getPartNumber() == 1 || page.getPartNumber() == maxNumPage;
	}

	/**
	 * Returns the combination with the strictly highest score, so on ties the earliest wins and an
	 * empty input gives an empty list. The returned list is the candidate itself, not a copy.
	 */
	private List<DocumentIndexInfo> getBestResultList(final List<List<DocumentIndexInfo>> resultList,
																										final List<DocIndexExtractor> pExtractors,
																										final List<ISourceInformationPart> pSourceInfoList) {

		List<DocumentIndexInfo> bestResult = new ArrayList<>();
		double score = Double.NEGATIVE_INFINITY;
		double tmpScore;
		for (final List<DocumentIndexInfo> tmpResult : resultList) {
			if (engineCanceled()) {
				return bestResult;
			}
			tmpScore = getResultScore(tmpResult, pExtractors, pSourceInfoList);
			if (tmpScore > score) {
				bestResult = tmpResult;
				score = tmpScore;
			}
		}
		return bestResult;
	}

	/**
	 * Scores one combination, where higher is better and most terms are penalties. Missing
	 * extractors dominate, then repeated values, deduced values and value length, and finally the
	 * marker placement averaged per index id.
	 */
	private double getResultScore(final List<DocumentIndexInfo> resultList,
																final List<DocIndexExtractor> pExtractors,
																final List<ISourceInformationPart> pSourceInfoList) {
		double negativePoint = 0.0;

		// On punit les contraintes non appliquées
		for (final DocIndexExtractor extractor : pExtractors) {
			if (extractor instanceof DocIndexExtractorImpl) {

				final DocIndexExtractorImpl extImpl = (DocIndexExtractorImpl) extractor;
				// A missing lone value costs 100,000, reduced by 500 when its rules use several
				// indexes and by 200 when it has a default value. Example: missing with
				// multi-index rules and a default gives -100000 + 500 + 200 = -99300.
				if (!haveValue(resultList, extractor)) {
					negativePoint = negativePoint - 100000.0;
					if (extImpl.getRulesUsedIndexIDS().size() > 1) {
						negativePoint = negativePoint + 500;
					}
					if (extImpl.getRuleDefaultValue() != null && !extImpl.getRuleDefaultValue().isEmpty()) {
						negativePoint = negativePoint + 200;
					}
				} else {
					// On récupère les expressions multi index et on pénalise les écarts non nuls
					if (extImpl.getRulesUsedIndexIDS().size() > 1) {
						// Each decimal rule whose gap can be computed, meaning it is not
						// Double.MAX_VALUE, and is not within 0.001 of zero costs 200.
						for (final RuleDecimalExpression r : ListOperationUtils.filterAndCastList(extImpl.getRuleIndexExpressionList(), RuleDecimalExpression.class)) {
							final double finalGap = r.getFinalGap(resultList, null);
							if (finalGap != Double.MAX_VALUE && !DataUtil.almostZero(finalGap, 1 / 1000d)) {
								negativePoint = negativePoint - 200.0;
							}
						}
					}
				}
			} else if (extractor instanceof DocIndexExtractorSimpleGroup) {
				//Le groupe est trouvé si au moins un de ses index a une valeur
				boolean find = false;
				for (DocIndexExtractor extractorGroup : ((DocIndexExtractorSimpleGroup) extractor).getDocIndexExtractors()) {
					if (haveValue(resultList, extractorGroup)) {
						find = true;
						break;
					}
				}
				if (!find) {
					// A group with no value costs 90,000, slightly less than a missing lone index.
					negativePoint = negativePoint - 90000.0;
				}
			}
		}

		// On punit si on a les mêmes valeurs trouvées partout ( maintenant, on punit de prendre des mêmes valeurs fortement commune)
		final List<String> valueAlreadySeen = new ArrayList<>();
		//Points liés au marqueur, regroupés par identifiant d'index
		final Map<String, List<Double>> negPointByValue = new HashMap<>();
		final List<IOBZone> listRectAlreadySeen = new ArrayList<>();

		for (final DocumentIndexInfo i : resultList) {
			final String text = i.getValue().getText();
			final IOBZone rectangleValue = i.getValue().getRectangle();
			final boolean currentRectAlreadySeen = listRectAlreadySeen.stream().anyMatch(r -> r.equals(rectangleValue));
			//On valorise mieux les valeurs plus longues
			double valWeight = text != null ? text.length() : 0.0;
			final boolean isDecimal = i.getDocIndexType() == DocIndexType.DECIMAL && i.getFormattedValue() instanceof Double;
			final boolean isDecimalNumber = isDecimal && i.getValue().getSourceValue() != null && i.getValue().getSourceValue().matches(".*[,.].*");
			final boolean isIsolated = i.getValue().getState() == ValueExtended.VALUE_STATE.ISOLATED;
			// Decimal values weigh 1.5 with a separator or 0.5 without, plus 0.5 when isolated,
			// instead of their text length. Example: an isolated "12,50" weighs 2.0.
			if (isDecimal) {
				valWeight = isDecimalNumber ? 1.5 : .5;
				valWeight += isIsolated ? 0.5 : 0.0;
			}
			if (valWeight > 0 && valueAlreadySeen.contains(text)) {
				//Valeur déjà vue : pénalité, plus forte si elle vient de la même zone
				negativePoint += (2.5 - valWeight) * (currentRectAlreadySeen ? -100 : -5);
				if (i.isDeduced()) {
					// A deduced repeat costs a further 5000 divided by its unit number, so later
					// units pay less.
					negativePoint += -5000.0 / i.getIdUnit();
				}
			} else {
				if (valWeight > 0 && !valueAlreadySeen.contains(text)) {
					valueAlreadySeen.add(text);
				}
				//Si la valeur n'est pas déduite, on va lui prioriser d'être plus longue
				if (i.isDeduced()) {
					// A deduced value costs about 5000 divided by its unit number, while a found
					// value earns 8 times its weight plus its unit number. Example: found text of
					// length 6 in unit 2 adds (6 + 2) * 8 = 64.
					negativePoint += (-5000.0 + valWeight) / i.getIdUnit();
				} else {
					negativePoint = negativePoint + (valWeight + i.getIdUnit()) * 8;
				}
			}
			// Marker points are grouped by index id, so an index found in several units counts
			// once, as its average.
			negPointByValue.compute(i.getId(), (k, v) -> {
				if (v == null) {
					v = new ArrayList<>();
				}
				double tmpPoint = getMarkerPoint(i, pSourceInfoList);
				//Les valeurs numériques plus grandes doivent avoir un poid plus important, de façon à forcer leur sélection en cas de valeurs très proche
				if (isDecimal) {
					final double valueD = (double) i.getFormattedValue();
					if (valueD != 0) {
						// Subtracting 1/|value| makes small magnitudes slightly worse. Example:
						// 0.5 loses 2 while 100 loses 0.01.
						tmpPoint = tmpPoint - Math.abs(1 / valueD);
					}
				}
				v.add(tmpPoint);
				return v;
			});

			// A zone is recorded only after its own value has been scored, so the first value in a
			// zone is never penalised as a same-zone repeat.
			if (rectangleValue != null && !currentRectAlreadySeen) {
				//Prise en compte de la zone une seule fois
				listRectAlreadySeen.add(rectangleValue);
			}
		}

		//On fait la moyenne des points accumulées pour les identifiants
		for (final Map.Entry<String, List<Double>> entry : negPointByValue.entrySet()) {
			final List<Double> foundValues = entry.getValue();
			// Sum divided by count, and each list has at least one entry because compute always
			// adds one.
			negativePoint = negativePoint + (foundValues.stream().reduce(Double::sum).orElse(0D) / foundValues.size());
		}

		return negativePoint;
	}

	/**
	 * Scores how well a value sits relative to its marker, where higher is better. Whenever the
	 * check cannot be done, -50 is returned, so an unmeasurable value is ranked close to a badly
	 * placed one.
	 */
	private double getMarkerPoint(DocumentIndexInfo i, List<ISourceInformationPart> pSourceInfoList) {
		//On pondère sur plusieurs critères : distance et alignement avec le marqueur, taille des lettres du marqueur, hauteur dans la page.
		//Sans valeur, marqueur ou page exploitables, on retourne -50.0.
		if (i.getValue().getRectangle() != null && !i.getValue().getRectangle().isNullRectangle() //Si la valeur détectée a un rectangle
				&& i.getMarker() != null && i.getMarker().getRectangle() != null && !i.getMarker().getRectangle().isNullRectangle() //Si le marqueur est connu
				&& i.getMarker().getText() != null && i.getMarker().getText().length() > 0
				&& pSourceInfoList != null && !pSourceInfoList.isEmpty()) { //Si une source d'information capturées a servi à faire l'interprétation
			final IOBZone pageRectangle = pSourceInfoList.stream()
					.filter(p -> p.getPartNumber() == i.getNumPage())
					.map(ISourceInformationPart::getPosition)
					.findFirst()
					.orElse(null);
			if (pageRectangle == null) {
				return -50.0; //Je ne sais pas dans quelle page j'évolue
			}
			final boolean isMarkerIgnored = i.getMarker().getState() == ValueExtended.VALUE_STATE.IGNORED;
			final boolean isAligned = PhysicalUtils.isInline(i.getValue().getRectangle(), i.getMarker().getRectangle(), 0.20) ||
					PhysicalUtils.isInCol(i.getValue().getRectangle(), i.getMarker().getRectangle(), 0.20);
			//Diagonale de la page
			final double valMax = Math.sqrt(Math.pow(pageRectangle.getHeight(), 2) + Math.pow(pageRectangle.getWidth(), 2));
			// Average letter width of the marker relative to the page diagonal, so larger marker
			// letters lower the score.
			final double avgLetter = i.getMarker().getRectangle().getWidth() / i.getMarker().getText().length() / valMax;
			//On limite la valeur à 1. Selon l'alignement, on recule l'influence de la distance dans les pondérations
			final double distanceMarker = Math.min((i.getDistanceWithMarker() / valMax) * 2, 1.00);
			// Distance is divided by 1.5 for a normal marker and kept in full for an ignored one,
			// and an aligned normal marker divides it by 4 more. Example: distance 0.6 with an
			// aligned normal marker gives 0.6 / 1.5 / 4 = 0.1.
			final double distanceMultiplier = (distanceMarker / (isMarkerIgnored ? 1.0 : 1.5))
					/ (isAligned ? (isMarkerIgnored ? 1 : 4) : 1);
			if (i.getDocIndexType() == DocIndexType.DECIMAL) {
				//On améliore les chances pour la valeur la plus basse d'être gagnante dans le cas des décimaux
				final double heightInPage = (pageRectangle.getHeight() - i.getValue().getRectangle().getCenterY()) / valMax;
				return (-30.0 * distanceMultiplier) + (-15.0 * heightInPage) + (-5.0 * avgLetter);
			} else {
				//Sinon, on fait avec les valeurs par défaut
				return (-45 * distanceMultiplier) + (-5.0 * avgLetter);
			}
		} else {
			//je ne peux pas tester
			return -50.0;
		}
	}

	/**
	 * Fills empty index infos with their extractor's default value and transcoding for lone
	 * extractors, the activated members of groups, and each line of article-line extractors. A
	 * default value may depend on other indexes, so the flattened infos are fetched once and
	 * passed along as its context.
	 */
	@Override
	public void addDefaultValues(final FlatDocumentIndexes flatDocumentIndexes,
															 final Template pTemplate,
															 Buyer pBuyer, ThirdPart pThirdPart) {
		// Nothing happens without a template or its active extractors.
		if (pTemplate == null || pTemplate.getActiveExtractors() == null) {
			return;
		}
		final List<DocumentIndexInfo> flattenIndexInfos = flatDocumentIndexes.getFlattenInfos();
		final List<DocumentIndexInfo> indexInfosFilter = flatDocumentIndexes.getIndexInfosFilter();
		for (final DocIndexExtractor extractor : pTemplate.getActiveExtractors()) {
			if (extractor instanceof final DocIndexExtractorImpl ext) {
				applyDefaultValueIfNeeded(flatDocumentIndexes.getIndexInfosByID(ext.getId(), false), ext, flattenIndexInfos, pTemplate);
			} else if (extractor instanceof final DocIndexExtractorSimpleGroup ext) {
				if (ext.getDocIndexExtractorImplsActivated() != null) {
					for (final DocIndexExtractorImpl extS : ext.getDocIndexExtractorImplsActivated()) {
						applyDefaultValueIfNeeded(flatDocumentIndexes.getIndexInfosByID(extS.getId(), false), extS, flattenIndexInfos, pTemplate);
					}
				}
			} else if (extractor instanceof final DocIndexArticleLine ext) {
				addDefaultValuesToArticleLines(flatDocumentIndexes, indexInfosFilter, ext, pTemplate);
			}
		}
	}

	/**
	 * For article lines the context is the filtered document indexes plus that line's own infos,
	 * so a line's default can refer to values on the same line. A new context list is built for
	 * each line and each extractor.
	 */
	private void addDefaultValuesToArticleLines(final FlatDocumentIndexes flatDocumentIndexes,
																							final List<DocumentIndexInfo> indexInfosFilter,
																							final DocIndexArticleLine ext,
																							Template pTemplate) {
		if (ext.getDocIndexExtractorImplsActivated() == null) {
			return;
		}
		final List<ArticleLineInfo> articleLineInfos = flatDocumentIndexes.getArticleLines(ext.getId());
		for (final DocIndexExtractorImpl extS : ext.getDocIndexExtractorImplsActivated()) {
			articleLineInfos.forEach(line -> {
				final List<DocumentIndexInfo> tmpList = new ArrayList<>(indexInfosFilter);
				tmpList.addAll(line.getDocumentIndexInfos());
				applyDefaultValueIfNeeded(line.getDocumentIndexInfosByID(extS.getId()), extS, tmpList, pTemplate);
			});
		}
	}

	/**
	 * Only extractors with a default value rule or a value transcoder are handled. Each empty info
	 * receives the default value when it is non-empty, marked as coming from a default, and its
	 * text is then transcoded.
	 */
	private void applyDefaultValueIfNeeded(final List<DocumentIndexInfo> pIndexes,
																				 final DocIndexExtractorImpl ext,
																				 final List<DocumentIndexInfo> flattenIndexInfos,
																				 Template pTemplate) {

		if (pIndexes == null
				|| (!ext.haveDefaultValueRule() && ext.getValueTranscoder() == null)) {
			return;
		}

		for (final DocumentIndexInfo info : pIndexes) {
			if (info.valueEmpty()) {
				final String valueStr = ext.getDefaultValue(flattenIndexInfos);
				if (valueStr != null && !valueStr.isEmpty()) {
					info.setSource(IndexInfoSource.DEFAULT_VALUE);
					info.setValue(new DetectionUnitSource(valueStr));
				}
				info.getValue().setText(transcodValueService.applyTranscoding(valueStr, ext, pTemplate.getParentID()));
			}
		}
	}

	/**
	 * An extractor counts as found only if its first info with the same id is not empty, and later
	 * infos with that id are not checked.
	 */
	private boolean haveValue(final List<DocumentIndexInfo> resultList, final DocIndexExtractor extractor) {
		final DocumentIndexInfo infoFound = findValueFromExtractor(resultList, extractor);
		return infoFound != null && !infoFound.valueEmpty();
	}

	private DocumentIndexInfo findValueFromExtractor(final List<DocumentIndexInfo> resultList,
																									 final DocIndexExtractor extractor) {
		for (final DocumentIndexInfo idx : resultList) {
			if (idx.getId().equals(extractor.getId())) {
				return idx;
			}
		}
		return null;
	}

	/**
	 * Turns each product item, a list of units that each hold one combination, into one flat
	 * combination. Each info is cloned and the clone gets the unit number, counted from 1 in unit
	 * order. Example: units [a, b] and [c] give [a1, b1, c2].
	 */
	private List<List<DocumentIndexInfo>> flattenGroupProduct(final List<List<List<DocumentIndexInfo>>> resultGroup) {
		List<List<DocumentIndexInfo>> result = new ArrayList<>(resultGroup.size());
		for (final List<List<DocumentIndexInfo>> firstStep : resultGroup) {
			int sizeOfSecondStep = 0;
			for (final List<DocumentIndexInfo> info : firstStep) {
				sizeOfSecondStep += info.size();
			}
			List<DocumentIndexInfo> newList = new ArrayList<>(sizeOfSecondStep);
			int idUnit = 1;
			for (final List<DocumentIndexInfo> secondStep : firstStep) {
				final List<DocumentIndexInfo> duplicatedIndex = new ArrayList<>(secondStep.size());
				for (final DocumentIndexInfo thirdStep : secondStep) {
					DocumentIndexInfo newIndex = thirdStep.cloneIndex();
					//Numéro de l'unité dans le groupe
					newIndex.setIdUnit(idUnit);
					duplicatedIndex.add(newIndex);
				}
				newList.addAll(duplicatedIndex);
				idUnit += 1;
			}
			result.add(newList);
		}
		return result;
	}

	/**
	 * Runs the template engine over several pages at once.
	 */
	private List<DocIndexes> getIndexesFromExtractors(final List<DocIndexExtractorImpl> extractors,
																										final List<ISourceInformationPart> rpages,
																										final String pParentID,
																										Buyer pBuyer, ThirdPart pThirdPart) {

		return templateEngine.getIndexes(extractors, rpages, pParentID, pBuyer, pThirdPart);
	}

	/**
	 * Single-page form used by the per-page group search.
	 */
	private List<DocIndexes> getIndexesFromExtractors(final List<DocIndexExtractorImpl> extractors,
																										final ISourceInformationPart page,
																										final String pParentID, Buyer pBuyer, ThirdPart pThirdPart) {
		return templateEngine.getIndexes(extractors, page, pParentID, pBuyer, pThirdPart);
	}

	/**
	 * Collects article lines from every activated and captured article-line extractor, in template
	 * order. A missing document or template, or a cancelled engine, gives an empty list.
	 */
	@Override
	public List<ArticleLineInfo> getArticleLines(final ISourceInformation pDocument,
																							 final Template pTemplate,
																							 Buyer pBuyer, ThirdPart pThirdPart) {
		if (pDocument != null && pTemplate != null && !engineCanceled()) {
			final List<DocIndexArticleLine> docIndexArticleLines = pTemplate.getExtractorByClass(DocIndexArticleLine.class)
					.stream()
					.filter(o -> o.IsActivated() && o.IsCaptured())
					.collect(Collectors.toList());
			final List<ArticleLineInfo> finalList = new ArrayList<>();
			for (final DocIndexArticleLine docIndexArticleLine : docIndexArticleLines) {
				finalList.addAll(articleLineFinder.handlingDocIndexArticleLines(
						pDocument,
						docIndexArticleLine,
						pTemplate.getParentID(),
						pBuyer,
						pThirdPart));
			}
			return finalList;
		}
		return new ArrayList<>();
	}

	/**
	 * Also cancels the combination and article-line finders, so their running work can stop as
	 * well.
	 */
	@Override
	public void cancel() {
		isCanceled = true;
		if (combinationFinder != null) {
			combinationFinder.cancel();
		}
		if (articleLineFinder != null) {
			articleLineFinder.cancel();
		}
	}

	/**
	 * Yields the thread at each check, giving other threads such as a cancelling one a chance to
	 * run during long loops, then reads the flag.
	 */
	private boolean engineCanceled() {
		Thread.yield();
		return isCanceled;
	}
}
