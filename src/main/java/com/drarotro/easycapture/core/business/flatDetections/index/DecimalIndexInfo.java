/*
 * Holds an amount index whose text DataUtil parses to a Double and which is written back through a
 * DecimalFormat pattern from the display configuration. It counts as a DMS base value when missing
 * or close enough to zero.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.module.smartengine.model.indexinfo.single.OBIndexInfoSource;

import java.text.DecimalFormat;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value="DecimalIndexInfo")
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type"
)
public class DecimalIndexInfo extends DocumentIndexInfo<Double> {
    /**
     * Matches the BSON discriminator value and is passed as the type by each constructor.
     */
    public static final String TYPE="DecimalIndexInfo";

    public DecimalIndexInfo(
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

    public DecimalIndexInfo() {
        super(TYPE);
    }

	@Override
    protected Double transformFormattedValue(String valueP) {
        return DataUtil.parseStringAmountToDouble(valueP);
    }

	@Override
    protected String changeTextValue(Double value, HostConfiguration hostConfiguration) {
        // A missing number becomes empty text, as in the base class.
        if (value == null) {
            return "";
        }
		try {
			String decimalFormat = "0.00"; // Valeur par défaut
			// Si la configuration existe et contient un format décimal, l'utiliser
			if (hostConfiguration != null
					&& hostConfiguration.getHostConfigurationDisplay() != null
					&& hostConfiguration.getHostConfigurationDisplay().getDisplayDecimal() != null) {
				decimalFormat = hostConfiguration.getHostConfigurationDisplay().getDisplayDecimal().getDecimalFormat();
			}

			// DecimalFormat uses the default locale's symbols, so with the default pattern 3.5
			// becomes 3.50 where the decimal separator is a point; the result then goes through
			// DataUtil.parseStringAmountWithSign.
			DecimalFormat df = new DecimalFormat(decimalFormat);
			return DataUtil.parseStringAmountWithSign(df.format(value));
		} catch (IllegalArgumentException e) {
			// A pattern that DecimalFormat rejects throws IllegalArgumentException, and the plain
			// Double text is used instead.
			return value.toString();
		}
    }

    @Override
    public DocumentIndexInfo<Double> cloneIndex() {
        return new DecimalIndexInfo(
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
		// Unparsable or missing text counts as a base value.
		if (getFormattedValue(pHostConfiguration)==null) {
			return true;
		}

		// Without display settings the gap is 0, so the number is passed to DataUtil.almostZero
		// with no tolerance.
		double decimalGap = 0d;
		if (pHostConfiguration != null
		        && pHostConfiguration.getHostConfigurationDisplay() != null
		        && pHostConfiguration.getHostConfigurationDisplay().getDisplayDecimal() != null) {
			decimalGap =  pHostConfiguration.getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap();
		}

		return DataUtil.almostZero(getFormattedValue(pHostConfiguration).doubleValue(), decimalGap);
	}
}
