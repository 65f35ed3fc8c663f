/*
 * Covers ordering by before and after constraints, UUID generation, version parsing and
 * comparison, message formatting, and saving only the system properties that were changed. Item
 * supplies order keys and constraint lists to OrderUtils.
 */
package com.ixleria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixleria.beans.IOrderable;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OrderIdsVersionsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static class Item implements IOrderable {
		String key;
		List before;
		List after;
		/**
		 * before lists the keys this item must precede and after lists the keys it must follow;
		 * items here pass null where they have no constraint.
		 */
		Item(String key, List before, List after) {
			this.key = key;
			this.before = before;
			this.after = after;
		}
		public List getPlaceBeforeList() { return before; }
		public List getPlaceAfterList() { return after; }
		public String getOrderKey() { return key; }
		public String toString() { return key; }
	}

	@Test
	public void orderPlacesItemsAfterAndBefore() {
		Item a = new Item("a", null, null);
		Item b = new Item("b", null, Arrays.asList("c"));
		Item c = new Item("c", null, Arrays.asList("a"));
		Item d = new Item("d", Arrays.asList("a"), null);
		List items = new ArrayList(Arrays.asList(b, c, d, a));
		// c follows a and b follows c, giving a, c, b; d must precede a, so it goes first.
		assertEquals("[d, a, c, b]", OrderUtils.order(items).toString());
	}

	@Test
	public void uuidsHaveEightFourFourFourTwelveGroups() {
		String uuid = UuidUtils.createOid();
		// The third group starts with 1 and the fourth with 8, 9, a or b, which are the version
		// and variant digits of a time-based UUID.
		assertTrue(uuid, uuid.matches("[0-9a-f]{8}-[0-9a-f]{4}-1[0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}"));
		assertTrue(!uuid.equals(UuidUtils.createOid()));
	}

	@Test
	public void versionsParseCompareAndKeepTheBuildNumber() {
		Properties props = new Properties();
		props.setProperty("app.version", "1.2.3");
		props.setProperty("app.build.number", "45");
		VersionInfo version = VersionInfo.parserVersionProperties("app.", props);
		// The build number is appended as a fourth part.
		assertEquals("1.2.3.45", version.getVersion());
		assertTrue(new VersionInfo("1.2.3").lessThan(version));
		// Parts compare as numbers, so 10 beats 2 even though "1.10" sorts before "1.2" as text.
		assertTrue(new VersionInfo("1.10.0").greaterThan(version));
	}

	@Test
	public void messagesFormatTheirArguments() {
		Messages messages = new Messages();
		messages.setProperty("hello", "Hello {0}, you have {1} items");
		assertEquals("Hello Ann, you have 3 items", messages.getString("hello", "Ann", 3));
		assertEquals("missing", messages.getString("missing"));
	}

	@Test
	public void systemPropertiesSaveOnlyWhatChanged() throws Exception {
		File file = folder.newFile("saved.properties");
		SystemProperties.getSystemProperties().setProperty("orderids.test.key", 42);
		assertEquals("42", SystemProperties.get("orderids.test.key"));
		SystemProperties.getSystemProperties().save(file.getPath());
		Properties saved = new Properties();
		saved.load(new FileInputStream(file));
		// The file holds only the key set here, not every JVM property.
		assertEquals(Collections.singletonMap("orderids.test.key", "42"), saved);
		// Setting null removes the key, so the next save writes an empty file.
		SystemProperties.getSystemProperties().setProperty("orderids.test.key", null);
		assertNull(SystemProperties.get("orderids.test.key"));
		SystemProperties.getSystemProperties().save(file.getPath());
		saved.clear();
		saved.load(new FileInputStream(file));
		assertTrue(saved.isEmpty());
	}
}
