/*
 * Concrete Sage OpenObject export template that only fixes the type discriminator; connection
 * lists, gateways, crypting and buyer lookup all come from the parent class. The TYPE constant
 * feeds both the BSON discriminator and both constructors, so stored documents and objects name
 * the subtype the same way.
 */
package com.drarotro.easycapture.core.accounting.template.export.sage;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.plugins.sage.SageOMConnection;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.model.scheduling.SchedulingOption;
import com.drarotro.easycapture.core.model.scheduling.options.AccountingExportScheduledOption;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

/**
 * The discriminator value must equal TYPE so a stored document tagged with it decodes back to this
 * class.
 */
@BsonDiscriminator( key = "type", value = AccountingExportTemplateSageOMC.TYPE)
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, property="type")
public class AccountingExportTemplateSageOMC extends AAccountingExportTemplateSageOM {

	@JsonIgnore
	public static final String TYPE="AccountingExportTemplateSageOMC"; //This type is used in JSON content to identify this object. It must be the same as the property name (class name)

	/**
	 * Passes TYPE up so the parent records this subtype alongside the given connections and
	 * gateways.
	 */
	public AccountingExportTemplateSageOMC(ObjectId id ,String name,  boolean templateDefault, boolean pCrypted,
			List<OBPairValue<String, SageOMConnection>> pSageConnections, List<String> pTargetGateways, SchedulingOption<AccountingExportScheduledOption> pSchedulingOption) {
		super(id, name, templateDefault, pCrypted, pSageConnections, pTargetGateways, AccountingExportTemplateSageOMC.TYPE, pSchedulingOption);

	}
    /**
     * Leaves the connection list null, which the parent's crypt, document type removal and buyer
     * lookup methods handle by doing nothing or returning null or false.
     */
    public AccountingExportTemplateSageOMC () {
    	super(AccountingExportTemplateSageOMC.TYPE);
    }

}
