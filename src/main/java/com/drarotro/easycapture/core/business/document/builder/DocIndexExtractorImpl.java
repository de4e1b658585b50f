/*
 * Extracts one document index from a page part and keeps its configuration up to date. Marker and
 * value extractors are turned into extractor services through the factory, and each produces
 * candidate ValueExtended lists. A merger pairs the candidates into a PairValue stream, and the
 * configured processors transform that stream in list order. Each value then keeps only its
 * nearest marker, and the merger collects the result into a DocIndexes. If the main merger yields
 * nothing, the rollback merger is tried instead. Unless the state is CUSTOMIZED, results are then
 * filtered against a horizontal limit expressed as a percentage of the page's Y2.
 */
package com.drarotro.easycapture.core.business.document.builder;

import static com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey.ADD_MARKER;
import static com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey.ADD_MARKER_IGNORE_TEXT;
import static com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey.ADD_RULE;
import static com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey.CHANGE_DEFAULT_RULE;
import static com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey.CHANGE_LIMIT_POSITION;
import static com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey.CHANGE_LIMIT_VALUE;
import static com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey.CHANGE_REMOVE_SPACE;
import static com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey.REMOVE_MARKER;
import static com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey.REMOVE_MARKER_IGNORE_TEXT;
import static com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey.REMOVE_RULE;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorBarcode;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorTextual;
import com.drarotro.easycapture.core.business.document.builder.merger.OnlyValueElementsMerger;
import com.drarotro.easycapture.core.business.document.builder.rules.ARuleIndex;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ARuleIndexZone;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.AValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.type.DisplayState;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.index.BarcodeIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DateIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DecimalIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.NumericIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.TextIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.VarcharIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.docData.ValueExtended;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.keyword.AKeyword;
import com.drarotro.easycapture.core.model.part.keyword.Keyword;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeyword;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeywordGroup;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.model.part.value.KeywordValueInfo;
import com.drarotro.easycapture.core.model.part.value.ValueInfo;
import com.drarotro.easycapture.core.model.physical.PhysicalUtils;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;
import com.drarotro.easycapture.core.services.template.extractor.IExtractorService;
import com.drarotro.easycapture.core.services.template.extractor.IExtractorServiceFactory;
import com.drarotro.easycapture.core.template.GenericTemplate;
import com.drarotro.module.smartengine.model.indexinfo.single.OBIndexInfoSource;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.OBExtractorZoneType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bson.codecs.pojo.annotations.BsonCreator;
import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.codecs.pojo.annotations.BsonProperty;

/**
 * The BSON codec stores TYPE under the "type" key, which lets stored documents be decoded back
 * into this class.
 */
@BsonDiscriminator(key = "type", value = DocIndexExtractorImpl.TYPE)
public class DocIndexExtractorImpl extends SimpleDocIndexExtractor {
	/**
	 * In filterValuesByLimitZone, BEFORE keeps values whose Y1 is strictly below the limit and
	 * AFTER keeps those strictly above it; a value lying exactly on the limit is dropped either
	 * way.
	 */
	public enum LIMIT_POSITION {
		BEFORE,
		AFTER
	}
	
	public static final String TYPE = "DocIndexExtractorImpl";

	/**
	 * Fallback merger used by apply when the main merger returns null, a null index list or an
	 * empty one; it defaults to OnlyValueElementsMerger because no constructor sets it.
	 */
	private IElementsMerger elementsMergeRollBack = new OnlyValueElementsMerger();

	private IElementsMerger 		elementsMerger;
	private List<IElementsProcessor> processors;

	private boolean 		removeSpaces;
	/**
	 * Percentage of the page position's Y2, not an absolute coordinate: with 100 the limit sits at
	 * Y2 itself. It is also passed to the value extractor service.
	 */
	private double 			limitY;
	private LIMIT_POSITION 	limitPosition;
	/**
	 * CUSTOMIZED turns off the limit-zone filter in apply and is passed as a flag to every
	 * processor; resetCustomizedIndexZone sets it back to INITIAL.
	 */
	private DocIndexExtractor.STATE state;
	private IElementExtractor markerExtractor;
	private IElementExtractor valueExtractor;
	private OBExtractorZoneType extractorZoneType;

