/*
 * Tracks the clients, scripts and file downloads registered by token, caps the number of console
 * clients using the licence, and keeps short-lived temporary credentials. Changes to the
 * registered list go through lockClientsRegistered. When an element with a user leaves, whether by
 * unregister, timeout or session removal, the progression indicators of its session are reset and
 * its cache storage is cleaned. A typical flow is getTokenAuthentication to issue a token, an
 * increaseNb method to register it against the licence, then getUserAlreadyConnected on later
 * requests, which also keeps the entry alive.
 */
package com.drarotro.easycapture.context;

import com.drarotro.common.LicenceResult;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.log.OBMarkerContext;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.expirables.Expirable;
import com.drarotro.easycapture.core.model.licence.AGatewayActionRegistered;
import com.drarotro.easycapture.core.model.licence.ClientRegistered;
import com.drarotro.easycapture.core.model.licence.ElementRegistered;
import com.drarotro.easycapture.core.model.licence.FileDLRegistred;
import com.drarotro.easycapture.core.model.licence.LicencesInfo;
import com.drarotro.easycapture.core.model.licence.ScriptRegistered;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.model.users.Session;

import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import play.mvc.Http;

public class AuthenticationContext {
	
	/**
	 * Monitor for changes to elementsRegistered; cleanClientRegistered also prunes tmpUserAccess
	 * while holding it.
	 */
	private final Object lockClientsRegistered;
	private final List<ElementRegistered> elementsRegistered;
	private final ProgressionIndicatorContext progressionIndicatorContext;

	private final ContextCrypt contextCrypt = new ContextCrypt();

	private final OBLogger logger;
	
	public AuthenticationContext(HostContext hostContext, ProgressionIndicatorContext pProgressionIndicatorContext){
		this.lockClientsRegistered = new Object();
		this.elementsRegistered = new ArrayList<>();
		// tmpUserAccess is declared further down the class but must be created here, before any
		// temporary access is added or swept.
		this.tmpUserAccess = new ArrayList<>();
		this.progressionIndicatorContext = pProgressionIndicatorContext;
		logger = new OBLogger(this.getClass(), hostContext, OBMarkerContext.Authentication);
	}
	
	private LicencesInfo licencesInfo;

	public ContextCrypt getContextCrypt() {
		return contextCrypt;
	}

	/**
	 * A null argument is ignored, so the previously set licence stays in force.
	 */
	public void setLicencesInfo(LicencesInfo pLicencesInfo) {
		if(pLicencesInfo != null) {
			this.licencesInfo = pLicencesInfo;
		}
	}

	public LicencesInfo getLicencesInfo() {
		return licencesInfo;
	}

	public static final String BEARER_AUTH_TOKEN_HEADER = "bearer ";

	/**
	 * The user is only checked for null here; the token is tied to a user when it is passed to one
	 * of the increaseNb methods.
	 */
	public String getTokenAuthentication(OBUser user){

		if(user == null){
			return null;
		}

		String token = generateNewToken();
		if(token != null && !token.isEmpty()) {
			// Issuing a token also sweeps expired elements and temporary accesses, so stale
			// sessions do not count against the licence limit.
			cleanClientRegistered();
			return token;
		}

		return null;

	}

	private static final SecureRandom secureRandom = new SecureRandom(); //threadsafe
	private static final Base64.Encoder base64Encoder = Base64.getUrlEncoder(); //threadsafe
	private static String generateNewToken() {
		// 32 random bytes encode to 44 URL-safe Base64 characters, including one '=' of padding.
		byte[] randomBytes = new byte[32];
		secureRandom.nextBytes(randomBytes);
		return base64Encoder.encodeToString(randomBytes);
	}

