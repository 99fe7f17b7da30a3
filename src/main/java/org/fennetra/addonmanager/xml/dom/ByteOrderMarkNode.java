package org.fennetra.addonmanager.xml.dom;

/**
 * The byte order mark read before the document, kept only so toString writes it back.
 */
public class ByteOrderMarkNode extends CharacterDataNode {

	/**
	 * rawData is the mark as read. DocumentNode accepts this type by name, besides misc nodes, the
	 * DOCTYPE and elements.
	 */
	public ByteOrderMarkNode(String rawData) {
		super(rawData);
	}

	public short getNodeType() {
		return BYTE_ORDER_MARK_NODE;
	}

	public String getNodeName() {
		return "#byte-order-mark";
	}

}
