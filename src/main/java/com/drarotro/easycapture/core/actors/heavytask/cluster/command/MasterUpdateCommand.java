/*
 * Carries a receptionist Listing as a high-priority heavy-task message with no host context, and
 * Jackson can build it through the annotated constructor.
 */
package com.drarotro.easycapture.core.actors.heavytask.cluster.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;

import org.apache.pekko.actor.typed.receptionist.Receptionist;

public class MasterUpdateCommand extends HeavyTaskCommand {

    /**
     * Public and final, so readers take the listing straight from the field.
     */
    public final Receptionist.Listing listing;

    @JsonCreator
    public MasterUpdateCommand(Receptionist.Listing listing) {
        super(null, HeavyTaskPriority.HIGH);
        this.listing = listing;

    }
}
