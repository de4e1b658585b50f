/*
 * Single-method contract that takes one DocumentBean and returns a DocumentBean; each
 * implementation decides what it returns.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.drarotro.easycapture.core.model.bean.DocumentBean;

public interface ISmartSplitterNonSplitAction {
	public DocumentBean apply(final DocumentBean pDocBean);
}
