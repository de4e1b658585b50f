/*
 * Holds the messages of one update batch under a log list id and answers predicate and
 * key-plus-type queries over them. IndexUpdateLogList calls both query methods on each of its
 * bundles and merges the results.
 */
package com.drarotro.easycapture.core.business.document.builder.updatemessage;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class IndexUpdateMessageBundle {
  public final String logListID;
  public final List<IndexUpdateMessage> indexUpdateMessageList;

  @JsonCreator
  public IndexUpdateMessageBundle(
      @JsonProperty("logListID") String logListID,
      @JsonProperty("indexUpdateMessageList")  List<IndexUpdateMessage> indexUpdateMessageList) {
    this.logListID = logListID;
    this.indexUpdateMessageList = indexUpdateMessageList;
  }

  /**
   * The predicate runs on every message, even after one returns true, because map and reduce do
   * not short-circuit; the result is true if any call returned true, and false for a null or empty
   * list.
   */
  public boolean readMessage(Predicate<IndexUpdateMessage> pMessageConsumer) {
    if(indexUpdateMessageList == null) {
      return false;
    }
    return indexUpdateMessageList.stream()
      .map(pMessageConsumer::test)
      .reduce((r1, r2)->r1||r2)
      .orElse(false);
  }

  /**
   * Filtering with isAbout first makes the cast safe: asked for String, a message with the right
   * key but an Integer value is dropped rather than cast.
   */
  public <T> List<T> getValues(IndexUpdateMessageKey pKey, Class<T> pClass) {
    if(indexUpdateMessageList == null) {
      return Collections.emptyList();
    }
    return indexUpdateMessageList.stream()
      .filter(m->m.isAbout(pKey,pClass))
      .map(m-> pClass.cast(m.value))
      .collect(Collectors.toList());
  }

  @Override public String toString() {
    return "IndexUpdateMessageBundle{" + "logListID='" + logListID + '\'' + ", "
        + "indexUpdateMessageList=" + indexUpdateMessageList.stream().map(Object::toString).collect(
            Collectors.joining(",")) + '}';
  }
}
