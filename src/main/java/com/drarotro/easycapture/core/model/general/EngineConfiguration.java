/*
 * Holds per-application-part flags saying whether reinterpretation is enabled.
 * canReinterpretFromContext reads them and treats a missing list or missing entry as enabled.
 */
package com.drarotro.easycapture.core.model.general;

import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;

import java.util.List;

@OBSpecialDAORegister
public class EngineConfiguration {

  private List<OBPairValue<APPLICATION_PART,Boolean>> enableReinterpretation;

  public EngineConfiguration(List<OBPairValue<APPLICATION_PART, Boolean>> enableReinterpretation) {
    this.enableReinterpretation = enableReinterpretation;
  }
  
  public EngineConfiguration() {
  }

  public List<OBPairValue<APPLICATION_PART, Boolean>> getEnableReinterpretation() {
    return enableReinterpretation;
  }

  public void setEnableReinterpretation(
          List<OBPairValue<APPLICATION_PART, Boolean>> enableReinterpretation) {
    this.enableReinterpretation = enableReinterpretation;
  }
  
  public boolean canReinterpretFromContext(APPLICATION_PART context) {
    // Keys are compared with ==, and a context with no entry is allowed by default.
    if(enableReinterpretation == null || enableReinterpretation.stream().noneMatch(k -> k.getKey() == context)) {
      return true;
    } else {
      // The matching entry's flag decides; with entries (X,false) and (X,true), the one
      // firstOrDefault picks is used.
      return ListOperationUtils.firstOrDefault(enableReinterpretation, c -> (c.getKey() == context)).getValue();
    }
  }

}
