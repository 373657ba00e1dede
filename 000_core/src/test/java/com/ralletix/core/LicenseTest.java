/*
 * Runs the licence checks against an empty temporary state directory. Covers the refusal reason
 * and detail when no licence is installed, a malformed licence that also asks for a restart, and
 * core bootstrap and startup tasks refusing to run without a licence.
 */
package com.ralletix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		// Points the application state at this test's own temporary folder, which JUnit creates
		// afresh for each test.
		App.getInstance().setStateDirectory(folder.getRoot());
	}

	/**
	 * Returns the exception that License.validate throws. If validate returns normally, fail ends
	 * the test, and the trailing return null only satisfies the compiler.
	 */
	private static LicenseException refusal() {
		try {
			License.validate();
		} catch (LicenseException e) {
			return e;
		}
		fail("licence accepted");
		return null;
	}

	@Test
	public void refusesWhenNoLicenceIsInstalled() {
		LicenseException e = refusal();
		assertEquals(LicenseException.Reason.NO_LICENSE, e.getReason());
		assertTrue(e.getDetail().contains(License.LICENSE_FILE_NAME));
		assertTrue(e.hasHelpContext());
		assertNull(License.getExpiryDate());
	}

	@Test
	public void refusesAMalformedLicence() throws Exception {
		// This content is expected to be refused as MALFORMED. The status details must then say
		// so.
		License.install("licensee=someone\nexpires=soon\n".getBytes(StandardCharsets.UTF_8));
		assertEquals(LicenseException.Reason.MALFORMED, refusal().getReason());
		assertTrue(License.isRestartRequired());
		assertTrue(License.getStatusDetails().contains("not a valid licence"));
	}

	@Test
	public void coreStartupDoesNotRunWithoutALicence() {
		// The static initialize is called before getInstance is used. The instance initialize must
		// then throw LicenseException and leave the core uninitialized, and StartupTasks.run must
		// throw IllegalStateException.
		CoreBootstrap.initialize();
		try {
			CoreBootstrap.getInstance().initialize(new ProgressContext(null, null));
			fail("core initialized without a licence");
		} catch (LicenseException e) {
			assertFalse(CoreBootstrap.getInstance().isInitialized());
		}
		try {
			StartupTasks.run(new ProgressContext(null, null));
			fail("startup tasks ran without a licence");
		} catch (Exception e) {
			assertTrue(e instanceof IllegalStateException);
		}
	}
}
