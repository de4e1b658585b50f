/*
 * Immutable update message that pairs a key and an update id with a value of any type, built by
 * Jackson from the three named JSON properties.
 */
package com.drarotro.easycapture.core.business.document.builder.updatemessage;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class IndexUpdateMessage {

  public final IndexUpdateMessageKey indexUpdateMessageKey;
  public final String indexUpdateId;
  public final Object value;

  @JsonCreator
  public IndexUpdateMessage(
      @JsonProperty("indexUpdateMessageKey") IndexUpdateMessageKey indexUpdateMessageKey,
      @JsonProperty("indexUpdateId") String indexUpdateId,
      @JsonProperty("value") Object value) {
    this.indexUpdateMessageKey = indexUpdateMessageKey;
    this.indexUpdateId = indexUpdateId;
    this.value = value;
  }

  public boolean isAbout(IndexUpdateMessageKey pKey) {
    // Keys are compared by reference, so only the identical key object matches.
    return indexUpdateMessageKey == pKey;
  }

  public boolean isAbout(IndexUpdateMessageKey pKey, Class pClass) {
    // isInstance is false for a null value, so a message with no value never matches any class.
    return isAbout( pKey) && pClass.isInstance(value);
  }

  @Override public String toString() {
    return "IndexUpdateMessage{" + "indexUpdateMessageKey=" + indexUpdateMessageKey + ", "
        + "indexUpdateId='" + indexUpdateId + '\'' + ", value=" + value + '}';
  }
}
