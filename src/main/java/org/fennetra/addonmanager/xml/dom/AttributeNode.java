package org.fennetra.addonmanager.xml.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.TypeInfo;

/**
 * An attribute with the space before it, its name, its "=" and its value, held as typed fields.
 * Its one DOM child is the value node, a text node holding the value.
 */
public class AttributeNode extends Node implements Attr {

	/**
	 * Each is set by appendInternalChild by node type; a later child of the same type replaces the
	 * earlier one.
	 */
	private SpaceNode spaceNode;
	private NameNode nameNode;
	private AttributeEqualNode equalNode;
	private AttributeValueNode valueNode;

	public AttributeNode() {
	}

	public short getNodeType() {
		return ATTRIBUTE_NODE;
	}

	public String getNodeName() {
		return getName();
	}

	public String getNodeValue() throws DOMException {
		return getValue();
	}

	public void setNodeValue(String nodeValue) throws DOMException {
		setValue(nodeValue);
	}

	public String getName() {
		return nameNode != null ? nameNode.getData() : null;
	}

	public String getValue() {
		return valueNode != null ? valueNode.getData() : null;
	}

	public void setValue(String value) throws DOMException {
		// Needs the value node to have been appended first.
		valueNode.setData(value);
	}

	/**
	 * The part after the first ':', or the whole name.
	 */
	public String getLocalName() {
		// With no ':' indexOf gives -1 and substring(0) is the whole name; "a:b" gives "b".
		return getName().substring(getName().indexOf(':') + 1);
	}

	public String getPrefix() {
		int colon = getName().indexOf(':');
		// "xmlns:foo" gives "xmlns"; a name with no ':' or one starting with ':' gives null.
		return colon > 0 ? getName().substring(0, colon) : null;
	}

	public boolean getSpecified() {
		return true;
	}

	public Element getOwnerElement() {
		// The parent is set when an element appends this attribute.
		return getParentNode() instanceof Element ? (Element) getParentNode() : null;
	}

	public TypeInfo getSchemaTypeInfo() {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public boolean isId() {
		return false;
	}

	/**
	 * The whitespace written before the name.
	 */
	public SpaceNode getSpaceNode() {
		return spaceNode;
	}

	public boolean hasChildNodes() {
		return valueNode != null;
	}

	public org.w3c.dom.NodeList getChildNodes() {
		// A new list on each call holding only the value; the space, name and "=" are never DOM
		// children.
		NodeList children = new NodeList();
		if (valueNode != null) {
			children.add(valueNode);
		}
		return children;
	}

	public Node appendInternalChild(Node child) throws DOMException {
		switch (child.getNodeType()) {
		case Node.SPACE_NODE:
			spaceNode = (SpaceNode) child;
			break;
		case Node.NAME_NODE:
			nameNode = (NameNode) child;
			break;
		case Node.ATTR_EQ_NODE:
			equalNode = (AttributeEqualNode) child;
			break;
		// A text child must be an AttributeValueNode, or the cast throws ClassCastException.
		case org.w3c.dom.Node.TEXT_NODE:
			valueNode = (AttributeValueNode) child;
			break;
		default:
			throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "invalid node type " + child.getNodeType());
		}
		// The parent is set only once the type is accepted, so a rejected child keeps its old
		// parent.
		child.setParentNode(this);
		return child;
	}

	/**
	 * The child list is made from the value node on each call, so there is nothing to store.
	 */
	public void setChildNodes(org.w3c.dom.NodeList childNodes) {
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (spaceNode != null) {
			builder.append(spaceNode);
		}
		// The space may be missing; the name, "=" and value are written as they stand.
		builder.append(nameNode);
		builder.append(equalNode);
		builder.append(valueNode);
		return builder.toString();
	}

}
