/*
 * Describes the column layout of a delimited line for one import type. Each column's position in
 * the list is the index of its cell in the split line. pickValueOfArrayFromMapping finds the first
 * usable column with a given key and returns its cell cleaned by DataUtil.removeUnknownChars and
 * trimmed.
 */
package com.drarotro.easycapture.core.accounting.template.imports.txtcsv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.utils.DataUtil;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class TxtCSVMapping {
	private List<ATxtCSVColumn> columns;
	/**
	 * The no-argument constructor keeps this default of Account.
	 */
	private AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE importType = AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE.Account;

	public TxtCSVMapping(final List<ATxtCSVColumn> columns, final AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE pImportType) {
		this.columns = columns;
		this.importType = pImportType;
	}

	public TxtCSVMapping() {
		super();
	}


	public AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE getImportType() {
		return importType;
	}


	public void setImportType(final AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE importType) {
		this.importType = importType;
	}


	public List<ATxtCSVColumn> getColumns() {
		return columns;
	}

	public void setColumns(final List<ATxtCSVColumn> columns) {
		this.columns = columns;
	}

	@JsonIgnore
	@BsonIgnore
	public String pickValueOfArrayFromMapping(final String[] line, final AccountMappingKey mappingKey) {
		if (columns == null) {
			return "";
		}
		for (final ATxtCSVColumn col : columns) {
			// indexOf gives the position of the first equal column. A column whose position is at
			// or past the line length, or whose cell is null, is passed over, and the loop then
			// tries later columns with the same key.
			if (col.getKey() == mappingKey && line.length > columns.indexOf(col) && line[columns.indexOf(col)] != null) {
				return DataUtil.removeUnknownChars(line[columns.indexOf(col)]).trim();
			}
		}
		return "";
	}

	@JsonIgnore
	public boolean isEmpty() {
		// A null column list counts as empty, as an empty list does.
		return columns == null || columns.isEmpty();
	}
}
