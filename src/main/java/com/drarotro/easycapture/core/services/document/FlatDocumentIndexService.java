/*
 * Rebuilds a document's flat index set. buildFlatDocumentDetection starts a new
 * FlatDocumentIndexes from freshly read values, then addMissingAndManualFields walks the
 * template's active extractors to fill the gaps. Missing entries are created for plain fields,
 * script fields without code, each occurrence of a group and each field of each article line.
 * Whenever the previous set holds a locked value for the same id and occurrence, that value is
 * carried over instead of an empty one. Previous article lines are also restored when any of them
 * is locked and they are absent from the new set; a null previous set yields only freshly built
 * entries.
 */
package com.drarotro.easycapture.core.services.document;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;

public class FlatDocumentIndexService implements IFlatDocumentIndexService {

	/**
	 * The service holds no fields, so one instance can serve any number of calls.
	 */
	@Inject
	public FlatDocumentIndexService() {
	}

	@Override
	public <T extends AIndexInfo> FlatDocumentIndexes buildFlatDocumentDetection(List<T> newIndexInfos, Template template, FlatDocumentIndexes oldFlatDocumentIndexes) {
		// A new container on each call; the freshly read values go in first, so the fill step only
		// adds ids they lack.
		FlatDocumentIndexes flatDocumentIndexes = new FlatDocumentIndexes();

		flatDocumentIndexes.addAllInfos(newIndexInfos);

		addMissingAndManualFields(template, flatDocumentIndexes, oldFlatDocumentIndexes);

		return flatDocumentIndexes;
	}

	@Override
	public void addMissingAndManualFields(Template template, FlatDocumentIndexes flatDocumentIndexes, FlatDocumentIndexes oldFlatDocumentIndexes) {
		// A null template or extractor list leaves the indexes as given.
		if (template == null || template.getExtractors() == null) {
			return;
		}

		for (DocIndexExtractor ext : template.getActiveExtractors()) {
			addEmptyIndexInfoFromExtractor(flatDocumentIndexes, ext, oldFlatDocumentIndexes);
		}
	}

	/**
	 * Ajout de {@link DocumentIndexInfo} non lus ou manuels
	 */
	private void addEmptyIndexInfoFromExtractor(FlatDocumentIndexes pFlatDocumentIndexes, DocIndexExtractor pExtractor, FlatDocumentIndexes oldFlatDocumentIndexes) {
		// Every branch adds only entries absent from the new set, so values just read are never
		// replaced.
		if (pExtractor instanceof DocIndexExtractorImpl) {
			DocIndexExtractorImpl indexExtractor = (DocIndexExtractorImpl) pExtractor;
			if (pFlatDocumentIndexes.getIndexInfoByID(indexExtractor.getId()) == null) {
				pFlatDocumentIndexes.addInfos(getOrCreateDocumentIndexInfo(oldFlatDocumentIndexes, indexExtractor, 1));
			}
		} else if (pExtractor instanceof DocIndexScriptExtractor) {
			DocIndexScriptExtractor indexExtractor = (DocIndexScriptExtractor) pExtractor;
			if (pFlatDocumentIndexes.getIndexInfoByID(indexExtractor.getId()) == null) {
				// A script extractor with code gets no placeholder; only one with null or empty
				// code gets an entry at occurrence 1.
				if (indexExtractor.getJavascriptCode() == null || indexExtractor.getJavascriptCode().isEmpty()) {
					pFlatDocumentIndexes.addInfos(getOrCreateDocumentIndexInfo(oldFlatDocumentIndexes, indexExtractor, 1));
				}
			}
		} else if (pExtractor instanceof DocIndexExtractorSimpleGroup) {
			addEmptyIndexInfoInGroup(pFlatDocumentIndexes, (DocIndexExtractorSimpleGroup) pExtractor, oldFlatDocumentIndexes);
		} else if (pExtractor instanceof DocIndexArticleLine) {
			// Locked lines are restored first, so the next step also fills missing fields on the
			// restored lines.
			addLockArticleLineIfNeeded(pFlatDocumentIndexes, (DocIndexArticleLine) pExtractor, oldFlatDocumentIndexes);
			addEmptyIndexInfoInArticleLines(pFlatDocumentIndexes, (DocIndexArticleLine) pExtractor, oldFlatDocumentIndexes);
		}
	}

