/*
 * Runs scheduled accounting imports for one host context, keeping one single-shot timer per import
 * template. A changed-template message cancels that template's timer and starts a new one when the
 * template still has a scheduling option. Each timer tick reloads the template, imports accounts
 * as the system user for every buyer linked to it, and then starts the next timer. Timers are
 * keyed by template id, so a later start or cancel for the same template replaces or removes the
 * pending one. The host context field is refreshed before each import and reused in later tick
 * messages.
 */
package com.drarotro.easycapture.core.actors.context.accounting.aimport;

import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.log.OBMarkerOperation;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.scheduling.SchedulingOption;
import com.drarotro.easycapture.core.model.scheduling.options.AccountingCustomScheduledOption;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.aimport.IAccountingImportServiceFactory;
import com.drarotro.easycapture.core.services.accounting.aimport.IAccountingImportTemplateService;
import com.drarotro.easycapture.core.services.accounting.aimport.IAccountingImportTemplateServiceFactory;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.AccountingImportParameter;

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
import org.bson.types.ObjectId;

public class AccountingScheduledImportActor extends AbstractBehavior<AccountingScheduledImportCommand> {
    private final IAccountingImportTemplateService importTemplateService;
    private final IAccountingImportServiceFactory accountingImportServiceFactory;
    private final TimerScheduler<AccountingScheduledImportCommand> timer;
    /**
     * Not final: replaced by a fresh lookup on each tick that has buyers, and the new value goes
     * into every later tick message.
     */
    private HostContext hostContext;
    private final BuyerDAO buyerDAO;
    private final OBLogger logger;
    private final OBContextManager obContextManager;

    /**
     * The template service and buyer DAO are built once here for the given host context, while the
     * import service is built anew on each tick from the refreshed context.
     */
    public static Behavior<AccountingScheduledImportCommand> create(HostContext hostContext, IAccountingImportTemplateServiceFactory importTemplateServiceFactory,
                                                                    IAccountingImportServiceFactory accountingImportServiceFactory, BuyerDAOFactory buyerDAOFactory, OBContextManager obContextManager) {

        return Behaviors.setup((ActorContext<AccountingScheduledImportCommand> context) ->
                Behaviors.withTimers((TimerScheduler<AccountingScheduledImportCommand> timer) ->
                        new AccountingScheduledImportActor(context, timer, importTemplateServiceFactory, accountingImportServiceFactory, buyerDAOFactory, hostContext, obContextManager)));
    }

