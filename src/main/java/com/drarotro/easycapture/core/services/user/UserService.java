/*
 * Authenticates users either against a DMS through the DMS service or against locally stored
 * capture users, and keeps user records and profiles through a DAO built for one host context.
 * Password authentication first honours temporary access credentials and then tries a DMS. That
 * DMS is the named source, or else the single configured DMS when all configs share one address
 * and port and a matching DMS user exists. If no DMS user results, it falls back to a capture-user
 * login. A successful DMS check copies the login, the encrypted password and the API key into the
 * stored DMS user, and beeFree issues temporary access after a hash check.
 */
package com.drarotro.easycapture.core.services.user;

import com.google.common.collect.Lists;
import com.google.common.collect.Streams;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.user.UserDAO;
import com.drarotro.easycapture.core.dao.user.UserDAOFactory;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.expirables.Expirable;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.users.CaptureUser;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.model.users.agreement.UserAgreement;
import com.drarotro.easycapture.core.model.users.profil.ConfigPopupShow;
import com.drarotro.easycapture.core.model.users.profil.IUserDisplayChoice;
import com.drarotro.easycapture.core.model.users.profil.PopupID;
import com.drarotro.easycapture.core.model.users.profil.UserDisplayChoiceBool;
import com.drarotro.easycapture.core.model.users.profil.UserDisplayChoiceID;
import com.drarotro.easycapture.core.model.users.profil.UserProfil;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.dms.IDMSServiceFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Stream;

public class UserService implements IUserService {
	/**
	 * A connection source with this value skips the DMS and checks capture users only.
	 */
	public static final String CAPTURE_CONNECTION_SOURCE = "CAPTURE_USER_SOURCE";
	private static final String DEFAULT_PWD = "99f9bdff281628491e398a5189c61c45b4b19d56";
	private final UserDAO userDAO;
	private final IDMSService dmsService;
	private final OBCrypto crypto;
	private final HostContext hostContext;
	private final OBConfiguration obConfiguration;

	@Inject
	public UserService(final UserDAOFactory pUserDAOFactory, final IDMSServiceFactory pIDMSServiceFactory,
			final OBConfiguration obConfiguration, @Assisted final HostContext pHostContext) {
		this.hostContext = pHostContext;
		this.obConfiguration = obConfiguration;
		userDAO = pUserDAOFactory.create(pHostContext);
		dmsService = pIDMSServiceFactory.create(pHostContext);
		// Crypto comes from the DMS service and encrypts the passwords and API keys stored on DMS
		// users.
		crypto = dmsService.getDataCrypto();
	}

	@Override
	public OBUser getUserFromLoginPassword(final String pLogin, final String pPassword) {
		if (pLogin == null || pPassword == null) {
			return null;
		}
		// Several users may share a login; the first whose password check succeeds is returned.
		final Iterable<OBUser> finalUser = userDAO.getUsersFromLogin(pLogin);
		if (finalUser != null) {
			for (OBUser u: finalUser) {
				if (u.checkPassword(pPassword)) {
					return u;
				}
			}
		}
		return null;
	}

	@Override
	public CompletionStage<OBUser> checkUserAuthentication(final String pLogin, final String pMdp, final String connectionSource) {
		// Temporary credentials created by beeFree take priority over any DMS or capture check.
		final Optional<OBUser> tmpUserAccess = hostContext.getAuthenticationContext().getTmpAccess(pLogin, pMdp);
		if(tmpUserAccess.isPresent()) {
			return CompletableFuture.completedFuture(tmpUserAccess.get());
		}
		CompletionStage<OBUser> userResult;
		// Any other non-empty source is used as a DMS config id. A failure there yields null with
		// no fallback to capture users.
		if(connectionSource != null && !connectionSource.isEmpty() && !CAPTURE_CONNECTION_SOURCE.equals(connectionSource)) {
			return dmsCheckUserAuthentication(pLogin, pMdp, connectionSource)
					.thenApplyAsync(OBUser.class::cast);
		} else {
			userResult = CompletableFuture.completedFuture(null);
			// For a null or empty source, the auto-selected DMS is tried only if a stored DMS user
			// for it has this login, this email, or an empty login.
			if(!CAPTURE_CONNECTION_SOURCE.equals(connectionSource)) {
				final String idDMS = getDMSConfigToConnect();
				if (idDMS != null) {
					final Iterable<DMSUser> dmsUsers = userDAO.getDMSUsers(idDMS);
					if(Streams.stream(dmsUsers)
							.anyMatch(dmsUser -> dmsUser.getLogin() == null
							|| dmsUser.getLogin().equals("")
							|| dmsUser.getLogin().equals(pLogin)
							|| (dmsUser.getEmail() != null && dmsUser.getEmail().equals(pLogin)))){
						userResult = dmsCheckUserAuthentication(pLogin, pMdp, idDMS)
								.thenApplyAsync(OBUser.class::cast);
					}
				}
			}
		}
		// When no DMS user resulted, a capture user with this login and a matching password is
		// returned, else null.
		return userResult
				.thenApplyAsync(user -> {
					if (user != null) {
						return user;
					} else {
						final CaptureUser captureUser = userDAO.getCaptureUsersFromLogin(pLogin);
						return captureUser != null && captureUser.checkPassword(pMdp) ? captureUser : null;
					}
				});
	}
	
