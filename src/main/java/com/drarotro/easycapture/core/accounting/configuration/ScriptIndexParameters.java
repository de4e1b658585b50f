/*
 * Holds the parameters passed to an index script. On top of the inherited script parameters it
 * keeps a unit number and a group index ID. The full constructor fills the inherited fields from
 * the index list, template and document type, and also from a document bean when one is given.
 */
package com.drarotro.easycapture.core.accounting.configuration;

import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;

public class ScriptIndexParameters extends ScriptParameters {
	private int idUnit;
	private String groupIndexID;

	public ScriptIndexParameters() {
		this.idUnit = 1;
		this.groupIndexID = null;
	}

	/**
	 * Only the superclass copy runs here, so idUnit keeps the Java default 0 rather than the 1 set
	 * by the no-argument constructor, and groupIndexID stays null.
	 */
	public ScriptIndexParameters(ScriptParameters parameters) {
		super(parameters);
	}

	public ScriptIndexParameters( List<AIndexInfo> pContextIndexes, int pIdUnit, String pGroupIndexID, DocumentBean pBean, Template pTemplate,
			DocumentType pDocumentType) {
		this.idUnit = pIdUnit;
		this.groupIndexID = pGroupIndexID;
		this.setIndexInfos(pContextIndexes);
		this.setTemplate(pTemplate);
		this.setDocumentType(pDocumentType);
		//TODO se pourrait etre null
		if (pBean != null) {
			// With a null bean, buyer, state, invoice number, third party, bean ID and DMS ID are
			// left as the superclass constructor set them.
			this.setBuyer(pBean.getBuyer());
			this.setDocumentState(pBean.getState());
			this.setIdInvoice(pBean.getDocumentNumber());
			this.setThirdPart(pBean.getThirdPart());
			this.setBeanID(pBean.getIdString());
			this.setIdDMS(pBean.getDocumentOutputs().getIDDMS());
		}
	}

	public int getIdUnit() {
		return idUnit;
	}

	public void setIdUnit(int idUnit) {
		this.idUnit = idUnit;
	}

	public String getGroupIndexID() {
		return groupIndexID;
	}

	public void setGroupIndexID(String groupIndexID) {
		this.groupIndexID = groupIndexID;
	}

}
