/*
 * Runs watches of DMS folders for one DMS configuration, driven by messages. A watch can start
 * from a manual trigger, a licence change or a timer-driven automatic message. The folders to
 * watch pass through a waiting queue, and only one absorption call runs at a time, tracked by
 * watchingInProgress. The outcome of that call comes back as an InternalWatchEnding message, which
 * either starts another watch for folders queued in the meantime or, when automatic triggering is
 * on, arms a single timer for the next round. Retry messages bypass this cycle and act directly on
 * the key's single folder input way.
 */
package com.drarotro.easycapture.core.actors.context.input.dms;

import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.actors.context.input.IInputKey;
import com.drarotro.easycapture.core.actors.context.input.InputActorTerminatedCommand;
import com.drarotro.easycapture.core.actors.context.input.InputCommand;
import com.drarotro.easycapture.core.actors.context.input.LicenceChangedCommand;
import com.drarotro.easycapture.core.actors.context.input.RetryErrorFileCommand;
import com.drarotro.easycapture.core.actors.context.input.UpdateActorInputWayCommand;
import com.drarotro.easycapture.core.input.DMSFolderInputWay;
import com.drarotro.easycapture.core.model.exceptions.OBContextException;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;
import com.drarotro.easycapture.core.services.input.dms.IDMSAbsorptionService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;

public class InputDMSActor extends AbstractBehavior<InputCommand> {

    private final IDMSAbsorptionService dmsAbsorptionService;

    private final TimerScheduler<InputCommand> timer;

    private final OBContextManager obContextManager;

    /**
     * Folder input ways waiting for the next absorption call; ways that arrive while a call is
     * running collect here and are watched once it ends.
     */
    private final List<DMSFolderInputWay> dmsFolderInputWaysWaitingWatch;

    /**
     * True from the moment a watch call starts until its InternalWatchEnding is handled; while it
     * is true, new ways are only queued.
     */
    private boolean watchingInProgress;

    /**
     * Whether automatic triggering is on; it is set only by DMSTriggerChangedCommand and is
     * checked before re-arming the timer or reacting to a licence change.
     */
    private boolean scheduled = false;

    /**
     * Seconds from the end of a successful watch to the next automatic one; it stays zero until a
     * trigger change arrives.
     */
    private int duration = 0;

    private int durationAfterFail = 0;

    private DMSInputKey inputKey;

    private OBLogger logger;

    public static Behavior<InputCommand> create(IDMSAbsorptionService dmsAbsorptionService,
                                                OBContextManager pObContextManager,
                                                DMSInputKey pInput) {
        return Behaviors.<InputCommand>setup(
                context -> Behaviors.<InputCommand>withTimers(timer -> new InputDMSActor(context, timer, dmsAbsorptionService, pObContextManager, pInput)));
    }

    private InputDMSActor(ActorContext<InputCommand> context,
                          TimerScheduler<InputCommand> timer,
                          IDMSAbsorptionService dmsAbsorptionService,
                          OBContextManager pObContextManager,
                          DMSInputKey pInputKey) {
        super(context);
        this.timer = timer;
        inputKey = pInputKey;
        this.dmsAbsorptionService = dmsAbsorptionService;
        obContextManager = pObContextManager;
        logger = new OBLogger(InputDMSActor.class);
        dmsFolderInputWaysWaitingWatch = new ArrayList<>();
        watchingInProgress = false;
        // At creation the key's folder input ways are passed to watchDocumentInProcessFolder,
        // before any message is handled.
        initDMSFolder();
        context.getLog().info("DMSActorInput Create for : {} started", inputKey.getKey());
    }

    private void initDMSFolder() {
        getContext().getLog().info("InitDMSInputActor : {}", inputKey.getKey());
        dmsAbsorptionService.watchDocumentInProcessFolder(inputKey.getDmsInputWays());
    }

    /**
     * Returning Behaviors.stopped ends this actor, which then receives the PostStop signal handled
     * below.
     */
    private Behavior<InputCommand> onTerminated(InputActorTerminatedCommand t) {
        getContext().getLog().info("{} - {} has been terminated", t.getHostContext().getDomain(), t.getActorTypeID());
        return Behaviors.stopped();
    }

