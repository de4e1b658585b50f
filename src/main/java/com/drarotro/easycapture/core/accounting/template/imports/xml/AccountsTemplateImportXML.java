/*
 * Holds an accounts template import whose settings are a map from XML node names to string values,
 * tagged with a "type" discriminator for BSON and JSON so the subtype can be restored when read
 * back. The full constructor passes TYPE and the crypt flag up to the parent. The no-argument one
 * passes only TYPE and leaves the map null until setXmlValues is called. getProperty reads from
 * that map, and isFileImport reports this template as a file import.
 */
package com.drarotro.easycapture.core.accounting.template.imports.xml;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.model.scheduling.SchedulingOption;
import com.drarotro.easycapture.core.model.scheduling.options.AccountingCustomScheduledOption;

import java.util.Map;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

/**
 * The same TYPE constant keys both the BSON discriminator and the JSON type name, so a stored
 * document and a JSON payload both map back to this class through one value.
 */
@BsonDiscriminator(key = "type", value = AccountsTemplateImportXML.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class AccountsTemplateImportXML extends AccountsTemplateImport {

    public static final String TYPE = "AccountsTemplateImportXML";

    private Map<XMLNodeName, String> xmlValues;

    public AccountsTemplateImportXML(ObjectId id, String name, boolean pCrypted, Map<XMLNodeName, String> xmlValues,
            boolean templateDefault, boolean analyticalBreakdownActivate, VENTILATION_MODE ventilationWay,
            SchedulingOption<AccountingCustomScheduledOption> pSchedulingOption) {
        super(id, name, templateDefault, analyticalBreakdownActivate, ventilationWay, TYPE, pCrypted,
                pSchedulingOption);
        this.xmlValues = xmlValues;
    }

    public AccountsTemplateImportXML() {
        super(TYPE);
    }

    public Map<XMLNodeName, String> getXmlValues() {
        return xmlValues;
    }

    public void setXmlValues(Map<XMLNodeName, String> xmlValues) {
        this.xmlValues = xmlValues;
    }

    //TODO a reprendre selon import de fichier
    @Override
    public void doCrypt(OBCrypto obCrypto) {
    }

    //TODO a reprendre selon import de fichier
    @Override
    public void doUnCrypt(OBCrypto obCrypto) {
    }

    /**
     * Returns the empty string, not null, when the map is unset or lacks the key; a key explicitly
     * mapped to null still returns null, because containsKey is true for it.
     */
    public String getProperty(XMLNodeName property) {
        if (xmlValues != null && xmlValues.containsKey(property))
            return xmlValues.get(property);
        return "";
    }

    /**
     * JsonIgnore keeps this fixed flag out of serialized JSON.
     */
    @Override
    @JsonIgnore
    public boolean isFileImport() {
        return true;
    }
}
