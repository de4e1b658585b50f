/*
 * Exposes what an orchestrator needs from a script object, including its dependencies filtered by
 * excluded script ids.
 */
package com.drarotro.easycapture.core.services.scripting;

import java.util.List;

public interface IOBScriptOrchestratorObj {

    String getId();

    List<String> getScriptDependenciesIndex(List<String> excludeScriptId);

    boolean scriptEmpty();

    long getTimeout();

    boolean getAllowLock();

}
