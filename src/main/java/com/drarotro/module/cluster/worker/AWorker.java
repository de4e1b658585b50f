package com.drarotro.module.cluster.worker;

import com.drarotro.module.command.BroadCastGotWorkCommand;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.command.IWrongCommand;
import com.drarotro.module.command.MasterChanged;
import com.drarotro.module.command.NoWorkCommand;
import com.drarotro.module.command.TimeoutIdle;
import com.drarotro.module.command.WorkCommand;
import com.typesafe.config.ConfigException;

import java.io.Serializable;
import java.time.Duration;
import java.util.List;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.actor.typed.javadsl.ReceiveBuilder;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;
import org.apache.pekko.actor.typed.receptionist.Receptionist;
import org.apache.pekko.actor.typed.receptionist.ServiceKey;
import org.apache.pekko.japi.function.Function;

/**
 * Generic class in charge of implements worker
 * it implements the following process :
 * - Register with the receptionist under the service key of its type.
 * - When idle, it asks the masters one after another (round robin) for work.
 * - When a master sends a work while the worker is busy, the work is sent back to the master.
 * - When a master broadcasts that it got work, an idle worker asks this master first.
 *
 * @param <T> The command type handle by this kind of worker
 */
public abstract class AWorker<T extends ICommand> extends AbstractBehavior<ICommand>{
	private final Class<T> handleClass;
	protected final TimerScheduler <ICommand> timers;
	private final int workerID;
	private List<ActorRef<ICommand>> masterList;
	private ActorRef<ICommand> lastWorkProvider;
	private int nbMasterAsked;
	private boolean isIdle;
	private int responseTimeout = 0;

	private String operationID;
	private static final Object SEND_IDLE_TIMER = new Object();


	/**
	 * Constructor with context timer, the type of service we provide with the service to access, and the class of work we provides
	 * This also register the current worker with the receptionist under the given service key.
	 * @param context The actor context for this cluster
	 * @param pTimers The timers for timeout when waiting for the master
	 * @param pServiceKey The service key of the service this worker is handling
	 * @param pHandleClass The class of command this worker is a worker for.
	 * @param aWorkerID The identifier of this worker
	 * @see #readConfig(ActorContext)
	 */
	public AWorker(ActorContext<ICommand> context, TimerScheduler<ICommand> pTimers,ServiceKey<T> pServiceKey, Class<T> pHandleClass, int aWorkerID) {
		super(context);
		// The timeout is read first, so it is set before any ask can start the timer.
		readConfig(context);
		this.handleClass = pHandleClass;
		workerID = aWorkerID;
		isIdle = true;
		this.timers = pTimers;
		context.setLoggerName(getType());
		// register with the receptionist so the masters can find this worker
		context.getLog().info("{} Registering myself[{}] with receptionist",getWorkerNameIdentifier(),getType());
		// Only after this registration can masters holding the service key reach this worker.
		context.getSystem().receptionist().tell(Receptionist.register(pServiceKey,context.getSelf().narrow()));
	}

	/**
	 * read the configuration
	 * @param context The context for accessing config
	 */
	private void readConfig(ActorContext<ICommand> context){
		try{
			// The value is in seconds. A missing or non-integer value falls back to 60 seconds.
			responseTimeout = context.getSystem().settings().config().getInt("pekko.worker.responseTimeout");
		}catch (ConfigException lE){
			responseTimeout = 60;
		}
	}

	/**
	 * Should be called when the worker finish his job and ask master for new job
	 * @see #askMaster()
	 */
	protected final void iAmIdle() {
		getContext().getLog().debug("{} Start work research",getWorkerNameIdentifier());
		// Subclass state is cleared before the counter and operation ID are reset, and the search
		// starts last.
		cleanCurrentProcessObject();
		nbMasterAsked = 0;
		operationID = null;
		isIdle = true;
		askMaster();
	}


	/**
	 * Send the worker ready command.
	 */
	private final void askMaster() {
		if(amIBusy()){
			return;
		}
		// At most one full lap over the masters per search. After that the worker waits for a
		// broadcast or a master list change.
		if(nbMasterAsked < masterList.size()){
			int currentIndex = lastWorkProvider == null ? 0 : masterList.indexOf(lastWorkProvider);
			// The last provider is no longer in the list. Clearing it makes the restarted search
			// begin from index 0, so this branch cannot repeat.
			if(currentIndex < 0 ){
				lastWorkProvider = null;
				iAmIdle();
				return;
			}
			// go round robin
			currentIndex = (currentIndex+1) % masterList.size();

			lastWorkProvider = masterList.get(currentIndex);
			nbMasterAsked++;
			getContext().getLog().debug("{} AskMaster for work {}",getWorkerNameIdentifier(),lastWorkProvider.path().address());
			// The timer starts before the request is sent. While it runs, amIBusy blocks a second
			// ask.
			startTimer();
			lastWorkProvider.tell(sendWorkerIdleCommand());
		}
	}