	private List<ARuleIndexZone>		ruleIndexZoneList;
	private ARuleIndexExpression		ruleDefaultValue;

	/**
	 * Main creator used by both JSON and BSON decoding; every other constructor except the
	 * no-argument one delegates here.
	 */
	@JsonCreator
	@BsonCreator
	public DocIndexExtractorImpl (
        @BsonProperty("id") @JsonProperty("id") String id,
        @BsonProperty("docIndexName") @JsonProperty("docIndexName") String docIndexName,
        @BsonProperty("markerExtractor") @JsonProperty("markerExtractor") IElementExtractor markerExtractor,
        @BsonProperty("valueExtractor") @JsonProperty("valueExtractor") IElementExtractor   valueExtractor,
        @BsonProperty("elementsMerger") @JsonProperty("elementsMerger") IElementsMerger elementsMerger,
        @BsonProperty("processors") @JsonProperty("processors") List<IElementsProcessor> processors,
        @BsonProperty("removeSpaces") @JsonProperty("removeSpaces") boolean removeSpaces,
        @BsonProperty("isActivated") @JsonProperty("isActivated") boolean isActivated,
        @BsonProperty("isMandatory") @JsonProperty("isMandatory") boolean isMandatory,
        @BsonProperty("limitY") @JsonProperty("limitY") double limitY,
        @BsonProperty("limitPosition") @JsonProperty("limitPosition") LIMIT_POSITION limitPosition,
        @BsonProperty("state") @JsonProperty("state") DocIndexExtractor.STATE state,
        @BsonProperty("extractorZoneType") @JsonProperty("extractorZoneType") OBExtractorZoneType extractorZoneType,
        @BsonProperty("docIndexType") @JsonProperty("docIndexType") DocIndexType docIndexType,
        @BsonProperty("valueTranscoder") @JsonProperty("valueTranscoder") AValueTranscoder valueTranscoder,
        @BsonProperty("isCaptured") @JsonProperty("isCaptured") boolean isCaptured,
        @BsonProperty("ruleIndexExpressionList") @JsonProperty("ruleIndexExpressionList") List<ARuleIndexExpression> ruleIndexExpressionList,
        @BsonProperty("ruleIndexZoneList") @JsonProperty("ruleIndexZoneList") List<ARuleIndexZone> ruleIndexZoneList,
        @BsonProperty("ruleDefaultValue") @JsonProperty("ruleDefaultValue") ARuleIndexExpression ruleDefaultValue,
        @BsonProperty("displayState") @JsonProperty("displayState") DisplayState displayState) {
		super(id, docIndexName, isActivated, isMandatory, docIndexType, isCaptured,valueTranscoder, ruleIndexExpressionList,DocIndexExtractorImpl.TYPE, displayState);
		assert (markerExtractor != null);
		assert (valueExtractor !=  null);
		assert (elementsMerger != null);

		this.markerExtractor = markerExtractor;
		this.valueExtractor	= valueExtractor;
		this.elementsMerger = elementsMerger;
		this.processors = processors;
		this.limitY = limitY;
		this.removeSpaces = removeSpaces;
		this.limitPosition = limitPosition;
		this.extractorZoneType = extractorZoneType;
		this.state = state;
		this.ruleIndexZoneList = ruleIndexZoneList;
		this.ruleDefaultValue = ruleDefaultValue;
		// Each zone rule and the default rule are stamped with this index's id; the two rule
		// setters and the ADD_RULE message do the same.
		if (this.ruleIndexZoneList != null) {
			this.ruleIndexZoneList.forEach(r -> r.setIndexID(getId()));
		}
		if (this.ruleDefaultValue != null) {
			this.ruleDefaultValue.setIndexID(getId());
		}
	}


