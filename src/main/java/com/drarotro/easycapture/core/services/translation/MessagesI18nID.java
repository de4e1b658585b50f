/*
 * Holds the message-key strings used across the application as shared constants, grouped by
 * prefix: document, ledger and third-party type labels; accounting label variables; folder and
 * mapping names; action log entries; index-template field names and rules; column labels; task,
 * progression-error and agreement entries. The constants hold no text themselves. Each is a dotted
 * key whose text is resolved at run time through a Messages lookup such as
 * MessagesI18n.getMessage. Lookups match the exact string, so changing a key's spelling or casing
 * changes which entry it resolves to, even where the constant's name differs from its key.
 */
package com.drarotro.easycapture.core.services.translation;

/**
 * Declared as an interface, so every field is implicitly public, static and final. Implementing it
 * exposes the constants by simple name.
 */
public interface MessagesI18nID {

    /**
     * These two keys have no dotted prefix, unlike the rest of the catalogue, so they sit at the
     * top level of the message files.
     */
    String VALIDATED = "validated";

    String REJECTED = "rejected";

    /**
     * The THIRPART_ names are used as they stand. Their keys spell "thirdpart" in the
     * app.thirdpart.type namespace.
     */
    String THIRPART_TYPE_INVOICE = "app.thirdpart.type.invoice";

    String THIRPART_TYPE_SALESINVOICE = "app.thirdpart.type.salesinvoice";

    /**
     * The ledger and document type keys pair purchase or invoice with sales or salesinvoice under
     * the shared app. prefix.
     */
    String LEDGER_TYPE_PURCHASE_NAME = "app.ledger.type.purchase";

    String LEDGER_TYPE_SALES_NAME = "app.ledger.type.sales";

    String DOC_TYPE_INVOICE = "app.document.type.invoice";

    String DOC_TYPE_SALESINVOICE = "app.document.type.salesinvoice";

    /**
     * This key and the next sit under accounting.configuration but outside its label.variable
     * sub-namespace.
     */
    String DEFAULT_TYPEDOC_VALUE = "accounting.configuration.mapping.typedoc.value";

    String BEGINNING_FORMAT_LABEL = "accounting.configuration.beginning.format.label";

    /**
     * The LABEL_VARIABLE_ keys share the prefix accounting.configuration.label.variable. Their
     * mixed-case suffixes, such as currentDate and IDInvoice, must be kept exactly for lookups to
     * match.
     */
    String LABEL_VARIABLE_CURRENT_DATE = "accounting.configuration.label.variable.currentDate";

    String LABEL_VARIABLE_BUYER = "accounting.configuration.label.variable.buyer";

    String LABEL_VARIABLE_THIRDPART = "accounting.configuration.label.variable.thirdPart";

    String LABEL_VARIABLE_ID_INVOICE = "accounting.configuration.label.variable.IDInvoice";

    String LABEL_VARIABLE_ACCOUNT_INFORMATION = "accounting.configuration.label.variable.accountInformation";

    // DMSConfig ////////////////////////////////////////////

    String LOG_SAVE_DMSCONFIG = "log.message.dms.dmsConfig.save";

    /**
     * This key pairs with LOG_SAVE_DMSCONFIG above. Both live under log.message.dms.dmsConfig.
     */
    String LOG_DELETE_DMSCONFIG = "log.message.dms.dmsConfig.delete";

    /**
     * The mapping and folder keys use short top-level prefixes (mapping., folder.) rather than the
     * log.message namespace.
     */
    String MAPPING_BUYER_NAME = "mapping.buyer.name";

    String MAPPING_THIRDPART_NAME = "mapping.thirdPart.name";

    /**
     * The three folder keys differ only in their last segment: error, process and processed.
     */
    String ERROR_FOLDER = "folder.error";

    String PROCESS_FOLDER = "folder.process";

    String PROCESSED_FOLDER = "folder.processed";

    // Logs /////////////////////////////////////////////////

    String LOG_CONFIGURATION_UPDATED = "log.message.configuration.updated";

    /**
     * The log.message.document. keys below name events in a document's life: interpretation,
     * absorption, sending, trash and editing.
     */
    String LOG_DOCUMENT_END_INTERPRET = "log.message.document.end.interpret";

