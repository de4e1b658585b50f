/*
 * Defines the Sage OMC variant of the Sage OM accounts import template. Its type name is passed to
 * the parent and written as the "type" discriminator for both BSON and Jackson. From its Sage
 * connections it can build a matching Sage OMC export template, and it always allows analytic
 * breakdown.
 */
package com.drarotro.easycapture.core.accounting.template.imports;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.plugins.sage.SageOMConnection;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.accounting.template.export.sage.AAccountingExportTemplateSageOM;
import com.drarotro.easycapture.core.accounting.template.export.sage.AccountingExportTemplateSageOMC;
import com.drarotro.easycapture.core.model.scheduling.SchedulingOption;
import com.drarotro.easycapture.core.model.scheduling.options.AccountingCustomScheduledOption;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

@BsonDiscriminator(key = "type", value = AccountsTemplateImportSageOMC.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class AccountsTemplateImportSageOMC extends AAccountsTemplateImportSageOM {
    public static final String TYPE = "AccountsTemplateImportSageOMC";

    public AccountsTemplateImportSageOMC(ObjectId id, String name, boolean templateDefault, boolean pCrypted, List<OBPairValue<String, SageOMConnection>> pSageConnections, boolean analyticalBreakdownActivate, VENTILATION_MODE ventilationWay, List<String> pTargetGateway, SchedulingOption<AccountingCustomScheduledOption> pSchedulingOption) {
        // The fixed TYPE is passed up in place of a caller-supplied type, so every instance made
        // here carries this class's discriminator value.
        super(id, name, templateDefault, pCrypted, pSageConnections, analyticalBreakdownActivate, ventilationWay, TYPE, pTargetGateway, pSchedulingOption);
    }

    public AccountsTemplateImportSageOMC() {
        super(TYPE);
    }

    @Override
    public AAccountingExportTemplateSageOM generateExportTemplateSageOM() {
        // A null or empty connection list yields no export template at all, so callers must handle
        // a null result.
        if (getSageConnections() != null && !getSageConnections().isEmpty()) {
            // Each pair is rebuilt with the same key and the result of clone() on its connection,
            // and the new pairs go into a new list.
            List<OBPairValue<String, SageOMConnection>> sageConnections = getSageConnections().stream().map((obp) -> new OBPairValue<>(obp.getKey(), obp.getValue().clone())).collect(Collectors.toList());
            // The export template is built with a null id, the crypted flag false, the import
            // template's name and default flag, an empty list and a null final argument.
            return new AccountingExportTemplateSageOMC(null, getName(), getTemplateDefault(), false, sageConnections, new ArrayList<>(), null);
        } else {
            return null;
        }
    }

    @Override
    @JsonIgnore
    public boolean allowAnalytic() {
        // The answer is fixed at true and does not depend on the template's settings.
        return true;
    }
}