	/**
	 * Defaults: textual marker extractor, regex value extractor, only-value merger, no processors,
	 * spaces kept, activated, limit at 100% with BEFORE, INITIAL state, captured, no rules,
	 * ALTERABLE.
	 */
	public DocIndexExtractorImpl (String id, String name, DocIndexType type, boolean isMandatory) {
		this (	id,
				name,
				new ElementExtractorTextual(), new ElementExtractorRegex(), new OnlyValueElementsMerger(), null, false, true, 
				isMandatory,
				100,
				LIMIT_POSITION.BEFORE,
				DocIndexExtractor.STATE.INITIAL,
				null,
				type,
				null,
				true,
				null,
				null,
				null,
				DisplayState.ALTERABLE 
		);
	}

	/**
	 * Builds an index with no marker or value extractor, so apply passes null candidate lists to
	 * the merger. The limit is 0 with AFTER, which keeps only values with Y1 greater than 0.
	 */
	public DocIndexExtractorImpl (String id, String name, DocIndexType type, boolean isMandatory, List<IElementsProcessor> processors, IElementsMerger elementsMerger) {
		this (
			id,
			name,
			null, null, elementsMerger, processors, false, true, isMandatory,
			0,
			LIMIT_POSITION.AFTER,
			DocIndexExtractor.STATE.INITIAL,
			null, type,null,
			true,
			null,
			null,
			null,
			DisplayState.ALTERABLE
		);
	}

	/**
	 * Only id, name, type and the mandatory flag are taken from the source; every other setting
	 * comes from the four-argument defaults.
	 */
	public DocIndexExtractorImpl(DocIndexExtractor pSrc) {
		this(
				pSrc.getId(),
				pSrc.getDocIndexName(), 
				pSrc.getDocIndexType(),
				pSrc.IsMandatory()
		);
	}

	/**
	 * Leaves every field at its Java default except the rollback merger: extractors, merger and
	 * processors are null, limitY is 0, and limitPosition and state are null. With a null
	 * limitPosition, the filter takes the AFTER branch.
	 */
	public DocIndexExtractorImpl() {
		super(DocIndexExtractorImpl.TYPE);
	}

	public OBExtractorZoneType getExtractorZoneType() {
		return extractorZoneType;
	}

	public DocIndexes apply(IExtractorServiceFactory extractorService, HostContext pHostContext, ISourceInformationPart rpage, ExtendedZoneSearch pExtendedZoneSearch, String pParentID, Buyer pBuyer, ThirdPart pThirdPart) {

		// A null extractor yields a null list instead of an empty one; the merger and the
		// processors receive it as is.
		List<ValueExtended> markers = (markerExtractor != null ? ((IExtractorService) extractorService.create(pHostContext, markerExtractor)).extract(rpage, pExtendedZoneSearch) : null);
		// The value extraction also receives the limit position and limit Y, so the service can
		// take the limit into account during extraction.
		List<ValueExtended> values = (valueExtractor != null ? ((IExtractorService) extractorService.create(pHostContext, valueExtractor)).extract(rpage, pExtendedZoneSearch, getLimitPosition(), getLimitY()) : null );
		DocIndexes resInter = getDocIndexes(elementsMerger, markers, values, rpage.getPartNumber(), pParentID, pBuyer, pThirdPart);
		// An empty first result is treated the same as a missing one, and the same candidates are
		// merged a second time with the rollback merger.
		if (resInter == null || resInter.getIndexes() == null || resInter.getIndexes().isEmpty()) {
			resInter = getDocIndexes(elementsMergeRollBack, markers, values, rpage.getPartNumber(), pParentID, pBuyer, pThirdPart);
		}

		// The filter replaces the index list inside resInter itself, so the object returned is the
		// filtered one.
		if (getState() != DocIndexExtractor.STATE.CUSTOMIZED && resInter != null) {
			filterValuesByLimitZone(rpage, resInter);
		}

		return resInter;
	}

