package com.drarotro.easycapture.core.model.part;

/**
 * A template another third part uses that could be shared: its id, the name of that third part,
 * the buyer it belongs to (when the user can see it), and whether several already share it.
 */
public class SuggestedTemplate {

    /**
     * Only the template id is fixed; name, context and sharing flag start null or false and are
     * set afterwards.
     */
    private final String templateID;
    private String suggestedName;
    /**
     * Stays null when the user cannot see the buyer.
     */
    private String suggestedContext;
    private boolean alreadyShared;

    public SuggestedTemplate(String templateID) {
        this.templateID = templateID;
    }

    public String getTemplateID() {
        return templateID;
    }

    public String getSuggestedName() {
        return suggestedName;
    }

    public void setSuggestedName(String suggestedName) {
        this.suggestedName = suggestedName;
    }

    public String getSuggestedContext() {
        return suggestedContext;
    }

    public void setSuggestedContext(String suggestedContext) {
        this.suggestedContext = suggestedContext;
    }

    public boolean isAlreadyShared() {
        return alreadyShared;
    }

    public void setAlreadyShared(boolean alreadyShared) {
        this.alreadyShared = alreadyShared;
    }
}
