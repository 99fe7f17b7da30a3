package org.fennetra.addonmanager.xml.dom;

import java.util.ArrayList;

/**
 * Keep trace of nodes in the correct order.
 */
public class NodeList extends ArrayList<Node> implements org.w3c.dom.NodeList {

	private static final long serialVersionUID = 7368201048621364265L;

	@Override
	public int getLength() {
		return size();
	}
	@Override
	public org.w3c.dom.Node item(int index) {
		return index < size() ? get(index) : null;
	}

}