	/**
	 * Does nothing when the page or its position is missing. Otherwise it drops pairs with a null
	 * value or a value without a rectangle, whatever the position setting. Example: limitY 30 and
	 * page Y2 2000 give a limit of 600. BEFORE keeps Y1 values under 600 and AFTER keeps those
	 * above 600.
	 */
	private void filterValuesByLimitZone(ISourceInformationPart rpage, DocIndexes resInter) {
		if (rpage == null || rpage.getPosition() == null)
			return;

		// The stream is built once and consumed by exactly one of the two branches below.
		Stream<PairValue> sIndexes = resInter.getIndexes().stream().filter(i -> i != null && i.getValue() != null && ((ValueExtended) i.getValue()).rectangle != null);
		if (getLimitPosition() == LIMIT_POSITION.BEFORE) {
			resInter.setIndexes(sIndexes.filter(i -> ((ValueExtended) i.getValue()).rectangle.getY1() < getLimitY() * rpage.getPosition().getY2() / 100).collect(Collectors.toList()));
		} else {
			resInter.setIndexes(sIndexes.filter(i -> ((ValueExtended) i.getValue()).rectangle.getY1() > getLimitY() * rpage.getPosition().getY2() / 100) .collect(Collectors.toList()));			
		}
	}

	/**
	 * Delegates to each extractor that is present.
	 */
	public void cleanInfos() {
		if (valueExtractor != null)
			valueExtractor.cleanInfos();
		if (markerExtractor != null)
			markerExtractor.cleanInfos();
	}

	/**
	 * Arguments of any other type are ignored entirely, and even the superclass update is skipped.
	 * The merger, state, zone type and rollback merger are not copied.
	 */
	public void updateFromOtherExtractor(DocIndexExtractor pOther) {
		if (pOther instanceof DocIndexExtractorImpl other) {
			super.updateFromOtherExtractor(other);
			processors = other.processors;
			removeSpaces = other.removeSpaces;
			limitY = other.limitY;
			limitPosition = other.limitPosition;
			ruleIndexZoneList = other.ruleIndexZoneList;
			ruleDefaultValue = other.ruleDefaultValue;
			
			// The zone info must be read from the current extractors before they are replaced, so
			// that it can be moved onto the adopted ones.
			ZoneExtractorInfo markerExtractorInfo = null;
			ZoneExtractorInfo valueExtractorInfo	= null;
			if (markerExtractor != null)
				markerExtractorInfo = markerExtractor.getZoneInfo();
			if (valueExtractor != null)
				valueExtractorInfo = valueExtractor.getZoneInfo();
			
			// The other instance's extractor objects are adopted by reference, so the SetZoneInfo
			// calls below also change what the other instance holds.
			markerExtractor = other.markerExtractor;
			valueExtractor = other.valueExtractor;
			
			if (markerExtractor != null)
				markerExtractor.SetZoneInfo(markerExtractorInfo);
			if (valueExtractor != null)
				valueExtractor.SetZoneInfo(valueExtractorInfo);						
		}
	}
	
	/**
	 * Returns null when no merger is given; otherwise the merger both opens and closes the
	 * pipeline.
	 */
	private DocIndexes getDocIndexes(IElementsMerger elementsMerger, List<ValueExtended> markerValues, List<ValueExtended> valueValues, final int numPage, final String parentID, final Buyer pBuyer, final ThirdPart pThirdPart) {
		Stream<PairValue> streamIndexes = elementsMerger != null ? elementsMerger.extract(markerValues, valueValues, numPage) : null;
		if (streamIndexes != null && processors != null && !processors.isEmpty()) {
			IElementsProcessor processor;
			for (int i = 0; i < processors.size(); ++i) {
				processor = processors.get(i);
				// Each processor receives the stream returned by the previous one, so the list
				// order decides the order of the transformations.
				streamIndexes = processor.apply(streamIndexes, getState() == DocIndexExtractor.STATE.CUSTOMIZED);
			}
		}

		// Nearest-marker selection runs after all processors, so it only sees pairs that survived
		// them.
		streamIndexes = keepOnlyNearestMarkerByValue(streamIndexes);

		return elementsMerger != null ? elementsMerger.collect(streamIndexes, this, parentID, pBuyer, pThirdPart) : null;
	}

