/*
 * Supervises the heavy processing managers: interpret and preprocess managers run as children of
 * this actor, while OCR, PDF tools and smart engine managers are created inside a second actor
 * system named OBCluster that this actor starts and restarts. Incoming HeavyTaskCommand messages
 * are routed by type. Commands for the three node-system managers are stashed until a ready
 * command supplies that manager's reference and the node system is not terminated. Receptionist
 * listings for each cluster module arrive as MasterUpdateCommand; they update per-module instance
 * counts and pass the master node list on to those managers. Any termination of the node system
 * comes back as a RestartClusterCommand that builds a fresh one.
 */
package com.drarotro.easycapture.core.actors.heavytask;

import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.heavytask.cluster.ClusterModules;
import com.drarotro.easycapture.core.actors.heavytask.cluster.command.MasterUpdateCommand;
import com.drarotro.easycapture.core.actors.heavytask.cluster.command.RestartClusterCommand;
import com.drarotro.easycapture.core.actors.heavytask.command.GetClusterModuleStateCommand;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.command.ManagerStopped;
import com.drarotro.easycapture.core.actors.heavytask.command.ManualRestartClusterCommand;
import com.drarotro.easycapture.core.actors.heavytask.interpret.InterpretActorManagerFactory;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.InterpretCommand;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.InterpretForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.OCRActorManagerFactory;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRActorManagerReadyCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRClusterChangedCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.PDFToolsActorManagerFactory;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFToolsActorManagerReadyCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFToolsClusterChangedCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFToolsCommand;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.PreprocessActorManagerFactory;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.PreprocessCommand;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.PreprocessForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.SmartEngineActorManagerFactory;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineActorManagerSayReadyCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineClusterChangedCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineForgetActorCommand;
import com.drarotro.easycapture.core.services.document.IDocumentErrorServiceFactory;
import com.drarotro.module.cluster.service.ClusterService;
import com.drarotro.module.command.ICommand;
import com.typesafe.config.Config;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.ActorSystem;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.actor.typed.javadsl.StashBuffer;
import org.apache.pekko.actor.typed.receptionist.Receptionist;
import org.apache.pekko.cluster.Cluster;
import org.apache.pekko.management.cluster.bootstrap.ClusterBootstrap;
import org.apache.pekko.management.javadsl.PekkoManagement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeavyTaskManager extends AbstractBehavior<HeavyTaskCommand> {

    /**
     * Stash of OCR, PDF tools and smart engine commands that cannot be delivered yet, with
     * capacity Integer.MAX_VALUE set in create. Any ready command for those managers replays it.
     */
    private final StashBuffer<HeavyTaskCommand> buffer;
    private final OBConfiguration obConfiguration;
    /**
     * Node actor system that hosts the OCR, PDF tools and smart engine managers. startNewCluster
     * sets it to null before ActorSystem.create, and it stays null if creation throws.
     */
    ActorSystem<ICommand> obCluster;
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    //actorRef
    private final ActorRef<HeavyTaskCommand> mySelf;
    private final ActorRef<OBCommand> captureActorManager;
    /**
     * Null means no current manager. Interpret and preprocess references are recreated on demand.
     * OCR, PDF tools and smart engine references are filled only by their ready commands, and are
     * cleared by ManagerStopped, a matching forget command or startNewCluster.
     */
    private ActorRef<InterpretCommand> interpretCommandActorManager;
    private ActorRef<SmartEngineCommand> smartEngineActorManager;
    private ActorRef<PreprocessCommand> preprocessCommandActorManager;
    private ActorRef<PDFToolsCommand> pdfToolsActorManager;
    private ActorRef<OCRCommand> ocrCommandActorManager;
    /**
     * Adapter that wraps each receptionist listing into a MasterUpdateCommand so it arrives as a
     * HeavyTaskCommand; the same adapter is subscribed for every ClusterModules key.
     */
    private ActorRef<Receptionist.Listing> masterChanged;

    // factories
    private final SmartEngineActorManagerFactory smartEngineManagerActorFactory;
    private final InterpretActorManagerFactory interpretActorManagerFactory;
    private final PreprocessActorManagerFactory preprocessActorManagerFactory;
    private final OCRActorManagerFactory ocrActorManagerFactory;
    private final PDFToolsActorManagerFactory pdfToolsActorManagerFactory;
    private final IDocumentErrorServiceFactory documentErrorServiceFactory;
    private final OBContextManager obContextManager;

    private final Config config;
    /**
     * Last known instance count per cluster module, taken from receptionist listings; cleared at
     * each cluster start so counts from a previous node system do not linger.
     */
    private final Map<ClusterModules, Integer> clusterState;
    /**
     * Master list from the last accepted CLUSTER_MANAGER listing. Null until the first such
     * listing after a cluster start, so an initial empty listing is stored rather than treated as
     * losing the masters.
     */
    private List<ActorRef<ICommand>> oldMasterNodes;

    /**
     * Wraps the constructor in setup and an unbounded stash. The private constructor takes the
     * factories in a different order (preprocess, OCR, PDF tools, then interpret), so keep both
     * lists in step when adding one.
     */
    public static Behavior<HeavyTaskCommand> create(ActorRef<OBCommand> captureActorManager,
                                                    SmartEngineActorManagerFactory smartEngineActorManagerFactory,
                                                    InterpretActorManagerFactory interpretActorManagerFactory,
                                                    PreprocessActorManagerFactory preprocessActorManagerFactory,
                                                    OCRActorManagerFactory ocrActorManagerFactory,
                                                    PDFToolsActorManagerFactory pdfToolsActorManagerFactory,
                                                    OBConfiguration obConfiguration,
                                                    OBContextManager obContextManager,
                                                    IDocumentErrorServiceFactory documentErrorServiceFactory) {
        return Behaviors.setup(context -> Behaviors.withStash(Integer.MAX_VALUE, stash -> new HeavyTaskManager(context,
                stash, captureActorManager, smartEngineActorManagerFactory, preprocessActorManagerFactory, ocrActorManagerFactory, pdfToolsActorManagerFactory, interpretActorManagerFactory, obConfiguration,
                obContextManager, documentErrorServiceFactory)));
    }

    private HeavyTaskManager(ActorContext<HeavyTaskCommand> context, StashBuffer<HeavyTaskCommand> buffer, ActorRef<OBCommand> captureActorManager,
                             SmartEngineActorManagerFactory smartEngineManagerActorFactory,
                             PreprocessActorManagerFactory preprocessActorManagerFactory,
                             OCRActorManagerFactory ocrActorManagerFactory,
                             PDFToolsActorManagerFactory pdfToolsActorManagerFactory,
                             InterpretActorManagerFactory interpretActorManagerFactory,
                             OBConfiguration obConfiguration,
                             OBContextManager obContextManager,
                             IDocumentErrorServiceFactory documentErrorServiceFactory) {
        super(context);
        this.buffer = buffer;
        this.captureActorManager = captureActorManager;
        this.smartEngineManagerActorFactory = smartEngineManagerActorFactory;
        this.preprocessActorManagerFactory = preprocessActorManagerFactory;
        this.ocrActorManagerFactory = ocrActorManagerFactory;
        this.pdfToolsActorManagerFactory = pdfToolsActorManagerFactory;
        this.obConfiguration = obConfiguration;
        this.obContextManager = obContextManager;
        this.interpretActorManagerFactory = interpretActorManagerFactory;

        this.documentErrorServiceFactory = documentErrorServiceFactory;
        this.mySelf = context.getSelf();
        logger.info("HeavyTaskManager started");
        //Subscribe to message handling cluster
        this.masterChanged = context.messageAdapter(Receptionist.Listing.class, MasterUpdateCommand::new);
        // The OBCluster section of the application configuration takes precedence, with the actor
        // system's own settings as fallback, and resolve() substitutes references across both. The
        // adapter, this config and clusterState must all be set before startNewCluster, which
        // reads each of them.
        this.config = this.obConfiguration.getConfig().getConfig("OBCluster").withFallback(context.getSystem().settings().config()).resolve();
        this.clusterState = new HashMap<>();
        // Local managers are spawned first; startNewCluster then launches the node system, whose
        // managers report back later through ready commands.
        initInterpretManager();
        initPreprocessManager();
        startNewCluster();
    }

    /**
     * Guardian behavior for the node system: it asks each factory for a manager inside the node
     * system's context, handing over this actor's reference so the managers can reach back.
     */
    private Behavior<ICommand> createNodeCluster(ActorRef<HeavyTaskCommand> actorRef,
                                                 OCRActorManagerFactory ocrActorManagerFactory,
                                                 PDFToolsActorManagerFactory pdfToolsActorManagerFactory,
                                                 SmartEngineActorManagerFactory smartEngineManagerActorFactory) {
        return Behaviors.setup(context -> {
            // The returned references are not kept here; this actor only learns the node managers
            // through the ready-command handlers.
            ocrActorManagerFactory.get(context, actorRef);
            pdfToolsActorManagerFactory.get(context, actorRef);
            smartEngineManagerActorFactory.get(context, actorRef);
            // An empty guardian ignores any message sent to it but does not stop, so the node
            // system and the managers created under it stay up.
            return Behaviors.empty();
        });
    }

    /**
     * Clears every node-system reference and the master history before starting. Until new ready
     * commands arrive, OCR, PDF tools and smart engine commands are stashed rather than sent to
     * managers of the previous system.
     */
    private void startNewCluster() {
        this.obCluster = null;
        this.oldMasterNodes = null;
        this.ocrCommandActorManager = null;
        this.pdfToolsActorManager = null;
        this.smartEngineActorManager = null;
        startCluster();
    }

    private void initInterpretManager() {
        // If the factory returns a manager, it is watched so that its stop arrives here as
        // ManagerStopped(INTERPRET) and clears the field.
        this.interpretCommandActorManager = this.interpretActorManagerFactory.get(getContext());
        if (this.interpretCommandActorManager != null) {
            getContext().watchWith(this.interpretCommandActorManager, new ManagerStopped(ManagerKey.INTERPRET));
        }
    }

    private void initPreprocessManager() {
        // Same pattern as the interpret manager, except the factory also receives
        // captureActorManager; a stop arrives as ManagerStopped(PREPROCESS).
        this.preprocessCommandActorManager = this.preprocessActorManagerFactory.get(getContext(), this.captureActorManager);
        if (this.preprocessCommandActorManager != null) {
            getContext().watchWith(this.preprocessCommandActorManager, new ManagerStopped(ManagerKey.PREPROCESS));
        }
    }

    private void startCluster() {
        logger.info("HeavyTaskManager => start new cluster system");
        try {
            clusterState.clear();
            // Each start builds a new ActorSystem named OBCluster from the merged config, with
            // createNodeCluster as its guardian.
            this.obCluster = ActorSystem.create(this.createNodeCluster(this.mySelf, this.ocrActorManagerFactory, this.pdfToolsActorManagerFactory, this.smartEngineManagerActorFactory), "OBCluster", config);
            //start akka management if enable
            startAkkaManagement(obCluster, config);

            Cluster.get(this.obCluster).registerOnMemberUp(() -> {
                logger.info("HeavyTaskManager => Cluster is up !");
            });
            //subscribe node changing
            for (ClusterModules clusterModule : ClusterModules.values()) {
                // One subscription per cluster module. Every current listing and each later change
                // comes back through masterChanged into onMasterUpdateCommand.
                this.obCluster.receptionist().tell(Receptionist.subscribe(clusterModule.serviceKey, this.masterChanged));
            }
            //restart the cluster once it terminates
            this.obCluster.getWhenTerminated().whenComplete((d,t) -> {
                // The callback runs outside this actor, so it only sends a message, and the
                // rebuild happens in onRestartCommand. It fires on any termination, so each
                // terminate() call elsewhere in this class also acts as a restart request.
                logger.info("WorkerManager => Cluster Terminated => Restart cluster nodes");
                mySelf.tell(new RestartClusterCommand());
            });
        } catch (Exception e) {
            // On failure obCluster keeps whatever value it had at the throw, including null if
            // ActorSystem.create threw.
            logger.error("Exception when try to restart OBCluster: ", e);
        }
        // Runs after both success and failure, once for every context returned by
        // obContextManager.
        obContextManager.getAllContext().forEach(context -> documentErrorServiceFactory.create(context).restartBeanInClusterError());
    }

    private void startAkkaManagement(ActorSystem<ICommand> clusterSystem, Config config) {
        // Management stays off when the config is null, when the flag path is absent, or when the
        // flag is false.
        if (config == null || !config.hasPath("ob-config.useAkkaManagement") || !config.getBoolean("ob-config.useAkkaManagement")) {
            logger.info("WorkerManager => akka management not started");
            return;
        }
        logger.info("WorkerManager => Start akka management");
        // Starts the management endpoint, then cluster bootstrap, on the node system rather than
        // on this actor's system.
        PekkoManagement.get(clusterSystem).start();
        ClusterBootstrap.get(clusterSystem).start();
    }

    private Behavior<HeavyTaskCommand> onRestartCommand(RestartClusterCommand command) {
        // Builds a fresh node system without looking at the old one; it is reached from the
        // termination callback, when the old system has already ended.
        startNewCluster();
        return this;
    }

    private Behavior<HeavyTaskCommand> onManualRestartClusterCommand(ManualRestartClusterCommand command) {
        // With no node system, a new one is started directly. Otherwise the current one is only
        // terminated, and the termination callback sends RestartClusterCommand, so exactly one new
        // system gets created.
        if (this.obCluster == null) {
            startNewCluster();
        } else {
            this.obCluster.terminate();
        }
        return this;
    }

    private Behavior<HeavyTaskCommand> onMasterUpdateCommand(MasterUpdateCommand command) {
        // Only CLUSTER_MANAGER listings touch the master list; listings for other keys only update
        // the counts below.
        if (command.listing.isForKey(ClusterService.CLUSTER_MANAGER)) {
            getContext().getLog().info("receive new master listing on HeavyTaskManager");
            // Sorting by the actor references' own ordering gives the managers the masters in a
            // consistent order, whatever order the receptionist returns them in.
            List<ActorRef<ICommand>> masterNodes = command.listing.getServiceInstances(ClusterService.CLUSTER_MANAGER)
                    .stream().sorted(Comparator.comparing(a -> a)).collect(Collectors.toList());
            getContext().getLog().debug("Master node list change. nb masters : {}", masterNodes.size());
            // Terminates only when the masters are lost. For example, a previous list of two
            // masters followed by an empty listing terminates, which triggers a restart. With a
            // null history, an empty listing is stored and forwarded instead.
            if (this.oldMasterNodes != null && !this.oldMasterNodes.isEmpty() && masterNodes.isEmpty()) {
                this.obCluster.terminate();
            } else {
                // Each manager that is currently known gets the new list. A manager that is not
                // yet ready misses it and only sees later listings.
                this.oldMasterNodes = masterNodes;
                if (this.ocrCommandActorManager != null) {
                    this.ocrCommandActorManager.tell(new OCRClusterChangedCommand(masterNodes));
                }
                if (this.pdfToolsActorManager != null) {
                    this.pdfToolsActorManager.tell(new PDFToolsClusterChangedCommand(masterNodes));
                }
                if (this.smartEngineActorManager != null) {
                    this.smartEngineActorManager.tell(new SmartEngineClusterChangedCommand(masterNodes));
                }
            }
        }
        // Records the instance count for whichever module key the listing belongs to; for example,
        // a listing holding three instances for a module stores 3 for it.
        for (ClusterModules clusterModules : ClusterModules.values()) {
            if (command.listing.isForKey(clusterModules.serviceKey)) {
                clusterState.put(clusterModules, command.listing.getServiceInstances(clusterModules.serviceKey).size());
            }
        }
        return this;
    }

    /**
     * The first matching onMessage wins, and each ready command is listed before its module's
     * command class. unstashWaitingMessage also replays the stash through this same receive.
     */
    public Receive<HeavyTaskCommand> createReceive() {
        return newReceiveBuilder()
                .onMessage(ManualRestartClusterCommand.class, command -> onManualRestartClusterCommand(command))
                .onMessage(InterpretCommand.class, command -> onInterpret(command))
                .onMessage(RestartClusterCommand.class, command -> onRestartCommand(command))
                .onMessage(SmartEngineActorManagerSayReadyCommand.class, command -> onSmartEngineActorManagerReadyCommand(command))
                .onMessage(SmartEngineCommand.class, command -> onSmartEngineCommand(command))
                .onMessage(OCRActorManagerReadyCommand.class, command -> onOCRActorManagerReadyCommand(command))
                .onMessage(OCRCommand.class, command -> onOCRCommand(command))
                .onMessage(PDFToolsActorManagerReadyCommand.class, command -> onPDFToolsActorManagerReadyCommand(command))
                .onMessage(PDFToolsCommand.class, command -> onPDFToolsCommand(command))
                .onMessage(PreprocessCommand.class, command -> onPreprocess(command))
                .onMessage(ManagerStopped.class, command -> onManagerStopped(command))
                .onMessage(MasterUpdateCommand.class, command -> onMasterUpdateCommand(command))
                .onMessage(GetClusterModuleStateCommand.class, command -> onGetClusterModuleStateCommand(command))
                .onSignal(PostStop.class, signal -> onPostStop()).build();
    }

    private Behavior<HeavyTaskCommand> onPostStop() {
        logger.info("HeavyTaskManager stopped");
        // The node system lives beside this actor's system: it stops with it, freeing its port.
        if (this.obCluster != null) {
            this.obCluster.terminate();
        }
        return this;
    }

    /**
     * Reached through watchWith when a watched manager stops. Clearing the field sends later OCR,
     * PDF tools and smart engine commands to the stash, and makes interpret or preprocess commands
     * spawn a new manager.
     */
    private Behavior<HeavyTaskCommand> onManagerStopped(ManagerStopped managerStopped) {
        logger.debug("HeavyTaskManager onManagerStopped : {} ", managerStopped.getManagerKey());
        switch (managerStopped.getManagerKey()) {
            case OCR:
                this.ocrCommandActorManager = null;
                break;
            case PDF:
                this.pdfToolsActorManager = null;
                break;
            case INTERPRET:
                this.interpretCommandActorManager = null;
                break;
            case PREPROCESS:
                this.preprocessCommandActorManager = null;
                break;
            case SMARTENGINE:
                this.smartEngineActorManager = null;
                break;
            default:
                break;
        }
        return this;
    }


    /**
     * Routes an OCR command: a forget command aimed at the current manager clears it and is
     * dropped; otherwise the command is stashed or forwarded.
     */
    private Behavior<HeavyTaskCommand> onOCRCommand(OCRCommand command) {
        logger.info("HeavyTaskManager onOCRCommand : {} ", command.getClass().getName());
        // The path check ensures that a forget command for an older manager does not clear a newer
        // one; such a command falls through and is handled like any other command.
        if (this.ocrCommandActorManager != null && command instanceof OCRForgetActorCommand && ((OCRForgetActorCommand) command).getRecipientPath().equals(this.ocrCommandActorManager.path())) {
            this.ocrCommandActorManager = null;
            return this;
        }

        // Commands are stashed while no manager is known or while the node system's cluster
        // reports itself terminated, and are replayed once a ready command arrives.
        if (this.ocrCommandActorManager == null || org.apache.pekko.cluster.typed.Cluster.get(this.obCluster).isTerminated()) {
            pushCommandInBuffer(command);
        } else {
            this.ocrCommandActorManager.tell(command);
        }
        return this;
    }

    /**
     * Logs the stash size before adding, so the logged count excludes the command being stashed.
     */
    private void pushCommandInBuffer(HeavyTaskCommand command) {
        logger.trace("HeavyTaskManager pushCommandInBuffer : {} stashed message {}", command.getClass().getName(), this.buffer.size());
        this.buffer.stash(command);
    }

    private Behavior<HeavyTaskCommand> onOCRActorManagerReadyCommand(OCRActorManagerReadyCommand command) {
        // Stores the reported OCR manager, watches it so a stop clears the field, then replays the
        // stash.
        this.ocrCommandActorManager = command.getManager();
        if (this.ocrCommandActorManager != null) {
            getContext().watchWith(this.ocrCommandActorManager, new ManagerStopped(ManagerKey.OCR));
        }
        //manage message buffer
        unstashWaitingMessage();
        return this;
    }

    /**
     * Replays every stashed command through the full receive. A command whose manager is still
     * missing goes through pushCommandInBuffer again, so it stays pending until its own manager is
     * ready.
     */
    private void unstashWaitingMessage() {
        if (buffer.nonEmpty()) {
            buffer.unstashAll(createReceive());
        }
    }

    private Behavior<HeavyTaskCommand> onPDFToolsActorManagerReadyCommand(PDFToolsActorManagerReadyCommand command) {
        // Same as the OCR ready handler, for the PDF tools manager and ManagerKey.PDF.
        this.pdfToolsActorManager = command.getManager();
        if (this.pdfToolsActorManager != null) {
            getContext().watchWith(this.pdfToolsActorManager, new ManagerStopped(ManagerKey.PDF));
        }
        //manage message buffer
        unstashWaitingMessage();
        return this;
    }

    /**
     * Same routing as onOCRCommand, using the PDF tools manager and PDFForgetActorCommand.
     */
    private Behavior<HeavyTaskCommand> onPDFToolsCommand(PDFToolsCommand command) {
        logger.info("HeavyTaskManager onPDFToolsCommand : {} ", command.getClass().getName());
        if (this.pdfToolsActorManager != null && command instanceof PDFForgetActorCommand && ((PDFForgetActorCommand) command).getRecipientPath().equals(this.pdfToolsActorManager.path())) {
            this.pdfToolsActorManager = null;
            return this;
        }

        if (this.pdfToolsActorManager == null || org.apache.pekko.cluster.typed.Cluster.get(this.obCluster).isTerminated()) {
            pushCommandInBuffer(command);
        } else {
            this.pdfToolsActorManager.tell(command);
        }
        return this;
    }

    private Behavior<HeavyTaskCommand> onSmartEngineActorManagerReadyCommand(SmartEngineActorManagerSayReadyCommand command) {
        // Same as the OCR ready handler, for the smart engine manager and ManagerKey.SMARTENGINE.
        this.smartEngineActorManager = command.getManager();
        if (this.smartEngineActorManager != null) {
            getContext().watchWith(this.smartEngineActorManager, new ManagerStopped(ManagerKey.SMARTENGINE));
        }
        unstashWaitingMessage();
        return this;
    }

    /**
     * Same routing as onOCRCommand, using the smart engine manager and
     * SmartEngineForgetActorCommand.
     */
    private Behavior<HeavyTaskCommand> onSmartEngineCommand(SmartEngineCommand command) {
        logger.info("HeavyTaskManager onSmartEngineCommand : {} ", command.getClass().getName());
        if (this.smartEngineActorManager != null && command instanceof SmartEngineForgetActorCommand && ((SmartEngineForgetActorCommand) command).getRecipientPath().equals(this.smartEngineActorManager.path())) {
            this.smartEngineActorManager = null;
            return this;
        }
        if (this.smartEngineActorManager == null || org.apache.pekko.cluster.typed.Cluster.get(this.obCluster).isTerminated()) {
            pushCommandInBuffer(command);
        } else {
            this.smartEngineActorManager.tell(command);
        }
        return this;
    }

    /**
     * Interpret commands are never stashed. A missing manager is spawned again through the factory
     * before the command is sent, and a matching forget command only clears the reference.
     */
    private Behavior<HeavyTaskCommand> onInterpret(InterpretCommand command) {
        if (this.interpretCommandActorManager != null && command instanceof InterpretForgetActorCommand && ((InterpretForgetActorCommand) command).getRecipientPath().equals(this.interpretCommandActorManager.path())) {
            this.interpretCommandActorManager = null;
            return this;
        }
        if (this.interpretCommandActorManager == null) {
            initInterpretManager();
        }
        this.interpretCommandActorManager.tell(command);
        return this;
    }

    private Behavior<HeavyTaskCommand> onGetClusterModuleStateCommand(GetClusterModuleStateCommand command) {
        if (command.replyTo != null) {
            // Replies with a new HashMap built from the counts, so later listing updates do not
            // change the map the caller received.
            command.replyTo.tell(new HashMap<>(clusterState));
        }
        return this;
    }

    /**
     * Same lifecycle as onInterpret: a matching forget command clears the reference, and a missing
     * manager is spawned again through initPreprocessManager before the command is sent.
     */
    private Behavior<HeavyTaskCommand> onPreprocess(PreprocessCommand command) {
        if (this.preprocessCommandActorManager != null && command instanceof PreprocessForgetActorCommand && ((PreprocessForgetActorCommand) command).getRecipientPath().equals(this.preprocessCommandActorManager.path())) {
            this.preprocessCommandActorManager = null;
            return this;
        }
        if (this.preprocessCommandActorManager == null) {
            initPreprocessManager();
        }
        this.preprocessCommandActorManager.tell(command);
        return this;
    }
}
