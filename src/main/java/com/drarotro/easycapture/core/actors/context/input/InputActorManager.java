/*
 * Supervises one host's input actors, keeping one child per distinct input key in
 * actorTypeToActors. On RefreshInputCommand it rebuilds that set from every buyer's input ways and
 * the stored DMS configs, stopping children whose key vanished and spawning missing ones. Other
 * messages are passed on: an InputCommand goes to the child for its key, licence changes go to
 * every child, and DMS config changes go to matching DMS children. A forget command respawns the
 * child at the given path, and a termination message drops its entry. The map is touched only
 * inside message handlers, which relies on the actor handling one message at a time.
 */
package com.drarotro.easycapture.core.actors.context.input;

import com.google.common.collect.Lists;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.watcher.HostConfigurationWatcherDMS;
import com.drarotro.easycapture.core.actors.context.input.dms.DMSInputKey;
import com.drarotro.easycapture.core.actors.context.input.dms.DMSTriggerChangedCommand;
import com.drarotro.easycapture.core.actors.context.input.folder.LocalFolderInputKey;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.input.DMSFolderInputWay;
import com.drarotro.easycapture.core.input.InputWay;
import com.drarotro.easycapture.core.input.LocalFolderInputWay;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.japi.function.Function;

public class InputActorManager extends AbstractBehavior<InputManageCommand>
{
	private final InputActorFactory inputActorFactory;
	private final HostContext hostContext;
	private final BuyerDAO buyerDAO;
	private final DMSConfigDAO dmsConfigDAO;
	/**
	 * Maps each input key to its live child. Lookups and the refresh comparison depend on how the
	 * key classes define equality.
	 */
	private final Map<IInputKey, ActorRef<InputCommand>> actorTypeToActors = new HashMap<>();

	public static Behavior<InputManageCommand> create(BuyerDAO buyerDAO, InputActorFactory inputActorFactory, DMSConfigDAO dmsConfigDAO, HostContext hostContext)
	{
		return Behaviors.setup((Function<ActorContext<InputManageCommand>, Behavior<InputManageCommand>>& Serializable) (context -> new InputActorManager(context, buyerDAO, inputActorFactory, dmsConfigDAO, hostContext)));
	}

	private InputActorManager(ActorContext<InputManageCommand> context, BuyerDAO buyerDAO, InputActorFactory inputActorFactory, DMSConfigDAO dmsConfigDAO, HostContext hostContext)
	{
		super(context);
		this.hostContext = hostContext;
		this.inputActorFactory = inputActorFactory;
		this.buyerDAO = buyerDAO;
		this.dmsConfigDAO = dmsConfigDAO;
		context.getLog().info("InputActorManager {} started", hostContext.getDomain());
	}

	private InputActorManager onTerminated(InputActorTerminatedCommand t)
	{
		getContext().getLog().info("InputActorManager for {} - {} has been terminated" ,t.getHostContext().getDomain(), t.getActorTypeID() );
		// Only the map entry is dropped here; nothing is sent to the child.
		actorTypeToActors.remove(t.getInputKey());
		return this;
	}

	@Override

	public Receive<InputManageCommand> createReceive()
	{

		// Pekko tries these cases in the order listed, so the general InputCommand case must stay
		// after any more specific type that may be a subtype of it.
		return newReceiveBuilder()
			.onMessage(InputForgetActorCommand.class, (Function<InputForgetActorCommand, Behavior<InputManageCommand>> & Serializable) (command ->  onInputForgetActorCommand(command)))
			.onMessage(InputActorTerminatedCommand.class, (Function<InputActorTerminatedCommand, Behavior<InputManageCommand>> & Serializable) (command ->  onTerminated(command)))
			.onMessage(RefreshInputCommand.class, (Function<RefreshInputCommand, Behavior<InputManageCommand>> & Serializable) (command ->  onRefreshInput(command)))
			.onMessage(ManageLicenceChangedCommand.class, (Function<ManageLicenceChangedCommand, Behavior<InputManageCommand>> & Serializable) (command ->  onManageLicenceChangedCommand(command)))
			.onMessage(DMSConfigChangedCommand.class, (Function<DMSConfigChangedCommand, Behavior<InputManageCommand>> & Serializable) (command ->  onDMSConfigChanged(command)))
			.onMessage(InputCommand.class, (Function<InputCommand, Behavior<InputManageCommand>> & Serializable) (command ->  onInputCommand(command)))
			.onSignal(PostStop.class, (Function<PostStop, Behavior<InputManageCommand>> & Serializable) (signal ->  onPostStop()))
			.build();
	}

