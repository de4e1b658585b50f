package com.drarotro.module;

/**
 * Interface use as marker interface for different protocol message
 *
 */
public interface IOBClusterMessage extends CborSerializable{

	/**
	 * Getter for operation ID
	 * @return String
	 */
	public String getOperationID();
	
}