	/**
	 * Groups pairs by value using the value's equality and keeps the pair with the smallest score
	 * in each group. The score is the distance between rectangle centres, reduced by 20% when
	 * marker and value are aligned. Example: an aligned marker at 100 scores 80 and beats an
	 * unaligned one at 90. On a tie, the pair met first in the group is kept. The grouping drains
	 * the input stream, and the output follows the grouping map's order rather than the input
	 * order.
	 */
	private Stream<PairValue> keepOnlyNearestMarkerByValue(final Stream<PairValue> streamIndexes) {
		if (streamIndexes == null)
			return null;
		
		// for each value, keep only the pair with the nearest marker (aligned markers are favoured)
		return streamIndexes
						.collect(Collectors.groupingBy(PairValue::getRight))
						.entrySet()
						.stream()
						.map(valueListEntry -> 
								valueListEntry
									.getValue()
									.stream()
									.map(v -> {
										// Pairs missing either rectangle get Double.MAX_VALUE, so
										// any measurable pair in the same group is preferred over
										// them.
										double distance;
										
										if (v == null || v.getLeft() == null || v.getLeft().rectangle == null || v.getRight() == null || v.getRight().rectangle == null)
											distance = Double.MAX_VALUE;
										else {
											// Alignment uses a 0.01 tolerance and counts either a
											// shared line or a shared column.
											boolean align = PhysicalUtils.isInline(v.getLeft().rectangle, v.getRight().rectangle, 0.01) 
															|| PhysicalUtils.isInCol(v.getLeft().rectangle, v.getRight().rectangle, 0.01);
											distance = PhysicalUtils.distanceCenter(v.getLeft().rectangle, v.getRight().rectangle) * (align ? 0.8 : 1);
										}
										// The pair becomes the key and its score the value; the
										// reduce below compares the values as Double.
										return new OBPairValue<>(v, distance);
									})
									.reduce((v1, v2) -> ((Double) v1.getValue()) > ((Double) v2.getValue()) ? v2 : v1)
									.map(OBPairValue::getKey)
									.orElse(new PairValue(null, null, -1))
						);
	}
	
	/**
	 * Clears the zone info of both extractors and returns to INITIAL, which turns the limit-zone
	 * filter in apply back on.
	 */
	public void resetCustomizedIndexZone() {
		state = DocIndexExtractor.STATE.INITIAL; 
		if (markerExtractor != null)
			markerExtractor.SetZoneInfo(null);
		if (valueExtractor != null)
			valueExtractor.SetZoneInfo(null);		
	}
	
	public void setElementsMerger(final IElementsMerger elementsMerger) {
		this.elementsMerger = elementsMerger;
	}

	public void setProcessors(final List<IElementsProcessor> processors) {
		this.processors = processors;
	}

	public void setElementsMergeRollBack(final IElementsMerger elementsMergeRollBack) {
		this.elementsMergeRollBack = elementsMergeRollBack;
	}

	public void setLimitY(double limitY) {
		this.limitY = limitY;
	}
	
	public void setLimitPosition(final LIMIT_POSITION limitPosition) {
		this.limitPosition = limitPosition;
	}

	public void setExtractorZoneType(OBExtractorZoneType extractorZoneType) {
		this.extractorZoneType = extractorZoneType;
	}

	public IElementsMerger getElementsMerger() {
		return elementsMerger;
	}

	public List<IElementsProcessor> getProcessors() {
		return processors;
	}

	public IElementsMerger getElementsMergeRollBack() {
		return elementsMergeRollBack;
	}

	public ARuleIndexExpression getRuleDefaultValue() {
		return ruleDefaultValue;
	}

	/**
	 * Stamps the new default rule with this index's id, as the constructor does.
	 */
	public void setRuleDefaultValue(ARuleIndexExpression ruleDefaultValue) {
		this.ruleDefaultValue = ruleDefaultValue;
		if (this.ruleDefaultValue != null) {
			this.ruleDefaultValue.setIndexID(getId());
		}
	}

