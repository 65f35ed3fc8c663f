package com.ixleria.xml;

import com.ixleria.io.RewindableInputStream;
import com.ixleria.io.StreamLocator;
import com.ixleria.naming.ContextManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.collections.LRUMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.naming.resources.Resource;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlUtils {
	protected static Log log = LogFactory.getLog(XmlUtils.class.getName());

	/**
	 * Holds up to 20 parsed documents, dropping the least recently used first. Each value is {Long
	 * lastModified, Document}. The cached Document itself is returned, so changes made by a caller
	 * show up in later calls.
	 */
	protected static LRUMap documentCache = new LRUMap(20);

	public final static String AMP      = "&";
	public final static String SEMI    = ";";
	public final static String GT       = ">";
	public final static String LT       = "<";
	public final static String APOS     = "'";
	public final static String QUOT     = "\"";

	protected static Document getDocument(String resource, Object context) {
		Document doc = null;
		Context jndiContext = null;
		Resource jndiResource = null;

		// The key is the resource name, prefixed with the context path when a naming context
		// resolves. That way the same name under different contexts gets separate entries.
		String docCacheKey = resource;
		if (context != null)
			jndiContext = ContextManager.getContext(context);

		if(jndiContext != null)
			docCacheKey = ContextManager.getContextPath(jndiContext) + "/" + resource;

		Object[] document;
		// An LRUMap reorders itself even on get, so every use of the shared cache is synchronized.
		synchronized (documentCache) {
			document = (Object[]) documentCache.get(docCacheKey);
		}

		long modified = 0;

		// Any failure here is only printed. modified then stays 0, and if the lookup itself
		// failed, StreamLocator is tried below.
		try {
			jndiResource = (Resource) jndiContext.lookup(resource);

			if (jndiContext instanceof DirContext){
				Attributes atrb = ((DirContext) jndiContext).getAttributes(resource);
				if (atrb != null) {
					// The attribute may be a Date or any value whose text Date(String) can parse.
					// If it is missing, the resulting exception lands in the catch.
					Object lastModified = atrb.get("getlastmodified").get();
					if (lastModified instanceof Date )
						modified = ((Date) lastModified).getTime();
					else
						modified = (new Date (lastModified + "")).getTime();
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			//didn't find it
		}

		if (jndiResource == null) {
			jndiResource = new Resource(StreamLocator.findStream(resource, context));
		}


		if (jndiResource != null) {
			// Reparse when nothing is cached or the resource is newer than the cached copy. Only
			// documents with a known modification time are cached, so with modified 0 the resource
			// is parsed on every call.
			if (document == null || modified > ((Long)document[0]).longValue()) {
				try {
					doc = loadXml(jndiResource.streamContent());
					if (modified > 0)
						synchronized (documentCache) {
							documentCache.put(docCacheKey, new Object[] {new Long(modified), doc});
						}
					}
				catch (Exception ex) {
					// A parse failure yields null, not an exception.
					ex.printStackTrace();
					doc = null;
				}

			} else {
				doc = (Document)document[1];
			}
		}

		return doc;
	}
	public static Document loadXml(String resource, Object context){
		return getDocument(resource, context);
	}

	/** Loads an xml string into a Document */
	public static Document loadXml(String xmlString) throws IOException, SAXException, ParserConfigurationException {
		// The string is already characters, so no byte-level encoding detection happens on this
		// path.
		return loadXml(new InputSource(new StringReader(xmlString)));
	}

	/** Loads an xml inputstream into a Document */
	public static Document loadXml(InputStream inputStream) throws IOException, SAXException, ParserConfigurationException {
		return loadXml(createInputSource(inputStream));
	}

	public static Document loadXml(InputSource inputSource) throws IOException, SAXException, ParserConfigurationException {
		Document xmlDocument = null;
		DOMParser domparser = new DOMParser();

		try {
		  	// Builds every node when parsing instead of deferring expansion, so the returned tree
		  	// is fully built.
		  	domparser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
		  	// Parsing stops at the first fatal error.
		  	domparser.setFeature("http://apache.org/xml/features/continue-after-fatal-error", false);
		  	domparser.setFeature("http://apache.org/xml/features/allow-java-encodings", true); // accept Java encoding names
		  	// do not resolve external entities
		  	domparser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		  	domparser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		  	domparser.parse(inputSource);
		} catch (SAXException ex) {
		  throw ex;
		} catch (IOException ex) {
		  throw ex;
		}
		xmlDocument = (Document) domparser.getDocument();

		return xmlDocument;
	}

	protected static InputSource createInputSource(InputStream inputStream) throws IOException{
		return new InputSource(createReader(inputStream));
	}

	/**
	 * Decodes with the encoding sniffed from the leading bytes. The parser then gets characters,
	 * so its own detection from the XML declaration is not used.
	 */
	protected static Reader createReader(InputStream inputStream) throws IOException{
		Object[] streamEncoding = getEncodingName(inputStream);
		InputStream wrappedStream = (InputStream) streamEncoding[0];
		String encoding = (String) streamEncoding[1];

		Reader reader = new InputStreamReader(wrappedStream, encoding);
		return reader;
	}

	// returns the rewindable stream and the detected encoding
	public static Object[] getEncodingName(InputStream inVal) throws IOException {

		// the encoding we are going to try to use
		String encoding = null;

 	 	// Mark the stream so we can reset it.
		InputStream inputStream = null;

		// The code relies on reset() returning to the first byte after the four-byte peek.
		inputStream = new RewindableInputStream(inVal);
		byte[] b4 = new byte[4];
		int count = 0;

		// read first four bytes and determine encoding
		for (; count<4; count++ )
			b4[count] = (byte)inputStream.read();
		// Bytes past the end of a short stream read as -1 and are stored as 0xFF, which matches no
		// pattern below.
		if (count == 4) {
			Object[] encodingDesc = getEncodingName(b4, count);
			encoding = (String) encodingDesc[0];
			Boolean bigEndian = (Boolean) encodingDesc[1];

			inputStream.reset();
			int offset = 0;

			// A UTF-16 BOM is filtered out too, as the UTF-16BE and UTF-16LE decoders keep it
			if ( encoding.startsWith("UTF-16") && ((b4[0] & 0xFF) == 0xFE || (b4[0] & 0xFF) == 0xFF) ) {
				inputStream.read();
				inputStream.read();
			}
			// UTF-8 BOM needs to be filtered out
			if ( count > 2 && encoding.equals("UTF-8") ) {
				int b0 = b4[0] & 0xFF;
						int b1 = b4[1] & 0xFF;
						int b2 = b4[2] & 0xFF;
						if ( b0 == 0xEF && b1 == 0xBB && b2 == 0xBF ) {
							// ignore the first three bytes...
							offset = 3;
								inputStream.read();
							inputStream.read();
							inputStream.read();

					}
			}
		}
		else {
			// default to UTF-8
			encoding = "UTF-8";
		}

		// Returns {stream positioned at the content, encoding name}.
		return new Object[] {inputStream, encoding};
	}



	/**
	 * Maps up to four leading bytes to a Java charset name and an endianness flag: TRUE for big,
	 * FALSE for little, null when not applicable. BOMs are checked before the BOM-less patterns,
	 * and anything unrecognized is UTF-8.
	 */
	protected static Object[] getEncodingName(byte[] b4, int count) {

		// The count checks allow a shorter prefix. The stream method always passes 4.
		if (count < 2)
			return new Object[] { "UTF-8", null };

		// UTF-16, with BOM
		int b0 = b4[0] & 0xFF;
		int b1 = b4[1] & 0xFF;
		if (b0 == 0xFE && b1 == 0xFF) {
			// UTF-16, big-endian
			return new Object[] { "UTF-16BE", new Boolean(true) };
		}
		if (b0 == 0xFF && b1 == 0xFE) {
			// UTF-16, little-endian
			return new Object[] { "UTF-16LE", new Boolean(false) };
		}

		// default to UTF-8 if we don't have enough bytes to make a
		// good determination of the encoding
		if (count < 3)
			return new Object[] { "UTF-8", null };

		// UTF-8 with a BOM
		int b2 = b4[2] & 0xFF;
		if (b0 == 0xEF && b1 == 0xBB && b2 == 0xBF) {
			return new Object[] { "UTF-8", null };
		}

		// default to UTF-8 if we don't have enough bytes to make a
		// good determination of the encoding
		if (count < 4)
			return new Object[] { "UTF-8", null };

		// other encodings
		int b3 = b4[3] & 0xFF;
		if (b0 == 0x00 && b1 == 0x00 && b2 == 0x00 && b3 == 0x3C) {
			// UCS-4, big endian (1234 order)
			return new Object[] { "UTF-32BE", new Boolean(true) };
		}
		if (b0 == 0x3C && b1 == 0x00 && b2 == 0x00 && b3 == 0x00) {
			// UCS-4, little endian (4321 order)
			return new Object[] { "UTF-32LE", new Boolean(false) };
		}
		if (b0 == 0x00 && b1 == 0x00 && b2 == 0x3C && b3 == 0x00) {
			// UCS-4, unusual octet order (2143)
			return new Object[] { "ISO-10646-UCS-4", null };
		}
		if (b0 == 0x00 && b1 == 0x3C && b2 == 0x00 && b3 == 0x00) {
			// UCS-4, unusual octet order (3412)
			return new Object[] { "ISO-10646-UCS-4", null };
		}
		if (b0 == 0x00 && b1 == 0x3C && b2 == 0x00 && b3 == 0x3F) {
			// UTF-16, big-endian, no BOM
			// (or could turn out to be UCS-2...
			return new Object[] { "UTF-16BE", new Boolean(true) };
		}
		if (b0 == 0x3C && b1 == 0x00 && b2 == 0x3F && b3 == 0x00) {
			// UTF-16, little-endian, no BOM
			// (or could turn out to be UCS-2...
			return new Object[] { "UTF-16LE", new Boolean(false) };
		}
		if (b0 == 0x4C && b1 == 0x6F && b2 == 0xA7 && b3 == 0x94) {
			// EBCDIC
			return new Object[] { "CP037", null };
		}

		// default encoding
		return new Object[] { "UTF-8", null };

	}
	/**
	 * Direct Element children only, in document order. Text, comments and deeper descendants are
	 * skipped.
	 */
	public static List getChildElements(Element element) {
		List list = new ArrayList();
		NodeList nlist = element.getChildNodes();
		int len=nlist.getLength();
		for (int i=0; i<len; i++) {
			if (nlist.item(i) instanceof Element)
				list.add(nlist.item(i));
		}

		return list;
	}

	public static List getChildNodes(Element element) {
		List list = new ArrayList();
		NodeList nlist = element.getChildNodes();
		int len=nlist.getLength();
		for (int i=0; i<len; i++) {
				list.add(nlist.item(i));
		}

		return list;
	}

	public static Element getFirstChildElement(Element element) {
		if (element != null) {
			NodeList nlist = element.getChildNodes();
			if (nlist != null) {
				int len=nlist.getLength();
				for (int i=0; i<len; i++) {
					if (nlist.item(i) instanceof Element)
						return (Element)nlist.item(i);
					}
				}
			}

		return null;
	}

	/**
	 * A DOM item call returns null for an index out of range.
	 */
	public static Node getChildNode(Node n, int index) {
		return n.getChildNodes().item(index);
	}

	public static int getNumChildren(Node node) {
		NodeList nlist = node.getChildNodes();
		if (nlist == null)
			return 0;
		else
			return nlist.getLength();
	}

	/**
	 * Takes the parent element (which is comprised of many sub-elements) and returns all immediate child elements which
	 * are named tagName
	 */
	public static List getAllImmediateElementsByTag(Element parent, String tagName) {
		// The list is built only on a match. With no match, the shared immutable
		// Collections.EMPTY_LIST comes back, so callers must not add to the result.
		List values = null;
		NodeList nl = parent.getChildNodes();
		for (int i=0; i<nl.getLength(); i++) {
			Node node = nl.item(i);
			if (node instanceof Element)
				if (((Element)node).getTagName().equals(tagName)) {
					if (values == null) values = new ArrayList();
					values.add(node);
				}
		}
		if (values == null) return Collections.EMPTY_LIST;
		else return values;
	}

	/**
	 * Takes the parent element (which is comprised of many sub-elements) and returns the first child element which
	 * is named tagName
	 */
	public static Element getImmediateElementByTag(Element parent, String tagName) {
		// Only direct children are searched. Returns the first match, or null.
		NodeList nl = parent.getChildNodes();
		for (int i=0; i<nl.getLength(); i++) {
			Node node = nl.item(i);
			if (node instanceof Element)
				if (((Element)node).getTagName().equals(tagName)) {
					return (Element) node;
				}
		}
		return null;
	}

	public static List getAllImmediateNodesByType(Element parent, short nodeType) {
		// Always a new list, possibly empty.
		List values = new ArrayList();
		NodeList nl = parent.getChildNodes();
		for (int i=0; i<nl.getLength(); i++) {
			Node node = nl.item(i);
			if (node.getNodeType() == nodeType) {
				values.add(node);
			}
		}
		return values;
	}

	/**
	 * Null gives "". The tokenizer returns delimiters as tokens, so each special character is
	 * replaced on its own, while ';' passes through unchanged. For example "a<b&c" becomes
	 * "a&lt;b&amp;c".
	 */
	public static String toXML(String in){
		if(in==null)
			return "";

		String out = "";
		StringTokenizer strTkzr = new StringTokenizer(in,"&;><\'\"",true);
		while(strTkzr.hasMoreTokens()){
			String tmp = strTkzr.nextToken();
			if(tmp.equals(AMP)) tmp = "&amp;";
			else if(tmp.equals(GT)) tmp = "&gt;";
			else if(tmp.equals(LT)) tmp = "&lt;";
			else if(tmp.equals(APOS)) tmp = "&apos;";
			else if(tmp.equals(QUOT)) tmp = "&quot;";
			out += tmp;
		}
		return out;
	}

	/**
	 * Only the five named entities are decoded. Any other entity is dropped, so "a&lt;b&x;c"
	 * becomes "a<bc". An '&' with no later ';' drops the rest of the string.
	 */
	public static String fromXML(String in){
		StringBuffer out = new StringBuffer();

		StringBuffer entity = new StringBuffer();
		int len = in.length();
		for(int i=0; i<len; i++){
			char ch = in.charAt(i);
			switch(ch){
				case '&':
					entity.setLength(0);
					int j;
					for(j=++i; j<len; j++){
						if(in.charAt(j)==';')
							break;
						entity.append(in.charAt(j));
					}
					// continue after the entity
					i = j;

					String entityName = entity.toString();
					if(entityName.equals("lt"))
						out.append("<");
					else if(entityName.equals("gt"))
						out.append(">");
					else if(entityName.equals("quot"))
						out.append("\"");
					else if(entityName.equals("apos"))
						out.append("'");
					else if(entityName.equals("amp"))
						out.append("&");

					break;

				default:
					out.append(ch);
			}
		}

		return out.toString();
	}

	/**
	 * On failure, whatever was written so far is returned, possibly "".
	 */
	public static String printDocument(Document doc) {
		ByteArrayOutputStream xmlOut = new ByteArrayOutputStream();
		try {
			XMLPrinter.outputDocument(xmlOut, doc);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Decodes with the platform default charset while outputDocument encodes with
		// StreamUtils.getDefaultEncoding(). The two must agree for non-ASCII text to survive.
		return new String(xmlOut.toByteArray());
	}
}
