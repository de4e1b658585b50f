/*
 * Pairs a script extractor with the names of variables it still needs. As other extractors are
 * resolved, resolveDependency strikes their ids from the list, so the list shows what the node
 * still waits on.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder.script;

import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;

import java.util.List;

public class ScriptIndexNode {

	private final DocIndexScriptExtractor extractor;
	// Variables needed and not resolved
	private final List<String> unresolvedDependencies;
	
	public ScriptIndexNode(DocIndexScriptExtractor extractor, List<String> pUnresolvedDependencies) {
		super();
		this.extractor = extractor;
		this.unresolvedDependencies = pUnresolvedDependencies;
	}
	

	public DocIndexScriptExtractor getExtractor() {
		return extractor;
	}


	public List<String> getUnresolvedDependencies() {
		return unresolvedDependencies;
	}
	
	/**
	 * Changes the list given to the constructor, not a copy, and removes only the first matching
	 * entry; a null list is left as is.
	 */
	public void resolveDependency(String pIdExtractor){
		if(this.unresolvedDependencies != null)
			this.unresolvedDependencies.remove(pIdExtractor);
	}
}