	public double getLimitY() {
		return limitY;
	}

	public LIMIT_POSITION getLimitPosition() {
		return limitPosition;
	}

	public DocIndexExtractor.STATE getState() {
		return state;
	}

	public void setState(DocIndexExtractor.STATE pState) {
		state = pState;
	}

	public IElementExtractor getMarkerExtractor() {
		return markerExtractor;
	}

	public void setMarkerExtractor(final IElementExtractor markerExtractor) {
		this.markerExtractor = markerExtractor;
	}

	public IElementExtractor getValueExtractor() {
		return valueExtractor;
	}

	public void setValueExtractor(final IElementExtractor valueExtractor) {
		this.valueExtractor = valueExtractor;
	}

	public boolean getRemoveSpaces() {
		return removeSpaces;
	}

	public void setRemoveSpaces(boolean removeSpaces) {
		this.removeSpaces = removeSpaces;
	}

	public List<ARuleIndexZone> getRuleIndexZoneList() {
		return ruleIndexZoneList;
	}

	/**
	 * Every rule in the new list is stamped with this index's id; a null list is stored without
	 * stamping.
	 */
	public void setRuleIndexZoneList(List<ARuleIndexZone> ruleIndexZoneList) {
		this.ruleIndexZoneList = ruleIndexZoneList;
		if (this.ruleIndexZoneList != null) {
			this.ruleIndexZoneList.forEach(r -> r.setIndexID(getId()));
		}
	}

	@Override
	@JsonIgnore
	@BsonIgnore
	public boolean hasRules() {
		// Zone rules count as rules here in addition to whatever the superclass reports.
		return super.hasRules() || (getRuleIndexZoneList() != null && !getRuleIndexZoneList().isEmpty());
	}


    @JsonIgnore
    @BsonIgnore
	 @Override
    public boolean hasRulesForDetection() {
		// A non-empty zone-rule list is enough to make this true whatever the superclass reports.
		return super.hasRulesForDetection() || (getRuleIndexZoneList() != null && !getRuleIndexZoneList().isEmpty());
	}

	@Override
	public boolean isIndexUsedInRuleDetection(final String pIndexID) {
		if (super.isIndexUsedInRuleDetection(pIndexID))
			return true;

		if (getRuleIndexZoneList() != null) {
			for (ARuleIndexZone rule : getRuleIndexZoneList()) {
				if (rule.isIndexUsed(pIndexID))
					return true;
			}
		}
		return false;
	}

	@JsonIgnore
	@BsonIgnore
	public boolean isDeductible() {
		if (getRuleIndexExpressionList() != null) {
			for (ARuleIndexExpression rule : getRuleIndexExpressionList()) {
				if (rule.canDeduce()) {
					return true;
				}
			}
		}
		return false;
	}


	@JsonIgnore
	@BsonIgnore
	public List<String> getRulesUsedIndexIDS() {
		List<String> usedIndexIDs = new LinkedList<String>();
		usedIndexIDs.add(getId());

		if (getRuleIndexZoneList() != null) {
			getRuleIndexZoneList().stream().map(ARuleIndex::getUsedIndexIDToCalculate).flatMap(Collection::stream).forEach(indexID -> {
				if (usedIndexIDs.stream().noneMatch(usedID -> usedID.equals(indexID))) {
					usedIndexIDs.add(indexID);
				}
			});
		}

		usedIndexIDs.addAll(super.getRulesUsedIndexIDS());

		return usedIndexIDs;
	}

	@Override
	public DocumentIndexInfo buildIndexInfo() {
		// The page number -1, the NONE source and empty detection sources give an info that is not
		// tied to any detection.
		return buildIndexInfo(-1, OBIndexInfoSource.NONE, new DetectionUnitSource(), new DetectionUnitSource());
	}

