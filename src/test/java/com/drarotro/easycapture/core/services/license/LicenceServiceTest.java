/*
 * Starts a test application and checks two licence paths. A key that addNewLicence rejects with
 * QLMParseException must leave nothing behind: the service, the DAO and the authentication context
 * all report no licence. Integer status values must decode into the expected ELicenseStatus flags.
 */
package com.drarotro.easycapture.core.services.license;

import com.drarotro.common.LicenceResult;
import com.drarotro.common.license.qlm.exception.QLMParseException;
import com.drarotro.common.license.qlm.model.ELicenseStatus;
import com.drarotro.easycapture.TestApplication;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.dao.licence.LicencesInfoDAOFactory;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class LicenceServiceTest {

	@Test
	void aKeyTheServerRefusesLeavesNoLicenceAndNoConnection() throws Exception {
		try (TestApplication app = TestApplication.start()) {
			// Each test starts its own application in try-with-resources, so a licence stored here
			// cannot reach the other test.
			HostContext context = app.instanceOf(OBContextManager.class).getHostContext(OBContextManager.DEFAULT_DOMAIN);
			ILicenceService licenceService = app.instanceOf(ILicenceServiceFactory.class).create(context);

			// The failure is expected; the three assertions below then check that the failed add
			// kept nothing.
			assertThrows(QLMParseException.class, () -> licenceService.addNewLicence("AB12-CD34-EF56-GH78", OBUser.getSystemUser()));

			assertNull(licenceService.getLicencesInfo());
			// The DAO is read directly, not through the service, so a licence stored in the
			// database with no cached copy would still be caught.
			assertNull(app.instanceOf(LicencesInfoDAOFactory.class).create(context).getOne());
			// With no licence stored, asking for a five-minute client slot for the system user
			// must give NO_LICENCE and grant nothing.
			assertEquals(LicenceResult.NO_LICENCE, context.getAuthenticationContext().increaseNbClient("token", OBUser.getSystemUser(), Duration.ofMinutes(5)));
		}
	}

	@Test
	void statusFlagsAreDecodedFromTheServerValue() {
		// A value of zero gives the single EKeyUknow entry, not an empty array.
		assertArrayEquals(new ELicenseStatus[]{ELicenseStatus.EKeyUknow}, ELicenseStatus.valueOf(0));
		// assertArrayEquals also checks order, so valueOf must list EKeyPermanent before EKeyDemo,
		// not just return both.
		assertArrayEquals(new ELicenseStatus[]{ELicenseStatus.EKeyPermanent, ELicenseStatus.EKeyDemo}, ELicenseStatus.valueOf(6));
		assertArrayEquals(new ELicenseStatus[]{ELicenseStatus.EKeyDemo, ELicenseStatus.EKeyExpired}, ELicenseStatus.valueOf(68));
	}
}
