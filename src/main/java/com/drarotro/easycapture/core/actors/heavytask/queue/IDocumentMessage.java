/*
 * Extends the priority message contract with access to the carried document bean.
 */
package com.drarotro.easycapture.core.actors.heavytask.queue;

import com.drarotro.easycapture.core.model.bean.DocumentBean;

public interface IDocumentMessage extends IPriorityMessage{
    DocumentBean getDocumentBean();
}
