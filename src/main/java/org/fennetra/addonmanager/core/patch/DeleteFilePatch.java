/*
 * Patch that deletes an existing regular file. It carries no data of its own, so getPatchStream
 * yields an empty stream. apply snapshots the file into a CreateFilePatch before deleting it and
 * returns that patch as the revert, so the file can be recreated with the same content.
 */
package org.fennetra.addonmanager.core.patch;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeleteFilePatch extends AbstractPatch {
    
    public static final Log logger = LogFactory.getLog("addonmanager.patch");
    
    public static final String PATCH_TYPE_ID = "dfp";
    
    public DeleteFilePatch(PatchFactory patchFactory) {
        super(patchFactory);
    }
    
    @Override
    public List<Patch> apply(String path, File file) {
        
        if (!file.isFile()) {
            throw new PatchException("Unable to patch file '%s'", file.getAbsolutePath());
        }
        
        // The snapshot must be taken before delete; otherwise the content needed to recreate the
        // file would already be gone.
        List<Patch> revertPatchSet = new ArrayList<Patch>(1);
        revertPatchSet.add(new CreateFilePatch(factory, file));
        
        if (!file.delete()) {
            throw new PatchException("Unable to delete file '%s'", file.getAbsolutePath());
        }
        
        // "[D]" marks a deleted file in the console output.
        System.out.println("[D] "+path);
        
        return revertPatchSet;
    }

    @Override
    public InputStream getPatchStream() {
        return new ByteArrayInputStream(new byte[0]);
    }

    @Override
    public String getPatchTypeId() {
        return PATCH_TYPE_ID;
    }

    @Override
    public byte[] getInternalRepresentation() {
        String representation = "Delete File Patch : ";
        return representation.getBytes();
    }

}
