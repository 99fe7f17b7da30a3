package org.fennetra.addonmanager.xml.dom;

/**
 * Marker for the nodes allowed in element content: elements, character data, CDATA sections,
 * comments and processing instructions.
 */
public interface ContentNode {
}
