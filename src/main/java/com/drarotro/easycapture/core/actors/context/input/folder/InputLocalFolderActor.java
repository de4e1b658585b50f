/*
 * Pekko typed actor that polls one local folder and hands its files to the absorption service.
 * When it is built, it creates the folder if needed, asks the service to move leftover in-progress
 * files back into it, and starts a repeating timer that sends LocalFolderWatchCommand to itself.
 * Each tick reloads the host context by domain. It then scans the folder, or cancels the timer
 * when no licence information is present, until a LicenceChangedCommand starts it again.
 * RetryErrorFileCommand reprocesses a single file outside this cycle.
 */
package com.drarotro.easycapture.core.actors.context.input.folder;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.context.configuration.watcher.HostConfigurationWatcherFolder;
import com.drarotro.easycapture.core.actors.context.input.InputActorTerminatedCommand;
import com.drarotro.easycapture.core.actors.context.input.InputCommand;
import com.drarotro.easycapture.core.actors.context.input.LicenceChangedCommand;
import com.drarotro.easycapture.core.actors.context.input.RetryErrorFileCommand;
import com.drarotro.easycapture.core.model.exceptions.OBContextException;
import com.drarotro.easycapture.core.model.exceptions.OBFileException;
import com.drarotro.easycapture.core.services.input.folder.ILocalFolderAbsorptionService;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;

public class InputLocalFolderActor extends AbstractBehavior<InputCommand> {
    private final LocalFolderInputKey inputKey;
    private final ILocalFolderAbsorptionService localFolderAbsorptionService;
    private final TimerScheduler<InputCommand> timer;
    /**
     * Reassigned on every watch tick, and startTimer reads it, so a restart after a licence change
     * uses the context loaded by the latest tick.
     */
    private HostContext hostContext; // doit être modifiable car quand la licence change le context est mis à jour
    private final OBContextManager obContextManager;

    /**
     * Behaviors.setup delays construction until the actor starts, and withTimers supplies the
     * scheduler used by startTimer and the watch handler.
     */
    public static Behavior<InputCommand> create(HostContext hostContext, ILocalFolderAbsorptionService localFolderAbsorptionService, OBContextManager pObContextManager,
                                                LocalFolderInputKey input) {
        return Behaviors.setup(
                context -> Behaviors.withTimers(
                        timer -> new InputLocalFolderActor(context, hostContext, localFolderAbsorptionService, pObContextManager, timer, input)
                )
        );
    }

    private InputLocalFolderActor(ActorContext<InputCommand> context, HostContext hostContext, ILocalFolderAbsorptionService localFolderAbsorptionService, OBContextManager pObContextManager,
                                  TimerScheduler<InputCommand> timer, LocalFolderInputKey inputKey) {
        super(context);
        this.timer = timer;
        this.inputKey = inputKey;
        this.hostContext = hostContext;
        this.localFolderAbsorptionService = localFolderAbsorptionService;
        this.obContextManager = pObContextManager;

        context.getLog().info("InputLocalFolderActor context: {} folder: {} started", hostContext.getDomain(), inputKey.getKey());

        // Leftover files are moved back before the timer is started, so they are already in the
        // folder for the first scan.
        initLocalFolder();
        startTimer();
    }

    /**
     * The terminated command's context and actor type are only logged; returning stopped ends this
     * actor, which cancels its timers and raises the PostStop signal handled below.
     */
    private Behavior<InputCommand> onTerminated(InputActorTerminatedCommand t) {
        getContext().getLog().info("InputLocalFolderActor actor for {} - {} has been terminated", t.getHostContext().getDomain(), t.getActorTypeID());
        return Behaviors.stopped();
    }

