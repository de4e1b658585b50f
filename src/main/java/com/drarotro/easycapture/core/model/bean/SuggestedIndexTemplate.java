/*
 * Four string identifiers that tie a suggestion to a template parent, a buyer, a template and a
 * document type. It can be filled all at once through the four-argument constructor, or empty and
 * then through the setters. Nothing is checked, so any field may be null.
 */
package com.drarotro.easycapture.core.model.bean;

public class SuggestedIndexTemplate {
    private String templateParentID;
    private String buyerID;
    private String templateID;
    private String docTypeID;

    public SuggestedIndexTemplate(String templateParentID, String buyerID, String templateID, String docTypeID) {
        this.templateParentID = templateParentID;
        this.buyerID = buyerID;
        this.templateID = templateID;
        this.docTypeID = docTypeID;
    }

    /**
     * Leaves every field null. This lets reflective tools such as Jackson create the object first
     * and then fill it through the setters.
     */
    public SuggestedIndexTemplate() {
    }

    public String getTemplateParentID() {
        return templateParentID;
    }

    public void setTemplateParentID(String templateParentID) {
        this.templateParentID = templateParentID;
    }

    public String getBuyerID() {
        return buyerID;
    }

    public void setBuyerID(String buyerID) {
        this.buyerID = buyerID;
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    public String getDocTypeID() {
        return docTypeID;
    }

    public void setDocTypeID(String docTypeID) {
        this.docTypeID = docTypeID;
    }
}
