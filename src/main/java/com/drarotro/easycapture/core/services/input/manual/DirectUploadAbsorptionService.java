/*
 * Absorbs documents that arrive as single files, such as uploads, through the shared flow
 * inherited from DocumentAbsorptionService. processFile checks its inputs, then hands the file on
 * with a transform that renames the bean to the caller's original file name and a priority picked
 * from a flag. The log text depends on the input way's type. On error the file is deleted rather
 * than moved, and the bean's state is changed and saved.
 */
package com.drarotro.easycapture.core.services.input.manual;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.WrapperErrorParamAction;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.facade.bean.IGeneralWorkflowFacade;
import com.drarotro.easycapture.core.facade.bean.IGeneralWorkflowFacadeFactory;
import com.drarotro.easycapture.core.input.DirectUploadInputWay;
import com.drarotro.easycapture.core.input.InputWay;
import com.drarotro.easycapture.core.input.OBProductInputWay;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.document.IDocumentBeanServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentEditionServiceFactory;
import com.drarotro.easycapture.core.services.input.DocumentAbsorptionService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.module.utils.OBFileUtil;

import java.io.File;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;

public class DirectUploadAbsorptionService extends DocumentAbsorptionService implements IDirectUploadAbsorptionService {

	private final OBLogger logger;
	private final IMessagesI18n messagesI18n;
	private final IGeneralWorkflowFacade generalWorkflowFacade;


	@Inject
	public DirectUploadAbsorptionService(IMessagesI18nFactory messagesI18nFactory, IDocumentBeanServiceFactory documentBeanServiceFactory, BuyerDAOFactory buyerDAOFactory,
		IDocumentEditionServiceFactory documentEditionServiceFactory, ILogServiceFactory logServiceFactory, ActorRef<OBCommand> pCaptureActorSystem, OBContextManager obContextManager,
		IGeneralWorkflowFacadeFactory generalWorkflowFacadeFactory, @Assisted HostContext hostContext) {
		super(documentBeanServiceFactory, buyerDAOFactory, documentEditionServiceFactory, logServiceFactory, pCaptureActorSystem, obContextManager, hostContext);
		this.logger = new OBLogger(DirectUploadAbsorptionService.class, hostContext);
		this.generalWorkflowFacade=generalWorkflowFacadeFactory.create(hostContext);
		this.messagesI18n = messagesI18nFactory.create(hostContext);
	}

	@Override
	public void processFile(final File file, InputWay inputWay, final String originalFileName, final boolean isHighPriority, OBUser user) {
		// A null file, a non-regular file or a missing input way is dropped without processing or
		// error.
		if (file == null || !file.isFile() || inputWay==null) {
			return;
		}
		// The stored file may carry a different name, so the bean's filename is rebuilt from
		// originalFileName's base name and extension; the flag selects HIGH or NORMAL heavy-task
		// priority.
		this.processFile(file, inputWay, bean -> {
			final String newFileName = OBFileUtil.getBaseName(originalFileName) + "." + OBFileUtil.getExtension(originalFileName);
			bean.setFilename(newFileName);
			return bean;
		}, isHighPriority ? HeavyTaskPriority.HIGH : HeavyTaskPriority.NORMAL,user);
	}

	@Override
	protected String createLogMessage(DocumentBean bean) {
		final InputWay inputWay=bean.getInputWay();
		// Manual uploads log the localized prefix plus the file name, product input ways fill a
		// format template with the input type name and log ID, and any other input way gets a
		// fixed message.
		if(inputWay instanceof DirectUploadInputWay){
			return this.messagesI18n.getMessage("log.message.document.absorption.manual") + " " + bean.getFilename();
		}else if(inputWay instanceof OBProductInputWay){
			return String.format(this.messagesI18n.getMessage("log.message.document.absorption.obproduct"),((OBProductInputWay)inputWay).getInputType().name(),inputWay.getLogID());
		}else {
			return this.messagesI18n.getMessage("log.message.document.absorption.unknown");
		}
	}

	@Override
	protected boolean moveFileToErrorFolder(final WrapperErrorParamAction pParams) {
		// This uses the same guard as the local-folder variant: without a true parent result, a
		// bean and a target state, nothing is changed and false is returned.
		boolean move = super.moveFileToErrorFolder(pParams);
		if (move && pParams.getBean() != null && pParams.getState() != null) {
			// An empty name is stored when no file is attached.
			pParams.getBean().setFilename(pParams.getFile()!=null?pParams.getFile().getName():"");
			pParams.getBean().changeState(pParams.getState());
			if(pParams.getFile() != null) {
				// No error folder is used here: the file is deleted and the result reports whether
				// deletion succeeded, while with no file the parent's true is kept.
				move = pParams.getFile().delete();
			}
			// The bean is saved with its new state even when deletion failed.
			this.documentBeanService.saveDocumentBean(pParams.getBean());
			return move;
		}
		return false;
	}

}