    @Override
    public Receive<InputCommand> createReceive() {
        return newReceiveBuilder()
                .onMessage(InputActorTerminatedCommand.class, t -> onTerminated(t))
                .onMessage(DMSAutoWatch.class, t -> onDMSAutoWatch(t))
                .onMessage(DMSManualTriggerCommand.class, t -> onDMSManualTrigger(t))
                .onMessage(RetryDMSErrorDocumentCommand.class, t -> onRetryDMSErrorDocument(t))
                .onMessage(RetryErrorFileCommand.class, t -> onRetryFile(t))
                .onMessage(DMSTriggerChangedCommand.class, t -> onDMSTriggerChanged(t))
                .onMessage(LicenceChangedCommand.class, t -> onLicenceChanged(t))
                .onMessage(UpdateActorInputWayCommand.class, t -> onUpdateActorInputWay(t))
                .onMessage(InternalWatchEnding.class, t -> onInternalWatchEnding(t))
                .onSignal(PostStop.class, signal -> onPostStop())
                .build();
    }

    private InputDMSActor onPostStop() {
        getContext().getLog().info("Stopped");
        return this;
    }

    /**
     * Replaces the key only when the message carries a DMSInputKey. Later automatic and
     * licence-driven watches then use the new key's ways, while the in-process watch set up at
     * creation is not redone.
     */
    private Behavior<InputCommand> onUpdateActorInputWay(UpdateActorInputWayCommand command) {
        if (!(command.getInputKey() instanceof DMSInputKey)) {
            return this;
        }
        inputKey = (DMSInputKey) command.getInputKey();
        return this;
    }

    /**
     * Builds a DMS document for the file from the single input way's created-document ID and
     * config ID, plus the file's base name and extension; for example, "invoice.pdf" gives
     * "invoice" and "pdf".
     */
    private Behavior<InputCommand> onRetryFile(RetryErrorFileCommand command) {
        DMSFolderInputWay dmsWay = getUniqueDMSInputWayFromKey(command.getInputKey());
        if (dmsWay != null) {
            dmsAbsorptionService.sendDocuments(command.getFile(),
                    dmsWay,
                    new DMSDocument(dmsWay.getCreatedDocumentIDDMS(),
                            FilenameUtils.getBaseName(command.getFile().getName()),
                            dmsWay.getDmsConfigID(),
                            FilenameUtils.getExtension(command.getFile().getName()),
                            null));
        }
        return this;
    }

    private Behavior<InputCommand> onRetryDMSErrorDocument(RetryDMSErrorDocumentCommand dmsTriggerChangedCommand) {
        DMSFolderInputWay dmsWay = getUniqueDMSInputWayFromKey(dmsTriggerChangedCommand.getInputKey());
        if (dmsWay != null) {
            dmsAbsorptionService.retryDMSDocument(dmsWay);
        }
        return this;
    }

    /**
     * Returns the key's way only when the key is a DMSInputKey holding exactly one way. For null,
     * for other key types, for an empty list and for two or more ways it returns null, and the
     * retry handlers then do nothing.
     */
    private DMSFolderInputWay getUniqueDMSInputWayFromKey(IInputKey pKey) {
        if (pKey instanceof DMSInputKey dmsInputKey && dmsInputKey.getDmsInputWays() != null && dmsInputKey.getDmsInputWays().size() == 1) {
            return dmsInputKey.getDmsInputWays().get(0);
        }
        return null;
    }

    private Behavior<InputCommand> onDMSTriggerChanged(DMSTriggerChangedCommand dmsTriggerChangedCommand) {
        scheduled = dmsTriggerChangedCommand.isAutomaticTrigger();
        duration = dmsTriggerChangedCommand.getDuration();
        durationAfterFail = dmsTriggerChangedCommand.getDurationAfterFail();
        dmsAbsorptionService.refreshDMSConfig();
        if (scheduled) {
            // Turning automatic triggering on starts a watch at once by messaging self. Turning it
            // off only cancels the pending timer: a watch already running still finishes, but its
            // ending will not re-arm the timer.
            getContext().getSelf().tell(new DMSAutoWatch(dmsTriggerChangedCommand.getHostContext(), inputKey));
        } else {
            timer.cancel(DMSAutoWatch.class);
        }
        return this;
    }

    private Behavior<InputCommand> onDMSManualTrigger(DMSManualTriggerCommand manualTriggerCommand) {
        watchDMS(manualTriggerCommand.getHostContext(), Collections.singletonList(manualTriggerCommand.getDmsFolderInputWay()));
        return this;
    }

    private Behavior<InputCommand> onDMSAutoWatch(DMSAutoWatch dmsAutoWatch) {
        watchDMS(dmsAutoWatch.getHostContext(), inputKey.getDmsInputWays());
        return this;
    }

    private Behavior<InputCommand> onLicenceChanged(LicenceChangedCommand licenceChangedCommand) {
        // With automatic triggering off, a licence change does nothing here; with it on, all of
        // the key's ways are watched again at once.
        if (scheduled) {
            watchDMS(licenceChangedCommand.getHostContext(), inputKey.getDmsInputWays());
        }
        return this;
    }

