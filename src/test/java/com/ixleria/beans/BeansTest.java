/*
 * Checks the bean helpers: property dumping and reflective access, a bean wrapper that fires
 * change events and honours vetoes, two-way property syncing, and a proxy that forwards calls to a
 * plain target. Named is a minimal bound bean, and Louder alters every value it is given, so
 * syncing two of them never settles on its own.
 */
package com.ixleria.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixleria.aop.AopUtils;
import com.ixleria.aop.Wrapper;

import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BeansTest {

	public static class Named {
		PropertyChangeSupport pcs = new PropertyChangeSupport(this);
		String name;
		public String getName() { return name; }
		/**
		 * PropertyChangeSupport sends nothing when old and new are equal non-null values, so a
		 * value copied back to a bean that already holds it fires no further event.
		 */
		public void setName(String name) {
			String old = this.name;
			this.name = name;
			pcs.firePropertyChange("name", old, name);
		}
		public void addPropertyChangeListener(PropertyChangeListener l) { pcs.addPropertyChangeListener(l); }
		public void removePropertyChangeListener(PropertyChangeListener l) { pcs.removePropertyChangeListener(l); }
	}

	public static class Louder extends Named {
		/**
		 * Appending ! makes each copied value differ from the one received, so every set fires a
		 * new event.
		 */
		public void setName(String name) { super.setName(name + "!"); }
	}

	public interface Greeter {
		String greet(String who);
		String missing();
	}

	@Test
	public void beanDumpPrintsTheProperties() {
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped for a buffer to catch BeanDump's output and restored in finally so
		// later tests print normally.
		System.setOut(new PrintStream(out, true));
		try {
			BeanDump.main(new String[] {"java.awt.Point"});
		}
		finally {
			System.setOut(saved);
		}
		assertTrue(out.toString(), out.toString().contains("| Property:location\n| Type:java.awt.Point"));
		// Point.getX returns a double, hence 3.0; an unknown property gives null rather than an
		// exception.
		assertEquals(3.0, BeanDump.getProperty(new Point(3, 4), "x"));
		assertNull(BeanDump.getProperty(new Point(3, 4), "nothing"));
	}

	@Test
	public void beanUtilsInvokeAndReadProperties() throws Exception {
		assertEquals("ab", IxleriaBeanUtils.invokeMethodByName("a", "concat", new Object[] {"b"}));
		assertEquals("3.0", IxleriaBeanUtils.getProperties(new Point(3, 4)).get("x"));
		Point point = new Point(1, 2);
		// Writes the field x directly; 7 reads back as an Integer.
		IxleriaBeanUtils.setProtectedField("x", point, 7);
		assertEquals(7, IxleriaBeanUtils.getProtectedField("x", point));
	}

	@Test
	public void reflectiveBeanSetsThroughTheTargetWithOneEventAndVetoes() throws Exception {
		Point point = new Point();
		ReflectiveBean bean = new ReflectiveBean(point);
		final List events = new ArrayList();
		// Records each event as name=newValue; one setProperty must give exactly one entry.
		bean.addPropertyChangeListener(e -> events.add(e.getPropertyName() + "=" + e.getNewValue()));
		bean.setProperty("location", new Point(5, 6));
		assertEquals(new Point(5, 6), point);
		assertEquals(Arrays.asList("location=java.awt.Point[x=5,y=6]"), events);
		// With a veto in place, setProperty returns normally but the target keeps 5,6.
		bean.addVetoableChangeListener(e -> {
			throw new PropertyVetoException("no", e);
		});
		bean.setProperty("location", new Point(9, 9));
		assertEquals(new Point(5, 6), point);
		ReflectiveBean fresh = new ReflectiveBean(new Point(2, 0));
		fresh.addBeanProperty("x");
		assertEquals(2.0, fresh.getProperties().get("x"));
	}

	@Test
	public void propertySyncCopiesChangesBothWays() {
		Named one = new Named();
		Named two = new Named();
		one.setName("first");
		PropertySyncSupport sync = new PropertySyncSupport(one, two);
		// fullSync copies the first bean's values into the second; start and stop attach and
		// remove the listeners that copy each later change both ways.
		sync.fullSync();
		assertEquals("first", two.getName());
		sync.start();
		two.setName("second");
		assertEquals("second", one.getName());
		sync.stop();
		one.setName("third");
		assertEquals("second", two.getName());
		// Beans that change every value they take ping-pong until the limit; the depth count then
		// comes back to zero.
		PropertySyncSupport louder = new PropertySyncSupport(new Louder(), new Louder());
		louder.start();
		for (int i = 0; i < 2; i++) {
			((Louder) louder.bean1).setName("a");
			assertEquals(0, louder.recursionSafetyCounter);
		}
	}

	@Test
	public void wrapperProxiesToTheTarget() {
		// The target has only greet; calling missing, which the target lacks, returns null through
		// the proxy.
		Greeter greeter = (Greeter) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Greeter.class}, new Wrapper(new Object() {
			public String greet(String who) { return "hi " + who; }
		}));
		assertEquals("hi Ann", greeter.greet("Ann"));
		assertNull(greeter.missing());
		assertTrue(Arrays.asList(AopUtils.getTargetInterfaces(ArrayList.class)).contains(List.class));
	}
}
