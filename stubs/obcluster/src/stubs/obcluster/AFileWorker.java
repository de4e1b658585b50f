// Stand-in for the module nodes' workers (not in this code base): the part common to the PDF-tools
// and OCR workers, built on the project's AWorker. A worker answers Need* with GiveMeFileToProcess,
// receives the file of a Send* command through its SourceRef, does the work off the actor thread
// and streams each result file into the SinkRef of a Download* command.
package stubs.obcluster;

import com.drarotro.module.cluster.worker.AWorker;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.command.ICommandWithSender;
import com.drarotro.module.response.GiveMeFileToProcess;
import com.drarotro.module.response.IResponse;
import com.drarotro.module.utils.OBFileUtil;
import com.drarotro.module.utils.OBModule;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;
import org.apache.pekko.actor.typed.receptionist.ServiceKey;
import org.apache.pekko.stream.SinkRef;
import org.apache.pekko.stream.SourceRef;
import org.apache.pekko.stream.javadsl.FileIO;
import org.apache.pekko.stream.javadsl.Keep;
import org.apache.pekko.util.ByteString;

public abstract class AFileWorker<T extends ICommand> extends AWorker<T> {

	/** Result of a step run off the actor thread, handed back to the actor. */
	protected static final class StepDone extends StepMessage {
		final Runnable onActor;

		StepDone(String operation, Runnable pOnActor) {
			super(operation);
			onActor = pOnActor;
		}
	}

	private final OBModule module;
	protected File workDirectory;

	protected AFileWorker(ActorContext<ICommand> context, TimerScheduler<ICommand> timers, ServiceKey<T> serviceKey, Class<T> handleClass, int workerID, OBModule pModule) {
		super(context, timers, serviceKey, handleClass, workerID);
		module = pModule;
	}

	/** Need*: the back end is asked for the file. */
	protected void answerNeed(ICommandWithSender need) {
		need.getReplyTo().tell(new GiveMeFileToProcess(getOperationID(), getContext().getSelf()));
	}

	/** Reads the sent file into the work directory, then runs work on it off the actor thread; its result (or error) goes to then. */
	protected <R> void receiveThenWork(SourceRef<ByteString> input, String filename, Function<File, R> work, Consumer<R> then, Consumer<Throwable> onError) {
		try {
			if (workDirectory == null) {
				workDirectory = OBFileUtil.createTemporaryFolderFromOBModule(module);
			}
			File target = new File(workDirectory, System.nanoTime() + "_" + new File(filename == null || filename.isEmpty() ? "input" : filename).getName());
			CompletableFuture<R> result = input.getSource().runWith(FileIO.toPath(target.toPath()), getContext().getSystem())
					.toCompletableFuture()
					.thenApplyAsync(io -> work.apply(target));
			runThen(result, then, onError);
		} catch (Exception e) {
			onError.accept(e);
		}
	}

	/** Streams a result file to the back end's sink; then gets the number of bytes sent. */
	protected void sendFile(File file, SinkRef<ByteString> sink, Consumer<Long> then, Consumer<Throwable> onError) {
		if (file == null || !file.isFile() || sink == null) {
			onError.accept(new IllegalStateException("No result file to send: " + file));
			return;
		}
		CompletableFuture<Long> sent = FileIO.fromPath(file.toPath()).toMat(sink.getSink(), Keep.left()).run(getContext().getSystem())
				.toCompletableFuture().thenApply(io -> file.length());
		runThen(sent, then, onError);
	}

	protected <R> void runAsync(Callable<R> work, Consumer<R> then, Consumer<Throwable> onError) {
		runThen(CompletableFuture.supplyAsync(() -> {
			try {
				return work.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}), then, onError);
	}

	private <R> void runThen(CompletableFuture<R> future, Consumer<R> then, Consumer<Throwable> onError) {
		String operation = getOperationID();
		getContext().pipeToSelf(future, (value, error) -> new StepDone(operation, error == null ? () -> then.accept(value) : () -> onError.accept(error)));
	}

	protected org.apache.pekko.actor.typed.Behavior<ICommand> onStepDone(StepDone done) {
		if (done.isFor(getOperationID())) {
			done.onActor.run();
		}
		return this;
	}

	/** Answers a failure and looks for the next work. */
	protected void fail(ActorRef<IResponse> replyTo, IResponse failure, Throwable cause) {
		getContext().getLog().error("{} failed: {}", getWorkerNameIdentifier(), cause == null ? "" : cause.toString());
		if (replyTo != null) {
			replyTo.tell(failure);
		}
		iAmIdle();
	}

	@Override
	protected void cleanCurrentProcessObject() {
		if (workDirectory != null) {
			OBFileUtil.deleteFileAndChildren(workDirectory);
			workDirectory = null;
		}
	}
}
