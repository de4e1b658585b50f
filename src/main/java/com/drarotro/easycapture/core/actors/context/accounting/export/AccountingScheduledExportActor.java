/*
 * Runs one actor per host context that schedules accounting exports, keeping one single-shot Pekko
 * timer per export template, keyed by the template's id. A changed command cancels that template's
 * timer and re-arms it from the template's scheduling option. When the timer fires, the tick
 * reloads the template and collects the ids of the buyers linked to it. It then refreshes the host
 * context, hands the ids to a scheduler export service and re-arms the timer. No timer repeats:
 * each firing queues the next, so the schedule stops once the template, its option or its next
 * activation is gone.
 */
package com.drarotro.easycapture.core.actors.context.accounting.export;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.scheduling.SchedulingOption;
import com.drarotro.easycapture.core.model.scheduling.options.AccountingExportScheduledOption;
import com.drarotro.easycapture.core.services.accounting.exporter.IAccountingExportTemplateService;
import com.drarotro.easycapture.core.services.accounting.exporter.IAccountingExportTemplateServiceFactory;
import com.drarotro.easycapture.core.services.accounting.exporter.ISchedulerExportService;
import com.drarotro.easycapture.core.services.accounting.exporter.ISchedulerExportServiceFactory;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;

/**
 * Handles only the changed and tick subclasses plus the PostStop signal; any other
 * AccountingScheduledExportCommand matches no case in the receive builder.
 */
public class AccountingScheduledExportActor extends AbstractBehavior<AccountingScheduledExportCommand> {

    private final IAccountingExportTemplateService exportTemplateService;

    private final ISchedulerExportServiceFactory schedulerExportServiceFactory;

    /**
     * Timers are keyed by template id, and starting one with a key that already has a pending
     * timer replaces that timer.
     */
    private final TimerScheduler<AccountingScheduledExportCommand> timer;

    /**
     * Not final because each tick replaces it with the context manager's current context; later
     * tick commands and log lines use that refreshed value.
     */
    private HostContext hostContext;

    private final BuyerDAO buyerDAO;

    private final OBContextManager obContextManager;

    public static Behavior<AccountingScheduledExportCommand> create(HostContext hostContext, IAccountingExportTemplateServiceFactory exportTemplateServiceFactory, ISchedulerExportServiceFactory schedulerServiceFactory, BuyerDAOFactory buyerDAOFactory, OBContextManager obContextManager) {
        // withTimers ties the timers to this actor's lifetime, so pending export ticks are dropped
        // when the actor stops.
        return Behaviors.setup(context -> Behaviors.withTimers(timer -> new AccountingScheduledExportActor(context, timer, exportTemplateServiceFactory, schedulerServiceFactory, buyerDAOFactory, hostContext, obContextManager)));
    }

    private AccountingScheduledExportActor(ActorContext<AccountingScheduledExportCommand> context, TimerScheduler<AccountingScheduledExportCommand> timer, IAccountingExportTemplateServiceFactory exportTemplateServiceFactory, ISchedulerExportServiceFactory schedulerServiceFactory, BuyerDAOFactory buyerDAOFactory, HostContext hostContext, OBContextManager obContextManager) {
        super(context);
        this.hostContext = hostContext;
        this.timer = timer;
        // The template service and buyer DAO are built once from the start-up context; only the
        // export service is rebuilt on each tick, with the refreshed context.
        this.exportTemplateService = exportTemplateServiceFactory.create(hostContext);
        this.schedulerExportServiceFactory = schedulerServiceFactory;
        this.buyerDAO = buyerDAOFactory.create(hostContext);
        this.obContextManager = obContextManager;
        context.getLog().info("AccountingScheduledExportActor {} started", hostContext.getDomain());
    }

    @Override
    public Receive<AccountingScheduledExportCommand> createReceive() {
        return newReceiveBuilder()
                .onMessage(AccountingScheduledExportChangedCommand.class, command -> onTemplateExportChanged(command))
                .onMessage(AccountingScheduledExportTimerTickCommand.class, command -> onTimerTick(command))
                .onSignal(PostStop.class, signal -> onPostStop()).build();
    }

