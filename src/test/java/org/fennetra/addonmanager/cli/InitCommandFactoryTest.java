/*
 * Checks that init with no arguments produces a command rather than null.
 */
package org.fennetra.addonmanager.cli;

import junit.framework.TestCase;

public class InitCommandFactoryTest extends TestCase {

	public void testGetCommand() {
		InitCommandFactory factory = new InitCommandFactory();
		assertNotNull(factory.getCommand(new String[0]));
	}
}
