package com.drarotro.easycapture.core.accounting.display;

/**
 * Classe de definition de la visibilité de la colonne
 */
public class ColumnProperties {
    /**
     * Enum contenant la liste des parties de l'application où la colonne sera
     * affichée
     */
    public enum DISPLAY_PART {
        VIDEOCODAGE, MANAGE_BUNDLE
    }

    private DISPLAY_PART displayPart;
    private int order;
    private boolean visible;

    /**
     * Constructeur
     *
     * @param displayPart (Partie où afficher)
     * @param order       (Ordre d'affichage)
     * @param visible     (Visible ?)
     */
    public ColumnProperties(DISPLAY_PART displayPart, int order, boolean visible) {
        super();
        this.displayPart = displayPart;
        this.order = order;
        this.visible = visible;
    }

    public ColumnProperties(ColumnProperties colP) {
        this(colP.getDisplayPart(), colP.getOrder(), colP.getVisible());
    }

    public ColumnProperties() {
        super();
    }

    /**
     * @return the displayPart
     */
    public DISPLAY_PART getDisplayPart() {
        return displayPart;
    }

    /**
     * @param displayPart The display part
     */
    public void setDisplayPart(DISPLAY_PART displayPart) {
        this.displayPart = displayPart;
    }

    /**
     * @return the order
     */
    public int getOrder() {
        return order;
    }

    /**
     * @param order the order to set
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * @return the visible
     */
    public boolean getVisible() {
        return visible;
    }

    /**
     * @param visible the visible to set
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
