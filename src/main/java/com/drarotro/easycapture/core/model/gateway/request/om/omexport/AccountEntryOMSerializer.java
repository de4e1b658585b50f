/*
 * Writes an AccountEntryOM as JSON: the entry id, creation time and ledger code, an information
 * array of entry-level constant fields, then a lineAccountEntries array with each line's
 * accounting data and its own information array. Every information item is an object with key,
 * type and value. The type is "constant" for ConstantOMFields entries and "freeInformation" for
 * other mapped fields. Values come from AccountEntryOM.getIndexValue, using the mapping chosen by
 * the document's type; with no mapping, the information arrays stay empty.
 */
package com.drarotro.easycapture.core.model.gateway.request.om.omexport;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.accounting.template.export.sage.mapping.ConstantOMFields;
import com.drarotro.easycapture.core.accounting.template.export.sage.mapping.OMDocumentMapping;
import com.drarotro.easycapture.core.accounting.template.export.sage.mapping.OMField;

import java.io.IOException;

public class AccountEntryOMSerializer extends StdSerializer<AccountEntryOM> {

    public AccountEntryOMSerializer() {
        super(AccountEntryOM.class);
    }

    @Override
    public void serialize(final AccountEntryOM value, final JsonGenerator jgen, final SerializerProvider provider) throws IOException {

        // A missing wrapper or account entry is written as JSON null rather than as an empty
        // object.
        if (value == null || value.getAccountEntry() == null) {
            jgen.writeNull();
        } else {
            OMDocumentMapping mapping = null;
            if (value.getDocumentBean() != null && value.getDocumentBean().getDocumentType() != null){
                mapping = value.getMapping(value.getDocumentBean().getDocumentType());
            }
            jgen.writeStartObject();
            jgen.writeStringField("id", value.getAccountEntry().getIdString());
            // A missing creation date is written as 0, and a missing ledger as an empty code.
            jgen.writeNumberField("creationDate", value.getAccountEntry().getDateCreation() != null ? value.getAccountEntry().getDateCreation().getTime() : 0);
            jgen.writeStringField("ledgerCode", value.getAccountEntry().getLedger() != null ? value.getAccountEntry().getLedger().getCode() : "");
            writeAELevelInformations(value, jgen, mapping);
            writeAELines(value, jgen, mapping);
            // writeAELines opens lineAccountEntries without closing it, so this line closes that
            // array before the outer object; the two calls must stay paired.
            jgen.writeEndArray();
            jgen.writeEndObject();
        }
    }

    private void writeAELines(AccountEntryOM value, JsonGenerator jgen, OMDocumentMapping mapping) throws IOException {

        jgen.writeArrayFieldStart("lineAccountEntries");

        for(AccountEntryLine line : value.getAccountEntry().getLineAccountEntries()){
            jgen.writeStartObject();
            jgen.writeObjectField("analyticalBreakdown", line.getAnalyticalBreakdown());
            jgen.writeStringField("labelLine", line.getLabelLine());
            jgen.writeStringField("accountNumber", line.getAccountNumber());
            jgen.writeStringField("genericAccountNumber", line.getGenericAccountNumber());
            // The amount is written as a double and the meaning as the enum constant's name.
            jgen.writeNumberField("amount", line.getAmount().doubleValue());
            jgen.writeStringField("meaning", line.getMeaning().name());
            jgen.writeStringField("vatAccountNumberAssociated", line.getVatAccountAssociated() != null ? line.getVatAccountAssociated().getAccountNumber(): null);
            jgen.writeStringField("accountType", line.getAccount() != null ? line.getAccount().getType() : null);
            jgen.writeStringField("accountName", line.getAccount() != null ? line.getAccount().getLabel() : null);
            // Only VAT accounts carry a rate; other or missing accounts write 0.0.
            jgen.writeNumberField("accountVATRate", line.getAccount() instanceof VATAccount ? ((VATAccount)line.getAccount()).getVatRate() : 0.0);

            writeLineInformations(value, jgen, mapping, line);

            jgen.writeEndObject();
        }
    }


    private void writeLineInformations(AccountEntryOM value, JsonGenerator jgen, OMDocumentMapping mapping, AccountEntryLine line) throws IOException {
        jgen.writeArrayFieldStart("information");

        // Line-level constants are written first, then every non-constant mapped field. Each is
        // resolved against this line, so line custom values can override document values.
        final ConstantOMFields[] constantOMFields = ConstantOMFields.AELineLevelConstants();
        writeConstantInformations(value, jgen, mapping, constantOMFields, line);

        if (mapping != null){
            for(OMField omField : mapping.getOmFields()){
                // Fields that isConstant marks are skipped, so constants appear only in the
                // constant passes and never as freeInformation.
                if (ConstantOMFields.isConstant(omField.getOmFieldID()))
                    continue;
                String indexValue = value.getIndexValue(omField, line);
                writeOMField(jgen, omField.getOmFieldID(), indexValue, "freeInformation");
            }
        }

        jgen.writeEndArray();
    }

    private void writeAELevelInformations(AccountEntryOM value, JsonGenerator jgen, OMDocumentMapping mapping) throws IOException {
        final ConstantOMFields[] constantOMFields = ConstantOMFields.AELevelConstants();

        jgen.writeArrayFieldStart("information");
        // Passing a null line makes getIndexValue skip line custom values and use only entry and
        // document sources.
        writeConstantInformations(value, jgen, mapping, constantOMFields, null);
        jgen.writeEndArray();
    }


    private void writeConstantInformations(AccountEntryOM value, JsonGenerator jgen, OMDocumentMapping mapping, ConstantOMFields[] constantOMFields, AccountEntryLine line) throws IOException{
        if (mapping == null)
            return;
        // Every constant in the given set is written even without a mapped field: getIndexValue
        // returns null for a null field, so that entry's value is null.
        for(ConstantOMFields constantOMField : constantOMFields){
            String indexValue = value.getIndexValue(mapping.getOmField(constantOMField), line);
            writeOMField(jgen, constantOMField.name(), indexValue, "constant");
        }
    }

    /**
     * Writes one object with key, type and value into the information array that is currently
     * open.
     */
    private void writeOMField(JsonGenerator jgen, String fieldName, String indexValue, String type) throws IOException{
        jgen.writeStartObject();
        jgen.writeStringField("key", fieldName);
        jgen.writeStringField("type", type);
        jgen.writeStringField("value", indexValue);
        jgen.writeEndObject();
    }

}
