package com.ixleria.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A collection of String utilities.
 */
public class StringUtils {
	public static final String TAB = "\t";
	/**
	 * Platform line separator, used by splitLines and limitLines.
	 */
	protected static final String NEW_LINE = System.getProperty("line.separator");
	protected static final String[] EMPTY_STRING_ARRAY = new String[0];
	public static final int MIN_ASCII = 33;
	public static final int MAX_ASCII = 255;
	
	/**
	 * This method determines if a string is empty or not
	 * @param aObject
	 * @return
	 */
	public static final boolean isEmpty(final Object aObject){
		boolean result = false;
		// Whitespace-only strings count as empty. A non-String object is empty only when null.
		if(aObject==null || (aObject instanceof String && (((String)aObject).trim()).length()==0)){
			return true;
		}
		return result;
	}
	

/**
 * Null-safe equality; returns false if either string is null.
 * @param aString
 * @param aOtherString
 * @return
 */
	public static final boolean equals(final String aString,final String aOtherString){
		// Two nulls are not equal here.
		if (aString == null || aOtherString == null){
			return false;
		}
		
		return aString.equals(aOtherString);
	}

/**
 * Matches a wildcard expression against a string. The first argument holds the
 * wildcards: '*' matches any sequence, '?' matches any single character.
 * @param pattern wildcard expression
 * @param text string to match against the wildcard expression
 * @return boolean to indicate a match.
 */	
	public static boolean match (final String pattern, final String text) {
		return match(pattern, text, false);
	}

	/**
	 * bpat..epat index the wildcard expression (chars_pattern) and bstring..estring index the string
	 * being tested (chars_text). Matching runs in four steps: the prefix up to the first '*',
	 * the suffix after the last '*', each middle segment in turn, then any '*'s left over.
	 * Example: match("a*c", "abc") is true. An empty expression matches only an empty string.
	 */
	public static boolean match (final String pattern, final String text, final boolean caseSensitive) {
        char[] chars_pattern = pattern.toCharArray();
        char[] chars_text = text.toCharArray();
        int bpat, bstring, epat, estring;
        bpat = bstring = 0;
        epat = chars_pattern.length - 1;
        estring = chars_text.length - 1;
        /* look for '*' */
        boolean found_star = false;
        int i;
        for (i = 0; i < chars_pattern.length; i++) {
            if (chars_pattern[i] == '*') {
                found_star = true;
                break;
            }
        }
        if (!found_star) {
            // without '*' both must have the same length
            if (epat != estring) {
                return false;
            }
            for (i = 0; i <= epat; i++) {
                char ch = chars_pattern[i];
                if (ch != '?') {
                    if (caseSensitive && ch != chars_text[i]) {
                        return false;
                    }
                    if (!caseSensitive && Character.toUpperCase(ch) != Character.toUpperCase(chars_text[i])) {
                        return false;
                    }
                }
            }
            return true; // = OK
        }
        /* a single '*' matches everything */
        if (epat == 0) {
            return true;
        }
        char ch;
        /* Match beginning until first '*' */
        while ((ch = chars_pattern[bpat]) != '*' && bstring <= estring) {
            if (ch != '?') {
                if (caseSensitive && ch != chars_text[bstring]) {
                    return false;
                }
                if (!caseSensitive && Character.toUpperCase(ch) != Character.toUpperCase(chars_text[bstring])) {
                    return false;
                }
            }
            bpat++;
            bstring++;
        }
        // The string is used up. The match succeeds only if everything left in the expression is
        // '*'.
        if (bstring > estring) {
            for (i = bpat; i <= epat; i++)
                if (chars_pattern[i] != '*') {
                    return false;
                }
            return true;
        }
        /* Match until trailing '*' */
        while ((ch = chars_pattern[epat]) != '*' && bstring <= estring) {
            if (ch != '?') {
                if (caseSensitive && ch != chars_text[estring]) {
                    return false;
                }
                if (!caseSensitive && Character.toUpperCase(ch) != Character.toUpperCase(chars_text[estring])) {
                    return false;
                }
            }
            epat--;
            estring--;
        }
        if (bstring > estring) {
            for (i = bpat; i <= epat; i++)
                if (chars_pattern[i] != '*') {
                    return false;
                }
            return true;
        }
        /* Match patterns in the middle */
        while (bpat != epat && bstring <= estring) {
            /* position of the next '*' */
            int n = -1;
            for (i = bpat + 1; i <= epat; i++)
                if (chars_pattern[i] == '*') {
                    n = i;
                    break;
                }
            /* optimization for multiple *'s */
            if (n == bpat + 1) {
                bpat++;
                continue;
            }
            int l2 = (n - bpat - 1);
            /* Pattern to match is between bpat+1 and n-1 (n='*' or epat+1) */
            int l1 = (estring - bstring + 1);
            int offset = -1; /* where to start search, -1 == no match */
            // The leftmost place where the segment fits is taken. That is enough, because the '*'
            // that follows can absorb any gap.
            for (int o1 = 0; o1 <= l1 - l2; o1++) {
                for (int o2 = 0; o2 < l2; o2++) {
                    ch = chars_pattern[bpat + o2 + 1];
                    if (ch != '?') {
                        if (caseSensitive && ch != chars_text[bstring + o1 + o2]) {
                            break;
                        }
                        if (!caseSensitive && Character.toUpperCase(ch) != Character.toUpperCase(chars_text[bstring + o1 + o2])) {
                            break;
                        }
                    }
                    if (o2 == l2 - 1) offset = bstring + o1;
                }
                if (offset != -1) {
                    break;
                }
            }
            if (offset == -1) return false;
            bpat = n;
            bstring = offset + l2;
        }
        /* match trailing '*'s */
        for (i = bpat; i <= epat; i++)
            if (chars_pattern[i] != '*') {
                return false;
            }
        return true;
    }

    /**
     * Escapes characters as \\uXXXX. Printable ASCII characters are kept unless showActual is set.
     * @param string
     * @param showActual
     */
	static String escapeUnicodeString(final String string, final boolean showActual) {
		String result = new String();
		for (int i = 0; i < string.length(); i++) {
			final char theChar = string.charAt(i);
			if (!showActual && theChar >= ' ' && theChar <= '~') {
				result += theChar;
			} else {
				result += "\\u";
				final String thisChar = Integer.toHexString(string.charAt(i) & 0xffff);
				for (int pad = thisChar.length(); pad < 4; pad++) result += "0";
				result += thisChar.toUpperCase(Locale.ENGLISH);
			}
		}
		return result;
	}

