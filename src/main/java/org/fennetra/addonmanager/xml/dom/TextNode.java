package org.fennetra.addonmanager.xml.dom;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.DOMException;
import org.w3c.dom.Text;

/**
 * Character data, kept raw: the node value has the character references and the five predefined
 * entity references expanded, while toString writes them back as read.
 */
public class TextNode extends CharacterDataNode implements Text, ContentNode {

	/**
	 * Other entity references are left as they are written.
	 */
	private static final Pattern REFERENCE = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|amp|lt|gt|apos|quot);");

	public TextNode(String rawData) {
		super(rawData);
	}

	public short getNodeType() {
		return TEXT_NODE;
	}

	public String getNodeName() {
		return "#text";
	}

	public String getData() throws DOMException {
		return expandReferences(super.getData());
	}

	/**
	 * Stores data escaped, so getData gives it back and toString stays well formed.
	 */
	public void setData(String data) throws DOMException {
		super.setData(escape(data));
	}

	/**
	 * '&' is replaced first, so the '&' of a newly added "&lt;" is not escaped again. For example,
	 * "a<b&c" becomes "a&lt;b&amp;c".
	 */
	protected String escape(String data) {
		return data.replace("&", "&amp;").replace("<", "&lt;");
	}

	/**
	 * Expansion takes one pass, so "&amp;lt;" gives "&lt;", not "<". For example, "&#x41;&#66;"
	 * gives "AB".
	 */
	static String expandReferences(String s) {
		if (s.indexOf('&') < 0) {
			return s;
		}
		Matcher m = REFERENCE.matcher(s);
		StringBuffer buffer = new StringBuffer();
		while (m.find()) {
			String ref = m.group(1);
			String c;
			if (ref.startsWith("#x")) {
				// A number too large for an int throws NumberFormatException, and a value above
				// the Unicode range throws IllegalArgumentException.
				c = new String(Character.toChars(Integer.parseInt(ref.substring(2), 16)));
			} else if (ref.startsWith("#")) {
				c = new String(Character.toChars(Integer.parseInt(ref.substring(1))));
			} else if (ref.equals("amp")) {
				c = "&";
			} else if (ref.equals("lt")) {
				c = "<";
			} else if (ref.equals("gt")) {
				c = ">";
			} else if (ref.equals("apos")) {
				c = "'";
			} else {
				c = "\"";
			}
			// quoteReplacement stops a '$' or '\' in the expanded text from being read as a group
			// reference.
			m.appendReplacement(buffer, Matcher.quoteReplacement(c));
		}
		m.appendTail(buffer);
		return buffer.toString();
	}

	public Text splitText(int offset) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public boolean isElementContentWhitespace() {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public String getWholeText() {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public Text replaceWholeText(String content) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

}