    @Override
    public Receive<InputCommand> createReceive() {
        return newReceiveBuilder()
                .onMessage(InputActorTerminatedCommand.class, message -> onTerminated(message))
                .onMessage(LocalFolderWatchCommand.class, message -> onLocalFolderWatchCommand(message))
                .onMessage(LicenceChangedCommand.class, message -> onLicenceChanged(message))
                .onMessage(RetryErrorFileCommand.class, message -> onRetryErrorFile(message))
                .onSignal(PostStop.class, signal -> onPostStop())
                .build();
    }

    private void initLocalFolder() {
        File watchFolderDir = new File(this.inputKey.getKey());
        // mkdirs also creates missing parent directories; it returns false when the folder already
        // exists, and that result is not checked.
        watchFolderDir.mkdirs();

        // on déplace les fichiers qui sont restés dans le dossier inprogress à
        // l'initialisation au démarrage de l'application
        try {
            localFolderAbsorptionService.moveFileToInputFolder(watchFolderDir);
        } catch (IOException | OBFileException e) {
            // The exception itself is not logged, and construction continues, so the timer is
            // still started.
            getContext().getLog().error("Can't move files in progress folder");
        }
    }

    private void startTimer() {
        long timeOut = 5000L; // couvre le cas d'utilisation par défaut sans gestion de licence donc avec timeout de 5
        // secondes
        HostConfigurationWatcherFolder folderConf = this.hostContext
                .getHostConfiguration().getHostConfigurationWatcher(HostConfigurationWatcherFolder.class);

        // A configured watcher entry overrides the default, and its value is read as milliseconds,
        // e.g. 10000 gives one scan about every ten seconds.
        if (folderConf != null) {
            timeOut = folderConf.getWatcherTimeOut();
        }
        // The message class is the timer key, so each call replaces a running timer instead of
        // adding a second one. The message is built once, so every tick carries the host context
        // and key captured here.
        timer.startTimerWithFixedDelay(LocalFolderWatchCommand.class,
                new LocalFolderWatchCommand(this.hostContext, this.inputKey), Duration.ofMillis(timeOut));
    }

    private Behavior<InputCommand> onRetryErrorFile(RetryErrorFileCommand command) {
        // Handles only the file named in the command, with this folder's input way, and skips the
        // licence check that ticks perform.
        localFolderAbsorptionService.processSingleFile(command.getFile(), inputKey.getInputWay(), true);
        return this;
    }

    /**
     * Besides applying a new timeout, this is the only path that restarts polling after a tick
     * cancelled it for missing licence information.
     */
    private Behavior<InputCommand> onLicenceChanged(LicenceChangedCommand licenceChangedCommand) {
        getContext().getLog().info("receive LicenceChangedCommand");
        // on relance le listener avec le nouveau timeout
        startTimer();
        return this;
    }

    private Behavior<InputCommand> onLocalFolderWatchCommand(LocalFolderWatchCommand command) {

        // on recharge le hostContext puis on vérifie qu'il y a bien une licence à utiliser
        // sinon on arrête le scrutateur
        try {
            // The domain comes from the tick message; if the lookup throws, the stack trace is
            // printed and the context held before is used for the check below.
            hostContext =obContextManager.getHostContext(command.getHostContext().getDomain());
        } catch (OBContextException e) {
            e.printStackTrace();
        }
        if ((this.hostContext.getAuthenticationContext() == null)
                || (this.hostContext.getAuthenticationContext().getLicencesInfo() == null)) {
            // After cancelling, no further ticks arrive until a LicenceChangedCommand calls
            // startTimer again.
            timer.cancel(LocalFolderWatchCommand.class);
            return this;
        }

        // on scrute
        File watchFolderDir = new File(this.inputKey.getKey());
        // Repeated on every tick, so a folder deleted between ticks is recreated before the scan.
        watchFolderDir.mkdirs();

        // lance l'absorption des fichiers
        localFolderAbsorptionService.lookingForFiles(watchFolderDir, inputKey.getInputWay());

        return this;
    }

    private InputLocalFolderActor onPostStop() {
        getContext().getLog().info("InputLocalFolderActor stopped");
        return this;
    }


}
