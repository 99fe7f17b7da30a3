package org.fennetra.addonmanager.xml.dom;

import org.w3c.dom.DOMException;

/**
 * An attribute value. The raw data is the text between the quotes; toString puts back the quotes
 * it was written with. As the DOM text child of its attribute it is a text node.
 */
public class AttributeValueNode extends TextNode {

	/**
	 * The quote the value was written with, needed to write it back and to pick what escape
	 * replaces.
	 */
	public enum QuoteStyle { SIMPLE_QUOTE, DBL_QUOTE }

	private QuoteStyle quoteStyle;

	public AttributeValueNode(QuoteStyle quoteStyle, String rawData) {
		super(rawData);
		this.quoteStyle = quoteStyle;
	}

	/**
	 * Normalised as XML does for attributes: every tab and line end, "\r\n" included, becomes one
	 * space before the references are expanded, so "&#10;" still gives a line feed.
	 */
	public String getData() throws DOMException {
		// Example: raw "a\tb\r\nc&#10;d" gives "a b c", a line feed, then "d". "\r\n" is matched
		// before the single characters, so it gives one space, not two.
		return expandReferences(getRawData().replaceAll("\r\n|[\t\r\n]", " "));
	}

	protected String escape(String data) {
		String escaped = super.escape(data);
		// Only the quote in use is escaped: a '"' inside single quotes stays as it is.
		return quoteStyle == QuoteStyle.SIMPLE_QUOTE ? escaped.replace("'", "&apos;") : escaped.replace("\"", "&quot;");
	}

	public String toString() {
		String quote = quoteStyle == QuoteStyle.SIMPLE_QUOTE ? "'" : "\"";
		// The raw data goes back between the same quotes as read.
		return quote + getRawData() + quote;
	}

}