    /**
     * The key ends in "reinterprete", which differs from the constant's name, so the message file
     * entry must use that spelling.
     */
    String LOG_DOCUMENT_REINTERPRET = "log.message.document.reinterprete";

    /**
     * Each absorption key below adds a channel segment (dms, localFolder, manual, unknown,
     * obproduct) to log.message.document.absorption.
     */
    String LOG_DOCUMENT_ABSORPTION_DMS = "log.message.document.absorption.dms";

    String LOG_DOCUMENT_ABSORPTION_LOCAL_FOLDER = "log.message.document.absorption.localFolder";

    String LOG_DOCUMENT_ABSORPTION_MANUAL = "log.message.document.absorption.manual";

    /**
     * Despite the INPUTWAY name, the key is simply absorption.unknown.
     */
    String LOG_DOCUMENT_UNKNOWN_INPUTWAY = "log.message.document.absorption.unknown";

    String LOG_DOCUMENT_OBPRODUCT= "log.message.document.absorption.obproduct";

    String LOG_DOCUMENT_SMART_SPLITTER_SPLIT_DOCUMENT = "log.message.document.smart.splitter.split.document";

    /**
     * The documentType, ledgerType and thirdPartType groups each provide creation, update and
     * delete keys with camel-cased type segments.
     */
    String LOG_DOCUMENT_TYPE_DELETE = "log.message.documentType.delete";

    String LOG_DOCUMENT_TYPE_CREATION = "log.message.documentType.creation";

    String LOG_DOCUMENT_TYPE_UPDATE = "log.message.documentType.update";

    String LOG_LEDGER_TYPE_DELETE = "log.message.ledgerType.delete";

    String LOG_LEDGER_TYPE_CREATION = "log.message.ledgerType.creation";

    String LOG_LEDGER_TYPE_UPDATE = "log.message.ledgerType.update";

    String LOG_THIRDPART_TYPE_UPDATE = "log.message.thirdPartType.update";

    String LOG_THIRDPART_TYPE_CREATION = "log.message.thirdPartType.creation";

    String LOG_THIRDPART_TYPE_DELETE = "log.message.thirdPartType.delete";

    /**
     * Automatic and manual send keys cover the same four targets (dms, folder, file.gateway,
     * data.gateway). Manual adds a script target.
     */
    String LOG_DOCUMENT_SEND_AUTOMATICALLY_DMS = "log.message.document.send.automatically.dms";

    String LOG_DOCUMENT_SEND_AUTOMATICALLY_FOLDER = "log.message.document.send.automatically.folder";

    String LOG_DOCUMENT_SEND_AUTOMATICALLY_FILE_GATEWAY = "log.message.document.send.automatically.file.gateway";

    String LOG_DOCUMENT_SEND_AUTOMATICALLY_DATA_GATEWAY = "log.message.document.send.automatically.data.gateway";

    String LOG_DOCUMENT_SEND_MANUALLY_DMS = "log.message.document.send.manually.dms";

    String LOG_DOCUMENT_SEND_MANUALLY_FOLDER = "log.message.document.send.manually.folder";

    String LOG_DOCUMENT_SEND_MANUALLY_FILE_GATEWAY = "log.message.document.send.manually.file.gateway";

    String LOG_DOCUMENT_SEND_MANUALLY_DATA_GATEWAY = "log.message.document.send.manually.data.gateway";

    /**
     * This FAILED constant and its data-gateway twin resolve to keys under send.manually, ending
     * in .failed, although their names omit "manually".
     */
    String LOG_DOCUMENT_SEND_FAILED_FILE_GATEWAY = "log.message.document.send.manually.file.gateway.failed";

    String LOG_DOCUMENT_SEND_FAILED_DATA_GATEWAY = "log.message.document.send.manually.data.gateway.failed";

    String LOG_DOCUMENT_SEND_MANUALLY_SCRIPT = "log.message.document.send.manually.script";

    /**
     * The UNKNOW constants map to keys spelled "unknown". The failure variant adds a .failed
     * segment.
     */
    String LOG_DOCUMENT_SEND_UNKNOW_MANUALLY_DMS = "log.message.document.send.unknown.manually.dms";

