package com.drarotro.module.smartengine.model.indexinfo.single;

import com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBZone;

/**
 * A text found on a page: the value read, the source text it was read from, its page and zone.
 */
public class OBDetectionUnit implements IOBDetectionUnit {

    private String text;
    private String sourceText;
    private int page;
    private IOBZone zone;

    public OBDetectionUnit(String text, String sourceText, int page, IOBZone zone) {
        this.text = text;
        this.sourceText = sourceText;
        this.page = page;
        this.zone = zone;
    }

    /**
     * Jackson needs this no-arg form.
     */
    private OBDetectionUnit(){
        // The texts and zone stay null and the page stays 0 until the setters fill them.
        this(null,null,0,null);
    }

    /**
     * The getters and setters go in pairs, so each field can be both read and written.
     */
    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getSourceText() {
        return sourceText;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    @Override
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public IOBZone getZone() {
        return zone;
    }

    public void setZone(IOBZone zone) {
        this.zone = zone;
    }
}
