/*
 * Runs a template's non-empty index scripts for one document in dependency order and writes each
 * result into the given FlatDocumentIndexes. calculateScriptedIndexes builds a
 * ScriptIndexOrchestrator and starts a wave with launchScriptByOrchestrator. That method takes the
 * ready nodes, snapshots the current index infos and runs each ready node's scripts asynchronously
 * through the script service. When a node's futures settle, handleScriptIndexNode writes its
 * results under a lock on the FlatDocumentIndexes, clears its id from the waiting nodes and starts
 * the next wave. A second, purging pass then runs whatever still waits, and the cancel flag stops
 * new waves and article-line batches from starting.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder.script;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexConsistencyExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ConsistencyIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.scripts.INTERPRETATION_MODE;
import com.drarotro.easycapture.core.model.scripts.ScriptParameters;
import com.drarotro.easycapture.core.services.scripting.IOBScriptOrchestratorObj;
import com.drarotro.easycapture.core.services.scripting.IScriptService;
import com.drarotro.easycapture.core.services.scripting.IScriptServiceFactory;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.workflow.interpretation.finder.node.ScriptIndexNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class ScriptedIndexesFinder implements IScriptedIndexesFinder
{

  private final IScriptService scriptService;
  private final HostContext hostContext;
  private final OBLogger logger;

  /**
   * Set by cancel and read through engineCanceled. In this class it only keeps new waves and
   * article-line batches from being started, not scripts already handed to the script service.
   */
  private boolean isCanceled = false;


  /**
   * Built through Guice with hostContext given by the caller as an assisted argument. The script
   * service and the logger are both created for that same host context.
   */
  @Inject
  private ScriptedIndexesFinder(IScriptServiceFactory pScriptServiceFactory, @Assisted HostContext hostContext)
  {
    this.hostContext = hostContext;
    this.scriptService = pScriptServiceFactory.create(hostContext);
    logger = new OBLogger(getClass(), hostContext);
  }

  /**
   * Launch the execution of all script of the document to complete the flatDetections in MT
   *
   * @param pDocumentIndexes containe the {@link FlatDocumentIndexes}
   * @param template         template of the document
   * @param bean             new or previous bean document
   * @param pDocumentType    correct document of the template
   * @param pPriority        priority of the tasks
   * @return return the @{@link FlatDocumentIndexes} completed
   */
  @Override
  public FlatDocumentIndexes calculateScriptedIndexes(FlatDocumentIndexes pDocumentIndexes, Template template, DocumentBean bean, DocumentType pDocumentType,
                                                      HeavyTaskPriority pPriority)
  {

    // Only extractors with a non-empty script become nodes, and only their ids are offered to the
    // orchestrator as possible dependencies.
    List<IOBScriptOrchestratorObj> activatedScript = template.getActivatedIndexOrchestrator().stream().filter(e -> !e.scriptEmpty())
      .collect(Collectors.toList());
    ScriptIndexOrchestrator orchestrator = new ScriptIndexOrchestrator(activatedScript);
    try
    {
      // The first pass runs only nodes whose dependencies are resolved, and it completes only
      // after every follow-on wave it triggered, because each node's future includes its next
      // launch. The second pass purges, so nodes still waiting, for example two scripts that
      // depend on each other, run anyway. get blocks until both passes are done.
      this.launchScriptByOrchestrator(orchestrator, pDocumentIndexes, template, bean, pDocumentType, pPriority, false)
        .thenCompose((u) -> launchScriptByOrchestrator(orchestrator, pDocumentIndexes, template, bean, pDocumentType, pPriority, true)).get();

    }
    catch (InterruptedException | ExecutionException e)
    {
      // Failures are logged and the partly filled indexes are still returned; an interrupt keeps
      // the thread's interrupt flag.
      if (e instanceof InterruptedException)
      {
        Thread.currentThread().interrupt();
      }
      logger.error("error in script execution to fill index", e);
    }
    return pDocumentIndexes;
  }

  private CompletableFuture<Void> launchScriptByOrchestrator(ScriptIndexOrchestrator orchestrator, FlatDocumentIndexes pDocumentIndexes, Template template,
                                                             DocumentBean bean, DocumentType pDocumentType, HeavyTaskPriority pPriority, boolean purge)
  {
    // An empty or cancelled orchestrator yields an already completed future, which ends the
    // recursion started from handleScriptIndexNode.
    if (orchestrator.isTerminated() || engineCanceled())
    {
      return CompletableFuture.completedFuture(null);
    }
    // The returned nodes are removed from the orchestrator under its lock, so a node is not
    // launched twice when several finishing nodes call this at the same time.
    List<ScriptIndexNode> nodes = orchestrator.getReadyScriptNode(purge);

    // Nothing may be ready while other nodes of the same pass are still running; the waves those
    // nodes start when they finish pick up the nodes released later.
    if (nodes.isEmpty())
    {
      return CompletableFuture.completedFuture(null);
    }

    List<AIndexInfo> copyOfIndexInfo;
    // The copy is taken under the same lock that updateFlatDocumentIndexes writes under, so all
    // nodes of this wave read one list while other nodes keep writing results.
    synchronized (pDocumentIndexes)
    {
      copyOfIndexInfo = new ArrayList<>(pDocumentIndexes.getIndexInfos());
    }

    // allOf completes only when every node's future does, and each of those includes the wave that
    // node starts, so this future covers the whole remaining cascade.
    return CompletableFuture
      .allOf(nodes.stream().map(n -> handleScriptIndexNode(orchestrator, n, pDocumentIndexes, copyOfIndexInfo, template, bean, pDocumentType, pPriority))
        .toArray(CompletableFuture[]::new));

  }


  private CompletableFuture<Void> handleScriptIndexNode(ScriptIndexOrchestrator orchestrator, ScriptIndexNode scriptNode, FlatDocumentIndexes pDocumentIndexes,
                                                        List<AIndexInfo> copyOfIndexInfo, Template template, DocumentBean bean, DocumentType pDocumentType,
                                                        HeavyTaskPriority pPriority)
  {
    // Collected into a list so the same futures can be waited on and then read again below; a
    // stream could be consumed only once.
    List<CompletableFuture<DocumentIndexInfo<?>>> indexS =
      calculateScriptIndex(template, copyOfIndexInfo, scriptNode.getExtractor(), bean, pDocumentType, pPriority).collect(Collectors.toList());

    // handle runs even when a script failed: the failure is logged, the results of the futures
    // that succeeded are still written, then dependencies are resolved and the next wave starts.
    // Once allOf has completed, every join here returns at once. Writing before resolving means
    // the next wave's snapshot is taken after this node's results are in. thenCompose(f -> f)
    // unwraps the future that the handler returns.
    return CompletableFuture.allOf(indexS.toArray(new CompletableFuture[]{})).handle((u, ex) ->
    {
      if (ex != null)
      {
        logger.error("error in script execution to fill index", ex);
      }
      updateFlatDocumentIndexes(pDocumentIndexes, template, scriptNode.getExtractor().getId(),
        indexS.stream().filter(f -> !f.isCompletedExceptionally()).map(CompletableFuture::join).collect(Collectors.toList()));
      orchestrator.resolveDependencies(scriptNode);
      return launchScriptByOrchestrator(orchestrator, pDocumentIndexes, template, bean, pDocumentType, pPriority, false);
    }).thenCompose(f -> f);
  }

  private void updateFlatDocumentIndexes(FlatDocumentIndexes pDocumentIndexes, Template template, String id, List<? extends DocumentIndexInfo<?>> infos)
  {
    // Results of a script inside an article line go into that article line under the parent's id;
    // every other result goes through updateIndexInfo.
    DocIndexExtractor parentExtractor = template.getExtractorOrParentExtractorByID(id);

    synchronized (pDocumentIndexes)
    {
      if (parentExtractor instanceof DocIndexArticleLine)
      {
        infos.forEach(al -> pDocumentIndexes.updateIndexInfoInArticleLine(al, parentExtractor.getId()));
      }
      else
      {
        infos.forEach(pDocumentIndexes::updateIndexInfo);
      }
    }
  }

  /**
   * Calculate scripType Index
   *  @param template          template of document type
   * @param indexes           Index calculated
   * @param scriptExtractor   index with a script
   * @param bean              new or previous bean document
   * @param pDocumentType     correct document of template
   * @param pPriority         priority of the tasks
   */
  private Stream<CompletableFuture<DocumentIndexInfo<?>>> calculateScriptIndex(Template template, List<AIndexInfo> indexes,
                                                                               IOBScriptOrchestratorObj scriptExtractor, DocumentBean bean, DocumentType pDocumentType,
                                                                               HeavyTaskPriority pPriority)
  {
    // When the lookup returns this same object, the script is evaluated once as a standalone index
    // with idUnit 1 and no group id. A group or article-line parent spreads it over that parent's
    // units or lines, and a null or other parent yields no futures.
    DocIndexExtractor parentExtractor = template.getExtractorOrParentExtractorByID(scriptExtractor.getId());
    if (parentExtractor == null)
    {
      return Stream.empty();
    }
    if (parentExtractor == scriptExtractor)
    {
      CompletableFuture<DocumentIndexInfo<?>> calculatedIndex = evaluateOrReUseValue(indexes, scriptExtractor, bean, null, 1, template, pDocumentType, pPriority);
      return calculatedIndex != null ? Stream.of(calculatedIndex) : Stream.empty();
    }
    else if (parentExtractor instanceof DocIndexExtractorSimpleGroup)
    {
      return calculateIndexInGroup(indexes, scriptExtractor, (DocIndexExtractorSimpleGroup)parentExtractor, bean, template, pDocumentType, pPriority);
    }
    else if (parentExtractor instanceof DocIndexArticleLine)
    {
      return calculateIndexInArticleLine(indexes, scriptExtractor, bean, (DocIndexArticleLine)parentExtractor, template, pDocumentType, pPriority);
    }
    return Stream.empty();
  }

  /**
   * Calculate ScriptType index in a group
   *
   * @param pDocumentIndexes    All the index calculated
   * @param pExtractor          index with a type script used in the expression
   * @param pGroupExtractor     define the group and all the index inside
   * @param bean             new or previous bean document
   * @param pTemplate           template of type of the document
   * @param pDocumentType       documentType  of the Document
   * @param pPriority           define the priority of the taks. (MT)
   */
  private Stream<CompletableFuture<DocumentIndexInfo<?>>> calculateIndexInGroup(List<AIndexInfo> pDocumentIndexes, IOBScriptOrchestratorObj pExtractor,
                                                                                DocIndexExtractorSimpleGroup pGroupExtractor, DocumentBean bean,
                                                                                Template pTemplate,
                                                                                DocumentType pDocumentType, HeavyTaskPriority pPriority)
  {
    // Compute max number of time Group index is present

    int maxIdUnit = 0;
    if (bean != null && bean.getFlatDocumentIndexes() != null)
    {
      // We fisrt check the old bean if we have already some value
      maxIdUnit = getMaxIdUnit(bean.getFlatDocumentIndexes().getIndexInfos(), pGroupExtractor, AIndexInfo::getLockValue);
    }

    // Only when no locked value of the old bean counts does the maximum come from the current
    // indexes, without filtering.
    if (maxIdUnit == 0)
    {
      maxIdUnit = getMaxIdUnit(pDocumentIndexes, pGroupExtractor, null);
    }
    // One evaluation per unit from 1 to the maximum, so gaps are filled too: locked units 1 and 3
    // give evaluations for 1, 2 and 3. A maximum of 0 gives an empty range and no futures.
    return IntStream.range(1, maxIdUnit + 1).boxed()
      .map(i -> evaluateOrReUseValue(pDocumentIndexes, pExtractor, bean, pGroupExtractor.getId(), i, pTemplate, pDocumentType, pPriority));

  }

  /**
   * Flattens article lines into their index infos and keeps those belonging to any member of the
   * group that also pass pFilter when it is given. It returns the largest idUnit, or 0 when none
   * match. For member X with units 1 and 2 and member Y with units 1 to 3, the result is 3.
   */
  private int getMaxIdUnit(List<AIndexInfo> indexes, DocIndexExtractorSimpleGroup pGroupExtractor, Predicate<AIndexInfo> pFilter)
  {
    int maxIdUnit = 0;
    for (DocIndexExtractor extractor : pGroupExtractor.getDocIndexExtractors())
    {
      Stream<DocumentIndexInfo> streamDoc = indexes.stream().flatMap((AIndexInfo i) ->
      {
        if (i instanceof ArticleLineInfo)
        {
          return ((ArticleLineInfo)i).getDocumentIndexInfos().stream();
        }
        else if (i instanceof DocumentIndexInfo)
        {
          return Stream.of((DocumentIndexInfo)i);
        }
        return Stream.empty();
      })
        .filter(i -> extractor.getId().equals(i.getId()));
      if (pFilter != null)
      {
        streamDoc = streamDoc.filter(pFilter);
      }
      int tmaxIdUnit = streamDoc.mapToInt(AIndexInfo::getIdUnit).max().orElse(0);
      maxIdUnit = Math.max(tmaxIdUnit, maxIdUnit);
    }
    return maxIdUnit;
  }


  /**
   * Produces the future value of one index unit. The script runs unless locking is allowed and the
   * old bean holds a locked value for the same id and idUnit. A locked consistency index is
   * rechecked against its locked value, and any other locked value comes back unchanged as a
   * completed future.
   */
  private CompletableFuture<DocumentIndexInfo<?>> evaluateOrReUseValue(List<AIndexInfo> indexes, IOBScriptOrchestratorObj pExtractor, DocumentBean bean, String pGroupID,
                                                                       int idUnit, Template pTemplate, DocumentType pDocumentType, HeavyTaskPriority pPriority)
  {
    if (pExtractor == null)
    {
      return null;
    }

    DocumentIndexInfo<?> oldIndexInfo = null;
    if (bean != null && bean.getFlatDocumentIndexes() != null)
    {
      // We fisrt check the old bean if we have already some value
      oldIndexInfo = bean.getFlatDocumentIndexes().getIndexInfoByID(pExtractor.getId(), idUnit);
    }
    if (!pExtractor.getAllowLock() || oldIndexInfo == null || !oldIndexInfo.getLockValue())
    {
      return scriptService.setIndexValueFromScript(pExtractor, indexes, idUnit, pGroupID, bean, pTemplate, pDocumentType, INTERPRETATION_MODE.SERVER, pPriority, null)
        .toCompletableFuture();

    }
    // Locked consistency index: check the locked value instead of recomputing it
    else if (pExtractor instanceof DocIndexConsistencyExtractor && oldIndexInfo instanceof ConsistencyIndexInfo)
    {
      return scriptService.checkConsistencyWithLockedValues((DocIndexConsistencyExtractor)pExtractor, indexes, idUnit, pGroupID, bean, pTemplate, pDocumentType,
          INTERPRETATION_MODE.SERVER,
          pPriority, null, (ConsistencyIndexInfo)oldIndexInfo)
        .toCompletableFuture();
    }

    return CompletableFuture.completedFuture(oldIndexInfo);
  }

  private Stream<CompletableFuture<DocumentIndexInfo<?>>> calculateIndexInArticleLine(List<AIndexInfo> pDocumentIndexes, IOBScriptOrchestratorObj pExtractor,
                                                                                      DocumentBean bean, DocIndexArticleLine pDocIndexArticleLine,
                                                                                      Template pTemplate,
                                                                                      DocumentType pDocumentType, HeavyTaskPriority pPriority)
  {

    if (engineCanceled() || pExtractor == null)
    {
      return Stream.empty();
    }

    // Article lines are processed in batches of 10, each batch waiting for the previous one, which
    // limits how many scripts run at once. When locking is allowed, locked lines are left out and
    // keep their values.
    Iterator<List<ArticleLineInfo>> indexToCalculateBundles =
      Iterables.partition(
        ListOperationUtils.filterAndCastList(pDocumentIndexes.stream(), ArticleLineInfo.class).filter(l -> pDocIndexArticleLine.getId().equals(l.getId()))
          .filter(l -> !pExtractor.getAllowLock() || !l.getLockValue())
          .collect(Collectors.toList()), 10).iterator();
    // Wait per batch in milliseconds: the extractor's timeout when it is positive, otherwise
    // 60000, which is one minute.
    long timeout = pExtractor.getTimeout() > 0 ? pExtractor.getTimeout() : 60L * 1000L;

    // Built once from the snapshot and shared by every line's script call in all batches; the
    // other evaluation paths pass null here.
    String precompiledIndexParams = ScriptParameters.getFlatIndexInfoStructure(pDocumentIndexes, hostContext.getHostConfiguration());
    // Gathers the futures of finished batches. It starts as an empty stream, so a cancel before
    // the first batch returns nothing.
    CompletableFuture<Stream<CompletableFuture<DocumentIndexInfo<?>>>> future = CompletableFuture.completedFuture(Stream.empty());

    try
    {
      while (indexToCalculateBundles.hasNext())
      {
        // On cancel, the futures of the batches already finished are returned and the rest are
        // skipped.
        if (engineCanceled())
        {
          return future.join();
        }

        // Guava's partition gives consecutive sublists of at most 10, so 23 lines give batches of
        // 10, 10 and 3.
        List<ArticleLineInfo> indexToCalculateBundle = indexToCalculateBundles.next();
        // Locked lines were left out above, so every batch holds only lines to compute.
        if (indexToCalculateBundle.isEmpty() || !pExtractor.getAllowLock() || !indexToCalculateBundle.get(0).getLockValue())
        {

          List<CompletableFuture<DocumentIndexInfo<?>>> bundleFuture =
            calculateIndexInArticleLine(pDocumentIndexes, indexToCalculateBundle, pExtractor, bean, pTemplate, pDocumentType, pPriority, precompiledIndexParams)
              .collect(Collectors.toList());
          // When every future of this batch completes, its futures are appended to those gathered
          // so far. Each earlier batch has already completed, so the combine waits on nothing
          // else.
          future = CompletableFuture.allOf(bundleFuture.toArray(new CompletableFuture[]{}))
            .thenCompose((u) -> CompletableFuture.completedFuture(bundleFuture.stream())).thenCombine(future, Stream::concat);
          // Blocks the calling thread until this batch finishes or the timeout passes. A timeout,
          // an interrupt or a script failure in any batch ends in the catch below and discards the
          // futures of all batches, finished ones included.
          future.get(timeout, TimeUnit.MILLISECONDS);
        }
        else
        {
          break;
        }
      }
      return future.join();

    }
    catch (InterruptedException | ExecutionException | TimeoutException | CompletionException e)
    {
      if (e instanceof InterruptedException)
      {
        Thread.currentThread().interrupt();
      }
      logger.error("Article line script exception", e);
      // With an empty stream, handleScriptIndexNode writes no results for this extractor.
      return Stream.empty();
    }
  }

  /**
   * Run the script of the extractor for each article line of the bundle
   */
  private Stream<CompletableFuture<DocumentIndexInfo<?>>> calculateIndexInArticleLine(List<AIndexInfo> pDocumentIndexes, List<ArticleLineInfo> indexesBundle,
                                                                                      IOBScriptOrchestratorObj pExtractor, DocumentBean bean,
                                                                                      Template pTemplate,
                                                                                      DocumentType pDocumentType, HeavyTaskPriority pPriority, String precompiledIndexParams)
  {

    // Each line gets its own script call, keyed by the line's idUnit with the article line's id as
    // group id. The calls start only when the caller collects the stream.
    return indexesBundle.stream()
      .map(articleLineinfo -> scriptService.setIndexValueFromScript(pExtractor, pDocumentIndexes, articleLineinfo.getIdUnit(), articleLineinfo.getId(), bean, pTemplate,
        pDocumentType,
        INTERPRETATION_MODE.SERVER, pPriority, precompiledIndexParams)).map(CompletionStage::toCompletableFuture);

  }


  @Override
  public void cancel()
  {
    this.isCanceled = true;
  }

  private boolean engineCanceled()
  {
    Thread.yield();
    return this.isCanceled;
  }
}
