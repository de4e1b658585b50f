package com.drarotro.easycapture.core.workflow.interpretation.finder.script;

import com.drarotro.common.utils.OBCancellable;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

/**
 *
 * Interface to define an Engine that is able to calculate a specific index script and update the flat detection of the document
 *
 *
**/
public interface IScriptedIndexesFinder extends OBCancellable
{
  /**
   * Fills in the script-computed indexes of the document and returns the same indexes object,
   * updated.
   */
  FlatDocumentIndexes calculateScriptedIndexes(FlatDocumentIndexes pDocumentIndexes, Template template, DocumentBean bean, DocumentType pDocumentType, HeavyTaskPriority pPriority);

}
