/*
 * Computes index values produced by scripts. For each activated script extractor of a template, it
 * starts asynchronous evaluations through a context-bound script service: one per unit, that is a
 * single index, each group unit or each article line. It waits for all of them and writes the
 * successful results back into the given FlatDocumentIndexes, grouped by index id. Values locked
 * on the existing document bean are reused instead of evaluated when the extractor allows locks.
 * The indexes object passed in is updated in place and returned.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.services.scripting.IScriptService;
import com.drarotro.easycapture.core.services.scripting.IScriptServiceFactory;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class ScriptedIndexesFinder implements IScriptedIndexesFinder {

  private final IScriptService scriptService;
  private final OBLogger logger;
  /**
   * Set by cancel() and read only at the start of calculateScriptedIndexes, so evaluations already
   * started still run to the end.
   */
  private boolean isCanceled = false;

  @Inject
  private ScriptedIndexesFinder(IScriptServiceFactory pScriptServiceFactory,
                                @Assisted HostContext hostContext) {
    scriptService = pScriptServiceFactory.create(hostContext);
    logger = new OBLogger(getClass(), hostContext);
  }

  @Override
  public FlatDocumentIndexes calculateScriptedIndexes(FlatDocumentIndexes pDocumentIndexes,
          Template template, DocumentBean bean, DocumentType pDocumentType, HeavyTaskPriority pPriority) {

    FlatDocumentIndexes documentIndexes = pDocumentIndexes;

    // When cancelled, no script runs and the input indexes are returned untouched.
    if (engineCanceled())
      return pDocumentIndexes;

    // Every future is started before any waiting, so evaluations of different extractors and units
    // can run concurrently.
    List<CompletableFuture<DocumentIndexInfo<?>>> collect = template.getScriptExtractors()
            .stream()
            .filter(DocIndexExtractor::getIsActivated)
            .flatMap(e -> calculateScriptIndex(template, documentIndexes, e, bean, pDocumentType, pPriority))
            .collect(Collectors.toList());

    try {
      // allOf fails if any future fails, but the handler still runs after all have finished, logs
      // the failure and applies the futures that completed normally, so one failing script does
      // not discard the others.
      CompletableFuture.allOf(collect.toArray(new CompletableFuture[collect.size()])).handle((r, t) -> {
        if (t != null) {
          logger.error("error in script execution to fill index", new ExecutionException(t));
        }
        collect.stream()
                .filter(f -> !f.isCompletedExceptionally())
                .map(CompletableFuture::join)
                .collect(Collectors.groupingBy(AIndexInfo::getId))
                .forEach((id, info) -> {
                  updateFlatDocumentIndexes(pDocumentIndexes, template, id, info);
                });
        return null;
      }).get();
    } catch (InterruptedException | ExecutionException e) {
      // A failed script is logged and skipped, and the indexes are returned with whatever updates
      // were made; an interrupt is logged and the thread's interrupt flag is kept.
      if (e instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      logger.error("error in script execution to fill index", e);
    }

    // This is the same object as pDocumentIndexes, so the caller receives the updated input.
    return documentIndexes;
  }

  private void updateFlatDocumentIndexes(FlatDocumentIndexes pDocumentIndexes, Template template, String id, List<? extends DocumentIndexInfo<?>> infos) {
    DocIndexExtractor parentExtractor = template.getExtractorOrParentExtractorByID(id);
    // Article-line results are stored under their parent line's id; single and group results go
    // through updateIndexInfo.
    if (parentExtractor instanceof DocIndexArticleLine) {
      infos.forEach(al -> pDocumentIndexes.updateIndexInfoInArticleLine(al, parentExtractor.getId()));
    } else {
      infos.forEach(pDocumentIndexes::updateIndexInfo);
    }
  }

  private Stream<CompletableFuture<DocumentIndexInfo<?>>> calculateScriptIndex(Template template,
          FlatDocumentIndexes pDocumentIndexes,
          DocIndexScriptExtractor scriptExtractor, DocumentBean bean, DocumentType pDocumentType, HeavyTaskPriority pPriority) {
    // The lookup returns either the extractor itself or the container holding it; the branches
    // below pick how many units to evaluate from that.
    DocIndexExtractor parentExtractor = template.getExtractorOrParentExtractorByID(scriptExtractor.getId());

    if (parentExtractor == null) {
      return Stream.empty();
    }

    if (parentExtractor == scriptExtractor) {
      // A stand-alone index is evaluated once, as unit 1 with no group id.
      CompletableFuture<DocumentIndexInfo<?>> calculatedIndex = evaluateOrReUseValue(pDocumentIndexes, scriptExtractor, bean, null, 1, template, pDocumentType, pPriority);
      return calculatedIndex != null ? Stream.of(calculatedIndex) : Stream.empty();
    }

    if (parentExtractor instanceof DocIndexExtractorSimpleGroup) {
      return calculateIndexInGroup(pDocumentIndexes, scriptExtractor, (DocIndexExtractorSimpleGroup) parentExtractor, bean, template, pDocumentType, pPriority);
    }

    if (parentExtractor instanceof DocIndexArticleLine) {
      return calculateIndexInArticleLine(pDocumentIndexes, scriptExtractor, bean, (DocIndexArticleLine) parentExtractor, template, pDocumentType, pPriority);
    }

    // An unknown parent type contributes no futures, so the index is left unchanged.
    return Stream.empty();
  }

  private Stream<CompletableFuture<DocumentIndexInfo<?>>> calculateIndexInGroup(FlatDocumentIndexes pDocumentIndexes,
      DocIndexScriptExtractor pExtractor, DocIndexExtractorSimpleGroup pGroupExtractor, DocumentBean bean,
      Template pTemplate, DocumentType pDocumentType, HeavyTaskPriority pPriority) {

    // Prefer the group size given by locked values of the existing bean
    int maxIdUnit = 0;
    if (bean != null && bean.getFlatDocumentIndexes() != null)
      maxIdUnit = getMaxIdUnit(bean.getFlatDocumentIndexes(), pGroupExtractor, AIndexInfo::getLockValue);

    // Locked units decide first: locked values up to unit 2 limit evaluation to units 1 and 2 even
    // if the current indexes reach unit 4; only when nothing is locked do the current indexes set
    // the size.
    if (maxIdUnit == 0)
      maxIdUnit = getMaxIdUnit(pDocumentIndexes, pGroupExtractor, null);

    // Units are numbered from 1 and the range end is exclusive, so a maximum of 3 gives units 1, 2
    // and 3, and 0 gives no futures.
    return IntStream.range(1, maxIdUnit + 1)
            .boxed()
            .map(i -> evaluateOrReUseValue(pDocumentIndexes, pExtractor, bean, pGroupExtractor.getId(), i, pTemplate, pDocumentType, pPriority));

  }

  private int getMaxIdUnit(FlatDocumentIndexes pDocumentIndexes,
          DocIndexExtractorSimpleGroup pGroupExtractor, Predicate<AIndexInfo> pFilter) {
    int maxIdUnit = 0;

    // The group size is the highest unit across all member extractors, e.g. a member up to unit 2
    // and another up to unit 3 give 3.
    for (DocIndexExtractor extractor : pGroupExtractor.getDocIndexExtractors()) {
      Stream<DocumentIndexInfo> streamDoc = pDocumentIndexes.getIndexInfosByID(extractor.getId()).stream();
      // A null filter counts every info, locked or not.
      if (pFilter != null) {
        streamDoc = streamDoc.filter(pFilter);
      }
      int tmaxIdUnit = streamDoc
              .mapToInt(AIndexInfo::getIdUnit)
              .max()
              .orElse(0);

      maxIdUnit = Math.max(tmaxIdUnit, maxIdUnit);
    }
    return maxIdUnit;
  }

  private CompletableFuture<DocumentIndexInfo<?>> evaluateOrReUseValue(FlatDocumentIndexes pDocumentIndexes, DocIndexScriptExtractor pExtractor, DocumentBean bean, String pGroupID, int idUnit,
          Template pTemplate, DocumentType pDocumentType, HeavyTaskPriority pPriority) {

    if (pExtractor == null) {
      return null;
    }

    DocumentIndexInfo<?> oldIndexInfo = null;

    if (bean != null && bean.getFlatDocumentIndexes() != null)
      oldIndexInfo = bean.getFlatDocumentIndexes().getIndexInfoByID(pExtractor.getId(),
              idUnit);
    // A locked value is returned as an already completed future without running the script, but
    // only if the extractor allows locks.
    if (pExtractor.getAllowLock() && oldIndexInfo != null && oldIndexInfo.getLockValue()) {
      return CompletableFuture.completedFuture(oldIndexInfo);
    }

    // The script sees all current index infos, so it can read values detected for other indexes.
    return scriptService.setIndexValueFromScript(pExtractor, pDocumentIndexes.getIndexInfos(), idUnit, pGroupID, bean, pTemplate, pDocumentType, pPriority).toCompletableFuture();
  }

  private Stream<CompletableFuture<DocumentIndexInfo<?>>> calculateIndexInArticleLine(FlatDocumentIndexes pDocumentIndexes,
          DocIndexScriptExtractor pExtractor,
          DocumentBean bean, DocIndexArticleLine pDocIndexArticleLine,
          Template pTemplate,
          DocumentType pDocumentType,
          HeavyTaskPriority pPriority) {

    // Each article line is evaluated with its own unit and its id as group id; locked bean values
    // are not consulted on this path.
    return pDocumentIndexes.getArticleLines(pDocIndexArticleLine.getId())
            .stream()
            .map(articleLineinfo -> scriptService.setIndexValueFromScript(pExtractor,
                    pDocumentIndexes.getIndexInfos(), articleLineinfo.getIdUnit(),
                    articleLineinfo.getId(), bean, pTemplate, pDocumentType, pPriority))
            .map(CompletionStage::toCompletableFuture);

  }

  @Override
  public void cancel() {
    isCanceled = true;
  }

  private boolean engineCanceled() {
    Thread.yield();
    return isCanceled;
  }

}
