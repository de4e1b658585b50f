/*
 * Stores a document's files through the DAOs built for one host context. saveFile streams a file
 * to the file DAO as a PDF and returns the ID it gives. saveImg streams a page image to the image
 * DAO as a JPEG, tied to a base file ID and a page number. setFileInformation puts a file ID on a
 * bean and saves the bean through the bean DAO.
 */
package com.drarotro.easycapture.core.facade.bean;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDao;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDaoFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class GeneralWorkflowFacade implements IGeneralWorkflowFacade {
    private final DocumentBeanDao docDao;
    private final DocumentFileDao fileDao;
    private final DocumentImageDao imgDao;

    /**
     * The three DAOs are created once, from the same host context, and reused for every call on
     * this facade.
     */
    @Inject
    public GeneralWorkflowFacade(final DocumentBeanDaoFactory pDocumentBeanDaoFactory,
                               final DocumentFileDaoFactory pDocumentFileDaoFactory,
                               final DocumentImageDaoFactory pDocumentImageDaoFactory,
                               final @Assisted HostContext hostContext) {
        docDao = pDocumentBeanDaoFactory.create(hostContext);
        fileDao = pDocumentFileDaoFactory.create(hostContext);
        imgDao = pDocumentImageDaoFactory.create(hostContext);
    }

    @Override
    public String saveFile(File file) throws IOException {
        String docFileID;
        // Try-with-resources closes the stream after the DAO's save returns or throws; the size
        // comes from the file on disk, not from the bytes read.
        try (InputStream in = Files.newInputStream(file.toPath())) {
            DocumentFileInfo docFile = new DocumentFileInfo(file.getName(), file.length());
            // The content type is always set to PDF, whatever the file's name or contents.
            docFile.setContentType("application/pdf");
            docFileID=fileDao.save(docFile, in);
        }
        return docFileID;
    }

    @Override
    public String saveImg(File file, String idBaseFile, int page) throws IOException {
        String docFileRes = null;
        try (InputStream in = Files.newInputStream(file.toPath())) {
            DocumentFileInfo docFile = new DocumentFileInfo(file.getName(), file.length());
            // The content type is always JPEG; idBaseFile and page reach the image DAO unchanged.
            docFile.setContentType("image/jpeg");
            docFileRes=imgDao.save(docFile, in, idBaseFile, page);
        }
        return docFileRes;
    }

    @Override
    public void setFileInformation(DocumentBean bean, String fileId) {
        // The ID is set on the bean before saving, so the stored bean carries it.
        bean.setFileId(fileId);
        docDao.save(bean);
    }
}
