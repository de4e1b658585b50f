/*
 * Holds a user action that asks for a comment, with a flag for whether the comment is mandatory,
 * and turns it into a JSON object of type COMMENT_INPUT. Jackson builds instances through the
 * annotated constructor, reading "mandatory" and "comment", and buildJsonObject wraps both values
 * in a one-element "comment" array.
 */
package com.drarotro.easycapture.core.model.output.dms.workflow.userAction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, 
include = JsonTypeInfo.As.PROPERTY, 
property = "type")
public class UserActionComment extends DMSTaskUserAction {
	
	/**
	 * Passed to the superclass as this action's type name.
	 */
	private static final String TYPE = "UserActionComment";
	
	private String comment;
	/**
     * Value Indicates whether or not a comment is mandatory.
     */
    private boolean mandatory;
    
    @JsonCreator
    public UserActionComment(@JsonProperty("mandatory") boolean mandatory, @JsonProperty("comment") String comment) {
    	super(TYPE);
    	this.comment = comment;
    	this.mandatory = mandatory;
    }
    
	public boolean getMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public ObjectNode buildJsonObject(String pDecimalFormat) {
		ObjectNode json = JsonNodeFactory.instance.objectNode();
		
		json.put("type", "COMMENT_INPUT");
		
		ArrayNode commentNode = json.putArray("comment");
		
		ObjectNode commentFirstNode = JsonNodeFactory.instance.objectNode();
		commentFirstNode.put("mandatory", getMandatory());
		// An empty comment is sent as a single space, so "" gives
		// {"type":"COMMENT_INPUT","comment":[{"mandatory":false,"value":" "}]}; any other value is
		// copied as is.
		commentFirstNode.put("value", "".equals(getComment()) ? " " : getComment());
		
		commentNode.add(commentFirstNode);
		
		return json;
	}
}