	/**
	 * Returns the first config id only when every config shares its address and port. Two configs
	 * on the same host and port give the first id; differing ports give null.
	 */
	public String getDMSConfigToConnect() {
		final List<DMSConfig> dmsConfigList = Lists.newArrayList(dmsService.getDmsConfigsCryptedFromDB());
		if (allowDirectDMSConnection(dmsConfigList)) {
			return dmsConfigList.get(0).getIdString();
		}
		return null;
	}

	private boolean allowDirectDMSConnection(final List<DMSConfig> pList) {
		if (pList == null || pList.isEmpty()) {
			return false;
		}
		final DMSConfig dmsConfig = pList.get(0);
		if (dmsConfig.getAddress() == null || dmsConfig.getPort() == null) {
			return false;
		}
		// The comparison ignores case against the first config's values, and a null address or
		// port in any other config makes allMatch false.
		return pList.stream().allMatch(d ->
				dmsConfig.getAddress().equalsIgnoreCase(d.getAddress()) && dmsConfig.getPort().equalsIgnoreCase(d.getPort()));
	}

	/**
	 * Chains the DMS check with a database sync. The result is null when the DMS returns no user
	 * or no stored user matches.
	 */
	private CompletionStage<DMSUser> dmsCheckUserAuthentication(final String pLogin, final String pMdp, final String dmsConfigID) {
		return dmsService.checkUserAuthentification(pLogin, pMdp, dmsConfigID)
				.thenApplyAsync(dmsUser -> updateDBDMSUser(pMdp, dmsConfigID, dmsUser));
	}

	private DMSUser updateDBDMSUser(final String pMdp, final String dmsConfigID, final DMSUser dmsUser) {
		if (dmsUser == null || dmsUser.getIdDMSUser() == null) {
			return null;
		}

		// Only DMS users already stored for this config are updated; an unknown one yields null,
		// so authentication fails.
		final DMSUser dmsUserResult = userDAO.getUsersFromIDDMS(dmsUser.getIdDMSUser(), dmsConfigID);
		if(dmsUserResult != null) {
			if(dmsUserResult.getLogin() == null || dmsUserResult.getLogin().isEmpty()) {
				dmsUserResult.setLogin(dmsUser.getLogin());
			}
			// A null password, as in API key authentication, leaves the stored password untouched.
			if (pMdp != null && !pMdp.isEmpty()) {
				dmsUserResult.cryptPassword(crypto, pMdp);
			}
			// An existing stored key is kept. Otherwise the key from the DMS response is copied as
			// is, or a new one is generated for this config and encrypted.
			if(dmsUserResult.getApiKey() == null || dmsUserResult.getApiKey().isEmpty()) {
				if(dmsUser.getApiKey() != null && !dmsUser.getApiKey().isEmpty()) {
					dmsUserResult.setApiKey(dmsUser.getApiKey());
				}
				else {
					dmsUserResult.cryptAPIKey(crypto, dmsService.generateAPIKey(dmsConfigID, dmsUserResult));
				}
			}
			userDAO.save(dmsUserResult);
			return dmsUserResult;
		}

		return null;
	}

