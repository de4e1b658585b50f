/*
 * Runs scheduled accounting imports for one host context as an Akka typed actor that keeps one
 * single-shot timer per import template. A change command cancels the template's timer and re-arms
 * it from the template's scheduling option. When the timer fires, the tick reloads the template,
 * starts an import for every buyer linked to it and re-arms the timer for the next activation. The
 * timer is keyed by the template's id, and the tick message carries the template's id string,
 * which is used to look the template up again. The timer scheduler is the only state the handlers
 * share.
 */
package com.drarotro.easycapture.core.actors.context.accountingimport;

import akka.actor.typed.Behavior;
import akka.actor.typed.PostStop;
import akka.actor.typed.javadsl.AbstractBehavior;
import akka.actor.typed.javadsl.ActorContext;
import akka.actor.typed.javadsl.Behaviors;
import akka.actor.typed.javadsl.Receive;
import akka.actor.typed.javadsl.TimerScheduler;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.scheduling.SchedulingOption;
import com.drarotro.easycapture.core.model.scheduling.options.AccountingCustomScheduledOption;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.aimport.IAccountingImportService;
import com.drarotro.easycapture.core.services.accounting.aimport.IAccountingImportServiceFactory;
import com.drarotro.easycapture.core.services.accounting.aimport.IAccountingImportTemplateService;
import com.drarotro.easycapture.core.services.accounting.aimport.IAccountingImportTemplateServiceFactory;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.AccountingImportParameter;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Each template gets a chain of single-shot timers, with the next one armed after each tick,
 * rather than a fixed periodic timer, so each interval can follow the scheduling option's own
 * next-activation rule.
 */
