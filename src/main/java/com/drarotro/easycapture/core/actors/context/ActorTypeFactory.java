/*
 * Builds the child actor for one ActorTypeID and host context under a given parent context. LOG,
 * GATEWAY, INPUT and INTERPRET_ORCHESTRATOR are delegated to their own factories. The other
 * handled types are spawned directly from the create() behaviors of their actor classes. The
 * injected accounting service factories, buyer DAO factory and context manager are passed only to
 * the two scheduled accounting actors, and the capture actor manager reference only to the
 * interpret orchestrator.
 */
package com.drarotro.easycapture.core.actors.context;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.accounting.aimport.AccountingImportActorManager;
import com.drarotro.easycapture.core.actors.context.accounting.aimport.AccountingScheduledImportActor;
import com.drarotro.easycapture.core.actors.context.accounting.export.AccountingScheduledExportActor;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedCommand;
import com.drarotro.easycapture.core.actors.context.db.DBActor;
import com.drarotro.easycapture.core.actors.context.dms.DMSActor;
import com.drarotro.easycapture.core.actors.context.fec.FECActor;
import com.drarotro.easycapture.core.actors.context.gateway.GatewayActorManagerFactory;
import com.drarotro.easycapture.core.actors.context.input.InputActorManagerFactory;
import com.drarotro.easycapture.core.actors.context.interpret.InterpretOrchestratorActorFactory;
import com.drarotro.easycapture.core.actors.context.log.LogActorFactory;
import com.drarotro.easycapture.core.actors.context.output.OutputActorManager;
import com.drarotro.easycapture.core.actors.context.template.TemplateActor;
import com.drarotro.easycapture.core.actors.context.thirdpart.ThirdPartImporterActor;
import com.drarotro.easycapture.core.actors.context.type.DocTypeActor;
import com.drarotro.easycapture.core.actors.context.type.ThirdPartTypeActor;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.services.accounting.aimport.IAccountingImportServiceFactory;
import com.drarotro.easycapture.core.services.accounting.aimport.IAccountingImportTemplateServiceFactory;
import com.drarotro.easycapture.core.services.accounting.exporter.IAccountingExportTemplateServiceFactory;
import com.drarotro.easycapture.core.services.accounting.exporter.ISchedulerExportServiceFactory;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

public final class ActorTypeFactory {

    private final InputActorManagerFactory inputActorManagerFactory;
    private final GatewayActorManagerFactory gatewayActorManagerFactory;
    private final LogActorFactory logActorFactory;
    private final InterpretOrchestratorActorFactory interpretOrchestratorActorFactory;
    /**
     * Used by ACCOUNTING_SCHEDULED_IMPORT (the import template and import service factories) and
     * by ACCOUNTING_SCHEDULED_EXPORT (the export template and scheduler factories).
     */
    private final IAccountingImportTemplateServiceFactory accountingImportTemplateServiceFactory;
    private final IAccountingExportTemplateServiceFactory accountingExportTemplateServiceFactory;
    private final IAccountingImportServiceFactory accountingImportServiceFactory;
    private final ISchedulerExportServiceFactory schedulerServiceFactory;
    /**
     * Shared by both scheduled accounting actors, together with obContextManager.
     */
    private final BuyerDAOFactory buyerDAOFactory;
    private final OBContextManager obContextManager;

    /**
     * All collaborators arrive through this injected constructor and the fields are final, so one
     * instance can serve any number of create calls.
     */
    @Inject
    public ActorTypeFactory(InputActorManagerFactory inputActorManagerFactory,
                            GatewayActorManagerFactory gatewayActorManagerFactory,
                            IAccountingImportTemplateServiceFactory accountingImportTemplateServiceFactory,
                            IAccountingImportServiceFactory accountingImportServiceFactory,
                            IAccountingExportTemplateServiceFactory accountingExportTemplateServiceFactory,
                            LogActorFactory logActorFactory,
                            InterpretOrchestratorActorFactory interpretOrchestratorActorFactory, ISchedulerExportServiceFactory schedulerServiceFactory, BuyerDAOFactory pBuyerDAOFactory, OBContextManager pOBContextManager) {
        this.inputActorManagerFactory = inputActorManagerFactory;
        this.gatewayActorManagerFactory = gatewayActorManagerFactory;
        this.logActorFactory = logActorFactory;
        this.interpretOrchestratorActorFactory = interpretOrchestratorActorFactory;
        this.accountingImportTemplateServiceFactory = accountingImportTemplateServiceFactory;
        this.accountingExportTemplateServiceFactory = accountingExportTemplateServiceFactory;
        this.accountingImportServiceFactory = accountingImportServiceFactory;
        this.schedulerServiceFactory = schedulerServiceFactory;
        buyerDAOFactory = pBuyerDAOFactory;
        obContextManager = pOBContextManager;
    }

