/*
 * Restricts regex extraction to barcode source values. It overrides the per-value hook that
 * RegexService calls for every text in the search zones, so only RBarcode values are matched. Each
 * match of the regex's compiled pattern in the barcode text becomes a FOUND value, and its zone is
 * cut from the barcode around the first capture group.
 */
package com.drarotro.easycapture.core.services.template.extractor.regex;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorBarcode;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.AOBRegex;
import com.drarotro.easycapture.core.model.docData.ValueExtended;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationValue;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RBarcode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import javax.inject.Inject;

public class BarcodeExtractorService extends RegexService implements IBarcodeExtractorService {


    @Inject
    public BarcodeExtractorService(@com.google.inject.assistedinject.Assisted ElementExtractorBarcode elementExtractorBarcode, @com.google.inject.assistedinject.Assisted HostContext pHostContext) {
        super(elementExtractorBarcode, pHostContext);

    }

    @Override
    protected List<ValueExtended> getValuesFromSourceValue(AOBRegex regex, ISourceInformationValue rline) {

        // Non-barcode values give an empty list, so the base class's loop over all zone values
        // collects barcode hits only.
        if (!(rline instanceof RBarcode)) {
            return Collections.emptyList();
        }
        final List<ValueExtended> detectedValues = new ArrayList<>();

        final String txt = rline.text();

        Matcher m = regex.getPatternCompiled().matcher(txt);

        while (m.find()) {

            MatchResult mres = m.toMatchResult();

            // The pattern must define group 1, or start(1) throws and the base class's catch logs
            // the error and drops that regex's remaining values.
            int start = mres.start(1);
            final String valstr;
            if (regex.getGroupsReplacement() != null && !regex.getGroupsReplacement().isEmpty()) {
                // The whole pattern is re-run on the matched text alone, so $n references in the
                // replacement resolve against this match: "(\d{3})-(\d{3})" on "123-456" with
                // "$1$2" gives "123456".
                valstr = regex.getPatternCompiled().matcher(m.group(0)).replaceAll(regex.getGroupsReplacement());
            } else {
                valstr = mres.group(1);
            }

            // Unlike the base class, an empty string is kept and the state is always FOUND, never
            // ISOLATED.
            if (valstr != null) {
                detectedValues.add(new ValueExtended(valstr, rline.getSubTextZone(start, start + valstr.length()), ValueExtended.VALUE_STATE.FOUND));
            }
        }

        return detectedValues;
    }

}
