/*
 * Holds six on/off flags, one for each APPLICATION_PART value that supports reinterpretation, and
 * answers for a given part through canReinterpretFromContext. Flags come either one by one from
 * the first constructor or all at once from an InstanceConfiguration. That second constructor sets
 * every flag true only for an ON_PREMISE default installation. Parts the switch does not map
 * always answer false.
 */
package com.drarotro.easycapture.context.configuration.engine;

import com.drarotro.easycapture.context.configuration.ApplicationInstallation;
import com.drarotro.easycapture.core.model.general.APPLICATION_PART;
import com.drarotro.easycapture.core.model.instanceconfiguration.InstanceConfiguration;

public class ReinterpretationHandler {
	
	private boolean videocodage;
	private boolean document_index_edition;
	private boolean thirdpart_index_edition;
	private boolean buyer_edition;
	private boolean account_import;
	private boolean add_document_type;
	
	/**
	 * Assigns the fields directly in parameter order. Because all six are boolean, a positional
	 * call with two arguments swapped sets the wrong parts without any error.
	 */
	public ReinterpretationHandler(boolean pVideocodage,
			boolean pDocument_index_edition,
			boolean pThirdpart_index_edition,
			boolean pBuyer_edition,
			boolean pAccount_import,
			boolean pAdd_document_type) {
		this.videocodage = pVideocodage;
		this.document_index_edition = pDocument_index_edition;
		this.thirdpart_index_edition = pThirdpart_index_edition;
		this.buyer_edition = pBuyer_edition;
		this.account_import = pAccount_import;
		this.add_document_type = pAdd_document_type;
	}
	
	public ReinterpretationHandler(InstanceConfiguration instanceConfiguration) {
		// Compares with ApplicationInstallation.ON_PREMISE by reference. A null configuration, or
		// any other installation value, turns every flag off.
		boolean defaultValue=instanceConfiguration!=null && 
				instanceConfiguration.getDefaultInstallation()==ApplicationInstallation.ON_PREMISE;
		
		this.videocodage = defaultValue;
		this.document_index_edition = defaultValue;
		this.thirdpart_index_edition = defaultValue;
		this.buyer_edition = defaultValue;
		this.account_import = defaultValue;
		this.add_document_type = defaultValue;
	}
	
	public ReinterpretationHandler() {
		// Same as passing null: all six flags are false.
		this(null);
	}
	
	public boolean getVideocodage() {
		return this.videocodage;
	}
	
	public void setVideocodage(boolean videocodage) {
		this.videocodage = videocodage;
	}

	public boolean getDocument_index_edition() {
		return this.document_index_edition;
	}

	public void setDocument_index_edition(boolean document_index_edition) {
		this.document_index_edition = document_index_edition;
	}

	public boolean getThirdpart_index_edition() {
		return this.thirdpart_index_edition;
	}

	public void setThirdpart_index_edition(boolean thirdpart_index_edition) {
		this.thirdpart_index_edition = thirdpart_index_edition;
	}

	public boolean getBuyer_edition() {
		return this.buyer_edition;
	}

	public void setBuyer_edition(boolean buyer_edition) {
		this.buyer_edition = buyer_edition;
	}

	public boolean getAccount_import() {
		return this.account_import;
	}

	public void setAccount_import(boolean account_import) {
		this.account_import = account_import;
	}

	public boolean getAdd_document_type() {
		return this.add_document_type;
	}

	public void setAdd_document_type(boolean add_document_type) {
		this.add_document_type = add_document_type;
	}
	
	/**
	 * The caller must not pass null, since switching on a null enum value throws
	 * NullPointerException; HostConfigurationOBEngine checks for this before calling. Each mapped
	 * case returns its own flag. A new flag needs a field, constructor parameters and a case here,
	 * or it falls to default and answers false.
	 */
	public boolean canReinterpretFromContext(APPLICATION_PART pContext) {
		switch (pContext) {
			case Account_import:
				return this.account_import;
				
			case Videocodage:
				return this.videocodage;
				
			case Add_document_type:
				return this.add_document_type;
				
			case Buyer_edition:
				return this.buyer_edition;
				
			case Document_index_edition:
				return this.document_index_edition;
				
			case Thirdpart_index_edition:
				return this.thirdpart_index_edition;
				
			default:
				return false;
		}
	}
}
