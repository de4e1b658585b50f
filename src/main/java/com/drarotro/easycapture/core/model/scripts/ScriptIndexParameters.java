/*
 * Script parameters for evaluating an index. They add a unit id and a grouped index id to the
 * shared ScriptParameters state, and buildParameters writes both as JavaScript variables. The full
 * constructor fills the shared state from the context indexes, template, document type and mode.
 * When a document bean is present, it also copies the document's buyer, state, numbers, dates, DMS
 * ids and filename.
 */
package com.drarotro.easycapture.core.model.scripts;

import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;

public class ScriptIndexParameters extends ScriptParameters
{
	private int idUnit ;
	private String groupIndexID ;

	/**
	 * The unit defaults to 1 here.
	 */
	public ScriptIndexParameters()
	{
		super();
		idUnit = 1 ;
		groupIndexID = null ;
	}
	
	/**
	 * This constructor does not set idUnit or groupIndexID. They keep the Java defaults, 0 and
	 * null, unless a setter is called.
	 */
	public ScriptIndexParameters(final ScriptParameters parameters)
	{
		super(parameters);
	}

	/**
	 * Instantiates a new script index parameters.
	 *
	 * @param pContextIndexes     the context indexes
	 * @param pIdUnit             the unit id
	 * @param pGroupIndexID       the grouped index id
	 * @param pDocument           the document bean, may be null
	 * @param pTemplate           the template
	 * @param pDocumentType       the document type
	 * @param pInterpretationMode the interpretation mode
	 */
	public ScriptIndexParameters(final List<AIndexInfo> pContextIndexes , final int pIdUnit , final String pGroupIndexID , final DocumentBean pDocument , final Template pTemplate , final DocumentType pDocumentType , final INTERPRETATION_MODE pInterpretationMode)
	{
		idUnit               = pIdUnit ;
		groupIndexID         = pGroupIndexID ;
		
		setIndexInfos(pContextIndexes);
		
		setTemplate(pTemplate);
		setDocumentType(pDocumentType);
		setInterpretationMode(pInterpretationMode);
		
		
		// With a null document, the document-derived values keep whatever the implicit super()
		// call set.
		if(pDocument != null)
		{
			setBuyer(pDocument.getBuyer());
			setDocumentState(pDocument.getState());
			setIdInvoice(pDocument.getDocumentNumber());
			setThirdPart(pDocument.getThirdPart());
			setBeanID(pDocument.getIdString());
			setCreationDate(pDocument.getCreation());
			// Two DMS values are set: the single first id and the full id list.
			setIdDMS(pDocument.getIDDMSFirst());
			setIdDMSList(pDocument.getIDDMS());
			setFilename(pDocument.getFilename());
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
	
	

	@Override
	public StringBuilder buildParameters(String precompiledIndexParams)
	{
		// For example, idUnit 2 and group "G1" append "var ID_UNIT = 2;" and "var GROUPED_INDEX_ID
		// = "G1";". A null group id is written as the quoted text "null", not as JavaScript null.
		return super.buildParameters(precompiledIndexParams)
				.append("var ID_UNIT = ").append(idUnit).append(";\n")
				.append("var GROUPED_INDEX_ID = \"").append(groupIndexID).append("\";\n");
	}
}
