/*
 * Finishes interpretation of a document once the smart-engine step has run. apply builds the flat
 * index set from the smart-engine detections (transcoding, default values, formatting, scripted
 * indexes, user and group resolution), stores it on the bean, then hands over to
 * handleEndOfInterpretation. That method can run the duplicate check, then marks the bean as
 * workflow done, unlocked and unsaved. It stamps a creation date on first interpretation, persists
 * the bean, and may send it automatically and write audit logs. Every collaborator is created from
 * the same HostContext in the constructor, and cancel forwards only to the scripted-index finder.
 */
package com.drarotro.easycapture.core.workflow.interpretation;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.dms.IDMSServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentBeanService;
import com.drarotro.easycapture.core.services.document.IDocumentBeanServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentService;
import com.drarotro.easycapture.core.services.document.IDocumentServiceFactory;
import com.drarotro.easycapture.core.services.document.IFlatDocumentIndexService;
import com.drarotro.easycapture.core.services.document.IFlatDocumentIndexServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueService;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.workflow.interpretation.finder.script.IScriptedIndexesFinder;
import com.drarotro.easycapture.core.workflow.interpretation.finder.script.IScriptedIndexesFinderFactory;

import java.util.Date;
import java.util.concurrent.ExecutionException;

import play.libs.Json;

/**
 * <p>
 * Document workflow. It is used in interpretation, after the smartEngine call
 * {@link InterpretWorkflow#postSmartEngineInterpretation}
 * </p>
 */
public class DocumentWorkflow implements IDocumentWorkflow
{
    private final OBLogger logger;

    private final IMessagesI18n messagesI18n;

    private final IDocumentBeanService documentBeanService;

    private final IScriptedIndexesFinder scriptedIndexesFinder;

    private final ILogService logService;

    private final IDocumentService documentService;

    private final IFlatDocumentIndexService flatDocumentIndexService;

    private final ITranscodValueService transcodValueService;

    private final DocumentBeanDao documentBeanDao;

    private final DocumentTypeDAO documentTypeDAO;

    private final HostContext hostContext;

    private final IDMSService dmsService;

    @Inject
    public DocumentWorkflow(final DocumentBeanDaoFactory pDocumentBeanDaoFactory,
        final ILogServiceFactory pLogServiceFactory,
        final IMessagesI18nFactory messagesI18nFactory,
        final IScriptedIndexesFinderFactory pScriptedIndexesFinderFactory,
        final IDocumentBeanServiceFactory documentBeanServiceFactory,
        final IDocumentServiceFactory documentServiceFactory,
        final IFlatDocumentIndexServiceFactory flatDocumentIndexServiceFactory,
        final ITranscodValueServiceFactory pTranscodValueServiceFactory,
        final DocumentTypeDAOFactory pDocumentTypeDAOFactory,
        final IDMSServiceFactory dmsServiceFactory, @Assisted final HostContext pHostContext)
    {
        // The logger is bound to the host context, so log lines from this instance belong to that
        // host.
        this.logger = new OBLogger(DocumentWorkflow.class, pHostContext);
        this.hostContext = pHostContext;

        this.messagesI18n = messagesI18nFactory.create(pHostContext);
        this.documentBeanService = documentBeanServiceFactory.create(pHostContext);
        this.documentService = documentServiceFactory.create(pHostContext);
        this.documentBeanDao = pDocumentBeanDaoFactory.create(pHostContext);
        this.flatDocumentIndexService = flatDocumentIndexServiceFactory.create(pHostContext);
        this.logService = pLogServiceFactory.create(pHostContext);
        this.transcodValueService = pTranscodValueServiceFactory.create(pHostContext);
        this.documentTypeDAO = pDocumentTypeDAOFactory.create(pHostContext);
        this.scriptedIndexesFinder = pScriptedIndexesFinderFactory.create(pHostContext);
        this.dmsService = dmsServiceFactory.create(pHostContext);
    }

    /**
     * End interpretation workflow for invoice
     *
     * @param pWrapper the the wrapper interpret return
     * @param heavyTaskPriority Priority scripted indexes
     * @return the document bean at the end of its lifecycle
     */
    @Override
    public DocumentBean apply(final InterpreterWrapper pWrapper, final HeavyTaskPriority heavyTaskPriority)
    {
        // The indexes are built before handleEndOfInterpretation so that the save and the
        // automatic send there work on the new index set.
        this.logger
            .info(pWrapper.getBean().getIdString() + " file: "
                + pWrapper.getBean().getFilename() + " Find indexes related to invoice");
        buildFlatDocIndexes(pWrapper, heavyTaskPriority);

        // Passes true, so this path runs the duplicate check whatever the wrapper's
        // needCheckDuplicate flag holds.
        return handleEndOfInterpretation(pWrapper, true);
    }