    /* ********************************
     ** LISTENER
     * ******************************** */
    private AccountingScheduledExportActor onTimerTick(AccountingScheduledExportTimerTickCommand pCommand) {
        getContext().getLog().info("[{}] - Receive AccountingScheduledExportTimerTickCommand", hostContext.getDomain());
        // The timer key is the template id string; a template deleted, or left without a scheduling
        // option, since scheduling ends here and its timer is simply not renewed.
        AccountingExportTemplate templateExport = exportTemplateService.getByID(pCommand.getTimerKey());
        // Returning here skips handleTimerForTemplate, so no further tick is queued for this
        // template until a changed command re-arms it.
        if (templateExport == null || templateExport.getSchedulingOption() == null) {
            return this;
        }
        // Get buyers for this template
        Iterable<Buyer> buyers = buyerDAO.getByAccountingExportTemplate(templateExport.getIdString(), templateExport.getTemplateDefault());
        // The Iterable is walked twice, once here to test for emptiness and again below to collect
        // ids, so the DAO's result must allow repeated iteration.
        if (buyers.iterator().hasNext()) {
            // Only the buyer id strings are passed to the exporter, in the order the DAO returns
            // them.
            List<String> buyerList = StreamSupport.stream(buyers.spliterator(), false).map(OBRecordableObject::getIdString).collect(Collectors.toList());
            try {
                // Get new updated context
                hostContext = obContextManager.getHostContext(hostContext.getDomain());
                // The exporter is created after the refresh so that it works with the current
                // context rather than the one the actor started with.
                ISchedulerExportService exporter = (ISchedulerExportService) schedulerExportServiceFactory.create(hostContext);
                exporter.export(buyerList);
            } catch (Exception e) {
                // Failures are only logged; the timer is still re-armed after the try block, so
                // one failed export does not stop later runs.
                getContext().getLog().error("[" + hostContext.getDomain() + "] - Error during scheduled account export", e);
            }
        } else {
            // Even with no buyers the template stays scheduled, because the re-arm after this
            // branch runs in both cases.
            getContext().getLog().info("[{}] - No buyers found for AccountingScheduledExportTimerTickCommand", hostContext.getDomain());
        }
        // Start timer for next update
        handleTimerForTemplate(templateExport);

        return this;
    }

    /**
     * Re-reads the template instead of trusting the message, so the stored scheduling option
     * decides whether a timer runs.
     */
    private AccountingScheduledExportActor onTemplateExportChanged(AccountingScheduledExportChangedCommand pCommand) {
        getContext().getLog().info("[{}] - Receive AccountingScheduledExportChangedCommand", hostContext.getDomain());
        // A null id or an unknown template leaves any existing timer for that template untouched.
        if (pCommand.getTemplateExportID() == null) {
            return this;
        }
        AccountingExportTemplate templateExport = exportTemplateService.getByID(pCommand.getTemplateExportID());
        if (templateExport == null) {
            return this;
        }
        // Cancelling first means a template whose scheduling option was cleared ends up with no
        // timer; when an option exists, the new timer takes the same key.
        timer.cancel(templateExport.getId());
        if (templateExport.getSchedulingOption() != null) {
            handleTimerForTemplate(templateExport);
        }
        return this;
    }

    private AccountingScheduledExportActor onPostStop() {
        getContext().getLog().info("AccountingScheduledExportActor {} stopped", hostContext.getDomain());
        return this;
    }

    /* ********************************
     ** HELPERS
     * ******************************** */
    private void handleTimerForTemplate(AccountingExportTemplate pTemplate) {
        // The caller must ensure the scheduling option is non-null; both callers check it before
        // calling.
        SchedulingOption<AccountingExportScheduledOption> option = pTemplate.getSchedulingOption();
        Duration resultDuration = option.getNextActivation();
        // A null next activation leaves the template with no timer until a later changed command.
        if (resultDuration != null) {
            // The tick carries the template's id string, which onTimerTick passes back to getByID.
            // The timer itself is keyed by getId(), the same key that onTemplateExportChanged
            // cancels.
            timer.startSingleTimer(
                    pTemplate.getId(),
                    new AccountingScheduledExportTimerTickCommand(hostContext, pTemplate.getIdString()),
                    resultDuration
            );
        }
    }

}
