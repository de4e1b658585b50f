/*
 * Drives the interpretation of a document around the smart-engine step. preInterpretDocument
 * resolves the buyer, template reference, document type and third part on the bean, skipping
 * whatever the bean has locked. It then decides whether a duplicate check is needed and returns an
 * InterpreterWrapper holding a freshly loaded template. postSmartEngineInterpretation and
 * handleEndOfInterpretation pass that wrapper to the DocumentWorkflow built for the same
 * HostContext. getDocumentsToReinterpret turns buyer, third-part and template filters, where "_"
 * means all, into a document query.
 */
package com.drarotro.easycapture.core.workflow.interpretation;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.business.document.utils.ITemplateFinder;
import com.drarotro.easycapture.core.business.document.utils.ITemplateFinderFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.bean.LockableObject;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerService;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentBeanService;
import com.drarotro.easycapture.core.services.document.IDocumentBeanServiceFactory;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateService;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateServiceFactory;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.workflow.interpretation.finder.IBuyerFinder;
import com.drarotro.easycapture.core.workflow.interpretation.finder.IBuyerFinderFactory;
import com.drarotro.easycapture.core.workflow.interpretation.finder.IThirdPartFinder;
import com.drarotro.easycapture.core.workflow.interpretation.finder.IThirdPartFinderFactory;

import java.util.Collections;

/**
 * <p>
 * Interpretation workflow. Entry point for the interpretation process. Document workflow is applied inside this workflow.
 * </p>
 */
public class InterpretWorkflow implements IInterpretWorkflow
{
    private final IThirdPartFinder thirdPartFinder;

    private final IDocumentWorkflow documentWorkflow;

    private final BuyerDAO buyerDAO;

    private final ITemplateFinder templateFinder;

    private final IBuyerService buyerService;

    private final ThirdPartDAO thirdPartDAO;

    private final IBuyerFinder buyerFinder;

    private final IAssociatedTemplateService associatedTemplateService;

    private final IDocumentBeanService documentBeanService;

    @Inject
    public InterpretWorkflow(final IThirdPartFinderFactory thirdPartFinder,
        final IDocumentWorkflowFactory iDocumentWorkflowFactory,
        final IDocumentBeanServiceFactory pDocumentBeanServiceFactory,
        final BuyerDAOFactory pBuyerDAOFactory, final ITemplateFinderFactory templateFinderFactory,
        final IBuyerServiceFactory pBuyerServiceFactory,
        final ThirdPartDAOFactory thirdPartDAOFactory, final IBuyerFinderFactory buyerFinderFactory,
        final IAssociatedTemplateServiceFactory associatedTemplateService,
        @Assisted final HostContext hostContext)
    {
        // This logger is local, used only for the initialisation message.
        final OBLogger logger = new OBLogger(InterpretWorkflow.class, hostContext);
        logger.debug("-- Init interpretWorkflow !!!!");
        this.buyerDAO = pBuyerDAOFactory.create(hostContext);
        this.thirdPartFinder = thirdPartFinder.create(hostContext);
        this.documentBeanService = pDocumentBeanServiceFactory.create(hostContext);
        this.templateFinder = templateFinderFactory.create(hostContext);
        this.buyerService = pBuyerServiceFactory.create(hostContext);
        this.documentWorkflow = iDocumentWorkflowFactory.create(hostContext);
        this.thirdPartDAO = thirdPartDAOFactory.create(hostContext);
        this.buyerFinder = buyerFinderFactory.create(hostContext);
        this.associatedTemplateService = associatedTemplateService.create(hostContext);
    }

