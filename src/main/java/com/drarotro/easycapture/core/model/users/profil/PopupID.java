/*
 * Fixed set of identifiers, with one constant for each popup referred to.
 */
package com.drarotro.easycapture.core.model.users.profil;

public enum PopupID {
	popup_export_default, popup_export_bundle_doc_notSend, popup_export_script, popup_accounting_import_result, popup_validate_without_account_entry;
}
