/*
 * Contract for splitting: apply works asynchronously from an InterpreterWrapper to a list of
 * document beans, and getNewDocumentsFromSplit returns groups of integers for a bean given a
 * detector manager.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.drarotro.easycapture.core.business.document.builder.detector.OBDetectorManager;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.workflow.interpretation.InterpreterWrapper;

import java.util.List;
import java.util.concurrent.CompletionStage;

public interface ISmartSplitter {

    CompletionStage<List<DocumentBean>> apply(InterpreterWrapper interpreterWrapper);

    List<List<Integer>> getNewDocumentsFromSplit(DocumentBean bean, OBDetectorManager pDetectionsManager);
}
