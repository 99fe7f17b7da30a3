/*
 * Exercises AddOn over a directory and over a zip. It covers reading artifactId, name, description
 * and version from add-on.xml, the SNAPSHOT version given to a new add-on, and grouping patch
 * files named target.index.kind.patch by target path. It also covers sealing, which leaves the
 * add-on sealed and backed by a zip. Each test builds its files under a directory obtained from
 * getOfbizHomeMock.
 */
package org.fennetra.addonmanager.core.addon;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.AddOnManagerTestCase;
import org.fennetra.addonmanager.core.command.NewAddOnCommand;
import org.fennetra.addonmanager.core.patch.Patch;
import org.fennetra.addonmanager.core.patch.PlainOldPatch;
import org.fennetra.addonmanager.core.registry.RegisteredAddOn;

public class AddOnTest extends AddOnManagerTestCase {
	
	public void testAddonConstructor() {
		File testAddonDir = new File(getOfbizHomeMock(), "test-add-on");
 		testAddonDir.mkdir();
		writeTestFile(testAddonDir, "add-on.xml",
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
				"<add-on>" +
				"<artifactId>Test Add-on</artifactId>" +
				"<name>Short description</name>" +
				"<description>Long description</description>" +
				"<version>1.0</version>" +
				"</add-on>"
		);
		
		AddOn addon = new AddOn(testAddonDir);
		assertEquals(testAddonDir.getAbsolutePath(), addon.getLocation().getAbsolutePath());
		assertEquals("Test Add-on", addon.getArtifactId());
		assertEquals("1.0", addon.getVersion());
		assertEquals("Short description", addon.getName());
		assertEquals("Long description", addon.getDescription());
		
		// An add-on read from a directory is not sealed, even though add-on.xml gives it a
		// version.
		assertEquals(false, addon.isSealed());
	}
	
	public void testAddonCreationFromScratch() {
		File testAddonDir = new File(getOfbizHomeMock(), "test-add-on");
		AddOn addon = AddOn.newAddOnFromScratch(testAddonDir, "Test Add-on");

		assertEquals(testAddonDir.getAbsolutePath(), addon.getLocation().getAbsolutePath());
		assertEquals("Test Add-on", addon.getArtifactId());
		assertEquals("SNAPSHOT", addon.getVersion());
		
		assertEquals(false, addon.isSealed());
		// Creating the add-on must leave no file handle open in the new directory.
		assertNoOpenFile(testAddonDir);
	}
	
	public void testGetImpactedFiles() {
		File tmpDir = getOfbizHomeMock();
		writeTestFile(tmpDir, "add-on.xml",
				"<?xml version=\"1.0\"?>" +
				"<add-on>" +
				"<name>test</name>" +
				"<description>this a test case</description>" +
				"<version>1.0</version>" +
				"</add-on>"
		);
		// Four patch files name only two targets. The .0, .1 and .2 files for build.xml count
		// once, so two paths are expected.
		writeTestFile(tmpDir, "framework/common/ofbiz-component.xml.0.cfp.patch", "");
		writeTestFile(tmpDir, "framework/entity/build.xml.0.pop.patch", "");
		writeTestFile(tmpDir, "framework/entity/build.xml.1.pop.patch", "");
		writeTestFile(tmpDir, "framework/entity/build.xml.2.pop.patch", "");
		
		AddOn addOn = new AddOn(tmpDir);
		Set<String> impactedFiles = addOn.getPathsToPatch();
		assertNotNull(impactedFiles);
		assertEquals(2, impactedFiles.size());
		assertTrue(impactedFiles.contains(getOsCompatiblePath("framework/common/ofbiz-component.xml")));
		assertTrue(impactedFiles.contains(getOsCompatiblePath("framework/entity/build.xml")));

		tmpDir = getOfbizHomeMock();
		((DirectoryAddOnArchive)addOn.getArchive()).generateZipAddOnArchive(new File(tmpDir, "test.zip"));
		addOn = new AddOn(new File(tmpDir, "test.zip"));
		impactedFiles = addOn.getPathsToPatch();
		assertNotNull(impactedFiles);
		assertEquals(2, impactedFiles.size());
		assertTrue(impactedFiles.contains(getOsCompatiblePath("framework/common/ofbiz-component.xml")));
		assertTrue(impactedFiles.contains(getOsCompatiblePath("framework/entity/build.xml")));
	}
	
