/*
 * Converts a capture template's extractor tree into the smart-engine template model, rebuilding
 * each index, its regexes, markers, search zone and rules as the engine's own types. Conversion
 * starts at convert(), which walks the template's top-level extractors. Grouped extractors become
 * article or group indexes holding converted single indexes, and simple extractors are dispatched
 * on their document index type. Every level applies the same filter: the extractor must be
 * activated, captured and not in the ignore list. Anything that cannot be converted comes back as
 * null: at index level it is dropped, while inside rule and element lists it stays as a null
 * entry.
 */
package com.drarotro.easycapture.core.actors.heavytask.smartengine.converter;

import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.extractor.AElementExtractorRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorDecimal;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorSimpleDate;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorTextual;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.AOBRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexDate;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DetectorElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DurationConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.IndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.LogicalOperatorElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.OperatorElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.PageConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.VarcharConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.VarcharIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.RuleDateExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.RuleDecimalExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.RuleVarcharExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ARuleIndexZone;
import com.drarotro.easycapture.core.business.document.builder.rules.position.AlignementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.HorizontalAlignementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.PagePositionRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.SpecificOtherPageRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.SpecificPageRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.UpperThanRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.VerticalAlignementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ZoneDifferentRule;
import com.drarotro.easycapture.core.business.document.builder.sorter.ArticleDirection;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.physical.RectangleUtils;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.module.smartengine.model.template.IOBTemplate;
import com.drarotro.module.smartengine.model.template.OBTemplate;
import com.drarotro.module.smartengine.model.template.index.IOBIndex;
import com.drarotro.module.smartengine.model.template.index.multiple.AOBMultipleIndex;
import com.drarotro.module.smartengine.model.template.index.multiple.OBArticleIndex;
import com.drarotro.module.smartengine.model.template.index.multiple.OBGroupIndex;
import com.drarotro.module.smartengine.model.template.index.single.IAOBSingleIndex;
import com.drarotro.module.smartengine.model.template.index.single.OBBarcodeIndex;
import com.drarotro.module.smartengine.model.template.index.single.OBDateIndex;
import com.drarotro.module.smartengine.model.template.index.single.OBDecimalIndex;
import com.drarotro.module.smartengine.model.template.index.single.OBStringIndex;
import com.drarotro.module.smartengine.model.template.index.single.OBTextIndex;
import com.drarotro.module.smartengine.model.template.index.single.marker.IOBMarkerManager;
import com.drarotro.module.smartengine.model.template.index.single.marker.OBMarkerManager;
import com.drarotro.module.smartengine.model.template.index.single.regex.IAOBRegex;
import com.drarotro.module.smartengine.model.template.index.single.regex.IAOBRegexManager;
import com.drarotro.module.smartengine.model.template.index.single.regex.IOBRegexDateManager;
import com.drarotro.module.smartengine.model.template.index.single.regex.IOBRegexManager;
import com.drarotro.module.smartengine.model.template.index.single.regex.OBRegex;
import com.drarotro.module.smartengine.model.template.index.single.regex.OBRegexDateManager;
import com.drarotro.module.smartengine.model.template.index.single.regex.OBRegexManager;
import com.drarotro.module.smartengine.model.template.index.single.rules.element.IAElementRule;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.IAOBRuleIndexExpression;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.IOBRuleDateExpression;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.IOBRuleDecimalExpression;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.IOBRuleVarcharExpression;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBRuleDateExpression;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBRuleDecimalExpression;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBRuleVarcharExpression;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.IAOBRuleIndexZone;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.OBAlignmentRule;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.OBHorizontalAlignmentRule;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.OBPagePositionRule;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.OBSpecificOtherPageRule;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.OBSpecificPageRule;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.OBUpperThanRule;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.OBVerticalAlignmentRule;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.OBZoneDifferentRule;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBSearchZone;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBZone;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.OBExtractorZoneType;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.OBSearchZone;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.OBZone;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Holds no mutable state, so one instance can convert its template repeatedly and each call to
 * convert() builds a fresh object graph from the template's current contents.
 */