    /**
     * Start the interpretation process, it finds third part and template corresponding to this document.
     *
     * @param bean the document to interpret
     *
     * @return the interpret wrapper corresponding
     */
    @Override
    public InterpreterWrapper preInterpretDocument(final DocumentBean bean,
        final boolean pForceInterpretation, final HeavyTaskPriority priority)
    {
        this.documentBeanService.addRPageDAOToRDocument(bean);

        // Starts true. Only the third-part branch below can clear it, so a missing buyer or a
        // locked third part keeps the duplicate check.
        boolean needCheckDuplicate = true;

        // Load rDocument
        final RDocument rDocument = bean.getRdocument();

        // An existing buyer on the bean is kept. The finder runs only when there is none, and its
        // result is held locally rather than set on the bean here.
        Buyer buyer = bean.getBuyer();

        // find buyer if not locked
        if (buyer == null)
        {
            buyer = this.buyerFinder.apply(rDocument, bean);
        }

        // find templateReference
        if (!bean.getLockedObjects(LockableObject.TEMPLATE))
        {
            // Runs only when the template is not locked. The template's parent ID is stored as the
            // bean's template ID. When no template is found, both the template ID and the document
            // type are cleared.
            final Template template = this.templateFinder.apply(rDocument, bean);

            if (template != null)
            {
                bean.setTemplateID(template.getParentID());
                bean.setDocumentType(template.getDocumentType());
            }
            else
            {
                bean.setTemplateID(null);
                bean.setDocumentType(null);
            }
        }

        // If it is not reinterpretation
        if (bean.getState() != DocumentState.REINTERPRETATION)
        {
            // A bean in REINTERPRETATION keeps that state. Every other bean moves to
            // DOCUMENT_TYPE_DONE.
            bean.changeState(DocumentState.DOCUMENT_TYPE_DONE);
        }

        if (buyer != null)
        {
            // complete buyer data
            buyer = this.buyerDAO.getByID(buyer.getId());
            this.buyerService.completeTemplatesBuyer(buyer);

            // initialisation with template for simple document typology
            if ((bean.getTemplateID() == null) && (bean.getSuggestedIndexTemplate() != null))
            {
                // This applies only when no template was found but a suggested index template
                // exists. For example, buyer doc types ["X"] give document type "X", while zero or
                // two or more types leave it unchanged.
                if ((buyer.getDocTypes() != null) && (buyer.getDocTypes().size() == 1))
                {
                    // presume we only have a single documentType
                    bean.setDocumentType((String) buyer.getDocTypes().get(0));
                }
            }

            // and browse third part if not locked
            if (!bean.getLockedObjects(LockableObject.THIRDPART))
            {
                // The old third-part ID is captured before the finder runs, because the finder may
                // replace it.
                final String oldThirdPart = bean.getThirdPart() != null
                    ? bean.getThirdPart().getIdString()
                    : null;
                final ThirdPart newThirdPart = this.thirdPartFinder.apply(rDocument, bean, buyer);

                // A check is skipped only when both IDs exist and are equal. Examples: old null
                // and new none gives false; old A and new A gives false; old A and new B gives
                // true; old A and new none gives true; old null and new B gives true.
                needCheckDuplicate = ((newThirdPart != null) && (newThirdPart.getId() != null))
                    || (oldThirdPart != null);

                if (needCheckDuplicate)
                {
                    // if the previous value and the new value are the same do not check duplicated
                    needCheckDuplicate = (newThirdPart == null) || (newThirdPart.getId() == null)
                        || (oldThirdPart == null)
                        || !newThirdPart.getIdString().equals(oldThirdPart);
                }
            }
        }

        // The refresh runs before the template is loaded, which uses the bean's buyer and third
        // part.
        this.documentBeanService.refreshBuyerAndThirdPart(bean);

        // Load the associated template to the document
        // Note: load a copy of the template not the cached one
        final Template template = this.associatedTemplateService.loadTemplate(bean.getTemplateID(),
            bean.getBuyer(), bean.getThirdPart());

        // The RDocument is passed as the wrapper's source information.
        return new InterpreterWrapper(bean, template, bean.getRdocument(), needCheckDuplicate,
            pForceInterpretation);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DocumentBean postSmartEngineInterpretation(final InterpreterWrapper pWrapper,
            final HeavyTaskPriority heavyTaskPriority)
    {
        // All post-smart-engine work belongs to the document workflow.
        return this.documentWorkflow.apply(pWrapper, heavyTaskPriority);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterable<DocumentBean> getDocumentsToReinterpret(final String buyerID,
        final String pThirdPartID, final String parentTemplateID,
        final boolean reinterpretEmptyThirdPart, final String pTypeID)
    {
        // check buyerID is not empty
        if ((buyerID == null) || buyerID.isEmpty() || (pThirdPartID == null))
        {
            // A null or empty buyer ID, or a null third-part ID, gives no documents. An empty
            // third-part ID is not rejected here.
            return Collections.emptyList();
        }

        // find buyer
        Iterable<Buyer> buyers;

        if ("_".equalsIgnoreCase(buyerID))
        {
            // "_" selects every buyer.
            buyers = this.buyerDAO.getAll();
        }
        else
        {
            final Buyer buyer = this.buyerDAO.getByID(buyerID);

            if (buyer == null)
            {
                // An unknown buyer ID gives no documents.
                return Collections.emptyList();
            }

            buyers = getBuyersToReinterpret(buyer);
        }

        // and thirdPart
        Iterable<ThirdPart> thirdParts = null;

        // thirdParts stays null when all third parts are requested or when all buyers are
        // requested. The null and the flags are passed unchanged to the document service.
        final boolean reinterpretAllThirdParts = "_".equalsIgnoreCase(pThirdPartID);

        if (!reinterpretAllThirdParts && !("_".equalsIgnoreCase(buyerID)))
        {
            thirdParts = getThirdPartsToReinterpret(pThirdPartID, parentTemplateID);
        }

        // find all documents

        return this.documentBeanService.getDocumentsToReinterpret(buyers, thirdParts,
            reinterpretAllThirdParts, reinterpretEmptyThirdPart, pTypeID);
    }

    /**
     * A buyer with shareable third parts widens the search to every shareable buyer. Otherwise
     * only that buyer is searched.
     */
    private Iterable<Buyer> getBuyersToReinterpret(final Buyer buyer)
    {
        Iterable<Buyer> buyers;

        if (buyer.getThirdPartSharable())
        {
            buyers = this.buyerDAO.getShareableBuyers();
        }
        else
        {
            buyers = Collections.singleton(buyer);
        }
        return buyers;
    }

    private Iterable<ThirdPart> getThirdPartsToReinterpret(final String pThirdPartID,
        final String parentTemplateID)
    {
        final ThirdPart thirdpart = this.thirdPartDAO.getByID(pThirdPartID);

        if (thirdpart != null)
        {
            if (parentTemplateID != null)
            {
                // With a parent template, the result is every third part linked to the template
                // that this third part maps parentTemplateID to. An unknown third-part ID returns
                // null.
                return this.thirdPartDAO
                    .getThirdPartAssociatedToTemplate(thirdpart.getTemplateID(parentTemplateID));
            }
            else
            {
                return Collections.singleton(thirdpart);
            }
        }

        return null;
    }

    @Override
    public void cancel()
    {
        // Cancellation goes through the document workflow.
        if (this.documentWorkflow != null)
        {
            this.documentWorkflow.cancel();
        }
    }

    /**
     * End interpretation workflow for invoice
     */
    @Override
    public DocumentBean handleEndOfInterpretation(final InterpreterWrapper pWrapper, final boolean pCheckDuplicate)
    {
        // End-of-interpretation is delegated with the caller's duplicate-check choice.
        return this.documentWorkflow.handleEndOfInterpretation(pWrapper, pCheckDuplicate);
    }
}
