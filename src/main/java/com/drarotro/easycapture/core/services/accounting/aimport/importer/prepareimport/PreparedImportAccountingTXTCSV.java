/*
 * Holds the FTP documents found for each TXT/CSV import type and serializes them under the
 * PreparedImportAccountingTXTCSV discriminator. getFilesForScheduledImport reduces that map to one
 * breadcrumb file name per import type and drops types that have no file or several files. It is
 * ignored by both JSON and BSON mapping, so it is never written as a field.
 */
package com.drarotro.easycapture.core.services.accounting.aimport.importer.prepareimport;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.AccountsTemplateImportTxtCSV;
import com.drarotro.easycapture.core.model.ftp.FTPDocument;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key = "type", value = PreparedImportAccountingTXTCSV.TYPE)
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type")
public class PreparedImportAccountingTXTCSV extends APreparedImportAccounting {
     /**
      * Must equal both the BSON discriminator value and the Jackson subtype name, since both
      * annotations reference this constant.
      */
     public static final String TYPE = "PreparedImportAccountingTXTCSV";
     private Map<AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE, List<FTPDocument>> ftpFiles;

     public PreparedImportAccountingTXTCSV(Map<AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE, List<FTPDocument>> pFtpFiles) {
          super(TYPE);
          ftpFiles = pFtpFiles;
     }

     // -------------------------------------------------- GETTER / SETTER --------------------------------------------------
     public Map<AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE, List<FTPDocument>> getFtpFiles() {
          return ftpFiles;
     }

     public void setFtpFiles(Map<AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE, List<FTPDocument>> ftpFiles) {
          this.ftpFiles = ftpFiles;
     }

     @JsonIgnore
     @BsonIgnore
     public Map<AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE, String> getFilesForScheduledImport(){
          // A null map yields an empty, mutable result rather than null.
          if (ftpFiles == null) {
               return new HashMap<>();
     }

          Map<AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE, String> result = new HashMap<>();
          for (Map.Entry<AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE, List<FTPDocument>> pair : ftpFiles.entrySet()){
               // Only import types with exactly one file are kept
               if (pair.getValue().size() == 1){
                    // Example: {A: [f1], B: [f1, f2], C: []} gives {A: breadcrumb name of f1}.
                    result.put(pair.getKey(), pair.getValue().get(0).getNameWithBreadCrumb());
               }
          }
          return result;
     }
}
