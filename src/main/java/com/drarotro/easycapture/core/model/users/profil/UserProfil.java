/*
 * Keeps a user's profile settings: popup warning choices, display choices, per-document-type
 * display layouts and accepted agreements. getDocTypeDisplay finds or creates the layout entry of
 * a document type, and saveAgreement stores at most one agreement per agreement type.
 */
package com.drarotro.easycapture.core.model.users.profil;

import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.model.users.agreement.UserAgreement;
import com.drarotro.easycapture.core.model.users.customdisplay.DocTypeDisplay;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@OBSpecialDAORegister
public class UserProfil {

	private List<ConfigPopupShow> warningDisplayList;

	private List<IUserDisplayChoice> userDisplayChoiceList;

	private List<DocTypeDisplay> docTypeDisplays;

	private List<UserAgreement> agreements;

	public UserProfil(List<ConfigPopupShow> warningDisplayList, List<IUserDisplayChoice> userDisplayChoiceList, List<DocTypeDisplay> docTypeDisplays, List<UserAgreement> agreements) {
		super();
		this.warningDisplayList = warningDisplayList;
		this.userDisplayChoiceList = userDisplayChoiceList;
		this.docTypeDisplays = docTypeDisplays;
		this.agreements = agreements;
	}

	/**
	 * Starts with four empty mutable lists, so the add paths below work on a fresh profile.
	 */
	public UserProfil() {
		this(new ArrayList<ConfigPopupShow>(), new ArrayList<IUserDisplayChoice>(), new ArrayList<DocTypeDisplay>(), new ArrayList<UserAgreement>());
	}

	public List<ConfigPopupShow> getWarningDisplayList() {
		return warningDisplayList;
	}

	public void setWarningDisplayList(List<ConfigPopupShow> warningDisplayList) {
		this.warningDisplayList = warningDisplayList;
	}

	public List<IUserDisplayChoice> getUserDisplayChoiceList() {
		return userDisplayChoiceList;
	}

	public void setUserDisplayChoiceList(List<IUserDisplayChoice> userDisplayChoiceList) {
		this.userDisplayChoiceList = userDisplayChoiceList;
	}

	public List<DocTypeDisplay> getDocTypeDisplays() {
		// A null list, e.g. after setDocTypeDisplays(null), is replaced by an empty one here.
		if (docTypeDisplays == null) {
			docTypeDisplays = new ArrayList<DocTypeDisplay>();
		}
		return docTypeDisplays;
	}

	public void setDocTypeDisplays(List<DocTypeDisplay> docTypeDisplays) {
		this.docTypeDisplays = docTypeDisplays;
	}

	public DocTypeDisplay getDocTypeDisplay(String idDocType) {
		// Objects.equals lets a null ID match an entry whose idType is null instead of failing.
		DocTypeDisplay docTypeDisplay = ListOperationUtils.firstOrDefault(getDocTypeDisplays(), cd -> Objects.equals(idDocType, cd.getIdType()));
		if (docTypeDisplay == null) {
			docTypeDisplay = new DocTypeDisplay(idDocType);
			// The new entry is stored, so a second call with the same ID returns this same object.
			docTypeDisplays.add(docTypeDisplay);
		}
		return docTypeDisplay;
	}

	public List<UserAgreement> getAgreements() {
		return agreements;
	}

	public void setAgreements(List<UserAgreement> agreements) {
		this.agreements = agreements;
	}

	public boolean saveAgreement(UserAgreement userAgreement) {
		if (agreements == null) {
			agreements = new ArrayList<>();
		}
		// An agreement whose type is already present is not stored and false is returned; e.g. a
		// second agreement of type X while one of type X exists is refused.
		if (agreements.stream().anyMatch(a -> a.getAgreementType() == userAgreement.getAgreementType())) {
			return false;
		}
		return agreements.add(userAgreement);
	}
}
