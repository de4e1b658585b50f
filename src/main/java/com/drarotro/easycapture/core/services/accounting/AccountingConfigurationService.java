/*
 * Supplies the host's general accounting configuration, either as a freshly built default or as
 * the stored one after missing display columns and label formats are filled in. getConfig loads
 * the stored configuration and gives the default column set to each accounting type config that
 * has too few columns. It also gives a default label format to each ledger type that lacks one,
 * and writes the configuration back only if something was filled in. getDefaultConfig builds an
 * unsaved configuration with one label format per stored ledger type and one type config per
 * document type. The DAOs and messages all belong to the HostContext given at construction.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.ApplicationBranding;
import com.drarotro.easycapture.core.accounting.configuration.AccountingTypeConfig;
import com.drarotro.easycapture.core.accounting.configuration.AnalyticalBreakDownValidation;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.configuration.LabelLine;
import com.drarotro.easycapture.core.accounting.display.ColumnBindingProperty;
import com.drarotro.easycapture.core.accounting.display.ColumnProperties;
import com.drarotro.easycapture.core.accounting.display.ColumnToDisplay;
import com.drarotro.easycapture.core.accounting.display.ColumnsToDisplay;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.dao.accounting.GeneralAccountingConfigurationDAO;
import com.drarotro.easycapture.core.dao.accounting.GeneralAccountingConfigurationDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAO;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.DocumentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountingConfigurationService implements IAccountingConfigurationService {

    private final IMessagesI18n messagesI18n;
    private final GeneralAccountingConfigurationDAO generalAccountingConfigurationDAO;
    private final LedgerTypeDAO ledgerTypeDAO;
    private final DocumentTypeDAO documentTypeDAO;

    /**
     * Read only by getDefaultConfig, to check the host's branding.
     */
    private final HostContext hostContext;

    /**
     * Every DAO and the message source are created from the same HostContext, so defaults and
     * repairs use that host's ledger types, document types and translations.
     */
    @Inject
    public AccountingConfigurationService(
            IMessagesI18nFactory messageI18nFactory,
            GeneralAccountingConfigurationDAOFactory pGeneralAccountingConfigurationDAOFactory,
            LedgerTypeDAOFactory pLedgerTypeDAOFactory,
            DocumentTypeDAOFactory pDocumentTypeDAOFactory,
            @Assisted HostContext pHostContext) {

        this.hostContext = pHostContext;
        this.messagesI18n = messageI18nFactory.create(pHostContext);
        this.generalAccountingConfigurationDAO = pGeneralAccountingConfigurationDAOFactory.create(pHostContext);
        this.ledgerTypeDAO = pLedgerTypeDAOFactory.create(pHostContext);
        this.documentTypeDAO = pDocumentTypeDAOFactory.create(pHostContext);
    }

    @Override
    public GeneralAccountingConfiguration getDefaultConfig() {
        // The same list instance is passed to every AccountingTypeConfig built below, and it stays
        // empty for one branding.
        List<OBPairValue<String, String>> defaultSwitchEntryLine = new ArrayList<>();
        // Hosts with this ApplicationBranding value get no TYPEDOC_INDEX mapping; every other host
        // gets one with a translated label.
        if (!hostContext.getHostConfiguration().getBranding().equals(ApplicationBranding.BERGERLEVRAULT)) {
            defaultSwitchEntryLine.add(new OBPairValue("TYPEDOC_INDEX", messagesI18n.getMessage("accounting.configuration.mapping.typedoc.value")));
        }
        boolean enableNegativeValue = false;
        boolean mergeSameAccount = false;
        // Defaults: the financial period is bound to DATE_INDEX, the three sizes are 6, 10 and 30,
        // and negative values and merging of same accounts are off.
        String financialPeriodBinding = "DATE_INDEX";
        int accountNumberSize = 6;
        int personalAccountNumberSize = 10;
        int maxLabelSize = 30;
        HashMap<String, LabelLine> formatsLabel = new HashMap();

        // Keyed by ledger type ID, so each ledger type currently stored gets its own default label
        // format.
        this.ledgerTypeDAO.getAll()
                .forEach(ledgerType -> {
                    formatsLabel.put(ledgerType.getIdString(), getDefaultFormatLabelLine());
                });

        Iterable<DocumentType> docTypes = this.documentTypeDAO.getAll();
        List<AccountingTypeConfig> accountingTypeConfigs = new ArrayList<>();
        // One config per document type, each with the shared switch mapping and WARNING checking;
        // the remaining arguments are null or false.
        for (DocumentType docType : docTypes) {
            accountingTypeConfigs.add(new AccountingTypeConfig(docType.getIdString(), financialPeriodBinding, defaultSwitchEntryLine, null, false, null, AccountingTypeConfig.CheckingType.WARNING));
        }

        GeneralAccountingConfiguration conf = new GeneralAccountingConfiguration(
                null,
                formatsLabel,
                enableNegativeValue,
                maxLabelSize,
                accountNumberSize,
                personalAccountNumberSize,
                AnalyticalBreakDownValidation.getDefault(),
                mergeSameAccount,
                accountingTypeConfigs,
                false);
        // Nothing is stored here; the caller passes the result to save to persist it.
        return conf;
    }

    /**
     * Builds a new LabelLine on every call, so each ledger type gets its own instance, with the
     * translated prefix followed by the current-date and invoice-ID placeholders.
     */
    private LabelLine getDefaultFormatLabelLine() {
        String defaultLabel = this.messagesI18n.getMessage("accounting.configuration.beginning.format.label")
                + "_<CURRENT_DATE_VARIABLE>_<ID_INVOICE_VARIABLE>";
        return new LabelLine(
                defaultLabel,
                false,
                null,
                null,
                null);
    }

    /**
     * Builds five columns (entry date, account number, label, debit, credit) at positions 0 to 4
     * in both display parts. The third ColumnProperties argument is true everywhere except the
     * entry date in the VIDEOCODAGE part. This count of five is the minimum that getConfig accepts
     * before it resets a type config.
     */
    private List<ColumnToDisplay> getDefaultColumnsToDisplay() {
        List<ColumnToDisplay> columns = new ArrayList<>();

        ArrayList<ColumnProperties> colDisplayEntryDate = new ArrayList<>();
        colDisplayEntryDate.add(new ColumnProperties(ColumnProperties.DISPLAY_PART.MANAGE_BUNDLE, 0, true));
        colDisplayEntryDate.add(new ColumnProperties(ColumnProperties.DISPLAY_PART.VIDEOCODAGE, 0, false));
        columns.add(new ColumnToDisplay(
                "COLUMN_INDEX_ENTRY_DATE",
                this.messagesI18n.getMessage("log.message.ColumnsToDisplay.COLUMN_INDEX_ENTRY_DATE.label"),
                null,
                colDisplayEntryDate,
                true,
                ColumnBindingProperty.ALL_LINES,
                null));

        ArrayList<ColumnProperties> colDisplayAccountNumber = new ArrayList<>();
        colDisplayAccountNumber.add(new ColumnProperties(ColumnProperties.DISPLAY_PART.MANAGE_BUNDLE, 1, true));
        colDisplayAccountNumber.add(new ColumnProperties(ColumnProperties.DISPLAY_PART.VIDEOCODAGE, 1, true));
        columns.add(new ColumnToDisplay(
                "COLUMN_INDEX_ACCOUNT_NUMBER",
                this.messagesI18n.getMessage("log.message.ColumnsToDisplay.COLUMN_INDEX_ACCOUNT_NUMBER.label"),
                null,
                colDisplayAccountNumber,
                true,
                ColumnBindingProperty.ALL_LINES,
                null));

        ArrayList<ColumnProperties> colDisplayLabel = new ArrayList<>();
        colDisplayLabel.add(new ColumnProperties(ColumnProperties.DISPLAY_PART.MANAGE_BUNDLE, 2, true));
        colDisplayLabel.add(new ColumnProperties(ColumnProperties.DISPLAY_PART.VIDEOCODAGE, 2, true));
        columns.add(new ColumnToDisplay(
                "COLUMN_INDEX_LABEL",
                this.messagesI18n.getMessage("log.message.ColumnsToDisplay.COLUMN_INDEX_LABEL.label"),
                null,
                colDisplayLabel,
                true,
                ColumnBindingProperty.ALL_LINES,
                null));

        ArrayList<ColumnProperties> colDisplayDebit = new ArrayList<>();
        colDisplayDebit.add(new ColumnProperties(ColumnProperties.DISPLAY_PART.MANAGE_BUNDLE, 3, true));
        colDisplayDebit.add(new ColumnProperties(ColumnProperties.DISPLAY_PART.VIDEOCODAGE, 3, true));
        columns.add(new ColumnToDisplay(
                "COLUMN_INDEX_MEANING_DEBIT",
                this.messagesI18n.getMessage("log.message.ColumnsToDisplay.COLUMN_INDEX_MEANING_DEBIT.label"),
                null,
                colDisplayDebit,
                true,
                ColumnBindingProperty.ALL_LINES,
                null));

        ArrayList<ColumnProperties> colDisplayCredit = new ArrayList<>();
        colDisplayCredit.add(new ColumnProperties(ColumnProperties.DISPLAY_PART.MANAGE_BUNDLE, 4, true));
        colDisplayCredit.add(new ColumnProperties(ColumnProperties.DISPLAY_PART.VIDEOCODAGE, 4, true));
        columns.add(new ColumnToDisplay(
                "COLUMN_INDEX_MEANING_CREDIT",
                this.messagesI18n.getMessage("log.message.ColumnsToDisplay.COLUMN_INDEX_MEANING_CREDIT.label"),
                null,
                colDisplayCredit,
                true,
                ColumnBindingProperty.ALL_LINES,
                null));

        return columns;
    }

    @Override
    public GeneralAccountingConfiguration getConfig() {
        // When getOne yields null this method returns null and creates no default.
        GeneralAccountingConfiguration config = this.generalAccountingConfigurationDAO.getOne();

        if (config == null) {
            return null;
        } else {

            // Set by any repair, so the configuration is written back at most once per call.
            boolean saveConfig = false;

            if (config.getAccountingTypeConfigs() != null) {
                // Built once, and the same list is passed into each new ColumnsToDisplay.
                List<ColumnToDisplay> defaultColumnsToDisplay = getDefaultColumnsToDisplay();

                for (AccountingTypeConfig c : config.getAccountingTypeConfigs()) {
                    // A type config is reset when its columns are missing, empty or fewer than the
                    // five defaults: one with 3 columns is replaced entirely by the defaults,
                    // while one with 5 or more is kept as it is.
                    if (c.getColumnsToDisplay() == null
                            || c.getColumnsToDisplay().getColumnToDisplays() == null
                            || c.getColumnsToDisplay().getColumnToDisplays().isEmpty()
                            || c.getColumnsToDisplay().getColumnToDisplays().size() < defaultColumnsToDisplay.size()) {
                        // Setting default values
                        c.setColumnsToDisplay(new ColumnsToDisplay(defaultColumnsToDisplay));
                        saveConfig = true;
                    }
                }
            }

            // Ensure every ledger type has a label format
            if (config.getFormatLabelEntry() == null) {
                // A missing map becomes an empty one so the loop can fill it; this alone does not
                // set saveConfig, but if any ledger type is stored the loop will set it.
                config.setFormatLabelEntry(new HashMap());
            }

            // Ledger types are read fresh on each call, so a ledger type added later gets its
            // label format the next time getConfig runs.
            for (LedgerType l : this.ledgerTypeDAO.getAll()) {
                // A ledger type's format is reset if it is absent or null or has a null or empty
                // label; a format with a non-empty label is left untouched.
                if (!config.getFormatLabelEntry().containsKey(l.getIdString())
                        || config.getFormatLabelEntry().get(l.getIdString()) == null
                        || config.getFormatLabelEntry().get(l.getIdString()).getLabel() == null
                        || config.getFormatLabelEntry().get(l.getIdString()).getLabel().isEmpty()) {

                    config.getFormatLabelEntry().put(l.getIdString(), getDefaultFormatLabelLine());
                    saveConfig = true;
                }
            }

            // A read that repairs nothing writes nothing back.
            if (saveConfig) {
                save(config);
            }

            // The returned object carries the repairs even though it comes from the stored
            // configuration.
            return config;
        }
    }

    @Override
    public void save(GeneralAccountingConfiguration generalAccountingConfiguration) {
        // Passes the configuration straight to the DAO without validating it or adding defaults.
        this.generalAccountingConfigurationDAO.save(generalAccountingConfiguration);
    }

}
