/*
 * Defines a grouped extractor that adds a maximum iteration count to the shared group behaviour
 * and marks itself with its own discriminator, DocIndexExtractorSimpleGroup. The count can be set
 * through the constructor, copied from another group of the same class, or changed by a
 * CHANGE_GROUP_MAX_ITERATION_NUMBER message, which is handled only after the parent classes have
 * declined the message.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import java.util.List;
import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator (key = "type", value = DocIndexExtractorSimpleGroup.TYPE)
public class DocIndexExtractorSimpleGroup extends DocIndexGroupedExtractor
{

	public final static String TYPE = "DocIndexExtractorSimpleGroup";
	public final static String SUFFIX_MULTIPLY_VALUES = "_MULTI";
	public final static String SUFFIX_SUM_NUMERIC_VALUES = "_SUM";
	
	// This stays 0 when the no-argument constructor is used, until a setter, a copy or an update
	// message changes it.
	private int maxIterationNumber;

	public DocIndexExtractorSimpleGroup(final String id, final String docIndexName, final boolean isActivated, boolean isMandatory, final DocIndexType docIndexType, final boolean isCaptured, final List<SimpleDocIndexExtractor> pDocIndexExtractors,
			final int maxIterationNumber)
	{
		super (id, docIndexName, isActivated, isMandatory, docIndexType, isCaptured, pDocIndexExtractors, TYPE);
		this.maxIterationNumber = maxIterationNumber;
	}
	
	public DocIndexExtractorSimpleGroup(final DocIndexExtractorSimpleGroup pGroup)
	{
		// The copy constructor reads maxIterationNumber straight from the field and takes the
		// extractor list as getDocIndexExtractors returns it.
		this (pGroup.getId(), pGroup.getDocIndexName(), 	pGroup.getIsActivated(), pGroup.IsMandatory(), pGroup.getDocIndexType(), pGroup.IsCaptured(), pGroup.getDocIndexExtractors(), pGroup.maxIterationNumber);
	}
	
	public DocIndexExtractorSimpleGroup()
	{
		super (TYPE);
	}
	
	public int getMaxIterationNumber()
	{
		return maxIterationNumber;
	}

	public void setMaxIterationNumber(final int maxIterationNumber)
	{
		this.maxIterationNumber = maxIterationNumber;
	}

	@Override
	public void updateFromOtherExtractor(final DocIndexExtractor pOther)
	{
		// An extractor of another class is ignored completely, so not even the base fields are
		// copied from it.
		if (pOther instanceof DocIndexExtractorSimpleGroup)
		{
			final DocIndexExtractorSimpleGroup other = (DocIndexExtractorSimpleGroup) pOther;
			this.maxIterationNumber = other.maxIterationNumber;
			super.updateFromOtherExtractor(other);
		}
	}
	
	@Override
	protected boolean updateMe(final IndexUpdateMessage pMessage, DocIndexGroupedExtractor parent)
	{
		if (super.updateMe(pMessage, parent))
			return true;
		
		if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_GROUP_MAX_ITERATION_NUMBER, Integer.class))
		{
			// The int is boxed for the comparison, so if the current value is 5 and the message
			// carries Integer 5, the result is false and nothing changes.
			if (Objects.equals(this.maxIterationNumber, pMessage.value))
				return false;
			
			this.maxIterationNumber = (Integer) pMessage.value;
			return true;
		}
		
		return false;
	}

}