    private AccountingScheduledImportActor(ActorContext<AccountingScheduledImportCommand> context,
                                           TimerScheduler<AccountingScheduledImportCommand> timer,
                                           IAccountingImportTemplateServiceFactory importTemplateServiceFactory,
                                           IAccountingImportServiceFactory accountingImportServiceFactory,
                                           BuyerDAOFactory buyerDAOFactory,
                                           HostContext hostContext,
                                           OBContextManager obContextManager) {
        super(context);
        this.hostContext = hostContext;
        this.timer = timer;
        this.importTemplateService = importTemplateServiceFactory.create(hostContext);
        this.accountingImportServiceFactory = accountingImportServiceFactory;
        this.buyerDAO = buyerDAOFactory.create(hostContext);
        this.obContextManager = obContextManager;
        this.logger = new OBLogger(this.getClass(), hostContext, OBMarkerOperation.AccountingImport);
        logger.info("AccountingScheduledImportActor started");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Receive<AccountingScheduledImportCommand> createReceive() {

        // Only the changed and timer-tick subclasses are matched; any other message of the base
        // command type is left unhandled.
        return newReceiveBuilder()
                .onMessage(AccountingScheduledImportChangedCommand.class,
                        message -> onTemplateImportChanged((AccountingScheduledImportChangedCommand) message))
                .onMessage(AccountingScheduledImportTimerTickCommand.class,
                        message -> onTimerTick((AccountingScheduledImportTimerTickCommand) message))
                .onSignal(PostStop.class,
                        signal -> onPostStop())
                .build();
    }

    private AccountingScheduledImportActor onTimerTick(AccountingScheduledImportTimerTickCommand pCommand) {
        this.logger.info("Receive AccountingScheduledImportTimerTickCommand");

        // The timer key is the template id string stored when the timer was started, so a tick
        // reloads the same template that scheduled it.
        AccountsTemplateImport templateImport = importTemplateService.getImportTemplateById(pCommand.getTimerKey());
        // A template deleted, or left without a scheduling option, since scheduling ends here, and
        // no new timer is started.
        if (templateImport == null || templateImport.getSchedulingOption() == null) {
            return this;
        }

        Iterable<Buyer> buyers =
                buyerDAO.getByAccountingImportTemplate(templateImport.getIdString(), templateImport.getTemplateDefault());
        // With no linked buyers the import is skipped, but the next timer is still started below.
        if (buyers.iterator().hasNext()) {
            List<String> buyerList = StreamSupport.stream(buyers.spliterator(), false).map(OBRecordableObject::getIdString).collect(Collectors.toList());
            // Missing options count as false, so accounts are deleted only when the options ask
            // for it.
            boolean deleteAccounts = templateImport.getSchedulingOption().getOptions() != null && templateImport.getSchedulingOption().getOptions().getDeleteAccounts();
            OBUser systemUser = OBUser.getSystemUser();
            // Yields an id such as ScheduledAEImport_<template id>_ followed by the 24 hex digits
            // of a new ObjectId, so every run gets its own session id.
            String generatedSessionID = "ScheduledAEImport_" + templateImport.getIdString() + "_" + ObjectId.get().toHexString();

            AccountingImportParameter importParameter = new AccountingImportParameter(
                    systemUser,
                    generatedSessionID,
                    buyerList,
                    templateImport.getIdString(),
                    deleteAccounts,
                    null,
                    null,
                    null,
                    true
            );

            this.logger.debug("Accounting import will start for template: {} buyer list: {}, deleteAccount: {}",
                    templateImport.getIdString(), String.join(";", buyerList), deleteAccounts);

            try {
                // The context is looked up again by domain and replaces the field, so later timer
                // messages carry it too; if the lookup throws, the old context stays.
                hostContext = obContextManager.getHostContext(hostContext.getDomain());
                accountingImportServiceFactory.create(hostContext).startImportAccounts(importParameter);
            } catch (Exception e) {
                // An exception from the lookup or the import is only logged, so control still
                // reaches the rescheduling below and one failed run does not end the schedule.
                logger.info("Error during scheduled account import", e);
            }
        } else {
            logger.info("No buyers found for AccountingScheduledImportTimerTickCommand");
        }

        // Runs whether the import succeeded, failed or was skipped; a template whose option gives
        // no next activation stops being scheduled here.
        handleTimerForTemplate(templateImport);

        return this;
    }

    private AccountingScheduledImportActor onTemplateImportChanged(AccountingScheduledImportChangedCommand pCommand) {
        this.logger.info("Receive AccountingScheduledImportChangedCommand");
        // A message without a template id is ignored and leaves any existing timer in place.
        if (pCommand.getTemplateImportID() == null) {
            return this;
        }

        AccountsTemplateImport templateImport = importTemplateService.getImportTemplateById(pCommand.getTemplateImportID());
        // A template that no longer exists is ignored without cancelling its timer; its next tick
        // then finds nothing and ends the schedule.
        if (templateImport == null) {
            return this;
        }

        // Cancel old timer
        timer.cancel(templateImport.getId());

        // Only reschedule while the template still has a scheduling option
        if (templateImport.getSchedulingOption() != null) {
            handleTimerForTemplate(templateImport);
        }
        return this;
    }

    private AccountingScheduledImportActor onPostStop() {
        // Only logs; Pekko cancels the timers of a TimerScheduler when its actor stops.
        this.logger.info("AccountingScheduledImportActor stopped");
        return this;
    }

    /**
     * Starts the timer for the next activation of the given template import, if there is one.
     *
     * @param pTemplate the template import to schedule
     */
    private void handleTimerForTemplate(AccountsTemplateImport pTemplate) {
        // Callers ensure the scheduling option is not null.
        SchedulingOption<AccountingCustomScheduledOption> option = pTemplate.getSchedulingOption();
        // A null duration means no further activation, so no timer starts and the template stays
        // unscheduled until a changed message arrives.
        Duration resultDuration = option.getNextActivation();
        if (resultDuration != null) {
            // Keyed by the template id, so this replaces any pending timer for the same template;
            // the tick carries the id string that onTimerTick looks up.
            timer.startSingleTimer(pTemplate.getId(),
                    new AccountingScheduledImportTimerTickCommand(hostContext, pTemplate.getIdString()),
                    resultDuration);
        }
    }
}
