package org.fennetra.addonmanager.xml.dom;

import org.w3c.dom.CDATASection;
import org.w3c.dom.DOMException;

/**
 * The raw data is the text between "<![CDATA[" and "]]>"; nothing in it is expanded or escaped.
 */
public class CDataSectionNode extends TextNode implements CDATASection {

	public CDataSectionNode(String rawData) {
		super(rawData);
	}

	public short getNodeType() {
		return CDATA_SECTION_NODE;
	}

	public String getNodeName() {
		return "#cdata-section";
	}

	public String getData() throws DOMException {
		// Line ends are normalised, but no reference is expanded: "&amp;" stays five characters.
		return normalizeLineEnds(getRawData());
	}

	protected String escape(String data) {
		// The section's text is written back as it stands, so '<' and '&' in it stay unescaped.
		return data;
	}

	public String toString() {
		return "<![CDATA[" + getRawData() + "]]>";
	}

}