	@Override
	public OBUser getById(final String userID) {
		return userDAO.getByID(userID);
	}

	@Override
	public OBUser fillUserProfileOptions(final OBUser user) {
		if (user == null) {
			return null;
		}

		// Creates the profile and both lists when they are absent, so the code below and
		// saveAgreement can use them directly.
		if(user.getProfil() == null) {
			user.setProfil(new UserProfil());
		}

		final UserProfil userProfil = user.getProfil();

		if(userProfil.getWarningDisplayList() == null) {
			userProfil.setWarningDisplayList(new ArrayList<>());
		}

		if(userProfil.getUserDisplayChoiceList() == null) {
			userProfil.setUserDisplayChoiceList(new ArrayList<>());
		}

		final List<ConfigPopupShow> warningDisplayList = userProfil.getWarningDisplayList();
		final List<IUserDisplayChoice> userDisplayChoiceList = userProfil.getUserDisplayChoiceList();

		// Adds an entry set to false for each popup id not yet listed; existing entries keep their
		// values.
		Stream.of(PopupID.values())
			.filter(popupID -> warningDisplayList.stream().noneMatch(wdp -> wdp.getPopupID() == popupID))
			.map(popupID -> new ConfigPopupShow(popupID, false))
			.forEach(warningDisplayList::add);

		// Display choices valid for this user and application mode are added the same way, each
		// seeded with its id's default value.
		UserDisplayChoiceID.getValues(user, hostContext.getHostConfiguration().getApplicationMode()).stream()
		.filter(choiceID -> userDisplayChoiceList.stream().noneMatch(userChoice -> userChoice.getKey() == choiceID))
		.map(choiceID -> new UserDisplayChoiceBool(choiceID, choiceID.getDefaultValue()))
		.forEach(userDisplayChoiceList::add);

		return user;
	}

	@Override
	public long save(final OBUser pUser) {
		return userDAO.save(pUser);
	}

	@Override
	public void saveAgreement(final OBUser obUser, final UserAgreement userAgreement) {
		this.fillUserProfileOptions(obUser);
		// The user is saved only when the profile's saveAgreement returns true.
		if(obUser.getProfil().saveAgreement(userAgreement)) {
			userDAO.save(obUser);
		}
	}

	@Override
	public boolean checkIsDefaultPwd(final OBUser pUser) {
		// Compares the stored password string exactly with the constant; a null user or password
		// gives false.
		return pUser != null && pUser.getPassword() != null && pUser.getPassword().equals(DEFAULT_PWD);
	}

	@Override
	public Expirable<String> beeFree(final String pUserID, final String pHash) throws OBException {
		final OBUser user = userDAO.getByID(pUserID);

		if(user == null) {
			throw new OBException("Invalid user parameters");
		}

		if(user instanceof DMSUser) {
			final DMSUser dmsUser = (DMSUser) user;
			// For DMS users the hash may match either the stored API key or the stored password,
			// and a missing user or wrong hash raises the same message.
			if(!( dmsUser.getApiKey().equals(pHash) || dmsUser.getPassword().equals(pHash) )) {
				throw new OBException("Invalid user parameters");
			}
		}
		if(user instanceof CaptureUser) {
			final CaptureUser captureUser = (CaptureUser) user;
			if (!captureUser.getPassword().equals(pHash)) {
				throw new OBException("Invalid user parameters");
			}
		}
		// The generated password becomes temporary access for the configured number of minutes, 60
		// when unset, and checkUserAuthentication accepts it before any other check.
		return hostContext.getAuthenticationContext().addTemporaryAccess(user, PasswordGenerator.generatePassword()
				, Duration.ofMinutes(obConfiguration.getLong("application.tmp-access.duration.minutes", 60L)));
	}

	@Override
	public CompletionStage<OBUser> dmsAuthenticationFromAPIKey(final String apiKey, final String connectionSource) {
		// A null source uses the auto-selected config, which may itself be null.
		final String dmsConfigID = connectionSource == null ? getDMSConfigToConnect() : connectionSource;

		return dmsService.checkUserAuthentification(apiKey, dmsConfigID)
				.thenApplyAsync(dmsUser -> updateDBDMSUser(null, dmsConfigID, dmsUser));
	}
}
