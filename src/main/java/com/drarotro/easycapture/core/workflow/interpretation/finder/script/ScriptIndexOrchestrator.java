/*
 * Tracks which index scripts may run, given the ids each one still waits on. Nodes are built once
 * from the extractors. getReadyScriptNode hands out and removes the nodes with nothing left to
 * wait for, or every remaining node when purging, and resolveDependencies clears a finished node's
 * id from the others. Each method locks the instance because completion callbacks of concurrent
 * script futures call it.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder.script;

import com.drarotro.easycapture.core.services.scripting.IOBScriptOrchestratorObj;
import com.drarotro.easycapture.core.workflow.interpretation.finder.node.ScriptIndexNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ScriptIndexOrchestrator
{
  private final List<IOBScriptOrchestratorObj> extractors;
  private final List<ScriptIndexNode> nodes;

  public ScriptIndexOrchestrator(List<IOBScriptOrchestratorObj> extractors)
  {
    this.extractors = extractors;
    nodes = new ArrayList<>();
    if (this.extractors != null && !this.extractors.isEmpty())
    {
      buildGraph();
    }
  }

  private synchronized void buildGraph()
  {
    List<String> idToSearch = extractors.stream().map(IOBScriptOrchestratorObj::getId).collect(Collectors.toList());
    // Each node's waiting list is whatever getScriptDependenciesIndex returns for the ids of all
    // given extractors. A null or empty list makes the node ready at once.
    nodes.addAll(extractors.stream().map(e -> new ScriptIndexNode(e, e.getScriptDependenciesIndex(idToSearch))).collect(Collectors.toList()));
  }

  public synchronized boolean isTerminated()
  {
    return nodes == null || nodes.isEmpty();
  }


  public synchronized List<ScriptIndexNode> getReadyScriptNode(boolean purge)
  {
    if (isTerminated())
    {
      return Collections.emptyList();
    }
    // Example: B waits on A. The first call returns [A]. After resolveDependencies for A, B's list
    // is empty and the next call returns [B].
    List<ScriptIndexNode> resultNodes = nodes.stream()
      .filter(n -> purge || n.getUnresolvedDependencies() == null || n.getUnresolvedDependencies().isEmpty())
      .collect(Collectors.toList());
    nodes.removeAll(resultNodes);
    return resultNodes;
  }

  public synchronized void resolveDependencies(ScriptIndexNode scriptNode)
  {
    if (isTerminated() || scriptNode == null)
    {
      return;
    }
    nodes.remove(scriptNode);
    if (scriptNode.getExtractor() != null)
    {
      nodes.forEach(n -> n.resolveDependency(scriptNode.getExtractor().getId()));
    }
  }

}