	private boolean amIBusy(){
		// Busy while a request is pending, before the first master list arrives, or while working.
		return timers.isTimerActive(SEND_IDLE_TIMER) || masterList == null || !isIdle;
	}

	/**
	 * Update the list of master. If there was no master before, the worker starts looking for work.
	 * @see #askMaster()
	 * @param masterChanged containing the new list of master
	 */
	private Behavior<ICommand> onMasterChanged(final MasterChanged masterChanged){
		final List<ActorRef<ICommand>> oldList = masterList;
		masterList = masterChanged.getMasterList();
		getContext().getLog().debug("{} onMasterUpdate masterList size :{}",getWorkerNameIdentifier(),masterList.size());
		// A new search starts only when moving from no masters to some. Otherwise a running search
		// simply continues on the new list.
		if(oldList == null || oldList.isEmpty()){
			iAmIdle();
		}
		return this;
	}


	/**
	 * Receive the command for when a master didn't have work for the worker.
	 * It tries to reask another master immediately
	 * @param noWorkCommand the command with the sender of the command
	 * @see #askMaster()
	 */
	private Behavior<ICommand> onNoWorkCommand(final NoWorkCommand noWorkCommand){
		cancelTimer();
		getContext().getLog().debug("{} Receive no work",getWorkerNameIdentifier());
		askMaster();
		return this;
	}

	/**
	 * Receive the command for when a master have work to affect but not to us
	 * We took the actor which send this information and set it as preferred provider.
	 * @param broadCastGotWorkCommand The command with the sender of the broadcast.
	 */
	private Behavior<ICommand> onBroadCastGotWorkCommand(final BroadCastGotWorkCommand broadCastGotWorkCommand){
		getContext().getLog().debug("{} Receive broadcast. Master list is null ? {}, I am iddle ? {}.",getWorkerNameIdentifier(),(masterList == null ),(isIdle ));
		if(amIBusy()) {
			return this;
		}
		getContext().getLog().debug("{} Receive broadcast handle it",getWorkerNameIdentifier());
		int indexBroadCast = masterList.indexOf(broadCastGotWorkCommand.getMasterSender());
		// The predecessor is stored so the round robin step lands on the broadcaster. An index of
		// 0 or an unknown sender clears the provider instead.
		lastWorkProvider = indexBroadCast <=0 ? null : masterList.get(indexBroadCast-1);
		iAmIdle();
		return this;
	}


	/**
	 * Ask the next master for work when no master answered in time.
	 * @see #askMaster()
	 * @param timeoutCommand The timeout command sent by timer
	 */
	private Behavior<ICommand> onTimeoutIdle(final TimeoutIdle timeoutCommand){
		// The timer has already fired, so amIBusy no longer sees it. The ask moves on to the next
		// master, and a late reply from the old one is returned to it.
		askMaster();
		getContext().getLog().debug("{} Receive TimeOutIdle",getWorkerNameIdentifier());
		return this;
	}

	@Override
	public final Receive<ICommand> createReceive() {
		return createReceiveBuilder().build();
	}

	/**
	 * Subclasses add handlers for their own commands here, because createReceive is final.
	 */
	public ReceiveBuilder<ICommand> createReceiveBuilder() {
		return newReceiveBuilder()
				.<MasterChanged>onMessage(MasterChanged.class,(Function<MasterChanged, Behavior<ICommand>> & Serializable) (m) -> onMasterChanged(m))
				.<NoWorkCommand>onMessage(NoWorkCommand.class,(Function<NoWorkCommand,  Behavior<ICommand>> & Serializable) (m) -> onNoWorkCommand(m))
				.<TimeoutIdle>onMessage(TimeoutIdle.class,(Function<TimeoutIdle,  Behavior<ICommand>> & Serializable) (m) -> onTimeoutIdle(m))
				.<WorkCommand>onMessage(WorkCommand.class,(Function<WorkCommand, Behavior<ICommand>> & Serializable) (m) -> onWorkCommand(m))
				.<BroadCastGotWorkCommand>onMessage(BroadCastGotWorkCommand.class,(Function<BroadCastGotWorkCommand, Behavior<ICommand>> & Serializable) (m) -> onBroadCastGotWorkCommand(m))
				.<IWrongCommand>onMessage(IWrongCommand.class,(Function<IWrongCommand,  Behavior<ICommand>> & Serializable) (m) -> onWrongCommand(m));
	}

