/*
 * Manages third-part templates for one host context, reading and writing them through a template
 * DAO. The index edits load a template by ID, change its extractors, save it and only then send a
 * log entry carrying the user's login; an unknown template ID makes them return early with nothing
 * saved or logged. Buyer lookup goes through the buyer's document types to their third-part types.
 * Best-template selection scores each candidate by how many of its extractor IDs are keys of the
 * given infos.
 */
package com.drarotro.easycapture.core.services.template;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAO;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAOFactory;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.document.IDocumentTypeService;
import com.drarotro.easycapture.core.services.document.IDocumentTypeServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThirdPartTemplateService implements IThirdPartTemplateService {

	private final GenericThirdPartTemplateDAO genericThirdPartTemplateDAO;

	private final ILogService logService;

	private final IMessagesI18n messagesI18n;

	private final IDocumentTypeService documentTypeService;

	@Inject
	public ThirdPartTemplateService(GenericThirdPartTemplateDAOFactory pGenericThirdPartTemplateDAOFactory,
			ILogServiceFactory pLogServiceFactory, IMessagesI18nFactory pMessagesI18nFactory,
			IDocumentTypeServiceFactory pDocumentTypeServiceFactory, @Assisted HostContext pHostContext) {
		// Every dependency is created from the same assisted HostContext, so one service instance
		// works against a single host.
		genericThirdPartTemplateDAO = pGenericThirdPartTemplateDAOFactory.create(pHostContext);
		logService = pLogServiceFactory.create(pHostContext);
		messagesI18n = pMessagesI18nFactory.create(pHostContext);
		documentTypeService = pDocumentTypeServiceFactory.create(pHostContext);
	}

	@Override
	public ThirdPartTemplate loadByThirdPartType(String pIdThirdPartType) {
		return genericThirdPartTemplateDAO.getByThirdPartType(pIdThirdPartType);
	}

	@Override
	public DocIndexExtractor editIndex(String pTemplateID, DocIndexExtractor pExtractor, OBUser pUser) {
		ThirdPartTemplate template = genericThirdPartTemplateDAO.getByID(pTemplateID);
		// A missing template yields null rather than an exception, with no save and no log.
		if (template == null) {
			return null;
		}
		// Removing by the incoming extractor's ID before adding it makes the edit a replacement of
		// the index with that ID.
		template.removeIndexByID(pExtractor.getId());
		template.addExtractors(pExtractor);
		genericThirdPartTemplateDAO.save(template);

		// Logging runs after the save and reads the login from pUser, so pUser must not be null.
		logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.thirdpart.template.update.index"),
				Log.ACTION.UPDATE, Log.TOPIC.THIRDPART_TEMPLATES, template.getIdString(), pUser.getLogin()));
		return pExtractor;
	}

	@Override
	public void deleteIndex(String pTemplateID, String pExtractorID, OBUser pUser) {
		ThirdPartTemplate template = genericThirdPartTemplateDAO.getByID(pTemplateID);
		if (template == null) {
			return;
		}
		template.removeIndexByID(pExtractorID);
		genericThirdPartTemplateDAO.save(template);

		logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.template.field.update.buyer"),
				Log.ACTION.DELETE, Log.TOPIC.THIRDPART_TEMPLATES, template.getIdString(), pUser.getLogin()));
	}

	@Override
	public Iterable<ThirdPartTemplate> getFromBuyer(String pBuyerID) {

		final Iterable<DocumentType> documentTypes = documentTypeService.getFromBuyer(pBuyerID);
		List<ThirdPartTemplate> thirdPartTemplatesBuyer = new ArrayList<>();
		// Document types with third-part types A, A, null, B query the DAO once for A and once for
		// B, and null is skipped. If A has no stored template, nothing is added for it, so the
		// second A queries the DAO again.
		documentTypes.forEach(d -> {
			String thirdPartTypeID = d.getThirdPartTypeID();
			if (thirdPartTypeID != null && thirdPartTemplatesBuyer.stream()
					.filter(t -> t.getThirdPartType().equals(thirdPartTypeID)).findFirst().isEmpty()) {
				ThirdPartTemplate template = genericThirdPartTemplateDAO.getByThirdPartType(thirdPartTypeID);
				if (template != null) {
					thirdPartTemplatesBuyer.add(template);
				}
			}
		});
		return thirdPartTemplatesBuyer;
	}

	@Override
	public long deleteThirdPartTemplateFromType(String idThirdPartType) {
		// A null type returns 0 without calling the DAO.
		if (idThirdPartType == null) {
			return 0;
		}
		return genericThirdPartTemplateDAO.deleteByType(idThirdPartType);
	}

	@Override
	public void save(ThirdPartTemplate thirdPartTemplate) {
		genericThirdPartTemplateDAO.save(thirdPartTemplate);

	}

	/**
	 * Find the template whose extractors match the most keys of the infos
	 * 
	 * @param infos
	 * @param thirdPartTemplates
	 * @return
	 */
	@Override
	public ThirdPartTemplate bestTemplateFromInfos(HashMap<String, OBPairValue<String, Boolean>> infos,
			List<ThirdPartTemplate> thirdPartTemplates) {

		if (infos == null || thirdPartTemplates == null) {
			return null;
		}
		ThirdPartTemplate bestTemplate = null;
		// Starting at 0 and comparing with >= means the first template is taken even with zero
		// matches, and ties go to the later one: counts 2, 3, 3 return the third template. An
		// empty list returns null.
		long nbBestIndexMatch = 0;
		for (ThirdPartTemplate template : thirdPartTemplates) {
			long nbIndexMatch = 0;
			// Null extractors count as zero matches.
			if (template.getExtractorsImpl() != null) {
				// Only extractor IDs are checked against the info keys; the paired values play no
				// part in the score.
				nbIndexMatch = template.getExtractorsImpl().stream().filter(e -> infos.containsKey(e.getId())).count();
			}
			if (nbIndexMatch >= nbBestIndexMatch) {
				bestTemplate = template;
				nbBestIndexMatch = nbIndexMatch;
			}
		}
		return bestTemplate;
	}

}
