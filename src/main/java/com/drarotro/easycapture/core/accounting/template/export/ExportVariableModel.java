package com.drarotro.easycapture.core.accounting.template.export;

import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;

/**
 * Permet de définir une variable de modèle d'export de la comptabilité.</br>
 */
public class ExportVariableModel extends OBTypedObject {

    //<editor-fold desc="Types associés aux variables communes et définition des constantes">
    public static final String EMPTY_VARIABLE = "EMPTY_VARIABLE";
    /**
     * The values are stored as strings, so renaming one breaks templates that were already saved
     * with the old text.
     */
    public static final String DUE_DATE_VARIABLE = "DUE_DATE_VARIABLE";
    public static final String VALUE_FIX_POSITION_AFTER = "VALUE_FIX_POSITION_AFTER";
    public static final String VALUE_FIX_POSITION_BEFORE = "VALUE_FIX_POSITION_BEFORE";
    public static final String ENTRY_DATE_VARIABLE = "ENTRY_DATE_VARIABLE";
    public static final String EXPORT_DATE_VARIABLE = "EXPORT_DATE_VARIABLE";
    public static final String DEBIT_VARIABLE = "DEBIT_VARIABLE";
    public static final String THIRDPART_VARIABLE = "THIRDPART_VARIABLE";
    public static final String CREDIT_VARIABLE = "CREDIT_VARIABLE";
    public static final String BUYER_VARIABLE = "BUYER_VARIABLE";
    public static final String BUYER_ADDRESS = "BUYER_ADDRESS";
    public static final String BUYER_CITY = "BUYER_CITY";
    public static final String BUYER_ZIPCODE = "BUYER_ZIPCODE";
    public static final String BUYER_EMAIL = "BUYER_EMAIL";
    public static final String BUYER_FAXNUMBER = "BUYER_FAXNUMBER";
    public static final String BUYER_PHONENUMBER = "BUYER_PHONENUMBER";
    public static final String BUYER_TVAINTRA = "BUYER_TVAINTRA";
    public static final String BUYER_SIRET = "BUYER_SIRET";
    public static final String LABEL_VARIABLE = "LABEL_VARIABLE";
    public static final String VAT_RATE_VARIABLE = "VAT_RATE_VARIABLE";
    public static final String PERSONAL_ACCOUNT_VARIABLE = "PERSONAL_ACCOUNT_VARIABLE";
    public static final String ACCOUNT_VARIABLE = "ACCOUNT_VARIABLE";
    public static final String PERSONALACCOUNT_OR_ACCOUNT_VARIABLE = "PERSONALACCOUNT_OR_ACCOUNT_VARIABLE";
    public static final String CURRENCY_VARIABLE = "CURRENCY_VARIABLE";
    public static final String LABEL_DEBIT_CREDIT_VARIABLE = "LABEL_DEBIT_CREDIT_VARIABLE";
    public static final String DEBIT_OR_CREDIT_VARIABLE = "DEBIT_OR_CREDIT_VARIABLE";
    public static final String PIECE_NUMBER_ENTRY_VARIABLE = "PIECE_NUMBER_ENTRY_VARIABLE";
    public static final String SENS_VARIABLE = "SENS_VARIABLE";
    public static final String ID_DMS_VARIABLE = "ID_DMS_VARIABLE";
    public static final String ID_DMS_LINK_VARIABLE = "ID_DMS_LINK_VARIABLE";
    public static final String ID_DOCUMENT = "ID_DOCUMENT";
    public static final String ID_BDD_DOC = "ID_BDD_DOC";
    public static final String ID_BDD_BUYER = "ID_BDD_BUYER";
    public static final String ID_BDD_THIRDPART = "ID_BDD_THIRDPART";
    public static final String NB_PAGE = "NB_PAGE";
    public static final String FILENAME_DOCUMENT = "FILENAME_DOCUMENT";
    public static final String DATE_EXPORT = "DATE_EXPORT";
    public static final String FINANCIAL_PERIOD_ENDDATE = "FINANCIAL_PERIOD_ENDDATE";
    public static final String FINANCIAL_PERIOD_STARTDATE = "FINANCIAL_PERIOD_STARTDATE";
    public static final String LEDGER_NAME = "LEDGER_NAME";
    public static final String LEDGER_TYPE = "LEDGER_TYPE";
    public static final String LEDGER_CODE = "LEDGER_CODE";
    public static final String DOCUMENT_TYPE = "DOCUMENT_TYPE";
    public static final String DOCUMENT_TEMPLATE = "DOCUMENT_TEMPLATE";
    public static final String PERSONAL_ACCOUNT_NUMBER = "PERSONAL_ACCOUNT_NUMBER";
    public static final String ACCOUNT_NUMBER = "ACCOUNT_NUMBER";
    public static final String ACCOUNT_LABEL = "ACCOUNT_LABEL";
    public static final String ACCOUNT_ADDITIONAL_INFORMATION = "ACCOUNT_ADDITIONAL_INFORMATION";
    public static final String ANALYTIC_AMOUNT = "ANALYTIC_AMOUNT";
    public static final String ANALYTIC_PERCENT = "ANALYTIC_PERCENT";
    public static final String ANALYTIC_PLAN_CODE = "ANALYTIC_PLAN_CODE";
    public static final String ANALYTIC_PLAN_NAME = "ANALYTIC_PLAN_NAME";
    public static final String ANALYTIC_SECTION_NAME = "ANALYTIC_SECTION_NAME";
    public static final String ANALYTIC_SECTION_GROUP_NAME = "ANALYTIC_SECTION_GROUP_NAME";
    public static final String ANALYTIC_SECTION_CODE = "ANALYTIC_SECTION_CODE";
    public static final String DOCUMENT_PERSONAL_ACCOUNT_NUMBER = "DOCUMENT_PERSONAL_ACCOUNT_NUMBER";
    public static final String DOCUMENT_GENERAL_ACCOUNT_NUMBER = "DOCUMENT_GENERAL_ACCOUNT_NUMBER";
    