public class SmartEngineTemplateConverter {
    /**
     * Source template; when null, convert() returns null instead of an empty engine template.
     */
    private final Template template;
    /**
     * Number of decimals given to DECIMAL indexes; NUMERIC indexes always get 0 regardless of this
     * value.
     */
    private final int nbDecimals;
    /**
     * Extractor ids to leave out, checked both at top level and inside groups; never null after
     * construction.
     */
    private final List<String> indexToIgnore;

    /**
     * Only reads the decimal count from the host configuration and keeps no reference to the
     * configuration itself, so later changes to it do not affect this converter.
     */
    public SmartEngineTemplateConverter(Template template, List<String> pIndexToIgnore, HostConfiguration hostConfiguration) {
        this.template = template;

        // Replacing null with an empty list lets the stream filters call contains() without a null
        // check.
        this.indexToIgnore = pIndexToIgnore == null ? Collections.emptyList() : pIndexToIgnore;

        // Each link of the configuration chain may be missing; if any of them is null the decimal
        // count falls back to 2, so a converter built with a null configuration still produces
        // two-decimal DECIMAL indexes.
        if (hostConfiguration != null && hostConfiguration.getHostConfigurationDisplay() != null && hostConfiguration.getHostConfigurationDisplay().getDisplayDecimal() != null) {
            nbDecimals = hostConfiguration.getHostConfigurationDisplay().getDisplayDecimal().getNbDecimal();
        } else {
            nbDecimals = 2;
        }
    }

    /**
     * Entry point; the whole template is converted eagerly in one pass and no part of it is
     * cached.
     */
    public IOBTemplate convert() {
        if (this.template == null) {
            return null;
        }

        // The engine template receives only the filtered and converted list, so an empty list here
        // means no extractor survived filtering or conversion.
        return new OBTemplate(convertDocIndexExtractors(this.template.getExtractors()));
    }