    /**
     * This method removes escape characters and control characters from the text.
     * 
     * 
     * @param text
     * @param replaceNonAscii
     */
    public static String escapeNonAscii(final String text, final boolean replaceNonAscii){
    	StringBuffer result = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			final char textChar = text.charAt(i);
			// The kept range is the same as MIN_ASCII..MAX_ASCII, plus tab, space, LF and CR.
			// Everything else is dropped, or becomes a space when replaceNonAscii is set.
			if ((textChar >= 33 && textChar <= 255)||
				textChar == '\t'||
				textChar == ' '||
				textChar == '\n'||
				textChar == '\r'||
				textChar == '"'||
				textChar == '\'') {
				result.append(textChar);
			} else {
				if(replaceNonAscii){
					result.append(" ");
				}
			}
		}
		return result.toString();
    
    }

    /**
     * Public and mutable. Entries added here change replaceHtmlCodesWithText for every caller.
     */
    public static Map HTML_TEXT_MAP = new HashMap();

    static {
        HTML_TEXT_MAP.put("&nbsp;", " ");
        HTML_TEXT_MAP.put("&quot;", "\"");
        HTML_TEXT_MAP.put("&amp;", "&");
        HTML_TEXT_MAP.put("&lt;", "<");
        HTML_TEXT_MAP.put("&gt;", ">");
        HTML_TEXT_MAP.put("&#8226;", " ");
        HTML_TEXT_MAP.put("&#149;", " ");
    }

    /**
     * Replaces the HTML codes listed in HTML_TEXT_MAP with their plain text.
     * @param text
     */
    public static String replaceHtmlCodesWithText(String text) {
        Iterator iter = HTML_TEXT_MAP.keySet().iterator();
        String result = text;
        while (iter.hasNext()) {
            String text_to_replace = (String) iter.next();
            // HashMap iteration order is unspecified, and the result can depend on it. "&amp;lt;"
            // becomes "<" if "&amp;" is replaced before "&lt;", and "&lt;" otherwise.
            result = StringUtils.replaceAll(result, text_to_replace, (String) HTML_TEXT_MAP.get(text_to_replace));
        }
        return result;
    }

	public static final String intToHexStr(final int theInt, int len) {
   		StringBuffer theBuff = new StringBuffer(0x10);
		long mask = 0x0fL;
		// Builds len hex digits from the most significant nibble down. Example: intToHexStr(255,
		// 4) gives "00FF". The loop ends early once the mask is no longer positive.
		int shift= 4*(len-1);
		mask<<=shift;
		for (int i=0; mask>0 && i < len; i++) {
			int nibble = (int)((theInt&mask)>>shift);
			char hexCh;
			if (nibble<10) {
				hexCh=(char)('0'+nibble);
			} else {
				hexCh=(char)('A'+(nibble-10));
			}
			theBuff.append(hexCh);
			mask>>=4;
			shift-=4;
		}
		return theBuff.toString();
	}

    /**
     * Calls wrapWord(text, wordsLine, prefix, suffix, false, false)
     */
    public static String wrapWord(String text,
                                  String wordsLine,
                                  String prefix,
                                  String suffix) {
        return wrapWord(text, wordsLine, prefix, suffix, false, false);
    }

    /**
     * Wraps each word inside the input text that matches any word in wordsLine
     * with the prefix and suffix.
     * 
     * @param text
     *            Text to be included in.
     * @param wordsLine
     *            Space separated words to find in the text and wrap.
     * @param prefix
     *            Prefix to append to any words.
     * @param suffix
     *            Suffix to append to any words.
     * @param useAsRegex
     *            Use each word as a regular expression instead of a whole word
     * @param caseSensitive
     *            Case sensitivity
     * @return String
     */
    public static String wrapWord(String text,
                                  String wordsLine,
                                  String prefix,
                                  String suffix,
                                  boolean useAsRegex,
                                  boolean caseSensitive) {
        if (StringUtils.isEmpty(text)) {
            return text;
        }
        //Finds words, no case sensitive style: \\b or (?i)
        String[] words = wordsLine.split(" ");
        StringBuffer sb = null;
        for (int i = 0; i < words.length; i++) {
            // Each word runs over the previous word's output, so later words can also match inside
            // prefixes or suffixes inserted earlier.
            if (sb == null) {
                sb = new StringBuffer();
            } else {
                text = sb.toString();
                sb = new StringBuffer();
            }
            String theWord = words[i];
            Pattern p = null;

            String regexStr = null;
            if (useAsRegex) {
                regexStr = theWord;
            } else {
                // theWord is not escaped, so regex metacharacters in it still take effect.
                // escapeRegex can be used to make it literal.
                regexStr = "\\b" + theWord + "\\b";
            }
            if (caseSensitive) {
                p = Pattern.compile(regexStr);
            } else {
                p = Pattern.compile(regexStr, Pattern.CASE_INSENSITIVE);
            }
            Matcher m = p.matcher(text);

            while (m.find()) {
                // appendReplacement treats '$' and '\' in the replacement specially, so a prefix
                // or suffix containing them is not inserted literally.
                m.appendReplacement(sb, prefix + m.group(0) + suffix);
            }
            m.appendTail(sb);
        }
        return sb.toString();

    }

    /** 
     * Check if the HTML body has anything meaningful in it.
     * @param text
     * @return
     */
    public static boolean isRichTextEmpty(String text) {
        if (StringUtils.isEmpty(text)) return true;
        int bodyTextStart = text.indexOf("<body");
        int bodyTextEnd = text.indexOf("</body>", bodyTextStart + 1);
        if (bodyTextStart > -1 && bodyTextEnd > -1) {
            text = text.substring(text.indexOf('>', bodyTextStart) + 1, bodyTextEnd);
            text = StringUtils.stripHTMLTag(text, "p").trim();
            if (StringUtils.isEmpty(text)) return true;
        } else {
            return false;
        }
        return false;
    }

    /**
     * Replace empty paragraphs with something so they are not lost
     * @param text
     * @return
     */
    public static String replaceHTMLEmptyParagraphs(String text) {
        if (text != null) {
            // Example: "<p class=x>  </p>" becomes "<p class=x>&nbsp;</p>".
            text = text.replaceAll("(<p[^>]*>)(\\s*)(</p>)", "$1&nbsp;$3");
        }
        return text;
    }

    /**
     *  Replace existing font size style with supplied size
     * @param text
     * @param matchSize
     * @param replaceSize
     * @return
     */
    public static String replaceHTMLFontSizeStyle(String text,
                                                  int matchSize,
                                                  int replaceSize) {
        if (text != null) {
            // Only exact "font-size:Npt" inside a font tag is rewritten. Example: matchSize 10 and
            // replaceSize 12 turn "font-size:10pt" into "font-size:12pt".
            text = text.replaceAll("(<\\s*font[^>]*)(font-size:" + matchSize +
                                   "pt)([^>]*>)", "$1font-size:" + replaceSize +
                                   "pt$3");
        }
        return text;
    }

    /**
     * Replaces any existing font face matching string2Match with string2Replace
     * @param text
     * @param string2Match
     * @param string2Replace
     * @return
     */
    public static String replaceHTMLFontFace(String text,
                                             String string2Match,
                                             String string2Replace) {
        if (text != null) {
            if (StringUtils.isEmpty(string2Replace)) {
                string2Replace = "Arial, sans-serif"; //Default	
            }
            //Case Insensitive
            char upperValueDrop = Character.toUpperCase(string2Match.charAt(0));
            char lowerValueDrop = Character.toLowerCase(string2Match.charAt(0));
            /* Ensure after replace that the new value is in quotes, with a leading alpha char*/
            text =
                    text.replaceAll("(<\\s*font[^>]*face=\")([" + upperValueDrop +
                                    "|" + lowerValueDrop + "]" +
                                    string2Match.substring(1,
                                                           string2Match.length()) +
                                    ")" + "(\"[^>]*>)", "$1" + string2Replace +
                                    "$3");
        }
        return text;
    }

    /**
     * Removes font, b, i and u tags.
     * This is destructive and irreversible.
     * @param text
     * @return
     */
    public static String stripHTMLFontFormatting(String text) {
        text = stripHTMLTag(text, "font");
        text = stripHTMLTag(text, "b");
        text = stripHTMLTag(text, "i");
        text = stripHTMLTag(text, "u");
        //Note that span is not removed
        return text;
    }

    /** 
     * This removes HTML tags, both open (with properties) and closing.
     * @param text
     * @param htmlTag
     */
    public static String stripHTMLTag(String text, String htmlTag) {
        return text.replaceAll("</?\\s*" + htmlTag + "\\b[^>]*/?>", "");
    }

    public static String text2XHTML(String inString) {
        //Always escape HTML
        inString = StringUtils.escapeHTMLTag(inString);
        inString = StringUtils.replaceAll(inString, TAB, "&nbsp;&nbsp;&nbsp;");
        //Two spaces to avoid &nbsp;&nbsp;<br>&nbsp;&nbsp;
        inString = StringUtils.replaceAll(inString, "  ", " &nbsp;");
        // "\r\n" must be replaced before "\n" and "\r", or a CRLF pair would produce two breaks.
        inString = StringUtils.replaceAll(inString, "\r\n", "<br/>");
        inString = StringUtils.replaceAll(inString, "\n", "<br/>");
        inString = StringUtils.replaceAll(inString, "\r", "<br/>");
        return inString;
    }

    /**
     * Escapes the HTML special characters of a String.
     * @param htmlString
     * @return
     */
    public static String escapeHTMLTag(final String htmlString) {
        final StringBuffer result = new StringBuffer();

        final StringCharacterIterator iterator =
            new StringCharacterIterator(htmlString);
        char character = iterator.current();
        while (character != CharacterIterator.DONE) {
            if (character == '<') {
                result.append("&lt;");
            } else if (character == '>') {
                result.append("&gt;");
            } else if (character == '\"') {
                result.append("&quot;");
            } else if (character == '\'') {
                result.append("&#039;");
            } else if (character == '\\') {
                result.append("&#092;");
            } else if (character == '&') {
                // '&' is escaped in the same single pass, so the entities appended here are never
                // escaped again.
                result.append("&amp;");
            } else {
                //the char is not a special one
                //add it to the result as is
                result.append(character);
            }
            character = iterator.next();
        }
        return result.toString();
    }

    /**
     * Escape a String so it can be used as a plain string in
     * a regular expression.
     * @param text
     * @return
     */
    public static String escapeRegex(final String text) {
        final StringBuffer result = new StringBuffer();

        final StringCharacterIterator iterator = new StringCharacterIterator(text);
        char character =  iterator.current();
        while (character != CharacterIterator.DONE ){
          if (character == '.') {
            result.append("\\.");
          }
          else if (character == '\\') {
            result.append("\\\\");
          }
          else if (character == '?') {
            result.append("\\?");
          }
          else if (character == '*') {
            result.append("\\*");
          }
          else if (character == '+') {
            result.append("\\+");
          }
          else if (character == '&') {
            result.append("\\&");
          }
          else if (character == ':') {
            result.append("\\:");
          }
          else if (character == '{') {
            result.append("\\{");
          }
          else if (character == '}') {
            result.append("\\}");
          }
          else if (character == '[') {
            result.append("\\[");
          }
          else if (character == ']') {
            result.append("\\]");
          }
          else if (character == '(') {
            result.append("\\(");
          }
          else if (character == ')') {
            result.append("\\)");
          }
          else if (character == '^') {
            result.append("\\^");
          }
          else if (character == '$') {
            result.append("\\$");
          }
          else if (character == '|') {
            result.append("\\|");
          }
          else {
            //the char is not a special one
            //add it to the result as is
            result.append(character);
          }
          character = iterator.next();
        }
        return result.toString();
      } 
    
    /**
     * This is not the same as escapeHTMLTag
     * <br>The string should be safe to use in html but should remain looking like the original.
     * It leaves '&' unaffected as well as quotes unescaped.
     * @param inString
     * @return
     */
    public static String escapeToDisableHTMLTags(final String inString) {
        final StringBuffer result = new StringBuffer();

        final StringCharacterIterator iterator = new StringCharacterIterator(inString);
        char character =  iterator.current();
        while (character != CharacterIterator.DONE ){
          if (character == '<') {
            result.append("&lt;");
          }
          else if (character == '>') {
            result.append("&gt;");
          }
          else {
            //the char is not a special one
            //add it to the result as is
            result.append(character);
          }
          character = iterator.next();
        }
        return result.toString();
      }

    public static String escapeURL(String urlStr) {

        // Every Java platform must support UTF-8, so this catch is not expected to run.
        try {
            return URLEncoder.encode(urlStr, "UTF-8");
        } 
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 not supported",                    e);
        }
    } 

    public static String urlDecode(final String toDecode) {
        if (toDecode != null) {
            try {
                return URLDecoder.decode(toDecode, "UTF-8");
            } catch (final UnsupportedEncodingException e) {
                throw new RuntimeException("Could not url decode: " + toDecode, e);
            }
        }
        return toDecode;
    }   
    
    /**
     * Calls urlEncode(toEncode, false)
     */                          
    public static String urlEncode(final String toEncode) {
        return urlEncode(toEncode, false);
    }
    
    /**
     * URL encodes the string as UTF-8.
     * 
     * @param toEncode
     * @param onlySpace encode spaces as '%20' instead of '+'
     * @return
     */
    public static String urlEncode(final String toEncode, final boolean onlySpace) {
        if (toEncode != null) {
                try {
                    String toReturn = URLEncoder.encode(toEncode, "UTF-8");
                    // Any '+' in the input was already encoded as "%2B", so every remaining '+'
                    // stands for a space. Example: "a b+c" becomes "a+b%2Bc", then "a%20b%2Bc".
                    if (onlySpace) {
                        //Convert '+'s to '%20's
                        toReturn = StringUtils.replaceAll(toReturn, "+", "%20");
                    }
                    return toReturn;
                } catch (final UnsupportedEncodingException e) {
                    throw new RuntimeException("Could not url encode: " + toEncode, e);
                }
        }
        return toEncode;
    }


	public static String urlEncodePathString(final String toEncode) {
		return urlEncodePathString(toEncode, false);
	}

	public static String urlEncodePathString(final String toEncode, final boolean onlySpace) {

		if (toEncode != null) {

			StringBuffer toReturnBuf = new StringBuffer();

			// Slashes are kept and only the segments are encoded. split drops trailing empty
			// strings, so "a/b/" comes back as "a/b". A leading "/" is kept.
			final String[] toEncodeBySegment = toEncode.split("/");

			for (int ii = 0; ii < toEncodeBySegment.length; ii++) {
				toReturnBuf.append(StringUtils.urlEncode(toEncodeBySegment[ii], onlySpace));

				if (ii < toEncodeBySegment.length - 1)
					toReturnBuf.append("/");

			}

			return toReturnBuf.toString();

		}
		return toEncode;
	}

    /**
     * Remove all occurences of toRemove from inString.
     * @param inString
     * @param toRemove
     * @return
     */
    public final static String remove(String inString, final char toRemove) {
        if (inString != null) {
            final StringBuffer outString = new StringBuffer();
            final StringTokenizer st = new StringTokenizer(inString, String.valueOf(toRemove));
            while (st.hasMoreTokens()) {
                outString.append(st.nextToken());
            }
            inString = outString.toString();

        } else {
            // A null input returns "", not null.
            inString = "";
        }
        return inString;
    }

    public static final String replaceVar(String var, String val, String contentArg){
        if(var == null || contentArg == null) return contentArg;
        int idx = 0;

        StringBuffer sbuff = null;

        // Only the first ${var} that matches is replaced; the method returns as soon as it is
        // substituted. A null val removes the placeholder. A "}" that closes some other name moves
        // the search one character on.
        while(idx >= 0) {
            idx = contentArg.indexOf(PLACEHOLDER_PREFIX, idx);

            if(idx != -1) { // Found variable
                int lidx = contentArg.indexOf(PLACEHOLDER_SUFFIX, idx+1);
                if(lidx != -1 && contentArg.substring(idx+PLACEHOLDER_PREFIX.length(), lidx).equals(var)) {
                    sbuff = new StringBuffer();
                    // append prefix ...
                    sbuff.append(contentArg.substring(0, idx));
                    
                    // ... and variable value ...
                    if(val != null) sbuff.append(val);
                    
                    // ... and suffix
                    sbuff.append(contentArg.substring(lidx+1));
                    return sbuff.toString();
                }
                idx++;
            }
        }
        return contentArg;
    }

    private static final String PLACEHOLDER_PREFIX = "${";

    private static final String PLACEHOLDER_SUFFIX = "}";
    /**
     * Resolves propertyName against the args, which are available as keys "0", "1", ...
     * and "arg0", "arg1", ...
     * @param propertyName
     * @param args
     */
    public static String getString(final String propertyName, final Object[] args){
        Map map = null;
        // Each argument is stored under both "0" and "arg0", and so on. Null or empty args leave
        // map null, and the name is then returned unchanged.
        for(int i=0;args!=null && i<args.length;i++){
            if(map==null)map = new HashMap();
            map.put(i+"",args[i]);
            map.put("arg" + i,args[i]);
        }
        return getString(propertyName, map);
    }

    public static String getString(String propertyNameOrKey, final Map map) {

        String toReturn = null;
        if (map != null) {
            if ((propertyNameOrKey != null) && (!propertyNameOrKey.trim().equals(""))) {
                Object rawVal = map.get(propertyNameOrKey);
                // Looks up the key as given first, then stripped of "${" and "}", so "${name}"
                // also finds an entry stored under "name".
                if (rawVal == null &&
                    (propertyNameOrKey != null && propertyNameOrKey.startsWith(PLACEHOLDER_PREFIX) &&
                     propertyNameOrKey.endsWith(PLACEHOLDER_SUFFIX) &&
                     propertyNameOrKey.length() > PLACEHOLDER_PREFIX.length() +
                     PLACEHOLDER_SUFFIX.length())) {

                    rawVal =
                            map.get(propertyNameOrKey.substring(PLACEHOLDER_PREFIX.length(),
                                                                propertyNameOrKey.length() -
                                                                PLACEHOLDER_SUFFIX.length()));

                }
                // Falls back to the key itself when nothing is found, then expands any ${...}
                // inside the result. So "${name}" with no entry for "name" or "${name}" expands to
                // "".
                toReturn = (rawVal == null ? propertyNameOrKey : rawVal.toString());

                /* Get the full String with the Map */
                toReturn = StringUtils.convertNestedKeys(toReturn, map);
            }

        }
        return (toReturn != null ? toReturn.toString() : propertyNameOrKey);
    }

    public static InputStream pipeAndConvertNestedKeys(final InputStream inputStream, final Map instanceFields) {
        final Properties properties = new Properties();
        if (instanceFields != null) {
            Object key = null;
            for (final Iterator iter = instanceFields.keySet().iterator(); iter.hasNext();) {
                key = iter.next();
                final Object value = instanceFields.get(key);
                // Properties is a Hashtable and rejects null values, so entries with null values
                // are dropped.
                if (value != null) {
                    properties.put(key, value);
                }
            }
        }
        return StringUtils.pipeAndConvertNestedKeys(inputStream, properties);
    }
    
    public static InputStream pipeAndConvertNestedKeys(final InputStream inputStream, final Properties instanceFields) {
        BufferedReader articleReader = null;
         
            articleReader = new BufferedReader(new InputStreamReader(inputStream));
            char[] chars = new char[4096];
            int count;
            StringBuffer toReturn = new StringBuffer();
            try {
                // Read as characters, so the line breaks are kept. The whole stream is held in
                // memory, and both the reading and the getBytes below use the platform default
                // charset.
                while ((count = articleReader.read(chars)) != -1) {
                    toReturn.append(chars, 0, count);
                }
            } catch (final IOException e) {
                throw new RuntimeException(e);            
            }
            String withPossibleNestedCalls = convertNestedKeys(toReturn.toString(), instanceFields);

            return new ByteArrayInputStream(withPossibleNestedCalls.getBytes());
    }

