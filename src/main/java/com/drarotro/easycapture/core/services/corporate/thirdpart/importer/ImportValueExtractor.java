/*
 * Immutable holder that pairs a DocIndexExtractorImpl with an int index and a force-value flag. It
 * only stores the three values passed to its constructor and returns them unchanged, with no
 * validation or defaults, so a null extractor is kept as given.
 */
package com.drarotro.easycapture.core.services.corporate.thirdpart.importer;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;

public class ImportValueExtractor {

    private final DocIndexExtractorImpl extractor;
    private final int index;
    private final boolean forceValue;

    public ImportValueExtractor(DocIndexExtractorImpl pExtractor, int pIndex, boolean pForceValue) {
        this.extractor = pExtractor;
        this.index = pIndex;
        this.forceValue = pForceValue;
    }

    public DocIndexExtractorImpl getExtractor() {
        return extractor;
    }

    public int getIndex() {
        return index;
    }

    public boolean isForceValue() {
        return forceValue;
    }
}
