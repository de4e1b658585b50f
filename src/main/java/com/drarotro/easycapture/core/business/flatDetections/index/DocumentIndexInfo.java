package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.module.smartengine.model.indexinfo.single.OBIndexInfoSource;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Abstract base for typed indexes: it keeps the detected text and lazily caches its parsed form of
 * type T.
 */
@BsonDiscriminator(key = "type", value="DocumentIndexInfo")
@JsonTypeInfo(
	    use = JsonTypeInfo.Id.NAME,
	    property = "type"
	)
public abstract class DocumentIndexInfo<T> extends IndexInfo {
	public static final String      TYPE="DocumentIndexInfo";
	private DetectionUnitSource 	marker; 			// zone de détection du marker
	private DetectionUnitSource 	value;  			// texte extrait de zone de la donnée liée au marker
	private OBIndexInfoSource		source;				// source of the index (metadata)

	@JsonIgnore
	private T formattedValue; // value parsed from the text

	/**
	 * Cleared by setValue and by DMS updates, so the next getFormattedValue parses the text again.
	 */
	@JsonIgnore
	private boolean formattedValueisFormatted; // ensure that the output is formatted

	    public DocumentIndexInfo(
	    String                pId,
	    int                   pIndexPageNum,
	    String                pName,
	    int                   pNumPage,
	    DetectionUnitSource   pMarker,

	    DetectionUnitSource   pValue,
	    DocIndexType          pIndexType,
	    OBIndexInfoSource     pSource,
	    boolean					pLock,
	    String			pType

	) {
		super(pId, pIndexPageNum, pName, pNumPage, pIndexType, pLock, pType);
		marker= pMarker;
		setValue(pValue);
		source= pSource;
	}

	public DocumentIndexInfo(String type) {
		super(type);
	}

	public DocumentIndexInfo() {
		this(TYPE);
	}

	@Override
	public void formatIndex(HostConfiguration hostConfiguration) {
		// Called for its side effect: formatting also rewrites the text into its normalized form.
		getFormattedValue(hostConfiguration);
	}


	// return the vatrate given for the detection unit gived as parameter.
	// returns -1 if none is found or it cannot be parsed
	public static double getVatRateFromList(List<DocumentIndexInfo> indexes, int idUnit) {
		if (indexes == null) {
			return -1;
		}

		// Only the first VAT_RATE_INDEX entry for this unit counts; a unit id of -1 never matches.
		DocumentIndexInfo vatRateIndexInfo = indexes
				.stream()
				.filter(ind -> (ind.getId().equals("VAT_RATE_INDEX") && ind.getIdUnit() != -1 && ind.getIdUnit() == idUnit))
				.findFirst()
				.orElse(null);

		if (vatRateIndexInfo != null && vatRateIndexInfo.getValue() != null) {
			// value is computed as a double
			double resultValue;
			try {
				// A null text reaching parseDouble raises NullPointerException, which is not
				// caught here.
				resultValue = Double.parseDouble(DataUtil.parseStringAmount(vatRateIndexInfo.getValue().getText()));
			} catch (NumberFormatException exc) {
				resultValue = -1;
			}
			return resultValue;
		}
		return -1;
	}

	public OBIndexInfoSource getSource() {
		return source;
	}

    /***
     * indicate if the value has been deduced from VAT computation
     * @return true if deduced
     */
	@JsonIgnore // not stored
    public boolean isDeduced() {
        return OBIndexInfoSource.DEDUCED.equals(source);
    }

	public void setSource(OBIndexInfoSource source) {
		this.source = source;
	}

	public DetectionUnitSource getMarker() {
		return marker;
	}

	public void setMarker(DetectionUnitSource pMarker) {
		marker = pMarker;
	}

	public DetectionUnitSource getValue() {
		return value;
	}

	/**
	 * A copy of the value (null stays null), so a clone does not share it with this index.
	 */
	protected DetectionUnitSource getValueCopy() {
		return value == null ? null : new DetectionUnitSource(value);
	}