	private InputActorManager onPostStop()
	{
        getContext().getLog().info("InputActorManager {} stopped", hostContext);
        return this;
    }
	
	private InputActorManager onInputForgetActorCommand(InputForgetActorCommand request) 
	{
		if (actorTypeToActors == null)
			return this;
		// Finds the key whose child has the forgotten path. If several children matched, only the
		// first would be taken; no match leaves everything unchanged.
		Optional<IInputKey> inputKeyOpt = actorTypeToActors.entrySet().stream().filter(kv -> kv.getValue() != null && request.getRecipientPath().equals(kv.getValue().path())).map(Map.Entry::getKey).findFirst();
		inputKeyOpt.ifPresent(c -> {
			actorTypeToActors.remove(c);
			// The old entry is removed first, then a child is spawned again for the same key with
			// the command's host context. If the factory returns null, the key stays out of the
			// map.
			ActorRef<InputCommand> actor = inputActorFactory.getInputActor(getContext(),request.getHostContext(),c);
			if (actor != null)
				actorTypeToActors.put(c, actor);
		});
		return this;
	}
	
	private InputActorManager onDMSConfigChanged(DMSConfigChangedCommand t)
	{
		HostConfigurationWatcherDMS dmsHostConf = this.hostContext.getHostConfiguration().getHostConfigurationWatcher(HostConfigurationWatcherDMS.class);
		// These fixed intervals apply only when the host configuration has no DMS watcher.
		int timeInterval = dmsHostConf != null ? dmsHostConf.getDmsIntervalTime() : 90;
		int timeIntervalAfterFail = dmsHostConf != null ? dmsHostConf.getDmsIntervalTimeAfterFail() : 3600;
		// Only DMS children whose key equals the config id get a trigger, built with the config's
		// autoScan flag and both intervals.
		actorTypeToActors.entrySet().stream()
		.filter(a -> filterDMSConfig(t,a))
		.forEach(a -> a.getValue().tell(new DMSTriggerChangedCommand(t.getHostContext(),a.getKey(),t.getDmsConfig().getAutoScan(), //
				timeInterval, //
				timeIntervalAfterFail //
		)));

		return this;
	}

	private boolean filterDMSConfig(DMSConfigChangedCommand t, Map.Entry<IInputKey,ActorRef<InputCommand>> a) 
	{
		if (a.getKey() instanceof DMSInputKey)
		{
			DMSInputKey inputWay = (DMSInputKey)a.getKey();
			// Compares the key string with the config's id string. A null command, null config or
			// null key string gives false.
			return inputWay.getKey() != null && t != null && t.getDmsConfig() != null && inputWay.getKey().equals(t.getDmsConfig().getIdString());
		}
		return false ;
	}

	private InputActorManager onInputCommand(InputCommand t)
	{
		// Commands for a key with no child are dropped without a reply.
		ActorRef<InputCommand> actor = actorTypeToActors.getOrDefault(t.getInputKey(), null);
		if (actor != null)
			actor.tell(t);
		return this;
	}

	private InputActorManager onManageLicenceChangedCommand(ManageLicenceChangedCommand manageLicenceChangedCommand)
	{

		getContext().getLog().info("Receive ManageLicenceChangedCommand dispatch to children");
		// Each child gets its own LicenceChangedCommand carrying that child's key.
		actorTypeToActors.forEach((k, a) -> a.tell(new LicenceChangedCommand(manageLicenceChangedCommand.getHostContext(), k)));
		return this;
	}

