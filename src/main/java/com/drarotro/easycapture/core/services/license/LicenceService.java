/*
 * Manages the licences of one host: it activates keys against a QLM licence server, keeps the
 * licence list in a database record mirrored to a secure file, and counts processed documents
 * against the licence counters. getLicencesInfo reads the database record and reconciles it with
 * the secure file, adopting the file's counters when the file is newer or holds higher countdowns.
 * save and updateFileAndDB write the result to the host context, the database and the file. Reads
 * and writes synchronize on the host's SecureFile access token. Nested calls re-enter that same
 * monitor, which Java allows. Changes to the licence list or countdown are announced to the
 * capture actor manager with a ManageLicenceChangedCommand.
 */
package com.drarotro.easycapture.core.services.license;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.license.qlm.LicenseActivation;
import com.drarotro.common.license.qlm.exception.QLMInvalidLicenceException;
import com.drarotro.common.license.qlm.exception.QLMInvalidSignatureException;
import com.drarotro.common.license.qlm.exception.QLMNetworkException;
import com.drarotro.common.license.qlm.exception.QLMParseException;
import com.drarotro.common.license.qlm.model.ELicenseStatus;
import com.drarotro.common.utils.ConfigurationFactory;
import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.TokenAccessContext;
import com.drarotro.easycapture.context.configuration.ApplicationMode;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.input.ManageLicenceChangedCommand;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.connectors.OutputConnectorDAO;
import com.drarotro.easycapture.core.dao.connectors.OutputConnectorDAOFactory;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.dao.general.AppInformationDAOFactory;
import com.drarotro.easycapture.core.dao.licence.LicencesInfoDAO;
import com.drarotro.easycapture.core.dao.licence.LicencesInfoDAOFactory;
import com.drarotro.easycapture.core.dao.licence.mongoImpl.SecureFile;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.exceptions.OBCryptedFileException;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.licence.LicenceInfo;
import com.drarotro.easycapture.core.model.licence.LicenceMode;
import com.drarotro.easycapture.core.model.licence.LicencesInfo;
import com.drarotro.easycapture.core.model.licence.qlm.QLMLicenseCapture;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.Template;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.pekko.actor.typed.ActorRef;

/**
 * Provide the automatic and manual checking of licences
 */
public class LicenceService implements ILicenceService {

	final private OBLogger logger;
	/**
	 * Client for the QLM server, built once from the qlm.server.* configuration entries.
	 */
	final private LicenseActivation licenceActivation;
	final private LicencesInfoDAO licencesInfoDAO;
	final private AppInformationDAO appInformationDAO;
	final private DocumentBeanDao documentBeanDao;
	final private OutputConnectorDAO outputConnectorDAO;
	final private ILogService logService;
	final private IMessagesI18n messagesI18n;
	final private HostContext hostContext;
	/**
	 * Receives a ManageLicenceChangedCommand after a licence edit or a birthday countdown reset.
	 */
	final private ActorRef<OBCommand> captureActorManager;

	@Inject
	public LicenceService(OBConfiguration configuration,
			LicencesInfoDAOFactory licencesInfoDAOFactory,
			DocumentBeanDaoFactory documentBeanDaoFactory,
			ILogServiceFactory logServiceFactory,
			IMessagesI18nFactory messagesI18nFactory,
			AppInformationDAOFactory appInformationDAOFactory,
			OutputConnectorDAOFactory outputConnectorDAOFactory,
			ActorRef<OBCommand> pCaptureActorManager,
			@Assisted HostContext hostContext) {
		this.logger = new OBLogger(LicenceService.class, hostContext);
		this.captureActorManager = pCaptureActorManager;
		this.hostContext = hostContext;

		this.appInformationDAO = appInformationDAOFactory.create(hostContext);
		this.licencesInfoDAO = licencesInfoDAOFactory.create(hostContext);
		this.outputConnectorDAO = outputConnectorDAOFactory.create(hostContext);
		this.documentBeanDao = documentBeanDaoFactory.create(hostContext);
		this.logService = logServiceFactory.create(hostContext);
		this.messagesI18n = messagesI18nFactory.create(hostContext);

		// Double quotes are stripped from the URL and the RSA public key, so values stored as
		// quoted strings in the configuration still work.
		this.licenceActivation = new LicenseActivation(configuration.getString("qlm.server.url").replace("\"", ""),
				configuration.getInt("qlm.server.productID"),
				configuration.getString("qlm.server.productPublicRSAKey").replace("\"", ""));
	}

