/*
 * Starts the application, takes the host context of the default domain, and checks two things: a
 * host configuration is stored there, and at least one user exists. Startup must therefore have
 * created both before the context is returned.
 */
package com.drarotro.easycapture.context;

import com.drarotro.easycapture.TestApplication;
import com.drarotro.easycapture.core.dao.configuration.HostConfigurationDAOFactory;
import com.drarotro.easycapture.core.dao.user.UserDAOFactory;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest {

	@Test
	void startLoadsTheDefaultDomainAndSavesItsHostConfiguration() throws Exception {
		// Closing the application stops Play and deletes its temporary home.
		try (TestApplication app = TestApplication.start()) {
			OBContextManager contextManager = app.instanceOf(OBContextManager.class);
			HostContext context = contextManager.getHostContext(OBContextManager.DEFAULT_DOMAIN);

			assertNotNull(app.instanceOf(HostConfigurationDAOFactory.class).create(context).getOne());
			assertTrue(app.instanceOf(UserDAOFactory.class).create(context).getAll().iterator().hasNext());
		}
	}
}
