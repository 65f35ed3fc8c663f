/*
 * Gets the string manager for a class's package and expects {0}-style substitution, with an
 * unknown key returned as itself.
 */
package com.ixleria.resources;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringManagerTest {

	@Test
	public void classNameFindsItsPackageStrings() {
		IStringManager strings = StringManagerFactory.getManager(StringManager.class.getName());
		assertEquals("Hello World", strings.getString("greeting", "World"));
		assertEquals("unknown.key", strings.getString("unknown.key"));
	}
}
