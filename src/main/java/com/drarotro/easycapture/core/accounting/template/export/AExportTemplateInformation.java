/*
 * Base class for export template descriptions that Jackson reads polymorphically: the "type" JSON
 * property names the concrete subclass, and ExportTemplateInformationSage is the one registered
 * name. Each instance holds that type string and a list of extra variables that the export can
 * assign.
 */
package com.drarotro.easycapture.core.accounting.template.export;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.template.export.sage.ExportTemplateInformationSage;

import java.util.List;

@JsonTypeInfo(
		  use = JsonTypeInfo.Id.NAME, 
		  property = "type")
		@JsonSubTypes({
		  @JsonSubTypes.Type(value = ExportTemplateInformationSage.class, name = "ExportTemplateInformationSage")})
public abstract class AExportTemplateInformation {

	/** Type*/
	private String type;
	
	/** list de variable supplémentaire pour pouvoir l'assigner dans l'export*/
	private List<ExportVariableModel> obVariables;
	
	public AExportTemplateInformation(String type, List<ExportVariableModel> obVariables) {
		
		this.type =type;
		// The list reference is stored as given, so later changes made through the caller's list
		// show here.
		this.obVariables =obVariables;
		
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<ExportVariableModel> getObVariables() {
		return obVariables;
	}

	public void setObVariables(List<ExportVariableModel> obVariables) {
		this.obVariables = obVariables;
	}
}
