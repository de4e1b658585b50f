/*
 * Abstract base for value transcoders: it holds a default value, two flags and a type name that
 * are saved through both Jackson and the BSON POJO codec. The stored "type" decides which subclass
 * is rebuilt on read. The transport list is kept only at runtime. Until setTranscodTransports is
 * called, the lookup methods return empty lists or false. Once it is set, they search the same
 * list for overrides that match an index, for overrides that carry a ventilation grid, or for the
 * grids that belong to one transcoded value.
 */
package com.drarotro.easycapture.core.business.document.builder.transcoder.override;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodTransport;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ValueTranscoder;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.IOBRecordableTypedObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * The same "type" key is both the BSON discriminator and the existing Jackson property, so the
 * value held in the type field must equal one of the subtype names listed below.
 */
@BsonDiscriminator(
		key = "type"
)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
		@JsonSubTypes.Type(value = ArticleValueTranscoder.class, name = ArticleValueTranscoder.TYPE),
		@JsonSubTypes.Type(value = ValueTranscoder.class, name = "ValueTranscoder")
})
public abstract class AValueTranscoder implements IOBRecordableTypedObject {
	private String defaultValue;
	private boolean activateEqualValuesIndexSection=false;
	private boolean allowFreeValue=true;
	private String type;
	// Neither serializer stores this list, so after a load it is null until it is set again.
	@JsonIgnore
	@BsonIgnore
	private List<TranscodTransport> transcodTransports;

	public AValueTranscoder(String defaultValue, boolean activateEqualValuesIndexSection, boolean allowFreeValue,String pType) {
		this.defaultValue = defaultValue;
		this.activateEqualValuesIndexSection = activateEqualValuesIndexSection;
		this.allowFreeValue = allowFreeValue;
		this.type=pType;
	}
	// Leaves defaultValue null and the two flags at their field defaults, false and true.
	public AValueTranscoder(String pType){
		type=pType;
	}
	@JsonIgnore
	@BsonIgnore
	public List<TranscodTransport> getTranscodTransports() {
		return transcodTransports;
	}

	@JsonIgnore
	@BsonIgnore
	public void setTranscodTransports(List<TranscodTransport> transcodTransports) {
		this.transcodTransports = transcodTransports;
	}

	public boolean getActivateEqualValuesIndexSection() {
		return activateEqualValuesIndexSection;
	}

    public void setActivateEqualValuesIndexSection(boolean activateEqualValuesIndexSection) {
        this.activateEqualValuesIndexSection = activateEqualValuesIndexSection;
    }

	public boolean getAllowFreeValue() {
		return allowFreeValue;
	}

    public void setAllowFreeValue(boolean allowFreeValue) {
        this.allowFreeValue = allowFreeValue;
    }

	public String getDefaultValue() {
		return defaultValue;
	}

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
	}

	// Builds a new list in transport order each call and skips transports that have no override;
	// there is no de-duplication, so an override shared by two transports is added twice.
	public List<OverrideTranscodValue> getOverrideTranscodValueFromIndex(DocumentIndexInfo pInfo) {
		List<OverrideTranscodValue> transcodValuesList = new ArrayList<>();
		if (transcodTransports == null) {
			return transcodValuesList;
		}
		for (TranscodTransport transcod : transcodTransports) {
			if (transcod.getOverrideTranscodValue() != null && transcod.getOverrideTranscodValue().match(pInfo)) {
				transcodValuesList.add(transcod.getOverrideTranscodValue());
			}
		}
		return transcodValuesList;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type=type;
	}

	@JsonIgnore
	@BsonIgnore
	public boolean containVentilateGrid(){
		// A null transport list means there is nothing to search, so the answer is false rather
		// than an exception.
		if(transcodTransports==null)
			return false;
		return transcodTransports.stream().anyMatch(t->t.getOverrideTranscodValue()!=null && t.getOverrideTranscodValue().getGrid()!=null);
	}

	@JsonIgnore
	public List<AVentilateGrid> getVentilateGrid(String pValue) {
		if(transcodTransports==null || pValue==null)
			return new ArrayList<>();
		// The match ignores case, so "abc" selects a transcoded value "ABC". A transport whose
		// transcoding loops on all values is kept whatever pValue is, which also stops the
		// fallback below from running.
		List<TranscodTransport> transcod = transcodTransports.stream().filter(t->t.getTranscodValue()!=null && t.getTranscodValue().getTranscodedValue()!=null  && (t.getTranscodValue().getTranscodedValue().equalsIgnoreCase(pValue) || t.getTranscodValue().loopOnAllValue())).collect(Collectors.toList());
		// no direct match: fall back on the "other values" transcodings
		if(transcod.isEmpty()) transcod = transcodTransports.stream().filter(t->t.getTranscodValue()!=null && t.getTranscodValue().getTranscodedValue()!=null && t.getTranscodValue().loopOnOther() ).collect(Collectors.toList());
		// Transports that were kept but lack an override or a grid add nothing, so the result can
		// be empty even when a transcoding matched.
		return transcod.stream().filter(t->t!=null && t.getOverrideTranscodValue()!=null && t.getOverrideTranscodValue().getGrid()!=null).map(t -> t.getOverrideTranscodValue().getGrid()).collect(Collectors.toList());
	}
}