    /**
     * Produces the top-level index list; a null extractor list yields an empty list instead of
     * failing.
     */
    private List<IOBIndex<?>> convertDocIndexExtractors(List<DocIndexExtractor> extractors) {
        if (extractors == null) {
            return Collections.emptyList();
        }

        // Filters run before conversion, so inactive, uncaptured or ignored extractors are never
        // converted. For example, with ids A, B, C where B is ignored and C converts to null, the
        // result holds only A's index. Stream order is kept.
        return extractors.stream().filter(DocIndexExtractor::getIsActivated).filter(DocIndexExtractor::getIsCaptured)
                .filter(i -> !indexToIgnore.contains(i.getId()))
                .map(this::convertDocIndexExtractor).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Grouped extractors are tested first; any other extractor kind returns null and is dropped by
     * the caller's nonNull filter.
     */
    private IOBIndex<?> convertDocIndexExtractor(DocIndexExtractor extractor) {
        if (extractor instanceof DocIndexGroupedExtractor) {
            return convertGroupedIndex(extractor);
        } else if (extractor instanceof SimpleDocIndexExtractor) {
            return convertDocIndexExtractorSingleIndex((SimpleDocIndexExtractor) extractor);
        }

        return null;
    }

    /**
     * Caller guarantees the extractor is a DocIndexGroupedExtractor, so the cast cannot fail on
     * this path.
     */
    private AOBMultipleIndex convertGroupedIndex(DocIndexExtractor extractor) {
        var groupedExtractor = (DocIndexGroupedExtractor) extractor;
        // Sub-extractors go through the same activated, captured and ignore-list filters as
        // top-level ones, so ignoring a child id removes it from its group.
        var subIndexes = convertDocIndexExtractorsSingleIndex(groupedExtractor.getDocIndexExtractors());
        // A group whose children were all filtered out or unconvertible returns null, so the whole
        // group disappears from the engine template instead of appearing empty.
        if (subIndexes.isEmpty()) {
            return null;
        }

        // Article lines are checked before simple groups, which matters if one type extends the
        // other.
        if (extractor instanceof DocIndexArticleLine articleLine) {
            // Any direction other than Horizontal, including null, maps to the engine's Vertical
            // direction.
            return new OBArticleIndex(extractor.getId(), subIndexes,
                    (articleLine.getArticleDirection() == ArticleDirection.Horizontal
                            ? com.drarotro.module.smartengine.model.template.index.multiple.ArticleDirection.Horizontal
                            : com.drarotro.module.smartengine.model.template.index.multiple.ArticleDirection.Vertical),
                    articleLine.getReferenceIndex(), articleLine.IsMandatory());
        } else if (extractor instanceof DocIndexExtractorSimpleGroup) {
            // The iteration limit and the mandatory flag are copied unchanged; only the
            // sub-indexes are converted.
            var group = (DocIndexExtractorSimpleGroup) extractor;
            return new OBGroupIndex(extractor.getId(), subIndexes, group.getMaxIterationNumber(), group.getIsMandatory());
        }

        return null;
    }

    /**
     * Same filter chain as the top-level list but typed for single indexes; null or unconvertible
     * children are dropped, never kept as null.
     */
    private List<IAOBSingleIndex<?, ?>> convertDocIndexExtractorsSingleIndex(List<SimpleDocIndexExtractor> extractors) {
        if (extractors == null) {
            return Collections.emptyList();
        }

        return extractors.stream().filter(DocIndexExtractor::getIsActivated).filter(DocIndexExtractor::getIsCaptured)
                .filter(i -> !indexToIgnore.contains(i.getId()))
                .map(this::convertDocIndexExtractorSingleIndex).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Only DocIndexExtractorImpl instances are converted, dispatched on their document index type;
     * other implementations and unlisted index types return null. Every branch converts the
     * regexes, markers, search zone, expression and zone rules, and the default-value rule.
     */
    private IAOBSingleIndex<?, ?> convertDocIndexExtractorSingleIndex(SimpleDocIndexExtractor extractor) {
        if (extractor instanceof DocIndexExtractorImpl) {
            var extractorImpl = (DocIndexExtractorImpl) extractor;

            // Barcode uses the untyped rule overloads, so decimal, date and varchar expressions
            // are all kept, while the other branches keep only the matching expression kind.
            if (extractorImpl.getDocIndexType() == DocIndexType.BARCODE) {
                // The output format is translated by the format's own toSmartEngineType(); it is
                // the only branch that passes an output type.
                return new OBBarcodeIndex(extractor.getId(), convertRegexManager(extractorImpl), convertMarkerManager(extractorImpl), convertSearchZone(extractorImpl),
                        convertExpressionRules(extractorImpl), convertZoneRules(extractorImpl), extractorImpl.getOutputTypeFormat().toSmartEngineType()
                        , convertExpressionRule(extractorImpl.getRuleDefaultValue()), extractor.IsMandatory());
            } else if (extractorImpl.getDocIndexType() == DocIndexType.DATE) {
                // American date format is enabled only when the value extractor is an
                // ElementExtractorSimpleDate that has it enabled; any other extractor yields
                // false.
                ElementExtractorSimpleDate simpleDateExtractor = null;
                if (extractorImpl.getValueExtractor() instanceof ElementExtractorSimpleDate) {
                    simpleDateExtractor = (ElementExtractorSimpleDate) extractorImpl.getValueExtractor();
                }
                // Date indexes use the date-specific regex manager, so regexes that are not date
                // regexes become null entries in its list.
                return new OBDateIndex(extractor.getId(), convertRegexDateManager(extractorImpl), convertMarkerManager(extractorImpl), convertSearchZone(extractorImpl),
                        convertExpressionRules(extractorImpl, IOBRuleDateExpression.class), convertZoneRules(extractorImpl)
                        , simpleDateExtractor != null && simpleDateExtractor.getEnabledAmericanFormat(), convertExpressionRule(extractorImpl.getRuleDefaultValue(), IOBRuleDateExpression.class)
                        , extractor.IsMandatory());
            } else if (extractorImpl.getDocIndexType() == DocIndexType.DECIMAL || extractorImpl.getDocIndexType() == DocIndexType.NUMERIC) {
                // DECIMAL and NUMERIC share one engine type and differ only in the decimal count
                // passed below.
                ElementExtractorDecimal decimalExtractor = null;
                if (extractorImpl.getValueExtractor() instanceof ElementExtractorDecimal) {
                    decimalExtractor = (ElementExtractorDecimal) extractorImpl.getValueExtractor();
                }

                // For example, with a host setting of 3 decimals a DECIMAL index gets 3 and a
                // NUMERIC index gets 0; without host settings DECIMAL gets 2.
                var nbDecimal = (extractorImpl.getDocIndexType() == DocIndexType.DECIMAL) ? this.nbDecimals : 0;
                // The separator stays null when the value extractor is not an
                // ElementExtractorDecimal, leaving the choice to the engine index.
                Character separator = decimalExtractor != null ? decimalExtractor.getDecimalSeparator() : null;
                return new OBDecimalIndex(extractor.getId(), convertRegexManager(extractorImpl), convertMarkerManager(extractorImpl), convertSearchZone(extractorImpl),
                        convertExpressionRules(extractorImpl, IOBRuleDecimalExpression.class), convertZoneRules(extractorImpl), nbDecimal, separator,
                        convertExpressionRule(extractorImpl.getRuleDefaultValue(), IOBRuleDecimalExpression.class), extractor.IsMandatory());
            } else if (extractorImpl.getDocIndexType() == DocIndexType.VARCHAR) {
                // Varchar differs from text only by carrying the remove-spaces flag; both use
                // varchar-typed expression rules.
                return new OBStringIndex(extractor.getId(), convertRegexManager(extractorImpl),
                        convertMarkerManager(extractorImpl), convertSearchZone(extractorImpl),
                        convertExpressionRules(extractorImpl, IOBRuleVarcharExpression.class), convertZoneRules(extractorImpl),
                        extractorImpl.getRemoveSpaces()
                        , convertExpressionRule(extractorImpl.getRuleDefaultValue(), IOBRuleVarcharExpression.class), extractor.IsMandatory());
            } else if (extractorImpl.getDocIndexType() == DocIndexType.TEXT) {
                // Text index takes the same inputs as the string index minus the remove-spaces
                // flag.
                return new OBTextIndex(extractor.getId(), convertRegexManager(extractorImpl),
                        convertMarkerManager(extractorImpl), convertSearchZone(extractorImpl),
                        convertExpressionRules(extractorImpl, IOBRuleVarcharExpression.class), convertZoneRules(extractorImpl)
                        , convertExpressionRule(extractorImpl.getRuleDefaultValue(), IOBRuleVarcharExpression.class), extractor.IsMandatory());
            }
        }

        return null;
    }

    /**
     * Date regexes keep their format along with pattern, priority and group replacements; any
     * regex in the list that is not an OBRegexDate maps to null and that null stays in the
     * manager's list.
     */
    private IOBRegexDateManager convertRegexDateManager(DocIndexExtractorImpl extractor) {
        return convertGenericRegexManager(extractor, OBRegexDateManager::new, r -> {
            if (r instanceof OBRegexDate) {
                var dateRegex = (OBRegexDate) r;
                return new com.drarotro.module.smartengine.model.template.index.single.regex.OBRegexDate(r.getPattern(),
                        r.getPriorityLevel(), r.getGroupsReplacement(), dateRegex.getFormat());
            }

            return null;
        });
    }

    private IOBRegexManager convertRegexManager(DocIndexExtractorImpl extractor) {
        // Every regex becomes a plain engine regex with pattern, priority and group replacements,
        // even date regexes, whose format is not carried over.
        return convertGenericRegexManager(extractor, OBRegexManager::new, r -> new OBRegex(r.getPattern(),
                r.getPriorityLevel(), r.getGroupsReplacement()));
    }

    /**
     * Shared by both regex managers: the caller supplies how to build each regex and the manager.
     * A value extractor that is not regex-based, a missing regex manager or a missing list gives
     * an empty list, and the manager creator still runs, so the caller gets a manager and not
     * null.
     */
    private <R extends IAOBRegex, RM extends IAOBRegexManager<R>> RM convertGenericRegexManager(DocIndexExtractorImpl extractor, Function<List<R>, RM> managerCreator, Function<AOBRegex, R> regexCreator) {
        List<R> regexes = Collections.emptyList();

        if (extractor.getValueExtractor() != null && extractor.getValueExtractor() instanceof AElementExtractorRegex) {
            AElementExtractorRegex elementExtractorRegex = (AElementExtractorRegex) extractor.getValueExtractor();
            if (elementExtractorRegex.getRegexManager() != null && elementExtractorRegex.getRegexManager().getRegexList() != null) {
                // Regex order is kept as in the source list, which may matter since priority and
                // position are both carried over.
                regexes = elementExtractorRegex.getRegexManager().getRegexList().stream().map(regexCreator)
                        .collect(Collectors.toList());
            }
        }

        return managerCreator.apply(regexes);
    }

    /**
     * Markers and ignore texts come only from an ElementExtractorTextual marker extractor; any
     * other marker extractor, or none, yields a manager with two empty lists.
     */
    private IOBMarkerManager convertMarkerManager(DocIndexExtractorImpl extractor) {
        List<String> markers = Collections.emptyList();
        List<String> ignoreTexts = Collections.emptyList();

        if (extractor.getMarkerExtractor() != null && extractor.getMarkerExtractor() instanceof ElementExtractorTextual) {
            var elementExtractorTextual = (ElementExtractorTextual) extractor.getMarkerExtractor();
            // Both lists are handed to the engine manager as the getters return them.
            markers = elementExtractorTextual.getListText();
            ignoreTexts = elementExtractorTextual.getIgnoreText();
        }

        return new OBMarkerManager(markers, ignoreTexts);
    }

    /**
     * The zone comes from the regex value extractor's zone info when present; otherwise a
     * full-width fixed zone is built from the extractor's limit position and limit Y.
     */
    private IOBSearchZone convertSearchZone(DocIndexExtractorImpl extractor) {
        IOBZone zone = null;
        OBExtractorZoneType zoneType = null;
        if (extractor.getValueExtractor() != null && extractor.getValueExtractor() instanceof AElementExtractorRegex) {
            AElementExtractorRegex elementExtractorRegex = (AElementExtractorRegex) extractor.getValueExtractor();
            if (elementExtractorRegex.getZoneExtractorInfo() != null) {
                zone = RectangleUtils.toSmartEngineZone(elementExtractorRegex.getZoneExtractorInfo().getZone());
                // Zone type is read only together with the zone, so the two always come from the
                // same zone info.
                zoneType = elementExtractorRegex.getZoneExtractorInfo().getZoneType();
            }
        }

        // The fallback also runs when the zone info exists but its conversion returns null, and
        // then it overrides the zone type just read from that info.
        if (zone == null) {
            // For example, with limitY 30 an AFTER limit gives OBZone(0.0, 30.0, 100.0, 100.0) and
            // any other limit position gives OBZone(0.0, 0.0, 100.0, 30.0).
            zone = new OBZone(0.0, extractor.getLimitPosition() == DocIndexExtractorImpl.LIMIT_POSITION.AFTER ? extractor.getLimitY() : 0.0, 100.0, extractor.getLimitPosition() == DocIndexExtractorImpl.LIMIT_POSITION.AFTER ? 100.0 : extractor.getLimitY());
            zoneType = OBExtractorZoneType.ZoneFixe;
        }

        return new OBSearchZone(zone, zoneType);
    }

    /**
     * Untyped overload, used by barcode indexes, accepts every expression kind.
     */
    private List<IAOBRuleIndexExpression> convertExpressionRules(DocIndexExtractorImpl extractor) {
        return convertExpressionRules(extractor, IAOBRuleIndexExpression.class);
    }

    /**
     * Maps each rule one to one, so rules of the wrong kind for clazz, or null rules, end up as
     * null entries and the list keeps its original length; a null rule list yields an empty list.
     */
    private <T extends IAOBRuleIndexExpression> List<T> convertExpressionRules(DocIndexExtractorImpl extractor, Class<T> clazz) {
        if (extractor.getRuleIndexExpressionList() == null) {
            return Collections.emptyList();
        }

        return extractor.getRuleIndexExpressionList().stream().map(e -> convertExpressionRule(e, clazz)).collect(Collectors.toList());
    }

    private IAOBRuleIndexExpression convertExpressionRule(ARuleIndexExpression rule) {
        return convertExpressionRule(rule, IAOBRuleIndexExpression.class);
    }

    /**
     * The result depends on both the rule's runtime type and the requested clazz. For example, a
     * RuleDateExpression requested as IOBRuleDecimalExpression returns null, while requesting
     * IAOBRuleIndexExpression accepts any of the three kinds.
     */
    private <T extends IAOBRuleIndexExpression> T convertExpressionRule(ARuleIndexExpression rule, Class<T> clazz) {
        if (rule == null) {
            return null;
        }

        // Element rules are converted before the type check, even when the method goes on to
        // return null.
        var elementRules = convertRuleElements(rule.getElementsRule());

        // Only the decimal expression carries the gap value; the date and varchar branches pass
        // the same common fields without it.
        if (rule instanceof RuleDecimalExpression && clazz.isAssignableFrom(OBRuleDecimalExpression.class)) {
            return clazz.cast(new OBRuleDecimalExpression(rule.getIndexID(), elementRules,
                    rule.getCanBeIgnored(), rule.getComparator(), rule.getValidationLevel(),
                    rule.getSearchConstraint(), ((RuleDecimalExpression) rule).getGap()));
        } else if (rule instanceof RuleDateExpression && clazz.isAssignableFrom(OBRuleDateExpression.class)) {
            return clazz.cast(new OBRuleDateExpression(rule.getIndexID(), elementRules,
                    rule.getCanBeIgnored(), rule.getComparator(), rule.getValidationLevel(),
                    rule.getSearchConstraint()));
        } else if (rule instanceof RuleVarcharExpression && clazz.isAssignableFrom(OBRuleVarcharExpression.class)) {
            return clazz.cast(new OBRuleVarcharExpression(rule.getIndexID(), elementRules,
                    rule.getCanBeIgnored(), rule.getComparator(), rule.getValidationLevel(),
                    rule.getSearchConstraint()));
        }

        return null;
    }

    /**
     * Keeps the list length: null elements and unknown element types become null entries.
     */
    private List<IAElementRule> convertRuleElements(List<AElementRule> elements) {
        if (elements == null) {
            return Collections.emptyList();
        }

        return elements.stream().map(this::convertRuleElement).collect(Collectors.toList());
    }

    /**
     * Checks run top to bottom and the first match wins, so a listed type that extends another
     * listed type must be tested before it. Each branch copies a single value into the engine
     * element of the same simple name.
     */
    private IAElementRule convertRuleElement(AElementRule element) {
        if (element == null) {
            return null;
        }

        if (element instanceof DecimalConstantElement) {
            return new com.drarotro.module.smartengine.model.template.index.single.rules.element.DecimalConstantElement(
                    ((DecimalConstantElement) element).getValue());
        } else if (element instanceof DurationConstantElement) {
            return new com.drarotro.module.smartengine.model.template.index.single.rules.element.DurationConstantElement(
                    ((DurationConstantElement) element).getDurationConstant());
        } else if (element instanceof DateIndexElement) {
            return new com.drarotro.module.smartengine.model.template.index.single.rules.element.DateIndexElement(
                    ((DateIndexElement) element).getIndexID());
        } else if (element instanceof DateConstantElement) {
            return new com.drarotro.module.smartengine.model.template.index.single.rules.element.DateConstantElement(
                    ((DateConstantElement) element).getDateConstant());
        } else if (element instanceof PageConstantElement) {
            return new com.drarotro.module.smartengine.model.template.index.single.rules.element.PageConstantElement(
                    ((PageConstantElement) element).getValue());
        } else if (element instanceof VarcharConstantElement) {
            return new com.drarotro.module.smartengine.model.template.index.single.rules.element.VarcharConstantElement(
                    ((VarcharConstantElement) element).getStringConstant());
        } else if (element instanceof VarcharIndexElement) {
            return new com.drarotro.module.smartengine.model.template.index.single.rules.element.VarcharIndexElement(
                    ((VarcharIndexElement) element).getIndexID());
        } else if (element instanceof DecimalIndexElement) {
            return new com.drarotro.module.smartengine.model.template.index.single.rules.element.DecimalIndexElement(
                    ((DecimalIndexElement) element).getIndexID());
        } else if (element instanceof OperatorElement) {
            // Operators and logical operators are both passed through as-is from getrOperator().
            return new com.drarotro.module.smartengine.model.template.index.single.rules.element.OperatorElement(
                    ((OperatorElement) element).getrOperator());
        } else if (element instanceof LogicalOperatorElement) {
            return new com.drarotro.module.smartengine.model.template.index.single.rules.element.LogicalOperatorElement(
                    ((LogicalOperatorElement) element).getrOperator());
        } else if (element instanceof DetectorElement) {
            return new com.drarotro.module.smartengine.model.template.index.single.rules.element.DetectorElement(
                    ((DetectorElement) element).getDetectorID());
        } else if (element instanceof IndexElement) {
            return new com.drarotro.module.smartengine.model.template.index.single.rules.element.IndexElement(
                    ((IndexElement) element).getIndexID());
        }

        return null;
    }

    /**
     * Zone rules follow the same shape as expression rules: a null list gives an empty list, and
     * unconvertible rules stay as null entries.
     */
    private List<IAOBRuleIndexZone> convertZoneRules(DocIndexExtractorImpl extractor) {
        if (extractor.getRuleIndexZoneList() == null) {
            return Collections.emptyList();
        }

        return extractor.getRuleIndexZoneList().stream().map(this::convertZoneRule).collect(Collectors.toList());
    }

    /**
     * First match wins, so AlignementRule is reached only by rules that are neither
     * HorizontalAlignementRule nor VerticalAlignementRule. Every engine zone rule receives just
     * the index id, converted elements and the can-be-ignored flag, and unlisted rule kinds return
     * null.
     */
    private IAOBRuleIndexZone convertZoneRule(ARuleIndexZone rule) {
        if (rule == null) {
            return null;
        }

        var elementRules = convertRuleElements(rule.getElementsRule());

        if (rule instanceof HorizontalAlignementRule) {
            return new OBHorizontalAlignmentRule(rule.getIndexID(), elementRules, rule.getCanBeIgnored());
        } else if (rule instanceof VerticalAlignementRule) {
            return new OBVerticalAlignmentRule(rule.getIndexID(), elementRules, rule.getCanBeIgnored());
        } else if (rule instanceof PagePositionRule) {
            return new OBPagePositionRule(rule.getIndexID(), elementRules, rule.getCanBeIgnored());
        } else if (rule instanceof ZoneDifferentRule) {
            return new OBZoneDifferentRule(rule.getIndexID(), elementRules, rule.getCanBeIgnored());
        } else if (rule instanceof AlignementRule) {
            return new OBAlignmentRule(rule.getIndexID(), elementRules, rule.getCanBeIgnored());
        } else if (rule instanceof UpperThanRule) {
            return new OBUpperThanRule(rule.getIndexID(), elementRules, rule.getCanBeIgnored());
        } else if (rule instanceof SpecificPageRule) {
            return new OBSpecificPageRule(rule.getIndexID(), elementRules, rule.getCanBeIgnored());
        } else if (rule instanceof SpecificOtherPageRule) {
            return new OBSpecificOtherPageRule(rule.getIndexID(), elementRules, rule.getCanBeIgnored());
        }

        return null;
    }
}