	public boolean unregistredElement(String token) {
		logger.debug("unregister element");
		synchronized (lockClientsRegistered) {
			if(!this.elementsRegistered.isEmpty()) {
				// Matches are collected into a separate list first, so removing them from
				// elementsRegistered inside the forEach does not disturb the iteration.
				List<ElementRegistered> clList = this.elementsRegistered.stream().filter(c -> c.getToken().equals(token)).collect(Collectors.toList());
				if(!clList.isEmpty()) {
					clList.forEach(c-> {
						// Elements without a user are removed without resetting progression or
						// cleaning cache.
						if(progressionIndicatorContext != null && c.getUser() != null) {
							progressionIndicatorContext.resetAllProgressionFromSessionID(c.getSessionID());
							c.cleanCacheStorage();
						}
						this.elementsRegistered.remove(c);
					});
					return true;
				}
				//reset progression indicator if we are empty
				if(this.elementsRegistered.isEmpty()){
					progressionIndicatorContext.resetAllProgressionFromSessionID("rm-rf/T0talR3set");
				}
			}
			return false;
		}
	}

	public LicenceResult increaseNbClient(String token, OBUser pUser, Duration timeout){
		return increaseNbElementRegistred(new ClientRegistered(token, pUser, timeout));
	}

	public LicenceResult increaseNbScript(String token, OBUser pUser, Duration timeout){
		return increaseNbElementRegistred(new ScriptRegistered(token, pUser, timeout));
	}

	public LicenceResult increaseNbFileDL(String token, OBUser pUser, Duration timeout){
		return increaseNbElementRegistred(new FileDLRegistred(token, pUser, timeout));
	}

	private LicenceResult increaseNbElementRegistred(ElementRegistered pElement){
		LicenceResult licenceResult = increaseNbElementRegistredFinal(pElement);
		logger.debug("increaseNbElementRegistred user={} LicenceResult={}", pElement.getUser() != null ? pElement.getUser().getLogin() : "", licenceResult);
		return licenceResult;
	}

	/**
	 * Checks run in this order: licence present, licence valid, then a known token only refreshes
	 * its entry, and only after that is capacity tested.
	 */
	private LicenceResult increaseNbElementRegistredFinal(ElementRegistered pElement){

		synchronized (lockClientsRegistered){
			
			if(licencesInfo == null){
				return LicenceResult.NO_LICENCE;
			}
			if(!licencesInfo.checkIsValid() || !licencesInfo.hasOneLicenceValid()){
				return LicenceResult.INVALID_LICENCE;
			}

			//try to increase if alreadyConnected
			List<ElementRegistered> clList = this.elementsRegistered.stream().filter(c -> c.getToken().equals(pElement.getToken())).collect(Collectors.toList());
			// A token that is already registered only has its register date refreshed and never
			// counts as a new connection, so it succeeds even when the limit is reached.
			if(!clList.isEmpty()){
				clList.forEach(ElementRegistered::resetRegisterDate);
				return LicenceResult.OK;
			}

			//try to increase if maxConnection OK
			if(pElement instanceof AGatewayActionRegistered || this.elementsRegistered.stream().filter(c -> c instanceof ClientRegistered).count() < licencesInfo.getMaxConsole()){
				elementsRegistered.add(pElement);
				return LicenceResult.OK;
			}

			//no possibility
			return LicenceResult.TOO_MANY_CONNECTION;
		}
	}

	public ElementRegistered getUserAlreadyConnected(String token){
		if(token == null){
			return null;
		}
		synchronized (lockClientsRegistered){
			// Entries without a user are never returned, even if their token matches.
			ElementRegistered registred = this.elementsRegistered.stream().filter(c -> token.equals(c.getToken()) && c.getUser() != null).findFirst().orElse(null);
			if(registred != null){
				// Every successful lookup pushes the entry's timeout back, so active tokens stay
				// registered.
				registred.resetRegisterDate();
			}
			return registred;
		}
	}

