/*
 * Pairs one script extractor with the ids of the extractors it still waits on. resolveDependency
 * removes a finished id from that list in place, so the list passed to the constructor changes
 * too.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder.node;

import com.drarotro.easycapture.core.services.scripting.IOBScriptOrchestratorObj;

import java.util.List;

public class ScriptIndexNode
{
  private final IOBScriptOrchestratorObj extractor;
  private final List<String> unresolvedDependencies;

  public ScriptIndexNode(IOBScriptOrchestratorObj extractor, List<String> pUnresolvedDependencies)
  {
    this.extractor = extractor;
    this.unresolvedDependencies = pUnresolvedDependencies;
  }

  public IOBScriptOrchestratorObj getExtractor()
  {
    return extractor;
  }


  public List<String> getUnresolvedDependencies()
  {
    return unresolvedDependencies;
  }

  public void resolveDependency(String pIdExtractor)
  {
    // A null list means nothing to wait for, and it is left as it is.
    if (unresolvedDependencies != null)
    {
      unresolvedDependencies.remove(pIdExtractor);
    }
  }
}
