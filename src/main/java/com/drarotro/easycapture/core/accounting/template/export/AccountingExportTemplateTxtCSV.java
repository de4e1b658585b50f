package com.drarotro.easycapture.core.accounting.template.export;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.model.output.ftp.AFTPOption;
import com.drarotro.easycapture.core.model.scheduling.SchedulingOption;
import com.drarotro.easycapture.core.model.scheduling.options.AccountingExportScheduledOption;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

/**
 * Cette classe décrit un fichier d'export de la comptabilité (Fichier .csv,
 * .txt, etc).
 */
@BsonDiscriminator(key = "type", value = AccountingExportTemplateTxtCSV.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class AccountingExportTemplateTxtCSV extends AccountingExportTemplate {

    public static final String TYPE = "AccountingExportTemplateTxtCSV";

    /**
     * cf. {@link AccountingExportTemplateTxtCSV#getTemplate()}
     */
    private String template;

    /**
     * Permet d'effectuer un eventuel encodage spécifique avant export du modèle.
     */
    private String encoding;

    /**
     * La liste des variables du modèle d'export de comptabilité.
     */
    private List<ExportVariable> exportVariableList;

    /**
     * cf. {@link AccountingExportTemplateTxtCSV#getCompactExportOption()}
     */
    private CompactExport compactExportOption;
    private String filename;
    private String extension;

    /**
     * Les informations pour effectuer un export via FTP.
     */
    private AFTPOption ftpOption;

    /**
     * If compactExportOption is null, it defaults to FILE_ALONE.
     */
    public AccountingExportTemplateTxtCSV(ObjectId id, String name, boolean pCrypted, String template,
            List<ExportVariable> exportVariableList, String encoding, CompactExport compactExportOption,
            String filename, String extension, AFTPOption ftpOption, SchedulingOption<AccountingExportScheduledOption> pSchedulingOption) {

        super(id, name, false, TYPE, pCrypted, pSchedulingOption);
        this.exportVariableList = exportVariableList;
        this.template = template;
        this.encoding = encoding;
        this.compactExportOption = compactExportOption;
        this.filename = filename;
        this.extension = extension;
        this.ftpOption = ftpOption;
        if (this.compactExportOption == null) {
            this.compactExportOption = CompactExport.FILE_ALONE;
        }
    }

    /**
     * Used for deserialization. In this path no FILE_ALONE default is applied, so
     * compactExportOption can stay null.
     */
    public AccountingExportTemplateTxtCSV() {
        super(TYPE);
    }

    //<editor-fold desc="Getter/Setter">
    /**
     * Option de compactage du fichier exporté, FILE_ALONE par défaut.
     *
     * @return The Type of export, alone file or grouped files by period.
     */
    public CompactExport getCompactExportOption() {
        return compactExportOption;
    }

    /**
     * cf. {@link AccountingExportTemplateTxtCSV#getCompactExportOption()}
     *
     * @param compactExportOption the export option.
     */
    public void setCompactExportOption(CompactExport compactExportOption) {
        // Null is accepted here and is not replaced by the default.
        this.compactExportOption = compactExportOption;
    }

    /**
     * Récupère le modèle d'export de la comptabilité avec ses différentes
     * variables.
     *
     * @return Le modèle d'export.
     */
    public String getTemplate() {
        return template;
    }

    /**
     * Permet de définir le modèle d'export comptable.
     *
     * @param template Le modèle à appliquer.
     */
    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * Récupère la liste des variables du modèle.
     *
     * @return La liste des variables utilisées par le modèle de connecteur.
     */
    public List<ExportVariable> getExportVariableList() {
        return exportVariableList;
    }

    /**
     * Permet de définir les variables du modèle.
     *
     * @param exportVariableList La liste des variables utilisées par le modèle.
     */
    public void setExportVariableList(List<ExportVariable> exportVariableList) {
        this.exportVariableList = exportVariableList;
    }

    /**
     * Permet de retourner l'encodage spécifique associé au modèle de connecteur
     * afin d'exporter du texte avec des caractères spéciaux de différentes
     * normes linguistique.
     *
     * @return Le code de l'encodage spécifique à appliquer.
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * Permet de définir l'encodage spécifique associée au modèle d'export de la
     * comptabilité.
     *
     * @param encoding Le code d'encodage linguistique à utilisé.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Permet de retourner le nom du modèle de fichier de cette comptabilité.
     *
     * @return Une chaîne de caractère représentant le nom du fichier de
     * comptabilité.
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Permet de définir le nom du modèle pour le fichier de comptabilité créé
     *
     * @param filename Le nom du fichier de modèle à appliquer
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Permet d'accéder aux données nécessaires à l'export de document via FTP.
     *
     * @return L'option FTP associée au modèle de connecteur.
     */
    public AFTPOption getFtpOption() {
        return ftpOption;
    }

    /**
     * Permet de définir les options FTP de ce modèle d'export.
     *
     * @param ftpOption Options FTP à associer.
     */
    public void setFtpOption(AFTPOption ftpOption) {
        this.ftpOption = ftpOption;
    }

//</editor-fold>
    @Override
    public void doCrypt(OBCrypto obCrypto) {
        // Only the FTP option holds secrets. A template without FTP has nothing to encrypt, yet
        // the parent still marks it as encrypted.
        if (this.ftpOption != null) {
            this.ftpOption.doCrypt(obCrypto);
        }
    }

    @Override
    public void doUnCrypt(OBCrypto obCrypto) {
        if (this.ftpOption != null) {
            this.ftpOption.doUnCrypt(obCrypto);
        }
    }

    @Override
    public boolean removeDocumentType(String pDocumentTypeID) {
        // This template keeps no document-type links, so it never changes.
        return false;
    }

}