	@Override
	public DocumentIndexInfo buildIndexInfo(int numPage, OBIndexInfoSource pSource, DetectionUnitSource pMarker, DetectionUnitSource pValue) {
		// A barcode value extractor can override the declared type here, so the info class follows
		// the extractor's output type.
		final DocIndexType typeToUse = this.getOutputTypeFormat();
		switch (typeToUse) {
			case NUMERIC:
				return new NumericIndexInfo(getId(), 1, getDocIndexName(), numPage, pMarker, pValue, typeToUse, false, pSource);
			case VARCHAR:
				return new VarcharIndexInfo(getId(), 1, getDocIndexName(), numPage, pMarker, pValue, typeToUse, false, pSource);
			case BARCODE:
				return new BarcodeIndexInfo(getId(), 1, getDocIndexName(), numPage, pMarker, pValue, typeToUse, false, pSource);
				case TEXT:
					return new TextIndexInfo(getId(), 1, getDocIndexName(), numPage, pMarker, pValue, typeToUse, false, pSource);
			case DECIMAL:
				return new DecimalIndexInfo(getId(), 1, getDocIndexName(), numPage, pMarker, pValue, typeToUse, false, pSource);
			case DATE:
				return new DateIndexInfo(getId(), 1, getDocIndexName(), numPage, pMarker, pValue, typeToUse, false, pSource);
			// Types without a case, such as KEYWORD, give null, so callers must handle a missing
			// info.
			default:
				return null;
		}
	}

	/**
	 * For KEYWORD output, the text is parsed into keywords and groups; any other type gives a
	 * ValueInfo that uses the raw text for both of its fields. A null text gives an empty keyword
	 * list.
	 */
	public AValueInfo getValueInfo(final String value) {
		switch (this.getOutputTypeFormat()) {
			case KEYWORD:
				List<AKeyword> keywords = new ArrayList<>();
				if (value != null) {
					// The first alternative matches runs outside brackets without '|', '[' or ']'.
					// The second matches a bracket's content, which may contain '|'. Example:
					// "x|[a|*b*]" yields "x" and "a|*b*".
					Matcher m = Pattern.compile("((?<!\\[)[^\\|\\[\\]]+(?!\\]))|((?<=\\[)[^\\[]+(?=\\]))").matcher(value);
					while (m.find()) {
						// A bare run gives one piece; bracket content is split on '|', and empty
						// pieces such as those from "a||b" are filtered out below.
						String[] subKeyword = m.group(0).split("\\|");

						// a keyword surrounded by "*" is a favorite
						List<Keyword> thirdPartKeywords =
								Arrays.stream(subKeyword).filter(s -> !s.isEmpty()).map(t -> {
									String result = t;
									boolean isFavorite = false;
									// The greedy match takes the text between the first and last
									// asterisk, so "*b*" becomes "b" marked as favorite, and the
									// text outside the asterisks is dropped.
									Matcher mFav = Pattern.compile("(?<=\\*).+(?=\\*)").matcher(t);
									if (mFav.find()) {
										result = mFav.group(0);
										isFavorite = true;
									}
									return new ThirdPartKeyword(result, null, null, null, isFavorite);
								}).collect(Collectors.toList());
						// A single piece is added as a plain keyword; several pieces from one
						// bracket become one group. Example: "x" gives a keyword, and "a|*b*"
						// gives a group of "a" and favorite "b".
						if (thirdPartKeywords.size() == 1) {
							keywords.addAll(thirdPartKeywords);
						} else if (thirdPartKeywords.size() > 0) {
							keywords.add(new ThirdPartKeywordGroup(null, null, thirdPartKeywords));
						}
					}
				}
				return new KeywordValueInfo(getId(), keywords);
			default:
				return new ValueInfo(getId(), value, value);
		}
	}

	@Override
	public void arrangeValueOfNewIndex(final GenericTemplate pTemplate) {
		super.arrangeValueOfNewIndex(pTemplate);
		if ((this.valueExtractor!= null) && ((this.valueExtractor.getName() == null) || (this.valueExtractor.getName().isEmpty())))
			this.valueExtractor.setName(this.getId() + "_ValueExtractor");
		if ((this.getMarkerExtractor() != null) && ((this.getMarkerExtractor().getName() == null) || (this.getMarkerExtractor().getName().isEmpty())))
			this.getMarkerExtractor().setName(this.getId() + "_ElementExtractor");
	}

