/*
 * Keeps a DMS user or group access as an index. The chosen access lives in its own field, and
 * getFormattedValue returns it, so reads do not use the base class's lazy parsing of the value
 * text. Text from a DMS becomes an access through ARawDMSAccessFactory, and an access is written
 * back as text through its toDMSFormat. When the DMS sends a value, the base class first updates
 * text, lock and unit. Then, for a user/group extractor with a DMS context, the selection is
 * rebuilt from the DMS access of that extractor's configuration.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.business.document.builder.DocIndexDMSUserGroup;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.output.dms.usergroup.ARawDMSAccess;
import com.drarotro.easycapture.core.model.output.dms.usergroup.ARawDMSAccessFactory;
import com.drarotro.module.smartengine.model.indexinfo.single.OBIndexInfoSource;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key = "type", value="DMSUserGroupIndexInfo")
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type"
)
public class DMSUserGroupIndexInfo extends DocumentIndexInfo<ARawDMSAccess> {
	/**
	 * Matches the BSON discriminator value and the simple class name that Jackson's NAME type id
	 * uses by default; the public constructors pass it as the type.
	 */
	public static final String TYPE="DMSUserGroupIndexInfo";

    /**
     * The access currently chosen for this index; null means none, which makes isDMSBaseValue true
     * and the result value empty.
     */
    private ARawDMSAccess selectedRawDMSAccess;
    
    /**
     * Takes the type so that a subclass can pass its own discriminator; the selected access is
     * stored as given.
     */
    protected DMSUserGroupIndexInfo(
            // IndexInfo
            String                pId,
            int                   pIndexPageNum,
            String                pName,
            int                   pNumPage,
            DetectionUnitSource   pMarker,

            DetectionUnitSource   pValue,
            DocIndexType          pIndexType,
            boolean	          pLock,
            OBIndexInfoSource     pSource,
            String                pType,

            // outputs
            ARawDMSAccess         pSelectedRawDMSAccess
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
                pType
        );
        
        selectedRawDMSAccess= pSelectedRawDMSAccess;
    }

    public DMSUserGroupIndexInfo(
            // IndexInfo
            String 			            pId,
            int          				pIndexPageNum,
            String 				        pName,
            int                         pNumPage,
            DetectionUnitSource 		pMarker,

            DetectionUnitSource 		pValue,
            DocIndexType 				pIndexType,
            boolean 					pLock,
            OBIndexInfoSource           pSource,

            ARawDMSAccess               pSelectedRawDMSAccess
    ) {
        this (
                pId,
                pIndexPageNum,
                pName,
                pNumPage,
                pMarker,

                pValue,
                pIndexType,
                pLock,
                pSource,
                TYPE,

                pSelectedRawDMSAccess
        );
    }
    
    /**
     * Short form for an index built from a value alone: page and unit 0, no name or marker,
     * VARCHAR, unlocked, source NONE.
     */
    public DMSUserGroupIndexInfo(
            // IndexInfo
            String 			            pId,
            DetectionUnitSource 		pValue,
            ARawDMSAccess               pSelectedRawDMSAccess
    ) {
        this (
                pId,
                0,
                null,
                0,
                null,

                pValue,
                DocIndexType.VARCHAR,
                false,
                OBIndexInfoSource.NONE,

                pSelectedRawDMSAccess
        );
    }
    
    /**
     * Creates an index with only its type set; the selected access stays null.
     */
    protected DMSUserGroupIndexInfo(String type) {
        super(type);
    }
    
    public DMSUserGroupIndexInfo() {
        this(TYPE);
    }


	/**
	 * Used by the base class when text must become an access, for example to compare a DMS value
	 * with the current selection; null text gives null without calling the factory.
	 */
	@Override
	protected ARawDMSAccess transformFormattedValue(String valueP) {
		return valueP!=null? ARawDMSAccessFactory.create(valueP): null;
	}
    
	/**
	 * Returns null, not the base class's empty string, when there is no access, so formatting text
	 * for a missing access leaves the text null.
	 */
	@Override
	protected String changeTextValue(ARawDMSAccess valueP, HostConfiguration hostConfiguration) {
		if (valueP != null) {
			return valueP.toDMSFormat();
		} else {
			return null;
		}
	}

	/**
	 * The value is copied through getValueCopy, while the clone holds the same selected access
	 * object as this index.
	 */
	@Override
	public DMSUserGroupIndexInfo cloneIndex() {
		return new DMSUserGroupIndexInfo(
				getId(),
				getIdUnit(),
				getName(),
				getNumPage(),
				getMarker(),

				getValueCopy(),
				getDocIndexType(),
				getLockValue(),
				getSource(),

				this.getSelectedRawDMSAccess());
	}

	@JsonIgnore
	@Override
	public boolean isDMSBaseValue(HostConfiguration pHostConfiguration) {
		// True exactly when no access is selected, since getFormattedValue returns the field.
		return getFormattedValue(pHostConfiguration)==null;
	}

	public ARawDMSAccess getSelectedRawDMSAccess() {
		return selectedRawDMSAccess;
	}

	public void setSelectedRawDMSAccess(ARawDMSAccess selectedRawDMSAccess) {
		this.selectedRawDMSAccess = selectedRawDMSAccess;
	}

	/**
	 * Bypasses the base cache: the host configuration is ignored and the stored selection is
	 * returned as it is, so setValue does not change what this returns.
	 */
	@Override
	public ARawDMSAccess getFormattedValue(HostConfiguration hostConfiguration) {
		return selectedRawDMSAccess;
	}

	@JsonIgnore
	@BsonIgnore
	public String toDMSFormat() {
		// Empty string when no access is selected.
		return selectedRawDMSAccess != null ? selectedRawDMSAccess.toDMSFormat() : "";
	}

	@Override
	@JsonIgnore
	@BsonIgnore
	public String getResultValue() {
		// Uses the access name rather than the value text; empty when there is no access or it has
		// no name.
		return getSelectedRawDMSAccess()!= null && getSelectedRawDMSAccess().getName()!= null?getSelectedRawDMSAccess().getName():"";
	}
	
    /**
	 * Updates the index from a DMS value and, for a DMS user/group extractor, selects the matching DMS access.
	 * @param pValue                the value (text) of such index we search to link to capture index
	 */
	@Override
	public void changeIndexInfoPropertiesFromDMS(String pValue, int pIndexPageNum, HostContext pHostContext, boolean pLock, SimpleDocIndexExtractor pSimpleDocIndexExtractor) {
		// Runs first so text, lock and unit follow the base rules; the base returns early for a
		// null context, and the check below also skips the selection in that case.
		super.changeIndexInfoPropertiesFromDMS(pValue, pIndexPageNum, pHostContext, pLock, pSimpleDocIndexExtractor);
		if (pHostContext != null && pHostContext.getDmsContext() != null) {
			// Only a user/group extractor names which DMS access configuration to look up; for any
			// other extractor the previous selection is kept.
			if (pSimpleDocIndexExtractor instanceof DocIndexDMSUserGroup dmsUserGroupExt) {
				setSelectedRawDMSAccess(ARawDMSAccessFactory.create(pValue, pHostContext.getDmsContext().getDmsAccess(dmsUserGroupExt.getDmsUserGroupConfig())));
			}
		}
	}
}