	/**
	 * Any new value invalidates the cached parsed value.
	 */
	public void setValue(DetectionUnitSource pValue) {
		value = pValue;
		formattedValueisFormatted= false;
	}

	@BsonIgnore
	public T getFormattedValue(HostConfiguration hostConfiguration) {
		if (!formattedValueisFormatted) {
			formatValue(hostConfiguration);
		}
		return formattedValue;
	}

	/**
	 * Formatting rewrites value's text in place, so the stored text becomes the normalized text of
	 * the parsed value.
	 */
	public void formatValue(HostConfiguration hostConfiguration) {
		if (value!=null && value.getText()!=null) {
			formattedValue= transformFormattedValue(value.getText());
			// When parsing fails, the text becomes whatever changeTextValue returns for null; the
			// default is "".
			value.setText(changeTextValue(formattedValue, hostConfiguration));
		} else {
			formattedValue= null;
		}
		formattedValueisFormatted= true;
	}

	protected abstract T transformFormattedValue(String value);

	protected String changeTextValue(T valueP, HostConfiguration hostConfiguration) {
		if (valueP != null) {
			return valueP.toString();
		} else {
			return "";
		}
	}

	public abstract DocumentIndexInfo cloneIndex();

	/**
	 * return true if the value or its text is missing or empty
	 * @return true or false
	 */
	public boolean valueEmpty() {
		return getValue() == null || getValue().getText() == null || getValue().getText().isEmpty();
	}

	public void trimValue(){
		if (value == null) {
			return;
		}
		value.trimValue();
	}

	@Override
	public String toString() {
		if (value==null) {
			return "";
		}

		return
			"IndexInfo{" +
			"id=" + getId() +
			"value=" + value.getText() +
			"(Deduced=" + isDeduced() + ")" +
			"}";
	}

	public void fillTextPropositionByCapture() {
		// no touch index if lock is true
		if (value != null && !getLockValue()) {
			value.fillTextPropositionByCapture();
		}
	}


	@JsonIgnore
	public abstract boolean isDMSBaseValue(
		HostConfiguration hostConfiguration
	);

	/**
	 * Two indexes with no parsed value are never the same, even when both are empty.
	 */
	public boolean isSameIndex(DocumentIndexInfo pOther, HostConfiguration pHostConfiguration) {
		return	pOther != null
				&& pOther.getLockValue() == getLockValue()
				&& pOther.getId().equals(getId())
				&& getFormattedValue(pHostConfiguration)!=null
				&& getFormattedValue(pHostConfiguration).equals(pOther.getFormattedValue(pHostConfiguration));
	}


	public void changeIndexInfoPropertiesFromDMS(String pValue, int pIdUnit, HostContext pHostContext, boolean pLock, SimpleDocIndexExtractor pSimpleDocIndexExtractor) {
		// Without a host context nothing changes, not even the lock or the unit id.
		if (pHostContext == null) return;

		if (getValue()==null) {
			setValue(new DetectionUnitSource(pValue));
		} else {
			T lOtherValue= transformFormattedValue(pValue);
			// An unparseable DMS value always overwrites the text, so invalid input is not
			// silently dropped.
			if (lOtherValue==null || !lOtherValue.equals(getFormattedValue(pHostContext.getHostConfiguration()))) {
				// A copy changes, so any other holder of the same value object keeps its text.
				setValue(new DetectionUnitSource(getValue()));
				getValue().updateTextFromDMS(pValue);
				formattedValueisFormatted= false;
			}
		}
		setLockValue(pLock);
		setIdUnit(pIdUnit);
	}


	public boolean hasMandatoryValue() {
		if (getValue()==null) {
			return false;
		}
		String indexValue = getValue().getText();
		return (indexValue!=null && !indexValue.isEmpty());
	}

	@JsonIgnore
	@BsonIgnore
	public String getResultValue() {
	    return getValue()!=null && getValue().getText()!=null? getValue().getText(): "";
	}
}
