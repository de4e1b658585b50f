package com.drarotro.easycapture.core.accounting.template.export;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.template.AccountingConnectorTemplate;
import com.drarotro.easycapture.core.accounting.template.export.sage.AccountingExportTemplateSageOMC;
import com.drarotro.easycapture.core.model.importation.IImportationTemplate;
import com.drarotro.easycapture.core.model.scheduling.SchedulingOption;
import com.drarotro.easycapture.core.model.scheduling.options.AccountingExportScheduledOption;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

/**
 * Représente la forme d'export de la comptabilité.
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
    // Each name must match the TYPE constant and the BsonDiscriminator value of its class.
    // Otherwise JSON written for one subtype cannot be read back as the same class.
    @JsonSubTypes.Type(value = AccountingExportTemplateTxtCSV.class, name = "AccountingExportTemplateTxtCSV"),
    @JsonSubTypes.Type(value = AccountingExportTemplateSageOMC.class, name = "AccountingExportTemplateSageOMC"),
    @JsonSubTypes.Type(value = AccountingExportTemplateScript.class, name = "AccountingExportTemplateScript")
})
public abstract class AccountingExportTemplate extends AccountingConnectorTemplate<AccountingExportScheduledOption>
        implements IImportationTemplate {

    /**
     * Initialise un modèle d'export avec son ID.
     */
    public AccountingExportTemplate(ObjectId id, String name, boolean templateDefault, String type, boolean pCrypted, SchedulingOption<AccountingExportScheduledOption> pSchedulingOption) {
        // Subclasses pass templateDefault as false, so export templates built through them are
        // never the default.
        super(id, name, templateDefault, type, pCrypted, pSchedulingOption);
    }

    /**
     * Constructeur du type du template de connecteur comptabilité
     *
     * @param type le type de template de connecteur.
     */
    public AccountingExportTemplate(String type) {
        super(type);
    }

    /**
     * Permet de supprimer les dependances liees au type de document en parametre
     *
     * @param pDocumentTypeID l'id du type de document
     * @return Vrai si le template a ete mis à jour
     */
    public abstract boolean removeDocumentType(String pDocumentTypeID);

    //<editor-fold desc="IImportationTemplate impl">
    @Override
    public <T> T visit(IImportationTemplate.Visitor<T> visitor) {
        // Double dispatch: the visitor gets the export overload of visit without any instanceof
        // checks.
        return visitor.visit(this);
    }
//</editor-fold>
}
