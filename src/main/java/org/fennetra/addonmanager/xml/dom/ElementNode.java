package org.fennetra.addonmanager.xml.dom;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.TypeInfo;

/**
 * An element. The name, attributes, the space before the tag's closing '>' or "/>" and the end
 * tag are held as typed fields; only the content (text, CDATA, comments, processing
 * instructions and elements) makes the DOM child list.
 */
public class ElementNode extends Node implements Element, ContentNode {

	/**
	 * Held apart from the content. toString writes the attributes in the order appended, each with
	 * the space before it.
	 */
	private NameNode nameNode;
	private NamedNodeMap attributes = new NamedNodeMap();
	private SpaceNode spaceNode;
	/**
	 * This list itself is handed out by getChildNodes and replaced by setChildNodes.
	 */
	private NodeList children = new NodeList();
	private EndElementNode endElementNode;

	/**
	 * Namespace URIs declared on this element by prefix, the default namespace under null.
	 */
	private Map<String, String> namespaces;

	public ElementNode() {
	}

	public short getNodeType() {
		return ELEMENT_NODE;
	}

	public String getNodeName() {
		return getTagName();
	}

	public String getTagName() {
		return nameNode != null ? nameNode.getData() : null;
	}

	/**
	 * The part after the first ':', or the whole name.
	 */
	public String getLocalName() {
		// "x:item" gives "item", and "item" stays "item".
		return getTagName().substring(getTagName().indexOf(':') + 1);
	}

	public String getPrefix() {
		int colon = getTagName().indexOf(':');
		// Null for a name with no ':' or one starting with ':'.
		return colon > 0 ? getTagName().substring(0, colon) : null;
	}

	public String getNodeValue() throws DOMException {
		return null;
	}

	public void setNodeValue(String nodeValue) throws DOMException {
	}

	public boolean hasAttributes() {
		return !attributes.isEmpty();
	}

	public NamedNodeMap getAttributes() {
		return attributes;
	}

	public String getAttribute(String name) {
		Attr attribute = getAttributeNode(name);
		// An absent attribute gives "", as the DOM asks, not null.
		return attribute != null ? attribute.getValue() : "";
	}

	public Attr getAttributeNode(String name) {
		// Looked up by the qualified name as written, prefix included.
		return (Attr) attributes.getNamedItem(name);
	}

	public boolean hasAttribute(String name) {
		return attributes.getNamedItem(name) != null;
	}

	public boolean hasChildNodes() {
		return !children.isEmpty();
	}

	public org.w3c.dom.NodeList getChildNodes() {
		return children;
	}

	public void setChildNodes(org.w3c.dom.NodeList childNodes) {
		// Kept as given, not copied; a list of another class throws ClassCastException.
		this.children = (NodeList) childNodes;
	}

	/**
	 * Reads the namespace declarations (xmlns and xmlns:prefix attributes) of this element. The
	 * parser calls it once the attributes are attached; lookupNamespaceURI calls it when it was
	 * not.
	 */
	public void initPrefixLookups() {
		// A new map on each call, so attributes appended since the last call are picked up.
		namespaces = new HashMap<String, String>();
		for (AttributeNode attribute : attributes) {
			if ("xmlns".equals(attribute.getName())) {
				namespaces.put(null, attribute.getValue());
			} else if ("xmlns".equals(attribute.getPrefix())) {
				// "xmlns:a" is stored under the key "a".
				namespaces.put(attribute.getLocalName(), attribute.getValue());
			}
		}
	}

	/**
	 * A prefix not declared here is looked up in the ancestors. An empty URI undeclares it.
	 */
	public String lookupNamespaceURI(String prefix) {
		// Built here for an element the parser did not initialise.
		if (namespaces == null) {
			initPrefixLookups();
		}
		if (namespaces.containsKey(prefix)) {
			String uri = namespaces.get(prefix);
			// Example: xmlns:a="" makes "a" give null here, without asking the ancestors.
			return uri.isEmpty() ? null : uri;
		}
		// The parent may be another element or the document; with no parent, Node's own lookup
		// answers.
		return getParentNode() != null ? getParentNode().lookupNamespaceURI(prefix) : super.lookupNamespaceURI(prefix);
	}

	/**
	 * Content nodes are linked to the previous one as they are appended, so a tree built without
	 * initNodeLinks has its sibling links too.
	 */
	public Node appendInternalChild(Node child) throws DOMException {
		// The name, attributes, the space and the end tag are held as fields; any other child must
		// be content.
		switch (child.getNodeType()) {
		case Node.NAME_NODE:
			nameNode = (NameNode) child;
			break;
		case org.w3c.dom.Node.ATTRIBUTE_NODE:
			attributes.add((AttributeNode) child);
			break;
		case Node.SPACE_NODE:
			spaceNode = (SpaceNode) child;
			break;
		case Node.END_ELEMENT_NODE:
			endElementNode = (EndElementNode) child;
			break;
		default:
			if (!(child instanceof ContentNode)) {
				throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "invalid node type " + child.getNodeType());
			}
			// Linked to the last content node; the new node's own next link is left as it was.
			if (!children.isEmpty()) {
				Node last = children.get(children.size() - 1);
				last.setNextSibling(child);
				child.setPreviousSibling(last);
			}
			children.add(child);
		}
		// The parent is set only once the type is accepted.
		child.setParentNode(this);
		return child;
	}

	/**
	 * An element read without an end tag is written with "/>" while it has no content; once
	 * content is added an end tag is written.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder("<");
		builder.append(nameNode);
		for (AttributeNode attribute : attributes) {
			builder.append(attribute);
		}
		// The space before '>' or "/>" as read.
		if (spaceNode != null) {
			builder.append(spaceNode);
		}
		// Example: element "a" read as "<a/>", then given the text child "x", is written
		// "<a>x</a>".
		if (endElementNode == null && children.isEmpty()) {
			return builder.append("/>").toString();
		}
		builder.append('>');
		for (Node child : children) {
			builder.append(child);
		}
		// A generated end tag uses the name as read, prefix included.
		builder.append(endElementNode != null ? endElementNode : "</" + nameNode + ">");
		return builder.toString();
	}

	public void setAttribute(String name, String value) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public void removeAttribute(String name) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public Attr setAttributeNode(Attr newAttr) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public org.w3c.dom.NodeList getElementsByTagName(String name) {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public String getAttributeNS(String namespaceURI, String localName) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public void removeAttributeNS(String namespaceURI, String localName) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public Attr getAttributeNodeNS(String namespaceURI, String localName) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public org.w3c.dom.NodeList getElementsByTagNameNS(String namespaceURI, String localName) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public boolean hasAttributeNS(String namespaceURI, String localName) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public TypeInfo getSchemaTypeInfo() {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public void setIdAttribute(String name, boolean isId) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

}
