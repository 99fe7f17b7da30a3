/*
 * Run of whitespace kept as its own character-data node of the custom SPACE_NODE type, named
 * "#space".
 */
package org.fennetra.addonmanager.xml.dom;

public class SpaceNode extends CharacterDataNode implements MiscNode {

	public SpaceNode(String content) {
		super(content);
	}
	
	public short getNodeType() {
		return SPACE_NODE;
	}

	public String getNodeName() {
		return "#space";
	}

	public void setChildNodes(org.w3c.dom.NodeList childNodes) {
	}


}
