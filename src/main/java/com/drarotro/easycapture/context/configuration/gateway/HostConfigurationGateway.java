package com.drarotro.easycapture.context.configuration.gateway;

/**
 * Settings of the gateways (GatewayActor, AGatewayService): how long a command sent to a gateway
 * may run, in milliseconds, and how many commands a gateway runs at once.
 */
public class HostConfigurationGateway {
	/**
	 * 10 * 60 * 1000 = 600000 ms, ten minutes. This fits in int before it is widened to long.
	 */
	public static final long DEFAULT_TIMEOUT = 10 * 60 * 1000;
	/**
	 * By default a gateway runs one command at a time.
	 */
	public static final int DEFAULT_PARALLEL_COMMANDS = 1;

	private long defaultTimeout;
	private int parallelCommands;

	public HostConfigurationGateway() {
		setDefaultTimeout(DEFAULT_TIMEOUT);
		setParallelCommands(DEFAULT_PARALLEL_COMMANDS);
	}

	public long getDefaultTimeout() {
		return defaultTimeout;
	}

	public void setDefaultTimeout(long defaultTimeout) {
		this.defaultTimeout = defaultTimeout;
	}

	public int getParallelCommands() {
		return parallelCommands;
	}

	public void setParallelCommands(int parallelCommands) {
		this.parallelCommands = parallelCommands;
	}
}