    /**
     * Throws NullPointerException from the switch when pActorTypeID is null. The message type of
     * the result depends on the case, so callers get a wildcard reference.
     */
    public ActorRef<? extends OBActorTypedCommand> create(ActorContext<OBCommand> actorContext, HostContext pHostContext, ActorRef<OBCommand> captureActorManager, ActorTypeID pActorTypeID) {
        switch (pActorTypeID) {
            case LOG:
                return logActorFactory.get(actorContext, pHostContext);
            case TEMPLATE:
                // Directly spawned children are named by class plus domain, for example
                // TemplateActor_d1 for domain d1. Pekko rejects a second live child with the same
                // name under one parent, so each such type can exist once per domain per parent
                // context. The domain must also contain only characters Pekko allows in actor
                // names.
                return actorContext.spawn(TemplateActor.create(), "TemplateActor_" + pHostContext.getDomain());
            case FEC:
                return actorContext.spawn(FECActor.create(), "FECActor_" + pHostContext.getDomain());
            case DOCTYPE:
                return actorContext.spawn(DocTypeActor.create(), "DocTypeActor_" + pHostContext.getDomain());
            case THIRDPART_TYPE:
                return actorContext.spawn(ThirdPartTypeActor.create(), "ThirdPartTypeActor_" + pHostContext.getDomain());
            case DMS:
                return actorContext.spawn(DMSActor.create(), "DMSActor_" + pHostContext.getDomain());
            case DB:
                return actorContext.spawn(DBActor.create(), "DBActor_" + pHostContext.getDomain());
            case OUTPUT:
                // The output and accounting actors receive the host context when they are created.
                // The template, FEC, type, DMS, DB and third-party importer actors do not, because
                // their create() takes no arguments.
                return actorContext.spawn(OutputActorManager.create(pHostContext), "OutputActorManager_" + pHostContext.getDomain());
            case ACCOUNTING_IMPORT:
                return actorContext.spawn(AccountingImportActorManager.create(pHostContext), "AccountingImportActorManager_" + pHostContext.getDomain());
            case ACCOUNTING_SCHEDULED_IMPORT:
                // The scheduled import actor gets both import service factories plus the buyer DAO
                // factory and the context manager. The export variant in the next case gets the
                // export counterparts.
                return actorContext.spawn(AccountingScheduledImportActor.create(pHostContext, accountingImportTemplateServiceFactory, accountingImportServiceFactory, buyerDAOFactory, obContextManager), "AccountingScheduledImportActor_" + pHostContext.getDomain());
            case ACCOUNTING_SCHEDULED_EXPORT:
                return actorContext.spawn(AccountingScheduledExportActor.create(pHostContext, accountingExportTemplateServiceFactory, schedulerServiceFactory, buyerDAOFactory, obContextManager), "AccountingScheduledExportActor_" + pHostContext.getDomain());
            case GATEWAY:
                // Delegated cases leave naming and creation to their factories, which receive the
                // same parent context and host context.
                return gatewayActorManagerFactory.get(actorContext, pHostContext);
            case INPUT:
                return inputActorManagerFactory.get(actorContext, pHostContext);
            case THIRDPART_IMPORT:
                return actorContext.spawn(ThirdPartImporterActor.create(), "ThirdPartImporterActor_" + pHostContext.getDomain());
            case INTERPRET_ORCHESTRATOR:
                // Only this case uses captureActorManager, handing that reference to the
                // orchestrator factory.
                return interpretOrchestratorActorFactory.get(actorContext, pHostContext, captureActorManager);
        }
        // Reached only for SCHEDULED, the one ActorTypeID without a case, since every other
        // constant returns from the switch.
        return null;
    }
}
