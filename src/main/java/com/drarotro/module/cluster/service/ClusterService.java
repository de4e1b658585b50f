package com.drarotro.module.cluster.service;

import com.drarotro.module.command.ICommand;

import org.apache.pekko.actor.typed.receptionist.ServiceKey;

/**
 * Static class in charge of save the serviceKey of the cluster
 *
 */
public class ClusterService {
	
	/**
	 * AWorkerManager subscribes to the listing of this key; every actor listed under it is treated
	 * as a master.
	 */
	public static final ServiceKey<ICommand> CLUSTER_MANAGER = ServiceKey.create(ICommand.class,"ClusterManager");

	
	private ClusterService() {
		super();
	}

}
