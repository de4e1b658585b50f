package com.drarotro.easycapture.core.model.scripts.result;

/**
 * A column of a script's data table: the key of its cells in each row, its label and its type.
 */
public class JSE_Datatable_Header
{
	private String id;
	private String label;
	private JSE_Datatable_Header_Type type;

	public JSE_Datatable_Header() {
	}

	public JSE_Datatable_Header(String id, String label, JSE_Datatable_Header_Type type) {
		this.id = id;
		this.label = label;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public JSE_Datatable_Header_Type getType() {
		return type;
	}

	public void setType(JSE_Datatable_Header_Type type) {
		this.type = type;
	}

	/**
	 * Builds a new header instead of calling super.clone(), so Cloneable is not needed; a subclass
	 * would get a plain header back.
	 */
	@Override
	public JSE_Datatable_Header clone()
	{
		return new JSE_Datatable_Header(id, label, type);
	}
}
