/*
 * XML declaration node of the custom XML_DECL_NODE type, built from appended attribute and space
 * children. It is printed back as <?xml, then the attributes in order, then the final space, then
 * ?>. version, encoding and standalone are read from the stored attributes by name. The inherited
 * target and data parts are used by neither appendInternalChild nor toString.
 */
package org.fennetra.addonmanager.xml.dom;

import java.util.LinkedHashMap;

import org.w3c.dom.DOMException;

public class XmlDeclNode extends ProcessingInstructionNode {

	public static final String VERSION = "version";
	public static final String ENCODING = "encoding";
	public static final String STANDALONE  = "standalone";
	
	/**
	 * Insertion-ordered, so toString writes the attributes in the order they were appended.
	 */
	private LinkedHashMap<String,AttributeNode> attributes = new LinkedHashMap<String,AttributeNode>();
	private SpaceNode finalSpaceNode;

	public XmlDeclNode() {
	}
	
	public short getNodeType() {
		return XML_DECL_NODE;
	}

	public String getXmlEncoding() {
		AttributeNode encodingNode = attributes.get(ENCODING);
		return encodingNode != null ? encodingNode.getValue() : null;
	}

	public void setXmlEncoding(String encoding) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public boolean getXmlStandalone() {
		AttributeNode standaloneNode = attributes.get(STANDALONE);
		// Only the exact value "yes" gives true. The value "no", any other value, or a missing
		// attribute gives false.
		return standaloneNode != null ? "yes".equals(standaloneNode.getValue()) : false;
	}

	public void setXmlStandalone(boolean standalone) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public String getXmlVersion() {
		AttributeNode versionNode = attributes.get(VERSION);
		return versionNode != null ? versionNode.getValue() : null;
	}

	public void setXmlVersion(String version) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public Node appendInternalChild(Node child) throws DOMException {
		switch (child.getNodeType()) {
		case org.w3c.dom.Node.ATTRIBUTE_NODE:
			AttributeNode attributeNode = (AttributeNode) child;
			// The first attribute with a given name is kept. A repeat is left out of the map but
			// still gets this node as its parent.
			if (attributes.get(attributeNode.getName()) == null) {
				attributes.put(attributeNode.getName(), attributeNode);
			}
			break;
		case Node.SPACE_NODE:
			if (finalSpaceNode == null) {
				finalSpaceNode =  (SpaceNode) child; 
			}
			break;
		default:
			throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "invalid node type " + child.getNodeType() );
		}
		child.setParentNode(this);
		return child;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("<?xml");
		for(AttributeNode node : attributes.values()) {
			builder.append(node);
		}
		if (finalSpaceNode != null) {
			builder.append(finalSpaceNode);
		}
		builder.append("?>");
		return builder.toString();
	}

}
