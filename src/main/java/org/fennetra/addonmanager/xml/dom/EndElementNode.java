/*
 * Models an XML closing tag as a name node plus an optional space node, both set through
 * appendInternalChild, and writes them back as the end tag text. To the DOM it has no value and no
 * children.
 */
package org.fennetra.addonmanager.xml.dom;

import org.w3c.dom.DOMException;

/**
 * The end tag of an element: its name and the space before the '>'. It is not a DOM child.
 */
public class EndElementNode extends Node {

	private NameNode nameNode;
	private SpaceNode spaceNode;

	public EndElementNode() {
	}

	public short getNodeType() {
		return END_ELEMENT_NODE;
	}

	public String getNodeName() {
		return "#end-element";
	}

	public String getNodeValue() throws DOMException {
		return null;
	}

	public void setNodeValue(String nodeValue) throws DOMException {
	}

	public boolean hasChildNodes() {
		return false;
	}

	public org.w3c.dom.NodeList getChildNodes() {
		return new NodeList();
	}

	/**
	 * Only a name or a space node is accepted, and a second one of the same type replaces the
	 * first. Any other type throws HIERARCHY_REQUEST_ERR before the parent link is set.
	 */
	public Node appendInternalChild(Node child) throws DOMException {
		switch (child.getNodeType()) {
		case Node.NAME_NODE:
			nameNode = (NameNode) child;
			break;
		case Node.SPACE_NODE:
			spaceNode = (SpaceNode) child;
			break;
		default:
			throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "invalid node type " + child.getNodeType());
		}
		child.setParentNode(this);
		return child;
	}

	public void setChildNodes(org.w3c.dom.NodeList childNodes) {
	}

	/**
	 * The space node is printed between the name and '>' only when one was appended.
	 */
	public String toString() {
		return "</" + nameNode + (spaceNode != null ? spaceNode : "") + ">";
	}

}