    @Override
    public DocumentBean handleEndOfInterpretation(final InterpreterWrapper pWrapper,
        final boolean pCheckDuplicate)
    {
        // The duplicate check runs before the state change and the save, so any change it makes to
        // the bean is persisted by the save below.
        if (pCheckDuplicate)
        {
            checkDuplicate(pWrapper);
        }

        final DocumentBean bean = pWrapper.getBean();
        // A non-null creation date marks a bean that was already interpreted once. It is read
        // before setCreation, so the date stamp and the final log both see the status the bean had
        // on entry.
        final boolean reinterpretation = bean.getCreation() != null;

        // The bean leaves this method finished, released from its lock and flagged as not saved.
        bean.changeState(DocumentState.WORKFLOW_DONE);
        bean.setLocked(false);
        bean.setSaved(false);

        // Set creation date
        if (!reinterpretation)
        {
            bean.setCreation(new Date());
        }

        // The save comes before the automatic send decision, so the stored record already shows
        // WORKFLOW_DONE if sending later throws.
        this.documentBeanDao.save(bean);

        this.logger
            .info(bean.getIdString() + " file: " + bean.getFilename() + " Finish interpret invoice");

        // Sending is checked and done as the system user. When it is allowed, the current flat
        // indexes are logged as JSON first, so the audit entry records the values that were sent.
        if (this.documentService
            .canSendAutomatically(bean, pWrapper.getTemplate(), OBUser.getSystemUser(), false))
        {
            this.logService.sendAddLog(new Log(Json.toJson(bean.getFlatDocumentIndexes()).toString(),
                Log.ACTION.INTERPRET, Log.TOPIC.DOCUMENTS, bean.getIdString(),
                "CAPTURE_SYSTEM"));

            this.documentService
                .sendAutomatically(bean, pWrapper.getTemplate(), OBUser.getSystemUser(), true);
        }

        // The end-of-interpretation message is logged only on a first interpretation. A
        // reinterpretation writes no such entry.
        if (!reinterpretation)
        {
            this.logService.sendAddLog(new Log(
                this.messagesI18n.getMessage("log.message.document.end.interpret"),
                Log.ACTION.INTERPRET, Log.TOPIC.DOCUMENTS, bean.getIdString(),
                "CAPTURE_SYSTEM"));
        }

        return bean;
    }

    /**
     * Without a template nothing is built, and the bean keeps the indexes it already had. The bean
     * is updated only at the very end, so an unchecked exception in any step leaves the old
     * indexes in place.
     */
    private void buildFlatDocIndexes(final InterpreterWrapper pWrapper,
            final HeavyTaskPriority priority)
    {
        final DocumentBean bean = pWrapper.getBean();
        final Template template = pWrapper.getTemplate();

        if (template != null)
        {
            // Process everything based on SE
            FlatDocumentIndexes flatDocumentIndexes = this.flatDocumentIndexService
                .buildFlatDocumentDetection(pWrapper.getIndexInfosFromSmartEngine(), template,
                    bean.getFlatDocumentIndexes());

            // The order is transcode, check default values, then format and trim. The scripted
            // indexes below therefore receive values that are already normalised.
            this.transcodValueService.applyTranscoding(bean, flatDocumentIndexes, template);
            flatDocumentIndexes.checkDefaultValue(template, this.transcodValueService);

            final HostConfiguration hostConfiguration = this.hostContext.getHostConfiguration();
            flatDocumentIndexes.formatIndexes(hostConfiguration);
            flatDocumentIndexes.trimValues();

            // The timing covers the document type lookup and the scripted-index calculation.
            final long startScriptedIndexes = System.currentTimeMillis();

            // Process scripted indexes
            final DocumentType documentType = this.documentTypeDAO.getByID(template.getDocumentType());
            // The finder returns the index set used from here on. Formatting and trimming are
            // repeated on that result because the scripts may have added or changed values.
            flatDocumentIndexes = this.scriptedIndexesFinder.calculateScriptedIndexes(
                    flatDocumentIndexes, template, bean, documentType, priority);

            flatDocumentIndexes.formatIndexes(hostConfiguration);
            flatDocumentIndexes.trimValues();
            flatDocumentIndexes.fillTextPropositionByCapture();

            this.logger.debug("Time to find scripted indexes: "
                    + (System.currentTimeMillis() - startScriptedIndexes) + " ms");

            // Process the document to find user and groups after Interpretation
            try
            {
                // get() blocks until user and group resolution finishes. On interruption or
                // failure, the error is logged and the indexes are still stored on the bean.
                dmsService.manageUserGroupInterpretation(flatDocumentIndexes, template, null).get();
            }
            catch (InterruptedException | ExecutionException e)
            {
                logger.error("Can not manage userGroupInterpretation", e);
            }

            bean.setFlatDocumentIndexes(flatDocumentIndexes);
        }
        else
        {
            this.logger.info("Unable to find template");
        }
    }

    /**
     * Any exception from the duplicate check is logged and swallowed, so end-of-interpretation
     * continues. The finally block logs the duration even when the check fails.
     */
    private void checkDuplicate(final InterpreterWrapper pWrapper)
    {
        final long startCheck = System.currentTimeMillis();

        try
        {
            // Check duplication
            this.documentBeanService.checkDuplicate(pWrapper.getBean(), pWrapper.getTemplate());
        }
        catch (final Exception e)
        {
            this.logger.error("Can not process check duplication", e);
        }
        finally
        {
            final long endCheck = System.currentTimeMillis();
            this.logger.debug("Time duration checkDuplicate: " + (endCheck - startCheck) + " ms");
        }
    }

    /**
     * @see OBCancellable#cancel()
     */
    @Override
    public void cancel()
    {
        // Cancellation reaches only the scripted-index step.
        if (this.scriptedIndexesFinder != null)
        {
            this.scriptedIndexesFinder.cancel();
        }
    }
}
