/*
 * Attribute list that keeps nodes in insertion order while also indexing them by node name, so
 * that item() and getNamedItem() can both be answered directly. Each add and remove override
 * changes the list first and then the name map, which keeps the two views in step for changes made
 * through these methods. The name-based DOM calls use the same list and map. The namespace-aware
 * variants fall back to the plain name versions when the namespace is null.
 */
package org.fennetra.addonmanager.xml.dom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.DOMException;

/**
 * NamedNodeMap implementation.
 * Keep trace of nodes in the correct order.
 */
public class NamedNodeMap extends ArrayList<AttributeNode> implements org.w3c.dom.NamedNodeMap {

	private static final long serialVersionUID = -3114275727760964914L;

	/**
	 * Index from node name to attribute. When two attributes share a name, this map keeps the one
	 * added last, while the list holds both.
	 */
	private Map<String, AttributeNode> attributesByName = new HashMap<String, AttributeNode>();

	@Override
	public boolean add(AttributeNode attribute) {
		if (super.add(attribute)) {
			// The map is updated only when the list accepted the node, so an add that returns
			// false leaves both views unchanged.
			this.attributesByName.put(attribute.getNodeName(), attribute);
			return true;
		}
		return false;
	}
	
	@Override
	public void add(int index, AttributeNode attribute) {
		super.add(index, attribute);
		this.attributesByName.put(attribute.getNodeName(), attribute);
	}
	
	@Override
	public AttributeNode remove(int index) {
		AttributeNode attribute = super.remove(index);
		this.attributesByName.remove(attribute.getNodeName());
		return attribute;
	}
	
	@Override
	public boolean remove(Object o) {
		if (super.remove(o)) {
			AttributeNode attribute = (AttributeNode) o;
			this.attributesByName.remove(attribute.getNodeName());
			return true;
		}
		return false;
	}
	
	@Override
	public int getLength() {
		return size();
	}

	@Override
	public org.w3c.dom.Node getNamedItem(String name) {
		return this.attributesByName.get(name);
	}

	@Override
	public org.w3c.dom.Node getNamedItemNS(String namespaceURI, String localName)
			throws DOMException {
		if (namespaceURI == null) {
			return this.getNamedItem(localName);
		}
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	@Override
	public org.w3c.dom.Node item(int index) {
		return get(index);
	}

	@Override
	public org.w3c.dom.Node removeNamedItem(String name) throws DOMException {
		// Removing from the map first yields the attribute to drop from the list. An unknown name
		// returns null and leaves the list untouched.
		AttributeNode attribute = this.attributesByName.remove(name);
		if (attribute != null) {
			super.remove(attribute);
		}
		return attribute;
	}

	@Override
	public org.w3c.dom.Node removeNamedItemNS(String namespaceURI,
			String localName) throws DOMException {
		if (namespaceURI == null) {
			return removeNamedItem(localName);
		}
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	@Override
	public org.w3c.dom.Node setNamedItem(org.w3c.dom.Node node) throws DOMException {
		AttributeNode attribute = (AttributeNode) node;
		AttributeNode oldAttribute = (AttributeNode) getNamedItem(node.getNodeName());
		if (oldAttribute != null) {
			throw new UnsupportedOperationException("operation not yet implemented");
		} else {
			add(attribute);
		}
		return null;
	}

	@Override
	public org.w3c.dom.Node setNamedItemNS(org.w3c.dom.Node node) throws DOMException {
		if (node.getNamespaceURI() != null) {
			throw new UnsupportedOperationException("operation not yet implemented");
		}
		return setNamedItem(node);
	}

}