	private InputActorManager onRefreshInput(RefreshInputCommand buyerCommand)
	{
		getContext().getLog().info("InputActorManager receive actor changed");
		List<IInputKey> inputWays = new ArrayList<>();

		// The configs are loaded into a list once, so the deduplication step and the final resend
		// both use the same snapshot.
		List<DMSConfig> dmsConfigs = Lists.newArrayList(dmsConfigDAO.getAll());
		// Buyers with no input ways add nothing.
		buyerDAO.getAllBuyers(null).forEach(b -> {
			if (b.getInputWays() != null)
				b.getInputWays().forEach(i -> addDistinctInputWay(i, inputWays, dmsConfigs));
		});

		//Remove the actors whose input way no longer exists
		List<IInputKey> inputsToRemove = actorTypeToActors.keySet().stream().filter(k -> inputWays.stream().noneMatch(i -> Objects.equals(i, k))).collect(Collectors.toList());
		// The keys were collected into a list first, so the map is not modified while its key set
		// is being streamed. Each removed child is sent a termination message before its entry is
		// dropped.
		inputsToRemove.forEach(k -> {
			ActorRef<InputCommand> actor = actorTypeToActors.get(k);
			actor.tell(new InputActorTerminatedCommand(buyerCommand.getHostContext(),k));
			actorTypeToActors.remove(k);
		});
		// Keys without a child get one spawned. An existing DMS child gets an
		// UpdateActorInputWayCommand because the fresh key carries that config's current input
		// ways. An existing folder child is left as it is.
		inputWays.forEach(input -> {
			ActorRef<InputCommand> actor = actorTypeToActors.getOrDefault(input, null);
			if (actor == null){
				actor = inputActorFactory.getInputActor(getContext(), buyerCommand.getHostContext(), input);
				if (actor != null)
					actorTypeToActors.put(input, actor);
			}
			else
			{
				if (input instanceof DMSInputKey)
				{
					actor.tell(new UpdateActorInputWayCommand(hostContext,input));
				}
			}
		});

		// Each config is sent back to this actor as a DMSConfigChangedCommand. These are handled
		// after this handler returns, so children spawned above already exist in the map and
		// receive their trigger settings.
		dmsConfigs.forEach(dmsConfig -> {
			this.getContext().getSelf().tell(new DMSConfigChangedCommand(hostContext, dmsConfig));
		});
		return this;
	}

	/**
	 * Folder ways are deduplicated by path: a way whose path equals the key of any key already
	 * collected adds nothing. DMS ways are grouped by config id into one DMSInputKey, and only
	 * when a loaded config has that id. For example, two ways for config 7 and one for config 9,
	 * with only config 7 loaded, give one key for 7 holding two ways.
	 */
	private void addDistinctInputWay(InputWay pInputWay, List<IInputKey> pKeys, List<DMSConfig> dmsConfigs)
	{
		if (pInputWay instanceof LocalFolderInputWay)
		{
			LocalFolderInputWay pLocalW = (LocalFolderInputWay)pInputWay;
			if (pKeys.stream().noneMatch(k1 -> Objects.equals(pLocalW.getPath(), k1.getKey())))
				pKeys.add(new LocalFolderInputKey(pLocalW));
		}
		else if (pInputWay instanceof DMSFolderInputWay)
		{
			DMSFolderInputWay pDmsW = (DMSFolderInputWay)pInputWay;
			DMSInputKey found = null;
				if (dmsConfigs.stream().anyMatch(d -> d.getIdString().equals(pDmsW.getDmsConfigID())))
				{
					for(IInputKey k : pKeys)
					{
						if(k instanceof DMSInputKey && Objects.equals(k.getKey(), pDmsW.getDmsConfigID()))
						{
							found = (DMSInputKey) k; 
							break;
						}
					}
					if (found == null)
					{
						found = new DMSInputKey(pDmsW.getDmsConfigID(), new ArrayList<>());
						pKeys.add(found);
					}
					// This runs for both a found key and a newly added one, so the key gathers
					// every distinct way that points at its config.
					found.addDistinctDmsInputWay(pDmsW);
				}
		}
	}

}