    // valideur & comptable
    public static final String DOCUMENT_VALIDATOR = "VALIDATOR";
    public static final String DOCUMENT_ACCOUNTANT = "ACCOUNTANT";

    public static final String LINE_NUMBER_IN_BUNDLE = "LINE_NUMBER_IN_BUNDLE";
    public static final String LINE_NUMBER_IN_ENTRY = "LINE_NUMBER_IN_ENTRY";
    public static final String LINE_NUMBER_OF_CHARGE = "LINE_NUMBER_OF_CHARGE";
    public static final String LINE_NUMBER_OF_VAT = "LINE_NUMBER_OF_VAT";
    public static final String LINE_NUMBER_OF_THIRDPART = "LINE_NUMBER_OF_THIRDPART";

    public static final String VAT_UNIT_LINE = "VAT_UNIT_LINE";
    public static final String CHARGE_UNIT_LINE = "CHARGE_UNIT_LINE";
    public static final String PERSONAL_UNIT_LINE = "PERSONAL_UNIT_LINE";
//</editor-fold>

    /**
     * Permet de spécifier le contexte d'application de la variable au sein
     * d'une variable d'export.
     */
    public enum CONTEXT_VARIABLE {
        ACCOUNT, // Le compte associé à la variable d'export.
        ENTRY, // La ligne de comptabilité associée à la variable d'export.
        ANALYTICALBREAKDOWN, // Le Code analytique associée à la variable d'export
        LEDGER, // le journal comptable associée à la variable d'export.
        FINANCIALPERIOD, // La période comptable associée à la variable d'export.
        DOCUMENT, // Le document associé à la variable d'export.
        BUYER, // L'acheteur lié à la variable d'export.
        THIRDPART, // Le tiers associé à la variable d'export.
        BUNDLE // Le lot de processing de capture associé à la variable d'export.
    };

    private String idVariable;

    private String name;

    private String idToBind;
    private CONTEXT_VARIABLE context;

    /**
     * Instancie un modèle de variable de la comptabilité avec un type donné.
     *
     * @param type Le type de variable d'export de la comptabilité
     * @param idVariable L'id de la variable d'export.
     * @param name Le nom associé à la variable en cours.
     * @param idToBind L'id de l'objet à associer à la variable.
     * @param context Le context lié à cette variable afin de connaitre l'objet
     * visé.
     */
    public ExportVariableModel(String type, String idVariable, String name, String idToBind, CONTEXT_VARIABLE context) {
        super(type);
        this.idVariable = idVariable;
        this.name = name;
        this.idToBind = idToBind;
        this.context = context;
    }

    /**
     * Instancie un objet de type {@link ExportVariableModel}.
     *
     * @param idVariable L'id de la variable d'export.
     * @param name Le nom associé à la variable en cours.
     * @param idToBind L'id de l'objet à associer à la variable.
     * @param context Le context lié à cette variable afin de connaitre l'objet
     * visé.
     */
    public ExportVariableModel(String idVariable, String name, String idToBind, CONTEXT_VARIABLE context) {
        // This constructor always uses the type "ExportVariableModel". Use the other constructor
        // for a different type.
        super("ExportVariableModel");
        this.idVariable = idVariable;
        this.name = name;
        this.idToBind = idToBind;
        this.context = context;
    }

    public ExportVariableModel(String type) {
        super(type);
    }

    /**
     * Constructeur par défaut.
     */
    public ExportVariableModel() {
        super();
    }

    //<editor-fold desc="Getter/Setter">
    /**
     * Permet d'accéder à l'ID de la variable.
     *
     * @return Une chaîne de caractère représentant l'ID de la variable.
     */
    public String getIdVariable() {
        return idVariable;
    }

    /**
     * Permet de définir l'ID de la variable.
     *
     * @param pIdVariable L'id à appliquer.
     */
    public void setIdVariable(String pIdVariable) {
        this.idVariable = pIdVariable;
    }

    /**
     * Permet de retourner le nom associé à la variable.
     *
     * @return Une chaîne de caractère représentant le nom associé.
     */
    public String getName() {
        return name;
    }

    /**
     * Permet de définir le nom associé la variable.
     *
     * @param name La chaîne de caractère représentant le nom à appliquer à la
     * variable associée au modèle.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Permet de retourner l'id de l'objet qui est lié à la variable courant.
     *
     * @return Une chaîne de caractère représentant l'id de l'objet lié à la
     * variable.
     */
    public String getIdToBind() {
        return idToBind;
    }

    /**
     * Permet de définir l'ID de l'objet lié à la variable.
     *
     * @param idToBind L'id à lier à la variable.
     */
    public void setIdToBind(String idToBind) {
        this.idToBind = idToBind;
    }

    /**
     * Permet de vérifier le contexte visé par la variable.
     *
     * @return L'enum représentant le contexte associé à la variable.
     */
    public CONTEXT_VARIABLE getContext() {
        return context;
    }

    /**
     * Permet de définir le contexte de la variable.
     *
     * @param context Le contexte à appliqué.
     */
    public void setContext(CONTEXT_VARIABLE context) {
        this.context = context;
    }
//</editor-fold>

}
