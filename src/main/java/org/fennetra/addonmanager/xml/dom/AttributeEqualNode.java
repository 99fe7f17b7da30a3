package org.fennetra.addonmanager.xml.dom;

/**
 * The "=" of an attribute with the spaces on either side of it, so " = " stays " = ".
 */
public class AttributeEqualNode extends CharacterDataNode {

	/**
	 * rawData is the "=" with the spaces around it, written back as read.
	 */
	public AttributeEqualNode(String rawData) {
		super(rawData);
	}

	public short getNodeType() {
		return ATTR_EQ_NODE;
	}

	public String getNodeName() {
		return "#attr-eq";
	}

}