	/**
	 * When a message was given but we couldn't accept it, we keep up the existing process and call ourself back to
	 * try finding new job
	 * @param pWrongCommand The wrong command
	 */
	private Behavior<ICommand> onWrongCommand(final IWrongCommand pWrongCommand) {
		// Any pending ask is dropped and a full search starts again.
		cancelTimer();
		iAmIdle();
		return this;
	}


	private Behavior<ICommand> onWorkCommand(final WorkCommand pWorkCommand) {
		getContext().getLog().debug("{} Receive work command",getWorkerNameIdentifier());
		if(pWorkCommand.getCommand() == null || pWorkCommand.getMasterSender() == null ){
			return this;
		}
		// Work is accepted only from the master asked last. Anything else goes back to its own
		// sender.
		if(pWorkCommand.getMasterSender().equals(lastWorkProvider)){
			cancelTimer();
			// The timer was just cancelled, so amIBusy here reflects only the master list and the
			// idle flag.
			if (operationID == null &&  !amIBusy() ) {
				// The worker is marked busy before the work is processed, so further work offers
				// are returned.
				isIdle = false;
				operationID = pWorkCommand.getCommand().getOperationID();
				getContext().getLog().debug("{} Receive work command accepted same provider",getWorkerNameIdentifier());
				// The command is delivered again to this actor so the subclass handler for it
				// processes the work.
				getContext().getSelf().tell(pWorkCommand.getCommand());
			} else {
				getContext().getLog().debug("{} Receive work command but worker is busy. send back command to master",getWorkerNameIdentifier());
				sendBackToMaster(pWorkCommand.getCommand());
			}
		} else {
			getContext().getLog().debug("{} Receive work command from another master. send back command to it",getWorkerNameIdentifier());
			pWorkCommand.getMasterSender().tell(pWorkCommand.getCommand());
		}
		return this;
	}

	/**
	 * cancel timer
	 */
	private void cancelTimer(){
		timers.cancel(SEND_IDLE_TIMER);
	}

	/**
	 * Start single timer if time out arise the actor will send TimeoutIdle.
	 * @see #onTimeoutIdle
	 */
	private void startTimer() {
		// The fixed key means a new timer replaces any pending one.
		timers.startSingleTimer(SEND_IDLE_TIMER, new TimeoutIdle(), Duration.ofSeconds(responseTimeout));
	}


	protected void sendBackToMaster(final ICommand pCommand) {
		if (pCommand == null){
			return;
		}
		// The command goes to the last provider, else the first master. With neither, it is
		// dropped.
		ActorRef<ICommand> masterTosend = lastWorkProvider == null ? masterList != null && !masterList.isEmpty() ? masterList.get(0) : null : lastWorkProvider;
		if(masterTosend != null){
			masterTosend.tell(pCommand);
		}
	}

	public int getWorkerID() {
		return workerID;
	}

	/**
	 * Getter for this worker operation ID
	 * @return String
	 */
	protected String getOperationID() {
		return operationID;
	}


	protected boolean isCorrectOperation(final String pCurrentOP){
		// With no current operation, every operation ID matches.
		return (operationID == null || operationID.equals(pCurrentOP));
	}

	/**
	 * identifier for this worker
	 * @return '[Worker i][operationID]'
	 */
	protected String getWorkerNameIdentifier(){
		final StringBuilder lIdentifierBuilder = new StringBuilder();
		lIdentifierBuilder.append("[Worker ").append(getWorkerID()).append("]");
		if (operationID != null){
			lIdentifierBuilder.append("[").append(operationID).append("]");
		}
		return lIdentifierBuilder.toString();
	}
	
	/**
	 * Create a worker idle command communicate to master available for work
	 * @return IDLE command
	 */
	protected abstract T sendWorkerIdleCommand();
	
	/**
	 * Should removed all data about process worker just finished.
	 */
	protected abstract void cleanCurrentProcessObject();

	/**
	 * Getter for the type of worker
	 * @return String
	 */
	protected abstract String getType();
}