    String LOG_DOCUMENT_SEND_UNKNOW_MANUALLY_DMS_FAILED = "log.message.document.send.unknown.manually.dms.failed";

    /**
     * The remaining FAILED send keys also sit under send.manually, for the dms, folder and script
     * targets.
     */
    String LOG_DOCUMENT_SEND_FAILED_DMS = "log.message.document.send.manually.dms.failed";

    String LOG_DOCUMENT_SEND_FAILED_FOLDER = "log.message.document.send.manually.folder.failed";

    String LOG_DOCUMENT_SEND_FAILED_SCRIPT = "log.message.document.send.manually.script.failed";

    String LOG_DOCUMENT_SEND_GROUP_FOLDER = "log.message.document.send.group.folder";

    /**
     * Trash put and restore use the keys putInTrash and restoredFromTrash, which must keep this
     * camel casing.
     */
    String LOG_DOCUMENT_PUT_IN_TRASH = "log.message.document.putInTrash";

    String LOG_DOCUMENT_RESTORED = "log.message.document.restoredFromTrash";

    String LOG_DOCUMENT_SPLIT = "log.message.document.split";

    String LOG_DOCUMENT_CREATE = "log.message.document.create";

    String LOG_DOCUMENT_MERGE = "log.message.document.merge";

    String LOG_DOCUMENT_VALIDATE = "log.message.document.validate";

    /**
     * The constant ends in ONECLICL, while its key ends in "oneclic". Each form is used as it
     * stands.
     */
    String LOG_DOCUMENT_VALIDATE_ONECLICL = "log.message.document.validate.oneclic";

    String LOG_DOCUMENT_SAVE = "log.message.document.save";

    String LOG_DOCUMENT_DELETE = "log.message.document.delete";

    String LOG_DOCUMENT_ROTATE = "log.message.document.rotate";

    /**
     * The last two validate keys differ in style: one uses dotted "account.entry", the other the
     * underscored "analytical_breakdown".
     */
    String LOG_DOCUMENT_VALIDATE_ACCOUNT_ENTRY = "log.message.document.validate.account.entry";

    String LOG_DOCUMENT_VALIDATE_ANALYTICAL_BREAKDOWN = "log.message.document.validate.analytical_breakdown";

    String LOG_THIRD_PART_IMPORT = "log.message.thirdPart.import";

    String LOG_THIRD_PART_ADD = "log.message.thirdPart.add";

    String LOG_THIRD_PART_UPDATE = "log.message.thirdPart.update";

    /**
     * The singular and plural delete keys are distinct entries (thirdPart.delete and
     * thirdParts.delete), and the finally variant adds another segment.
     */
    String LOG_THIRD_PART_DELETE = "log.message.thirdPart.delete";

    String LOG_THIRD_PARTS_DELETE = "log.message.thirdParts.delete";

    String LOG_THIRD_PART_DELETE_FINALLY = "log.message.thirdPart.delete.finally";

    /**
     * Index-zone reset has an all-zones key and a one-zone key, a pairing repeated for buyers
     * below.
     */
    String LOG_THIRD_PART_INDEX_ZONE_RESET = "log.message.thirdPart.index.zone.reset";

    String LOG_THIRD_PART_ONE_INDEX_ZONE_RESET = "log.message.thirdPart.one.index.zone.reset";

    String LOG_FLUSH_TRASH = "log.message.trash.flush";

    String LOG_TRASH_DELETE_DOCUMENT = "log.message.trash.delete.document";

    String LOG_DELETE_DOCUMENT_ERROR_MANUAL = "log.message.delete.document.error.manual";

    /**
     * These ticketing keys sit under log.message.ticketing, separate from the log.message.document
     * family.
     */
    String LOG_TICKETING_CREATE_DOCUMENT = "log.message.ticketing.create.document";

    String LOG_TICKETING_DELETE_DOCUMENT = "log.message.ticketing.delete.document";

    /**
     * Buyer keys include both update and edit as separate entries, plus a template-add key.
     */
    String LOG_BUYER_ADD = "log.message.buyer.add";

    String LOG_BUYER_DELETE = "log.message.buyer.delete";

