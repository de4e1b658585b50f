/*
 * Base for templates that hold a list of index extractors. Some of these are grouped extractors
 * that contain simple extractors one level deep, and most lookups, filters and removals search
 * both the top level and each group's children. Changes arrive either through direct calls such as
 * updateIndex and addExtractors, or as messages read from an IndexUpdateLogList. UpdateMe
 * dispatches those messages by key and value type, and otherwise lets each extractor handle the
 * message. The extractors list may be null and is created on the first add.
 */
package com.drarotro.easycapture.core.template;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexConsistencyExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateLogList;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.services.scripting.IOBScriptOrchestratorObj;
import com.drarotro.easycapture.core.services.scripting.IOBScriptedObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

import play.libs.Json;

public abstract class GenericTemplate extends OBRecordableObject {

	/**
	 * May be null after the no-argument constructor. Most readers treat null as empty, but the two
	 * reset methods iterate the list directly and need it non-null.
	 */
	private List<DocIndexExtractor> extractors;
	private boolean isDefault;
	private int maxPageToInterpret;
	
	public GenericTemplate(ObjectId id, List<DocIndexExtractor> extractors,boolean isDefault,int maxPageToInterpret) {
		super(id);
		this.extractors = extractors;
		this.isDefault = isDefault;
		this.maxPageToInterpret = maxPageToInterpret;
	}
	
	public GenericTemplate() {
	}
	
	
	public int getMaxPageToInterpret() {
		return maxPageToInterpret;
	}

	public void setMaxPageToInterpret(int maxPageToInterpret) {
		this.maxPageToInterpret = maxPageToInterpret;
	}

	public List<DocIndexExtractor> getExtractors() {
		return extractors;
	}
	
	/**
	 * Filters only the top level; children inside a group are not checked here.
	 */
	@JsonIgnore
	@BsonIgnore
	public List<DocIndexExtractor> getActiveExtractors() {
		if (extractors == null) {
			return Collections.emptyList();
		} else {
			return extractors.stream().filter(DocIndexExtractor::getIsActivated).collect(Collectors.toList());
		}
	}

	
	
	public void setExtractors(List<DocIndexExtractor> extractors) {
		this.extractors = extractors;
	}
	
	/**
	 * Passing the base class makes any extractor type match, including children inside groups.
	 */
	public DocIndexExtractor getExtractorByID(String pID) {
		return getExtractorByIdByClass(pID, DocIndexExtractor.class);
	}
	
	//use filter and cast list
	public <T extends DocIndexExtractor> List<T> getExtractorByClass(Class<T> pClass){
		// Top level only: extractors nested in a group are never returned by this method.
		if (extractors != null) {
			return ListOperationUtils.filterAndCastList(extractors.stream(), pClass).collect(Collectors.toList());
		} else {
			return Collections.emptyList();
		}
	}
	
	/**
	 * Includes group children, but a child is reached only when its group is itself activated.
	 */
	public <T extends DocIndexExtractor> List<T> getActivatedByClass(Class<T> pClass) {
		return getAllExtractorByClassPriv(pClass, true);
	}
	
