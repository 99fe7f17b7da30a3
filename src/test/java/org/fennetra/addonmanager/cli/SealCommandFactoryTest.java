/*
 * Checks that seal returns null without arguments, returns a command carrying the given version
 * for one argument, and reports the "seal" keyword.
 */
package org.fennetra.addonmanager.cli;

import junit.framework.TestCase;

import org.fennetra.addonmanager.core.command.SealCommand;

public class SealCommandFactoryTest extends TestCase {

	public void testGetCommand() {
		SealCommandFactory factory = new SealCommandFactory();
		assertNull(factory.getCommand(new String[0]));
		assertNotNull(factory.getCommand(new String[] { "1.0" }));

		SealCommand cmd = (SealCommand) factory.getCommand(new String[] { "1.0" });

		assertEquals("1.0", cmd.getVersion());
	}

	public void testGetCommandKeyword() {
		SealCommandFactory factory = new SealCommandFactory();
		assertEquals("seal", factory.getCommandKeyword());
	}
}
