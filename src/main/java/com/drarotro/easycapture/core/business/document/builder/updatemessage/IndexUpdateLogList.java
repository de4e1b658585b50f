/*
 * Groups message bundles under one id and passes each query on to every bundle. readMessage runs a
 * predicate over all messages and reports whether any call returned true, and getValues joins each
 * bundle's typed values in bundle order. The bundle list may be null until addBundle creates it.
 */
package com.drarotro.easycapture.core.business.document.builder.updatemessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class IndexUpdateLogList {

  private String id;
  /**
   * Stores the caller's list reference as given, so later changes to that list show up here; the
   * getter also hands out this same list.
   */
  private List<IndexUpdateMessageBundle> indexUpdateMessageBundles;

  public IndexUpdateLogList(String id, List<IndexUpdateMessageBundle> indexUpdateMessageBundles) {
    this.id = id;
    this.indexUpdateMessageBundles = indexUpdateMessageBundles;
  }

  /**
   * Every bundle is visited, because reduce consumes the whole stream instead of stopping at the
   * first true; no bundles gives false.
   */
  public boolean readMessage(Predicate<IndexUpdateMessage> pMessageConsumer) {
    if(indexUpdateMessageBundles == null || pMessageConsumer == null) {
      return false;
    }
    return indexUpdateMessageBundles.stream()
      .map(b->b.readMessage(pMessageConsumer))
      .reduce((r1, r2)->r1||r2)
      .orElse(false);
  }

  /**
   * A null key or class returns an empty list before any bundle is asked; otherwise values follow
   * bundle order, then message order.
   */
  public <T> List<T> getValues(IndexUpdateMessageKey pKey, Class<T> pClass) {
    if(indexUpdateMessageBundles == null || pClass==null || pKey==null) {
      return Collections.emptyList();
    }
    return indexUpdateMessageBundles.stream()
      .flatMap(b->b.getValues(pKey,pClass).stream())
      .collect(Collectors.toList());
  }

  public void addBundle(IndexUpdateMessageBundle bundle) {
    if(bundle == null) {
      return;
    }
    // Creating the list on first add lets a log list built with null bundles still collect them.
    if(indexUpdateMessageBundles==null) {
      indexUpdateMessageBundles = new ArrayList<>();
    }
    indexUpdateMessageBundles.add(bundle);
  }

  @Override public String toString() {
    return "IndexUpdateLogList{" + "id='" + id + '\'' + ", indexUpdateMessageBundles="
        + indexUpdateMessageBundles.stream().map(Object::toString).collect(Collectors.joining(","
            + "\n")) + '}';
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public List<IndexUpdateMessageBundle> getIndexUpdateMessageBundles() {
    return indexUpdateMessageBundles;
  }

  public void setIndexUpdateMessageBundles(List<IndexUpdateMessageBundle> indexUpdateMessageBundles) {
    this.indexUpdateMessageBundles = indexUpdateMessageBundles;
  }
}