	@JsonIgnore
	@BsonIgnore
	public List<IOBScriptOrchestratorObj> getActivatedIndexOrchestrator() {
		// Script extractors come before consistency extractors in the result.
		List<IOBScriptOrchestratorObj> result = new ArrayList<IOBScriptOrchestratorObj>();
		result.addAll(getAllExtractorByClassPriv(DocIndexScriptExtractor.class, true));
		result.addAll(getAllExtractorByClassPriv(DocIndexConsistencyExtractor.class, true));
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends DocIndexExtractor> List<T> getAllExtractorByClassPriv(Class<T> pClass, boolean onlyActive) {
		// A group matching pClass is added first, then its matching children. With onlyActive, a
		// group must pass the activation check before its children are examined. Example: an
		// inactive group holding an active script extractor gives nothing for onlyActive true, but
		// gives the child for false.
		if ((extractors != null)&&(pClass != null)) {
			List<T> result = new ArrayList<T>();
			for (DocIndexExtractor extractor : extractors) {
				if ((!onlyActive)||(extractor.getIsActivated())) {
					if (pClass.isInstance(extractor)) {
						result.add((T)pClass.cast(extractor));
					}
					if ((extractor instanceof DocIndexGroupedExtractor)&&(((DocIndexGroupedExtractor)extractor).getDocIndexExtractors() != null)) {
						((DocIndexGroupedExtractor)extractor).getDocIndexExtractors().forEach( e -> {
							if ((!onlyActive)||(e.getIsActivated())) {
								if (pClass.isInstance(e)) {
									result.add((T)pClass.cast(e));
								}
							}
						});
					}
				}
			}
			return result;
		} else {
			return Collections.emptyList();
		}
	}
	
	
	/**
	 * A consistency extractor with this id takes priority and yields its script with the given
	 * name. Otherwise the result is the script extractor with that id, or null.
	 */
	public IOBScriptedObj getSriptByIndexIdAndName(String pIndexID, String pScriptName) {
		DocIndexConsistencyExtractor result = getExtractorByIdByClass(pIndexID, DocIndexConsistencyExtractor.class);
		if (result != null) {
			return result.getScriptByName(pScriptName);
		} else {
			return getExtractorByIdByClass(pIndexID, DocIndexScriptExtractor.class);
		}
	}
	
	@SuppressWarnings("unchecked")
	public <I extends DocIndexExtractor> I getExtractorByIdByClass(String pIndexID, Class<I> pClass) {		
		// Returns the first match in list order, and each top-level extractor is checked before
		// its own group's children. An id match of the wrong class does not stop the search.
		if ((extractors != null)&&(pClass != null)) {
			for (DocIndexExtractor extractor : extractors) {
				if ((extractor.getId().equals(pIndexID))&&(pClass.isInstance(extractor))) {
					return (I)pClass.cast(extractor);
				}
				if (extractor instanceof DocIndexGroupedExtractor) {
					SimpleDocIndexExtractor docIndexExtractor = ((DocIndexGroupedExtractor)extractor).getExtractorByID(pIndexID);
					// isInstance on null is false, so a group without that child id is passed
					// over.
					if (pClass.isInstance(docIndexExtractor)) {
						return (I)pClass.cast(docIndexExtractor);
					}
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
	public void resetCustomizedIndexZone() {
		
		for (DocIndexExtractor extractor : extractors) {
			extractor.resetCustomizedIndexZone();
		}
		
	}

	/**
	 * Stops after the first reset. At top level, ids are compared only for DocIndexExtractorImpl
	 * entries; other non-group kinds are skipped.
	 */
	public void resetOneCustomizedIndexZone(String pIndexID) {
		for (DocIndexExtractor extractor : extractors) {
			if (extractor instanceof DocIndexExtractorImpl) {
				if (extractor.getId().equals(pIndexID)) {
					extractor.resetCustomizedIndexZone();
					break;
				}
			} else if (extractor instanceof DocIndexGroupedExtractor) {
				SimpleDocIndexExtractor docIndexExtractor = ((DocIndexGroupedExtractor)extractor).getExtractorByID(pIndexID);
				if (docIndexExtractor != null) {
					docIndexExtractor.resetCustomizedIndexZone();
					break;
				}
			}
		}
	}

	public boolean getIsDefault() {
		return isDefault;
	}
		
	public void setIsDefault(boolean aDefault) {
		isDefault = aDefault;
	}
	
	
	/**
	 * Only the page limit is copied; isDefault and the extractors stay unchanged.
	 */
	public void updateGeneralInfos(GenericTemplate pTemplate) {
		if (pTemplate == null) {
			return;
		}
		this.maxPageToInterpret = pTemplate.maxPageToInterpret;
	
	}
	
	
	/**
	 * Extractors with a null or empty id are ignored. When the class is the same, the existing
	 * extractor is updated in place and keeps its position. Otherwise the old one is removed
	 * everywhere. The new one goes into the parent group if it is simple and the parent exists, or
	 * is appended at the top level. Example: id X was a simple top-level extractor and arrives as
	 * a grouped one, so it is removed and re-added at the end.
	 */
	public void updateIndex(DocIndexExtractor extractor, String parentID) {
		if ((extractor == null) || (extractor.getId() == null) || extractor.getId().isEmpty() ) {
			return;
		}
		
		if (extractors == null) {
			extractors = new ArrayList<>();
		}
		
		DocIndexExtractor oldExtractor = getExtractorByID(extractor.getId());
		DocIndexGroupedExtractor parent = findParent(parentID);
		
		if ((oldExtractor != null) && (oldExtractor.getClass().equals(extractor.getClass()))) {
			oldExtractor.updateFromOtherExtractor(extractor);
		} else {
			if (oldExtractor != null) {
				removeIndexByID(extractor.getId());
			}
			
			if ((parent != null) && (extractor instanceof SimpleDocIndexExtractor)) {
				parent.addIndex((SimpleDocIndexExtractor)extractor);
			} else {
				extractors.add(extractor);
			}
		}
	}
	
	protected DocIndexGroupedExtractor findParent(String parentID) {
		// Both null and "_" mean the top level, with no parent group.
		if ((parentID != null) && !("_".equals(parentID))) {
			DocIndexExtractor tempParent = getExtractorByID(parentID);
			if (tempParent instanceof DocIndexGroupedExtractor) {
				return (DocIndexGroupedExtractor)tempParent;
			}
		}
		return null;
	}


	public boolean removeIndexByID(String indexID) {
		if (extractors == null) {
			return false;
		}
		
		// Also drops any top-level extractor with a null id. Matching ids are removed from the top
		// level and from every group.
		boolean simpleExtractorRemoved = extractors.removeIf(e -> e.getId() == null || e.getId().equals(indexID));
		// map runs on every group before the results are combined, so each group removes its match
		// even after an earlier one reported true.
		boolean articleExtractorRemoved = ListOperationUtils.filterAndCastList(extractors.stream(), DocIndexGroupedExtractor.class).
			map( e -> e.removeIndexByID(indexID)).reduce(false, (b1, b2) -> b1 || b2);
		
		return simpleExtractorRemoved || articleExtractorRemoved;
	}
	
	

	/**
	 * Only other active top-level extractors are asked, compared by identity, and article-line
	 * extractors are skipped.
	 */
	protected boolean isIndexUsedInRuleDetection(DocIndexExtractorImpl pIndex) {
		if (this.getExtractors() == null)	 {
			return false;
		}
		
		
		for (DocIndexExtractor idx : getActiveExtractors()) {
			if ((idx != pIndex)&&(!(idx instanceof DocIndexArticleLine))&&(idx.isIndexUsedInRuleDetection(pIndex.getId())))  {
				return true;
			}
		}
		
		return false;
	}
	
	
	@JsonIgnore
	@BsonIgnore
	public List<SimpleDocIndexExtractor> getAllSimpleDocIndexExtractor(){
		List<SimpleDocIndexExtractor> simpleDocExtractors = new ArrayList<>();
		if (extractors != null) {
			for (DocIndexExtractor extractor : extractors) {
				if (extractor instanceof SimpleDocIndexExtractor) {
					simpleDocExtractors.add((SimpleDocIndexExtractor)extractor);
				} else if (extractor instanceof DocIndexGroupedExtractor) {
					simpleDocExtractors.addAll(((DocIndexGroupedExtractor)extractor).getDocIndexExtractors());
				}
			}
		}
		return simpleDocExtractors;
	}
	
	
	@JsonIgnore
	@BsonIgnore
	public List<SimpleDocIndexExtractor> getAllSimpleDocIndexExtractorWithoutArticles(){
		List<SimpleDocIndexExtractor> simpleDocExtractors = new ArrayList<>();
		if (extractors != null) {
			for (DocIndexExtractor extractor : extractors) {
				if (extractor instanceof SimpleDocIndexExtractor) {
					simpleDocExtractors.add((SimpleDocIndexExtractor)extractor);
				} else if (extractor instanceof DocIndexExtractorSimpleGroup) {
					simpleDocExtractors.addAll(((DocIndexExtractorSimpleGroup)extractor).getDocIndexExtractors());
				}
			}
		}
		return simpleDocExtractors;
	}
	
	
	/**
	 * Returns the group that holds this id, or null when the id is top-level or unknown.
	 */
	public DocIndexExtractor getParentByExtractorID(String pIndexID) {
		for (DocIndexGroupedExtractor extractor : getExtractorByClass(DocIndexGroupedExtractor.class)) {
			for (DocIndexExtractor subExtractor : extractor.getDocIndexExtractors()) {
				if (subExtractor.getId().equals(pIndexID)) {
					return extractor;
				}
			}
		}
		return null;
	}

	/**
	 * Replaces by id at the top level only: any entry with the same id or with no id is removed,
	 * and the new one is appended at the end. Children inside groups are not touched.
	 */
	public void addExtractors(DocIndexExtractor pExtractor) {
		if (pExtractor == null) {
			return;
		}
		if (extractors == null) {
			extractors = new ArrayList<>();
		}	
		extractors.removeIf(e -> e.getId() == null || e.getId().equals(pExtractor.getId()));
		extractors.add(pExtractor);
	}
	
	public void cleanIndexInfos() {
		if (extractors != null)  {
			extractors.forEach(e -> e.cleanInfos());
		}
	}


	
	
	/**
	 * Returns whatever readMessage makes of the boolean that UpdateMe reports for each message.
	 */
	public boolean update(IndexUpdateLogList pUpdateLogList) {
		if (pUpdateLogList == null) {
			return false;
		}
		
		return pUpdateLogList.readMessage(this::UpdateMe);
	}
	
	/**
	 * Keys are tested in order, and the first match wins. The page-limit and default branches
	 * return true only when the value actually changes.
	 */
	protected boolean UpdateMe(IndexUpdateMessage message) {
		if (message.isAbout(IndexUpdateMessageKey.TEMPLATE_LIMIT_NB_PAGE_TO_INTERPRET, Integer.class)) {
			if (this.maxPageToInterpret != (int)message.value) {
				this.maxPageToInterpret = (int)message.value;
				return true;
			}
		} else if (message.isAbout(IndexUpdateMessageKey.TEMPLATE_DEFAULT_CHANGE, Boolean.class)) {
			if (this.isDefault != (boolean)message.value) {
				this.isDefault = (boolean)message.value;
				return true;
			}
		} else if (message.isAbout(IndexUpdateMessageKey.REMOVE_INDEX, String.class)) {
			String indexID = (String) message.value;
			return removeIndexByID(indexID);
		} else if (message.isAbout(IndexUpdateMessageKey.ADD_INDEX, DocIndexExtractor.class)) {
			// Round-tripping the value through JSON yields a fresh DocIndexExtractor instance,
			// separate from message.value.
			DocIndexExtractor docIndexExtractor = (DocIndexExtractor)Json.fromJson(Json.toJson(message.value), DocIndexExtractor.class);
			
			if (docIndexExtractor != null && docIndexExtractor.getId() != null && !docIndexExtractor.getId().isEmpty()) {
				// With no target id, the extractor is added at the top level. With a target id,
				// only a simple extractor is added, into that group. The branch returns true even
				// when nothing was added.
				if (message.indexUpdateId == null || message.indexUpdateId.isEmpty()) {
					this.addExtractors(docIndexExtractor);										
				} else {
					if (docIndexExtractor instanceof SimpleDocIndexExtractor) {
						DocIndexGroupedExtractor groupedExtractor = this.getExtractorByIdByClass(message.indexUpdateId, DocIndexGroupedExtractor.class);
						if (groupedExtractor != null) {
							groupedExtractor.addIndex((SimpleDocIndexExtractor)docIndexExtractor);
						}
					}
				}
				return true;		
			}			
		} else if (message.isAbout(IndexUpdateMessageKey.OVERRIDE_ALL, DocIndexExtractor.class)) {
			// Cast directly, without the JSON conversion used for ADD_INDEX.
			DocIndexExtractor docIndexExtractor = (DocIndexExtractor)message.value;
			updateIndex(docIndexExtractor, message.indexUpdateId);
			return true;
		} else if (message.isAbout(IndexUpdateMessageKey.TEMPLATE_OVERRIDE_ALL, Template.class)) {
			Template template = (Template)message.value;
			updateGeneralInfos(template);
			return true;
		} else if (extractors != null) {
			// Every extractor receives the message, and the result is true if any of them reports
			// a change. An empty list gives false.
			return extractors.stream().map(e -> e.update(message)).reduce((r1,r2) -> r1 || r2).orElse(false);
		}
		
		return false;
	}
	
}