    String LOG_BUYER_UPDATE = "log.message.buyer.update";

    String LOG_BUYER_EDIT = "log.message.buyer.edit";

    String LOG_BUYER_ADD_TEMPLATE = "log.message.buyer.add.template";

    String LOG_BUYER_ONE_INDEX_ZONE_RESET = "log.message.buyer.one.index.zone.reset";

    String LOG_BUYER_INDEX_ZONE_RESET = "log.message.buyer.index.zone.reset";

    /**
     * Group and user keys follow an add/update/delete pattern. Users also have a password-change
     * key.
     */
    String LOG_GROUP_ADD = "log.message.group.add";

    String LOG_GROUP_UPDATE = "log.message.group.update";

    String LOG_GROUP_DELETE = "log.message.group.delete";

    String LOG_USER_ADD = "log.message.user.add";

    String LOG_USER_UPDATE = "log.message.user.update";

    String LOG_USER_DELETE = "log.message.user.delete";

    String LOG_USER_CHANGE_PASSWORD = "log.message.user.change.password";

    String LOG_ADD_GROUP_TO_USER = "log.message.add.group.to.user";

    /**
     * The key reads remove.user.from.group, in the opposite order from the constant's name, so
     * lookups must use that key string.
     */
    String LOG_REMOVE_GROUP_FROM_USER = "log.message.remove.user.from.group";

    /**
     * Authentication and keepConnexion keys each come as an activated/deactivated pair.
     */
    String LOG_AUTHENTICATION_ACTIVATED = "log.message.authentication.activated";

    String LOG_AUTHENTICATION_DEACTIVATED = "log.message.authentication.deactivated";

    String LOG_KEEP_CONNEXION_ACTIVATED = "log.message.keepConnexion.activated";

    String LOG_KEEP_CONNEXION_DEACTIVATED = "log.message.keepConnexion.deactivated";

    String LOG_INDEX_CUSTOM = "log.message.index.custom";

    /**
     * The licence keys use the spelling "licence" in both constant and key.
     */
    String LOG_ADD_LICENCE = "log.message.licence.add";

    String LOG_LICENCE_BIRTHDAY = "log.message.licence.birthday";

    String LOG_CHANGE_STANDARD_INPUT = "log.message.change.standard.input";

    /**
     * The key segment is "knowhosts", which is one word and differs from the constant's KNOW_HOSTS
     * wording.
     */
    String LOG_UPDATE_KNOW_HOSTS_FILE = "log.message.update.knowhosts.file";

    String LOG_TEMPLATE_FIELD_UPDATE_BUYER = "log.message.template.field.update.buyer";

    String LOG_TEMPLATE_UPDATE = "log.message.template.update";

    String LOG_TEMPLATE_CREATE = "log.message.template.create";

    String LOG_TEMPLATE_DELETE = "log.message.template.delete";

    /**
     * This key uses lowercase "thirdpart", unlike the camel-cased thirdPart keys above. The two
     * casings are different lookups.
     */
    String LOG_THIRDPART_TEMPLATE_UPDATE_INDEX= "log.message.thirdpart.template.update.index";

    /**
     * The import-accounts key lives directly under log.message, not under log.message.accounting.
     */
    String LOG_UPDATE_IMPORT_ACCOUNTS = "log.message.update.import.accounts";

    String LOG_UPDATE_ACCOUNT = "log.message.update.account";

    String LOG_ADD_ACCOUNT = "log.message.add.account";

    String LOG_DELETE_ACCOUNTS = "log.message.delete.accounts";

    String LOG_DELETE_ACCOUNT = "log.message.delete.account";

    String LOG_ACCOUNTING_CONFIGURATION_CHANGE = "log.message.accounting.change.configuration";

    String LOG_ACCOUNTING_EXPORT_BUNDLE = "log.message.accounting.export.bundle";

    String LOG_ACCOUNTING_CREATE_BUNDLE = "log.message.accounting.create.bundle";

    String LOG_ACCOUNTING_IMPORT_FAIL = "log.message.accounting.import.fail";

    /**
     * LOG_UPDATE_BUNDLE and LOG_DELETE_BUNDLE omit ACCOUNTING from their names, but their keys are
     * under log.message.accounting.
     */
    String LOG_UPDATE_BUNDLE = "log.message.accounting.update.bundle";

