/*
 * A typed Pekko actor that watches the receptionist for instances of the cluster-manager service.
 * It tells the heavy-task actor to restart the cluster when that count falls from above zero to
 * zero. On construction it subscribes through a message adapter that wraps each Listing in a
 * WrapperListing, so listings arrive as ClusterCommand messages. The count from the last matching
 * listing is kept in nbMasters and compared with the next one. Any other ClusterCommand is
 * accepted and ignored.
 */
package com.drarotro.easycapture.core.actors.heavytask.cluster;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.actor.typed.receptionist.Receptionist;

import com.drarotro.easycapture.core.actors.heavytask.cluster.command.ClusterCommand;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.command.RestartClusterCommand;
import com.drarotro.module.cluster.service.ClusterService;
import com.drarotro.module.command.ICommand;

import java.util.Collection;

public class ClusterListener extends AbstractBehavior<ClusterCommand> {
	private final ActorRef<HeavyTaskCommand> heavyActor;
	/**
	 * Starts at 0, so a first listing with no masters triggers nothing; a restart needs at least
	 * one master to have been seen before.
	 */
	private int nbMasters = 0;
	
	public static Behavior<ClusterCommand> create( ActorRef<HeavyTaskCommand> heavyActor ) {
		return Behaviors.setup( ( ActorContext<ClusterCommand> context ) -> new ClusterListener( context, heavyActor ) );
	}
	
	private ClusterListener( ActorContext<ClusterCommand> context, ActorRef<HeavyTaskCommand> heavyActor ) {
		super( context );
		this.heavyActor =heavyActor;
		
		// The adapter is needed because this actor only accepts ClusterCommand, while the
		// receptionist sends Receptionist.Listing.
		ActorRef<Receptionist.Listing> actoref = getContext().messageAdapter( Receptionist.Listing.class, ( Receptionist.Listing listing ) -> new WrapperListing( listing ) );
		context.getSystem().receptionist().tell( Receptionist.subscribe( ClusterService.CLUSTER_MANAGER, actoref ) );
		
	}
	
	
	@Override
	public Receive<ClusterCommand> createReceive() {
		// WrapperListing is itself a ClusterCommand, so its case must come first; otherwise the
		// general ClusterCommand case would swallow every listing.
		return newReceiveBuilder()
				.onMessage( WrapperListing.class, ( WrapperListing message ) -> onWrapperListing( message ) )
				.onMessage( ClusterCommand.class, ( ClusterCommand message ) -> onClusterCommand( message ) )
				.build();
	}
	
	
	private Behavior<ClusterCommand> onWrapperListing( WrapperListing wrapperListing ) {
		if( wrapperListing.getListing().isForKey( ClusterService.CLUSTER_MANAGER ) ) {
			Collection<ActorRef<ICommand>> masterNodes = wrapperListing.getListing().getServiceInstances( ClusterService.CLUSTER_MANAGER );
			
			// A null or empty instance collection counts as zero masters.
			int nbMasters = 0;
			if( masterNodes != null && !masterNodes.isEmpty() )
				nbMasters = masterNodes.size();
			
			// Example: previous count 2, new count 0 sends one RestartClusterCommand; 0 to 0 or 0
			// to 1 only records the new count.
			if( nbMasters == 0 && this.nbMasters > 0 ) {
				getContext().getLog().debug( "Masters are down : Start extermination" );
				heavyActor.tell( new RestartClusterCommand() );
			}
			
			// Stored after the comparison so that the check above uses the previous listing's
			// count.
			this.nbMasters = nbMasters;
    	}
		
		return this;
	}
	
	
	/**
	 * Keeps the same behaviour and does nothing else with the message.
	 */
	private Behavior<ClusterCommand> onClusterCommand( ClusterCommand clusterCommand ) {
		return this;
	}
	
	
	
	public class WrapperListing extends ClusterCommand {
		private final Receptionist.Listing listing;
		
		public WrapperListing( Receptionist.Listing listing ) { this.listing = listing; }
		public Receptionist.Listing getListing() { return this.listing; }
	}
}
