/*
 * Checks new-addon parsing for the name-only form, where the location stays null, and for the "-d
 * location name" form.
 */
package org.fennetra.addonmanager.cli;

import java.io.File;

import junit.framework.TestCase;

import org.fennetra.addonmanager.core.command.NewAddOnCommand;

public class NewAddonCommandFactoryTest extends TestCase {

	public void testGetCommandWithAddonName() {
		NewAddonCommandFactory factory = new NewAddonCommandFactory();
		NewAddOnCommand cmd = (NewAddOnCommand) factory.getCommand(new String[] { "test" });
		assertNotNull(cmd);
		assertEquals("test", cmd.getAddOnName());
		assertNull("addon location should be null", cmd.getAddOnLocation());
	}

	public void testGetCommandWithAddonNameAndAddonLocation() throws Exception {
		NewAddonCommandFactory factory = new NewAddonCommandFactory();
		// The temp file is created and then deleted only to obtain a unique path; the factory
		// never touches the file system.
		File tmpFile = File.createTempFile("addonmanager", ".adm");
		tmpFile.delete();

		NewAddOnCommand cmd = (NewAddOnCommand) factory.getCommand(new String[] { "-d", tmpFile.getAbsolutePath(), "test" });
		assertNotNull(cmd);
		assertEquals("test", cmd.getAddOnName());
		// The test compares absolute paths, so the File built by the factory must resolve to the
		// same location.
		assertEquals(tmpFile.getAbsolutePath(), cmd.getAddOnLocation().getAbsolutePath());
	}
}
