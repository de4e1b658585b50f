/*
 * Deletes documents reported in error, handling the source copy according to its input way. For a
 * DMS input it deletes the created DMS document by id. For a local folder input it deletes the
 * file from the error subfolder of the input folder, but only after isInErrorFolder confirms the
 * path lies inside it. The bean is then fully removed through IDocumentBeanService unless the
 * state is MISSING_BEAN_ERROR, and one delete log is sent for each document.
 */
package com.drarotro.easycapture.core.services.document;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.file.OBFileUtil;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.input.DMSFolderInputWay;
import com.drarotro.easycapture.core.input.InputWay;
import com.drarotro.easycapture.core.input.LocalFolderInputWay;
import com.drarotro.easycapture.core.model.bean.DocumentInformation;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.dms.IDMSService.DMS_DELETE_OPTION;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.dms.IDMSServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.inject.Inject;

/**
 *
 * Delete a document from Error folder
 *
 */
public class DocumentErrorDeleteService implements IDocumentErrorDeleteService {

  private final IDocumentBeanService documentBeanService;
  private final IDMSService dmsService;

  /**
   * The error subfolder name is read from the message key "folder.error" at construction.
   */
  private final String errorFolder;
  private final ILogService logService;
  private final IMessagesI18n messagesI18n;

  @Inject
  public DocumentErrorDeleteService(IDMSServiceFactory pIDMSServiceFactory,
      IDocumentBeanServiceFactory pIDocumentBeanServiceFactory, ILogServiceFactory logServiceFactory,
      IMessagesI18nFactory messagesI18nFactory,
      @Assisted HostContext pHostContext) {
    this.dmsService = pIDMSServiceFactory.create(pHostContext);
    this.documentBeanService = pIDocumentBeanServiceFactory.create(pHostContext);
    this.logService = logServiceFactory.create(pHostContext);
    this.messagesI18n = messagesI18nFactory.create(pHostContext);
    this.errorFolder = messagesI18nFactory.create(pHostContext).getMessage("folder.error");
  }

  @Override
  public boolean deleteErrorDocuments(List<DocumentInformation> docs, OBUser user) {
    // A null list returns false. Any other list returns true, even when some entries led to no
    // deletion.
    if (docs == null) {
      return false;
    }
    docs.forEach(d -> {
      String logDocumentName = null;
      InputWay inputWay = d.getInputWay();
      if (inputWay instanceof DMSFolderInputWay) {
        DMSFolderInputWay dmsFolderInputWay = (DMSFolderInputWay) inputWay;
        this.dmsService.deleteFromID(dmsFolderInputWay.getDmsConfigID(), dmsFolderInputWay.getCreatedDocumentIDDMS(),
            false);
        logDocumentName = d.getFilename() + " IDDMS [" + dmsFolderInputWay.getCreatedDocumentIDDMS() + "]";
      } else if (inputWay instanceof LocalFolderInputWay) {
        LocalFolderInputWay folderInputWay = (LocalFolderInputWay) inputWay;
        String filename = d.getFilename();
        // The local file is deleted only when the file name and folder path are present and the
        // resolved path passes the error folder check. Otherwise nothing is deleted on disk.
        if (filename != null && folderInputWay.getPath() != null
            && this.isInErrorFolder(folderInputWay.getPath(), filename)) {
          // The deleted path is joined with backslashes, while the check normalizes separators to
          // forward slashes.
          String fullPath = folderInputWay.getPath() + "\\" + this.errorFolder + "\\" + filename;
          OBFileUtil.deleteFile(fullPath);
          logDocumentName = fullPath;
        }
      }
      // Documents in MISSING_BEAN_ERROR skip bean removal. All others are removed along with their
      // detection data and files.
      if (d.getState() != DocumentState.MISSING_BEAN_ERROR) {
        this.removeBeanInError(d);
      }
      if (logDocumentName == null) {
        // The log name falls back to the file name for an input way that is not handled or a local
        // path that was rejected.
        logDocumentName = d.getFilename();
      }
      this.logService.sendAddLog(new Log(
          String.format(this.messagesI18n.getMessage("log.message.delete.document.error.manual"), logDocumentName),
          Log.ACTION.DELETE, Log.TOPIC.DOCUMENTS, d.getID(), user != null ? user.getLogin() : ""));
    });
    return true;
  }

  /**
   * Backslashes are turned into forward slashes so that both inputs resolve as paths on any
   * platform. The base is made absolute and normalized, and the target is resolved against it and
   * normalized so that ".." segments collapse. The target must lie strictly inside the base. For
   * example, folder "C:\in" with filename "..\x.pdf" resolves outside "in/error" and is rejected,
   * and an empty filename resolves to the base itself and is also rejected. Invalid path syntax
   * returns false.
   */
  private boolean isInErrorFolder(String folder, String filename) {
    try {
      Path base = Paths.get(folder.replace('\\', '/'), this.errorFolder.replace('\\', '/'))
          .toAbsolutePath().normalize();
      Path target = base.resolve(filename.replace('\\', '/')).normalize();
      return target.startsWith(base) && !target.equals(base);
    } catch (InvalidPathException e) {
      return false;
    }
  }

  /**
   * The bean is removed by id with pRemoveBean and force both true, so the bean, its detection
   * data and its files are all deleted.
   */
  private void removeBeanInError(DocumentInformation d) {
    //Delete all
    this.documentBeanService.remove(d.getID(), true, true, DMS_DELETE_OPTION.NOT_MY_DECISION);
  }
}
