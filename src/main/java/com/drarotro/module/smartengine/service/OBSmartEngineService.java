/*
 * Constant holder for a Pekko receptionist key; the private constructor blocks instances.
 */
package com.drarotro.module.smartengine.service;

import com.drarotro.module.smartengine.command.ISmartEngineCommand;

import org.apache.pekko.actor.typed.receptionist.ServiceKey;

public class OBSmartEngineService {

    /**
     * Registration and lookup must use this same key.
     */
    public static final ServiceKey<ISmartEngineCommand> PROCESS_SMARTENGINE = ServiceKey.create(ISmartEngineCommand.class, "SmartEngine");

    private OBSmartEngineService(){}

}
