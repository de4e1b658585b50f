/*
 * A regex-based extractor that also carries the index type given to its output, stored under the
 * BSON discriminator value held in TYPE. Update messages go to the parent first and only then to
 * the output-type check. The regex manager falls back to a preset barcode set when none is
 * configured.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.business.document.helper.regex.RegexPatternPreConf;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = ElementExtractorBarcode.TYPE)
public class ElementExtractorBarcode extends AElementExtractorRegex {

	public static final String TYPE = "ElementExtractorBarcode";
	
	/**
	 * Defaults to BARCODE, which the no-argument constructor keeps; the full constructor
	 * overwrites it, even with null.
	 */
	private DocIndexType outputType = DocIndexType.BARCODE;

	public ElementExtractorBarcode(String pName, OBRegexManager pRegexManager, ZoneExtractorInfo pZoneExtractorInfo, DocIndexType pOutputType) {
		super(pName, pRegexManager, pZoneExtractorInfo, ElementExtractorBarcode.TYPE);
		outputType = pOutputType;
	}
	public ElementExtractorBarcode() {
		super(ElementExtractorBarcode.TYPE);
	}
	
	@Override
	public boolean updateMe(IndexUpdateMessage pMessage) {
		
		// A message the parent consumes never reaches the output-type check below.
		if(super.updateMe(pMessage)) {
			return true;
		}
		if(pMessage.isAbout(IndexUpdateMessageKey.CHANGE_OUTPUT_TYPE, DocIndexType.class)) {
			// Assigns and reports a change even when the new type equals the current one.
			outputType=(DocIndexType) pMessage.value;
			return true;
		}
		return false;
	}
	
	@Override
	public OBRegexManager getRegexManager() {
		OBRegexManager regexManager = super.getRegexManager();
		// A null manager, a null list and an empty list all fall back to the preset, while the
		// stored manager stays unchanged.
		if(regexManager == null || regexManager.getRegexList() == null || regexManager.getRegexList().isEmpty()) {
		    regexManager = RegexPatternPreConf.BARCODE_FORMAT_REGEXPS;
		}
		return regexManager;
	}
	
	public DocIndexType getOutputType() {
		return outputType;
	}
	public void setOutputType(DocIndexType outputType) {
		this.outputType = outputType;
	}
}
