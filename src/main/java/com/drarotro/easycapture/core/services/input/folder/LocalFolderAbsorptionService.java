/*
 * Absorbs documents dropped into a watched capture folder, on top of the shared absorption flow
 * inherited from DocumentAbsorptionService. Each regular file is first moved into an "in progress"
 * sub-folder, whose name comes from the localized "folder.process" message, and the moved file is
 * handed to processFile with the system user. Files that fail go to an error folder beside that
 * sub-folder, and moveFileToInputFolder puts in-progress files back into the capture folder. Every
 * move targets a name that did not exist when checked, chosen by getUniqueFileNameToMove.
 */
package com.drarotro.easycapture.core.services.input.folder;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.file.OBFileUtil;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.WrapperErrorParamAction;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.input.InputWay;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.exceptions.OBFileException;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.document.IDocumentBeanServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentEditionServiceFactory;
import com.drarotro.easycapture.core.services.input.DocumentAbsorptionService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;
import org.apache.pekko.actor.typed.ActorRef;

public class LocalFolderAbsorptionService extends DocumentAbsorptionService implements ILocalFolderAbsorptionService {

	private final OBLogger logger;
	/**
	 * Localized messages for this host; the sub-folder names and log texts are read from it, so
	 * folder names follow its message keys.
	 */
	private final IMessagesI18n messagesI18n;

	/**
	 * Guice assisted injection: hostContext is passed by the factory that creates this service,
	 * and the injector supplies the other arguments.
	 */
	@Inject
	public LocalFolderAbsorptionService(IMessagesI18nFactory messagesI18nFactory, IDocumentBeanServiceFactory documentBeanServiceFactory, BuyerDAOFactory buyerDAOFactory,
		IDocumentEditionServiceFactory documentEditionServiceFactory, ILogServiceFactory logServiceFactory, ActorRef<OBCommand> pCaptureActorSystem, OBContextManager obContextManager,
		@Assisted HostContext hostContext) {
		super(documentBeanServiceFactory, buyerDAOFactory, documentEditionServiceFactory, logServiceFactory, pCaptureActorSystem, obContextManager, hostContext);
		this.logger = new OBLogger(LocalFolderAbsorptionService.class, hostContext);
		this.messagesI18n = messagesI18nFactory.create(hostContext);
	}

	@Override
	public void moveFileToInputFolder(final File file) throws IOException, OBFileException {
		if (file == null) {
			return;
		}
		// The argument is the capture folder; this resolves its in-progress sub-folder, so
		// watchFolder's parent below is the capture folder again.
		final File watchFolder = file.toPath().resolve(this.messagesI18n.getMessage("folder.process")).toFile();
		if (watchFolder.exists()) {
			if (watchFolder.listFiles() != null) {
				// Each entry, directories included, is moved back under the capture folder with a
				// unique name, so a same-named file already there is kept and the returned one
				// gets a _N suffix.
				for (final File f : watchFolder.listFiles()) {
					this.moveFile(f, watchFolder.getParentFile().getAbsolutePath());
				}
			}
		}

	}

	@Override
	public void lookingForFiles(final File watchFolder, final InputWay inputWay) {
		// The public entry always moves files to the in-progress folder before processing them.
		this.lookingForFiles(watchFolder, inputWay, true);
	}

	private void lookingForFiles(final File watchFolder, final InputWay inputWay, boolean moveFileProcess) {
		// A missing folder, or one that cannot be listed, is skipped without error.
		if (watchFolder == null || !watchFolder.exists() || watchFolder.listFiles() == null) {
			return;
		}
		for (final File f : watchFolder.listFiles()) {
			processSingleFile(f, inputWay,moveFileProcess);
		}
	}

	/**
	 * Process a single file ( file must be on the root folder)
	 *
	 * @param file
	 * @param inputWay
	 * @param moveFileBeforeProcess
	 */
	@Override
	public void processSingleFile(final File file, final InputWay inputWay, boolean moveFileBeforeProcess) {
		// Directories and other non-regular entries are ignored.
		if (file.isFile()) {
			try {
				File newFile=file;
				if(moveFileBeforeProcess) {
					// newFile now points at the moved location, so processing reads from the
					// in-progress folder; if the move throws, processFile is not called for this
					// file.
					newFile = this.moveFileToInProgressFolder(inputWay, file);
				}
				// The bean transform is the identity, so the bean keeps the name of the moved
				// file, including any _N suffix.
				this.processFile(newFile, inputWay, bean -> bean,OBUser.getSystemUser());
			} catch (OBFileException e) {
			}
		}
	}

