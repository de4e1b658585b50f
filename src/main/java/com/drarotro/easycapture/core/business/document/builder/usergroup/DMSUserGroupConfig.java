/*
 * Pairs a DMS config id with a metadata id, and equality and hashing use both fields.
 */
package com.drarotro.easycapture.core.business.document.builder.usergroup;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public record DMSUserGroupConfig(String dmsConfigID, String metadataID) {
  @Override
  public boolean equals(Object o) {
    if (o == null || getClass() != o.getClass()) return false;
    DMSUserGroupConfig that = (DMSUserGroupConfig) o;
    return Objects.equals(metadataID, that.metadataID) && Objects.equals(dmsConfigID, that.dmsConfigID);
  }

  @Override
  public int hashCode() {
    return Objects.hash(dmsConfigID, metadataID);
  }

  /**
   * Either id null or of zero length makes the whole config count as empty; the two ignore
   * annotations keep this getter from being written out as an "empty" property in JSON or BSON.
   */
  @JsonIgnore
  @BsonIgnore
  public boolean isEmpty() {
    return dmsConfigID == null || dmsConfigID.isEmpty() || metadataID == null || metadataID.isEmpty();
  }
}
