/*
 * Concrete database import template whose only addition is its type: TYPE is passed up as the type
 * value, used as the BSON discriminator value, and equals the JSON subtype name registered on
 * AccountsTemplateImport. The full constructor forwards every argument unchanged and only reorders
 * them to fit the parent's signature.
 */
package com.drarotro.easycapture.core.accounting.template.imports;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.plugins.bdd.BDDConnection;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.model.scheduling.SchedulingOption;
import com.drarotro.easycapture.core.model.scheduling.options.AccountingCustomScheduledOption;

import java.util.ArrayList;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

@BsonDiscriminator(key = "type", value = AccountsTemplateImportBDDSQL.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class AccountsTemplateImportBDDSQL extends AccountsTemplateImportBDD {

    /**
     * This string serves as both the BSON discriminator and the type passed to the parent, so it
     * has to stay equal to the name in the JsonSubTypes list of AccountsTemplateImport for Jackson
     * to map stored data back to this class.
     */
    public static final String TYPE = "AccountsTemplateImportBDDSQL";

    public AccountsTemplateImportBDDSQL(final ObjectId id, final String name,
                                        final String defaultConnexionString, final boolean templateDefault, final boolean pCrypted,
                                        final java.util.ArrayList<OBPairValue<String, BDDConnection>> connexionStrings,
                                        final java.util.List<OBPairValue<String, String>> sqlRequests,
                                        final boolean analyticalBreakdownActivate, final AccountsTemplateImport.VENTILATION_MODE ventilationWay, List<String> pTargetGateways, SchedulingOption<AccountingCustomScheduledOption> pSchedulingOption) {
        super(id, name, defaultConnexionString, templateDefault, pCrypted,
                connexionStrings, sqlRequests,
                analyticalBreakdownActivate, ventilationWay, pTargetGateways, TYPE, pSchedulingOption);
    }

    // Empty constructor for Jackson
    public AccountsTemplateImportBDDSQL() {
        // Leaves the connections and requests at the parent's empty-list initial values and the
        // default string null, for deserialisation to fill in.
        super(TYPE);
    }

}
