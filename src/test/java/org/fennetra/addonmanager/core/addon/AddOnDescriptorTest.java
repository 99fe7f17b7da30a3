/*
 * Checks that a new descriptor's description is null, and that setDescription drops the
 * surrounding blank lines and indentation, leaving line1 and line2 joined by one newline.
 */
package org.fennetra.addonmanager.core.addon;

import java.io.IOException;

import org.fennetra.addonmanager.core.AddOnManagerTestCase;

public class AddOnDescriptorTest extends AddOnManagerTestCase {
	public void testGetDescription() throws IOException {
		AddOnDescriptor descriptor = new AddOnDescriptor("test");
		assertNull(descriptor.getDescription());
		
		descriptor.setDescription("\n" +
				"  line1\n" +
				"  line2\n" +
				"  ");
		System.out.printf("expected: '%s'%nget: '%s'", "line1\nline2", descriptor.getDescription());
		assertEquals("line1\nline2", descriptor.getDescription());

		descriptor.setDescription("line1\nline2");
		// Prints the saved descriptor for manual inspection; nothing is asserted on the output.
		descriptor.save(System.out);
	}
}
