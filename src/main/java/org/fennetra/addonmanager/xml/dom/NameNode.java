package org.fennetra.addonmanager.xml.dom;

/**
 * The name of an element, an end tag, an attribute, a processing instruction target or a
 * DOCTYPE.
 */
public class NameNode extends CharacterDataNode {

	public NameNode(String name) {
		super(name);
	}

	/**
	 * Returns the package's own type, which holders such as EndElementNode switch on to place a
	 * name child.
	 */
	public short getNodeType() {
		return NAME_NODE;
	}

	public String getNodeName() {
		return "#name";
	}

}
