/*
 * Mutable pair of a PopupID and a hide flag, filled through the constructor or the setters.
 */
package com.drarotro.easycapture.core.model.users.profil;

public class ConfigPopupShow {
    private PopupID popupID;
    private boolean hide;

    public ConfigPopupShow(final PopupID pPopupID, final boolean pHide) {
        popupID = pPopupID;
        hide = pHide;
    }

    /**
     * Leaves popupID null and hide false until the setters run.
     */
    public ConfigPopupShow() {
    }

    public PopupID getPopupID() {
        return popupID;
    }

    public void setPopupID(final PopupID pPopupID) {
        this.popupID = pPopupID;
    }

    public boolean getHide() {
        return hide;
    }

    public void setHide(final boolean pHide) {
        this.hide = pHide;
    }
}
