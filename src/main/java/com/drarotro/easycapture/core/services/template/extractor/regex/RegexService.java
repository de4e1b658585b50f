/*
 * Base regex extraction over page zones. extract gathers the source values lying in the search
 * zones and applies the manager's regexes one priority level at a time. It stops after the first
 * level that yields any value. Within a level, each regex with a compiled pattern is run over
 * every source value through getValuesFromSourceValue. Subclasses override that hook to change
 * per-value matching, or override extract to post-process the results.
 */
package com.drarotro.easycapture.core.services.template.extractor.regex;

import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.business.document.builder.IZoneRegexExtractor;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.AOBRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.drarotro.easycapture.core.model.docData.ValueExtended;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class RegexService implements IRegexService {

    /**
     * Protected so subclasses can reach the regex manager, as the date service does to look up
     * formats.
     */
    protected final IZoneRegexExtractor zoneRegexExtractor;

    private final OBLogger logger;

    @Inject
    public RegexService(@com.google.inject.assistedinject.Assisted IZoneRegexExtractor zoneRegexExtractor, @com.google.inject.assistedinject.Assisted HostContext pHostContext) {
        this.logger = new OBLogger(this.getClass(), pHostContext);

        this.zoneRegexExtractor = zoneRegexExtractor;
    }

    @Override
    public List<ValueExtended> extract(ISourceInformationPart rPage, List<IOBZone> searchZones) {

        // A missing extractor or manager gives an empty result rather than an error.
        if (zoneRegexExtractor == null || zoneRegexExtractor.getRegexManager() == null) {
            return Collections.emptyList();
        }
        final OBRegexManager regexManager = zoneRegexExtractor.getRegexManager();

        return extractValuesInZones(rPage, regexManager, searchZones);

    }

    private List<ValueExtended> extractValuesInZones(ISourceInformationPart rPage, OBRegexManager regexManager, List<IOBZone> zones) {
        final List<ValueExtended> values = new ArrayList<>();

        final List<ISourceInformationValue> rawTexts = rPage.getSourceInformationValuesFromZones(zones);

        // With priorities [1, 2, 3], if level 2 yields one value, level 3 is never applied. Levels
        // are tried in the order the manager's iterator returns them.
        for (final Iterator<Integer> regexPriorities = regexManager.getRegexPriorities().iterator(); values.isEmpty() && regexPriorities.hasNext(); ) {
            values.addAll(this.extractByRegexPriority(rawTexts, regexManager, regexPriorities.next()));
        }

        return values;
    }

    private List<ValueExtended> extractByRegexPriority(List<ISourceInformationValue> rawValues, OBRegexManager regexManager, int pPriority) {
        // Results are concatenated in the order the manager lists the regexes for that level.
        return regexManager.getRegexByriority(pPriority).stream().filter(r -> r.getPatternCompiled() != null).flatMap(r -> getValuesFromRegex(rawValues, r).stream()).collect(Collectors.toList());

    }

    private List<ValueExtended> getValuesFromRegex(List<ISourceInformationValue> rawValues, AOBRegex regex) {
        final List<ValueExtended> elementsRes = new LinkedList<>();
        // An exception stops the loop for this regex. Values from earlier source values are kept
        // and the rest are skipped. The log message mentions group replacement whatever the cause.
        try {
            if (rawValues != null) {
                rawValues.forEach(v -> elementsRes.addAll(getValuesFromSourceValue(regex, v)));
            }
        } catch (Exception e) {
            logger.error("Error when try to apply group replacement on regex: " + e.getMessage());
        }

        return elementsRes;
    }

    protected List<ValueExtended> getValuesFromSourceValue(AOBRegex regex, ISourceInformationValue rline) {
        final List<ValueExtended> detectedValues = new ArrayList<>();

        final String txt = rline.text();

        Matcher m = regex.getPatternCompiled().matcher(txt);

        while (m.find()) {
            MatchResult mres = m.toMatchResult();

            // Group 1 must exist, since its start is where the value's zone begins.
            int start = mres.start(1);
            final String valstr;
            if (regex.getGroupsReplacement() != null && !regex.getGroupsReplacement().isEmpty()) {
                // The replacement is applied to the matched text alone, so $n references resolve
                // against this match.
                valstr = regex.getPatternCompiled().matcher(mres.group(0)).replaceAll(regex.getGroupsReplacement());
            } else {
                valstr = mres.group(1);
            }
            if (valstr != null && !valstr.isEmpty()) {
                // A value covering more than 60% of its source text is ISOLATED. "1234" in "1234
                // €" gives 4/6 ≈ 0.67, so it is ISOLATED. "1234" in "Total 1234" gives 0.4, so it
                // is FOUND.
                final ValueExtended.VALUE_STATE state = ((valstr.length() * 1d / txt.length()) > 0.6) ? ValueExtended.VALUE_STATE.ISOLATED : ValueExtended.VALUE_STATE.FOUND;
                // The zone starts at group 1 and spans the value's length, which differs from the
                // matched span when a replacement changes the length.
                detectedValues.add(new ValueExtended(valstr, rline.getSubTextZone(start, start + valstr.length()), state));
            }
        }

        return detectedValues;
    }

}