	public void cleanClientRegistered(){
		synchronized (lockClientsRegistered) {

			//Temporary users are volatil and deleted as soon as they become useless
			this.tmpUserAccess.removeIf(Expirable::isWasted);

			if(this.elementsRegistered.isEmpty()) {
				return;
			}
			this.elementsRegistered.removeIf(c ->{
				if(c.timeoutReached()){
					if(progressionIndicatorContext != null && c.getUser() != null){
						progressionIndicatorContext.resetAllProgressionFromSessionID(c.getSessionID());
						//clean cache storageRoot specifically for this connection
						c.cleanCacheStorage();
					}
					return true;
				}
				return false;
			});
			//reset progression indicator if we are empty
			if(this.elementsRegistered.isEmpty()){
				if(progressionIndicatorContext != null){
					progressionIndicatorContext.resetAllProgressionFromSessionID("rm-rf/T0talR3set");
				}
			}
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<ElementRegistered> getElementsRegistered() {
		return elementsRegistered;
	}

	public List<Session> getSessions() {
		// Expects every ClientRegistered to carry a user, since getLogin is called on it.
		return this.elementsRegistered.stream().filter(c-> c instanceof ClientRegistered)
				.map(c-> new Session(c.getUser().getLogin(), c.getRegisterDate(), c.getSessionID())).collect(Collectors.toList());
	}

	public boolean removeSession(Session pSession) {
		synchronized (lockClientsRegistered) {
			if(pSession != null) {
				// Matches by session ID and returns true if at least one entry was removed.
				return this.elementsRegistered.removeIf(c-> {
					if(c.getSessionID().equals(pSession.getSessionID())) {
						if(progressionIndicatorContext != null && c.getUser() != null){
							progressionIndicatorContext.resetAllProgressionFromSessionID(c.getSessionID());
							//clean cache storageRoot specifically for this connection
							c.cleanCacheStorage();
						}
						return true;
					}
					return false;
				} );
			}
			return false;
		}
	}

	public String getTokenFromRequest(Http.Request req) throws OBException {
		// A missing header becomes an empty string, so the method falls through to null.
		String authHeader = req.header("authorization").orElse("");
		// The scheme is matched case-insensitively, so "Bearer abc " yields "abc"; any other
		// scheme returns null.
		if(!authHeader.isEmpty() && authHeader.toLowerCase().startsWith(BEARER_AUTH_TOKEN_HEADER)){
			try {
				return authHeader.substring(BEARER_AUTH_TOKEN_HEADER.length()).trim();
			} catch (Exception e) {
				throw new OBException("Can not decode token authentication string", e);
			}
		}
		return null;
	}

	public int getConnectedUser(){
		// The count is taken after the sweep and includes every element kind, not only console
		// clients.
		this.cleanClientRegistered();
		return this.elementsRegistered.size();
	}

	@Override
	public String toString() {
		return "{" +
				"\"elementsRegistered\" : [" + elementsRegistered.stream().map(ElementRegistered::toString).collect(Collectors.joining(",")) +
				"]}";
	}

	public void refreshUserObject(OBUser user) {
		if(user==null || user.getIdString() == null){
			return;
		}
		synchronized (lockClientsRegistered) {
			// Every registered element whose user has the same ID string receives the new user
			// object.
			this.elementsRegistered.stream()
					.filter(er->er != null && er.getUser() != null && Objects.equals(er.getUser().getIdString(), user.getIdString()))
					.forEach(er-> er.updateUser(user));
		}
	}

	//Temporary user access
	private List<Expirable<OBPairValue<OBUser, String>>> tmpUserAccess;

	/**
	 * The stored login/password pair expires after the given duration, and the password is
	 * returned wrapped with the same duration.
	 */
	public Expirable<String> addTemporaryAccess(OBUser user, String tmpPassword, Duration duration) {
		tmpUserAccess.add(new Expirable<>(new OBPairValue<>(user, tmpPassword), duration));		
		return new Expirable<>(tmpPassword, duration);
	}

	/**
	 * Wasted entries are skipped here even before the next cleanClientRegistered removes them.
	 */
	public Optional<OBUser> getTmpAccess(String pLogin, String pMdp) {
		// Returns the first unexpired entry whose login and password both match exactly.
		Optional<OBUser> user = this.tmpUserAccess.stream()
				.filter(e -> !e.isWasted())
				.map(Expirable::getValue)
				.filter(a->
						a.getKey().getLogin().equals(pLogin) &&  a.getValue().equals(pMdp))
				.map(a->a.getKey()).findFirst();   	                  

		return user;	
	}
	

	
	
	
}