	private void addLockArticleLineIfNeeded(FlatDocumentIndexes pFlatDocumentIndexes, DocIndexArticleLine pLineExtractor, FlatDocumentIndexes oldFlatDocumentIndexes) {
		// With no previous set there is nothing to restore.
		if (oldFlatDocumentIndexes == null) {
			return;
		}
		// On récupère la liste des ArticleLines de cet extracteur dans l'ancienne liste
		List<ArticleLineInfo> articleLineInfos = oldFlatDocumentIndexes.getArticleLines(pLineExtractor.getId());

		// Si les lignes sont vides ou aucune ligne n'a de valeur manuelle, on sort
		if (articleLineInfos.isEmpty() || articleLineInfos.stream().noneMatch(AIndexInfo::getLockValue)) {
			return;
		}

		// On rajoute la ligne uniquement si elle n'existe pas dans la nouvelle liste
		for (ArticleLineInfo aInfo : articleLineInfos) {
			if (pFlatDocumentIndexes.getArticleLines(aInfo.getId(), aInfo.getIdUnit()) == null) {
				pFlatDocumentIndexes.addInfos(aInfo);
			}
		}
	}

	private void addEmptyIndexInfoInArticleLines(FlatDocumentIndexes pFlatDocumentIndexes, DocIndexArticleLine pLineExtractor, FlatDocumentIndexes oldFlatDocumentIndexes) {
		// Lines are read after restoration, and each missing field gets the old locked value for
		// that line's unit or a fresh one.
		List<ArticleLineInfo> articleLineInfos = pFlatDocumentIndexes.getArticleLines(pLineExtractor.getId());
		for (SimpleDocIndexExtractor extractor : pLineExtractor.getDocIndexExtractorsActivated()) {
			for (ArticleLineInfo lineInfo : articleLineInfos) {
				String indexID = extractor.getId();
				if (lineInfo.getIndexInfoByID(indexID) == null) {
					int idUnit = lineInfo.getIdUnit();
					DocumentIndexInfo indexInfo = getOrCreateDocumentIndexInfo(oldFlatDocumentIndexes, extractor, idUnit);
					lineInfo.addIndexInfo(indexInfo);
				}
			}
		}
	}

	/**
	 * The occurrence count is the highest idUnit among the group's fields in the new set; with
	 * none, the highest locked idUnit in the old set, else 1. Example: fields present at units 1
	 * and 3 fill all of unit 2 and any gaps in units 1 and 3.
	 */
	private void addEmptyIndexInfoInGroup(FlatDocumentIndexes pFlatDocumentIndexes, DocIndexExtractorSimpleGroup pGroupExtractor, FlatDocumentIndexes oldFlatDocumentIndexes) {
		// Nombre d'occurrences du groupe dans la nouvelle liste,
		// sinon nombre de saisies manuelles de ce groupe dans l'ancienne liste.
		int maxIdUnit = pFlatDocumentIndexes.getIndexInfosFilter().stream()
			.filter(i -> pGroupExtractor.getDocIndexExtractorsActivated().stream().anyMatch(idx -> idx.getId().equals(i.getId())))
			.mapToInt(i -> i.getIdUnit())
			.max()
			.orElse(oldFlatDocumentIndexes != null ?
					// On recherche le plus grand idUnit verrouillé dans l'ancienne liste
					oldFlatDocumentIndexes.getIndexInfosFilter().stream()
						.filter(i -> pGroupExtractor.getDocIndexExtractorsActivated().stream().anyMatch(idx -> idx.getId().equals(i.getId()) && i.getLockValue()))
						.mapToInt(i -> i.getIdUnit())
						.max()
						.orElse(1)
					: 1); // Il n'existe pas de groupes dans flatDocumentIndexes, donc il faut en ajouter minimum 1
		for (SimpleDocIndexExtractor extractor : pGroupExtractor.getDocIndexExtractorsActivated()) {
			for (int i = 1; i <= maxIdUnit; i++) {
				if (pFlatDocumentIndexes.getIndexInfoByID(extractor.getId(), i) == null) {
					DocumentIndexInfo newIndexInfo = getOrCreateDocumentIndexInfo(oldFlatDocumentIndexes, extractor, i);
					if (newIndexInfo != null) {
						// buildIndexInfo takes no unit, so a freshly built entry has to be
						// assigned occurrence i here.
						newIndexInfo.setIdUnit(i);
						pFlatDocumentIndexes.addInfos(newIndexInfo);
					}
				}
			}
		}
	}

	/**
	 * An old value is reused only when it exists for the same id and unit and is locked; otherwise
	 * a new one is built, so unlocked old values are dropped.
	 */
	private DocumentIndexInfo getOrCreateDocumentIndexInfo(FlatDocumentIndexes oldFlatDocumentIndexes, SimpleDocIndexExtractor extractor, int idUnit) {
		DocumentIndexInfo indexInfo = null;
		if (oldFlatDocumentIndexes != null) {
			indexInfo = oldFlatDocumentIndexes.getIndexInfoByID(extractor.getId(), idUnit);
		}
		if (indexInfo == null || !indexInfo.getLockValue()) {
			indexInfo = extractor.buildIndexInfo();
		}
		return indexInfo;
	}
}
