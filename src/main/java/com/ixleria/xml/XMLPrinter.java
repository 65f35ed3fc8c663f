package com.ixleria.xml;

import com.ixleria.io.StreamUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The xerces XMLSerializer type actually do all the work, it's just convenient to have all of the non-std features documented in one place and
 * available in one place.
 */
public class XMLPrinter {
	
	/**
	 * Writes the whole document with no indenting or wrapping and "\n" line ends. Whitespace text
	 * is preserved.
	 */
	public static void outputDocument(OutputStream out, Document doc)
		throws IOException {
		String encoding = StreamUtils.getDefaultEncoding();

		// The same encoding is given to the format and to the writer, so the declared encoding
		// matches the bytes written.
		OutputFormat ofmt = new OutputFormat(doc);	// Serialize DOM
		ofmt.setEncoding(encoding);
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(out, encoding);
		ofmt.setLineSeparator("\n");
		ofmt.setIndenting(false);
		ofmt.setLineWidth(0);		// Do not wrap lines
		ofmt.setPreserveSpace(true);
		XMLSerializer s = new XMLSerializer(outputStreamWriter, ofmt);
		s.asDOMSerializer();	// As a DOM Serializer
		s.serialize(doc);
	}

    
	/**
	 * Converts an Element to a String. This is quite useful when printing debugging information. The xml String will get split across multiple lines
	 * (where the line breaker is \n) so be careful parsing the output.
	 * @param element The element that will be converted.
	 * @return A pretty printed xml String representation of the element.
	 */
	public static String nodeToString(Element element)
	{
		String answer = "";
		
		// Any failure is printed and the text "error encoding xml" is returned in place of the
		// markup, so callers get a string either way.
		try {
			String encoding = StreamUtils.getDefaultEncoding();
	
			StringWriter w = new StringWriter();
	
			// The third argument turns indenting on. Unlike printPretty, lines are never wrapped
			// here.
			OutputFormat ofmt = new OutputFormat("xml", encoding, true);	// Serialize DOM
			
			ofmt.setLineSeparator("\n");
			ofmt.setIndenting(true);
			ofmt.setLineWidth(0);		// Do not wrap lines
			ofmt.setPreserveSpace(true);
			XMLSerializer s = new XMLSerializer(w, ofmt);
			s.asDOMSerializer();	// As a DOM Serializer
			
			s.serialize(element);
			answer = w.toString();
			
		} catch (Exception ex) {
			ex.printStackTrace();
			answer = "error encoding xml";
		}
		
		return answer;
	}

	/**
	 * Converts an xml String to a pretty print String.
	 * @param xmlStr The xml String that will be converted.
	 * @return A pretty printed xml String, or the original String if it cannot be parsed.
	 */
	public static String printPretty(String xmlStr) {
		// Starts as the input, so text that does not parse comes back unchanged. Parsed text keeps
		// only the root element, dropping anything outside it.
		String answer = xmlStr;

		try {
			Document doc = XmlUtils.loadXml(xmlStr);
			Element element = doc.getDocumentElement();
			answer = printPretty(element, true, 4, 100);
		} catch (Exception e) {
			// may not be xml, just return original string
		}

		return answer;
	}
	
	/**
	 * Converts an Element to a pretty printed String.
	 * @param element The element that will be converted.
	 * @return A pretty printed xml String representation of the element.
	 */
	public static String printPretty(Element element) {
		return printPretty(element, true, 4, 100);
	}	
	
	/**
	 * Converts an Element to a pretty printed String.
	 * @param element The element that will be converted.
	 * @param indent True if you want an indented output.
	 * @param indentSize The indent size if indenting.
	 * @param lineWidth The maximum number of characters on a line before breaking.
	 * @return A pretty printed xml String representation of the element.
	 */
	public static String printPretty(Element element, boolean indent, int indentSize, int lineWidth)
	{
		String answer = "";
		
		try {
			String encoding = StreamUtils.getDefaultEncoding();
	
			StringWriter w = new StringWriter();
	
			OutputFormat ofmt = new OutputFormat("xml", encoding, true);	// Serialize DOM
			
			if (indent) {
				ofmt.setIndenting(true);
				ofmt.setIndent(indentSize);
			}
			else {
				ofmt.setIndenting(false);
			}
						
			// Wrapping applies here. Long lines are broken near lineWidth, and 0 would disable it
			// as in nodeToString.
			ofmt.setLineWidth(lineWidth);
			XMLSerializer s = new XMLSerializer(w, ofmt);
			s.asDOMSerializer();	// As a DOM Serializer
			
			s.serialize(element);
			answer = w.toString();
			
		} catch (Exception ex) {
			ex.printStackTrace();
			answer = "error printing xml";
		}
		
		return answer;
	}

}