    private Behavior<InputCommand> onInternalWatchEnding(InternalWatchEnding internalWatchEnding) {
        // Cleared first so that the watchDMS call below can start a new absorption call.
        watchingInProgress = false;
        if (!dmsFolderInputWaysWaitingWatch.isEmpty()) {
            // watch the folders queued while the previous watch was running
            watchDMS(internalWatchEnding.getHostContext(), Collections.emptyList());
        } else {
            if (scheduled) {
                // The timer key is DMSAutoWatch.class, so this single timer replaces any pending
                // one. For example, with duration 60 and durationAfterFail 300, the next automatic
                // watch comes 300 seconds after a failed watch and 60 seconds after a successful
                // one.
                timer.startSingleTimer(DMSAutoWatch.class,
                        new DMSAutoWatch(internalWatchEnding.getHostContext(), inputKey),
                        internalWatchEnding.isHasFailed() ? Duration.ofSeconds(durationAfterFail) : Duration.ofSeconds(duration));
            }
        }
        return this;
    }


    private void watchDMS(HostContext hostContext, List<DMSFolderInputWay> dmsInputWays) {
        // A fresh host context is fetched so the licence check uses current data; if that lookup
        // fails, the context passed in is used instead.
        HostContext hostContextRefreshed = getFreshContext(hostContext);
        // Any pending automatic watch is cancelled, and it is armed again only when this watch's
        // InternalWatchEnding is handled. If the licence check below fails, the automatic cycle
        // therefore stays stopped until a later message starts a watch.
        timer.cancel(DMSAutoWatch.class);
        if (hostContextRefreshed.getAuthenticationContext() != null && hostContextRefreshed.getAuthenticationContext().getLicencesInfo() != null) {
            // Ways without a folder or folder ID are dropped, as are ways whose folder ID matches
            // one already queued, ignoring case.
            dmsFolderInputWaysWaitingWatch.addAll(dmsInputWays.stream().filter(this::isNotAlreadyWaiting).toList());
            if (!watchingInProgress && !dmsFolderInputWaysWaitingWatch.isEmpty()) {
                watchingInProgress = true;
                try {
                    // The service gets a copy of the queue because the queue is cleared right
                    // after this call. A normal or exceptional completion is reported back as an
                    // InternalWatchEnding message, so the future's callbacks change none of the
                    // actor's fields.
                    dmsAbsorptionService.wathDMSFolders(new ArrayList<>(dmsFolderInputWaysWaitingWatch)).thenAcceptAsync(result -> {
                        getContext().getSelf().tell(new InternalWatchEnding(hostContextRefreshed, inputKey, false));
                    }).exceptionally(t -> {
                        handleAbsorptionFailed(hostContextRefreshed);
                        return null;
                    });
                } catch (Exception e) {
                    // An exception thrown by the call itself is reported the same way, so
                    // watchingInProgress is still reset by the ending message.
                    handleAbsorptionFailed(hostContextRefreshed);
                }
                // The queue is emptied once a call has been started, whether or not the call
                // succeeded; ways that arrive afterwards wait for the next round.
                dmsFolderInputWaysWaitingWatch.clear();
            }
        }
    }

    private boolean isNotAlreadyWaiting(DMSFolderInputWay dmsiw) {
        return dmsiw.getDmsFolder() != null && dmsiw.getDmsFolder().getIDDMS() != null && dmsFolderInputWaysWaitingWatch.stream().noneMatch(wdmsiw -> dmsiw.getDmsFolder()
                .getIDDMS().equalsIgnoreCase(wdmsiw.getDmsFolder().
                        getIDDMS()));
    }

    private void handleAbsorptionFailed(HostContext hostContextRefreshed) {
        logger.error("{} - error on watching folders for dmsConfigID {}", hostContextRefreshed.getDomain(), inputKey.getKey());
        getContext().getSelf().tell(new InternalWatchEnding(hostContextRefreshed, inputKey, true));
    }

    private HostContext getFreshContext(HostContext hostContext) {
        try {
            return obContextManager.getHostContext(hostContext.getDomain());
        } catch (OBContextException e) {
            e.printStackTrace();
        }
        return hostContext;
    }

    /**
     * Private message that requests an automatic watch and also serves as the timer key, so only
     * this class can create it.
     */
    private static class DMSAutoWatch extends InputDMSCommand {
        public DMSAutoWatch(HostContext hostContext, DMSInputKey inputKey) {
            super(hostContext, inputKey);
        }
    }

}
