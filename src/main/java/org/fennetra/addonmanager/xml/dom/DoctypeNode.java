/*
 * Holds a DOCTYPE declaration as three typed parts (space, name, rest) filled in by
 * appendInternalChild, and toString rebuilds the source as "<!DOCTYPE", those parts in that order,
 * then '>'. To the DOM it is a leaf with no value and no children, and its entity, notation,
 * identifier and internal subset queries throw UnsupportedOperationException.
 */
package org.fennetra.addonmanager.xml.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;

/**
 * The DOCTYPE declaration: the space after "<!DOCTYPE", the name and the rest up to the '>' as
 * one unparsed text. It has no DOM children.
 */
public class DoctypeNode extends Node implements DocumentType {

	/**
	 * Each field keeps the last node of its type given to appendInternalChild, so appending a
	 * second name replaces the first rather than adding to it.
	 */
	private SpaceNode spaceNode;
	private NameNode nameNode;
	private TextNode restNode;

	public DoctypeNode() {
	}

	public short getNodeType() {
		return DOCUMENT_TYPE_NODE;
	}

	public String getNodeName() {
		return getName();
	}

	public String getName() {
		// Null until a name node has been appended, which also makes getNodeName null.
		return nameNode != null ? nameNode.getData() : null;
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

	public NamedNodeMap getEntities() {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public NamedNodeMap getNotations() {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public String getPublicId() {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public String getSystemId() {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public String getInternalSubset() {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	/**
	 * The node type alone picks the field, and any type other than space, name or text is refused
	 * with HIERARCHY_REQUEST_ERR before setParentNode runs, so a refused node keeps its former
	 * parent.
	 */
	public Node appendInternalChild(Node child) throws DOMException {
		switch (child.getNodeType()) {
		case Node.SPACE_NODE:
			spaceNode = (SpaceNode) child;
			break;
		case Node.NAME_NODE:
			nameNode = (NameNode) child;
			break;
		case org.w3c.dom.Node.TEXT_NODE:
			restNode = (TextNode) child;
			break;
		default:
			throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "invalid node type " + child.getNodeType());
		}
		child.setParentNode(this);
		return child;
	}

	public void setChildNodes(org.w3c.dom.NodeList childNodes) {
	}

	public String toString() {
		StringBuilder builder = new StringBuilder("<!DOCTYPE");
		// The space and the rest are optional and left out when absent, while the name is appended
		// unconditionally.
		if (spaceNode != null) {
			builder.append(spaceNode);
		}
		builder.append(nameNode);
		if (restNode != null) {
			builder.append(restNode);
		}
		builder.append('>');
		return builder.toString();
	}

}
