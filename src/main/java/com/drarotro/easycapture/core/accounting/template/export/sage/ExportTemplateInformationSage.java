/*
 * Builds the Sage export settings for a list of templates by first registering four entry-context
 * variables and then producing one document-type mapping per template. For each template, the code
 * reuses an existing mapping with the same document type if one is given, and otherwise creates a
 * new one. It names the mapping after the template and gives it a fresh field list: the constant
 * fields, then the free-information fields. Each new field takes the index ID that the mapping
 * reports for its field ID.
 */
package com.drarotro.easycapture.core.accounting.template.export.sage;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.template.export.AExportTemplateInformation;
import com.drarotro.easycapture.core.accounting.template.export.ExportVariableModel;
import com.drarotro.easycapture.core.accounting.template.export.sage.mapping.ConstantOMFields;
import com.drarotro.easycapture.core.accounting.template.export.sage.mapping.OMDocumentMapping;
import com.drarotro.easycapture.core.accounting.template.export.sage.mapping.OMField;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Jackson identifies this subtype by name in a "type" property of the JSON.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class ExportTemplateInformationSage extends AExportTemplateInformation {

    public final static  String TYPE = "ExportTemplateInformationSage";

    public static final String DIRECT_LINK_ACCOUNT_TAXE = "DIRECT_LINK_ACCOUNT_TAXE";
    public static final String AEDATE = "AEDATE";


    /**
     * Stays null when the constructor receives null templates; otherwise it holds one entry per
     * template, in template order.
     */
    private List<OMDocumentMapping> docTypeMappings;

    /**
     * Any argument may be null: null templates leave no mappings, a null existing list forces new
     * mappings, and null free information adds only the constant fields.
     */
    public ExportTemplateInformationSage(List<OMDocumentMapping> pExistingMapping, List<Template> templates, List<String> freeInformation) {
        super(TYPE, null);
        setDefaultVariables();
        initMapping(pExistingMapping, templates, freeInformation);
    }

    private void setDefaultVariables() {
        List<ExportVariableModel> result = new ArrayList<>();

        // All four variables start with null second and third arguments and belong to the entry
        // context.
        result.add(new ExportVariableModel(DIRECT_LINK_ACCOUNT_TAXE,
                null,
                null,
                ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        result.add(new ExportVariableModel(AEDATE,
                null,
                null,
                ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        result.add(new ExportVariableModel("ID_DMS_VARIABLE",
                null,
                null,
                ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        result.add(new ExportVariableModel("ID_DMS_LINK_VARIABLE",
                null,
                null,
                ExportVariableModel.CONTEXT_VARIABLE.ENTRY));

        setObVariables( result);
    }

    private void initMapping(List<OMDocumentMapping> pExistingMapping, List<Template> templates, List<String> freeInformation) {
        if (templates == null) {
            return;
        }
        docTypeMappings = new ArrayList<>();

        templates.forEach(
                d -> {
                    OMDocumentMapping mapping = null;
                    if (pExistingMapping != null) {
                        // Templates without a document type never match, so they always get a new
                        // mapping; two templates with the same type both receive the same existing
                        // mapping object, which is then added twice.
                        mapping = ListOperationUtils.firstOrDefault(pExistingMapping, e -> d.getDocumentType() != null && d.getDocumentType().equals(e.getDocumentType()));
                    }

                    if (mapping == null) {
                        mapping = new OMDocumentMapping(d.getDocumentType());
                    }
                    // The name is set on reused mappings too, so the current template name
                    // replaces any stored one.
                    mapping.setDocumentTypeName(d.getName());


                    fillMapping(mapping, freeInformation);


                    docTypeMappings.add(mapping);

                }

        );

    }

    private void fillMapping(OMDocumentMapping pMapping, List<String> freeInformation) {

        // A fresh list is built for each mapping, so no two mappings share OMField objects.
        List<OMField> constantOMField = getConstantOMField(freeInformation);

        // Index IDs are looked up before setOmFields replaces the field list, so each lookup runs
        // against the mapping as it stood before this call.
        constantOMField.forEach(c -> c.setIndexID(pMapping.getOmIndexID(c.getOmFieldID())));
        pMapping.setOmFields(constantOMField);

    }

    private List<OMField> getConstantOMField(List<String> freeInformation) {
        // Constant fields come first in enum declaration order, then free information in list
        // order; for example, three constants and two free strings give five fields, all with null
        // index IDs until fillMapping sets them.
        List<OMField> omFields =  Arrays.stream(ConstantOMFields.values()).map(c -> new OMField(null, c.name())).collect(Collectors.toList());
        if (freeInformation != null) {
            omFields.addAll(freeInformation.stream().map(c -> new OMField(null, c)).collect(Collectors.toList()));
        }
        return omFields;
    }

    public List<OMDocumentMapping> getDocTypeMappings() {
        return docTypeMappings;
    }

    public void setDocTypeMappings(List<OMDocumentMapping> docTypeMappings) {
        this.docTypeMappings = docTypeMappings;
    }
}
