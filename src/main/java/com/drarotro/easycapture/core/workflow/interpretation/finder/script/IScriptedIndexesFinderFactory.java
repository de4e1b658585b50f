/*
 * Specializes the generic IOBContextFactory for IScriptedIndexesFinder and adds no members of its
 * own.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder.script;

import com.drarotro.common.IOBContextFactory;

public interface IScriptedIndexesFinderFactory extends IOBContextFactory<IScriptedIndexesFinder>
{
}
