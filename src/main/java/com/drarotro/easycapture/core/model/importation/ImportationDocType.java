/*
 * Importation template that points at a single document-type path, which stays replaceable through
 * the setter; hasPath treats null and the empty string alike as no path.
 */
package com.drarotro.easycapture.core.model.importation;

public class ImportationDocType extends AImportationTemplate {

    private String docTypePath;

    public ImportationDocType( String pName, String pDocTypePath ) {
        super(pName);
        this.docTypePath = pDocTypePath;
    }

    public String getDocTypePath() {
        return docTypePath;
    }

    public void setDocTypePath(String docTypePath) {
        this.docTypePath = docTypePath;
    }

    @Override
    public boolean hasPath() {
        return docTypePath != null && !docTypePath.isEmpty();
    }
}
