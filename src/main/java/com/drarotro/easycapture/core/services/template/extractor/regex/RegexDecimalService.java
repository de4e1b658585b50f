/*
 * Post-processes extracted decimal values. Values come from RegexService first. When the extractor
 * declares a specific decimal separator, each value's text is rewritten through
 * DataUtil.parseStringAmount, with '.' passed as the output separator and the configured character
 * as the sole input separator. Zones and states of the values are kept.
 */
package com.drarotro.easycapture.core.services.template.extractor.regex;

import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorDecimal;
import com.drarotro.easycapture.core.model.docData.Value;
import com.drarotro.easycapture.core.model.docData.ValueExtended;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class RegexDecimalService extends RegexService implements IRegexDecimalService {


    /**
     * Held with its concrete type because the base class stores it only as IZoneRegexExtractor,
     * and the separator settings are read on every extract call.
     */
    private final ElementExtractorDecimal elementExtractorDecimal;


    @Inject
    public RegexDecimalService(@com.google.inject.assistedinject.Assisted ElementExtractorDecimal elementExtractorDecimal, @com.google.inject.assistedinject.Assisted HostContext pHostContext) {
        super(elementExtractorDecimal, pHostContext);
        this.elementExtractorDecimal = elementExtractorDecimal;
    }

    @Override
    public List<ValueExtended> extract(ISourceInformationPart rPage, List<IOBZone> searchZones) {
        final List<ValueExtended> elements = super.extract(rPage, searchZones);

        // apply specific parsing
        if ((!elementExtractorDecimal.getHasSpecificSeparator() || elementExtractorDecimal.getDecimalSeparator() == null)) {
            return elements;
        }

        final List<Character> inputSeparators = Collections.singletonList(elementExtractorDecimal.getDecimalSeparator());

        for (Value val : elements) {
            // Each text is replaced in place on the same ValueExtended objects that are returned.
            val.setText(DataUtil.parseStringAmount(val.getText(), '.', true, inputSeparators));
        }

        return elements;

    }

}
