/*
 * Builds a document from nodes handed to appendInternalChild in source order, keeping all of them
 * in one list so toString can write the source back exactly. The DOM child list is computed on
 * demand from that list by dropping this package's own node types, and findChild serves getDoctype
 * and getDocumentElement from it. The XML declaration, when one was appended, is also kept aside
 * so the version, encoding and standalone getters can answer without searching.
 */
package org.fennetra.addonmanager.xml.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * The document keeps every node it was given in source order (byte order mark, declaration,
 * spaces, comments, processing instructions, DOCTYPE, root element) so toString writes the
 * source back. Its DOM children are only those of a standard DOM type: the DOCTYPE, comments,
 * processing instructions and the root element.
 */
public class DocumentNode extends Node implements Document {

	/**
	 * Every accepted node in append order, including byte order mark, declaration and spaces; the
	 * only source for both toString and getChildNodes.
	 */
	private NodeList nodes = new NodeList();
	/**
	 * Null when no declaration was appended; a later declaration replaces an earlier one here,
	 * though both stay in nodes.
	 */
	private XmlDeclNode xmlDeclNode;

	public DocumentNode() {
	}

	public short getNodeType() {
		return DOCUMENT_NODE;
	}

	public String getNodeName() {
		return "#document";
	}

	public String getNodeValue() throws DOMException {
		return null;
	}

	public void setNodeValue(String nodeValue) throws DOMException {
	}

	public boolean hasChildNodes() {
		// Builds and filters the whole child list just to test its size, so a document holding
		// only a byte order mark and spaces reports no children.
		return getChildNodes().getLength() > 0;
	}

	/**
	 * A new list on each call: the types from 10000 on are this package's own.
	 */
	public org.w3c.dom.NodeList getChildNodes() {
		NodeList children = new NodeList();
		for (Node node : nodes) {
			// For nodes appended as byte order mark, declaration, space and root, the returned
			// list holds only the root element.
			if (node.getNodeType() < NIL_NODE) {
				children.add(node);
			}
		}
		return children;
	}

	/**
	 * The DOM children are a view of the stored nodes, so a changed list is not kept.
	 */
	public void setChildNodes(org.w3c.dom.NodeList childNodes) {
	}

	public Node appendInternalChild(Node child) throws DOMException {
		short type = child.getNodeType();
		// A node passes if it implements MiscNode or is a byte order mark, DOCTYPE or element;
		// nothing here checks order or counts, so a second root element or DOCTYPE is accepted.
		if (!(child instanceof MiscNode) && type != BYTE_ORDER_MARK_NODE && type != DOCUMENT_TYPE_NODE && type != ELEMENT_NODE) {
			throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "invalid node type " + type);
		}
		if (type == XML_DECL_NODE) {
			xmlDeclNode = (XmlDeclNode) child;
		}
		nodes.add(child);
		child.setParentNode(this);
		// Nodes of this package's own types leave the DOM child list unchanged, so initNodeLinks
		// is only called when that list actually grew.
		if (type < NIL_NODE) {
			initNodeLinks(getChildNodes());
		}
		return child;
	}

	private Node findChild(short type) {
		// Scans in source order and returns the first match, so when two nodes share a type the
		// earlier one wins; null when none is present.
		for (Node node : nodes) {
			if (node.getNodeType() == type) {
				return node;
			}
		}
		return null;
	}

	public DocumentType getDoctype() {
		return (DocumentType) findChild(DOCUMENT_TYPE_NODE);
	}

	public Element getDocumentElement() {
		return (Element) findChild(ELEMENT_NODE);
	}

	/**
	 * "1.0" when there is no declaration.
	 */
	public String getXmlVersion() {
		// Version and encoding are delegated to the stored declaration, and standalone is false
		// when there is none.
		return xmlDeclNode != null ? xmlDeclNode.getXmlVersion() : "1.0";
	}

	public String getXmlEncoding() {
		return xmlDeclNode != null ? xmlDeclNode.getXmlEncoding() : null;
	}

	public boolean getXmlStandalone() {
		return xmlDeclNode != null && xmlDeclNode.getXmlStandalone();
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Each stored node writes its own source text, so the output is the concatenation of
		// everything appended, in append order.
		for (Node node : nodes) {
			builder.append(node);
		}
		return builder.toString();
	}

	public DOMImplementation getImplementation() {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public Element createElement(String tagName) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public DocumentFragment createDocumentFragment() {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public Text createTextNode(String data) {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public Comment createComment(String data) {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public CDATASection createCDATASection(String data) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public Attr createAttribute(String name) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public EntityReference createEntityReference(String name) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public org.w3c.dom.NodeList getElementsByTagName(String tagname) {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public org.w3c.dom.Node importNode(org.w3c.dom.Node importedNode, boolean deep) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public org.w3c.dom.NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public Element getElementById(String elementId) {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public String getInputEncoding() {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public void setXmlStandalone(boolean xmlStandalone) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public void setXmlVersion(String xmlVersion) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public boolean getStrictErrorChecking() {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public void setStrictErrorChecking(boolean strictErrorChecking) {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public String getDocumentURI() {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public void setDocumentURI(String documentURI) {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public org.w3c.dom.Node adoptNode(org.w3c.dom.Node source) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public DOMConfiguration getDomConfig() {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public void normalizeDocument() {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public org.w3c.dom.Node renameNode(org.w3c.dom.Node n, String namespaceURI, String qualifiedName) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

}
