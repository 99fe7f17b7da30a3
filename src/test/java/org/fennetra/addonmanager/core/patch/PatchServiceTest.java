/*
 * Checks how PatchService chooses a kind of patch. A missing old file yields a CreateFilePatch, a
 * missing new file a DeleteFilePatch, and both missing an IllegalStateException. Binary and text
 * content yield a BinaryPatch or a PlainOldPatch, and parsePatch maps type ids to classes. The DOM
 * tests record changes to small services XML files with DomPatchFactory enabled, apply them and
 * compare the result with the target file.
 */
package org.fennetra.addonmanager.core.patch;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.AddOnManagerTestCase;

public class PatchServiceTest extends AddOnManagerTestCase {

	public void testGeneratePatchesWithNullOldFile() {
		PatchService patchService = new PatchService();
		
		// Create a new text file
		File testFile = new File(getOfbizHomeMock(), "test-file.txt");
		writeTestFile(testFile, "Hello World !");
		
		List<Patch> patchSet = patchService.generatePatchs(null, testFile);
		assertEquals(1, patchSet.size());
		assertTrue(patchSet.get(0) instanceof CreateFilePatch);
	}
	
	public void testGeneratePatchesWithNullNewFile() {
		PatchService patchService = new PatchService();
		
		// create a new text file
		File testFile = new File(getOfbizHomeMock(), "test-file.txt");
		writeTestFile(testFile, "Hello World !");
		
		List<Patch> patchSet = patchService.generatePatchs(testFile, null);
		assertEquals(1, patchSet.size());
		assertTrue(patchSet.get(0) instanceof DeleteFilePatch);
	}
	
	public void testGeneratePatchesWithNullOldFileAndNullNewFile() {
		PatchService patchService = new PatchService();
		
		try {
			patchService.generatePatchs(null, null);
			fail("An IllegalStateException should have been throwed due to null old file and null new file");
		} catch (IllegalStateException e) {
			// nothing to do
		}
	}
	
	public void testGeneratePatchesWithBinaryFile() {
		PatchService patchService = new PatchService();
		
		// Create an empty file
		File testOldFile = new File(getOfbizHomeMock(), "test-file1.txt");
		// The control characters make these files binary content, and the test expects a single
		// BinaryPatch for them.
		writeTestFile(testOldFile, "\0\1\2\3");
		
		File testNewFile = new File(getOfbizHomeMock(), "test-file2.txt");
		writeTestFile(testNewFile, "\0\1\2\4");
		
		List<Patch> patchSet = patchService.generatePatchs(testOldFile, testNewFile);
		assertEquals(1, patchSet.size());
		assertTrue(patchSet.get(0) instanceof BinaryPatch);
	}
	
	public void testGeneratePatchesWithTextFile() {
		PatchService patchService = new PatchService();
		
		// Create two text files
		File testOldFile = new File(getOfbizHomeMock(), "test-file1.txt");
		writeTestFile(testOldFile, "Hello World !");
		
		File testNewFile = new File(getOfbizHomeMock(), "test-file2.txt");
		// The two files differ by one character, so a single PlainOldPatch is expected.
		writeTestFile(testNewFile, "Hello World !!");
		
		List<Patch> patchSet = patchService.generatePatchs(testOldFile, testNewFile);
		assertEquals(1, patchSet.size());
		assertTrue(patchSet.get(0) instanceof PlainOldPatch);
	}
	
	public void testParsePatch() {
		PatchService patchService = new PatchService();
		
		byte[] data = new byte[0];
		// Empty input is enough for every known id, while the unknown id 'aaa' must fail with an
		// AddOnManagerException.
		Patch patch = patchService.parsePatch("pop", new ByteArrayInputStream(data));
		assertTrue(patch instanceof PlainOldPatch);
		
		patch = patchService.parsePatch("bip", new ByteArrayInputStream(data));
		assertTrue(patch instanceof BinaryPatch);
		
		patch = patchService.parsePatch("cfp", new ByteArrayInputStream(data));
		assertTrue(patch instanceof CreateFilePatch);
		
		patch = patchService.parsePatch("dfp", new ByteArrayInputStream(data));
		assertTrue(patch instanceof DeleteFilePatch);
		
		try {
			patchService.parsePatch("aaa", new ByteArrayInputStream(data));
			fail("An AddOnManagerException should have been throwed due to unsupported patch type");
		} catch (AddOnManagerException e) {
			//nothing to do
		}
	}
	
	/**
	 * Records the change of a services file as DOM patches, applies them to the old file and
	 * checks that it became the new one.
	 */
	private List<Patch> applyDomPatchs(String oldServices, String newServices) {
		File oldFile = new File(getOfbizHomeMock(), "old.xml");
		File newFile = new File(getOfbizHomeMock(), "new.xml");
		writeTestFile(oldFile, "<?xml version=\"1.0\"?>\n<services>\n" + oldServices + "</services>\n");
		writeTestFile(newFile, "<?xml version=\"1.0\"?>\n<services>\n" + newServices + "</services>\n");
		// PatchService(true) registers DomPatchFactory first, so it is asked before the plain and
		// binary factories. The no-argument constructor leaves it out.
		List<Patch> patchSet = new PatchService(true).generatePatchs(oldFile, newFile);
		for (Patch patch : patchSet) {
			// The revert patches returned by apply are not needed here; only the patched old file
			// is compared.
			patch.apply("old.xml", oldFile);
		}
		assertEquals(readTestFile(newFile), readTestFile(oldFile));
		return patchSet;
	}

	public void testDomPatchLeavesAttributeLinesOfAnIdElementToTheDomPatch() {
		// A service element spread over three lines whose location value changes from x to z. The
		// whole change must come out as one DomPatch rather than as line patches.
		String service = "    <service name=\"a\" engine=\"java\"\n        location=\"%s\"\n        invoke=\"y\"/>\n";
		List<Patch> patchSet = applyDomPatchs(String.format(service, "x"), String.format(service, "z"));
		assertEquals(1, patchSet.size());
		assertTrue(patchSet.get(0) instanceof DomPatch);
	}

	public void testDomPatchKeepsBlankLinesAfterAChangedElement() {
		String b = "    <service name=\"b\"/>\n";
		// Two blank lines after the changed element are removed in the first call and added in the
		// second, and both must round-trip.
		applyDomPatchs("    <service name=\"a\" engine=\"java\"/>\n\n\n" + b, "    <service name=\"a\" engine=\"groovy\"/>\n" + b);
		applyDomPatchs("    <service name=\"a\" engine=\"java\"/>\n" + b, "    <service name=\"a\" engine=\"groovy\"/>\n\n\n" + b);
	}

	public void testDomPatchEscapesAttributeValues() {
		// Entity-escaped attribute values must come out escaped the same way after patching.
		applyDomPatchs("    <service name=\"a&amp;b\" engine=\"java\"/>\n", "    <service name=\"a&amp;b\" engine=\"x &lt; &quot;y&quot;\"/>\n");
	}
	
}
