/*
 * Placeholder node of the custom NIL_NODE type whose name, value and text form are all "NIL". It
 * only collects appended children in its own list, which getChildNodes and hasChildNodes read
 * back.
 */
package org.fennetra.addonmanager.xml.dom;

import org.w3c.dom.DOMException;

public class NilNode extends Node {

	private NodeList children = new NodeList();

	public NilNode() {
	}
	
	@Override
	public Node appendInternalChild(Node child) throws DOMException {
		// Children are stored as given, and no parent or sibling link is set here.
		this.children.add(child);
		return child;
	}
	
	@Override
	public NodeList getInternalChildNodes() {
		return this.children;
	}
	
	@Override
	public String toString() {
		return "NIL";
	}

	public org.w3c.dom.NodeList getChildNodes() {
		return getInternalChildNodes();
	}

	public String getNodeName() {
		return "NIL";
	}

	public short getNodeType() {
		return NIL_NODE;
	}

	public String getNodeValue() throws DOMException {
		return "NIL";
	}

	public boolean hasChildNodes() {
		return !this.children.isEmpty();
	}

	/**
	 * Read-only nodes
	 */
	public void setNodeValue(String nodeValue) throws DOMException {
	}

	public void setChildNodes(org.w3c.dom.NodeList childNodes) {
	}

}
