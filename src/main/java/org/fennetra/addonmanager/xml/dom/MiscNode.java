package org.fennetra.addonmanager.xml.dom;

/**
 * Marker for the nodes allowed in the prolog and after the root element: spaces, comments and
 * processing instructions.
 */
public interface MiscNode {
}
