/*
 * Narrows IOBContextFactory to the IArticleLineFinder type and declares no members of its own.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.drarotro.common.IOBContextFactory;

public interface IArticleLineFinderFactory extends IOBContextFactory<IArticleLineFinder> {

}
