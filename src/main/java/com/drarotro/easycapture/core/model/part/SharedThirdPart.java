package com.drarotro.easycapture.core.model.part;

/**
 * A third part of another buyer matching a document, with the buyer's own third part most like it.
 */
public class SharedThirdPart {

    private String thirdPartID;
    /**
     * Null until set: the constructor only takes the matching third part, and the suggestion is
     * filled in afterwards.
     */
    private String suggestedThirdPartID;

    public SharedThirdPart(String thirdPartID) {
        this.thirdPartID = thirdPartID;
    }

    public SharedThirdPart() {
    }

    public String getThirdPartID() {
        return thirdPartID;
    }

    public void setThirdPartID(String thirdPartID) {
        this.thirdPartID = thirdPartID;
    }

    public String getSuggestedThirdPartID() {
        return suggestedThirdPartID;
    }

    public void setSuggestedThirdPartID(String suggestedThirdPartID) {
        this.suggestedThirdPartID = suggestedThirdPartID;
    }
}
