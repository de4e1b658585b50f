/*
 * Manages third-part types: saving them with a change log, deleting them with everything that
 * hangs off them, and listing them by document type or buyer. Deletion has two steps. sendDelete
 * claims the base class's progression indicator, sizes it from a count of affected third parts,
 * and sends the work to the actor. delete then runs that work later, on the actor's side. The
 * indicator is the only state shared between calls, so a delete must release it on every path.
 * Saving a brand-new type also creates a template for it.
 */
package com.drarotro.easycapture.core.services.corporate.thirdpart;

import com.google.common.collect.Streams;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.services.ProgressionIndicatorService;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.progression.ProgressionIndicator;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.type.ThirdPartTypeCommand;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.keyword.ThirdPartKeywordDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.ThirdPartKeywordDAOFactory;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAOFactory;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.template.IThirdPartTemplateService;
import com.drarotro.easycapture.core.services.template.IThirdPartTemplateServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;

public class ThirdPartTypeService extends ProgressionIndicatorService<ProgressionIndicator>
		implements IThirdPartTypeService {
	/**
	 * Sentinel accepted by sendDelete in place of a type id; it expands to the id of every stored
	 * type.
	 */
	public static String ID_ALL = "ID_ALL";
	private final ThirdPartTypeDAO thirdPartTypeDAO;
	private final ThirdPartDAO thirdPartDAO;
	private final BuyerDAO buyerDAO;
	private final AssociatedTemplateDAO associatedTemplateDAO;
	private final TemplateKeywordDAO templateKeywordDAO;
	private final ThirdPartKeywordDAO thirdPartKeywordDAO;
	private final DocumentTypeDAO documentTypeDAO;
	/**
	 * Receives the command wrapping the delete work; tell only sends the message, so sendDelete
	 * returns before any data is removed.
	 */
	private final ActorRef<OBCommand> captureActorSystem;
	private final ILogService logService;
	private final IMessagesI18n messageI18n;
	private final IThirdPartTemplateService thirdPartTemplateService;

	private final HostContext hostContext;

	@Inject
	public ThirdPartTypeService(
			ThirdPartTypeDAOFactory pThirdPartTypeDAOFactory, ThirdPartDAOFactory pThirdPartDAOFactory,
			AssociatedTemplateDAOFactory pAssociatedTemplateDAOFactory,
			TemplateKeywordDAOFactory pTemplateKeywordDAOFactory,
			ThirdPartKeywordDAOFactory pThirdPartKeywordDAOFactory,
			IThirdPartTemplateServiceFactory pIThirdPartTemplateServiceFactory,
			ILogServiceFactory pLogServiceFactory,
			DocumentTypeDAOFactory documentTypeDAOFactory,
			BuyerDAOFactory buyerDAOFactory,
			IMessagesI18nFactory messagesI18nFactory,
			ActorRef<OBCommand> pCaptureActorSystem,
			@Assisted HostContext pHostContext) {
		// Registers with the base class under the ThirdPartType indicator kind;
		// getProgressionIndicator below refers to that single indicator.
		super(pHostContext, ProgressionIndicatorType.ThirdPartType, ProgressionIndicator.class);
		this.hostContext = pHostContext;
		// Every DAO and service is built from the same host context, so all reads and writes here
		// target that context.
		this.thirdPartTypeDAO = pThirdPartTypeDAOFactory.create(hostContext);
		this.associatedTemplateDAO = pAssociatedTemplateDAOFactory.create(hostContext);
		this.templateKeywordDAO = pTemplateKeywordDAOFactory.create(hostContext);
		this.thirdPartDAO = pThirdPartDAOFactory.create(hostContext);
		this.captureActorSystem = pCaptureActorSystem;
		this.logService = pLogServiceFactory.create(this.hostContext);
		this.messageI18n = messagesI18nFactory.create(hostContext);
		this.thirdPartKeywordDAO = pThirdPartKeywordDAOFactory.create(hostContext);
		this.thirdPartTemplateService = pIThirdPartTemplateServiceFactory.create(hostContext);
		this.documentTypeDAO = documentTypeDAOFactory.create(hostContext);
		this.buyerDAO = buyerDAOFactory.create(hostContext);
	}

	@Override
	public void sendDelete(String idThirdPartType, OBUser pUser, String pSessionID) throws OBAlreadyProcessingException {
		// Claiming the indicator first means a second delete request fails fast while one is still
		// running; the indicator stays claimed until delete() calls terminate() or the setup below fails.
		if (!getProgressionIndicator().start()) {
			throw new OBAlreadyProcessingException("Already processing thirdPartType change");
		}
		try {
		// For example, "abc" becomes ["abc"], while ID_ALL with three stored types becomes their
		// three ids; the list is fixed now and captured by the lambda below.
		List<String> idThirdParts = ID_ALL.equals(idThirdPartType) ?
				Streams.stream(thirdPartTypeDAO.getAll())
						.map(OBRecordableObject::getIdString)
						.toList() :
				Collections.singletonList(idThirdPartType);

		// Sums the third parts of each listed type; types holding 3 and 5 give a maxItems of 8,
		// matching one incrementCurrent per deleted third part.
		long countUpdate = 0L;
		for (String id : idThirdParts) {
			countUpdate += thirdPartDAO.countThirdPartsByType(id);
		}
		getProgressionIndicator().setUserSessionID(pSessionID);
		getProgressionIndicator().setMaxItems(countUpdate);
		getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);
		// The lambda runs when the actor handles the command, on its own schedule, using the
		// captured id list and user.
		captureActorSystem.tell(new ThirdPartTypeCommand(hostContext, () -> delete(
				idThirdParts,
				pUser)));
		} catch (RuntimeException e) {
			// If listing, counting or sending fails, the indicator is released here; otherwise
			// every later sendDelete would be refused.
			getProgressionIndicator().terminate();
			throw e;
		}
	}

	private void delete(List<String> idThirdPartTypes, OBUser dUser) {
		// Reached, for example, with ID_ALL when no types are stored; releasing the indicator is
		// the only work to do.
		if (idThirdPartTypes == null || idThirdPartTypes.isEmpty()) {
			getProgressionIndicator().terminate();
			return;
		}
		try {
		for (String idThirdPartType : idThirdPartTypes) {
			ThirdPartType thirdPartType = thirdPartTypeDAO.getByID(idThirdPartType);
			// Ids that no longer resolve are skipped silently, with no log entry.
			if (thirdPartType == null) {
				continue;
			}

			// Children go before parents: the type's template, then each third part's
			// detail-template keywords and associations, its own keywords, the third part itself,
			// and finally the type.
			thirdPartTemplateService.deleteThirdPartTemplateFromType(idThirdPartType);
			// The single-element list makes the type id the filter, so only third parts of this
			// type are returned.
			Iterable<ThirdPart> thirdParts = thirdPartDAO.getThirdParts("_", "_", -1, null,
					Collections.singletonList(idThirdPartType), -1, "_");
			for (ThirdPart t : thirdParts) {
				// Third parts without a details list skip straight to removing their own keywords.
				if (t.getDetailsTemplates() != null) {
					for (DetailTemplate dt : t.getDetailsTemplates()) {
						this.templateKeywordDAO.deleteKeywords(dt.getId());
						this.associatedTemplateDAO.delete(dt.getId());
					}
				}
				this.thirdPartKeywordDAO.deleteKeywords(t.getIdString());
				this.thirdPartDAO.delete(t.getId());
				// One step per removed third part, matching the count summed in sendDelete.
				getProgressionIndicator().incrementCurrent();
			}
			thirdPartTypeDAO.delete(idThirdPartType);

			// Uses the name read before the type was deleted; dUser must be non-null since its
			// login is read.
			this.logService.sendAddLog(new Log(this.messageI18n.getMessage("log.message.thirdPartType.delete") + " : "
					+ thirdPartType.getName(), Log.ACTION.DELETE, Log.TOPIC.THIRDPART_TYPE, idThirdPartType,
					dUser.getLogin()));
		}
		} finally {
		// Runs whether or not a step above throws, so the indicator is always released.
		getProgressionIndicator().terminate();
		}
	}

	@Override
	public void save(ThirdPartType thirdPartType, OBUser user) {
		// Null input is ignored with no log entry; for any other input, user must be non-null.
		if (thirdPartType == null) {
			return;
		}
		// Decided before saving so it reflects the incoming object; a null or empty id means a new
		// type, and the template below reads the id again after the save.
		boolean creation = thirdPartType.getIdString() == null || thirdPartType.getIdString().isEmpty();
		thirdPartTypeDAO.save(thirdPartType);
		if (creation) {
			// Only newly created types receive this template, and it carries the saved type's id.
			ThirdPartTemplate thirdPartSupplierIndexesTemplate = new ThirdPartTemplate(null, null, true,
					thirdPartType.getIdString(),
					10);
			this.thirdPartTemplateService.save(thirdPartSupplierIndexesTemplate);
			this.logService
					.sendAddLog(new Log(this.messageI18n.getMessage("log.message.thirdPartType.creation") + " : "
							+ thirdPartType.getName(), Log.ACTION.ADD, Log.TOPIC.THIRDPART_TYPE,
							thirdPartType.getIdString(), user.getLogin()));
		} else {
			this.logService
					.sendAddLog(new Log(this.messageI18n.getMessage("log.message.thirdPartType.update") + " : "
							+ thirdPartType.getName(), Log.ACTION.UPDATE, Log.TOPIC.THIRDPART_TYPE,
							thirdPartType.getIdString(), user.getLogin()));
		}
	}

	@Override
	public Iterable<ThirdPartType> getAll() {
		return thirdPartTypeDAO.getAll();
	}

	@Override
	public ThirdPartType getByID(String pID) {
		return thirdPartTypeDAO.getByID(pID);
	}

	@Override
	public Iterable<ThirdPartType> getThirdPartTypes(String[] documentsTypeIDs) {
		// Read once; a null or empty filter returns every type unfiltered.
		Iterable<ThirdPartType> thirdPartTypes = thirdPartTypeDAO.getAll();
		if (documentsTypeIDs == null || documentsTypeIDs.length == 0) {
			return thirdPartTypes;
		}
		ArrayList<ThirdPartType> filteredThirdParts = new ArrayList<>();
		for (String documentTypeID : documentsTypeIDs) {
			// Unknown document type ids contribute nothing.
			DocumentType documentType = documentTypeDAO.getByID(documentTypeID);
			if (documentType == null) {
				continue;
			}
			// Prevents duplicates when two document types point to one type: for A and B both
			// referring to T, T is added once. Result order follows the order of the document type
			// ids.
			if (filteredThirdParts.stream()
					.noneMatch(t -> t.getIdString().equals(documentType.getThirdPartTypeID()))) {
				thirdPartTypes.forEach(t -> {
					if (t.getIdString().equals(documentType.getThirdPartTypeID())) {
						filteredThirdParts.add(t);
					}
				});
			}
		}
		// Can be empty when no id resolves, unlike the unfiltered result for an empty filter.
		return filteredThirdParts;
	}

	@Override
	public Iterable<ThirdPartType> getThirdPartTypesByBuyer(String buyerID) {
		Buyer buyer = buyerDAO.getByID(buyerID);
		// A missing buyer or one with no document types yields an empty list, not every type as an
		// empty filter would.
		if (buyer == null || buyer.getDocTypes() == null || buyer.getDocTypes().isEmpty()) {
			return Collections.emptyList();
		}
		// The buyer's document type ids become the filter for getThirdPartTypes.
		return getThirdPartTypes(buyer.getDocTypes().toArray(new String[0]));
	}
}
