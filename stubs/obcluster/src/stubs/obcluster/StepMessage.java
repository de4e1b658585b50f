// Part of the OBCluster node stand-in: a worker's message to itself when a step run off its thread
// (stream, PDFBox, Tesseract) ends; it names the operation it belongs to.
package stubs.obcluster;

import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;
import com.drarotro.module.command.ICommand;

abstract class StepMessage extends AOBClusterMessage implements ICommand {

	StepMessage(String operation) {
		super(operation);
	}

	/** Steps of an operation that is no longer the worker's current one are dropped. */
	boolean isFor(String operation) {
		return getOperationID() != null && getOperationID().equals(operation);
	}

	@Override
	public ClusterTaskPriority getPriority() {
		return ClusterTaskPriority.NORMAL;
	}
}
