/*
 * Builds the built-in set of accounting export formats, each one a Mustache-style text template
 * paired with the list of typed variables that fill its tags. Every format goes through the same
 * steps in the same order. An AccountingExportTemplateTxtCSV is constructed with a display name, a
 * file-name pattern and an extension. Its template text is set, an ExportVariable list is built
 * and attached with setExportVariableList, and the template is appended to the result. Each
 * variable ties a tag name in the template to a source key shared across formats and to a context
 * level: entry, ledger, document, account, financial period or analytical breakdown. Nothing is
 * cached, so every call returns newly built objects.
 */
package com.drarotro.easycapture.core.accounting.template.export;

import com.drarotro.easycapture.core.model.accounting.LedgerType;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields and no instance methods. Its one static method builds everything on demand, so no
 * state carries over from one call to the next.
 */
public class AccountsTemplateExportDefault {



    /**
     * Returns eight templates in a fixed order: Sage Generation Experts, Quadratus, Sage 100, Sage
     * 1000, Cegid, Sage Petites Entreprises, Sage Petites Entreprises DAT and EBP. Every template
     * and every variable list is created inside this call, so a caller can edit what it gets back
     * without changing what a later call returns. No input is read, so the output depends only on
     * this code. Adding a format means repeating the same steps and inserting the add call where
     * the new template should appear in that order.
     */
    public static ArrayList<AccountingExportTemplate> getDefaultExportTemplates() {

        // Its type matches the ArrayList return type. Templates are appended in the order they are
        // built below, and callers see them in that order.
        ArrayList<AccountingExportTemplate> templates = new ArrayList<>();


        // E X P O R T  T E M P L A T E  SAGE GENERATION EXPERT ============================================================================================================================



        AccountingExportTemplateTxtCSV exportTemplateCoala =
                new AccountingExportTemplateTxtCSV(null,
                        "Sage Generation Experts",
                        false,
                        "",
                        new ArrayList<>(),
                        "",
                        CompactExport.FILE_ALONE,
                        "captureFileExportSageGenerationExpert_<EXPORT_BUNDLE_DATE_VARIABLE>_<LEDGER_CODE_VARIABLE>_<BUYER_VARIABLE>",
                        "xml",null,null);

        // Produces one XML document per export. It holds the financial period (EXERCICE), whose
        // start date also serves as its IDENTIFIANT, then the account, third-party and journal
        // lists, then one ECRITURE per element of accountEntries. In each of vatAccounts,
        // simpleAccounts and personalAccounts, an account is written only when the {{^isImported}}
        // and {{#isReferenced}} sections both open. For example, an account marked imported is
        // skipped even if it is referenced. LIST_JOURNAL holds a single JOURNAL built from the
        // ledger variables. LIST_ECRITUREA appears only inside entries for which
        // HasAnalyticalBreakdown opens its section, with one ECRITUREA per breakdown line.
        exportTemplateCoala.setTemplate(
                "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n" +
                        "<XMLSAGEECRITURE VERSION=\"1.00\">\n" +
                        " <DONNEES DEVISE=\"EUR\" CODEEXPERT=\"[MY_CODE_EXPERT]\" NUMDOSSIER=\"[MY_NUMERO_DOSSIER]\">\n" +
                        "    <LIST_EXERCICE>\n" +
                        "      <EXERCICE IDENTIFIANT=\"{{financial_period_start}}\" SYNCHRONISATION=\"ECRITURE\">\n" +
                        "        <DEBUT_EXERCICE>{{financial_period_start}}</DEBUT_EXERCICE>\n" +
                        "        <FIN_EXERCICE>{{financial_period_end}}</FIN_EXERCICE>\n" +
                        "        <DEVISE>[MY_DEVISE]</DEVISE>\n" +
                        "      </EXERCICE>\n" +
                        "    </LIST_EXERCICE>\n" +
                        "    <LIST_COMPTE>\n" +
                        "       {{#vatAccounts}}{{^isImported}}{{#isReferenced}} \n" +
                        "       <COMPTE>\n" +
                        "           <COMPTE_NUMERO>{{account_account_number}}</COMPTE_NUMERO>\n" +
                        "           <COMPTE_INTITULE>{{account_account_label}}</COMPTE_INTITULE>\n" +
                        "       </COMPTE>\n" +
                        "       {{/isReferenced}}{{/isImported}}{{/vatAccounts}} \n" +
                        "       {{#simpleAccounts}}{{^isImported}}{{#isReferenced}} \n" +
                        "       <COMPTE>\n" +
                        "           <COMPTE_NUMERO>{{account_account_number}}</COMPTE_NUMERO>\n" +
                        "           <COMPTE_INTITULE>{{account_account_label}}</COMPTE_INTITULE>\n" +
                        "       </COMPTE>\n" +
                        "       {{/isReferenced}}{{/isImported}}{{/simpleAccounts}} \n" +
                        "    </LIST_COMPTE>\n" +
                        "    <LIST_TIERS>\n" +
                        "       {{#personalAccounts}}{{^isImported}}{{#isReferenced}} \n" +
                        "       <TIERS>\n" +
                        "           <TIERS_NUMERO>{{account_personal_account_number}}</TIERS_NUMERO>\n" +
                        "           <TIERS_INTITULE>{{account_account_label}}</TIERS_INTITULE>\n" +
                        "           <COMPTE_NUMERO>{{account_account_number}}</COMPTE_NUMERO>\n" +
                        "       </TIERS>\n" +
                        "       {{/isReferenced}}{{/isImported}}{{/personalAccounts}} \n" +
                        "    </LIST_TIERS>\n" +
                        "    <LIST_JOURNAL>\n" +
                        "       <JOURNAL>\n" +
                        "           <JOURNAL_NUMERO>{{ledger_code}}</JOURNAL_NUMERO>\n" +
                        "           <JOURNAL_TYPE>{{ledger_type}}</JOURNAL_TYPE>\n" +
                        "           <JOURNAL_INTITULE>{{ledger_label}}</JOURNAL_INTITULE>\n" +
                        "       </JOURNAL>\n" +
                        "    </LIST_JOURNAL>\n" +
                        "    <LIST_ECRITURE>\n" +
                        "    {{#accountEntries}}     \n" +
                        "       <ECRITURE>\n" +
                        "           <JOURNAL_NUMERO>{{ledger_code}}</JOURNAL_NUMERO>\n" +
                        "           <ECRITURE_DATE>{{document_date}}</ECRITURE_DATE>\n" +
                        "           <ECRITURE_PIECE>[MYREF]</ECRITURE_PIECE>\n" +
                        "           <ECRITURE_REFERENCE>[MYREF]</ECRITURE_REFERENCE>\n" +
                        "           <ECRITURE_REFECRITURE>[MYREF]</ECRITURE_REFECRITURE>\n" +
                        "           <COMPTE_NUMERO>{{account_number}}</COMPTE_NUMERO>\n" +
                        "           {{#personal_account_number}}\n" +
                        "           <TIERS_NUMERO>{{personal_account_number}}</TIERS_NUMERO>\n" +
                        "           {{/personal_account_number}}\n" +
                        "           <ECRITURE_INTITULE>{{label}}</ECRITURE_INTITULE>\n" +
                        "           {{#credit}}\n" +
                        "           <ECRITURE_SENS>1</ECRITURE_SENS>\n" +
                        "           <ECRITURE_MONTANT>{{credit}}</ECRITURE_MONTANT>\n" +
                        "           {{/credit}}\n" +
                        "           {{^credit}}\n" +
                        "           <ECRITURE_SENS>0</ECRITURE_SENS>\n" +
                        "           <ECRITURE_MONTANT>{{debit}}</ECRITURE_MONTANT>\n" +
                        "           {{/credit}}\n\n" +
                        "           {{#HasAnalyticalBreakdown}}\n" +
                        "           <LIST_ECRITUREA>\n" +
                        "               {{#analyticalBreakDownLines}}\n" +
                        "               <ECRITUREA>\n" +
                        "                   <SECTION_PLAN>{{code_plan}}</SECTION_PLAN>\n" +
                        "                   <SECTION_NUMERO>{{code_section}}</SECTION_NUMERO>\n" +
                        "                   <ECRITUREA_MONTANT>{{ventilated_amount}}</ECRITUREA_MONTANT>\n" +
                        "               </ECRITUREA>\n" +
                        "               {{/analyticalBreakDownLines}}\n" +
                        "           </LIST_ECRITUREA>\n" +
                        "           {{/HasAnalyticalBreakdown}}" +
                        "           <LIST_INFOLIBRE>\n" +
                        "               <INFOLIBRE CODE=\"NUMERO_DGI\">0</INFOLIBRE>\n" +
                        "           </LIST_INFOLIBRE>\n" +
                        "      </ECRITURE>\n" +
                        "    {{/accountEntries}}\n" +
                        "    </LIST_ECRITURE>\n" +
                        "  </DONNEES>\n" +
                        "</XMLSAGEECRITURE>"
        );
        //************************************************************************************************
        // Variable *CREDIT_VARIABLE* (visibility ENTRY) Number format : 2 precision by default
        //************************************************************************************************

        List<ExportVariable> exportvariableListCoala = new ArrayList<>();

        // The first argument is the tag name the template uses ({{credit}}), and it is repeated as
        // the second. The third is a source key shared across formats: DEBIT_OR_CREDIT_VARIABLE,
        // for instance, feeds tags named debit_or_credit, montant and amount further down. A tag
        // and its variable's first argument must stay equal, so rename them together. Here credit
        // also chooses ECRITURE_SENS. When the engine treats the credit value as set, the line
        // gets 1 and the credit amount; otherwise it gets 0 and the debit amount. A pure debit
        // entry therefore comes out as sens 0 with its debit.
        exportvariableListCoala.add(new ExportVariableNumber("credit","credit","CREDIT_VARIABLE",2, ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable **DEBIT_VARIABLE** (visibility ENTRY) Number format : 2 precision by default
        //************************************************************************************************

        exportvariableListCoala.add(new ExportVariableNumber("debit","debit","DEBIT_VARIABLE",2,ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *LABEL_VARIABLE* (visibility ENTRY) String format :
        //************************************************************************************************

        exportvariableListCoala.add(new ExportVariableString("label","label","LABEL_VARIABLE",ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *ACCOUNT_VARIABLE* (visibility ENTRY) String format :
        //************************************************************************************************

        exportvariableListCoala.add(new ExportVariableString("account_number","account_number","ACCOUNT_VARIABLE",ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *LEDGER_CODE* (visibility LEDGER) string
        //************************************************************************************************

        exportvariableListCoala.add(new ExportVariableString("ledger_code","ledger_code","LEDGER_CODE",ExportVariableModel.CONTEXT_VARIABLE.LEDGER));

        //************************************************************************************************
        // Variable *LEDGER_TYPE* (visibility LEDGER) transcod
        //************************************************************************************************

        List<OBPairValue<String,String>> transcodLedgerType = new ArrayList<>();
        // Maps ledger type names to the code written into JOURNAL_TYPE; a purchase ledger yields
        // "0". The keys come from the enum's name(), so renaming a LEDGERTYPE constant changes the
        // key this table is matched on.
        transcodLedgerType.add(new OBPairValue<String,String>(LedgerType.LEDGERTYPE.PURCHASE.name(),"0"));
        // A sales ledger yields "1". Only these two LEDGERTYPE values have a pair in this table.
        transcodLedgerType.add(new OBPairValue<String,String>(LedgerType.LEDGERTYPE.SALES.name(),"1"));


        // The only variable in this file built with a pair table: it receives transcodLedgerType,
        // the list filled just above, and sits at LEDGER level like ledger_code and ledger_label.
        exportvariableListCoala.add(new ExportVariableTranscod("ledger_type","ledger_type","LEDGER_TYPE",transcodLedgerType,ExportVariableModel.CONTEXT_VARIABLE.LEDGER));

        //************************************************************************************************
        // Variable *LEDGER_NAME* (visibility LEDGER) string
        //************************************************************************************************

        exportvariableListCoala.add(new ExportVariableString("ledger_label","ledger_label","LEDGER_NAME",ExportVariableModel.CONTEXT_VARIABLE.LEDGER));

        //************************************************************************************************
        // Variable *PERSONAL_ACCOUNT_VARIABLE* (visibility ENTRY) string
        //************************************************************************************************

        exportvariableListCoala.add(new ExportVariableString("personal_account_number","personal_account_number","PERSONAL_ACCOUNT_VARIABLE",ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *FINANCIAL_PERIOD_STARTDATE* (visibility FINANCIALPERIOD) date
        //************************************************************************************************

        exportvariableListCoala.add(new ExportVariableDate("financial_period_start","financial_period_start","FINANCIAL_PERIOD_STARTDATE","yyyy-MM-dd",ExportVariableModel.CONTEXT_VARIABLE.FINANCIALPERIOD));

        //************************************************************************************************
        // Variable *FINANCIAL_PERIOD_ENDDATE* (visibility FINANCIALPERIOD) date
        //************************************************************************************************

        exportvariableListCoala.add(new ExportVariableDate("financial_period_end","financial_period_end","FINANCIAL_PERIOD_ENDDATE","yyyy-MM-dd",ExportVariableModel.CONTEXT_VARIABLE.FINANCIALPERIOD));

        //************************************************************************************************
        // Variable *DATE_INDEX* (visibility DOCUMENT) date
        //************************************************************************************************

        exportvariableListCoala.add(new ExportVariableDate("document_date","document_date","DATE_INDEX","yyyy-MM-dd",ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));

        //************************************************************************************************
        // Variable *PERSONAL_ACCOUNT_NUMBER* (visibility ACCOUNT) string
        //************************************************************************************************

        exportvariableListCoala.add(new ExportVariableString("account_personal_account_number","account_personal_account_number","PERSONAL_ACCOUNT_NUMBER", ExportVariableModel.CONTEXT_VARIABLE.ACCOUNT));

        //************************************************************************************************
        // Variable *ACCOUNT_NUMBER* (visibility ACCOUNT) string
        //************************************************************************************************

        exportvariableListCoala.add(new ExportVariableString("account_account_number","account_account_number","ACCOUNT_NUMBER", ExportVariableModel.CONTEXT_VARIABLE.ACCOUNT));

        //************************************************************************************************
        // Variable *ACCOUNT_LABEL* (visibility ACCOUNT) string
        //************************************************************************************************

        exportvariableListCoala.add(new ExportVariableString("account_account_label","account_account_label","ACCOUNT_LABEL", ExportVariableModel.CONTEXT_VARIABLE.ACCOUNT));

        //************************************************************************************************
        // Variable *ANALYTIC_PLAN_CODE* (visibility ANALYTICALBREAKDOWN) string
        //************************************************************************************************

        exportvariableListCoala.add(new ExportVariableString("code_plan","code_plan","ANALYTIC_PLAN_CODE", ExportVariableModel.CONTEXT_VARIABLE.ANALYTICALBREAKDOWN));

        //************************************************************************************************
        // Variable *ANALYTIC_SECTION_CODE* (visibility ANALYTICALBREAKDOWN) string
        //************************************************************************************************

        exportvariableListCoala.add(new ExportVariableString("code_section","code_section","ANALYTIC_SECTION_CODE", ExportVariableModel.CONTEXT_VARIABLE.ANALYTICALBREAKDOWN));

        //************************************************************************************************
        // Variable *ANALYTIC_AMOUNT* (visibility ANALYTICALBREAKDOWN) string
        //************************************************************************************************

        exportvariableListCoala.add(new ExportVariableString("ventilated_amount","ventilated_amount","ANALYTIC_AMOUNT", ExportVariableModel.CONTEXT_VARIABLE.ANALYTICALBREAKDOWN));


        // Attaches the seventeen value variables. Section names such as accountEntries,
        // vatAccounts, isImported, isReferenced and HasAnalyticalBreakdown are not in this list;
        // only the tags that print values are declared. The code_plan, code_section and
        // ventilated_amount variables carry ANALYTICALBREAKDOWN context, matching their use inside
        // {{#analyticalBreakDownLines}}.
        exportTemplateCoala.setExportVariableList(exportvariableListCoala);

        // The first template added, so it sits at index zero of the returned list.
        templates.add(exportTemplateCoala);




     // E X P O R T  T E M P L A T E  QUADRATUS  ============================================================================================================================

        AccountingExportTemplateTxtCSV exportTemplateQuadratus =
                new AccountingExportTemplateTxtCSV(null,
                        "Quadratus",
                        false,
                        "",
                        new ArrayList<>(),
                        "",
                        CompactExport.FILE_ALONE,
                        "captureFileExportQuadratus_<EXPORT_BUNDLE_DATE_VARIABLE>_<LEDGER_CODE_VARIABLE>_<BUYER_VARIABLE>",
                        "txt",null,null);

        // Collects the field definitions for the Quadratus record. Unlike the CSV formats, most
        // fields here pass a size and a fill character, since the record has no separators between
        // them.
        List<ExportVariable> exportvariableListQuadratus = new ArrayList<>();

        exportTemplateQuadratus.setTemplate("{{#accountEntries}}M{{account_number}}{{ledger_code_2}}000{{document_date}}F{{third_part}}{{#creditIF}}C+{{credit}}{{/creditIF}}{{^creditIF}}D+{{debit}}{{/creditIF}}        {{due_date}}                                      {{devise}}{{ledger_code_3}}                                   {{invoice_number}}          {{#creditIF}}+{{credit}}{{/creditIF}}{{^creditIF}}+{{debit}}{{/creditIF}}{{filename}}.pdf\n{{#analyticalBreakDownLines}}I     +{{analytical_amount}}{{analytical_section_code}}\n{{/analyticalBreakDownLines}}{{/accountEntries}}");

        // Sized 8 with a space filler on the VALUE_FIX_POSITION_AFTER side. Changing the size
        // shifts every later position on the M line, since the ledger code follows with no
        // separator.
        exportvariableListQuadratus.add(new ExportVariableString("account_number","account_number","PERSONALACCOUNT_OR_ACCOUNT_VARIABLE",8, true," ", "VALUE_FIX_POSITION_AFTER",true,8, ExportVariableModel.CONTEXT_VARIABLE.ENTRY ));
        // Reads the same LEDGER_CODE key as ledger_code_3 below, but sized 2, so one ledger code
        // appears twice on the line at two widths.
        exportvariableListQuadratus.add(new ExportVariableString("ledger_code_2","ledger_code_2","LEDGER_CODE",2, true," ","VALUE_FIX_POSITION_AFTER",true,2, ExportVariableModel.CONTEXT_VARIABLE.LEDGER));
        // The ddMMyy pattern gives six digits with no separator (day, month, two-digit year),
        // which keeps the date slot a constant width between the literal 000 and F.
        exportvariableListQuadratus.add(new ExportVariableDate("document_date","document_date","DATE_INDEX","ddMMyy", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));
        // A DOCUMENT-level value sized 20 with a trailing space filler, so every entry of the same
        // document carries the same third-party text in this slot.
        exportvariableListQuadratus.add(new ExportVariableString("third_part","third_part","THIRDPART_VARIABLE",20, true," ","VALUE_FIX_POSITION_AFTER",true,20, ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));
        exportvariableListQuadratus.add(new ExportVariableString("analytical_section_code","analytical_section_code","ANALYTIC_SECTION_CODE",10, true," ", "VALUE_FIX_POSITION_AFTER", true, 10, ExportVariableModel.CONTEXT_VARIABLE.ANALYTICALBREAKDOWN));
        // Appears only as a section condition ({{#creditIF}} and {{^creditIF}}) and is never
        // printed itself. It reads the same CREDIT_VARIABLE key as credit. An entry with a credit
        // therefore takes the C+ and +credit branches, and any other entry takes D+ and +debit, in
        // both places on the line.
        exportvariableListQuadratus.add(new ExportVariableNumber("creditIF","creditIF","CREDIT_VARIABLE",-1, ExportVariableModel.CONTEXT_VARIABLE.ENTRY));
        // Same key as creditIF but formatted for printing: precision 2, filled with "0" on the
        // VALUE_FIX_POSITION_BEFORE side up to size 12, so the amount keeps a fixed 12-wide slot
        // after C+ and after the later plus sign.
        exportvariableListQuadratus.add(new ExportVariableNumber("credit","credit","CREDIT_VARIABLE","",2,"0","VALUE_FIX_POSITION_BEFORE",true,12, ExportVariableModel.CONTEXT_VARIABLE.ENTRY));
        // Mirrors credit with the same precision, "0" filler and size 12, so the D+ branch
        // occupies exactly as many characters as the C+ branch and the fields after it stay
        // aligned.
        exportvariableListQuadratus.add(new ExportVariableNumber("debit","debit","DEBIT_VARIABLE","",2,"0","VALUE_FIX_POSITION_BEFORE",true,12, ExportVariableModel.CONTEXT_VARIABLE.ENTRY));
        // Printed after "I     +" on each breakdown line with the same 12-wide, "0"-filled layout
        // as the entry amounts.
        exportvariableListQuadratus.add(new ExportVariableNumber("analytical_amount","analytical_amount","ANALYTIC_AMOUNT","",2,"0","VALUE_FIX_POSITION_BEFORE", true, 12, ExportVariableModel.CONTEXT_VARIABLE.ANALYTICALBREAKDOWN));
        // Uses the same six-digit ddMMyy pattern as the document date, placed after the eight
        // literal spaces that follow the amount.
        exportvariableListQuadratus.add(new ExportVariableDate("due_date","due_date","DUE_DATE_INDEX","ddMMyy", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));
        // Three wide with a trailing space filler. It is printed right before ledger_code_3 with
        // no space between them.
        exportvariableListQuadratus.add(new ExportVariableString("devise","devise","DEVISE_INDEX",3, true," ", "VALUE_FIX_POSITION_AFTER", true, 3, ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));
        // The second rendering of the ledger code, three wide, following the currency directly.
        exportvariableListQuadratus.add(new ExportVariableString("ledger_code_3","ledger_code_3","LEDGER_CODE",3, true," ", "VALUE_FIX_POSITION_AFTER",true,3, ExportVariableModel.CONTEXT_VARIABLE.LEDGER));
        // Ten wide with a trailing space filler, followed by a literal run of spaces before the
        // repeated amount.
        exportvariableListQuadratus.add(new ExportVariableString("invoice_number","invoice_number","INVOICE_NUMBER_INDEX",10, true," ", "VALUE_FIX_POSITION_AFTER", true, 10, ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));
        // Unlike the string fields above, its filler goes on the VALUE_FIX_POSITION_BEFORE side,
        // to size 8. The literal .pdf that follows in the template is added after the padded
        // value.
        exportvariableListQuadratus.add(new ExportVariableString("filename","filename","ID_DOCUMENT",8, true," ", "VALUE_FIX_POSITION_BEFORE", true,8, ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));


        // Attaches the fourteen Quadratus variables. The template's amount and condition tags all
        // resolve through them.
        exportTemplateQuadratus.setExportVariableList(exportvariableListQuadratus);

        // Second in the returned list.
        templates.add(exportTemplateQuadratus);



        // E X P O R T  T E M P L A T E  SAGE 100 ============================================================================================================================

        AccountingExportTemplateTxtCSV exportTemplateSage100 =
                new AccountingExportTemplateTxtCSV(null,
                        "Sage 100",
                        false,
                        "",
                        new ArrayList<>(),
                        "windows-1254",
                        CompactExport.FILE_ALONE,
                        "captureFileExportSage100_<EXPORT_BUNDLE_DATE_VARIABLE>_<LEDGER_CODE_VARIABLE>_<BUYER_VARIABLE>",
                        "txt",null,null);

        // The constructor above passes windows-1254 where the other formats pass an empty string.
        // Sixteen tab-separated header titles head the file. Each entry line fills only the first
        // thirteen columns, leaving the fifth and eighth empty. Each analytical line adds the plan
        // code, the section code and the literal A to reach all sixteen. Mustache looks up tags
        // missing from a breakdown line in the enclosing entry, so an A line repeats the entry's
        // piece number, ledger, dates, accounts, label and C or D marker. Only its amount changes.
        List<ExportVariable> exportvariableListSage100 = new ArrayList<>();

        // tab separated: one line per entry, plus one "A" line per analytical breakdown line
        exportTemplateSage100.setTemplate(
                "Num\u00e9ro de pi\u00e8ce\tCode Journal\tDate de pi\u00e8ce\tNum\u00e9ro facture\tR\u00e9f\u00e9rence\tN\u00b0 compte g\u00e9n\u00e9ral\tN\u00b0compte tiers\tCode taxe\tLibell\u00e9 \u00e9criture\tDate d'\u00e9ch\u00e9ance\tSens\tMontant\tInformation libre\tN\u00b0 plan analytique\tN\u00b0 Section\tType d'\u00e9criture\n" +
                "{{#accountEntries}}{{num_piece}}\t{{ledger_code}}\t{{document_date}}\t{{invoice_number}}\t\t{{account_number}}\t{{personal_account}}\t\t{{label}}\t{{due_date}}\t{{#credit}}C{{/credit}}{{^credit}}D{{/credit}}\t{{debit_or_credit}}\t{{id_DMS}}\n" +
                "{{#analyticalBreakDownLines}}{{num_piece}}\t{{ledger_code}}\t{{document_date}}\t{{invoice_number}}\t\t{{account_number}}\t{{personal_account}}\t\t{{label}}\t{{due_date}}\t{{#credit}}C{{/credit}}{{^credit}}D{{/credit}}\t{{analytical_amount}}\t{{id_DMS}}\t{{analytical_plan_code}}\t{{analytical_section_code}}\tA\n" +
                "{{/analyticalBreakDownLines}}{{/accountEntries}}" );

        //************************************************************************************************
        // Variable *CREDIT_VARIABLE* (visibility ENTRY) Number format : 2 precision by default
        //************************************************************************************************

        exportvariableListSage100.add(new ExportVariableNumber("credit","credit","CREDIT_VARIABLE",2, ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable **DEBIT_OR_CREDIT_VARIABLE** (visibility ENTRY) Number format : 2 precision by default
        //************************************************************************************************

        exportvariableListSage100.add(new ExportVariableNumber("debit_or_credit","debit_or_credit","DEBIT_OR_CREDIT_VARIABLE",2,ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *LABEL_VARIABLE* (visibility ENTRY) String format :
        //************************************************************************************************

        exportvariableListSage100.add(new ExportVariableString("label","label","LABEL_VARIABLE",ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *ACCOUNT_VARIABLE* (visibility ENTRY) String format :
        //************************************************************************************************

        exportvariableListSage100.add(new ExportVariableString("account_number","account_number","ACCOUNT_VARIABLE",ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *LEDGER_CODE* (visibility LEDGER) string
        //************************************************************************************************

        exportvariableListSage100.add(new ExportVariableString("ledger_code","ledger_code","LEDGER_CODE",ExportVariableModel.CONTEXT_VARIABLE.LEDGER));

        //************************************************************************************************
        // Variable *PERSONAL_ACCOUNT_VARIABLE* (visibility ENTRY) string
        //************************************************************************************************

        exportvariableListSage100.add(new ExportVariableString("personal_account","personal_account","PERSONAL_ACCOUNT_VARIABLE",17, true," ", "VALUE_FIX_POSITION_AFTER", false, 20, ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *ID_DMS_VARIABLE* (visibility DOCUMENT) string
        //************************************************************************************************

        exportvariableListSage100.add(new ExportVariableString("id_DMS","id_DMS","ID_DMS_VARIABLE",ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));

        //************************************************************************************************
        // Variable *DATE_INDEX* (visibility DOCUMENT) date
        //************************************************************************************************

        exportvariableListSage100.add(new ExportVariableDate("document_date","document_date","DATE_INDEX","dd/MM/yyyy",ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));

        //************************************************************************************************
        // Variable *INVOICE_NUMBER_INDEX* (visibility DOCUMENT) string
        //************************************************************************************************

        exportvariableListSage100.add(new ExportVariableString("invoice_number","invoice_number","INVOICE_NUMBER_INDEX",ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));

        //************************************************************************************************
        // Variable *DUE_DATE_INDEX* (visibility DOCUMENT) date
        //************************************************************************************************

        exportvariableListSage100.add(new ExportVariableDate("due_date","due_date","DUE_DATE_INDEX","dd/MM/yyyy",ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));

        //************************************************************************************************
        // Variable *ANALYTIC_AMOUNT* (visibility ANALYTICALBREAKDOWN) number
        //************************************************************************************************

        exportvariableListSage100.add(new ExportVariableNumber("analytical_amount","analytical_amount","ANALYTIC_AMOUNT",2,ExportVariableModel.CONTEXT_VARIABLE.ANALYTICALBREAKDOWN));

        //************************************************************************************************
        // Variable *ANALYTIC_PLAN_CODE* (visibility ANALYTICALBREAKDOWN) string
        //************************************************************************************************

        exportvariableListSage100.add(new ExportVariableString("analytical_plan_code","analytical_plan_code","ANALYTIC_PLAN_CODE",ExportVariableModel.CONTEXT_VARIABLE.ANALYTICALBREAKDOWN));

        //************************************************************************************************
        // Variable *ANALYTIC_SECTION_CODE* (visibility ANALYTICALBREAKDOWN) string
        //************************************************************************************************

        exportvariableListSage100.add(new ExportVariableString("analytical_section_code","analytical_section_code","ANALYTIC_SECTION_CODE",ExportVariableModel.CONTEXT_VARIABLE.ANALYTICALBREAKDOWN));

        //************************************************************************************************
        // Variable *PIECE_NUMBER_ENTRY_VARIABLE* (visibility DOCUMENT) string
        //************************************************************************************************

        exportvariableListSage100.add(new ExportVariablePieceNumber("num_piece","num_piece","PIECE_NUMBER_ENTRY_VARIABLE", true, " ", "VALUE_FIX_POSITION_AFTER", false, 20, ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));

        // Attaches the fourteen variables. The Montant column of an entry line is fed by
        // debit_or_credit, while credit is only tested to choose C or D. Both dates use
        // dd/MM/yyyy, and num_piece, a DOCUMENT-level piece number, leads every line.
        exportTemplateSage100.setExportVariableList(exportvariableListSage100);



        // Third in the returned list.
        templates.add(exportTemplateSage100);

        // E X P O R T  T E M P L A T E  SAGE 1000 ============================================================================================================================

        AccountingExportTemplateTxtCSV exportTemplateSage1000 =
                new AccountingExportTemplateTxtCSV(null,
                        "Sage 1000",
                        false,
                        "",
                        new ArrayList<>(),
                        "",
                        CompactExport.FILE_ALONE,
                        "captureFileExportSage1000_<EXPORT_BUNDLE_DATE_VARIABLE>_<LEDGER_CODE_VARIABLE>_<BUYER_VARIABLE>",
                        "csv",null,null);

        // Variables for the Sage 1000 semicolon file. The tag names here are French (compteG,
        // libelle, montant), but they draw on the same shared keys as the other formats.
        List<ExportVariable> exportvariableListSage1000 = new ArrayList<>();


        // Seventeen header columns, then one line per entry and one per analytical breakdown line.
        // On an entry line, the axis columns ten to thirteen stay empty. Typeecriture is X when
        // compteT has a value and G otherwise, so an entry posted to a third party gets X. An
        // analytical line fills Axe1 and its section with code_plan and code_section, leaves the
        // Axe2 pair empty, and marks the type A. Both kinds end with the literal FF, the invoice
        // number and a preview link built from idDMS. The section tags sit alone on their own
        // lines.
        exportTemplateSage1000.setTemplate(
                "Journal;CompteGeneral;CompteTiers;DateComptable;Dateecheance;Libelle;Montant;Devise;Sens;Axe1;SectionanalytiqueAxe1;Axe2;SectionanalytiqueAxe2;Typeecriture;Typepiece;Rerefencepiece;UrlDMS\n" +
                "{{#accountEntries}}\n" +
                "{{code_journal}};{{compteG}};{{compteT}};{{dateFact}};{{dateEcheance}};{{libelle}};{{montant}};{{devise}};{{#credit}}C{{/credit}}{{^credit}}D{{/credit}};;;;;{{#compteT}}X{{/compteT}}{{^compteT}}G{{/compteT}};FF;{{num_fact}};http://dms.example:8000/previewDocument/idDocument/{{idDMS}}\n" +
                "{{#analyticalBreakDownLines}}\n" +
                "{{code_journal}};{{compteG}};{{compteT}};{{dateFact}};{{dateEcheance}};{{libelle}};{{montant_analytique}};{{devise}};{{#credit}}C{{/credit}}{{^credit}}D{{/credit}};{{code_plan}};{{code_section}};;;A;FF;{{num_fact}};http://dms.example:8000/previewDocument/idDocument/{{idDMS}}\n" +
                "{{/analyticalBreakDownLines}}\n" +
                "{{/accountEntries}}"
        );


        //************************************************************************************************
        // Variable *CREDIT_VARIABLE* (visibility ENTRY) Number format : 2 precision by default
        //************************************************************************************************

        exportvariableListSage1000.add(new ExportVariableNumber("credit","credit","CREDIT_VARIABLE",2,ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *DEVISE_INDEX* (visibility DOCUMENT) string
        //************************************************************************************************

        exportvariableListSage1000.add(new ExportVariableString("devise","devise","DEVISE_INDEX",ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));

        //************************************************************************************************
        // Variable **DEBIT_OR_CREDIT_VARIABLE** (visibility ENTRY) Number format : 2 precision by default
        //************************************************************************************************

        exportvariableListSage1000.add(new ExportVariableNumber("montant","montant","DEBIT_OR_CREDIT_VARIABLE",2,ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *LABEL_VARIABLE* (visibility ENTRY) String format :
        //************************************************************************************************

        exportvariableListSage1000.add(new ExportVariableString("libelle","libelle","LABEL_VARIABLE",ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *ACCOUNT_VARIABLE* (visibility ENTRY) String format :
        //************************************************************************************************

        exportvariableListSage1000.add(new ExportVariableString("compteG","compteG","ACCOUNT_VARIABLE",ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *PERSONAL_ACCOUNT_VARIABLE* (visibility ENTRY) string
        //************************************************************************************************

        exportvariableListSage1000.add(new ExportVariableString("compteT","compteT","PERSONAL_ACCOUNT_VARIABLE", ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *LEDGER_CODE* (visibility LEDGER) string
        //************************************************************************************************

        exportvariableListSage1000.add(new ExportVariableString("code_journal","code_journal","LEDGER_CODE", ExportVariableModel.CONTEXT_VARIABLE.LEDGER));

        //************************************************************************************************
        // Variable *ID_DMS_VARIABLE* (visibility DOCUMENT) string
        //************************************************************************************************

        exportvariableListSage1000.add(new ExportVariableString("idDMS","idDMS","ID_DMS_VARIABLE", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));

        //************************************************************************************************
        // Variable *DATE_INDEX* (visibility DOCUMENT) date
        //************************************************************************************************

        exportvariableListSage1000.add(new ExportVariableDate("dateFact","dateFact","DATE_INDEX","dd/MM/yyyy", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));

        //************************************************************************************************
        // Variable *INVOICE_NUMBER_INDEX* (visibility DOCUMENT) string
        //************************************************************************************************

        exportvariableListSage1000.add(new ExportVariableString("num_fact","num_fact","INVOICE_NUMBER_INDEX", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));

        //************************************************************************************************
        // Variable *DUE_DATE_INDEX* (visibility DOCUMENT) date
        //************************************************************************************************

        exportvariableListSage1000.add(new ExportVariableDate("dateEcheance","dateEcheance","DUE_DATE_INDEX","dd/MM/yyyy", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));

        //************************************************************************************************
        // Variable *ANALYTIC_AMOUNT* (visibility ANALYTICALBREAKDOWN) number
        //************************************************************************************************

        exportvariableListSage1000.add(new ExportVariableNumber("montant_analytique","montant_analytique","ANALYTIC_AMOUNT",2, ExportVariableModel.CONTEXT_VARIABLE.ANALYTICALBREAKDOWN));

        //************************************************************************************************
        // Variable *ANALYTIC_PLAN_CODE* (visibility ANALYTICALBREAKDOWN) string
        //************************************************************************************************

        exportvariableListSage1000.add(new ExportVariableString("code_plan","code_plan","ANALYTIC_PLAN_CODE", ExportVariableModel.CONTEXT_VARIABLE.ANALYTICALBREAKDOWN));

        //************************************************************************************************
        // Variable *ANALYTIC_SECTION_CODE* (visibility ANALYTICALBREAKDOWN) string
        //************************************************************************************************

        exportvariableListSage1000.add(new ExportVariableString("code_section","code_section","ANALYTIC_SECTION_CODE", ExportVariableModel.CONTEXT_VARIABLE.ANALYTICALBREAKDOWN));



        // Attaches the fifteen variables. compteT serves both as a printed value and as the X or G
        // condition, so a change to its format also affects which type letter is chosen.
        // montant_analytique replaces montant on breakdown lines.
        exportTemplateSage1000.setExportVariableList(exportvariableListSage1000);

        // Fourth in the returned list.
        templates.add(exportTemplateSage1000);


        // E X P O R T  T E M P L A T E  CEGID ============================================================================================================================

        AccountingExportTemplateTxtCSV exportTemplateCegid =
                new AccountingExportTemplateTxtCSV(null,
                        "Cegid",
                        false,
                        "",
                        new ArrayList<>(),
                        "",
                        CompactExport.FILE_ALONE,
                        "captureFileExportSageGenerationExpert_<EXPORT_BUNDLE_DATE_VARIABLE>_<LEDGER_CODE_VARIABLE>_<BUYER_VARIABLE>",
                        "txt",null,null);

        // Variables for the Cegid semicolon file. Unlike the Sage 100 and 1000 lists, several
        // string fields here pass a size and a trailing space filler.
        List<ExportVariable> exportvariableListCegid = new ArrayList<>();

        // One header of eight columns, then one line per entry. A line has the date, ledger,
        // general and auxiliary accounts, C or D, the amount and the label. It ends with a
        // semicolon that leaves the REFERENCE column empty. There is no analytical breakdown
        // section, so breakdown lines are not written in this format.
        exportTemplateCegid.setTemplate(
                "DATE;JOURNAL;GENERAL;AUXILIAIRE;SENS;MONTANT;LIBELLE;REFERENCE\n" +
                        "{{#accountEntries}}{{date}};{{code_ledger}};{{account_number}};{{supplier_account}};{{#credit}}C{{/credit}}{{^credit}}D{{/credit}};{{amount}};{{label}};\n{{/accountEntries}}"
        );
        //************************************************************************************************
        // Variable *ACCOUNT_VARIABLE* (visibility ENTRY) String format :
        //************************************************************************************************

        exportvariableListCegid.add(new ExportVariableString("account_number","account_number","ACCOUNT_VARIABLE",17, true, " ", "VALUE_FIX_POSITION_AFTER", false, 8, ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *LEDGER_CODE* (visibility LEDGER) string
        //************************************************************************************************

        exportvariableListCegid.add(new ExportVariableString("code_ledger","code_ledger","LEDGER_CODE",3, true," ","VALUE_FIX_POSITION_AFTER", false, 2, ExportVariableModel.CONTEXT_VARIABLE.LEDGER));

        //************************************************************************************************
        // Variable *DATE_INDEX* (visibility DOCUMENT) date
        //************************************************************************************************

        exportvariableListCegid.add(new ExportVariableDate("date","date","DATE_INDEX","ddMMyyyy", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));

        //************************************************************************************************
        // Variable *PERSONAL_ACCOUNT_VARIABLE* (visibility ENTRY) string
        //************************************************************************************************

        exportvariableListCegid.add(new ExportVariableString("supplier_account","supplier_account","PERSONAL_ACCOUNT_VARIABLE",17, true," ", "VALUE_FIX_POSITION_AFTER", false, 20, ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *CREDIT_VARIABLE* (visibility ENTRY) Number format : 2 precision by default
        //************************************************************************************************

        exportvariableListCegid.add(new ExportVariableNumber("credit","credit","CREDIT_VARIABLE",2,ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable **DEBIT_OR_CREDIT_VARIABLE** (visibility ENTRY) Number format : 2 precision by default
        //************************************************************************************************

        exportvariableListCegid.add(new ExportVariableNumber("amount","amount","DEBIT_OR_CREDIT_VARIABLE",2,ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *LABEL_VARIABLE* (visibility ENTRY) String format :
        //************************************************************************************************

        exportvariableListCegid.add(new ExportVariableString("label","label","LABEL_VARIABLE",35, true, " ", "VALUE_FIX_POSITION_AFTER", false, 20, ExportVariableModel.CONTEXT_VARIABLE.ENTRY));


        // Attaches the seven variables. The ddMMyyyy date gives eight digits with no separators,
        // and amount draws on DEBIT_OR_CREDIT_VARIABLE, while credit is only used to choose C or
        // D.
        exportTemplateCegid.setExportVariableList(exportvariableListCegid);

        // Fifth in the returned list.
        templates.add(exportTemplateCegid);


        // E X P O R T  T E M P L A T E  SAGE PETITES ENTREPRISES ============================================================================================================================

        AccountingExportTemplateTxtCSV exportTemplateSagePE =
                new AccountingExportTemplateTxtCSV(null,
                        "Sage Petites Entreprises",
                        false,
                        "",
                        new ArrayList<>(),
                        "",
                        CompactExport.FILE_ALONE,
                        "captureFileExportSagePE_<EXPORT_BUNDLE_DATE_VARIABLE>_<LEDGER_CODE_VARIABLE>_<BUYER_VARIABLE>",
                        "csv",null,null);

        // Variables for Sage Petites Entreprises, a semicolon file with no header line.
        List<ExportVariable> exportvariableListSagePE = new ArrayList<>();

        // One line per entry: journal, piece number, account, label, amount, C or D, then the
        // dd/MM/yyyy date. The condition tag is Credit with a capital C, and it only resolves
        // because the variable below is also named Credit, so the two must stay spelled alike.
        exportTemplateSagePE.setTemplate(
                "{{#accountEntries}}{{code_journal}};{{num_piece}};{{num_compte}};{{libelle_ecriture}};{{montant}};{{#Credit}}C{{/Credit}}{{^Credit}}D{{/Credit}};{{date}}\n{{/accountEntries}}"
        );
        //************************************************************************************************
        // Variable *PERSONALACCOUNT_OR_ACCOUNT_VARIABLE* (visibility ENTRY) string
        //************************************************************************************************

        exportvariableListSagePE.add(new ExportVariableString("num_compte","num_compte","PERSONALACCOUNT_OR_ACCOUNT_VARIABLE",17, true, " ", "VALUE_FIX_POSITION_AFTER", false, 8, ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *LEDGER_CODE* (visibility LEDGER) string
        //************************************************************************************************

        exportvariableListSagePE.add(new ExportVariableString("code_journal","code_journal","LEDGER_CODE",3, true, " ", "VALUE_FIX_POSITION_AFTER", false, 2, ExportVariableModel.CONTEXT_VARIABLE.LEDGER));

        //************************************************************************************************
        // Variable *DATE_INDEX* (visibility DOCUMENT) date
        //************************************************************************************************

        exportvariableListSagePE.add(new ExportVariableDate("date","date","DATE_INDEX","dd/MM/yyyy", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));

        //************************************************************************************************
        // Variable *CREDIT_VARIABLE* (visibility ENTRY) Number format : 2 precision by default
        //************************************************************************************************

        exportvariableListSagePE.add(new ExportVariableNumber("Credit","Credit","CREDIT_VARIABLE",2,ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable **DEBIT_OR_CREDIT_VARIABLE** (visibility ENTRY) Number format : 2 precision by default
        //************************************************************************************************

        exportvariableListSagePE.add(new ExportVariableNumber("montant","montant","DEBIT_OR_CREDIT_VARIABLE",2,ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *LABEL_VARIABLE* (visibility ENTRY) String format :
        //************************************************************************************************

        exportvariableListSagePE.add(new ExportVariableString("libelle_ecriture","libelle_ecriture","LABEL_VARIABLE",35, true, " ", "VALUE_FIX_POSITION_AFTER", false, 20, ExportVariableModel.CONTEXT_VARIABLE.ENTRY));


        //************************************************************************************************
        // Variable *PIECE_NUMBER_ENTRY_VARIABLE* (visibility DOCUMENT) string
        //************************************************************************************************

        exportvariableListSagePE.add(new ExportVariablePieceNumber("num_piece","num_piece","PIECE_NUMBER_ENTRY_VARIABLE", true, " ", "VALUE_FIX_POSITION_AFTER", false, 20, ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));

        // Attaches the seven variables. num_compte reads PERSONALACCOUNT_OR_ACCOUNT_VARIABLE, so a
        // single column carries the account for both kinds of line.
        exportTemplateSagePE.setExportVariableList(exportvariableListSagePE);

        // Sixth in the returned list.
        templates.add(exportTemplateSagePE);


        // E X P O R T  T E M P L A T E  SAGE PETITES ENTREPRISES DAT ============================================================================================================================

        AccountingExportTemplateTxtCSV exportTemplateSagePEDAT =
                new AccountingExportTemplateTxtCSV(null,
                        "Sage Petites Entreprises DAT",
                        false,
                        "",
                        new ArrayList<>(),
                        "",
                        CompactExport.FILE_ALONE,
                        "captureFileExportSagePE_<EXPORT_BUNDLE_DATE_VARIABLE>_<LEDGER_CODE_VARIABLE>_<BUYER_VARIABLE>",
                        "dat",null,null);

        // Variables for the fixed-width DAT variant. It shares the file-name prefix of Sage
        // Petites Entreprises and uses the dat extension.
        List<ExportVariable> exportvariableListSagePEDAT = new ArrayList<>();

        // Writes one long fixed-width line per entry, without separators. It holds the piece
        // number, account, date, label, debit, credit, due date and signed amount. After a long
        // run of spaces come literal markers E and 1, the label a second time, and 1 or 0
        // depending on whether isSupplierLine opens. Fixed literals CAPTURE, CODE_DOSSIER and
        // FACCLI follow, then the document code. Every literal run of spaces sets a later
        // position, so editing this string moves all the fields after the edit.
        exportTemplateSagePEDAT.setTemplate("{{#accountEntries}}\n{{num_piece}}{{compte_compte_tiers}}{{document_date}}{{libelle}}{{debit}}{{credit}}{{date_echeance}}{{debit_credit}}                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                          E       1                   {{libelle}}{{#isSupplierLine}}1{{/isSupplierLine}}{{^isSupplierLine}}0{{/isSupplierLine}}                                                  CAPTURE                                                     CODE_DOSSIER                                                FACCLI                                                      {{code_document}}                                                                                                                          \n{{/accountEntries}}");


        //************************************************************************************************
        // Variable *ID_DOCUMENT* (visibility DOCUMENT) number
        //************************************************************************************************

        exportvariableListSagePEDAT.add(new ExportVariableNumber("num_piece","num_piece","ID_DOCUMENT","",0, "0", "VALUE_FIX_POSITION_BEFORE", true, 8, ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));

        //************************************************************************************************
        // Variable *PERSONALACCOUNT_OR_ACCOUNT_VARIABLE* (visibility ENTRY) string
        //************************************************************************************************

        exportvariableListSagePEDAT.add(new ExportVariableString("compte_compte_tiers","compte_compte_tiers","PERSONALACCOUNT_OR_ACCOUNT_VARIABLE",9, false," ", "VALUE_FIX_POSITION_AFTER", true, 9, ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *DATE_INDEX* (visibility DOCUMENT) date
        //************************************************************************************************

        exportvariableListSagePEDAT.add(new ExportVariableDate("document_date","document_date","DATE_INDEX","ddMMyy", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));

        //************************************************************************************************
        // Variable *LABEL_VARIABLE* (visibility ENTRY) String format :
        //************************************************************************************************

        exportvariableListSagePEDAT.add(new ExportVariableString("libelle","libelle","LABEL_VARIABLE",35, false, " ", "VALUE_FIX_POSITION_AFTER", true, 60, ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *CREDIT_VARIABLE* (visibility ENTRY) Number format
        //************************************************************************************************

        exportvariableListSagePEDAT.add(new ExportVariableNumber("credit","credit","CREDIT_VARIABLE",".",-1, " ", "VALUE_FIX_POSITION_AFTER", true, 20, ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable **DEBIT_VARIABLE** (visibility ENTRY) Number format
        //************************************************************************************************

        exportvariableListSagePEDAT.add(new ExportVariableNumber("debit","debit","DEBIT_VARIABLE",".",-1, " ", "VALUE_FIX_POSITION_AFTER", true, 20, ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *DUE_DATE_INDEX* (visibility DOCUMENT) date
        //************************************************************************************************

        exportvariableListSagePEDAT.add(new ExportVariableDate("date_echeance","date_echeance","DUE_DATE_INDEX","ddMMyy", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));

        //************************************************************************************************
        // Variable *DEBIT_OR_CREDIT_VARIABLE* (visibility ENTRY) Number format
        //************************************************************************************************

        exportvariableListSagePEDAT.add(new ExportVariableNumber("debit_credit","debit_credit","DEBIT_OR_CREDIT_VARIABLE",".",-1, " ", "VALUE_FIX_POSITION_AFTER", true, 20, ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *ID_DOCUMENT* (visibility DOCUMENT) number
        //************************************************************************************************

        exportvariableListSagePEDAT.add(new ExportVariableNumber("code_document","code_document","ID_DOCUMENT","",0, " ", "VALUE_FIX_POSITION_AFTER", true, 30, ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));

        // Attaches the nine DAT variables. isSupplierLine is used only as a section condition and
        // is not declared among them.
        exportTemplateSagePEDAT.setExportVariableList(exportvariableListSagePEDAT);

        // Seventh in the returned list.
        templates.add(exportTemplateSagePEDAT);

        // E X P O R T  T E M P L A T E  EBP ============================================================================================================================

        AccountingExportTemplateTxtCSV exportTemplateEBP =
                new AccountingExportTemplateTxtCSV(null,
                        "EBP",
                        false,
                        "",
                        new ArrayList<>(),
                        "",
                        CompactExport.FILE_ALONE,
                        "captureFileExportEBP_<EXPORT_BUNDLE_DATE_VARIABLE>_<LEDGER_CODE_VARIABLE>_<BUYER_VARIABLE>",
                        "csv",null,null);

        // Variables for the EBP semicolon file. Its string fields pass false where Cegid's pass
        // true, but otherwise they keep the same sizes and fillers.
        List<ExportVariable> exportVariableListEBP = new ArrayList<>();

        // No header. Each entry gives ledger code, date, label, account, third-party account,
        // amount and C or D. The section tags sit alone on their own lines.
        exportTemplateEBP.setTemplate(
                "{{#accountEntries}}\n" +
                        "{{code_ledger}};{{date}};{{label}};{{account}};{{supplier_account}};{{amount}};{{#credit}}C{{/credit}}{{^credit}}D{{/credit}}\n" +
                        "{{/accountEntries}}"
        );

        //************************************************************************************************
        // Variable *ACCOUNT_VARIABLE* (visibility ENTRY) String format :
        //************************************************************************************************

        exportVariableListEBP.add(new ExportVariableString("account", "account", "ACCOUNT_VARIABLE", 17, false, " ", "VALUE_FIX_POSITION_AFTER", false, 8, ExportVariableModel.CONTEXT_VARIABLE.ENTRY));


        //************************************************************************************************
        // Variable *LEDGER_CODE* (visibility LEDGER) string
        //************************************************************************************************

        exportVariableListEBP.add(new ExportVariableString("code_ledger", "code_ledger", "LEDGER_CODE", 7, false, " ", "VALUE_FIX_POSITION_AFTER", false, 2, ExportVariableModel.CONTEXT_VARIABLE.LEDGER));


        //************************************************************************************************
        // Variable *DATE_INDEX* (visibility DOCUMENT) date
        //************************************************************************************************

        exportVariableListEBP.add(new ExportVariableDate("date", "date", "DATE_INDEX", "dd/MM/yyyy", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));

        //************************************************************************************************
        // Variable *PERSONAL_ACCOUNT_VARIABLE* (visibility DOCUMENT) string
        //************************************************************************************************

        exportVariableListEBP.add(new ExportVariableString("supplier_account", "supplier_account", "PERSONAL_ACCOUNT_VARIABLE", 17, false, " ", "VALUE_FIX_POSITION_AFTER", false, 20, ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));

        //************************************************************************************************
        // Variable *CREDIT_VARIABLE* (visibility ENTRY) Number format : 2 precision by default
        //************************************************************************************************

        exportVariableListEBP.add(new ExportVariableNumber("credit", "credit", "CREDIT_VARIABLE", 2, ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable **DEBIT_OR_CREDIT_VARIABLE** (visibility ENTRY) Number format : 2 precision by default
        //************************************************************************************************

        exportVariableListEBP.add(new ExportVariableNumber("amount", "amount", "DEBIT_OR_CREDIT_VARIABLE", 2, ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        //************************************************************************************************
        // Variable *LABEL_VARIABLE* (visibility ENTRY) String format :
        //************************************************************************************************

        exportVariableListEBP.add(new ExportVariableString("label", "label", "LABEL_VARIABLE", 35, false, " ", "VALUE_FIX_POSITION_AFTER", false, 20, ExportVariableModel.CONTEXT_VARIABLE.ENTRY));


        // Attaches the seven EBP variables.
        exportTemplateEBP.setExportVariableList(exportVariableListEBP);

        // Eighth and last in the returned list.
        templates.add(exportTemplateEBP);

        // Returns the list holding all eight templates in build order. This class keeps no
        // reference to it or to the templates it contains.
        return templates;
    }



}
