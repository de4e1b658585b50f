package com.drarotro.easycapture.core.actors.context.thirdpart;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.IActionCommand;
import com.drarotro.easycapture.core.actors.context.ActorTypeID;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedActionCommand;

/**
 * Commandes génériques d'importation de document de tierce partie à associer par héritage à chaque nouvelle commande
 */
public class ThirdPartImporterCommand extends OBActorTypedActionCommand {
    /**
     * Every command of this family reports the same actor type, which routes it to the third party
     * importer actor.
     */
    public static final ActorTypeID ACTOR_TYPE_ID = ActorTypeID.THIRDPART_IMPORT;

    /**
     * The function may be null, as it is for the importer timeout command.
     */
    public ThirdPartImporterCommand(HostContext hostContext, IActionCommand pFunction) {
        super(hostContext, pFunction);
    }

    @Override
    public ActorTypeID getActorTypeID() {
        return ACTOR_TYPE_ID;
    }
}
