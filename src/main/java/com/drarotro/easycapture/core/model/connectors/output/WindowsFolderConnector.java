/*
 * Concrete output connector tagged with TYPE in both JSON and BSON. It passes all routing and
 * scheduling settings to ABundledConnector, creates DocumentOutputFolder records keyed by its own
 * id string, and sends visitors to the WindowsFolderConnector overload.
 */
package com.drarotro.easycapture.core.model.connectors.output;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputFolder;
import com.drarotro.easycapture.core.model.output.ABundledConnector;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

@BsonDiscriminator(key="type", value=WindowsFolderConnector.TYPE)
public class WindowsFolderConnector extends ABundledConnector{
	
	public static final String TYPE = "WindowsFolderConnector";

	
	public WindowsFolderConnector(ObjectId id, String name,  boolean activateOnNewBuyers, int order, List<String> activatedBuyers, String documentType, OutputTrigger trigger, List<ARuleIndexExpression> conditions, boolean scheduledExport, int nbScheduledDocuments, GATHER_OPTION gatherOption){
		super(id, WindowsFolderConnector.TYPE, name, activateOnNewBuyers, order, activatedBuyers, documentType, trigger, conditions, scheduledExport, nbScheduledDocuments, gatherOption);
	}
	
	public WindowsFolderConnector() {
		// Defaults: not active for new buyers, order 0, no trigger (so shouldTrigger is always
		// false), null conditions (every document matches), scheduled export off, and
		// nbScheduledDocuments set to 1.
		this(null, null, false, 0, null, null, null, null, false, 1, null);
	}

	@Override
	@BsonIgnore
	@JsonIgnore
	public DocumentOutput createDocumentOutput() {
		// Delegates so that callers needing the concrete DocumentOutputFolder type can call
		// createDocumentOutputFolder directly.
		return createDocumentOutputFolder();
	}
	
	@BsonIgnore
	@JsonIgnore
	public DocumentOutputFolder createDocumentOutputFolder() {
		// Passes this connector's id string, the key that DocumentOutputs.initOutput uses to find
		// the record again.
		return new DocumentOutputFolder(getIdString());
	}

	@Override
	public <T> T visit(Visitor<T> visitor) {
		// Resolves at compile time to visit(WindowsFolderConnector).
		return visitor.visit(this);
	}
	
}
