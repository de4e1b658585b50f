/*
 * Base for script objects that run consistency-related JavaScript, adding a plain text scan that
 * reports which of the given identifiers the script code mentions.
 */
package com.drarotro.easycapture.core.business.document.builder.script;

import com.drarotro.easycapture.core.model.scripts.AOBScriptedObj;
import com.drarotro.easycapture.core.services.scripting.OBJSEngine;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public abstract class AOBScriptConsistency extends AOBScriptedObj {

	public AOBScriptConsistency(String type , String name, String javascriptCode, long timeout, List<String> idsGateway, OBJSEngine engine) {
		super(type, name, javascriptCode, timeout, idsGateway, engine);
	}
	
	/**
	 * Matching is a substring search kept in candidate order, so with code "x = idx10" and
	 * candidates [idx1, idx10, own] owned by "own", the result is [idx1, idx10]. The owner's own
	 * id is always dropped, and null or empty inputs give an empty list.
	 */
	public List<String> getScriptDependenciesIndex( String pOwnerID, List<String> pDependencyToSearch ){
		String javascriptCode = getJavascriptCode();
		if(pOwnerID==null||javascriptCode==null||javascriptCode.isEmpty()||pDependencyToSearch==null||pDependencyToSearch.isEmpty()) {
			return Collections.emptyList();
		}
		return pDependencyToSearch.stream()
				.filter( javascriptCode::contains )
				.filter(d-> !d.equals(pOwnerID))
				.collect(Collectors.toList());
	}
}
