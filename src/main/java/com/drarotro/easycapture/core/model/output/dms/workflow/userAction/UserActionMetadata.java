/*
 * Carries the metadata fields a user supplies for a DMS task action. It is built either by Jackson
 * from a "metadatas" array or from a raw DMS JSON array, where each element goes through
 * MetadataAction.metadataActionBuilder with the caller's decimal pattern. buildJsonObject writes
 * it as a METADATA_INPUT object listing each field's JSON.
 */
package com.drarotro.easycapture.core.model.output.dms.workflow.userAction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public class UserActionMetadata extends DMSTaskUserAction
{
	/**
	 * Type name handed to DMSTaskUserAction by both constructors.
	 */
	private final static String TYPE = "UserActionMetadata";
	
    private List<MetadataAction> metadatas;

    @JsonCreator
    public UserActionMetadata(@JsonProperty("metadatas") List<MetadataAction> metadatas)
    {
        super(TYPE);
        this.metadatas = metadatas;
    }

    /**
     * If the node is not an array, or is an empty one, metadatas stays null rather than becoming
     * an empty list.
     */
    public UserActionMetadata(JsonNode node, String pDecimalFormat)
    {
        super(TYPE);
        if(node instanceof ArrayNode metadatasArrayN  && metadatasArrayN.size() > 0) {
		   this.metadatas = new ArrayList<>(); 
		   metadatasArrayN.forEach(m-> this.metadatas.add(MetadataAction.metadataActionBuilder(m, pDecimalFormat))); 
		}
    }

    public List<MetadataAction> getMetadatas() { return metadatas; }

    public void setMetadatas(List<MetadataAction> metadatas) { this.metadatas = metadatas; }

	@Override
	public ObjectNode buildJsonObject(String pDecimalFormat) {
	    ObjectNode json = JsonNodeFactory.instance.objectNode();
  		json.put("type", "METADATA_INPUT");
  		// A null list leaves out the "metadatas" key entirely, while an empty list writes an empty
  		// array.
  		if(metadatas != null) {
	  	    ArrayNode metadatasNode = json.putArray("metadatas");
	  	    // Null entries, which the Jackson constructor or setMetadatas can supply, are skipped
	  	    // instead of being written.
	  	    metadatas.forEach(m -> { if (m != null) metadatasNode.add(m.buildJsonObject(pDecimalFormat)); });
  		}
  		return json;
	}

}
