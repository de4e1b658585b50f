package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.business.document.builder.script.OBScriptConsistency;
import com.drarotro.easycapture.core.business.document.builder.script.OBScriptExternalData;
import com.drarotro.easycapture.core.business.document.builder.type.DisplayState;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.index.ConsistencyIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.consistency.ConsistencyValue;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.services.scripting.IOBScriptOrchestratorObj;
import com.drarotro.easycapture.core.services.scripting.IOBScriptedObj;
import com.drarotro.module.smartengine.model.indexinfo.single.OBIndexInfoSource;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Index extractor for consistency checks. It holds no captured value or index zone; instead it
 * carries up to two scripts, one for external data and one for the consistency check, plus a lock
 * flag and a description. It reports CONSISTENCY as its type, builds ConsistencyIndexInfo objects,
 * merges both scripts' index dependencies and sums their timeouts. Update messages go first to the
 * parent, then to its own fields, then to the consistency script and last to the external-data
 * script, with empty scripts created on demand so each can claim the message.
 */
@BsonDiscriminator(key = "type", value = DocIndexConsistencyExtractor.TYPE)
public class DocIndexConsistencyExtractor extends SimpleDocIndexExtractor implements IOBScriptOrchestratorObj {

	public static final String TYPE = "DocIndexConsistencyExtractor";

	private OBScriptExternalData externalDataScript;
	private OBScriptConsistency consistencyScript;
	private boolean allowLock;
	private String description;

	public DocIndexConsistencyExtractor() {
		// Defaults are empty strings for id, name and description, not activated or mandatory, an
		// alterable display, no lock and no scripts.
		this("", "", "", false, false, DisplayState.ALTERABLE, false, null, null);
	}

	public DocIndexConsistencyExtractor(String id, String docIndexName, String pDescription, boolean isActivated,
			boolean isMandatory, DisplayState pDisplayState, boolean pAllowLock,
			OBScriptExternalData externalDataScript, OBScriptConsistency consistencyScript) {
		// Captured is passed as false and two further arguments as null, and the type is fixed to
		// CONSISTENCY.
		super(id, docIndexName, isActivated, isMandatory, DocIndexType.CONSISTENCY, false, null, null, TYPE,
				pDisplayState);
		this.externalDataScript = externalDataScript;
		this.consistencyScript = consistencyScript;
		this.allowLock = pAllowLock;
		this.description = pDescription;
	}

	// isCaptured is always false
	@Override
	public boolean getIsCaptured() {
		return false;
	}

	public OBScriptExternalData getExternalDataScript() {
		return externalDataScript;
	}

	public void setExternalDataScript(OBScriptExternalData externalDataScript) {
		this.externalDataScript = externalDataScript;
	}

	public OBScriptConsistency getConsistencyScript() {
		return consistencyScript;
	}

	public void setConsistencyScript(OBScriptConsistency consistencyScript) {
		this.consistencyScript = consistencyScript;
	}

	@Override
	public void resetCustomizedIndexZone() {
		// There are no index zone
	}

	@Override
	public void cleanInfos() {
		// no infos
	}

	@Override
	public DocumentIndexInfo buildIndexInfo() {
		// Delegates with page -1, source NONE and empty detection sources.
		return buildIndexInfo(-1, OBIndexInfoSource.NONE, new DetectionUnitSource(), new DetectionUnitSource());
	}

	@Override
	public DocumentIndexInfo buildIndexInfo(int numPage, OBIndexInfoSource pSource, DetectionUnitSource pMarker,
			DetectionUnitSource pValue) {
		// The second argument is fixed at 0, and the value starts as an empty ConsistencyValue.
		return new ConsistencyIndexInfo(this.getId(), 0, getDocIndexName(), getDescription(), numPage, pMarker, pValue,
				getDocIndexType(), pSource, false, new ConsistencyValue());
	}

	@Override
	public List<String> getScriptDependenciesIndex(List<String> pDependencyToSearch) {
		// The LinkedHashSet drops an index named by both scripts and keeps first-seen order, with
		// external-data dependencies first; for example, [a,b] and [b,c] yield [a,b,c].
		Set<String> dependencies = new LinkedHashSet<>();
		if (this.externalDataScript != null) {
			dependencies.addAll(externalDataScript.getScriptDependenciesIndex(this.getId(), pDependencyToSearch));
		}
		if (this.consistencyScript != null) {
			dependencies.addAll(consistencyScript.getScriptDependenciesIndex(this.getId(), pDependencyToSearch));
		}
		return new ArrayList<String>(dependencies);
	}

