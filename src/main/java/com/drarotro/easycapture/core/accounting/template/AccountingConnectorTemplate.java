package com.drarotro.easycapture.core.accounting.template;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableTypedObject;
import com.drarotro.easycapture.core.model.scheduling.SchedulingOption;
import com.drarotro.easycapture.core.model.scheduling.options.ACustomScheduledOption;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

/**
 * Représente la classe de base qui capture les informations de configuration
 * d'un connecteur d'importation / exportation comptable.
 *
 * @param <T> le type d'option de planification associé aux modèles de
 * connecteurs comptables.
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public abstract class AccountingConnectorTemplate<T extends ACustomScheduledOption> extends OBRecordableTypedObject {

    /**
     * The connection type is kept by the parent, and the "type" discriminator lets BSON and
     * Jackson rebuild the right subclass.
     */
    private String name;
    private boolean templateDefault;
    /**
     * Set to true only when the sensitive fields currently hold encrypted values. crypt and
     * unCrypt check it so that neither transform is ever applied twice.
     */
    private boolean crypted = false;
    private SchedulingOption<T> schedulingOption;

    /**
     * Initialise un modèle avec son ID.
     *
     * @param id L'ID du modèle.
     * @param name Le nom du modèle.
     * @param templateDefault Un flag indiquant si ce modèle doit être utilisé
     * par défaut.
     * @param type La chaîne représentant le type.
     * @param pCrypted Indique si le modèle a été chiffré ou non.
     * @param pSchedulingOption Options de planification associées au
     * connecteur comptable.
     */
    public AccountingConnectorTemplate(ObjectId id, String name, boolean templateDefault, String type, boolean pCrypted, SchedulingOption<T> pSchedulingOption) {
        super(id, type);
        this.name = name;
        this.templateDefault = templateDefault;
        this.crypted = pCrypted;
        this.schedulingOption = pSchedulingOption;
    }

    /**
     * Initialise un modèle en spécifiant juste un type.
     *
     * @param type Le type représenté par le connecteur template.
     */
    public AccountingConnectorTemplate(String type) {
        super(type);
    }

    /**
     * Le constructeur par defaut
     */
    public AccountingConnectorTemplate() {
        super();
    }

    //<editor-fold desc="Getter/Setter">
    /**
     * Définit si le modèle est le modèle par défaut ou non.
     *
     * @param templateDefault La valeur à appliquer sur le modèle courant.
     */
    public void setTemplateDefault(boolean templateDefault) {
        this.templateDefault = templateDefault;
    }

    /**
     * Permet de checker si le modèle courant est le modèle par défaut.
     *
     * @return Une valeur booléenne indiquant si le modèle courant est le modèle
     * par défaut ou non.
     */
    public boolean getTemplateDefault() {
        return templateDefault;
    }

    /**
     * Permet de retourner le nom du Modèle courant.
     *
     * @return Une chaîne de caractère représentant le modèle courant.
     */
    public String getName() {
        return name;
    }

    /**
     * Permet de définir le nom du modèle de connecteur comptable.
     *
     * @param name La chaîne de caractère à appliquer.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Permet de déterminer si le modèle contient des données chiffrées ou non.
     * Si le modèle contient des données chiffrées, il est recommandé d'effectuer
     * un déchiffrement de ces dernières avant de les utiliser dans une connexion
     * comptable, cf. {@link OBCrypto}.
     *
     * @return Une valeur booléenne indiquant si le modèle contient des données
     * chiffrées ou non.
     */
    public boolean getCrypted() {
        return crypted;
    }

    /**
     * Définit si le modèle contient des données chiffrées ou non. Si le modèle
     * contient des données chiffrées, il est recommandé d'effectuer un
     * déchiffrement de ces dernières avant de les utiliser dans une connexion
     * comptable, cf. {@link OBCrypto}.
     *
     * @param crypted Une valeur booléenne indiquant si le modèle contient des
     * données chiffrées ou non.
     */
    public void setCrypted(boolean crypted) {
        this.crypted = crypted;
    }

    /**
     * Permet de chiffrer le modèle de connecteur avec un chiffreur.
     *
     * @param obCrypto Une instance de {@link OBCrypto} permettant de chiffer le
     * modèle.
     */
    public void crypt(OBCrypto obCrypto) {
        // If the data is already encrypted, the call does nothing. This makes repeated calls safe,
        // for example before every save.
        if (crypted) {
            return;
        }

        this.doCrypt(obCrypto);

        // The flag is set only after doCrypt returns. If doCrypt throws, the model stays marked as
        // unencrypted.
        crypted = true;
    }

    /**
     * Permet de déchiffer le modèle de connecteur chiffré via un instance de
     * {@link OBCrypto}.
     *
     * @param obCrypto Une instance de {@link OBCrypto} permettant de déchiffer
     * le modèle.
     */
    public void unCrypt(OBCrypto obCrypto) {
        // If the data is not encrypted, the call does nothing, so plain data is never passed
        // through decrypt.
        if (!crypted) {
            return;
        }

        this.doUnCrypt(obCrypto);

        // The flag is cleared only after doUnCrypt succeeds, for the same reason as in crypt.
        crypted = false;
    }

    /**
     * Permet de chiffrer le modèle de connecteur comptable en prenant en compte
     * l'implémentation spécifique des classes possédant des données sensibles.
     *
     * @param obCrypto L'instance de {@link OBCrypto} utilisée pour chiffrer.
     */
    protected abstract void doCrypt(OBCrypto obCrypto);

    /**
     * Permet de déchiffrer le modèle de connecteur comptable en prenant en
     * compte l'implémentation spécifique des classes possédant des données
     * sensibles.
     *
     * @param obCrypto L'instance de {@link OBCrypto} utilisée pour déchiffrer.
     */
    protected abstract void doUnCrypt(OBCrypto obCrypto);

    /**
     * Permet d'accéder à l'option de planification associée au modèle de
     * connecteur comptable.
     *
     * @return L'option de planification
     * {@link SchedulingOption}
     */
    public SchedulingOption<T> getSchedulingOption() {
        return schedulingOption;
    }

    /**
     * Permet de définir l'option de planification du modèle de connecteur
     * comptable.
     *
     * @param schedulingOption L'option de planification
     * {@link SchedulingOption} à appliquer.
     */
    public void setSchedulingOption(SchedulingOption<T> schedulingOption) {
        this.schedulingOption = schedulingOption;
    }

    /**
     * Permet de vérifier si l'opération liée à cette connexion doit être
     * planifiée.
     *
     * @return Vrai si une option de planification avec une prochaine
     * activation est définie.
     */
    @BsonIgnore
    @JsonIgnore
    public boolean isScheduled() {
        // Both the option and its next activation must be present. An option with no next
        // activation counts as not scheduled. The method is kept out of BSON and JSON because the
        // value is derived.
        return schedulingOption != null && schedulingOption.getNextActivation() != null;
    }
//</editor-fold>

}
