/*
 * Checks that getLastIvy gives null with no directory or with a directory that doesn't exist.
 */
package org.fennetra.addonmanager.core.command;

import junit.framework.TestCase;

public class XMLDependenciesTest extends TestCase {

    public void testGetLastIvyWithoutDirectory() {
        assertNull(new XMLDependencies().getLastIvy());
        assertNull(new XMLDependencies("no/such/directory").getLastIvy());
    }
}
