/*
 * Contract for storing a PDF file, storing a page image linked to a base file, and linking a bean
 * to a file ID.
 */
package com.drarotro.easycapture.core.facade.bean;

import com.drarotro.easycapture.core.model.bean.DocumentBean;

import java.io.File;
import java.io.IOException;

public interface IGeneralWorkflowFacade {
  String saveFile(File file) throws IOException;

  String saveImg(File file, String idBaseFile, int page) throws IOException;

  void setFileInformation(DocumentBean bean, String fileId);

}
