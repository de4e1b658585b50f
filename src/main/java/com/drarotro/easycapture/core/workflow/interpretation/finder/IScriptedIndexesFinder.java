/*
 * Contract for a cancellable component that fills a document's index values by running a
 * template's script extractors. It gets the current indexes, document bean, document type and task
 * priority, and returns the resulting indexes.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.drarotro.common.utils.OBCancellable;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

public interface IScriptedIndexesFinder extends OBCancellable {
  
  FlatDocumentIndexes calculateScriptedIndexes(FlatDocumentIndexes pDocumentIndexes,
          Template pTemplate, DocumentBean pBean, DocumentType pDocumentType, HeavyTaskPriority pPriority);

}