	/**
	 * add a new licence and save it into secure repository
	 *
	 * @param activationKey of the QLM
	 * @return activated licence, or null if the key is empty or unknown
	 */
	@Override
	public LicenceInfo addNewLicence(String activationKey, OBUser pUser) throws QLMNetworkException, QLMInvalidLicenceException, QLMInvalidSignatureException, QLMParseException {
		// A null or empty key returns null without contacting the server; server exceptions from
		// activation propagate to the caller.
		if (activationKey != null && !activationKey.isEmpty()) {
			QLMLicenseCapture qlmLicenseCapture = activateLicence(activationKey);
			// The activation is rejected with null when the server returns no status at all or
			// reports the key as unknown.
			if (qlmLicenseCapture.status != null && qlmLicenseCapture.status.length != 0 &&
					!qlmLicenseCapture.hasStatus(ELicenseStatus.EKeyUknow)) {
				LicenceInfo licenceInfo = qlmLicenseCapture.toLicenceInfo();
				// editLicence returns false when the key was already stored (an edit) or when
				// persisting failed, so the add log is written only for new keys; the licence is
				// returned either way.
				if (this.editLicence(licenceInfo)) {
					logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.licence.add") + " " + activationKey, Log.ACTION.ADD, Log.TOPIC.LICENCES, "APPLICATION", pUser.getLogin()));
				}
				return licenceInfo;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public void checkLicences() {
		// Runs checkLicence on every stored licence; an unreadable secure file or a missing value
		// stops the whole pass with only an error log.
		try {
			LicencesInfo licencesInfo = this.getLicencesInfo();
			if (licencesInfo != null && licencesInfo.getListLicences() != null) {
				licencesInfo.getListLicences().forEach(this::checkLicence);
			}
		} catch (OBCryptedFileException | NullPointerException e) {
			logger.error("Can not check licences", e);
		}
	}

	/**
	 * Re-activates a stored key and copies the server's status only when it differs. A network
	 * failure leaves the status untouched, while any other failure (invalid licence, signature or
	 * parse) disables the licence if it is active.
	 */
	private void checkLicence(LicenceInfo l) {
		try {
			QLMLicenseCapture qlmLicenseCapture = activateLicence(l.getActivationKey());
			LicenceInfo verifiedLicence = qlmLicenseCapture.toLicenceInfo();
			if (!verifiedLicence.hasSameStatus(l)) {
				l.setStatus(verifiedLicence.getStatus());
				this.editLicence(l);
			}
		} catch (QLMNetworkException e) {
			logger.warn("can not check licence due to network : " + l.getActivationKey(), e);
		} catch (Exception e) {
			logger.error("can not check licence : " + l.getActivationKey(), e);
			if (l.getStatus()) {
				l.setStatus(false);
				this.editLicence(l);
			}
		}
	}

	public QLMLicenseCapture activateLicence(String activationKey) throws QLMInvalidLicenceException, QLMInvalidSignatureException, QLMNetworkException, QLMParseException {
		// Activation is tied to this host's computer uid, so the same key may be judged
		// differently on another machine.
		return new QLMLicenseCapture(this.licenceActivation.activateLicense(activationKey, hostContext.getUidcomputer()));
	}

	/**
	 * Under the secure-file lock, reads the reconciled licences, asks whether the counter for the
	 * mode may grow, increments it and persists. It returns false if any of these steps refuses or
	 * throws.
	 */
	private boolean increaseNbDocument(LicenceMode countMode) {
		synchronized (hostContext.getTokenAccessFromType(TokenAccessContext.TYPE.SecureFile)) {
			try {
				LicencesInfo licencesInfo = getLicencesInfo();
				if (licencesInfo != null && licencesInfo.canIncreaseNbDocument(countMode, hostContext) && licencesInfo.increaseNbDocument(countMode)) {
					updateFileAndDB(licencesInfo);
					return true;
				}
			} catch (Exception e) {
				//no log not to access again to the secureFile and to an infinite loop
				logger.error("can not create or read secure file", e);
				logger.printAngryBee();
			}
			return false;
		}
	}

	@Override
	public void createSecureFile(LicencesInfo licences) {
		// Overwrites the file at the configured path with the serialized licences. Errors are only
		// logged, so the database and the file can then differ until the next save.
		synchronized (hostContext.getTokenAccessFromType(TokenAccessContext.TYPE.SecureFile)) {
			SecureFile secureFile = new SecureFile(licences);
			try {
				String path = ConfigurationFactory.getInstance().getSecureFileClasspath(this.hostContext);
				try (FileOutputStream stream = new FileOutputStream(path);
				     PrintWriter writer = new PrintWriter(stream)) {
					writer.print(secureFile.getSerializedString());
				}
			} catch (Exception nfEx) {
				logger.error("Error in create secure file", nfEx);
			}
		}
	}

	/**
	 * Runs only from readSecureFile, which already holds the lock. createNewFile returns false for
	 * an existing file, so an existing file is never overwritten here; that case is logged as an
	 * error.
	 */
	private void createStarterSecureFile() {
		logger.debug("Create starter secure file");
		SecureFile secureFile = SecureFile.generateStarterSecureFile();
		try {
			File file = ConfigurationFactory.getInstance().getSecureFile(hostContext);
			if (file == null) {
				throw new OBException("Can't create secure file in {CAPTURE_HOME}/conf");
			}
			file.getParentFile().mkdirs();
			if (!file.createNewFile())
				throw new OBException("Can't create secure file in {CAPTURE_HOME}/conf");
			try (FileOutputStream stream = new FileOutputStream(file);
			     PrintWriter writer = new PrintWriter(stream);) {
				writer.print(secureFile.getSerializedString());
			}

		} catch (Exception nfEx) {
			logger.error("Error in create secure file", nfEx);
		}
	}

	@Override
	public SecureFile readSecureFile() {
		/** To prevent to read file during an update **/
		/** thread safe access to the same file (can less be used in RMI and file write but it's ok in out context)**/
		synchronized (hostContext.getTokenAccessFromType(TokenAccessContext.TYPE.SecureFile)) {
			try {
				String path = ConfigurationFactory.getInstance().getSecureFileClasspath(this.hostContext);
				File file = new File(path);
				if (!file.exists()) {
					createStarterSecureFile();
				}
				StringBuilder builder;
				// Each byte read becomes one char with the same value (0 to 255), with no charset
				// decoding.
				try (FileInputStream stream = new FileInputStream(path)) {
					builder = new StringBuilder();
					int ch;
					while ((ch = stream.read()) != -1) {
						builder.append((char) ch);
					}
				}
				SecureFile secureFile = SecureFile.getSecureFileFromSerialized(builder.toString());
				// A starter file has no creation date to compare, so it skips the modification
				// check.
				if (secureFile.isStarterSecureFile()) {
					return secureFile;
				} else { //update file to database
					// The file's last-modified time, moved back 5 minutes, must fall before the
					// creation date stored inside the file. For example, with a creation date of
					// 10:00, a modification at 10:03 gives 09:58 and is accepted. A modification
					// at 10:06 gives 10:01 and throws.
					Calendar modifiedDate = Calendar.getInstance();
					modifiedDate.setTimeInMillis(file.lastModified());
					//5 minutes tolerance on the file modification date
					modifiedDate.add(Calendar.MINUTE, -5);
					Calendar securedDate = Calendar.getInstance();
					securedDate.setTime(secureFile.getCreationDate());
					if (modifiedDate.before(securedDate)) {
						return secureFile;
					} else {
						throw new OBCryptedFileException("Secure File was modified by another process. System cannot continue.");
					}
				}
			} catch (Exception nfEx) {
				//logger out not to access another time to the secureFile
				logger.error("Error in read secure file", nfEx);
				logger.printAngryBee();
				// Every failure, including the modification check above, ends here with null,
				// which getLicencesInfo turns into an OBCryptedFileException.
				return null;
			}
		}
	}

	@Override
	public void resetLicenceOnBirthDate() throws OBCryptedFileException {
		// Both countdowns are summed before the reset so that the consumed amount can be added to
		// the application's total counter. For example, advanced 30 plus standard 120 adds 150.
		LicencesInfo licences = this.getLicencesInfo();
		if (licences != null) {
			int actualCountDown = licences.getFinalCountDownAdvanced() + licences.getFinalCountDownStandard();
			// Only when the reset actually happens are the counters persisted, the actor notified
			// and the birthday log sent.
			if (licences.resetFinalCountDown()) {
				logger.debug("Happy birthday - Our gift -> Reinit countDown");
				appInformationDAO.incrementTotalCountDown(actualCountDown);
				this.save(licences);
				captureActorManager.tell(new ManageLicenceChangedCommand(hostContext));
				logService.sendAddLog(new Log(
						String.format(messagesI18n.getMessage("log.message.licence.birthday"), actualCountDown),
						Log.ACTION.UPDATE, Log.TOPIC.LICENCES, "APPLICATION", "CAPTURE_SYSTEM"));
			}
		}
	}

	/**
	 * An invalid licence list is silently not persisted; callers still notify the actor
	 * afterwards.
	 */
	private void save(LicencesInfo licencesInfo) throws DaoDatabaseException {
		if (licencesInfo != null) {
			if (licencesInfo.checkIsValid()) {
				updateFileAndDB(licencesInfo);
			}
		}
	}

	/**
	 * The in-memory host copy is updated first, then the database, then the secure file.
	 */
	private void updateFileAndDB(LicencesInfo licencesInfo) {
		hostContext.setLicencesInfo(licencesInfo);
		licencesInfoDAO.save(licencesInfo);
		createSecureFile(licencesInfo);
	}

	/**
	 * Add the given licence to the current list
	 *
	 * @param licence to add
	 * @return true if the activation key of the licence was not already present in the licences
	 */
	private boolean editLicence(LicenceInfo licence) throws DaoDatabaseException {
		// Merges the licence into the stored list. An entry with the same key is replaced and any
		// demo entry is dropped. A new demo licence is not added when another non-demo key exists;
		// in that case nothing is removed either, but the list is still saved.
		synchronized (hostContext.getTokenAccessFromType(TokenAccessContext.TYPE.SecureFile)) {
			try {
				LicencesInfo licences = this.getLicencesInfo();
				boolean shouldLog = true; //edit or add
				if (licences == null) {
					// With no database record yet, the list starts at the new licence's activation
					// date.
					licences = new LicencesInfo(licence.getActivationDate());
				}
				licences.setUidComputer(hostContext.getUidcomputer());
				List<LicenceInfo> toRemove = new ArrayList<>();
				boolean add = true;
				// For example, adding paid key B to a list holding only demo D removes D, and B
				// inherits D's activation date.
				for (LicenceInfo licenceOld : licences.getListLicences()) {
					if (licenceOld.getActivationKey().equals(licence.getActivationKey())) {
						//same QLM -> edit
						toRemove.add(licenceOld);
						shouldLog = false;
						continue;
					}
					if (licenceOld.getDemo()) {
						//keep only one key and non demo in first place
						toRemove.add(licenceOld);
						continue;
					}
					if (licence.getDemo()) {
						//in case a Demo key is given check if it can has to be added
						add = false;
					}
				}
				if (add) {
					//save original activation date of first QLM
					if (!toRemove.isEmpty()) {
						licences.removeLicences(toRemove);
						// The first removed entry supplies the activation date, which keeps the
						// original date when a key is re-activated.
						licence.setActivationDate(toRemove.get(0).getActivationDate());
					}
					licences.add(licence);
				}
				this.save(licences);
				logger.error("Send ManageLicenceChangedCommand");
				captureActorManager.tell(new ManageLicenceChangedCommand(hostContext));
				return shouldLog;
			} catch (Exception e) {
				logger.error("can not create or read secure file", e);
				return false;
			}
		}
	}

	/**
	 * Read the MongoDB to get the saved data and compare with secured file data
	 * If the (secured) file is more recent than mongo one, update mongoDB data with the file
	 *
	 * @return The list of licence or null if the database is empty
	 * @throws OBCryptedFileException if the secure file can not be read
	 */
	@Override
	public LicencesInfo getLicencesInfo() throws OBCryptedFileException {
		LicencesInfo licences;
		//check secure file to use up to date DB
		synchronized (hostContext.getTokenAccessFromType(TokenAccessContext.TYPE.SecureFile)) {
			// An empty database returns null without reading the secure file.
			licences = licencesInfoDAO.getOne();
			if (licences != null) {
				SecureFile secureFile = this.readSecureFile();
				if (secureFile == null) {
					throw new OBCryptedFileException("Something goes wrong with secureFile");
				}
				// The file wins if it was updated later or if either countdown in it is higher
				// than in the database; a starter file never overrides the database.
				if (!secureFile.isStarterSecureFile() &&
						(licences.getLastUpDate().before(secureFile.getLastUpdate())
								|| licences.getFinalCountDownAdvanced() < secureFile.getFinalCountDownAdvanced()
								|| licences.getFinalCountDownStandard() < secureFile.getFinalCountDownStandard())) {
					//In this case the File is more up to date -> update on mongoDB
					logger.debug("Update old licence to actual counter from FileSecure");
					licences.doManualUpdate(secureFile.getFinalCountDownAdvanced(), secureFile.getFinalCountDownStandard(), secureFile.getLastUpdate());
					this.save(licences);
				}
			}
		}
		return licences;
	}

    /*
		Check licence if possible
		increase counter
		return true if we can continue, false if we can't
		 */

	/**
	 * @param bean     the bean to check in licence
	 * @param template the template linked to the bean
	 * @return true if bean can be sent to the licence otherwise false
	 */
	@Override
	public boolean countBeanInLicence(DocumentBean bean, Template template) {
		// A bean already counted passes without consuming the counter again; the flag is stored
		// only after a successful increment.
		if (bean.getAlreadyInLicenceCount())
			return true;

		// Reads the database record directly, without secure-file reconciliation or locking.
		LicencesInfo pLicencesInfo = this.licencesInfoDAO.getOne();
		// Accounting is switched off on the template object when the licence is not in advanced
		// mode, so getCountMode below cannot choose ADVANCED for that reason alone.
		if (template != null && template.getAccountingEnable() && pLicencesInfo != null && !pLicencesInfo.isAdvancedMode()) {
			template.setAccountingEnable(false);
		}

		if (increaseNbDocument(getCountMode(bean, template))) {
			bean.setAlreadyInLicenceCount(true);
			documentBeanDao.save(bean);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * ADVANCED is chosen when the template has accounting on or any activated article-line
	 * extractor. It is also chosen when the buyer has a script output connector for the document
	 * type. Otherwise the mode is STANDARD.
	 */
	protected LicenceMode getCountMode(DocumentBean bean, Template template) {
		if (template != null &&
				(template.getAccountingEnable() ||
						template.getExtractorByClass(DocIndexArticleLine.class).stream()
								.anyMatch(DocIndexExtractor::getIsActivated))) {
			return LicenceMode.ADVANCED;
		} else if (bean.getBuyer() != null && this.outputConnectorDAO.hasScriptOutput(bean.getDocumentType(), bean.getBuyer().getIdString())) {
			return LicenceMode.ADVANCED;
		} else {
			return LicenceMode.STANDARD;
		}
	}

	@Override
	public boolean isAccountingEnable() {
		try {
			if (hostContext.getHostConfiguration().getApplicationMode() != ApplicationMode.ACCOUNTING) {
				return false;
			}
			LicencesInfo licencesInfo = this.getLicencesInfo();
			return licencesInfo != null && licencesInfo.isAdvancedMode();
		} catch (OBCryptedFileException e) {
			return false;
		}
	}
}
