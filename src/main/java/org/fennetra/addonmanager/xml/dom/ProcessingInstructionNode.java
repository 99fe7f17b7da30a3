/*
 * Processing instruction held as up to three parts: a name node for the target, a space node, and
 * a text node for the data. These parts are filled from appended children, and toString writes
 * them back out as <?target space data?>. They are not exposed as DOM children: getChildNodes
 * gives an empty list and hasChildNodes is false, while the node's name and value come from the
 * target and the data.
 */
package org.fennetra.addonmanager.xml.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.ProcessingInstruction;

public class ProcessingInstructionNode extends Node implements ProcessingInstruction, MiscNode, ContentNode {
	
	private NameNode targetNode;
	private SpaceNode spaceNode;
	private TextNode dataNode;

	public ProcessingInstructionNode() {
	}
	
	public short getNodeType() {
		return PROCESSING_INSTRUCTION_NODE;
	}

	public String getNodeName() {
		return getTarget();
	}

	public String getNodeValue() throws DOMException {
		return getData();
	}

	public void setNodeValue(String nodeValue) throws DOMException {
		setData(nodeValue);
	}

	public boolean hasChildNodes() {
		return false;
	}

	public org.w3c.dom.NodeList getChildNodes() {
		return new NodeList();
	}

	public String getData() {
		// A missing data part reads as an empty string, whereas a missing target reads as null.
		return dataNode != null ? dataNode.getData() : "";
	}

	public String getTarget() {
		return targetNode != null ? targetNode.getData() : null;
	}

	public NameNode getTargetNode() {
		return targetNode;
	}

	public SpaceNode getSpaceNode() {
		return spaceNode;
	}

	public TextNode getDataNode() {
		return dataNode;
	}

	public void setData(String data) throws DOMException {
		if (dataNode != null) {
			dataNode.setData(data);
		} else {
			dataNode = new TextNode(data);
		}
	}

	public Node appendInternalChild(Node child) throws DOMException {
		// Each part is filled by the first child of its type. A later child of the same type
		// leaves the part unchanged but still gets this node as its parent, and any other type is
		// rejected with HIERARCHY_REQUEST_ERR.
		switch (child.getNodeType()) {
		case org.w3c.dom.Node.TEXT_NODE:
			if (dataNode == null) {
				dataNode =  (TextNode) child; 
			}
			break;
		case Node.SPACE_NODE:
			if (spaceNode == null) {
				spaceNode =  (SpaceNode) child; 
			}
			break;
		case Node.NAME_NODE:
			if (targetNode == null) {
				targetNode =  (NameNode) child;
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
		builder.append("<?");
		builder.append(targetNode);
		if (spaceNode != null) {
			builder.append(spaceNode);
		}
		if (dataNode != null) {
			builder.append(dataNode);
		}
		builder.append("?>");
		return builder.toString();
	}

	public void setChildNodes(org.w3c.dom.NodeList childNodes) {
	}

}
