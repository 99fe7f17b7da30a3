/*
 * Exercises PlainOldPatchFactory from end to end: text detection, diff-based patch generation,
 * reloading a patch from its bytes, and applying patches through PlainOldPatch. Each generation
 * test needs a diff program reachable from the process, because the factory runs it externally.
 * Test files are written under the mock home directory from AddOnManagerTestCase, and each test
 * rewrites its files before use. Applying a patch returns the reverse patches, which several tests
 * check by count or by exact text.
 */
package org.fennetra.addonmanager.core.patch;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Formatter;
import java.util.List;
import java.util.Set;

import org.fennetra.addonmanager.core.AddOnManagerTestCase;
import org.fennetra.addonmanager.core.util.io.ToByteArrayStreamConsumer;

public class PlainOldPatchFactoryTest extends AddOnManagerTestCase {

    public void testGetSupportedPatchTypeId() {
        PlainOldPatchFactory factory = new PlainOldPatchFactory();
        Set<String> supportedPatchTypeIds = factory.getSupportedPatchTypeId();
        // The set must hold exactly one id, so a factory that answered for more types would fail
        // here.
        assertEquals(1, supportedPatchTypeIds.size());
        String patchTypeId = supportedPatchTypeIds.iterator().next();
        assertEquals("pop", patchTypeId);
    }

    public void testIsFileTypeSupported() {
        File testFile = new File(getOfbizHomeMock(), "test-file.txt");
        PlainOldPatchFactory factory = new PlainOldPatchFactory();

        // A null file makes the FileInputStream constructor throw, and the factory's catch-all
        // turns that into false rather than an exception.
        assertFalse(factory.isFileTypeSupported(null));

        // For an empty file read returns -1, so the NUL scan loop never runs and the result is
        // true.
        writeTestFile(testFile, "");
        assertTrue(
            "PlainOldPatchFactory.isFileTypeSupported must always return true for empty text file",
            factory.isFileTypeSupported(testFile)
        );

        // Carriage return, newline and tab are all non-zero bytes, so only a NUL byte marks a file
        // as binary.
        writeTestFile(testFile, "<?xml version=\"1.0\"?>\r\n\t");
        assertTrue(
            "PlainOldPatchFactory.isFileTypeSupported must always return true for text file",
            factory.isFileTypeSupported(testFile)
        );

        writeTestFile(testFile, "\r\n\t\0zae");
        assertFalse(
            "PlainOldPatchFactory.isFileTypeSupported must always return false for binary file",
            factory.isFileTypeSupported(testFile)
        );
    }

