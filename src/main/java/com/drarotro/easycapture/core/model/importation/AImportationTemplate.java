package com.drarotro.easycapture.core.model.importation;

/**
 * A template offered for import from the FTP tree, known by its name; subclasses hold the paths
 * of its files.
 */
public abstract class AImportationTemplate {

    private String name;

    /**
     * Protected: only subclasses, which hold the file paths, can create a template.
     */
    protected AImportationTemplate(String pName) {
        this.name = pName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Whether at least one file of the template was found.
     */
    public abstract boolean hasPath();
}