    String LOG_DELETE_BUNDLE = "log.message.accounting.delete.bundle";

    /**
     * The failed-export key places "failed" between export and bundle, a different order from the
     * other bundle keys.
     */
    String LOG_FAILED_EXPORT_BUNDLE = "log.message.accounting.export.failed.bundle";

    String LOG_AEBUNDLE_TRANSPOSE = "log.message.accounting.transpose.bundle";

    /**
     * The paired export keys for account entries differ only in their failed or success segment.
     */
    String LOG_EXPORT_AE_FAILED = "log.message.accounting.export.failed.account.entry";

    String LOG_EXPORT_AE_SUCCESS = "log.message.accounting.export.success.account.entry";

    String LOG_GATEWAY_NOT_CONNECTED = "log.message.gateway.not.connected";

    /**
     * The script keys use the log.script namespace without the message segment.
     */
    String LOG_SCRIPT_EMPTY = "log.script.error.empty";

    String LOG_SCRIPT_RESPONSE_ERROR = "log.script.response.error";

    String LOG_ACCOUNTING_UPDATE_ACCOUNTENTRY = "log.message.accounting.update.accountentry";

    String LOG_ACCOUNTING_EXPORT_ACCOUNTENTRY = "log.message.accounting.export.accountentry";

    String LOG_ACCOUNTING_ADD_ACCOUNTENTRY = "log.message.accounting.add.accountentry";

    /**
     * LOG_DELETE_ACCOUNT_ENTRY resolves under log.message.accounting like the three keys above,
     * despite its shorter name.
     */
    String LOG_DELETE_ACCOUNT_ENTRY = "log.message.accounting.delete.accountentry";

    /**
     * This export-accounts key returns to the plain log.message.update namespace.
     */
    String LOG_UPDATE_EXPORT_ACCOUNTS  = "log.message.update.export.accounts";

    String LOG_DELETE_EXPORT_TEMPLATE = "log.message.accounting.delete.export.template";

    String LOG_DELETE_IMPORT_TEMPLATE = "log.message.accounting.delete.import.template";

    /**
     * Output connector keys use create, not add, in their key even where the constant says ADD.
     */
    String LOG_OUTPUT_UPDATE_CONNECTOR = "log.message.output.connector.update";

    String LOG_OUTPUT_ADD_CONNECTOR = "log.message.output.connector.create";

    String LOG_OUTPUT_DELETE_CONNECTOR = "log.message.output.connector.delete";

    /**
     * The archive keys share log.message.archive, with download split into success and error
     * variants.
     */
    String LOG_ARCHIVE = "log.message.archive";

    String LOG_ARCHIVE_DOWNLOAD_SUCCESS = "log.message.archive.download.success";

    String LOG_ARCHIVE_DOWNLOAD_ERROR = "log.message.archive.download.error";

    String LOG_ARCHIVE_CLEAN = "log.message.archive.clean";

    /**
     * Index template type values cover invoice and creditnote. The name keys that follow mostly
     * use underscored final segments.
     */
    String INDEX_TEMPLATE_TYPE_VALUE_INVOICE = "index.template.type.value.invoice";

    String INDEX_TEMPLATE_TYPE_VALUE_CREDITNOTE = "index.template.type.value.creditnote";

    String INDEX_TEMPLATE_NAME_EX_VAT = "index.template.name.ex_vat";

    String INDEX_TEMPLATE_NAME_VAT_RATE = "index.template.name.vat_rate";

    String INDEX_TEMPLATE_NAME_VAT_AMOUNT = "index.template.name.vat_amount";

    String INDEX_TEMPLATE_NAME_SERVICE = "index.template.name.service_index";

    String INDEX_TEMPLATE_NAME_AMOUNT_INCLUDING_VAT = "index.template.name.amount_including_vat";

    String INDEX_TEMPLATE_NAME_DATE = "index.template.name.date";

    String INDEX_TEMPLATE_NAME_INVOICE_NUMBER = "index.template.name.invoice_number";

    String INDEX_TEMPLATE_NAME_CURRENCY = "index.template.name.currency";

