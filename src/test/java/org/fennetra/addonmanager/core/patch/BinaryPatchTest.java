/*
 * Tests for BinaryPatch. They check its type id, and that apply overwrites a target and returns a
 * single BinaryPatch revert that restores the earlier content. They also check that apply throws
 * PatchException when the target does not exist.
 */
package org.fennetra.addonmanager.core.patch;

import java.io.File;
import java.util.List;

import org.fennetra.addonmanager.core.AddOnManagerTestCase;

public class BinaryPatchTest extends AddOnManagerTestCase {

    public void testGetPatchTypeId() {
        File testBinaryPatchFile = new File(getOfbizHomeMock(), "test-binary.patch");
        writeTestFile(testBinaryPatchFile, "patch content");
        
        BinaryPatchFactory factory = new BinaryPatchFactory();
        BinaryPatch binaryPatch = new BinaryPatch(factory, testBinaryPatchFile);
        assertEquals(BinaryPatch.PATCH_TYPE_ID, binaryPatch.getPatchTypeId());
    }
    
    public void testApply() {
        
        File testBinaryPatchFile = new File(getOfbizHomeMock(), "test-binary.patch");
        writeTestFile(testBinaryPatchFile, "new file content\r\n");
        
        BinaryPatchFactory factory = new BinaryPatchFactory();
        BinaryPatch binaryPatch = new BinaryPatch(factory, testBinaryPatchFile);
        
        File testFile = new File(getOfbizHomeMock(), "test-file.bin");
        writeTestFile(testFile, "old file content");
        
        // The revert patch snapshots "old file content" before the target is overwritten, which is
        // why applying it later restores that text.
        List<Patch> revertPatchSet = binaryPatch.apply("test-file.bin", testFile);
        
        assertEquals("new file content\r\n", readTestFile(testFile));
        assertEquals(1, revertPatchSet.size());
        
        Patch revertPatch = revertPatchSet.get(0);
        assertTrue(revertPatch instanceof BinaryPatch);
        
        binaryPatch = (BinaryPatch)revertPatch;
        binaryPatch.apply("test-file.bin", testFile);
        
        assertEquals("old file content", readTestFile(testFile));
        
        try {
            // The reused revert patch is applied to a path that was never written, so apply's
            // isFile check throws before anything is written.
            binaryPatch.apply(
            		"test-binary2.patch", 
            		new File(getOfbizHomeMock(), "test-binary2.patch")
            );
            fail("A PatchException should have been throwed due to missing file to patch");
        } catch (PatchException ex) {
        }
        
    }
}