    public void testGeneratePatches() throws Exception {
        PlainOldPatchFactory patchFactory = new PlainOldPatchFactory();
        File ofbizHome = getOfbizHomeMock();
        File oldFile = new File(ofbizHome, "TestOldFile");
        File newFile = new File(ofbizHome, "TestNewFile");
        // Both files are a single line with no trailing newline, so diff exits with 1 and emits
        // the no-newline markers expected below.
        writeTestFile(oldFile, "Ofbiz");
        writeTestFile(newFile, "Fennetra");
        List<Patch> patchSet = patchFactory.generatePatches(oldFile, newFile);
        assertEquals(1, patchSet.size());
        PlainOldPatch patch = (PlainOldPatch)patchSet.get(0);
        String patchInternalRepresentation = new String(patch.getInternalRepresentation());
        System.out.println(patchInternalRepresentation);
        Formatter formatter = new Formatter();
        // The hunk header is the first expected line because the factory drops everything before
        // the first "@@"; %n ends each expected line with the platform separator.
        formatter.format("@@ -1 +1 @@%n");
        formatter.format("-Ofbiz%n");
        formatter.format("\\ No newline at end of file%n");
        formatter.format("+Fennetra%n");
        formatter.format("\\ No newline at end of file%n");
        assertEquals(formatter.toString(), patchInternalRepresentation);

        // apply patch
        File fileToPatch = new File(ofbizHome, "FileToPatch");
        writeTestFile(fileToPatch, "Ofbiz");
        // Apply returns the reverse patch, whose removed and added lines must be swapped, as the
        // assertions below check.
        List<Patch> reversePatchSet = patch.apply("FileToPatch", fileToPatch);
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileToPatch)));
        assertEquals("Fennetra", reader.readLine());
        reader.close();

        // check reverse patch
        assertEquals(1, reversePatchSet.size());
        patch = (PlainOldPatch)reversePatchSet.get(0);
        patchInternalRepresentation = new String(patch.getInternalRepresentation());
        System.out.println(patchInternalRepresentation);
        formatter = new Formatter();
        formatter.format("@@ -1 +1 @@%n");
        formatter.format("-Fennetra%n");
        formatter.format("\\ No newline at end of file%n");
        formatter.format("+Ofbiz%n");
        formatter.format("\\ No newline at end of file%n");
        assertEquals(formatter.toString(), patchInternalRepresentation);

        // patch files not changed
        patchSet = patchFactory.generatePatches(oldFile, oldFile);
        // Comparing a file with itself makes diff exit with 0, which the factory maps to an empty
        // list.
        assertEquals(0, patchSet.size());
    }

    public void testParsePatch() {
        File testOldFile = new File(getOfbizHomeMock(), "test-file.txt");
        writeTestFile(testOldFile, "old file content");
        File testNewFile = new File(getOfbizHomeMock(), "test-file2.txt");
        writeTestFile(testNewFile, "new file content\r\n");
        PlainOldPatchFactory factory = new PlainOldPatchFactory();
        List<Patch> patchSet = factory.generatePatches(testOldFile, testNewFile);

        // get back patch stream
        Patch patch = patchSet.get(0);
        // Reading the patch stream fully yields the serialized bytes that are handed back to
        // parsePatch.
        ToByteArrayStreamConsumer consumer = new ToByteArrayStreamConsumer(patch.getPatchStream());
        consumer.run();

        // reload patch
        patch = factory.parsePatch("pop", new ByteArrayInputStream(consumer.getByteArray()));
        // The result is a PlainOldPatch because parsePatch ignores the type id and wraps every
        // byte it read.
        assertTrue(patch instanceof PlainOldPatch);
        PlainOldPatch plainOldPatch = (PlainOldPatch)patch;
        plainOldPatch.apply("test-file.txt", testOldFile);

        // The new content ends with CRLF, so this checks that line endings survive generation,
        // reparsing and applying.
        assertEquals("new file content\r\n", readTestFile(testOldFile));
    }

    public void testGeneratePatchesWithIdentificalFiles() {
        File testFile = new File(getOfbizHomeMock(), "test-file.txt");
        writeTestFile(testFile, "Hello World !");

        PlainOldPatchFactory factory = new PlainOldPatchFactory();
        List<Patch> patchSet = factory.generatePatches(testFile, testFile);
        assertEquals(0, patchSet.size());
    }

    /**
     * The hunk is built for the original layout, then five blank lines are prepended to the
     * target, so apply must find the hunk at a shifted position and still return one reverse
     * patch.
     */
    public void testApplyWithLineShift() {
        File testOldFile = new File(getOfbizHomeMock(), "test-file1.txt");
        writeTestFile(testOldFile, new Formatter()
            .format("A%nB%nC%nD%nE%nF%nG%nH%nI%nJ%nK%n")
            .toString());
        File testNewFile = new File(getOfbizHomeMock(), "test-file2.txt");
        writeTestFile(testNewFile, new Formatter()
            .format("A%nB%nC%nD%nE%n1%nG%nH%nI%nJ%nK%n")
            .toString());

        // generate patch
        PlainOldPatchFactory factory = new PlainOldPatchFactory();
        List<Patch> patchSet = factory.generatePatches(testOldFile, testNewFile);
        assertEquals(1, patchSet.size());
        PlainOldPatch patch = (PlainOldPatch)patchSet.get(0);

        // change patched file
        writeTestFile(testOldFile, new Formatter()
            .format("%n%n%n%n%nA%nB%nC%nD%nE%nF%nG%nH%nI%nJ%nK%n")
            .toString());

        // apply patch
        patchSet = patch.apply("test-file1.txt", testOldFile);

        // check reverse patch
        assertEquals(1, patchSet.size());
    }

    public void testApplyWithConflictChanges() {
        File testOldFile = new File(getOfbizHomeMock(), "test-file1.txt");
        writeTestFile(testOldFile, new Formatter()
            .format("A%nB%nC%nD%nE%nF%nG%nH%nI%nJ%nK%n")
            .toString());
        File testNewFile = new File(getOfbizHomeMock(), "test-file2.txt");
        writeTestFile(testNewFile, new Formatter()
            .format("A%nB%nC%nD%nE%n1%nG%nH%nI%nJ%nK%n")
            .toString());

        // generate patch
        PlainOldPatchFactory factory = new PlainOldPatchFactory();
        List<Patch> patchSet = factory.generatePatches(testOldFile, testNewFile);
        assertEquals(1, patchSet.size());
        PlainOldPatch patch = (PlainOldPatch)patchSet.get(0);

        // change patched file
        writeTestFile(testOldFile, new Formatter()
            .format("A%nB%nC%nD%n2%nF%nG%nH%nI%nJ%nK%n")
            .toString());

        // apply patch
        try {
            // E, the fifth line, was changed to 2 inside the hunk's context, so the context no
            // longer matches and apply is expected to throw PatchException.
            patch.apply("test-file1.txt", testOldFile);
            fail("Patch should have failed because conflict changes have been introduced in file to patch");
        } catch (PatchException e) {
            // OK
        }
    }

}
