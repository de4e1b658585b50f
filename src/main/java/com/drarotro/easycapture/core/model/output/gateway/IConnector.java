/*
 * Defines a get-and-set contract for the list of target gateway strings that implementations hold.
 */
package com.drarotro.easycapture.core.model.output.gateway;

import java.util.List;

public interface IConnector {
  List<String> getTargetGateways();

  void setTargetGateways(List<String> targetGateways);
}