	@Override
	public boolean scriptEmpty() {
		// True when every present script is empty, and having no script at all also counts as
		// empty. Each clause checks for null before calling scriptEmpty; for example, a null
		// external script with a non-empty consistency script gives false.
		return (externalDataScript == null && consistencyScript == null)
				|| (externalDataScript == null && consistencyScript.scriptEmpty())
				|| (consistencyScript == null && externalDataScript.scriptEmpty())
				|| (externalDataScript != null && consistencyScript != null
						&& externalDataScript.scriptEmpty() && consistencyScript.scriptEmpty());
	}

	@Override
	@JsonIgnore
	@BsonIgnore
	public long getTimeout() {
		// Sum of both scripts' timeouts, or 0 when neither exists; for example, 3000 and 2000 give
		// 5000. JSON and BSON ignore it, so it is recomputed rather than stored.
		long timeout = 0;
		if (this.externalDataScript != null) {
			timeout += externalDataScript.getTimeout();
		}
		if (this.consistencyScript != null) {
			timeout += consistencyScript.getTimeout();
		}
		return timeout;
	}

	@Override
	public boolean getAllowLock() {
		return allowLock;
	}

	public void setAllowLock(boolean allowLock) {
		this.allowLock = allowLock;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String pDescription) {
		this.description = pDescription;
	}

	/**
	 * Matches on the scripts' names, external data first, so if both scripts share a name the
	 * external-data script wins; a null or unmatched name returns null.
	 */
	public IOBScriptedObj getScriptByName(String pScriptName) {
		if (pScriptName == null) {
			return null;
		}
		if (this.externalDataScript != null && pScriptName.equals(externalDataScript.getScriptName())) {
			return this.externalDataScript;
		}
		if (this.consistencyScript != null && pScriptName.equals(consistencyScript.getScriptName())) {
			return this.consistencyScript;
		}
		return null;
	}

	@Override
	protected boolean updateMe(IndexUpdateMessage pMessage, DocIndexGroupedExtractor parent) {
		// Parent keys are tried first, so a key the parent handles never reaches the scripts.
		if (super.updateMe(pMessage, parent)) {
			return true;
		}

		if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_ALLOW_LOCK, Boolean.class)) {
			// Objects.equals compares the boxed boolean field with the message value, so an
			// unchanged flag returns false.
			if (Objects.equals(this.allowLock, pMessage.value)) {
				return false;
			}
			this.allowLock = (Boolean) pMessage.value;
			return true;
		}

		if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_DESCRIPTION, String.class)) {
			if (Objects.equals(this.description, pMessage.value)) {
				return false;
			}
			this.description = (String) pMessage.value;
			return true;
		}

		// A missing script is created before delegating, so an unhandled message can leave a new
		// empty script in place even when the method returns false.
		if (this.consistencyScript == null) {
			this.consistencyScript = new OBScriptConsistency();
		}

		if (this.consistencyScript.updateMe(pMessage, parent)) {
			return true;
		}

		if (this.externalDataScript == null) {
			this.externalDataScript = new OBScriptExternalData();
		}

		if (this.externalDataScript.updateMe(pMessage, parent)) {
			return true;
		}

		return false;
	}

	@Override
	public void updateFromOtherExtractor(DocIndexExtractor other) {
		if (!(other instanceof DocIndexConsistencyExtractor)) {
			return;
		}
		super.updateFromOtherExtractor(other);
		this.allowLock = ((DocIndexConsistencyExtractor) other).allowLock;

		if (this.externalDataScript == null) {
			// A missing local script takes the other's instance by reference, so both extractors
			// then share it; an existing script is updated in place through updateFromOther.
			this.externalDataScript = ((DocIndexConsistencyExtractor) other).externalDataScript;
		} else {

			this.externalDataScript.updateFromOther(((DocIndexConsistencyExtractor) other).externalDataScript);
		}

		if (this.consistencyScript == null) {
			this.consistencyScript = ((DocIndexConsistencyExtractor) other).consistencyScript;
		} else {

			this.consistencyScript.updateFromOther(((DocIndexConsistencyExtractor) other).consistencyScript);
		}
	}

}
