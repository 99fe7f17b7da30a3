package org.fennetra.addonmanager.xml.dom;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;

/**
 * Base for the leaf nodes that hold a piece of source text. The raw text is kept as read so
 * toString can write it back unchanged; getData gives the text as the DOM sees it.
 */
public abstract class CharacterDataNode extends Node implements CharacterData {

	/**
	 * Changed only by setData; toString writes it as it is.
	 */
	private String rawData;

	public CharacterDataNode(String rawData) {
		this.rawData = rawData;
	}

	public String getRawData() {
		return rawData;
	}

	/**
	 * The raw text with line ends normalised, as an XML processor reads them.
	 */
	public String getData() throws DOMException {
		return normalizeLineEnds(rawData);
	}

	/**
	 * Stores data as the new raw text.
	 */
	public void setData(String data) throws DOMException {
		this.rawData = data;
	}

	/**
	 * "\r\n" and a lone "\r" both become "\n".
	 */
	static String normalizeLineEnds(String s) {
		// Example: "a\r\nb\rc" gives "a\nb\nc". The pair is replaced first, or "\r\n" would become
		// two line feeds.
		return s.replace("\r\n", "\n").replace('\r', '\n');
	}

	public int getLength() {
		// The length of the normalised text, which can be shorter than the raw text: "\r\n" counts
		// as one character.
		return getData().length();
	}

	public String substringData(int offset, int count) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public void appendData(String arg) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public void insertData(int offset, String arg) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public void deleteData(int offset, int count) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public void replaceData(int offset, int count, String arg) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public String getNodeValue() throws DOMException {
		return getData();
	}

	public void setNodeValue(String nodeValue) throws DOMException {
		setData(nodeValue);
	}

	public boolean hasChildNodes() {
		return false;
	}

	public org.w3c.dom.NodeList getChildNodes() {
		// A new empty list on each call; character data is always a leaf.
		return new NodeList();
	}

	public Node appendInternalChild(Node child) throws DOMException {
		throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, getNodeName() + " has no children");
	}

	/**
	 * Nothing to store, as there are no children.
	 */
	public void setChildNodes(org.w3c.dom.NodeList childNodes) {
	}

	public String toString() {
		return rawData;
	}

}
