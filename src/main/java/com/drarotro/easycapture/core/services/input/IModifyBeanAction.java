/*
 * Single-method action that takes a DocumentBean and returns the resulting DocumentBean.
 */
package com.drarotro.easycapture.core.services.input;

import com.drarotro.easycapture.core.model.bean.DocumentBean;

public interface IModifyBeanAction {

    DocumentBean apply(DocumentBean b);
}