	@Override
	protected boolean moveFileToErrorFolder(final WrapperErrorParamAction pParams) {
		// The local move happens only when the parent's handling returns true and both a bean and
		// a target state are present; otherwise the method returns false.
		boolean move = super.moveFileToErrorFolder(pParams);
		if (move && pParams.getBean() != null && pParams.getState() != null) {
			File newFileName = null;
			try {
				// Two levels up from the file leads from the in-progress folder to the capture
				// folder, so capture/<in progress>/a.pdf goes to capture/<error>/a.pdf.
				final String folderDestinationPath = pParams.getFile().getParentFile().getParentFile().getPath() + "/" + this.messagesI18n.getMessage("folder.error");
				Files.createDirectories(Paths.get(folderDestinationPath));
				newFileName = this.getUniqueFileNameToMove(pParams.getFile(), folderDestinationPath);
				Files.move(pParams.getFile().toPath(), newFileName.toPath(), StandardCopyOption.REPLACE_EXISTING);
				this.logger.info("Error File {} moved to {}.", pParams.getFile().getAbsolutePath(), newFileName);
			} catch (final Exception e) {
				this.logger.error("can't move file" + pParams.getFile().getAbsolutePath(), e);
				// A failed move is only logged; the bean still gets its new state and is saved
				// below.
				move = false;
			}
			// newFileName is set as soon as a free name was found, so the bean takes that name
			// even if Files.move then threw.
			if (newFileName != null) {
				pParams.getBean().setFilename(newFileName.getName());
			}
			pParams.getBean().changeState(pParams.getState());
			this.documentBeanService.saveDocumentBean(pParams.getBean());
			return move;
		}
		return false;
	}
	@Override
	protected String createLogMessage(DocumentBean bean) {
		return this.messagesI18n.getMessage("log.message.document.absorption.localFolder") + " " + bean.getFilename();
	}

	private File moveFileToInProgressFolder(final InputWay inputWay, final File file) throws OBFileException {
		try {
			// The in-progress folder sits under the input way's path; createDirectories makes it
			// on first use and does nothing if it already exists.
			final String folderDestinationPath = inputWay.getPath() + "/" + this.messagesI18n.getMessage("folder.process");
			Files.createDirectories(Paths.get(folderDestinationPath));
			final Path movedPath = this.moveFile(file, folderDestinationPath);
			return movedPath.toFile();
		} catch (Exception e) {
			// Any failure, including running out of unique names, is rethrown as OBFileException.
			throw new OBFileException("An Error occurred when moving file", e);
		}
	}


	private Path moveFile(File inputFile, String folderDestinationPath) throws OBFileException, IOException {
		final File newFile = this.getUniqueFileNameToMove(inputFile, folderDestinationPath);
		// The target was checked as free just before, so REPLACE_EXISTING only matters if another
		// file appears there in between.
		return Files.move(inputFile.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private File getUniqueFileNameToMove(final File file, final String folderDestinationPath) throws OBFileException {
		if (file != null) {
			final String fileExtenstion = FilenameUtils.getExtension(file.getName());
			final String fileNameWithoutExtension = OBFileUtil.getFileNameWithoutExtension(file.getName());
			// Tries up to 1000 names: name.ext, then name_1.ext through name_999.ext; for example,
			// with invoice.pdf and invoice_1.pdf taken, invoice_2.pdf is returned.
			for (int i = 0; i < 1000; i++) {
				String nFileName = folderDestinationPath + "/" + fileNameWithoutExtension;
				if (i > 0) {
					nFileName += "_" + i;
				}
				File newFile = Paths.get(nFileName + "." + fileExtenstion).toFile();
				if (!newFile.exists()) {
					return newFile;
				}
			}
		}
		// Reached when file is null or all 1000 candidates already exist.
		throw new OBFileException("An Error occurred before move file : impossible to generate unique filename");
	}

}