    String INDEX_TEMPLATE_NAME_TYPEDOC = "index.template.name.typedoc";

    String INDEX_TEMPLATE_NAME_DUE_DATE = "index.template.name.due_date";

    String INDEX_TEMPLATE_NAME_NUM_ENGAGEMENT = "index.template.name.num_engagement";

    String INDEX_TEMPLATE_NAME_BUDGET = "index.template.name.budget";

    String INDEX_TEMPLATE_NAME_PROCEDURE = "index.template.name.procedure";

    /**
     * The sub-amount key uses a dotted "sub.amount" rather than the underscore style of its
     * neighbours.
     */
    String INDEX_TEMPLATE_NAME_SUB_AMOUNT = "index.template.name.sub.amount";

    /**
     * The tier keys use the segment "tiers" in the key while the constants say TIER.
     */
    String INDEX_TEMPLATE_TIER_KEYWORD = "index.template.tiers.keyword";

    String INDEX_TEMPLATE_TIER_PHONE = "index.template.tiers.phone";

    String INDEX_TEMPLATE_TIER_FAX = "index.template.tiers.fax";

    String INDEX_TEMPLATE_TIER_VAT_NUMBER = "index.template.tiers.vat_number";

    String INDEX_TEMPLATE_TIER_MAIL = "index.template.tiers.mail";

    String INDEX_TEMPLATE_TIER_SIRET = "index.template.tiers.siret";

    /**
     * This buyer key sits beside the tier keys under index.template but in its own buyer segment.
     */
    String INDEX_TEMPLATE_BUYER_NAME = "index.template.buyer.name";

    /**
     * Template title keys use the template.title namespace, distinct from index.template.
     */
    String TITLE_TEMPLATE_INVOICE = "template.title.invoice";

    String TITLE_TEMPLATE_SALES_INVOICE = "template.title.sales_invoice";

    /**
     * This key (template.account.name.default) and TEMPLATE_ACCOUNT_DEFAULT_NAME
     * (template.account.default.name) are two different strings and do not resolve to the same
     * entry.
     */
    String NEW_TEMPLATE_ACCOUNT_NAME = "template.account.name.default";

    String LOG_DMS_FOLDER_CREATED = "log.message.dms.folder.created";

    String LOG_DMS_FOLDER_RENAMED = "log.message.dms.folder.renamed";

    /**
     * The INDEX_RULE_ keys share index.rule. Their remaining segments mix dotted words with
     * camel-cased names such as AmountExVAT and taxRate.
     */
    String INDEX_RULE_SUBAMOUNT_ALIGNMENT = "index.rule.subamount.alignment";
    String INDEX_RULE_PAGE_CONSTRAINT = "index.rule.page.constraint";
    String INDEX_RULE_ZONE_DIFFERENT = "index.rule.zone.different";
    String INDEX_RULE_ZONE_DIFFERENT_DATE = "index.rule.zone.different.date";
    String INDEX_RULE_NOT_EQUAL_TO_VAT_AMOUNT = "index.rule.notequaltovatamount";
    String INDEX_RULE_DEFAULT_DUE_DATE = "index.rule.default.due.date";
    /**
     * The constant says EXT_VAT while the key segment is AmountExVAT with capital letters, which
     * lookups must match.
     */
    String INDEX_RULE_DEFAULT_AMOUNT_EXT_VAT = "index.rule.default.AmountExVAT";
    String INDEX_RULE_DEFAULT_AMOUNT_VAT = "index.rule.default.amountVAT";
    String INDEX_RULE_DEFAULT_TAX_RATE = "index.rule.default.taxRate";
    String INDEX_RULE_GREATER_THAN_DATE = "index.rule.greater.than.date";
    String INDEX_RULE_GREATER_THAN_TODAY ="index.rule.greater.than.today";
    String INDEX_RULE_EXVAT_NOT_ZERO ="index.rule.exvat.not.zero";
    /**
     * The calcul keys name derivations among ex-VAT, VAT rate, VAT amount and including-VAT
     * values.
     */
    String INDEX_RULE_CALCUL_EXVAT_AMOUNT ="index.rule.calcul.exvat.amount";
    String INDEX_RULE_CALCUL_EXVAT_FROM_INCLUDING_VAT ="index.rule.calcul.exvat.from.includingvat";
    String INDEX_RULE_CALCUL_VATRATE = "index.rule.calcul.vatrate";
    String INDEX_RULE_CALCUL_VATAMOUNT = "index.rule.calcul.vatamount";
    String INDEX_RULE_CALCUL_INCLUDING_VAT = "index.rule.calcul.includingvat";
    //Columns to display
    String COLUMNTODISPLAY_COLUMN_INDEX_ACCOUNT_NUMBER_NAME = "log.message.ColumnsToDisplay.COLUMN_INDEX_ACCOUNT_NUMBER.label";
    /**
     * These column-label keys sit under log.message.ColumnsToDisplay. Each ends in .label after an
     * upper-case column segment.
     */
    String COLUMNTODISPLAY_COLUMN_INDEX_LABEL_NAME = "log.message.ColumnsToDisplay.COLUMN_INDEX_LABEL.label";
    String COLUMNTODISPLAY_COLUMN_INDEX_MEANING_DEBIT_NAME = "log.message.ColumnsToDisplay.COLUMN_INDEX_MEANING_DEBIT.label";
    String COLUMNTODISPLAY_COLUMN_INDEX_MEANING_CREDIT_NAME = "log.message.ColumnsToDisplay.COLUMN_INDEX_MEANING_CREDIT.label";
    String COLUMNTODISPLAY_COLUMN_INDEX_ENTRY_DATE = "log.message.ColumnsToDisplay.COLUMN_INDEX_ENTRY_DATE.label";

