/*
 * Shared base for this package's DOM node classes: it stores parent, first-child and sibling links
 * and supplies the DOM calls that do not depend on the node kind. Subclasses decide how children
 * are stored through appendInternalChild, getChildNodes and setChildNodes, and the list-editing
 * methods here build on those. insertBefore edits the list from getChildNodes, writes it back with
 * setChildNodes and rebuilds the links with initNodeLinks, while removeChild patches the
 * neighbours' links directly. isEqualNode compares two nodes structurally by recursing through
 * attributes and children in order.
 */
package org.fennetra.addonmanager.xml.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.UserDataHandler;

/**
 * Base for implementation classes of org.w3c.dom.Node.
 * This base class has only some implemented methods used by all Node implementation.
 */
public abstract class Node implements org.w3c.dom.Node {

	/**
	 * Specific type for node that not exist in org.w3c.dom library
	 */
	public final static short NIL_NODE = 10000;
	/**
	 * Custom node kinds start at 10000, far above the type codes of the standard DOM node kinds,
	 * so these values never clash with a standard type.
	 */
	public final static short SPACE_NODE = 10001;
	public final static short NAME_NODE = 10002;
	public final static short XML_DECL_NODE = 10003;
	public final static short ATTR_EQ_NODE = 10004;
	public final static short END_ELEMENT_NODE = 10005;
	public final static short BYTE_ORDER_MARK_NODE = 10006;
	
	/**
	 * These links are private and are written only by initNodeLinks, removeChild and the
	 * package-level setters below.
	 */
	private Node parentNode;
	private Node firstChildNode;
	private Node previousSiblingNode;
	private Node nextSiblingNode;

