package com.drarotro.easycapture.core.dao.template.transcod;

import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideTranscodValue;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

import java.util.List;

/**
 * Interface for the DAO to access the overrideTranscodValue in the mongoDB
 *
 */
public interface OverrideTranscodValueDAO extends IGenericMongoDAO<OverrideTranscodValue> {

	/**
	 * Get transcod override values for a parent template and a transcod source in a transcod system
	 * @param parentTemplate parent template
	 * @param source transcod source
	 * @param transcodSystemID transcod system ID
	 * @param offset start index of the list
	 * @param limit end index of the list
	 * @return iterable of OverrideTranscodValue
	 */
	Iterable<OverrideTranscodValue> getOverrrideTranscodValues(
			String parentTemplate, String source, String transcodSystemID, int offset, int limit);

	/**
	 * Get OverrideTranscodValue which is override by the transcod defined with the parent template, source, and override value specify
	 * @param parentTemplate parent template
	 * @param source transcod source
	 * @param transcodSystemID transcod system ID
	 * @param overrideName override Value
	 * @return the matching OverrideTranscodValue
	 */
	public OverrideTranscodValue getOverrrideTranscodValue(
			String parentTemplate, String source,
			String transcodSystemID, String overrideName);
	
	/**
	 * Remove all OverrideTranscodValue which is override by the transcod defined with the parent template, transcod source and transcod system. attribute specify
	 * @param parentTemplate parent template
	 * @param source transcod source
	 * @param transcodSystemID transcod system ID
	 * @param overrideName override Value
	 */
	public void removeByParentTemplateAndSource(final String parentTemplate,
			final String source, final String transcodSystemID,
			String overrideName);

	/**
	 * Remove all OverrideTranscodValue which is override by the transcod define by parentTemplate, sources, transcodSystemID defined in attributes
	 * @param parentTemplate parent template
	 * @param sources transcod sources
	 * @param attributes transcod system ID
	 */
	void removeByParentTemplateAndSource(final String parentTemplate,
			final Iterable<String> sources, final String attributes);

	/**
	 * remove all OverrideTranscodValue which are override by a transcod during its delete  
	 * @param parentTemplate parent template
	 * @param source transcod source
	 */
	public void removeByParentTemplateAndSource(String parentTemplate,
			String source);

	/**
	 * Remove OverrideTranscodValue which are override by transcod that don't exist 
	 */
	public void removeUnusedOverrideTranscods();

	/**
	 * Delete orphan OverrideTranscodValue
	 * @param ids IDs used to identify the orphans
	 * @return result of the deletion
	 */
	long deleteOrphan(List<String> ids);

}
