package com.drarotro.easycapture.core.services.template.extractor;

import com.google.inject.Inject;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.business.document.builder.detector.Detector;
import com.drarotro.easycapture.core.business.document.builder.extractor.AElementExtractorRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorBarcode;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorDecimal;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorSimpleDate;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorTextual;
import com.drarotro.easycapture.core.services.template.extractor.regex.IBarcodeExtractorServiceFactory;
import com.drarotro.easycapture.core.services.template.extractor.regex.IRegexDateServiceFactory;
import com.drarotro.easycapture.core.services.template.extractor.regex.IRegexDecimalServiceFactory;
import com.drarotro.easycapture.core.services.template.extractor.regex.IRegexServiceFactory;
import com.drarotro.easycapture.core.services.template.extractor.text.ITextExtractorServiceFactory;

/**
 * Factory for value extractor services.
 * Based on the type of extractor, will return the matching service
 */
public class ValueExtractorFactory implements IValueExtractorServiceFactory {

    private final IRegexServiceFactory regexServiceFactory;
    private final IRegexDateServiceFactory regexDateServiceFactory;
    private final IRegexDecimalServiceFactory regexDecimalServiceFactory;
    private final IBarcodeExtractorServiceFactory extractorServiceFactory;
    private final ITextExtractorServiceFactory textExtractorServiceFactory;

    /**
     * Build a specific factory using agregated factories specific to the subtypes OBExtractedElement
     * To create a new type of extractor create a factory for the subelements, add it here and modify the switch to dispatch data.
     *
     * @param regexServiceFactory exact regex
     * @param regexDateServiceFactory regex date expression factory
     * @param regexDecimalServiceFactory regex decimal expression factory
     * @param textExtractorServiceFactory text expression factory
     * @param extractorServiceFactory barcode factory
     */
    @Inject
    public ValueExtractorFactory(final IRegexServiceFactory regexServiceFactory, final IRegexDateServiceFactory regexDateServiceFactory,
                                 final IRegexDecimalServiceFactory regexDecimalServiceFactory,
                                 final ITextExtractorServiceFactory textExtractorServiceFactory, final IBarcodeExtractorServiceFactory extractorServiceFactory) {
        this.regexServiceFactory = regexServiceFactory;
        this.regexDateServiceFactory = regexDateServiceFactory;
        this.regexDecimalServiceFactory = regexDecimalServiceFactory;
        this.textExtractorServiceFactory = textExtractorServiceFactory;
        this.extractorServiceFactory = extractorServiceFactory;
    }

    /**
     * See {@link IValueExtractorServiceFactory} for more informations
     *
     * @param pHostContext context used by all sub factories
     * @param param        parameter
     * @return the matching service, null if the extractor type is not handled
     */
    @Override
    public IValueExtractorService create(final HostContext pHostContext, final IExtractor param) {

        // Order matters: the specific date, decimal and barcode types are tested before
        // AElementExtractorRegex, so if any of them is a subclass of it, moving that branch up
        // would send it to the plain regex service.
        if (param instanceof ElementExtractorSimpleDate) {
            return this.regexDateServiceFactory.create(pHostContext, (ElementExtractorSimpleDate) param);
        } else if (param instanceof ElementExtractorDecimal) {
            return this.regexDecimalServiceFactory.create(pHostContext, (ElementExtractorDecimal) param);
        } else if (param instanceof ElementExtractorBarcode) {
            // Barcode services get their own factory so only barcode source values are searched.
            return this.extractorServiceFactory.create(pHostContext, (ElementExtractorBarcode) param);
        } else if (param instanceof AElementExtractorRegex) {
            return this.regexServiceFactory.create(pHostContext, (AElementExtractorRegex) param);
        } else if (param instanceof ElementExtractorTextual) {
            return this.textExtractorServiceFactory.create(pHostContext, (ElementExtractorTextual) param);
        } else if (param instanceof Detector) {
            // A Detector goes to the same regex factory as regex extractors, which takes an
            // IZoneRegexExtractor.
            return this.regexServiceFactory.create(pHostContext, (Detector) param);
        }
        // Null, not an exception, marks an unhandled type; ExtractorService checks for it and
        // returns an empty list.
        return null;
    }
}
