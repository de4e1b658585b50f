package com.drarotro.module;

/**
 * Interface allowing an object to be serialized to CBOR format through Jackson framework
 */
public interface CborSerializable {

}
