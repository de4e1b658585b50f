package com.drarotro.easycapture.core.template.index.display;

/**
 * An index column shown in the document list: its position and the index id.
 */
public class IndexToDisplay {

    private int order;
    private String id;

    public IndexToDisplay(int pOrder, String pId) {
        this.order = pOrder;
        this.id = pId;
    }

    /**
     * Leaves the order at 0 and the id null until the setters fill them.
     */
    public IndexToDisplay() {
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