public class AccountingScheduledImportActor
        extends AbstractBehavior<AccountingScheduledImportCommand> {

    private final IAccountingImportTemplateService importTemplateService;
    private final IAccountingImportService accountingImportService;

    /**
     * Timers are keyed by template id, so re-arming the same template replaces its pending timer
     * and at most one is pending per template.
     */
    private final TimerScheduler<AccountingScheduledImportCommand> timer;
    private final HostContext hostContext;
    private final BuyerDAO buyerDAO;

    /**
     * Behaviors.setup wraps Behaviors.withTimers so the context and the timer scheduler both exist
     * before the constructor runs; each spawned behavior is bound to the given host context.
     */
    public static Behavior<AccountingScheduledImportCommand> create(HostContext hostContext,
                                                                    IAccountingImportTemplateServiceFactory importTemplateServiceFactory,
                                                                    IAccountingImportServiceFactory accountingImportServiceFactory,
                                                                    BuyerDAOFactory buyerDAOFactory) {
        return Behaviors.setup(
                context -> Behaviors.withTimers(
                        timer -> new AccountingScheduledImportActor(
                                context,
                                timer,
                                importTemplateServiceFactory,
                                accountingImportServiceFactory,
                                buyerDAOFactory,
                                hostContext)));
    }

    /**
     * The services and the buyer DAO are built once from their factories for this actor's host
     * context and reused for every message.
     */
    private AccountingScheduledImportActor(ActorContext<AccountingScheduledImportCommand> context,
                                           TimerScheduler<AccountingScheduledImportCommand> timer,
                                           IAccountingImportTemplateServiceFactory importTemplateServiceFactory,
                                           IAccountingImportServiceFactory accountingImportServiceFactory,
                                           BuyerDAOFactory buyerDAOFactory,
                                           HostContext hostContext) {
        super(context);
        this.hostContext = hostContext;

        this.timer = timer;
        this.importTemplateService = importTemplateServiceFactory.create(hostContext);
        this.accountingImportService = accountingImportServiceFactory.create(hostContext);
        this.buyerDAO = buyerDAOFactory.create(hostContext);
        context.getLog().info("AccountingScheduledImportActor {} started", hostContext.getDomain());
    }

    @Override
    public Receive<AccountingScheduledImportCommand> createReceive() {
        // Only the two command subclasses are handled; a plain AccountingScheduledImportCommand
        // matches neither handler.
        return newReceiveBuilder()
                .onMessage(AccountingScheduledImportChangedCommand.class, this::onTemplateImportChanged)
                .onMessage(AccountingScheduledImportTimerTickCommand.class, this::onTimerTick)
                .onSignal(PostStop.class, signal -> onPostStop())
                .build();
    }

    /**
     * Steps: reload the template, stop if it has gone, import for its linked buyers, then re-arm
     * the timer, so a failed import does not end the schedule.
     */
    private AccountingScheduledImportActor onTimerTick(AccountingScheduledImportTimerTickCommand pCommand) {
        getContext().getLog().info("[{}] - Receive AccountingScheduledImportTimerTickCommand", hostContext.getDomain());

        /* Find template */
        AccountsTemplateImport templateImport = importTemplateService.getImportTemplateById(pCommand.getTimerKey());
        // A template deleted, or left without a scheduling option, since the timer was armed ends
        // here without re-arming, so its schedule stops.
        if (templateImport == null || templateImport.getSchedulingOption() == null) {
            return this;
        }

        /* Get buyers linked to this template */
        Iterable<Buyer> buyers = buyerDAO.getByAccountingImportTemplate(templateImport.getIdString(), templateImport.getTemplateDefault());
        // With no linked buyers no import starts, but the flow still reaches the re-arm below, so
        // the schedule keeps running until buyers are linked.
        if (buyers.iterator().hasNext()) {

            /* Collect buyer IDs */
            List<String> buyerList = StreamSupport.stream(buyers.spliterator(), false)
                    .map(OBRecordableObject::getIdString)
                    .collect(Collectors.toList());

            /* Start import */
            boolean deleteAccounts = (templateImport.getSchedulingOption().getOptions() != null &&
                    templateImport.getSchedulingOption().getOptions().getDeleteAccounts());

            // Scheduled imports have no requesting user, so they run as the system user and pass
            // its login.
            OBUser systemUser = OBUser.getSystemUser();
            AccountingImportParameter importParameter = new AccountingImportParameter(systemUser,
                    systemUser.getLogin(),
                    buyerList,
                    templateImport.getIdString(),
                    deleteAccounts,
                    null,
                    null,
                    null,
                    true);
            // An OBException is only logged; it is not rethrown, so the actor keeps running and
            // the timer is still re-armed.
            try {
                accountingImportService.startImportAccounts(importParameter);
            } catch (OBException e) {
                getContext().getLog().error("[" + hostContext.getDomain() + "] - Error during scheduled account import", e);
            }
        }
        else {
            getContext().getLog().info("[{}] - No buyers found for AccountingScheduledImportTimerTickCommand", hostContext.getDomain());
        }
        // The scheduling option was checked for null above, as in the change handler.
        handleTimerForTemplate(templateImport);
        return this;
    }

    /**
     * A null id or a template that can't be found leaves any armed timer in place; when that timer
     * fires, the tick ends the schedule because the lookup returns null.
     */
    private AccountingScheduledImportActor onTemplateImportChanged(AccountingScheduledImportChangedCommand pCommand) {
        getContext().getLog().info("[{}] - Receive AccountingScheduledImportChangedCommand", hostContext.getDomain());
        if (pCommand.getTemplateImportID() == null) {
            return this;
        }

        /* Find template */
        AccountsTemplateImport templateImport = importTemplateService.getImportTemplateById(pCommand.getTemplateImportID());
        if (templateImport == null) {
            return this;
        }

        // Cancelling first means a template whose scheduling option was removed loses its timer,
        // while one that still has an option is re-armed with its new schedule.
        timer.cancel(templateImport.getId());
        if (templateImport.getSchedulingOption() != null) {
            handleTimerForTemplate(templateImport);
        }
        return this;
    }

    /**
     * Timers started through Behaviors.withTimers are cancelled when the actor stops, so no tick
     * outlives it.
     */
    private AccountingScheduledImportActor onPostStop() {
        getContext().getLog().info("AccountingScheduledImportActor {} stopped", hostContext.getDomain());
        return this;
    }

    /**
     * Callers must check that the scheduling option is not null first. A null next activation
     * means nothing more is scheduled, so no timer is started and the template stays idle until it
     * changes again.
     */
    private void handleTimerForTemplate(AccountsTemplateImport pTemplate) {
        SchedulingOption<AccountingCustomScheduledOption> option = pTemplate.getSchedulingOption();
        Duration resultDuration = option.getNextActivation();
        if (resultDuration != null) {
            timer.startSingleTimer(pTemplate.getId(),
                    new AccountingScheduledImportTimerTickCommand(hostContext, pTemplate.getIdString()),
                    resultDuration);
        }
    }
}
