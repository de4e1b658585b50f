package com.drarotro.easycapture.core.business.flatDetections;

import com.drarotro.easycapture.core.model.physical.Rectangle;

/**
 * A text found by a search, with the page it is on.
 */
public class DetectionUnitPaginated extends DetectionUnit {

    /**
     * The page is fixed at construction, since there is no setter. Unlike the parent, this class
     * has no no-argument constructor.
     */
    private int numPage;

    public DetectionUnitPaginated(final String text, final Rectangle pRectangle, final int pNumPage) {
        super(text, pRectangle);
        this.numPage = pNumPage;
    }

    public int getNumPage() {
        return numPage;
    }
}
