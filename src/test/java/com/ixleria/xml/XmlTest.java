/*
 * Exercises the XML helpers: parsing strings and streams into DOM documents, pretty printing,
 * entity escaping, walking node lists, choosing merge targets and expanding variables, with each
 * test building its own small document.
 */
package com.ixleria.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlTest {

	@Test
	public void loadPrintAndEscape() throws Exception {
		Document doc = XmlUtils.loadXml("<a><b x=\"1\">t</b><c/></a>");
		Element root = doc.getDocumentElement();
		assertEquals(2, XmlUtils.getChildElements(root).size());
		assertEquals("1", XmlUtils.getImmediateElementByTag(root, "b").getAttribute("x"));
		String pretty = XMLPrinter.printPretty("<a><b x=\"1\">t</b><c/></a>");
		// A child element is indented by four spaces on a new line, while input that cannot be
		// parsed comes back unchanged.
		assertTrue(pretty, pretty.contains("\n    <b x=\"1\">t</b>"));
		assertEquals("not xml <", XMLPrinter.printPretty("not xml <"));
		assertEquals("&lt;&amp;&quot;", XmlUtils.toXML("<&\""));
		// A known entity is decoded and the unknown &x; is dropped.
		assertEquals("a<bc", XmlUtils.fromXML("a&lt;b&x;c"));
		// Java's UTF-16 encoder writes a byte-order mark, so the stream loader must work out the
		// encoding from the bytes.
		byte[] bytes = "<a>t</a>".getBytes("UTF-16");
		assertEquals("t", XmlUtils.loadXml(new ByteArrayInputStream(bytes)).getDocumentElement().getTextContent());
	}

	@Test
	public void nodeListEnumerationWalksInOrder() throws Exception {
		Element root = XmlUtils.loadXml("<a><b/><c/></a>").getDocumentElement();
		NodeListEnumeration e = new NodeListEnumeration(root.getChildNodes());
		assertEquals("b", ((Element) e.nextElement()).getTagName());
		assertEquals("c", ((Element) e.nextElement()).getTagName());
		assertFalse(e.hasMoreElements());
		assertFalse(new NodeListEnumeration(null).hasMoreElements());
	}

	@Test
	public void mergeConditionSelectsTargets() throws Exception {
		Element root = XmlUtils.loadXml("<a><b/><b x=\"1\"/></a>").getDocumentElement();
		Element plain = (Element) root.getFirstChild();
		Element attributed = (Element) root.getLastChild();
		SimpleXMLMergeCondition condition = new SimpleXMLMergeCondition();
		// A plain source gets the attributed candidate, while an attributed source finds no target
		// among plain elements.
		assertSame(attributed, condition.selectTargetElement(plain, Arrays.asList(attributed, plain)));
		assertNull(condition.selectTargetElement(attributed, Arrays.asList(plain)));
		// An attribute the target already carries is refused.
		assertFalse(condition.allowAttributeAppend(attributed, attributed.getAttributeNode("x")));
		assertTrue(condition.allowAttributeAppend(plain, attributed.getAttributeNode("x")));
	}

	@Test
	public void variablesExpandRecursively() {
		Map variables = new HashMap();
		variables.put("a", "${b}!");
		variables.put("b", "x");
		// ${a} becomes "${b}!" and then "x!", while the undefined ${none} becomes empty.
		assertEquals("x! and ", new RecursiveMultiVariableExpander().expand("${a} and ${none}", "$", variables));
	}
}
