/*
 * Tests DirectoryAddOnArchive against files written into a directory from getOfbizHomeMock. It
 * covers reading, writing and deleting single files, and finding patch files named
 * target.index.kind.patch with each kind mapped to a Patch class. It also covers copying patches
 * to another target with updatePatchs, removing them with removePatchs, and turning the directory
 * into a zip whose entries match getContents.
 */
package org.fennetra.addonmanager.core.addon;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.fennetra.addonmanager.core.AddOnManagerTestCase;
import org.fennetra.addonmanager.core.patch.BinaryPatch;
import org.fennetra.addonmanager.core.patch.CreateFilePatch;
import org.fennetra.addonmanager.core.patch.DeleteFilePatch;
import org.fennetra.addonmanager.core.patch.Patch;
import org.fennetra.addonmanager.core.patch.PlainOldPatch;

public class DirectoryAddOnArchiveTest extends AddOnManagerTestCase {
	
	public void testDoReadFile() throws IOException {
		File tmpDir = getOfbizHomeMock(); 
		DirectoryAddOnArchive dirArchive = new DirectoryAddOnArchive(tmpDir);
		// doReadFile returns null, not an exception, for a path that does not exist. Once the file
		// is written, the same call returns its bytes.
		assertNull("doReadFile must return when the given does not exist", dirArchive.doReadFile("test"));
		writeTestFile(tmpDir, "test", "test content");
		InputStream in = null;
		try {
			in = dirArchive.doReadFile("test");
			assertNotNull(in);
			byte[] buffer = new byte[100];
			int read = in.read(buffer);
			// new String without a charset uses the platform default, which is enough for this
			// ASCII text.
			assertEquals("test content", new String(buffer, 0, read));
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	public void testDirectoryAddOnArchive() { 
		File tmpDir = getOfbizHomeMock(); 
		DirectoryAddOnArchive dirArchive = new DirectoryAddOnArchive(tmpDir);
		assertEquals(tmpDir.getAbsolutePath(), dirArchive.getLocation().getAbsolutePath());
	}
	
	public void testWriteFile() { 
		File tmpDir = getOfbizHomeMock(); 
		DirectoryAddOnArchive dirArchive = new DirectoryAddOnArchive(tmpDir);
		// An empty input stream still creates an empty file.
		dirArchive.writeFile("README.txt", new ByteArrayInputStream(new byte[0]));
		assertTrue(new File(tmpDir, "README.txt").isFile());
	}
	
	public void testDeleteFile() { 
		File tmpDir = getOfbizHomeMock(); 
		writeTestFile(tmpDir, "test/readme.txt.0.pop.patch", "");
		writeTestFile(tmpDir, "test/readme", "");
		DirectoryAddOnArchive dirArchive = new DirectoryAddOnArchive(tmpDir);
		// Deleting test/readme removes only that exact file, not a patch file whose name starts
		// with the same characters.
		dirArchive.deleteFile("test/readme");
		assertTrue(new File(tmpDir, "test/readme.txt.0.pop.patch").isFile());
		assertFalse(new File(tmpDir, "test/readme").exists());
		dirArchive.deleteFile("test/readme.txt.0.pop.patch");
		// A patch file is deleted like any other file.
		assertFalse(new File(tmpDir, "test/readme.txt.0.pop.patch").exists());
	}
	
	public void testGetPatchs() { 
		File tmpDir = getOfbizHomeMock(); 
		writeTestFile(tmpDir, "test/readme.txt.0.pop.patch", "");
		writeTestFile(tmpDir, "test/readme.txt.1.bip.patch", "");
		writeTestFile(tmpDir, "test/help.txt.0.cfp.patch", "");
		writeTestFile(tmpDir, "test/me.txt.0.dfp.patch", "");
		writeTestFile(tmpDir, "test/readme", "");
		DirectoryAddOnArchive dirArchive = new DirectoryAddOnArchive(tmpDir);
		// A patch file belongs to the full path written before its .index.kind.patch suffix. So
		// test/readme has no patches, although test/readme.txt does.
		List<Patch> patchSet = dirArchive.getPatchs("test/readme");
		assertEquals(0, patchSet.size());
		
		patchSet = dirArchive.getPatchs("test/me.txt");
		// The kind suffix picks the class: dfp gives DeleteFilePatch, cfp gives CreateFilePatch,
		// pop gives PlainOldPatch and bip gives BinaryPatch.
		assertEquals(1, patchSet.size());
		assertEquals(DeleteFilePatch.class, patchSet.get(0).getClass());
		
		patchSet = dirArchive.getPatchs("test/help.txt");
		assertEquals(1, patchSet.size());
		assertEquals(CreateFilePatch.class, patchSet.get(0).getClass());

		patchSet = dirArchive.getPatchs("test/readme.txt");
		// The list is ordered by index, so the .0.pop file comes before the .1.bip file.
		assertEquals(2, patchSet.size());
		assertEquals(PlainOldPatch.class, patchSet.get(0).getClass());
		assertEquals(BinaryPatch.class, patchSet.get(1).getClass());

		// updatePatchs stores the given patches under another target, naming each file by its list
		// position and kind. getPatchs then reads them back in the same order.
		dirArchive.updatePatchs("test/hello.txt", patchSet);
		assertTrue(new File(tmpDir, "test/hello.txt.0.pop.patch").isFile());
		assertTrue(new File(tmpDir, "test/hello.txt.1.bip.patch").isFile());
		
		patchSet = dirArchive.getPatchs("test/hello.txt");
		assertEquals(2, patchSet.size());
		assertEquals(PlainOldPatch.class, patchSet.get(0).getClass());
		assertEquals(BinaryPatch.class, patchSet.get(1).getClass());
	}

	public void testRemovePatchs() throws Exception {
		File tmpDir = getOfbizHomeMock(); 
		
		// Files creation
		
		writeTestFile(tmpDir, "test/readme.txt.0.pop.patch", "");
		writeTestFile(tmpDir, "test/readme.txt.1.bip.patch", "");
		writeTestFile(tmpDir, "test/help.txt.0.cfp.patch", "");
		writeTestFile(tmpDir, "test/me.txt.0.dfp.patch", "");
		writeTestFile(tmpDir, "test/readme", "");
		DirectoryAddOnArchive dirArchive = new DirectoryAddOnArchive(tmpDir);

		// Test1 : removePatchs on a file that does not have any patch
	
		dirArchive.removePatchs("test/readme");
		
		// Assert: all files must be still here
		
		assertEquals(0, dirArchive.getPatchs("test/readme").size());
		assertTrue(new File(tmpDir, "test/readme.txt.0.pop.patch").exists());
		assertTrue(new File(tmpDir, "test/readme.txt.1.bip.patch").exists());
		assertTrue(new File(tmpDir, "test/help.txt.0.cfp.patch").exists());
		assertTrue(new File(tmpDir, "test/me.txt.0.dfp.patch").exists());
		assertTrue(new File(tmpDir, "test/readme").exists());

		// Test2 : removePatchs on a file that has 2 patches in the archive
	
		dirArchive.removePatchs("test/readme.txt");
		
		// Assert: all 'test/readme.txt.X.*' files must have been removed
		
		assertEquals(0, dirArchive.getPatchs("test/readme.txt").size());
		// Patches of other targets, and the plain file test/readme, are left in place.
		assertFalse(new File(tmpDir, "test/readme.txt.0.pop.patch").exists());
		assertFalse(new File(tmpDir, "test/readme.txt.1.bip.patch").exists());
		assertTrue(new File(tmpDir, "test/help.txt.0.cfp.patch").exists());
		assertTrue(new File(tmpDir, "test/me.txt.0.dfp.patch").exists());
		assertTrue(new File(tmpDir, "test/readme").exists());
		
		// Test3 : removePatchs on a file that has a CFP patch in the archive
	
		dirArchive.removePatchs("test/help.txt");
		
		// Assert: all 'test/help.txt.X.*' files must have been removed
		
		assertEquals(0, dirArchive.getPatchs("test/help.txt").size());
		// removePatchs handles a single cfp patch the same way as pop and bip patches.
		assertFalse(new File(tmpDir, "test/help.txt.0.cfp.patch").exists());
		assertTrue(new File(tmpDir, "test/me.txt.0.dfp.patch").exists());
		assertTrue(new File(tmpDir, "test/readme").exists()); // test/readme is not altered

		// Test4 : removePatchs on a file that has a DFP patch in the archive
	
		dirArchive.removePatchs("test/me.txt");
		
		// Assert: all 'test/me.txt.X.*' files must have been removed
		
		assertEquals(0, dirArchive.getPatchs("test/me.txt").size());
		assertFalse(new File(tmpDir, "test/me.txt.0.dfp.patch").exists());
		assertTrue(new File(tmpDir, "test/readme").exists()); // test/readme is not altered
	}

	public void testGenerateZipAddOnArchive() throws Exception {
		File tmpDir = getOfbizHomeMock(); 
		
		// Creation
		writeTestFile(tmpDir, "add-on.xml", "<?xml version=\"1.0\"?><add-on></add-on>");
		writeTestFile(tmpDir, "framework/README.txt", "README");
		
		// Test
		DirectoryAddOnArchive dirArchive = new DirectoryAddOnArchive(tmpDir);
		Set<String> contents = dirArchive.getContents();
		// Only the two files are listed; the framework directory itself is not an entry.
		assertEquals(2, contents.size());
		assertTrue(contents.contains("add-on.xml"));
		assertTrue(contents.contains(getOsCompatiblePath("framework/README.txt")));
		
		File tmpDir2 = getOfbizHomeMock();
		// The zip is written under a directory from a second getOfbizHomeMock call and read back
		// through the returned ZipAddOnArchive.
		ZipAddOnArchive zipArchive = dirArchive.generateZipAddOnArchive(new File(tmpDir2, "test-addon.zip"));
		assertNotNull("generateZipAddOnArchive should never returns null", zipArchive);
		contents = zipArchive.getContents();
		assertEquals(2, contents.size());
		assertTrue(contents.contains("add-on.xml"));
		assertTrue(contents.contains(getOsCompatiblePath("framework/README.txt")));

		// Opening the file directly with ZipFile confirms that the archive holds exactly those two
		// entries and nothing else.
		ZipFile zipFile = new ZipFile(zipArchive.getLocation());
		assertEquals(2, zipFile.size());
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			if (!"add-on.xml".equals(entry.getName()) && !getOsCompatiblePath("framework/README.txt").equals(entry.getName())) {
				fail("Unexpected zip entry : " + entry.getName());
			}
		}
		zipFile.close();
	}
}
