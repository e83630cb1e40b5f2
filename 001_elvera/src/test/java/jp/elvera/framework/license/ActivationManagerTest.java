/*
 * Runs ActivationManager against a LicenseServer started inside the test, with keys stored in a
 * temporary folder. Setup redirects the static key folder and the action URL property before any
 * call, and teardown closes the server and clears the property. The tests check that an
 * unconfirmed key file yields an unlicensed PluginLicense, and that a refusal throws with its
 * details and stores nothing.
 */
package jp.elvera.framework.license;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.framework.exception.ActivationFailedException;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.plugin.PluginLicense;
import stubs.license.LicenseServer;

class ActivationManagerTest {

	@TempDir
	Path keys;

	private LicenseServer server;

	@BeforeEach
	void pointAtTheStandIn() throws Exception {
		// FOLDER_ACTIVATION_KEYS is static, so it is pointed at each test's fresh @TempDir before
		// anything reads it.
		IOUtils.FOLDER_ACTIVATION_KEYS = keys.toString();
		server = new LicenseServer(0);
		System.setProperty(ActivationManager.ACTION_URL_PROPERTY, server.getActionURL());
	}

	@AfterEach
	void stop() {
		if (server != null) {
			server.close();
		}
		System.clearProperty(ActivationManager.ACTION_URL_PROPERTY);
	}

	@Test
	void aKeyFileTheIssuerDoesNotConfirmGrantsNothing() throws Exception {
		// The server does not confirm this key, so its serial X is not taken: the licence comes
		// back with an empty serial and zero expiry.
		Files.writeString(keys.resolve("999-01.key"), "serial_number=X\nexpiry_time=0\n");
		PluginLicense license = ActivationManager.getPluginLicense(false, "999-01", "Subrium", null);
		assertFalse(license.getLicensed());
		assertEquals("", license.getSerialNumber());
		assertEquals(0, license.getExpiryTime());
	}

	@Test
	void theLicenceServerRefusesActivationAndNothingIsStored() throws Exception {
		ActivationFailedException refused = assertThrows(ActivationFailedException.class,
				() -> ActivationManager.runInitialActivation("999-01", "Subrium", "ABCD-1234"));
		assertEquals(ActivationFailedException.SERVER_CLIENT_ERROR, refused.getErrorCode());
		assertTrue(refused.canSaveLog());
		assertEquals(server.getActionURL(), refused.getActionURL());
		assertTrue(refused.getKeyString().contains("serial_number=ABCD-1234"));
		// The same serial is refused again when asked whether it is a trial licence.
		assertThrows(ActivationFailedException.class, () -> ActivationManager.isTrialLicense("ABCD-1234"));
		// An empty listing shows the refused activation wrote no key file.
		assertArrayEquals(new String[0], new File(keys.toString()).list());

		// Nulling the field keeps teardown from closing the server twice; the URL property still
		// points at it, so the renewal call gets a connection error.
		server.close();
		server = null;
		assertEquals(ActivationFailedException.SERVER_CONNECTION_ERROR, assertThrows(ActivationFailedException.class,
				() -> ActivationManager.runRenewalActivation("999-01", "Subrium", "A", "B")).getErrorCode());
	}
}