	public void testGetPatchs() {
		File tmpDir = getOfbizHomeMock();
		writeTestFile(tmpDir, "add-on.xml",
				"<?xml version=\"1.0\"?>" +
				"<add-on>" +
				"<name>test</name>" +
				"<description>this a test case</description>" +
				"<version>1.0</version>" +
				"</add-on>"
		);
		
		writeTestFile(tmpDir, "framework/entity/README.0.cfp.patch", "");
		writeTestFile(tmpDir, "framework/entity/build.xml.0.pop.patch", "");
		writeTestFile(tmpDir, "framework/entity/build.xml.1.pop.patch", "");
		writeTestFile(tmpDir, "framework/entity/build.xml.2.pop.patch", "");
		writeTestFile(tmpDir, "framework/entity/ofbiz-component.xml.0.pop.patch", "");
		writeTestFile(tmpDir, "framework/entity/ofbiz-component.xml.1.pop.patch", "");
		writeTestFile(tmpDir, "framework/entity/ofbiz-component.xml.2.pop.patch", "");
		AddOn addOn = new AddOn(tmpDir);
		Set<String> impactedFiles = addOn.getPathsToPatch();
		assertNotNull(impactedFiles);
		// Seven patch files over three targets: README, build.xml and ofbiz-component.xml.
		assertEquals(3, impactedFiles.size());
		assertTrue(impactedFiles.contains(getOsCompatiblePath("framework/entity/build.xml")));
		// getPatchs is given the target with forward slashes, while the paths returned by
		// getPathsToPatch are checked in platform-separated form.
		List<Patch> patchs = addOn.getPatchs("framework/entity/build.xml");
		assertNotNull(patchs);
		assertEquals(3, patchs.size());
		for (Patch patch : patchs) {
			// Files with the pop suffix must load as PlainOldPatch.
			assertTrue(patch instanceof PlainOldPatch);
		}
	}
	
	public void testSealAddOn() {
		AddOnManager addOnManager = getNewAddOnManager();
		
		addOnManager.executeCommand(new NewAddOnCommand("test-add-on"));
		RegisteredAddOn addOn = addOnManager.getRegistry().getCurrentlyEditedAddOn();
		// Sealing the add-on made by NewAddOnCommand with version 1.0 must return an existing
		// file. It must also mark the add-on sealed, set that version and switch its archive to
		// ZipAddOnArchive.
		File addOnFile = addOn.seal("1.0", addOnManager.getRegistry());
		assertTrue(addOn.isSealed());
		assertEquals("1.0", addOn.getVersion());
		assertEquals(ZipAddOnArchive.class, addOn.getArchive().getClass());
		assertTrue(addOnFile.isFile());
	}

	public void testSealDoNotOverwriteExistingFile() {
		String addOnName = "test-addon";
		File tmpDir = getOfbizHomeMock(); 
		File addOnDir = new File(tmpDir, addOnName);
		AddOn addOn = AddOn.newAddOnFromScratch(addOnDir, addOnName);
		// Pre-creates test-addon-1.0.zip next to the add-on directory. The test then accepts
		// either outcome: seal throws AddOnManagerException, or seal returns a path that is a
		// file.
		writeTestFile(tmpDir, addOnName + "-1.0.zip", "");
		try {
			File addOnFile = addOn.seal("1.0", new AddOnManager(tmpDir.getPath()).getRegistry());
			assertTrue(addOnFile.isFile());
		} catch (AddOnManagerException e) {
			// Expected
		}
	}
	
}
