/*
 * Tests for BinaryPatchFactory. They check the supported id set, that any file is accepted, that a
 * patch is generated and applied, that a patch survives a round trip through its byte stream, and
 * that identical files give an empty result. Fixture files sit under the directory returned by
 * getOfbizHomeMock and are written and read with the base test case's helpers.
 */
package org.fennetra.addonmanager.core.patch;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.Set;

import org.fennetra.addonmanager.core.AddOnManagerTestCase;
import org.fennetra.addonmanager.core.util.io.ToByteArrayStreamConsumer;

public class BinaryPatchFactoryTest extends AddOnManagerTestCase {
    
    public void testGetSupportedPatchTypeId() {
        BinaryPatchFactory factory = new BinaryPatchFactory();
        Set<String> supportedPatchTypeIds = factory.getSupportedPatchTypeId();
        assertEquals(1, supportedPatchTypeIds.size());
        String patchTypeId = supportedPatchTypeIds.iterator().next();
        assertEquals(BinaryPatch.PATCH_TYPE_ID, patchTypeId);
    }
    
    public void testIsFileTypeSupported() {
        
        File testFile = new File(getOfbizHomeMock(), "test-file.txt");
        writeTestFile(testFile, "");
        
        BinaryPatchFactory factory = new BinaryPatchFactory();
        // Passing null shows that isFileTypeSupported never looks at its argument.
        assertTrue("BinaryPatchFactory.isFileTypeSupported must always return true", 
                factory.isFileTypeSupported(null));
        assertTrue("BinaryPatchFactory.isFileTypeSupported must always return true", 
                factory.isFileTypeSupported(testFile));
        
    }
    
    public void testGeneratePatches() {
        
        File testOldFile = new File(getOfbizHomeMock(), "test-file.txt");
        writeTestFile(testOldFile, "old file content");
        File testNewFile = new File(getOfbizHomeMock(), "test-file.txt");
        writeTestFile(testNewFile, "new file content\r\n");
        
        BinaryPatchFactory factory = new BinaryPatchFactory();
        List<Patch> patchSet = factory.generatePatches(testOldFile, testNewFile);
        
        assertEquals(1, patchSet.size());
        
        Patch patch = patchSet.get(0);
        assertTrue(patch instanceof BinaryPatch);
        
        BinaryPatch binaryPatch = (BinaryPatch)patch;
        // Applying the patch overwrites the old file with the stored new bytes, which the next
        // assert reads back.
        binaryPatch.apply("test-file.txt", testOldFile);
        
        assertEquals("new file content\r\n", readTestFile(testOldFile));
    }
    
    public void testParsePatch() {
        
        File testOldFile = new File(getOfbizHomeMock(), "test-file.txt");
        writeTestFile(testOldFile, "old file content");
        File testNewFile = new File(getOfbizHomeMock(), "test-file.txt");
        writeTestFile(testNewFile, "new file content\r\n");
        
        BinaryPatchFactory factory = new BinaryPatchFactory();
        List<Patch> patchSet = factory.generatePatches(testOldFile, testNewFile);
        Patch patch = patchSet.get(0);
        
        // The patch content is drained into a byte array to stand for serialized patch data, then
        // parsed back under the "bip" id.
        ToByteArrayStreamConsumer consumer = new ToByteArrayStreamConsumer(patch.getPatchStream());
        consumer.run();
        
        // parsePatch copies the stream into its own temporary file, so the parsed patch no longer
        // depends on the first patch's data.
        patch = factory.parsePatch("bip", new ByteArrayInputStream(consumer.getByteArray()));
        assertTrue(patch instanceof BinaryPatch);
        
        BinaryPatch binaryPatch = (BinaryPatch)patch;
        binaryPatch.apply("test-file.txt", testOldFile);
        
        assertEquals("new file content\r\n", readTestFile(testOldFile));
    }
    
    public void testGeneratePatchesWithIdentificalFiles() {
        
        File testFile = new File(getOfbizHomeMock(), "test-file.txt");
        writeTestFile(testFile, "Hello World !");
        
        BinaryPatchFactory factory = new BinaryPatchFactory();
        // The same file on both sides gives equal hashes, so the list comes back empty.
        List<Patch> patchSet = factory.generatePatches(testFile, testFile);
        
        assertEquals(0, patchSet.size());
    }
    
}
