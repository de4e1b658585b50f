package com.drarotro.easycapture.core.business.flatDetections;

import com.drarotro.easycapture.core.model.physical.Rectangle;

/**
 * A text found on a page and the rectangle it was found in.
 */
public class DetectionUnit {

    private String text;

    private Rectangle rectangle;

    /**
     * Leaves both the text and the rectangle null.
     */
    public DetectionUnit() {
    }

    public DetectionUnit(final String text, final Rectangle pRectangle) {
        this.text = text;
        this.rectangle = pRectangle;
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public Rectangle getRectangle() {
        return rectangle;
    }

    public void setRectangle(final Rectangle pRectangle) {
        this.rectangle = pRectangle;
    }

    /**
     * Removes the spaces around the text; a null text stays null.
     */
    public void trimValue() {
        // Only the text is touched; the rectangle is left as is.
        if (text != null) {
            text = text.trim();
        }
    }
}
