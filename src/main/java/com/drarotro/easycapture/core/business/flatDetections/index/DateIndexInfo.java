/*
 * Stores a date index whose text is parsed by DateUtil without a known format and written back
 * through DateUtil.format. Its DMS update differs from the base one. The incoming text is parsed
 * with the DMS date format from the host configuration and compared with the current date by day
 * only. When the day differs, the value is copied and its text rewritten. Lock and unit are then
 * set in every case except a null context.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.context.configuration.output.HostConfigurationOutputDMS;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.module.smartengine.model.indexinfo.single.OBIndexInfoSource;

import java.util.Date;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.joda.time.DateTimeComparator;

@BsonDiscriminator(key = "type", value="DateIndexInfo")
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type"
)
public class DateIndexInfo extends DocumentIndexInfo<Date> {
	/**
	 * Matches the BSON discriminator value and is passed as the type by each constructor.
	 */
	public static final String TYPE="DateIndexInfo";

    public DateIndexInfo(
            // IndexInfo
            String                pId,
            int                   pIndexPageNum,
            String                pName,
            int                   pNumPage,
            DetectionUnitSource   pMarker,

            DetectionUnitSource   pValue,
            DocIndexType          pIndexType,
            boolean	              pLock,
            OBIndexInfoSource     pSource
    ) {
        super(
                // IndexInfo
                pId,
                pIndexPageNum,
                pName,
                pNumPage,
                pMarker,
                pValue,
                pIndexType,

                // DocumentIndexinfo
                pSource,
                pLock,
                TYPE
        );
    }

    /**
     * Short form: page and unit 0, no name or marker, DATE type, unlocked, source DOCUMENT.
     */
    public DateIndexInfo(
			String 			            pId,
			DetectionUnitSource 		pValue
	) {
		this (
				pId,
				0,
				null,
				0,
				null,

				pValue,
				DocIndexType.DATE,
				false,
				OBIndexInfoSource.DOCUMENT
		);
	}

    public DateIndexInfo() {
        super(TYPE);
    }

	@Override
    protected Date transformFormattedValue(String valueP) {
        // Any format DateUtil can recognise is accepted here, unlike the single fixed pattern
        // applied to DMS text below.
        return DateUtil.formatStringToDateUnknownFormat(valueP);
    }

	@Override
    protected String changeTextValue(Date date, HostConfiguration hostConfiguration) {
        return DateUtil.format(date, true);
    }

    @Override
    public DocumentIndexInfo<Date> cloneIndex() {
        return new DateIndexInfo(
                getId(),
                getIdUnit(),
                getName(),
                getNumPage(),
                getMarker(),

                getValueCopy(),
                getDocIndexType(),
                getLockValue(),
                getSource()
        );
    }

	@JsonIgnore
	@Override
	public boolean isDMSBaseValue(HostConfiguration pHostConfiguration) {
		return getFormattedValue(pHostConfiguration)==null;
	}

	@Override
	public void changeIndexInfoPropertiesFromDMS(String pValue, int pIdUnit, HostContext pHostContext, boolean pLock, SimpleDocIndexExtractor pSimpleDocIndexExtractor) {
		// A null context changes nothing, not even lock or unit.
		if (pHostContext == null) return;

		if (getValue()==null) {
			// With no value yet, the DMS text is kept as it arrived, without being parsed with the
			// DMS format.
			setValue(new DetectionUnitSource(pValue));
		} else {
			// Default DMS date pattern, used when the host configuration, its outputs, the DMS
			// output or its format is missing.
			String	lDateFormatDMSToCapture = "yyyy-MM-dd";
			//get the date format used by the DMS
			HostConfiguration lHostConfiguration = pHostContext.getHostConfiguration();
			if (lHostConfiguration != null && lHostConfiguration.getHostConfigurationOutputs() != null && lHostConfiguration.getHostConfigurationOutputs().getHostConfigurationOutput(HostConfigurationOutputDMS.class) != null && lHostConfiguration.getHostConfigurationOutputs().getHostConfigurationOutput(HostConfigurationOutputDMS.class).getDateFormatDMSToCapture() != null) {
				lDateFormatDMSToCapture = lHostConfiguration.getHostConfigurationOutputs().getHostConfigurationOutput(HostConfigurationOutputDMS.class).getDateFormatDMSToCapture();
			}

			Date lOtherValue = DateUtil.formatStringToDate(pValue, lDateFormatDMSToCapture);
			// The date-only comparator ignores time of day, so a DMS date on the same day as the
			// current one leaves the text untouched. getFormattedValue parses and formats the
			// current text if that has not happened since the last setValue.
			if (DateTimeComparator.getDateOnlyInstance().compare(lOtherValue, getFormattedValue(lHostConfiguration)) != 0) {
				// The text is rewritten in capture format, not in the DMS format it arrived in. A
				// copy changes, so any other holder of the same value object keeps its text.
				setValue(new DetectionUnitSource(getValue()));
				getValue().updateTextFromDMS(DateUtil.format(lOtherValue, false));
			}
		}

		// Lock and unit are updated whether or not the text changed.
		setLockValue(pLock);
		setIdUnit(pIdUnit);
	}
}
