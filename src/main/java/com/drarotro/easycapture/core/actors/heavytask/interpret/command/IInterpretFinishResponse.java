/*
 * Reply shape that lets a requester match finished interpretation to request.
 */
package com.drarotro.easycapture.core.actors.heavytask.interpret.command;

import com.drarotro.easycapture.core.model.bean.DocumentBean;

public interface IInterpretFinishResponse {

    String getOriginalRequestID();

    DocumentBean getOriginalDocumentBean();
}
