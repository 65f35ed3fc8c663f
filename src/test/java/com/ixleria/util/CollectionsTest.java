/*
 * Checks the custom collection classes, each through a short run of puts, lookups and removals
 * whose exact results pin down ordering, layering and eviction rules.
 */
package com.ixleria.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CollectionsTest {

	@Test
	public void categoryMapCollectsDeepestFirst() {
		CategoryMap map = new CategoryMap();
		map.put("a.b.c", "one");
		map.put("a.b", "two");
		// Looking up a.b.c.d collects the values of its ancestor keys, and looking up a collects
		// the values beneath it, both with the deepest key first.
		assertEquals(Arrays.asList("one", "two"), map.get("a.b.c.d"));
		assertEquals(Arrays.asList("one", "two"), map.get("a"));
		// Removing under a.b also removes "one", which is stored under a.b.c.
		map.remove("a.b", "one");
		assertEquals(Arrays.asList("two"), map.get("a"));
	}

	@Test
	public void compoundPropertiesLaterLayersWin() {
		CompoundImmutableProperties props = new CompoundImmutableProperties();
		Map first = Collections.singletonMap("a", "1");
		Map second = Collections.singletonMap("a", "2");
		props.add(first);
		props.add(second);
		assertEquals("2", props.get("a"));
		props.remove(second);
		assertEquals("1", props.get("a"));
		try {
			props.put("a", "3");
		}
		catch (RuntimeException expected) {
			// The expected exception ends the test here; reaching the throw below means put
			// succeeded.
			return;
		}
		throw new AssertionError("put changed an immutable map");
	}

	@Test
	public void doubleKeyMapRemovesOnlyTheSubkeyAsked() {
		DoubleKeyHashMap map = new DoubleKeyHashMap();
		map.put("k", "s1", "v1");
		assertNull(map.removeSubkey("k", "other"));
		assertEquals("v1", map.get("k", "s1"));
		assertEquals("v1", map.removeSubkey("k", "s1"));
		// Removing the last subkey also removes the outer key.
		assertFalse(map.containsKey("k"));
	}

	@Test
	public void listMapAndMapStack() {
		ListMap lists = new ListMap();
		lists.put("k", "a");
		lists.put("k", "b");
		lists.put("k", "a");
		// Putting a value that is already present moves it to the end instead of adding a copy.
		assertEquals(Arrays.asList("b", "a"), lists.get("k"));

		MapStack stack = new MapStack();
		stack.push(new HashMap());
		stack.put("x", "low");
		stack.push(new HashMap());
		// get sees only the top map, so x stays hidden until pop.
		assertNull(stack.get("x"));
		stack.pop();
		assertEquals("low", stack.get("x"));
	}

	@Test
	public void expirationMapDropsOldEntries() throws Exception {
		ExpirationMap map = new ExpirationMap(200);
		map.put("old", "1");
		// 400 ms is twice the 200 ms lifetime, so "old" has expired by the time of the second put.
		Thread.sleep(400);
		map.put("new", "2");
		assertEquals(Collections.singleton("new"), map.keySet());
	}

	@Test
	public void lruCacheEvictsLeastRecentlyUsed() {
		LRUCache cache = new LRUCache();
		cache.setSizeLimit(10);
		cache.putByteArray("a", new byte[4]);
		cache.putByteArray("b", new byte[4]);
		cache.getByteArray("a");
		// With a 10-byte limit, a and b fill 8 bytes. Reading a makes b the least recent, so c's 4
		// bytes (12 in all) evict b.
		cache.putByteArray("c", new byte[4]);
		assertNull(cache.getByteArray("b"));
		assertEquals(4, cache.getByteArray("a").length);
		cache.setEntryLimit(1);
		// An entry limit of one leaves only d.
		cache.putByteArray("d", new byte[1]);
		assertNull(cache.getByteArray("a"));
	}

	@Test
	public void inheritanceMapRemovesOnlyTheObject() {
		InheritanceMap map = new InheritanceMap();
		map.put(String.class, "first");
		map.put(String.class, "second");
		map.put(Integer.class, "number");
		// Comparable matches both classes; the two String values come first, so index 2 holds the
		// Integer's value.
		assertEquals(Arrays.asList("number"), map.getAll(Comparable.class).subList(2, 3));
		map.remove(String.class, "first");
		assertEquals(Arrays.asList("second"), map.getAll(String.class).subList(0, 1));
		assertFalse(map.getAll(Serializable.class).contains("first"));
	}

	@Test
	public void directedGraphFindsAndRemovesEdges() {
		SimpleDirectedGraph graph = new SimpleDirectedGraph();
		graph.addEdge("e1", "a", "b");
		// an edge named like a vertex is an edge of its own
		graph.addEdge("b", "a", "c");
		graph.addEdge("e2", "a", "c");
		// Null stands for any vertex, and edges come back in insertion order.
		assertEquals(Arrays.asList("e1", "b", "e2"), graph.getAllEdges("a", null));
		assertEquals(Arrays.asList("b", "e2"), graph.getAllEdges("a", "c"));
		graph.removeEdge("e2");
		assertEquals(Arrays.asList("b"), graph.getAllEdges(null, "c"));
	}

	@Test
	public void stringComparatorAndArrays() throws Exception {
		List values = new ArrayList(Arrays.asList("b", null, "a"));
		Collections.sort(values, new StringComparator());
		assertEquals(Arrays.asList("a", "b", null), values);
		assertEquals(3, ((int[]) ArrayUtils.newInstance(int[].class, 3, null)).length);
		// newInstance accepts either the array class or its JVM name, and the new elements keep
		// their default values.
		assertArrayEquals(new String[2], (String[]) ArrayUtils.newInstance("[Ljava.lang.String;", 2, null));
	}
}
