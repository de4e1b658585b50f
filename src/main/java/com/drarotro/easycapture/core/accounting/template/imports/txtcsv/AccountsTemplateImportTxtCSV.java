/*
 * Holds the settings for importing accounts from a delimited text file that is read locally or
 * over FTP. These settings are the separator, one column mapping per import type, account ranges,
 * default general accounts, and FTP paths keyed by buyer id. Code that has already split a line
 * into cells passes the array to pickValueOfArrayFromMapping or
 * getAdditionalInformationOfLineByIndex. Both methods find the mapping for an import type and use
 * each column's position in that mapping as its index into the line. Lookups return null, "" or an
 * empty array when the settings are missing. They do not throw. Encryption covers only the FTP
 * option.
 */
package com.drarotro.easycapture.core.accounting.template.imports.txtcsv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.output.ftp.AFTPOption;
import com.drarotro.easycapture.core.model.scheduling.SchedulingOption;
import com.drarotro.easycapture.core.model.scheduling.options.AccountingCustomScheduledOption;
import com.drarotro.easycapture.core.services.accounting.WrapperThirdPartTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

@BsonDiscriminator(key = "type", value = AccountsTemplateImportTxtCSV.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class AccountsTemplateImportTxtCSV extends AccountsTemplateImport {
	public static final String TYPE = "AccountsTemplateImportTxtCSV";

	/**
	 * These are stored names for separators that are awkward to store literally.
	 * getSeparatorAsChar turns them into the real characters.
	 */
	private static final String TAB_SEPARATOR = "TAB";
	private static final String SPACE_SEPARATOR = "SPACE";

	public enum TXT_IMPORT_TYPE {
		Account, Analytical
	}

	public enum SOURCE_IMPORT_TYPE {
		Local, FTP
	}

	/**
	 * The default is Local. The full constructor also turns a null argument into Local, but the
	 * setter stores null as given.
	 */
	private SOURCE_IMPORT_TYPE sourceImport = SOURCE_IMPORT_TYPE.Local;

	private String separator;
	private List<TxtCSVMapping> mapping;
	private List<OBPairValue<RangeAccountType, String>> rangeAccount;
	private List<OBPairValue<DefaultGeneralAccountType, String>> defaultGeneralAccount;
	/**
	 * The default of Account holds only for the no-argument constructor. The full constructor
	 * stores whatever it is passed, including null.
	 */
	private TXT_IMPORT_TYPE importType = TXT_IMPORT_TYPE.Account;
	private AFTPOption ftpOption;

	/**
	 * The list holds pairs of buyer id and file paths, and getFtpImportOption searches it by key.
	 * The full constructor can replace it with null.
	 */
	private ArrayList<OBPairValue<String, FTPImportOption>> ftpImportOptions = new ArrayList<>();

	public AccountsTemplateImportTxtCSV(final ObjectId id, final String name, final boolean templateDefault, final boolean pCrypted, final String separator, final List<TxtCSVMapping> mapping, final List<OBPairValue<RangeAccountType, String>> rangeAccount, final List<OBPairValue<DefaultGeneralAccountType, String>> defaultGeneralAccount, final boolean analyticalBreakdownActivate, final VENTILATION_MODE ventilationWay, final TXT_IMPORT_TYPE importType, final SOURCE_IMPORT_TYPE pSourceImport, final AFTPOption pFtpOption, final ArrayList<OBPairValue<String, FTPImportOption>> pFtpImportOptions, SchedulingOption<AccountingCustomScheduledOption> pSchedulingOption) {
		super(id, name, templateDefault, analyticalBreakdownActivate, ventilationWay, TYPE, pCrypted, pSchedulingOption);
		this.separator = separator;
		this.mapping = mapping;
		this.rangeAccount = rangeAccount;
		this.defaultGeneralAccount = defaultGeneralAccount;
		this.importType = importType;
		this.sourceImport = pSourceImport == null ? SOURCE_IMPORT_TYPE.Local : pSourceImport;
		this.ftpImportOptions = pFtpImportOptions;
		this.ftpOption = pFtpOption;
	}

	public AccountsTemplateImportTxtCSV() {
		super(TYPE);
	}

	public SOURCE_IMPORT_TYPE getSourceImport() {
		return sourceImport;
	}

	public void setSourceImport(final SOURCE_IMPORT_TYPE sourceImport) {
		this.sourceImport = sourceImport;
	}

	public AFTPOption getFtpOption() {
		return ftpOption;
	}

	public void setFtpOption(final AFTPOption ftpOption) {
		this.ftpOption = ftpOption;
	}

	public ArrayList<OBPairValue<String, FTPImportOption>> getFtpImportOptions() {
		return ftpImportOptions;
	}

	/**
	 * This returns the value of the first pair whose key equals buyerID, so later duplicates are
	 * never reached. A null list, a null id or no match all give null.
	 */
	public FTPImportOption getFtpImportOption(final String buyerID) {
		if (ftpImportOptions == null || buyerID == null) {
			return null;
		} else {
			for (final OBPairValue<String, FTPImportOption> ftpImportOption : ftpImportOptions) {
				if (buyerID.equals(ftpImportOption.getKey())) {
					return ftpImportOption.getValue();
				}
			}
			return null;
		}
	}

	public void setFtpImportOptions(final ArrayList<OBPairValue<String, FTPImportOption>> ftpImportOptions) {
		this.ftpImportOptions = ftpImportOptions;
	}

	public TXT_IMPORT_TYPE getImportType() {
		return importType;
	}

	public void setImportType(final TXT_IMPORT_TYPE importType) {
		this.importType = importType;
	}

	/**
	 * Neither constructor sets this field, so it stays 0 unless the setter or a deserializer
	 * assigns it.
	 */
	private int beginAt;

	public int getBeginAt() {
		return beginAt;
	}

	public void setBeginAt(final int beginAt) {
		this.beginAt = beginAt;
	}

	public String getSeparator() {
		return separator;
	}

	@JsonIgnore
	@BsonIgnore
	public String getSeparatorAsChar() {
		// The names are matched exactly. "TAB" gives "\t" and "SPACE" gives " ", but "tab" or ";"
		// are returned unchanged and null becomes "".
		if (TAB_SEPARATOR.equals(separator)) {
			return "\t";
		} else if (SPACE_SEPARATOR.equals(separator)) {
			return " ";
		} else {
			return separator != null ? separator : "";
		}
	}

	public void setSeparator(final String separator) {
		this.separator = separator;
	}

	public List<TxtCSVMapping> getMapping() {
		return mapping;
	}

	@JsonIgnore
	@BsonIgnore
	public TxtCSVMapping getMapping(final TXT_IMPORT_TYPE importType) {
		// This returns the first mapping whose import type equals the argument. If none matches,
		// or the list is null, it returns null.
		if (mapping == null) {
			return null;
		} else {
			for (final TxtCSVMapping mapping : mapping) {
				if (mapping.getImportType() == importType) {
					return mapping;
				}
			}
			return null;
		}
	}

	public void setMapping(final List<TxtCSVMapping> mapping) {
		this.mapping = mapping;
	}

	public List<OBPairValue<RangeAccountType, String>> getRangeAccount() {
		return rangeAccount;
	}

	public void setRangeAccount(final List<OBPairValue<RangeAccountType, String>> rangeAccount) {
		this.rangeAccount = rangeAccount;
	}

	public List<OBPairValue<DefaultGeneralAccountType, String>> getDefaultGeneralAccount() {
		return defaultGeneralAccount;
	}

	public void setDefaultGeneralAccount(final List<OBPairValue<DefaultGeneralAccountType, String>> defaultGeneralAccount) {
		this.defaultGeneralAccount = defaultGeneralAccount;
	}

	@Override
	public void doCrypt(final OBCrypto obCrypto) {
		// Only the FTP option is encrypted in place, and nothing happens when it is null.
		// doUnCrypt mirrors this, so the two calls must be paired on the same object.
		if (ftpOption != null) {
			ftpOption.doCrypt(obCrypto);
		}
	}

	@Override
	public void doUnCrypt(final OBCrypto obCrypto) {
		if (ftpOption != null) {
			ftpOption.doUnCrypt(obCrypto);
		}
	}

	@JsonIgnore
	@BsonIgnore
	public String[] getRangeOfAccount(final RangeAccountType pAccountType) {
		// The value of the first pair with the wanted key and a non-null value is split on ";".
		// For example, "401;411" gives ["401", "411"]. Pairs with a null value are skipped.
		if (rangeAccount == null || pAccountType == null) {
			return new String[0];
		} else {
			for (final OBPairValue<RangeAccountType, String> ra : rangeAccount) {
				if (pAccountType == ra.getKey() && ra.getValue() != null) {
					return ra.getValue().split(";");
				}
			}
			return new String[0];
		}
	}

	@JsonIgnore
	@BsonIgnore
	public String getDefaultGeneralAccount(final DefaultGeneralAccountType pDefaultGeneralAccountType) {
		// This returns "" rather than null when the list, the key or a matching non-null value is
		// missing, so callers can use the result directly.
		if (defaultGeneralAccount == null || pDefaultGeneralAccountType == null) {
			return "";
		} else {
			for (final OBPairValue<DefaultGeneralAccountType, String> ga : defaultGeneralAccount) {
				if (pDefaultGeneralAccountType == ga.getKey() && ga.getValue() != null) {
					return ga.getValue();
				}
			}
			return "";
		}
	}

	@JsonIgnore
	@BsonIgnore
	public String pickValueOfArrayFromMapping(final String[] line, final TXT_IMPORT_TYPE importType, final AccountMappingKey mappingKey) {
		final TxtCSVMapping mappingType = this.getMapping(importType);
		// When no mapping exists for the import type, the result is "", the same as the empty
		// result from a mapping that has no matching column.
		return mappingType != null ? mappingType.pickValueOfArrayFromMapping(line, mappingKey) : "";
	}

	@JsonIgnore
	@BsonIgnore
	public List<AdditionalInformation> getAdditionalInformationOfLineByIndex(final String[] line) {
		final List<AdditionalInformation> infos = new ArrayList<>();
		// Only the Account mapping is read, whatever import type the line came from.
		final TxtCSVMapping mapping = getMapping(TXT_IMPORT_TYPE.Account);
		if (mapping == null || mapping.getColumns() == null) {
			return infos;
		}
		// The filter keeps only the additional-info columns. Each column's index is then taken
		// from the full column list, so it still matches the cell's position in the line.
		final List<TxtCSVColumnAdditionalInfo> txtCSVColumnAdditionalInfos = ListOperationUtils.filterAndCastList(mapping.getColumns(), TxtCSVColumnAdditionalInfo.class);
		for (final TxtCSVColumnAdditionalInfo column : txtCSVColumnAdditionalInfos) {
			final int indice = mapping.getColumns().indexOf(column);
			// A column is skipped if its index is past the end of the line, for example index 5 on
			// a 5-cell line, or if its key is null or empty. Its empty cell is still kept when the
			// key ends with "_" plus FORCE_UPDATE_VALUE.
			if (indice < line.length && (column.getAdditionalInfoKey() != null) && !column.getAdditionalInfoKey().isEmpty() && (!line[indice].isEmpty() || column.getAdditionalInfoKey().endsWith("_" + WrapperThirdPartTemplate.FORCE_UPDATE_VALUE))) {
				// The column's key is given as both of the first two arguments, and the raw cell
				// text is the value.
				infos.add(new AdditionalInformation(column.getAdditionalInfoKey(), column.getAdditionalInfoKey(), line[indice]));
			}
		}

		return infos;
	}

	@Override
	@JsonIgnore
	public boolean isFileImport() {
		return true;
	}

	@Override
	@JsonIgnore
	public boolean allowAnalytic() {
		// This is true only when at least one non-null mapping has the Analytical type and at
		// least one column. A null mapping list gives false.
		return mapping != null && mapping.stream().filter(Objects::nonNull).anyMatch(m -> m.getImportType() == TXT_IMPORT_TYPE.Analytical && !m.isEmpty());
	}
}