	/**
	 * Init links between nodes.
	 * @param nodeList 
	 */
	public void initNodeLinks(org.w3c.dom.NodeList nodeList) {
		// Walks the list once, making this node the parent of each entry and chaining each entry
		// to the one before it. For [a, b, c] this sets firstChild to a, a.next to b, b.previous
		// to a, b.next to c and c.previous to b, and sets a.previous to null. Every item is cast
		// to this package's Node, so any other implementation fails with a ClassCastException.
		Node previousNode = null;
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = (Node) nodeList.item(i);
			node.parentNode = this;
			if (i == 0) {
				this.firstChildNode = node;
			}
			if (previousNode != null) {
				previousNode.nextSiblingNode = node;
			}
			node.previousSiblingNode = previousNode;
			previousNode = node;
		}
	}
	
	public org.w3c.dom.Node getParentNode() {
		return this.parentNode;
	}
	
	void setParentNode(Node parentNode) {
		this.parentNode = parentNode;
	}

	public org.w3c.dom.Node getNextSibling() {
		return this.nextSiblingNode;
	}

	void setNextSibling(Node nextSiblingNode) {
		this.nextSiblingNode = nextSiblingNode;
	}

	void setPreviousSibling(Node previousSiblingNode) {
		this.previousSiblingNode = previousSiblingNode;
	}
	
	public String getNamespaceURI() {
		return null;
	}

	public String getLocalName() {
		return null;
	}

	public String getPrefix() {
		return null;
	}

	public void setPrefix(String prefix) throws DOMException {
	}
	
	/**
	 * Only the two reserved prefixes xml and xmlns are resolved. Any other prefix, including null,
	 * yields null, and lookupPrefix below maps the same two pairs the other way.
	 */
	public String lookupNamespaceURI(String prefix) {
		if ("xml".equals(prefix)) {
			return "http://www.w3.org/XML/1998/namespace";
		} else if ("xmlns".equals(prefix)) {
			return "http://www.w3.org/2000/xmlns/";
		} else {
			return null;
		}
	}

	public String lookupPrefix(String namespaceURI) {
		if ("http://www.w3.org/XML/1998/namespace".equals(namespaceURI)) {
			return "xml";
		} else if ("http://www.w3.org/2000/xmlns/".equals(namespaceURI)) {
			return "xmlns";
		} else {
			return null;
		}
	}

	public boolean isDefaultNamespace(String namespaceURI) {
		return false;
	}

	public boolean hasAttributes() {
		return false;
	}

	public org.w3c.dom.NamedNodeMap getAttributes() {
		return null;
	}

	/**
	 * Accepts only nodes of this package, because the argument is cast before being handed to the
	 * subclass's appendInternalChild.
	 */
	public final org.w3c.dom.Node appendChild(org.w3c.dom.Node child) throws DOMException {
		return appendInternalChild((Node) child);
	}
	
	public abstract Node appendInternalChild(Node newChild) throws DOMException;

	/**
	 * Returns a fresh empty list on each call. Nodes that do not override it report no internal
	 * children, and additions to the result are not kept.
	 */
	public NodeList getInternalChildNodes() {
		return new NodeList();
	}

	public String getBaseURI() {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public Document getOwnerDocument() {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public org.w3c.dom.Node getPreviousSibling() {
		return this.previousSiblingNode;
	}

	public Object getFeature(String feature, String version) {
		throw new UnsupportedOperationException("operation not yet implemented");
	}


	/**
	 * Default implementation of insertBefore().
	 */
	public org.w3c.dom.Node insertBefore(org.w3c.dom.Node newChild, org.w3c.dom.Node refChild)
			throws DOMException {
		// The result is cast, so getChildNodes must return this package's NodeList. The list is
		// edited in place and then handed back through setChildNodes.
		NodeList l = (NodeList) getChildNodes();
		if (refChild == null) {
			l.add((Node) newChild);
			setChildNodes(l);
			initNodeLinks(l);
			return l.item(l.getLength() - 1);
		}
		for (int i = 0; i < l.getLength(); i++) {
			org.w3c.dom.Node n = l.item(i);
			// Matching uses equals, and the new node is inserted at the matched index so it lands
			// just before refChild. For example, inserting c before b in [a, b] gives [a, c, b]
			// and returns c.
			if (n.equals(refChild)) {
				l.add(i, (Node) newChild);
				setChildNodes(l);
				// Relinking the whole list after each insert keeps parent, first-child and sibling
				// links consistent with the new order.
				initNodeLinks(l);
				return l.item(i);
			}
		}
		throw new DOMException(DOMException.NOT_FOUND_ERR, refChild.getNodeName() + " not found in " + getNodeName());
	}

	public abstract void setChildNodes(org.w3c.dom.NodeList childNodes);
		

	public org.w3c.dom.Node getFirstChild() {
		// Reads the child list rather than the stored first-child link, so the result follows
		// whatever getChildNodes returns.
		if (hasChildNodes()) {
			// Return first node for the list.
			return getChildNodes().item(0);
		}
		return null;
	}

	public org.w3c.dom.Node getLastChild() {
		throw new UnsupportedOperationException("operation not yet implemented");
	}


	public org.w3c.dom.Node removeChild(org.w3c.dom.Node child)
			throws DOMException {
		NodeList childList = (NodeList) getChildNodes();
		// The neighbours of a removed node are linked to each other, and it is left detached.
		if (childList.remove(child)) {
			// Neighbour links are patched only when the list actually held the child. A child that
			// is not found is returned unchanged.
			Node removed = (Node) child;
			if (removed.previousSiblingNode != null) {
				removed.previousSiblingNode.nextSiblingNode = removed.nextSiblingNode;
			}
			if (removed.nextSiblingNode != null) {
				removed.nextSiblingNode.previousSiblingNode = removed.previousSiblingNode;
			}
			removed.parentNode = removed.previousSiblingNode = removed.nextSiblingNode = null;
		}
		// Writes the edited list back to the subclass's storage, the same step insertBefore
		// performs.
		setChildNodes(childList);
		return child;
	}

	public org.w3c.dom.Node replaceChild(org.w3c.dom.Node newChild, org.w3c.dom.Node oldChild)
			throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public String getTextContent() throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}
	
	public void setTextContent(String arg0) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}
	
	public Object getUserData(String key) {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public Object setUserData(String key, Object data, UserDataHandler handler) {
		throw new UnsupportedOperationException("operation not yet implemented");
	}
	
	public org.w3c.dom.Node cloneNode(boolean deep) {
		throw new UnsupportedOperationException("operation not yet implemented");
	}
	
	/**
	 * This method is from Level 3.
	 */
	public short compareDocumentPosition(org.w3c.dom.Node other) throws DOMException {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public void normalize() {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	/**
	 * Nodes match when their type, name, local name, namespace, prefix and value are equal, and
	 * when their attributes and children match pairwise. The same instance short-circuits to true.
	 */
	public boolean isEqualNode(org.w3c.dom.Node arg0) {
		if (arg0 == this) {
		    return true;
	    }
		if (arg0.getNodeType() != this.getNodeType()) {
		    return false;
		}
	  // nodeName may be null, so test for null
	  if (getNodeName() == null) {
	      // if nodeName is null then the nodes are equal here
	      // if and only if arg.getNodeName() is also null.
		  if (arg0.getNodeName() != null) {
		      return false;
	      }
	  } else if (!this.getNodeName().equals(arg0.getNodeName())) {
	      return false;
	  }
	  if (getLocalName() == null) {
	      if (arg0.getLocalName() != null) {
		      return false;
	      }
      } else if (!getLocalName().equals(arg0.getLocalName())) {
	      return false;
	  }
	  if (getNamespaceURI() == null) {
	      if (arg0.getNamespaceURI() != null) {
		      return false;
	      }
      } else if (!getNamespaceURI().equals(arg0.getNamespaceURI())) {
	      return false;
	  }
	  if (getPrefix() == null) {
	      if (arg0.getPrefix() != null) {
		      return false;
	      }
      } else if (!getPrefix().equals(arg0.getPrefix())) {
	      return false;
	  }
	  if (getNodeValue() == null) {
	      if (arg0.getNodeValue() != null) {
		      return false;
	      }
      } else if (!getNodeValue().equals(arg0.getNodeValue())) {
	      return false;
	  }
	  // attributes are compared in order
	  org.w3c.dom.NamedNodeMap attrListToCompare = arg0.getAttributes();
	  org.w3c.dom.NamedNodeMap attrList = getAttributes();
	  if (attrList != null) {
	      if (attrListToCompare == null) {
		      return false;
	      }
	      
	      int nb = attrList.getLength();
	      if (nb != attrListToCompare.getLength()) {
		      return false;
	      }
	      for (int i = 0 ; i < nb ; i++) {
		      // Attributes are matched by position, not by name, so the same attributes in another
		      // order make the nodes unequal.
		      if (!attrList.item(i).isEqualNode(attrListToCompare.item(i))) {
		          return false;
		      }
	      }
	  } else if (attrListToCompare != null) {
	      return false;
	  }
	  org.w3c.dom.NodeList nodeList = getChildNodes();
		org.w3c.dom.NodeList nodeListToCompare = arg0.getChildNodes();
	  if (nodeList != null) {
	      if (nodeListToCompare == null) {
		      return false;
	      }
	      int nb = nodeList.getLength();
	      if (nb != nodeListToCompare.getLength()) {
		      return false;
	      }
	      // assume nodes are in correct order
	      for (int i = 0 ; i < nb ; i++) {
		      // Recursion descends through the whole subtree, so equality holds only when every
		      // descendant matches at the same position.
		      if (!nodeList.item(i).isEqualNode(nodeListToCompare.item(i))) {
		          return false;
		      }			
	      }
	  } else if (nodeListToCompare != null) {
	      return false;
      }
	  return true;
	}

	public boolean isSameNode(org.w3c.dom.Node other) {
		throw new UnsupportedOperationException("operation not yet implemented");
	}

	public boolean isSupported(String feature, String version) {
		throw new UnsupportedOperationException("operation not yet implemented");
	}
}