    /**
     * TASK
     */
    String LOG_UPDATE_TEMPLATE_GENERAL = "log.update.template.general";

    /**
     * The template update and task keys use the log.update and log.task namespaces, without the
     * message segment.
     */
    String LOG_UPDATE_TEMPLATE_INDEX= "log.update.template.index";

    String LOG_TASK_EXECUTE = "log.task.execute";

    // template account

    String TEMPLATE_ACCOUNT_DEFAULT_NAME = "template.account.default.name";

    /**
     * This key is the only one under accounting.collectiveaccount.
     */
    String NEW_COLLECTIVE_ACCOUNT_NAME = "accounting.collectiveaccount.newname";

    //PROGRESSION ERROR

    String PROGRESSIONERROR_INTERNAL_ERROR = "log.message.progression.error.internal.error";

    /**
     * This progression-error key is distinct from LOG_GATEWAY_NOT_CONNECTED, whose key is
     * log.message.gateway.not.connected.
     */
    String PROGRESSIONERROR_GATEWAY_NOT_CONNECTED = "log.message.progression.error.gateway.notconnected";

    String PROGRESSIONERROR_GATEWAY_TIMEOUT = "log.message.progression.error.gateway.timeout";

    String PROGRESSIONERROR_GATEWAY_ERROR = "log.message.progression.error.gateway.error";

    String PROGRESSIONERROR_GATEWAY_INVALID_RESPONSE = "log.message.progression.error.gateway.invalidresponse";

    /**
     * The download error key has no trailing "error" segment, unlike the gateway error keys.
     */
    String PROGRESSIONERROR_DOWNLOAD_ERROR = "log.message.progression.error.download";

    /**
     * This key sits under log.branding, a namespace no other constant here uses.
     */
    String SYSNEA_DEFAULT_SCRIPT_OUTPUT_CONNECTOR = "log.branding.sysnea.connector.output.defaultScriptConnector";

    /**
     * Branding Agreement
     */
    public static final String LOG_AGREEMENT_DELETE_BUYER = "log.agreement.delete.buyer";
    /**
     * The explicit public static final modifiers on these agreement keys change nothing, since
     * interface fields already have them.
     */
    public static final String LOG_AGREEMENT_UPDATE_TEMPLATE_SPLIT = "log.agreement.update.template.split";
    public static final String LOG_AGREEMENT_IGNORE_SAVE_DB = "log.agreement.ignore.save.db";
    public static final String LOG_AGREEMENT_USER_ACCOUNTING_SCHEDULED_EXPORT = "log.agreement.user.accounting.scheduled.export";
}
