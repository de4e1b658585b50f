/*
 * Spawns the child actor that reads one input source, choosing the actor type from the key's
 * concrete class. A DMS key gets an InputDMSActor with a DMS absorption service, and a local
 * folder key gets an InputLocalFolderActor with a folder absorption service. Each service is
 * created for the given host context. The child is spawned under the caller's actor context with a
 * name built from the host domain and the key.
 */
package com.drarotro.easycapture.core.actors.context.input;

import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.actors.context.input.dms.DMSInputKey;
import com.drarotro.easycapture.core.actors.context.input.dms.InputDMSActor;
import com.drarotro.easycapture.core.actors.context.input.folder.InputLocalFolderActor;
import com.drarotro.easycapture.core.actors.context.input.folder.LocalFolderInputKey;
import com.drarotro.easycapture.core.services.input.dms.IDMSAbsorptionServiceFactory;
import com.drarotro.easycapture.core.services.input.folder.ILocalFolderAbsorptionServiceFactory;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

public class InputActorFactory
{
	private final IDMSAbsorptionServiceFactory idmsAbsorptionServiceFactory;
	private final ILocalFolderAbsorptionServiceFactory iLocalFolderAbsorptionServiceFactory;
	private final OBContextManager obContextManager;

	@Inject
	public InputActorFactory(IDMSAbsorptionServiceFactory idmsAbsorptionServiceFactory, ILocalFolderAbsorptionServiceFactory iLocalFolderAbsorptionServiceFactory, OBContextManager pOBContextManager)
	{
		this.idmsAbsorptionServiceFactory = idmsAbsorptionServiceFactory;
		this.iLocalFolderAbsorptionServiceFactory = iLocalFolderAbsorptionServiceFactory;
		this.obContextManager = pOBContextManager;
	}

	public ActorRef<InputCommand> getInputActor(ActorContext<InputManageCommand> actorContext, HostContext hostContext, IInputKey inputKey) 
	{
		// A null key, a null key string or a key of any other class yields null instead of an
		// actor, so callers must check before storing the result.
		if (inputKey == null || inputKey.getKey() == null)
			return null;
		if (inputKey instanceof DMSInputKey)
		{
			// The key goes through replaceAllNonAlphanum with "_" before being used in the name.
			// Pekko rejects a second child with the same name under one parent, so the caller must
			// not spawn twice for one domain and key while the first child lives.
			return actorContext.spawn(InputDMSActor.create(idmsAbsorptionServiceFactory.create(hostContext), obContextManager, (DMSInputKey)inputKey), "InputDMSActor_"+hostContext.getDomain()+"_"+DataUtil.replaceAllNonAlphanum(inputKey.getKey(),"_"));
		} 
		else if (inputKey instanceof LocalFolderInputKey)
		{
			return actorContext.spawn(InputLocalFolderActor.create(hostContext, iLocalFolderAbsorptionServiceFactory.create(hostContext), obContextManager, (LocalFolderInputKey)inputKey),"InputLocalFolderActor_"+hostContext.getDomain()+"_"+DataUtil.replaceAllNonAlphanum(inputKey.getKey(),"_"));
		}
		else
		{
			return null;
		}
	}

	
	
}
