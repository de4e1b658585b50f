/*
 * Carries the outcome of one bundle export: the bundle, its resulting state, the entries split
 * into exported, not exported and failed, an optional error log and the template used. The
 * constructor stores the given list references as they are, so lists still being filled by an
 * exporter show later additions through this object. The template is excluded from JSON and BSON
 * serialization.
 */
package com.drarotro.easycapture.core.services.accounting.exporter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class ExportedBundle {

  private List<AccountEntry> exported;

  private List<AccountEntry> notExported;

  private List<AccountEntry> error;

  private AccountEntryBundle bundle;

  /**
   * Not set by the constructor; it stays null until setErrorLog is called.
   */
  private String errorLog;

  private AccountingExportTemplate exportTemplate;

  public ExportedBundle(AccountEntryBundle bundle,
    AccountEntryBundle.STATE result,
    List<AccountEntry> pExported,
    List<AccountEntry> pNotExported,
    List<AccountEntry> pError,
    AccountingExportTemplate pExportTemplate) {
    this.bundle = bundle;
    this.result = result;
    this.exported = pExported;
    this.notExported = pNotExported;
    this.error = pError;
    this.exportTemplate = pExportTemplate;
  }

  /**
   * Ignored by both Jackson and the BSON POJO codec, so a stored or serialized result never
   * includes the template.
   */
  @JsonIgnore
  @BsonIgnore
  public AccountingExportTemplate getExportTemplate() {
    return exportTemplate;
  }

  @JsonIgnore
  @BsonIgnore
  public void setExportTemplate(AccountingExportTemplate exportTemplate) {
    this.exportTemplate = exportTemplate;
  }

  public AccountEntryBundle getBundle() {
    return bundle;
  }

  public void setBundle(AccountEntryBundle bundle) {
    this.bundle = bundle;
  }

  private AccountEntryBundle.STATE result;

  public AccountEntryBundle.STATE getResult() {
    return result;
  }

  public void setResult(AccountEntryBundle.STATE result) {
    this.result = result;
  }

  /**
   * True only for EXPORTED; both NOT_EXPORTED and EXPORT_FAILED give false.
   */
  public boolean isExported() {
    return result == AccountEntryBundle.STATE.EXPORTED;
  }

  public List<AccountEntry> getExported() {
    return exported;
  }

  public void setExported(List<AccountEntry> exported) {
    this.exported = exported;
  }

  public List<AccountEntry> getNotExported() {
    return notExported;
  }

  public void setNotExported(List<AccountEntry> notExported) {
    this.notExported = notExported;
  }

  public List<AccountEntry> getError() {
    return error;
  }

  public void setError(List<AccountEntry> error) {
    this.error = error;
  }

  public String getErrorLog() {
    return errorLog;
  }

  public void setErrorLog(String errorLog) {
    this.errorLog = errorLog;
  }
}