	@Override
	protected boolean updateMe(final IndexUpdateMessage pMessage, DocIndexGroupedExtractor parent) {
		if (super.updateMe(pMessage, parent)) {
			return true;
		}

		// The limit can arrive as Double or as Integer; an Integer is widened into the double
		// field.
		if (pMessage.isAbout(CHANGE_LIMIT_VALUE, Double.class)) {
			if (Objects.equals(limitY, pMessage.value)) {
				return false;
			}
			limitY = (Double) pMessage.value;
			return true;
		} else if (pMessage.isAbout(CHANGE_LIMIT_VALUE, Integer.class)) {
			if (Objects.equals(limitY, pMessage.value)) {
				return false;
			}
			limitY = (Integer) pMessage.value;
			return true;
		} else if (pMessage.isAbout(ADD_MARKER) && markerExtractor != null) {
			markerExtractor.addElement(pMessage.value);
			return true;
		} else if (pMessage.isAbout(REMOVE_MARKER) && markerExtractor != null) {
			markerExtractor.removeElement(pMessage.value);
			return true;
		} else if (pMessage.isAbout(ADD_MARKER_IGNORE_TEXT) && markerExtractor instanceof ElementExtractorTextual) {
			((ElementExtractorTextual) markerExtractor).addElementIgnore(pMessage.value);
			return true;
		} else if (pMessage.isAbout(REMOVE_MARKER_IGNORE_TEXT) && markerExtractor instanceof ElementExtractorTextual) {
			((ElementExtractorTextual) markerExtractor).removeElementIgnore(pMessage.value);
			return true;
		} else if (pMessage.isAbout(CHANGE_REMOVE_SPACE, Boolean.class)) {
			if (Objects.equals(removeSpaces, pMessage.value)) {
				return false;
			}
			removeSpaces = (boolean) pMessage.value;
			return true;
		} else if (pMessage.isAbout(CHANGE_LIMIT_POSITION, LIMIT_POSITION.class)) {
			if (Objects.equals(limitPosition, pMessage.value)) {
				return false;
			}
			limitPosition = (LIMIT_POSITION) pMessage.value;
			return true;
		} else if (pMessage.isAbout(ADD_RULE, ARuleIndexZone.class)) {
			if (ruleIndexZoneList == null) {
				ruleIndexZoneList = new ArrayList<>();
			}
			final ARuleIndexZone ruleIndexZone = (ARuleIndexZone) pMessage.value;
			ruleIndexZone.setIndexID(getId());
			return ruleIndexZoneList.add(ruleIndexZone);
		} else if (pMessage.isAbout(REMOVE_RULE, ARuleIndexZone.class)) {
			if (ruleIndexZoneList != null) {
				// Removes every rule equal to the message value and reports whether at least one
				// was removed.
				return ruleIndexZoneList.removeIf(r -> Objects.equals(r, pMessage.value));
			}
			return false;
		} else if (pMessage.isAbout(CHANGE_DEFAULT_RULE)) {
			// Any value that is not an expression rule, null included, clears the default rule.
			final ARuleIndexExpression newDefaultRule = pMessage.value instanceof ARuleIndexExpression ?
					(ARuleIndexExpression) pMessage.value :
					null;
			if (Objects.equals(ruleDefaultValue, newDefaultRule)) {
				return false;
			}
			ruleDefaultValue = newDefaultRule;
			return true;
		} else
			return (valueExtractor != null && valueExtractor.updateMe(pMessage));
	}

	@Override
    @JsonIgnore
    @BsonIgnore
	public DocIndexType getOutputTypeFormat() {
		if (valueExtractor instanceof ElementExtractorBarcode) {
			return ((ElementExtractorBarcode) valueExtractor).getOutputType();
		} else {
			return super.getOutputTypeFormat();
		}
	}

}
