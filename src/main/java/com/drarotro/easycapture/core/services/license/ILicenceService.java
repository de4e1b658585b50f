/*
 * Contract for licence handling: adding a licence string for a user, checking licences, writing
 * and reading a secure file that holds licence info, reading that info, resetting licences,
 * counting a document bean against the licence for a template, and reporting whether accounting is
 * enabled.
 */
package com.drarotro.easycapture.core.services.license;

import com.drarotro.common.license.qlm.exception.QLMInvalidLicenceException;
import com.drarotro.common.license.qlm.exception.QLMInvalidSignatureException;
import com.drarotro.common.license.qlm.exception.QLMNetworkException;
import com.drarotro.common.license.qlm.exception.QLMParseException;
import com.drarotro.easycapture.core.dao.licence.mongoImpl.SecureFile;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.exceptions.OBCryptedFileException;
import com.drarotro.easycapture.core.model.licence.LicenceInfo;
import com.drarotro.easycapture.core.model.licence.LicencesInfo;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.Template;

public interface ILicenceService {

	/**
	 * Callers must handle four checked exceptions, covering network, invalid licence, invalid
	 * signature and parse failures.
	 */
	public LicenceInfo addNewLicence(String newLicence, OBUser user) throws QLMNetworkException,
			QLMInvalidLicenceException, QLMInvalidSignatureException, QLMParseException;

	public void checkLicences();

	public void createSecureFile(LicencesInfo newLIcencesInfo);

	public SecureFile readSecureFile();

	/**
	 * Reading licence info can fail with OBCryptedFileException.
	 */
	public LicencesInfo getLicencesInfo() throws OBCryptedFileException;

	public void resetLicenceOnBirthDate() throws OBCryptedFileException;

	public boolean countBeanInLicence(DocumentBean bean, Template templ);

	public boolean isAccountingEnable() ;
}