/**
     * Recursive method to replace property keys with their values till no
     * properties remain.
     * @param valueStr
     * @param instanceFields
     * @return
     */
    public static String convertNestedKeys(final String valueStr,
                                           final Map instanceFields){

         if (valueStr != null && valueStr.length() > 0) {
            // Looks for the first occurrence of the begin-key
            final int startIdx = valueStr.indexOf(StringUtils.PLACEHOLDER_PREFIX);
            if (startIdx > -1) {
                // Takes the rest of the string from the beginning of the first key
                // in order to find the end-key
                final int stopIdx = valueStr.indexOf(StringUtils.PLACEHOLDER_SUFFIX, startIdx);
                if (stopIdx > -1) {
                    // Returns the property found in the
                    final String propToReplace = valueStr.substring(startIdx +
                            StringUtils.PLACEHOLDER_PREFIX.length(), stopIdx);
                    // An empty "${}" ends processing, and everything after it is returned
                    // unchanged.
                    if (propToReplace.length() > 0) {
                        String propValue =  "";
                        // Adds the property finally
                        if(instanceFields.containsKey(propToReplace)){
                            propValue = StringUtils.getString(propToReplace, instanceFields);
                        }
                        if (propValue != null) {
                            return valueStr.substring(0, startIdx) + propValue +
                                    convertNestedKeys(valueStr.substring(stopIdx +
                                            StringUtils.PLACEHOLDER_SUFFIX.length()),
                                            instanceFields); // Recursion!
                        }
                    }
                }
            }
        }
        // Only the text after the placeholder is recursed here; the inserted value was already
        // expanded by getString. A value that refers back to its own key, e.g. a = "${a}",
        // recurses through getString until the stack overflows.
        return valueStr;
    }

    /**
     * Recursive method to collect all property keys found in the string.
     * @param valueStr
     * @param foundKeys
     * @return
     */
    public static List findAllNestedKeys(final String valueStr,
                                           final List foundKeys){

         if (valueStr != null && valueStr.length() > 0) {
            // Looks for the first occurrence of the begin-key
            final int startIdx = valueStr.indexOf(StringUtils.PLACEHOLDER_PREFIX);
            if (startIdx > -1) {
                // Takes the rest of the string from the beginning of the first key
                // in order to find the end-key
                final int stopIdx = valueStr.indexOf(StringUtils.PLACEHOLDER_SUFFIX, startIdx);
                if (stopIdx > -1) {
                    // Returns the property found in the
                    final String propToReplace = valueStr.substring(startIdx +
                            StringUtils.PLACEHOLDER_PREFIX.length(), stopIdx);
                    if (propToReplace.length() > 0) {
                        // Adds the property finally      
                        foundKeys.add(propToReplace);    
                        //Set up for the next call
                        final String nextString = valueStr.substring(stopIdx + 1,valueStr.length());
                        if(nextString != null){
                            return findAllNestedKeys(nextString,foundKeys);
                        }
                    }
                }
            }
        }
        return foundKeys;
    }


  /**
    * Replace all instances of a String in a String.
    *
    *  @param s  String to alter.
    *  @param c  String to replace.
    *  @param d  String to replace with.
    *  @return   String with substitutions.
    */

   public static String replaceAll (String s, String c, String d) {
      if (s == null) return null;
      if (c == null || d == null) {
          return s;
      }

      int i = s.indexOf(c);
      int i2 = s.lastIndexOf(c);
      // The search resumes after the inserted replacement, so a replacement that contains c is not
      // scanned again. Example: replaceAll("aaa", "a", "aa") gives "aaaaaa".
      while(i<=i2 && i>=0) {
         s = s.substring(0,i) + d + s.substring(i+c.length(), s.length());
         // continue searching behind the inserted replacement
         i = s.indexOf(c, i + d.length());
         i2 = s.lastIndexOf(c);
     }
     return s;
      
   }
   
   public static String xhtmlReplace(String inString) {
       // CRLF is folded into LF first so each pair yields one <br/>; a lone CR still gives its own
       // <br/>. A null or empty input returns "".
       String string2Modify = replaceAll(inString,"\r\n","\n");
       if(string2Modify == null || string2Modify.equals("")){
           return "";
       }
       char[] inString2CharArray = string2Modify.toCharArray();
       char[] outString2CharArray = new char[inString2CharArray.length * TAB_REPLACEMENT.length];
       
       int outStringIndex = 0;
       for (int i = 0; i < inString2CharArray.length; i++) {
           char[] toAddChars = new char[]{};
           // Every special character handled below is under 63 ('?'), so all other characters are
           // copied as they are.
           if(inString2CharArray[i]<63){
           switch (inString2CharArray[i]) {
           case '\t':            	
               toAddChars = TAB_REPLACEMENT;
               break;
           case '\n':
           	toAddChars = xCR_REPLACEMENT;
                break;
           case '\r':
               toAddChars = xCR_REPLACEMENT;
               break;
           case ' ':
               toAddChars = xSPACE_REPLACEMENT;
               break;
           case '"':
               toAddChars = QUOTE_REPLACEMENT;
               break;
           case '&':
                   toAddChars = AMP_REPLACEMENT;
               
               break;
           case '\'':
               toAddChars = SINGLE_QUOTE_REPLACEMENT;
               break;
           case '<':
               toAddChars = LT_REPLACEMENT;
               break;
           case '>':
               toAddChars = GT_REPLACEMENT;
               break;
           default:
                   outString2CharArray[outStringIndex] = inString2CharArray[i];
                    outStringIndex++;
               break;
           }
           for (int j = 0; j < toAddChars.length; j++){
               outString2CharArray[outStringIndex] = toAddChars[j];
               outStringIndex++;
           }
           }else{
               outString2CharArray[outStringIndex] = inString2CharArray[i];
               outStringIndex++;
           }

       }

       return String.valueOf(outString2CharArray).trim();
   }
   
   final static char[] TAB_REPLACEMENT = {'&', 'n', 'b', 's', 'p', ';','&', 'n', 'b', 's', 'p', ';','&', 'n', 'b', 's', 'p', ';'};
   final static char[] SPACE_REPLACEMENT = {'&', 'n', 'b', 's', 'p', ';'};
   final static char[] QUOTE_REPLACEMENT = {'&', 'q', 'u', 'o', 't', ';'};
   final static char[] CR_REPLACEMENT = {'<', 'b', 'r', '>', ';'};
   final static char[] AMP_REPLACEMENT = {'&', '#', '3', '8', ';'};
   final static char[] LT_REPLACEMENT = {'&', 'l', 't', ';'};
   final static char[] GT_REPLACEMENT = {'&', 'g', 't', ';'};
   final static char[] SINGLE_QUOTE_REPLACEMENT = {'&', '#', '3', '9', ';'};

   //XML
   final static char[] xCR_REPLACEMENT = {'<', 'b', 'r', '/', '>'};
   final static char[] xSPACE_REPLACEMENT = {' '};


   

   /**
    *  HexToBinary
    * @param hString
    * @return
    */
   public static byte[] bytesFromHexString(final String hString) {
       // An optional "0x" prefix is stripped. A one-character string fails as zero length, not as
       // odd length. Example: "0x0aff" gives {0x0A, (byte)0xFF}.
       final String s2Parse = hString.startsWith(HEX_PREFIX)?hString.substring(HEX_PREFIX.length()):hString;
       final int len = s2Parse.length() / 2;
       if (0 == len)      throw new IllegalArgumentException("zero length string");
       if (s2Parse.length()%2!=0)
                          throw new IllegalArgumentException("odd length string");
       final byte[] b = new byte[len];
       int hexPair = 0;
       while (hexPair < len) {
           try {
               final char[] chars = s2Parse.substring(hexPair * 2, hexPair * 2 + 2)
                       .toCharArray();
               final int high = Character.digit(chars[0], HEX_RADIX);
               final int low = Character.digit(chars[1], HEX_RADIX);
               if (high < 0 || low < 0)
                   throw new IllegalArgumentException("improperly formed hex string");
               b[hexPair] = (byte) (high * HEX_RADIX + low);
           } catch (final Exception e){
                           throw new IllegalArgumentException("improperly formed hex string");
           }
           hexPair++;
       }
       return b;
   }


   /**
    * BinaryToHex
    * @return
    */
   public static String stringFromBytes(final byte[] bytes) {
       final StringBuffer hexCodes = new StringBuffer("");
       for (int i = 0; i < bytes.length; i++) {
           // A high nibble of zero gives a single digit from toHexString, so a '0' is prepended.
           // Example: {0x0A, (byte)0xFF} gives "0aff" in lower case, the form bytesFromHexString
           // reads.
           if((bytes[i]&HIGH_NIBBLE_MASK)>0){
               hexCodes.append(Integer.toHexString(
                       bytes[i]&BYTE_MASK));
           }else{
               hexCodes.append("0"+Integer.toHexString(
                       bytes[i]&BYTE_MASK));
               
           }

       }
       return hexCodes.toString();
   }

   
   public static String stringFromBytesWithToken(final byte[] hexBytes) {
       return HEX_PREFIX+ stringFromBytes(hexBytes);
   }
   
   private static final short THREAD_NAME_WIDTH = 8;

   private static final short BYTE_MASK = 0xFF;

   private static final short HIGH_NIBBLE_MASK = 0xF0;

   private static final int HEX_RADIX = 16;

   private static final String HEX_PREFIX = "0x";

   public static String limitString(String stringToLimit, int maxLen) {
       return limitString(stringToLimit, maxLen, "...");
   }

   public static String limitString(String stringToLimit, int maxLen, String fillStr) {

       if (stringToLimit == null) {
           return null;
       }

       if (stringToLimit.length() <= maxLen) {
           return stringToLimit;
       }

       // maxLen must be at least fillStr.length(). Wide characters shorten the kept text further.
       // Example: maxLen 10 with "..." keeps 7 characters; if all 7 are upper case, 0.22*7 = 1.54
       // floors to 1, giving 6 characters plus "...". 'W' and 'M' count both as upper case and on
       // their own.
       String toReturn = stringToLimit.substring(0, maxLen-fillStr.length());

       //Upper case, numeric, 'W' and 'M' characters take more space
       double shaveChars = (0.22 * getNumberOfUpperCaseChars(toReturn)) + (0.15 * getNumberOfNumericChars(toReturn)) + (0.22 * getNumberOfChars(toReturn,'W')) + (0.10 * getNumberOfChars(toReturn,'M'));

       shaveChars = Math.floor(shaveChars);

       toReturn = toReturn.substring(0,toReturn.length()-((new Double(shaveChars)).intValue()));

       return toReturn+fillStr;
   }

   public static int getNumberOfChars(String inputCharString, char charToSearchFor) {
       int toReturn = 0;
       for (int i = 0; i < inputCharString.length(); i++) {
           if (inputCharString.charAt(i) == charToSearchFor) toReturn++;
       }
       return toReturn;
   }

   public static int getNumberOfUpperCaseChars(String inputCharString) {                      
       int toReturn = 0;
       for (int i = 0; i < inputCharString.length(); i++) {
           if (Character.isUpperCase(inputCharString.charAt(i))) toReturn++;
       }
       return toReturn;
   }

   public static int getNumberOfNumericChars(String inputCharString) {                      
       int toReturn = 0;
       for (int i = 0; i < inputCharString.length(); i++) {
           if (Character.isDigit(inputCharString.charAt(i))) toReturn++;
       }
       return toReturn;
   }
   
   /**
    * Pads inString with padAlpha up to the absolute value of totalLength;
    * a negative totalLength pads on the left.
    * @param inString
    * @param totalLength
    * @param padAlpha
    * @return
    */
   public static String padAlpha(String inString, int totalLength, char padAlpha) {
       // totalLength is the target length, and its sign picks the side. A longer input is returned
       // unchanged, never truncated. Example: padAlpha("7", -3, '0') gives "007".
       final int origLength = inString.length();
       boolean pad = true;
       if (totalLength < 0) {
           pad = false;
       }
       totalLength = Math.abs(totalLength) - origLength;
       final StringBuffer buff = new StringBuffer(inString);
       final StringBuffer secondBuff = new StringBuffer();
       for (int i = 0; i < totalLength; i++) {
           secondBuff.append(padAlpha);
       }
       if (pad) {
           buff.append(secondBuff.toString());
           inString = buff.toString();
       } else {
           secondBuff.append(buff.toString());
           inString = secondBuff.toString();
       }
       return inString;
   }
   
   public static String padAlpha(String inString, int totalLength) {
       return padAlpha(inString, totalLength,' ');
   }

   /**
    * Searches through the array of passed in strings for the toCompare string.
    * @param stringList
    * @param toCompare
    * @return
    */
   public static final boolean isStringContainedInArray(final String[] stringList, final String toCompare) {
       boolean found = false;
       if(stringList !=null && stringList.length!=0){
	       if( toCompare!=null){
		       String currentStringInList = null;
		       for (int i = 0; i < stringList.length; i++) {
		           currentStringInList = stringList[i];
		           if (currentStringInList != null && currentStringInList.equals(toCompare)) {
		               found = true;
		               break;
		           }
		       }
	       }
       }
       return found;
   }
   
   /**
    * Returns a String[] based on the passed in string and delimiters. Note that this is different than String.split(String), which takes a regular expression to parse.
    * @param toConvert
    * @param delims
    * @return
    */
   public static final String[] convertToArray(final String toConvert, final String delims){
   	String[] toReturn = null;
   	if(toConvert != null && delims != null){
	   	// Adjacent delimiters produce no empty tokens: "a,,b" with "," gives {"a", "b"}. The
	   	// result is null when either argument is null.
	   	final StringTokenizer st = new StringTokenizer(toConvert,delims);
	   	toReturn = new String[st.countTokens()];
	   	int i = 0;
	   	while(st.hasMoreTokens()){
	   		toReturn[i] = st.nextToken();
	   		i++;
	   	}
   	}
   	return toReturn;
   }
   
   /**
    * Prints out array as list separated by the delimName param
    * @param inArray
    * @return
    */
   public static String convertToDelimitedString(final String[] inArray, final String delimName){
       final StringBuffer retString = new StringBuffer();
       for (int i = 0; i < inArray.length; i++) {
           retString.append(inArray[i]);
           if(i<inArray.length-1){
               retString.append(delimName);
           }
       }
       return retString.toString();
   }
   
   /**
    * Prints out list separated by the delimName param
    * @param inArray
    * @return
    */
   public static String convertToDelimitedString(final List inArray, final String delimName){
       final StringBuffer retString = new StringBuffer();
       for (int i = 0; i < inArray.size(); i++) {
           retString.append(inArray.get(i).toString());
           if(i<inArray.size()-1){
               retString.append(delimName);
           }
       }
       return retString.toString();
   }



   /**
    * Converts bytes to KB,GB, MB to one decimal place.
    * @param bytes
    * @return
    */
   public static String formatBytes(final long bytes) {
       final double factor = 1024d;
       double formattedBytes = bytes;
       final StringBuffer retStr = new StringBuffer();
       final double kbytes = formattedBytes / factor;
       final double mbytes = kbytes / factor;
       final double gbytes = mbytes / factor;
       
       //Keeping these in order means we never get a low number, i.e. 0.00000KB
       if(gbytes>1){
           retStr.append(roundToDecimalPlace(gbytes, 1)).append(" GB");
       }else if(mbytes>1){
           retStr.append(roundToDecimalPlace(mbytes, 1)).append(" MB");           
       }else if(kbytes>1){
           retStr.append(roundToDecimalPlace(kbytes,1)).append(" KB");
           
       }else{
           retStr.append(bytes).append(" bytes");
       }
       
       return retStr.toString();
   }
   
   /**
    * Rounds value to the given number of decimal places
    * @param value
    * @param places
    * @return
    */
   public static double roundToDecimalPlace(final double value, final int places) {
       final BigDecimal bigDecimal = new BigDecimal(value);
       // new BigDecimal(double) takes the exact binary value, so half-way cases follow that value.
       // Example: 0.15 is stored just below 0.15 and rounds to 0.1, and 2.25 is exact and rounds
       // to 2.2. NaN or infinite values throw NumberFormatException.
       return bigDecimal.setScale(places, BigDecimal.ROUND_HALF_EVEN).doubleValue();
   }

   public static final String indent(final String inString) {
       return indent(inString, TAB);
   }

   //Prefixes each line of the first param with the second

   public static final String indent(final String inString, final String indent) {

       if (inString == null || "".equals(inString)) {
           return inString;
       }

       // Rejoins with "\n" when the input uses it. A trailing line break is not kept, because
       // splitLines drops trailing empty lines.
       final String newLineToUse = inString.indexOf('\n') >= 0 ? "\n" : NEW_LINE;
       final String[] lines = splitLines(inString);

       final StringBuffer sb = new StringBuffer(inString.length() + (lines.length * indent.length()));

       for (int i = 0; i < (lines.length - 1); i++) {
           sb.append(indent).append(lines[i]).append(newLineToUse);
       }
       sb.append(indent).append(lines[lines.length - 1]);

       return sb.toString();
   }

   public static String[] splitLines(final String toSplit) {
       if (toSplit == null || "".equals(toSplit)) {
           return EMPTY_STRING_ARRAY;
       }
       // Splits on the platform separator when present, else on "\n". Trailing empty lines are
       // dropped.
       final String[] theLines = toSplit.split(toSplit.indexOf(NEW_LINE) >= 0 ? NEW_LINE : "\n");
       return theLines;
   }

   public static final String firstLine(final String input) {
       String ret = null;
       if (input == null) {
           ret = "null";
       } else {
           if (input.equals("")) ret = "{empty string}";
           else {
               ret = splitLines(input)[0];
           }
       }
       return ret;
   }
   
   /**
    * Prints out numLinesToPrint lines and truncates the rest, appending to 
    * the last line...
    * @param input String to truncate
    * @param numLinesToPrint number of lines to print
    * @return
    */
   public static final String limitLines(final String input, final int numLinesToPrint) {
       StringBuffer retStr = new StringBuffer("");
       final String[] splitInput = splitLines(input);
       for (int i = 0; i < splitInput.length && i<numLinesToPrint; i++) {
           // When lines are cut, the last printed slot becomes the marker, and its count includes
           // that line. Example: 5 lines with a limit of 3 print two lines, then "...3 more" with
           // no line break after it.
           if(i==numLinesToPrint-1 && i!=splitInput.length-1){
               retStr.append("..."+(splitInput.length-i)+" more");               
           }else{
               retStr.append(splitInput[i]).append(NEW_LINE);
           }
       }
       return retStr.toString();
   }

    public static final String padLeft(String input, final int length) {
        while (input.length() < length)
            input = " " + input;
        return input;
    }

    public static final String padRight(String input, final int length) {
        while (input.length() < length)
            input += " ";
        return input;
    }

    /**
     * Pads alternately on the right and on the left.
     * @param length
     * @return
     */
    public static final String padCenter(String input, final int length) {
        boolean left = true;
        while (input.length() < length) {
            if (left) {
                // The first pad goes on the right, so odd padding leaves one more space on the
                // right.
                input = input + " ";
                left = false;
            } else {
                input = " " + input;
                left = true;
            }
        }
        return input;
    }

    public static final String trimLeft(final String input) {
        final StringBuffer answer = new StringBuffer(input);
        while (answer.length() > 0 && answer.charAt(0) <= ' ')
            answer.delete(0, 1);
        return answer.toString();
    }

    public static final String trimRight(final String input) {
        final StringBuffer answer = new StringBuffer(input);
        while (answer.length() > 0 && answer.charAt(answer.length() - 1) <= ' ') {
            answer.delete(answer.length() - 1, answer.length());
        }
        return answer.toString();
    }

    public static final String trimRight(String input, final int length) {
        while (input.length() > length) {
            input = input.substring(0, input.length() - 1);
        }
        return input;
    }

    public static final String trimLeft(String input, final int length) {
        while (input.length() > length) {
            input = input.substring(1, input.length());
        }
        return input;
    }

    public static final String trimCenter(String input, final int length) {
        boolean right = true;
        while (input.length() > length) {
            if (right) {
                // The first cut is from the right, so an odd excess removes one more character
                // from the right.
                input = input.substring(0, input.length() - 1);
                right = false;
            } else {
                input = input.substring(1, input.length());
                right = true;
            }
        }
        return input;
    }

    /**
     * Gives exactly length characters: left-aligned and padded, or cut from the right.
     */
    public static final String sizeLeft(String input, final int length) {
        input = padRight(input, length);
        input = trimRight(input, length);
        return input;
    }

    public static final String sizeRight(String input, final int length) {
        input = padLeft(input, length);
        input = trimLeft(input, length);
        return input;
    }

    public static final String sizeCenter(String input, final int length) {
        input = padCenter(input, length);
        input = trimCenter(input, length);
        return input;
    }

   
   /**
    * Prints a map as a table. params are printed like so <key> = <value formatted by printShortDescription()>
    * @param toShow
    */
   public static String printMap(final Map toShow) {
       StringBuffer stringBuff = new StringBuffer();
       Map.Entry mEntry = null;
       for (Iterator mEntryIterator = toShow.entrySet().iterator(); mEntryIterator.hasNext();) {
           mEntry = (Map.Entry)mEntryIterator.next();
           stringBuff.append(mEntry.getKey()).append(" = ").append(printShortDescription(mEntry.getValue()+""))
           .append("\r\n");
       }
       return stringBuff.toString();
   }


   /**
    * Truncates or pads an object's value to 15 characters; Default for printShortDescription(obj ,15) , called from printShortDescription(obj)
    * @param toDescribe
    * @return
    */
   public static String printShortDescription(Object toDescribe) {
           return printShortDescription(toDescribe, 15);
   }   
   
   /**
    * Truncates or pads an object's value to truncateSize characters
    * @param toDescribe
    * @param truncateSize
    * @return
    */
   public static String printShortDescription(Object toDescribe, int truncateSize) {
       StringBuffer describeString = new StringBuffer("").append(toDescribe);
       
       //Delete all characters appearing before 'A'
       while (describeString.length() > 0 && describeString.charAt(0) < 0x41) {
           describeString.delete(0, 1);
       }
       
       //Get a new String from the StringBuffer object
       String value = firstLine(describeString.toString());

       //If it's a proxied object, print the intended object name
       if (value.indexOf('@') > 0) {
           value = value.substring(0, value.indexOf('@'));
       }else if (value.indexOf('$') > 0) {
           value = toDescribe.getClass().getName();
       }

       //Pad/Trim right padding and remove spaces
       value = sizeRight(value, truncateSize).trim();
       
       return value;
   }

   /**
    * Prints thread1 calling thread2 and an optional 
    * Object... parameter that allows the printing of an arbitrary
    * list of objects. Threads are printed by name, other non-String objects as "?".
    * @param thread1
    * @param thread2
    * @param params
    * @return String representation of thread calls
    */
   public static String printThreadCall(Object thread1, Object thread2, Object... params) {
       
       // A non-String that is not a Thread, including null, is shown as "?".
       if(!(thread1 instanceof String))
           thread1 = (thread1 instanceof Thread)? ((Thread)thread1).getName() : "?";
       if(!(thread2 instanceof String))
           thread2 = (thread2 instanceof Thread)? ((Thread)thread2).getName() : "?";
           
           // The casts select the String overload; without them this call would resolve to this
           // same method and recurse forever. Casting params to Object[] passes the array through
           // as the varargs array instead of wrapping it as a single element.
           return printThreadCall((String) thread1 , (String) thread2 , (Object[]) params);

   }
   
   /**
    * Prints thread1 calling thread2 and an optional 
    * Object... parameter that allows the printing of an arbitrary
    * list of objects.
    * @param thread1
    * @param thread2
    * @param params
    * @return String representation of thread calls
    */
   public static String printThreadCall(String thread1, String thread2, Object... params) {
       
           StringBuffer retstring = new StringBuffer("{[");
           // Each name is padded or cut to THREAD_NAME_WIDTH. Params are appended with no
           // separator.
           retstring.append(sizeLeft(thread1, THREAD_NAME_WIDTH))
           .append("] -> [")
           .append(sizeLeft(thread2, THREAD_NAME_WIDTH)).append("]}");
           
           if(params != null){
               retstring.append(" - ");
               for (int i = 0; i < params.length; i++) {
                   retstring.append(params[i]);
               }
           }
           
           return retstring.toString();
   }
   
}
