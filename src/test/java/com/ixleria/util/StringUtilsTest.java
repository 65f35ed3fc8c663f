package com.ixleria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

import com.ixleria.io.StreamUtils;

public class StringUtilsTest {

	@Test
	public void wildcardsMatch() {
		assertTrue(StringUtils.match("report-*.txt", "report-2024.txt"));
		assertTrue(StringUtils.match("a?c", "ABC"));
		assertFalse(StringUtils.match("a?c", "ABC", true));
		assertTrue(StringUtils.match("*b*d*", "abcde"));
		assertFalse(StringUtils.match("*b*x*", "abcde"));
	}

	@Test
	public void nestedKeysExpand() throws Exception {
		Map values = new HashMap();
		values.put("name", "World");
		values.put("greet", "Hello ${name}");
		assertEquals("Hello World! .", StringUtils.convertNestedKeys("${greet}! ${missing}.", values));
		Properties fields = new Properties();
		fields.setProperty("name", "World");
		assertEquals("a\nWorld\n", new String(StreamUtils.read2Array(StringUtils.pipeAndConvertNestedKeys(new ByteArrayInputStream("a\n${name}\n".getBytes()), fields))));
		assertEquals("x=World", StringUtils.getString("x=${0}", new Object[] {"World"}));
	}

	@Test
	public void htmlUrlAndUnicodeEscaping() {
		assertEquals("&lt;a href=&#039;x&#039;&gt;&amp;&lt;/a&gt;", StringUtils.escapeHTMLTag("<a href='x'>&</a>"));
		assertEquals("a%20b%2Bc", StringUtils.urlEncode("a b+c", true));
		assertEquals("a b+c", StringUtils.urlDecode("a%20b%2Bc"));
		assertEquals("a\\u0009\\u00E9\\u4E2D", StringUtils.escapeUnicodeString("a\t\u00e9\u4e2d", false));
		assertEquals("&nbsp;&nbsp;&nbsp;", StringUtils.xhtmlReplace("\t"));
	}

	@Test
	public void hexAndLayout() {
		assertEquals("00FF", StringUtils.intToHexStr(255, 4));
		assertEquals("000012AB", StringUtils.intToHexStr(0x12AB, 8));
		assertEquals("FFFFFFFF", StringUtils.intToHexStr(-1, 8));
		assertEquals("0aff", StringUtils.stringFromBytes(StringUtils.bytesFromHexString("0x0aff")));
		assertEquals("007", StringUtils.padAlpha("7", -3, '0'));
		assertEquals("> a\n> b", StringUtils.indent("a\nb", "> "));
	}

	@Test
	public void stripHtmlTagMatchesWholeTagNames() {
		assertEquals("<body>a<br>b<img src=x><ul><pre>c</pre></ul></body>",
				StringUtils.stripHTMLFontFormatting("<body><b>a</b><br>b<img src=x><ul><i><pre>c</pre></i></ul></body>"));
		assertEquals("x<pre>y</pre>", StringUtils.stripHTMLTag("<p class=a>x</p><pre>y</pre>", "p"));
	}

	@Test
	public void richTextIsEmptyOnlyWithAnEmptyBody() {
		assertTrue(StringUtils.isRichTextEmpty("<html><body><p> </p></body></html>"));
		assertFalse(StringUtils.isRichTextEmpty("<html><body><p>x</p></body></html>"));
		assertFalse(StringUtils.isRichTextEmpty("plain</body>"));
		assertTrue(StringUtils.isRichTextEmpty("<body bgcolor=\"white\"><p></p></body>"));
		assertFalse(StringUtils.isRichTextEmpty("</body><body>"));
	}
}
