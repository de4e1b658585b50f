/*
 * Holds the operation identifier that cluster messages expose, fixed once at construction and
 * returned unchanged by getOperationID.
 */
package com.drarotro.module;

/**
 * Abstract implementation for cluster message
 * @see IOBClusterMessage
 *
 */
public abstract class AOBClusterMessage implements IOBClusterMessage{
	
	private final String operationID;

	public AOBClusterMessage(final String pOperationID ) {
		super();
		this.operationID = pOperationID;
	}
	
	
	public AOBClusterMessage() {
		super();
		// Messages built without an identifier report null from getOperationID.
		this.operationID = null;
	}
	
	
	@Override
	public String getOperationID() {
		return operationID;
	}
}
