/*
 * Checks that the licence runtime refuses to work without a valid licence or module code. A class
 * loader given empty properties must report a missing licence and then load nothing. Module codes
 * that fail verification are dropped whether they are listed or flat. A licence file that is
 * absent, or that holds plain text, must fail to construct.
 */
package com.ixleria.license.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixleria.license.exceptions.LicenseException;
import com.ixleria.license.util.Base32Util;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

public class LicenseRuntimeTest {

	@Test
	public void classLoaderRefusesWithoutALicence() throws Exception {
		LicensedArchiveClassLoader loader = new LicensedArchiveClassLoader(getClass().getClassLoader());
		try {
			loader.setProperties(new Properties());
			fail("no licence in " + System.getProperty("user.dir"));
		}
		catch (LicenseException e) {
			assertEquals(LicenseException.LICENSE_NOT_FOUND, e.getType());
		}
		try {
			// Once setProperties has failed, the loader is expected to refuse even an ordinary
			// class name with ClassNotFoundException.
			loader.loadClass("com.ixleria.core.Launcher");
			fail();
		}
		catch (ClassNotFoundException e) {
		}
	}

	@Test
	public void moduleCodesThatDoNotVerifyAreDropped() {
		// well-formed Base32 of 16 bytes, which does not decrypt to a code
		String code = Base32Util.encode(new byte[16]).toString();
		assertFalse(new ModuleCode(code).isVerified());
		assertFalse(new ModuleCode(null).isVerified());
		assertFalse(new ModuleCode("not base32").isVerified());

		// With a moduleCodes list, each name is resolved through the key moduleCode.<name>; b
		// points at a three-character string, and neither code survives.
		Properties listed = new Properties();
		listed.setProperty("moduleCodes", "a,b");
		listed.setProperty("moduleCode.a", code);
		listed.setProperty("moduleCode.b", "XYZ");
		assertTrue(LicenseManager.getModuleCodes(listed).isEmpty());

		// Properties without a moduleCodes key must also yield an empty result.
		Properties flat = new Properties();
		flat.setProperty("a", code);
		assertTrue(LicenseManager.getModuleCodes(flat).isEmpty());
	}

	@Test
	public void licenceFileThatIsMissingOrNotALicenceIsRefused() throws Exception {
		File dir = Files.createTempDirectory("install").toFile();
		// The install path points at a fresh temporary folder holding only license.lic with plain
		// text, so one name is absent and the other is present but not a licence.
		System.setProperty("com.ixleria.naming.context.install.path", dir.getPath());
		Files.write(new File(dir, "license.lic").toPath(), "not a licence!!!".getBytes());
		for (String name : new String[] {"missing.lic", "license.lic"}) {
			try {
				new LicenseFile(name);
				fail(name);
			}
			catch (Exception refused) {
			}
		}
	}
}
