package com.drarotro.easycapture.core.dao.template.transcod;

import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValue;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

import java.util.List;

/**
 * Interface for the DAO to access the transcodValue in the mongoDB
 */
public interface TranscodValueDAO extends IGenericMongoDAO<TranscodValue> {

	/**
	 * Get transcod value for a parent template and a source in a transcod system
	 * @param parentTemplate transcod parent template
	 * @param source transcod source
	 * @param transcodSystemID transcod system ID
	 * @param offset index of the start list
	 * @param limit index of the end of the list
	 * @return iterable of TranscodValue
	 */
	Iterable<TranscodValue> getTranscodValues(String parentTemplate,
			String source, String transcodSystemID, int offset, int limit);

	/**
	 * Remove all transcod values define with parent template and source in the transcodSystemID
	 * @param parentTemplate transcod parent template
	 * @param sources	list of transcod sources 
	 * @param transcodSystemID transcod system ID
	 */
	void removeByParentTemplateAndSource(final String parentTemplate,
			final Iterable<String> sources, final String transcodSystemID,
			String attributes);

	/**
	 * Remove all transcod values define with parent template and sources in the transcodSystemID
	 * @param parentTemplate transcod parent template
	 * @param sources	list of transcod sources 
	 * @param transcodSystemID transcod system ID
	 */
	void removeByParentTemplateAndSource(final String parentTemplate,
			final Iterable<String> sources, final String transcodSystemID);

	/**
	 * Remove during the delete of a transcod all transcod which refer this transcod
	 * @param parentTemplate transcod parent template
	 * @param source transcod source
	 */
	public void removeByParentTemplateAndSource(String parentTemplate,
			String source);

	/**
	 * Check if TranscodValue exist for a parent template and a transcod source in a transcod system
	 * @param sourceTranscodBean transcod source
	 * @param parentTemplateID transcod parent template ID
	 * @param transcodSystemID transcod system ID
	 */
	boolean isTranscodExist(String sourceTranscodBean, String parentTemplateID,
			String transcodSystemID);

	/**
	 * Get transcod for a parent template and a transcod source
	 * @param parentTemplate transcod parent template
	 * @param source transcod source
	 */
	Iterable<TranscodValue> getTranscodValues(String parentTemplate,
			String source);

	/**
	 * For a given transcod the transcod is share with another transcod source
	 * @param field transcod field
	 * @param source source name defined for the transcod
	 * @param sharedValues List of value share by the transcod
	 */
	public void addSharedSourceToTranscod(String field,String source,List<String> sharedValues);

	/**
	 * Remove transcod which don't exist 
	 */
	public void removeUnusedTranscods();

	/**
	 * Delete orphan TranscodValue
	 * @param ids IDs used to identify the orphans
	 * @return result of the deletion
	 */
	long deleteOrphan(List<String> ids);

}
