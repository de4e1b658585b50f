/*
 * Groups the index values found by one extractor with the document context they belong to: the
 * parent document id, the buyer and the third part. As a commons-lang Pair, its left side is read
 * live from the extractor's id and its right side is the PairValue list. Pair's equality and
 * hashing therefore follow those two and ignore the context fields. The name, value transcoder,
 * remove-spaces flag and null index info all delegate to the extractor, so the extractor must be
 * non-null before any of them is called.
 */
package com.drarotro.easycapture.core.model.docData;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.AValueTranscoder;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * La classe DocIndexes a pour but de contenir les index trouvés
 */
public class DocIndexes extends Pair<String, List<PairValue>> {
	private List<PairValue>				indexes;
	private DocIndexExtractorImpl		extractor;
	private String						parentID;
	private Buyer						buyer;
	private ThirdPart					thirdPart;

	public DocIndexes(final List<PairValue> indexes, final DocIndexExtractorImpl pExtractor, final String pParentDocID, final Buyer pBuyer, final ThirdPart pThirdPart) {
		super();
		this.indexes	= indexes;
		this.extractor	= pExtractor;
		this.parentID	= pParentDocID;
		this.buyer		= pBuyer;
		this.thirdPart	= pThirdPart;
	}

	@Override
	public String getLeft() {
		return extractor.getId();
	}

	@Override
	public List<PairValue> getRight() {
		return indexes;
	}

	/**
	 * Appends to the current list in place, so that list must be non-null and mutable; a list
	 * passed to setValue is shared with its caller.
	 */
	public void addIndexes(final List<PairValue> pVl) {
		indexes.addAll(pVl);
	}

	@Override
	public List<PairValue> setValue(final List<PairValue> value) {
		indexes = value;
		return indexes;
	}

	public String getId() {
		return extractor.getId();
	}

	public List<PairValue> getIndexes() {
		return getRight();
	}

	/**
	 * Copies into a fresh ArrayList, so later changes to the argument do not reach this object; a
	 * null argument leaves the current list untouched.
	 */
	public void setIndexes(final List<PairValue> pIndexes) {
		if (pIndexes != null) {
			indexes = new ArrayList<>();
			indexes.addAll(pIndexes);
		}
	}

	public AValueTranscoder getValueTranscoder() {
		return extractor.getValueTranscoder();
	}
	
	public  boolean getRemoveSpaces() {
		return extractor.getRemoveSpaces();
	}
	
	public String getName() {
		return extractor.getDocIndexName();
	}

	/**
	 * When the extractor asks for it, trims the ends and then deletes every remaining plain space,
	 * so " FR 12 34 " becomes "FR1234"; tabs inside the text stay.
	 */
	public String applyRemoveSpaces(String currentValue) {
		if (getRemoveSpaces()) {
			return currentValue.trim().replaceAll(" ", "");
		} else return currentValue;
	}



	public DocumentIndexInfo buildNullIndexInfo() {
		return getExtractor().buildIndexInfo();
	}

	public DocIndexExtractorImpl getExtractor() {
		return extractor;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public Buyer getBuyer() {
		return buyer;
	}

	public void setBuyer(Buyer buyer) {
		this.buyer = buyer;
	}

	public ThirdPart getThirdPart() {
		return thirdPart;
	}

	public void setThirdPart(ThirdPart thirdPart) {
		this.thirdPart = thirdPart;
	}

	/**
	 * Returns false for both a null list and an empty list.
	 */
	public boolean hasIndex() {
		return indexes != null && !indexes.isEmpty();
	}
}
