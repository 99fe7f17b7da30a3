package org.fennetra.addonmanager.xml.dom;

import org.w3c.dom.Comment;

/**
 * The raw data is the text between "<!--" and "-->"; references in it are not expanded.
 */
public class CommentNode extends CharacterDataNode implements Comment, MiscNode, ContentNode {

	/**
	 * Also a MiscNode and a ContentNode, so both the document and an element accept it as a child.
	 */
	public CommentNode(String rawData) {
		super(rawData);
	}

	public short getNodeType() {
		return COMMENT_NODE;
	}

	public String getNodeName() {
		return "#comment";
	}

	public String toString() {
		return "<!--" + getRawData() + "-->";
	}

}
