/*
 * Builds the built-in set of account import templates: two delimited-text templates, one XML
 * template and four database templates driven by SQL. Each text template gets a column mapping and
 * a list of account-range prefixes. The XML template gets a map from node keys to element names.
 * Each database template gets a connection string plus named SQL requests, added in turn to its
 * request list. All objects are created afresh on every call and collected into one list in a
 * fixed order.
 */
package com.drarotro.easycapture.core.accounting.template.imports;

import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.ATxtCSVColumn;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.AccountMappingKey;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.AccountsTemplateImportTxtCSV;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.RangeAccountType;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.TxtCSVColumn;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.TxtCSVMapping;
import com.drarotro.easycapture.core.accounting.template.imports.xml.AccountsTemplateImportXML;
import com.drarotro.easycapture.core.accounting.template.imports.xml.XMLNodeName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only a static factory and keeps no state of its own.
 */
public class AccountsTemplateImportDefault {
	
	/**
	 * Returns a new list of seven templates; nothing is cached, so callers may change the returned
	 * objects without affecting later calls.
	 */
	public static ArrayList<AccountsTemplateImport> getDefaultImportTemplates() {
		ArrayList<AccountsTemplateImport> templates = new ArrayList<AccountsTemplateImport>();
		
		// CEGID
		AccountsTemplateImportTxtCSV CEGID = new AccountsTemplateImportTxtCSV(null, "CEGID", 
				false, false, ";", new ArrayList<>(), new ArrayList<>(),  
				new ArrayList<>(), false, AccountsTemplateImport.VENTILATION_MODE.PLAN, AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE.Account, 
				AccountsTemplateImportTxtCSV.SOURCE_IMPORT_TYPE.Local, null, null, null);
		// Column keys are added in sequence; this mapping starts with a key named _____________
		// before the same three keys the second text template uses, so each of those three sits
		// one position later here.
		List<ATxtCSVColumn> mappingCEGIDAccount = new ArrayList<ATxtCSVColumn>();
		mappingCEGIDAccount.add(new TxtCSVColumn(AccountMappingKey._____________));
		mappingCEGIDAccount.add(new TxtCSVColumn(AccountMappingKey.SIMPLE_ACCOUNT_LABEL));
		mappingCEGIDAccount.add(new TxtCSVColumn(AccountMappingKey.SIMPLE_ACCOUNT_ACCOUNT_NUMBER));
		mappingCEGIDAccount.add(new TxtCSVColumn(AccountMappingKey.PERSONAL_ACCOUNT_SUPPLIER_PERSONAL_ACCOUNT_NUMBER));
		// Four range pairs, each tying a range type to a prefix string; the last value packs three
		// prefixes separated by semicolons.
		List<OBPairValue<RangeAccountType, String>> rangeCEGID = new ArrayList<OBPairValue<RangeAccountType,String>>();
		rangeCEGID.add(new OBPairValue<RangeAccountType, String>(RangeAccountType.PERSONAL_ACCOUNT_SUPPLIER_NUMBER_STARTWITH, "401"));
		rangeCEGID.add(new OBPairValue<RangeAccountType, String>(RangeAccountType.PERSONAL_ACCOUNT_CLIENT_NUMBER_STARTWITH, "411"));
		rangeCEGID.add(new OBPairValue<RangeAccountType, String>(RangeAccountType.VAT_ACCOUNT_NUMBER_STARTWITH, "445"));
		rangeCEGID.add(new OBPairValue<RangeAccountType, String>(RangeAccountType.SIMPLE_ACCOUNT_NUMBER_STARTWITH, "6;7;2"));
		List<TxtCSVMapping> mappingCEGID = new ArrayList<TxtCSVMapping>();
		// The single mapping is tagged with the Account import type, the same type passed to the
		// constructor above.
		mappingCEGID.add(new TxtCSVMapping(mappingCEGIDAccount, AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE.Account));
		
		CEGID.setBeginAt(1);
		// Mapping and ranges are attached through setters after construction, so the template is
		// only complete once these lines have run.
		CEGID.setMapping(mappingCEGID);
		CEGID.setRangeAccount(rangeCEGID);
		
		
		//EBP
		AccountsTemplateImportTxtCSV EBP = new AccountsTemplateImportTxtCSV(null, "EBP", 
				false, false, ";", new ArrayList<>(), new ArrayList<>(),  
				new ArrayList<>(), false, AccountsTemplateImport.VENTILATION_MODE.PLAN, AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE.Account, 
				AccountsTemplateImportTxtCSV.SOURCE_IMPORT_TYPE.Local, null, null, null);
		// Same layout as the first text template minus its leading column: label, account number,
		// supplier account number.
		List<ATxtCSVColumn> mappingEBPAccount = new ArrayList<ATxtCSVColumn>(); 
		mappingEBPAccount.add(new TxtCSVColumn(AccountMappingKey.SIMPLE_ACCOUNT_LABEL));
		mappingEBPAccount.add(new TxtCSVColumn(AccountMappingKey.SIMPLE_ACCOUNT_ACCOUNT_NUMBER));
		mappingEBPAccount.add(new TxtCSVColumn(AccountMappingKey.PERSONAL_ACCOUNT_SUPPLIER_PERSONAL_ACCOUNT_NUMBER));
		// Range prefixes are identical to those of the first text template, but each template owns
		// its own list, so editing one leaves the other unchanged.
		List<OBPairValue<RangeAccountType, String>> rangeEBP = new ArrayList<OBPairValue<RangeAccountType,String>>();
		rangeEBP.add(new OBPairValue<RangeAccountType, String>(RangeAccountType.PERSONAL_ACCOUNT_SUPPLIER_NUMBER_STARTWITH, "401"));
		rangeEBP.add(new OBPairValue<RangeAccountType, String>(RangeAccountType.PERSONAL_ACCOUNT_CLIENT_NUMBER_STARTWITH, "411"));
		rangeEBP.add(new OBPairValue<RangeAccountType, String>(RangeAccountType.VAT_ACCOUNT_NUMBER_STARTWITH, "445"));
		rangeEBP.add(new OBPairValue<RangeAccountType, String>(RangeAccountType.SIMPLE_ACCOUNT_NUMBER_STARTWITH, "6;7;2"));
		List<TxtCSVMapping> mappingEBP = new ArrayList<TxtCSVMapping>();
		mappingEBP.add(new TxtCSVMapping(mappingEBPAccount, AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE.Account));
		
		// Configured in the same order as the first text template: start position, then mapping,
		// then ranges.
		EBP.setBeginAt(1);
		EBP.setMapping(mappingEBP);
		EBP.setRangeAccount(rangeEBP);
		
		// Sage Generation Experts
		AccountsTemplateImportXML coala = new AccountsTemplateImportXML(null, "Sage Generation Experts", false, 
				new HashMap<XMLNodeName, String>(), false, false, AccountsTemplateImport.VENTILATION_MODE.PLAN, null);
		// Supplier and client keys are given the same element names, so both kinds of third-party
		// account point at the TIERS node and its COMPTE_NUMERO, TIERS_INTITULE and TIERS_NUMERO
		// fields.
		coala.getXmlValues().put(XMLNodeName.PERSONAL_ACCOUNT_SUPPLIER_ACCOUNT_NUMBER, "COMPTE_NUMERO");
		coala.getXmlValues().put(XMLNodeName.PERSONAL_ACCOUNT_CLIENT_ACCOUNT_NUMBER, "COMPTE_NUMERO");
		coala.getXmlValues().put(XMLNodeName.PERSONAL_ACCOUNT_SUPPLIER_LABEL, "TIERS_INTITULE");
		coala.getXmlValues().put(XMLNodeName.PERSONAL_ACCOUNT_CLIENT_LABEL, "TIERS_INTITULE");
		coala.getXmlValues().put(XMLNodeName.PERSONAL_ACCOUNT_SUPPLIER_PERSONAL_ACCOUNT_NUMBER, "TIERS_NUMERO");
		coala.getXmlValues().put(XMLNodeName.PERSONAL_ACCOUNT_CLIENT_PERSONAL_ACCOUNT_NUMBER, "TIERS_NUMERO");
		coala.getXmlValues().put(XMLNodeName.PERSONAL_ACCOUNT_SUPPLIER_NUMBER_STARTWITH, "");
		coala.getXmlValues().put(XMLNodeName.PERSONAL_ACCOUNT_CLIENT_NUMBER_STARTWITH, "");
		coala.getXmlValues().put(XMLNodeName.PERSONAL_ACCOUNT_SUPPLIER_NODE_NAME, "TIERS");
		coala.getXmlValues().put(XMLNodeName.PERSONAL_ACCOUNT_CLIENT_NODE_NAME, "TIERS");
		
		// VAT and simple accounts share the COMPTE node and its number and label fields; only
		// their STARTWITH entries differ, 445 against 2;6;7.
		coala.getXmlValues().put(XMLNodeName.VAT_ACCOUNT_NODE_NAME, "COMPTE");
		coala.getXmlValues().put(XMLNodeName.SIMPLE_ACCOUNT_NODE_NAME, "COMPTE");
		coala.getXmlValues().put(XMLNodeName.VAT_ACCOUNT_ACCOUNT_NUMBER, "COMPTE_NUMERO");
		coala.getXmlValues().put(XMLNodeName.SIMPLE_ACCOUNT_ACCOUNT_NUMBER, "COMPTE_NUMERO");
		coala.getXmlValues().put(XMLNodeName.VAT_ACCOUNT_LABEL, "COMPTE_INTITULE");
		coala.getXmlValues().put(XMLNodeName.SIMPLE_ACCOUNT_LABEL, "COMPTE_INTITULE");
		// The prefix list uses the same semicolon-separated form as the text templates, with the
		// prefixes in a different order.
		coala.getXmlValues().put(XMLNodeName.SIMPLE_ACCOUNT_NUMBER_STARTWITH, "2;6;7");
		coala.getXmlValues().put(XMLNodeName.VAT_ACCOUNT_NUMBER_STARTWITH, "445");
		
		// Three entries name the element holding the accounting exercise and its start and end
		// date fields.
		coala.getXmlValues().put(XMLNodeName.ACCOUNTING_EXERCICE_NODE_NAME, "EXERCICE");
		coala.getXmlValues().put(XMLNodeName.ACCOUNTING_EXERCICE_START_DATE, "DEBUT_EXERCICE");
		coala.getXmlValues().put(XMLNodeName.ACCOUNTING_EXERCICE_END_DATE, "FIN_EXERCICE");
		
		
		
		
		/** Quadratus connection **/
		String connexionStringQuadratus = "Driver={Microsoft Access Driver (*.mdb)};"
				+ "Dbq=C:\\[PATH_QUADRATUS]\\Quadratus\\CPTA\\DC\\[BDD_FOLDER]\\QCompta.mdb;";
		// Only this database template passes the SECTION ventilation mode, while the others pass
		// PLAN; it is also the only one given a Section request.
		AccountsTemplateImportBDDSQL quadratusSQL = new AccountsTemplateImportBDDSQL(null, "Quadratus", connexionStringQuadratus, 
				false, false, null, new ArrayList<OBPairValue<String, String>>(), false, AccountsTemplateImport.VENTILATION_MODE.SECTION, 
				new ArrayList<>(), null);
		
		
		// Requests are stored as name and query pairs; names such as SimpleAccount,
		// SupplierAccount and LEDGER recur across the database templates while their column lists
		// vary. This one keeps active general accounts starting with 6 or 7, so for example 601
		// passes and 445 does not.
		quadratusSQL.getSqlRequests().add(
				new OBPairValue<String, String>("SimpleAccount",
						"SELECT Numero, Intitule FROM Comptes WHERE CompteInactif=false AND Type='G'"+
								" AND (Numero LIKE '6%' OR Numero LIKE '7%')")
				);
		// Supplier rows come from the same Comptes table, selected by Type 'F', and return the
		// collective account, label and number in that order; this template adds no ClientAccount
		// request.
		quadratusSQL.getSqlRequests().add(
				new OBPairValue<String, String>("SupplierAccount",
						"SELECT Collectif, Intitule, Numero FROM Comptes WHERE CompteInactif=false AND Type='F'")
				);
		quadratusSQL.getSqlRequests().add(
				new OBPairValue<String, String>("VATAccount",
						"SELECT Numero, Intitule FROM Comptes WHERE CompteInactif=false AND Type='G' AND Numero LIKE '445%'")
				);
		// The switch maps journal type 'A' to 0 and 'V' to 1; with no WHERE clause, journals of
		// any other type are returned as well, whereas the next template filters them out.
		quadratusSQL.getSqlRequests().add(
				new OBPairValue<String, String>("LEDGER",
						"SELECT switch(TypeJournal = 'A', 0, TypeJournal = 'V', 1), Libelle, Code FROM Journaux")
				);
		// The two SELECTs read the current date pair and the _1 date pair from Dossier1; UNION
		// merges them and drops a duplicate row when both pairs hold the same dates.
		quadratusSQL.getSqlRequests().add(
				new OBPairValue<String, String>("FINANCIAL_PERIOD",
						"SELECT DebutExercice as start, FinExercice as end FROM Dossier1 \n"
						+ "UNION \n"
						+ "SELECT DebutExercice_1 as start, FinExercice_1 as end  FROM Dossier1")
				);
		// Each row is tagged with a constant naming its source table, Centres or Natures, so the
		// merged result keeps the two section kinds apart.
		quadratusSQL.getSqlRequests().add(
				new OBPairValue<String, String>("Section",
						"SELECT 'Centres', Code, Intitule FROM Centres \n"
						+ "UNION \n"
						+ "SELECT 'Natures', Code, Intitule FROM Natures")
				);
		
		

		/** Sage Petites entreprises connection **/
		String connexionStringSagePE = "Driver={Microsoft Access Driver (*.mdb, *.accdb)};"
				+ "Dbq=[MDB_OR_ACCDB_FILE_PATH];";
		// Its connection string names a driver that accepts both .mdb and .accdb files, unlike the
		// previous template's .mdb-only driver.
		AccountsTemplateImportBDDSQL sagePESQL = new AccountsTemplateImportBDDSQL(null, "Sage Petites Entreprises", connexionStringSagePE, 
				false, false, null, new ArrayList<OBPairValue<String, String>>(), false, AccountsTemplateImport.VENTILATION_MODE.PLAN, 
				new ArrayList<>(), null);
		
		// Adds a constant 1 as a third column and takes prefix 2 as well as 6 and 7, matching the
		// 6;7;2 ranges of the text templates; no active-account filter is applied.
		sagePESQL.getSqlRequests().add(
				new OBPairValue<String, String>("SimpleAccount",
						"SELECT Compte, Nom, 1 FROM PlanCp WHERE Compte LIKE '6%' OR Compte LIKE '7%' OR Compte LIKE '2%'")
				);
		// Supplier and client requests select Compte twice, so the account number also fills the
		// third column; the two differ only in the 401 or 411 prefix.
		sagePESQL.getSqlRequests().add(
				new OBPairValue<String, String>("SupplierAccount",
						"SELECT Compte, Nom, Compte FROM PlanCp WHERE Compte LIKE '401%'")
				);
		sagePESQL.getSqlRequests().add(
				new OBPairValue<String, String>("ClientAccount",
						"SELECT Compte, Nom, Compte FROM PlanCp WHERE Compte LIKE '411%'")
				);
		// Keeps accounts starting with 445, the same prefix the text and XML templates give for
		// VAT.
		sagePESQL.getSqlRequests().add(
				new OBPairValue<String, String>("VATAccount",
						"SELECT Compte, Nom FROM PlanCp WHERE Compte LIKE '445%'")
				);
		// Same 'A' to 0 and 'V' to 1 mapping as the previous template, but the WHERE clause keeps
		// only those two journal types.
		sagePESQL.getSqlRequests().add(
				new OBPairValue<String, String>("LEDGER",
						"SELECT switch(Type = 'A', 0, Type = 'V', 1), Nom, Code FROM Journaux WHERE Type = 'A' OR Type = 'V'")
				);
		// Returns every exercise row, start date then end date, without aliases.
		sagePESQL.getSqlRequests().add(
				new OBPairValue<String, String>("FINANCIAL_PERIOD",
						"SELECT DateDeb, DateFin FROM Exercices")
				);
		
		/** Sage 100 Connection **/
		String connexionStringSage100 = "Dsn=[DATA SOURCE];";
		// The connection is given only as a data source name.
		AccountsTemplateImportBDDSQL Sage100SQL = new AccountsTemplateImportBDDSQL(null, "Sage100", connexionStringSage100, 
				false, false, null, new ArrayList<OBPairValue<String, String>>(), false, AccountsTemplateImport.VENTILATION_MODE.PLAN, 
				new ArrayList<>(), null);
		// Drops accounts with CG_Type 1, keeps rows with CG_Sommeil=0 and a 6 or 7 prefix, and
		// returns CG_Analytique as the third column.
		Sage100SQL.getSqlRequests().add(
				new OBPairValue<String, String>("SimpleAccount",
						"SELECT CG_Num, CG_Intitule, CG_Analytique FROM F_COMPTEG WHERE CG_Type<>1 AND CG_Sommeil=0 AND (CG_Num LIKE '6%' OR CG_Num LIKE '7%')")
				);
		// Supplier and client rows both come from F_Comptet, told apart by CT_Type 1 or 0, each
		// returning the principal general account, the label and the third-party number.
		Sage100SQL.getSqlRequests().add(
				new OBPairValue<String, String>("SupplierAccount",
				"SELECT CG_NumPrinc, CT_Intitule, FC.CT_Num FROM F_Comptet FC WHERE FC.CT_Type=1 and FC.CT_Sommeil=0")
				);
		Sage100SQL.getSqlRequests().add(
				new OBPairValue<String, String>("ClientAccount",
				"SELECT CG_NumPrinc, CT_Intitule, FC.CT_Num FROM F_Comptet FC WHERE FC.CT_Type=0 and FC.CT_Sommeil=0")
				);
		// VAT rows come from the tax table rather than the general accounts, with the rate TA_Taux
		// as a third column.
		Sage100SQL.getSqlRequests().add(
				new OBPairValue<String, String>("VATAccount",
				"SELECT CG_Num, TA_Intitule, TA_Taux FROM F_TAXE")
				);
		// JO_TYPE is returned unchanged and limited to 0 and 1, the two codes the other LEDGER
		// queries also yield.
		Sage100SQL.getSqlRequests().add(
				new OBPairValue<String, String>("LEDGER",
						"SELECT JO_TYPE, JO_INTITULE, JO_NUM FROM F_JOURNAUX WHERE JO_TYPE=0 OR JO_TYPE=1")
				);
	
		// Five UNION branches read the five exercise date pairs held as columns of P_DOSSIER; each
		// branch drops a pair where either date is NULL, so a dossier with two filled pairs yields
		// two rows.
		Sage100SQL.getSqlRequests().add(
				new OBPairValue<String, String>("FINANCIAL_PERIOD",
						"SELECT exo1.D_DEBUTEXO01 as debut, exo1.D_FINEXO01 as fin\n" + 
						"FROM P_DOSSIER exo1\n" + 
						"WHERE exo1.D_DEBUTEXO01 IS NOT NULL AND exo1.D_FINEXO01 IS NOT NULL \n" + 
						"UNION\n" + 
						"SELECT exo2.D_DEBUTEXO02 as debut, exo2.D_FINEXO02 as fin\n" + 
						"FROM P_DOSSIER exo2\n" + 
						"WHERE exo2.D_DEBUTEXO02 IS NOT NULL AND exo2.D_FINEXO02 IS NOT NULL \n" + 
						"UNION\n" + 
						"SELECT exo3.D_DEBUTEXO03 as debut, exo3.D_FINEXO03 as fin\n" + 
						"FROM P_DOSSIER exo3\n" + 
						"WHERE exo3.D_DEBUTEXO03 IS NOT NULL AND exo3.D_FINEXO03 IS NOT NULL  \n" + 
						"UNION\n" + 
						"SELECT exo4.D_DEBUTEXO04 as debut, exo4.D_FINEXO04 as fin\n" + 
						"FROM P_DOSSIER exo4\n" + 
						"WHERE exo4.D_DEBUTEXO04 IS NOT NULL AND exo4.D_FINEXO04 IS NOT NULL  \n" + 
						"UNION\n" + 
						"SELECT exo5.D_DEBUTEXO05 as debut, exo5.D_FINEXO05 as fin\n" + 
						"FROM P_DOSSIER exo5\n" + 
						"WHERE exo5.D_DEBUTEXO05 IS NOT NULL AND exo5.D_FINEXO05 IS NOT NULL  ")
				);
		// Ventilation using analytical breakdown grid
		Sage100SQL.getSqlRequests().add(
				new OBPairValue<String, String>("GRID_ANALYTICAL_BREAKDOWN",
						"SELECT fga.CG_NUM, fga.N_ANALYTIQUE, pa.A_Intitule, fga.CA_NUM, fa.CA_INTITULE, fga.CG_ATREPART, fga.CG_AVREPART\n" + 
						"FROM F_COMPTEGA fga LEFT OUTER JOIN F_COMPTEA fa ON fa.CA_NUM = fga.CA_NUM\n" + 
						"LEFT OUTER JOIN P_ANALYTIQUE pa ON fa.N_ANALYTIQUE = pa.CbIndice \n" + 
						"WHERE fga .CG_NUM <> '' AND fa.CA_INTITULE NOT LIKE '**%'\n" + 
						"ORDER BY fga.CG_NUM")
				);
		
		// Ventilation using  grid plan
		Sage100SQL.getSqlRequests().add(
				new OBPairValue<String, String>("VentilateGridPlan",
						"SELECT fm.MG_INTITULE, fe.N_ANALYTIQUE, fe.CX_NUM, fe.EG_TREPART, fe.EG_VREPART\n" + 
						"FROM F_EMODELEG fe\n" + 
						"LEFT OUTER JOIN F_MODELEG fm ON fe.MG_NO = fm.MG_NO\n")
				);
		
		// Ventilation using plan
		Sage100SQL.getSqlRequests().add(
				new OBPairValue<String, String>("BasicPlan",
						"SELECT fa.N_ANALYTIQUE, pa.A_Intitule, fa.CA_NUM, fa.CA_INTITULE\n" + 
						"FROM F_COMPTEA fa LEFT OUTER JOIN P_ANALYTIQUE pa ON pa.CbIndice = fa.N_ANALYTIQUE\n" + 
						"WHERE fa.CA_SOMMEIL=0")
				);
		
		
		
		/** Sage 1000 Connection **/
		String connexionStringSage1000 = "Driver={SQL Server};Server=[ServerAddress];Database=[BDDName];Uid=[Login];Pwd=[Passwword];";
		// Connects through an ODBC driver, with server, database and login all carried in the
		// connection string.
		AccountsTemplateImportBDDSQL sage1000SQL = new AccountsTemplateImportBDDSQL(null, "sage1000 v6.5", connexionStringSage1000, 
				false, false, null, new ArrayList<OBPairValue<String, String>>(), false, AccountsTemplateImport.VENTILATION_MODE.PLAN, 
				new ArrayList<>(), null);
		
		// Keeps general accounts with enActivite=1 whose code starts with 6 or 7.
		sage1000SQL.getSqlRequests().add(
				new OBPairValue<String, String>("SimpleAccount",
						"SELECT codeCompte, Caption FROM dbo.TCOMPTEGENERAL WHERE enActivite=1 AND (codeCompte LIKE '6%' OR codeCompte LIKE '7%' )")
				);
		// The inner query links each third-party role to the general account set as its privileged
		// one, for roles whose class resolves to TFournisseur in sysOTPs, with DISTINCT keeping
		// one row per account and role. The outer query joins that back by role oid, keeps active
		// roles with a non-null account and sorts by caption.
		sage1000SQL.getSqlRequests().add(
				new OBPairValue<String, String>("SupplierAccount",
						"SELECT AX.codeCompte,\n" + 
						"\t   TR.Caption,\n" + 
						"\t   T.code\n" + 
						"FROM dbo.TROLETIERS TR\n" + 
						"\tRIGHT JOIN dbo.TTIERS T ON TR.oidTiers=T.oid\n" + 
						"\tJOIN (\n" + 
						"\t\tSELECT distinct G.codeCompte, TR.oid \n" + 
						"\t\tFROM dbo.TROLETIERS TR \n" + 
						"\t\t\tRIGHT OUTER JOIN dbo.TROLETIERS_SI TRSI ON TRSI.oidOwner=TR.oid\n" + 
						"\t\t\tLEFT JOIN dbo.TCOMPTEGENERAL G ON TRSI.oidcomptePrivilegie=G.oid\n" + 
						"        \t\tWHERE TR.idOTP = (\n" + 
						"\t\t\t\tSELECT oidOTP \n" + 
						"\t\t\t\tFROM dbo.sysOTPs \n" + 
						"\t\t\t\tWHERE oClass='TFournisseur'\n" + 
						"\t\t)\n" + 
						"\t) AX ON TR.oid=AX.oid\n" + 
						"WHERE TR.idOTP = (\n" + 
						"\t\tSELECT oidOTP \n" + 
						"\t\tFROM dbo.sysOTPs \n" + 
						"\t\tWHERE oClass='TFournisseur'\n" + 
						")\n" + 
						"AND TR.enActivite=1\n" + 
						"AND AX.codeCompte IS NOT NULL\n" + 
						"\t  \n" + 
						"ORDER BY TR.Caption;")
				);
		// Same 445 prefix as the other VAT requests, restricted to active accounts.
		sage1000SQL.getSqlRequests().add(
				new OBPairValue<String, String>("VATAccount",
						"SELECT codeCompte, Caption FROM dbo.TCOMPTEGENERAL WHERE codeCompte LIKE '445%'  AND enActivite=1")
				);
		
		// The CASE swaps the codes: natureJournal 0 becomes 1 and 1 becomes 0, giving 0 or 1 like
		// the other LEDGER queries; any other value yields NULL since there is no ELSE.
		sage1000SQL.getSqlRequests().add(
				new OBPairValue<String, String>("LEDGER",
						"SELECT CASE WHEN natureJournal = 0 THEN 1 WHEN natureJournal = 1 THEN 0 END, Caption, code FROM dbo.TJOURNAL")
				);
		// Returns every exercise row from TEXERCICE, start date then end date.
		sage1000SQL.getSqlRequests().add(
				new OBPairValue<String, String>("FINANCIAL_PERIOD",
						"SELECT dateDebut, dateFin FROM dbo.TEXERCICE")
				);
		
		// Ventilation using  grid plan
		sage1000SQL.getSqlRequests().add(
				new OBPairValue<String, String>("VentilateGridPlan",
						"SELECT MA.code, TP.code, S.code, MA.typeVentilation, GA.pourcentage\n" + 
						"FROM TVENTILATIONSECTION GA\n" + 
						"left join  TMODELEVENTILATION MA on MA.oid=GA.oidModeleVentilation\n" + 
						"left join  TSECTIONANALYTIQUE S on S.oid=GA.oidSectionAnalytique\n" + 
						"left join  TESPACEANALYTIQUE TP on S.oidEspaceAnalytique=TP.oid")
				);
		
		// Ventilation using plan
		sage1000SQL.getSqlRequests().add(
				new OBPairValue<String, String>("BasicPlan",
						"select TP.code, TP.Caption, TS.code, TS.Caption\n" + 
						"from TSECTIONANALYTIQUE TS \n" + 
						"JOIN TESPACEANALYTIQUE TP on TS.oidEspaceAnalytique=TP.oid")
				);
		
		
		
		// The list order differs from the order of construction: the two text templates come first
		// and the XML template last.
		templates.add(EBP);
		templates.add(CEGID);
		templates.add(quadratusSQL);
		templates.add(sage1000SQL);
		templates.add(Sage100SQL);
		templates.add(sagePESQL);
		templates.add(coala);
	
		return templates;
	}

}
