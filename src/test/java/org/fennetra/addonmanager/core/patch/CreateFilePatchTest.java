/*
 * Tests for CreateFilePatch built from in-memory streams with a null factory. apply must reject an
 * existing file, must write the content and return exactly one DeleteFilePatch, and the type id
 * must equal PATCH_TYPE_ID.
 */
package org.fennetra.addonmanager.core.patch;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import org.fennetra.addonmanager.core.AddOnManagerTestCase;

public class CreateFilePatchTest extends AddOnManagerTestCase {
    
    public void testApplyOnExistingFile() {
        
        File tmpDir = getOfbizHomeMock();
        
        writeTestFile(tmpDir, "test.txt", "test");
        // A null factory is enough here, because apply only passes the factory on to the revert
        // patch.
        CreateFilePatch patch = new CreateFilePatch(null, new ByteArrayInputStream(new byte[0]));
        
        try {
            
            patch.apply("test.txt",new File(tmpDir, "test.txt"));
            fail("An PatchException should have been throwed due to existing file");
            
        } catch (PatchException ex) {
            // OK !
        }
    }

    public void testApply() {
        
        // The stream is copied into the patch's temporary file at construction, and apply reads
        // "test" back from that file.
        CreateFilePatch patch = new CreateFilePatch(null, new ByteArrayInputStream("test".getBytes()));
        File tmpDir = getOfbizHomeMock();
        
        List<Patch> revertPatchSet = patch.apply("test.txt",new File(tmpDir, "test.txt"));
        
        assertEquals("test", readTestFile(new File(tmpDir, "test.txt")));
        assertNotNull(revertPatchSet);
        assertEquals(1, revertPatchSet.size());
        assertEquals(DeleteFilePatch.class, revertPatchSet.get(0).getClass());
    }
    
    public void testGetPatchTypeId() {
        
        CreateFilePatch patch = new CreateFilePatch(null, new ByteArrayInputStream(new byte[0]));
        assertEquals(CreateFilePatch.PATCH_TYPE_ID, patch.getPatchTypeId());
    }


}
