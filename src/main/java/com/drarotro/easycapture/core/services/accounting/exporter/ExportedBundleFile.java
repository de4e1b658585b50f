/*
 * Extends the ExportedBundle result with the file to hand over: an input stream, its file name and
 * its content type. The constructor passes the bundle, state, entry lists and template to the
 * parent and sets none of the three file fields. Callers fill them through the setters. The
 * getter's annotations keep the stream out of both JSON and BSON output.
 */
package com.drarotro.easycapture.core.services.accounting.exporter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;

import java.io.InputStream;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Result of an export to a file: the bundle result plus the file to hand over (download or FTP).
 */
public class ExportedBundleFile extends ExportedBundle {

  /**
   * Stays null until setFile is called, because the constructor never assigns it.
   */
  private InputStream file;

  private String fileName;

  private String contentType;

  /**
   * File, file name and content type all start null here.
   */
  public ExportedBundleFile(AccountEntryBundle bundle,
    AccountEntryBundle.STATE result,
    List<AccountEntry> pExported,
    List<AccountEntry> pNotExported,
    List<AccountEntry> pError,
    AccountingExportTemplate pExportTemplate) {
    super(bundle, result, pExported, pNotExported, pError, pExportTemplate);
  }

  /**
   * Only the stream is ignored; file name and content type are still written out with the rest of
   * the result.
   */
  @JsonIgnore
  @BsonIgnore
  public InputStream getFile() {
    return file;
  }

  public void setFile(InputStream file) {
    this.file = file;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getContentType() {
    return contentType;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }
}
