/*
 * Factory for BinaryPatch. It accepts every file and produces at most one patch, a full copy of
 * the new file, and only when the two files' hashes from Repository.computeHash differ. The
 * overloads that take nb or isRevert ignore those extra arguments and give the same result as the
 * two-file form.
 */
package org.fennetra.addonmanager.core.patch;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.fennetra.addonmanager.core.Repository;

public class BinaryPatchFactory implements PatchFactory {

    @Override
    public Set<String> getSupportedPatchTypeId() {
        // A new LinkedHashSet is built on each call and holds only the binary patch id.
        Set<String> supportedPatchTypeIds = new LinkedHashSet<String>();
        supportedPatchTypeIds.add(BinaryPatch.PATCH_TYPE_ID);
        return supportedPatchTypeIds;
    }

    @Override
    public boolean isFileTypeSupported(File file) {
        return true;
    }

    @Override
    public List<Patch> generatePatches(File oldFile, File newFile) {
        
        List<Patch> patchSet = new ArrayList<Patch>(1);
        
        String oldFileHash = Repository.computeHash(oldFile);
        String newFileHash = Repository.computeHash(newFile);
        
        // Equal hashes leave the list empty, so identical files give no patch; passing the same
        // file as both arguments returns a list of size 0.
        if (!oldFileHash.equals(newFileHash)) {
            patchSet.add(new BinaryPatch(this, newFile));
        }
        
        return patchSet;
    }

    @Override
    public Patch parsePatch(String patchTypeId, InputStream in) {
        return new BinaryPatch(this, in);
    }

	@Override
	public List<Patch> generatePatches(File oldFile, File newFile, String nb) {
        List<Patch> patchSet = new ArrayList<Patch>(1);
        
        String oldFileHash = Repository.computeHash(oldFile);
        String newFileHash = Repository.computeHash(newFile);
        
        if (!oldFileHash.equals(newFileHash)) {
            patchSet.add(new BinaryPatch(this, newFile));
        }
        
        return patchSet;
	}

    @Override
    public List<Patch> generatePatches(File oldFile, File newFile, boolean isRevert) {
        return generatePatches(oldFile, newFile);
    }

	@Override
	public List<Patch> generatePatches(File oldFile, File newFile, String nb, boolean isRevert) {
        return generatePatches(oldFile, newFile, nb);
	}
    
}
