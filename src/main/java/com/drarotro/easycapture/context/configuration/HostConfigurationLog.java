/*
 * Carries one logging setting, a cap on tree children, which both constructors set through the
 * setter.
 */
package com.drarotro.easycapture.context.configuration;

public class HostConfigurationLog {
    
    public static final int DEFAULT_MAX_TREE_CHILDREN = 10;

    private int nbMaxTreeChildren;

    /**
     * Any int is stored unchecked, including zero or negative values.
     */
    public HostConfigurationLog(int nbMaxTreeChildren) {
        setNbMaxTreeChildren(nbMaxTreeChildren);
    }

    /**
     * Used when no cap is given, so the cap starts at 10.
     */
    public HostConfigurationLog() {
        setNbMaxTreeChildren(DEFAULT_MAX_TREE_CHILDREN);

    }

    public int getNbMaxTreeChildren() {
        return nbMaxTreeChildren;
    }
    public void setNbMaxTreeChildren(int nbMaxTreeChildren) {
        this.nbMaxTreeChildren = nbMaxTreeChildren;
    }

}
