package com.drarotro.common.tools.cli;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;

import java.io.IOException;

/**
 * Runs an external command and waits for it; a non-zero exit raises an ExecuteException.
 */
public final class Executor {

	private Executor() {
	}

	public static int execute(CommandLine commandLine) throws IOException, InterruptedException {
		// Returns the exit code. It is always 0 here, because a non-zero exit throws.
		return DefaultExecutor.builder().get().execute(commandLine);
	}
}
