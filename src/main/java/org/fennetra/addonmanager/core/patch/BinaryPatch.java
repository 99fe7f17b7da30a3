/*
 * Patch that replaces a file's whole content with a stored copy of bytes. Each constructor copies
 * its source into a private temporary file, so later changes to the source do not affect the
 * patch. getPatchStream opens that copy again on each call. apply first snapshots the target into
 * a new BinaryPatch, which it returns as the revert patch, and then overwrites the target from the
 * patch stream. Applying the returned patch therefore restores the earlier bytes.
 */
package org.fennetra.addonmanager.core.patch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.AddOnManagerException;

public class BinaryPatch extends AbstractPatch {
    
    public static final Log logger = LogFactory.getLog("addonmanager.patch");
    
    /**
     * Returned by getPatchTypeId, and the only id that BinaryPatchFactory reports as supported.
     */
    public static final String PATCH_TYPE_ID = "bip";
    
    private File patchDataFile;
    
    public BinaryPatch(PatchFactory patchFactory, File file) {
        
        super(patchFactory);
        
        try {
            
            this.patchDataFile = duplicateFile(file);
            
        } catch (IOException ex) {
            throw new AddOnManagerException("Unable to duplicate file '%s'", file.getAbsolutePath(), ex);
        }
        
    }
    
    public BinaryPatch(PatchFactory patchFactory, InputStream in) {
        
        super(patchFactory);
        
        try {
            
            this.patchDataFile = copyStreamToTemporaryFile(in);
            AddOnManager.deleteOnExit(patchDataFile);
            
        } catch (IOException ex) {
            
            throw new AddOnManagerException("Unable to duplicate patch data", ex);
        }
        
    }
    
    @Override
    public List<Patch> apply(String path, File file) {
    	
        if (!file.isFile()) {
            throw new PatchException("Unable to patch file '%s'", file.getAbsolutePath());
        }
        
        // The revert snapshot must be taken before the target is opened for writing, because the
        // FileOutputStream below truncates it and the old content would be lost.
        List<Patch> revertPatchSet = new ArrayList<Patch>(1);
        revertPatchSet.add(new BinaryPatch(factory, file));
        
        InputStream in = null;
        FileOutputStream out = null;
        
        try {
            
            in = getPatchStream();
            
            out = new FileOutputStream(file, false);
            byte[] buffer = new byte[4096];
            int read = 0;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            
        } catch (Exception ex) {
            
            // out is closed here and then set to null so the finally block does not close it
            // again. The caught exception is not attached to the PatchException that is thrown.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex1) {
                }
            }
            out = null;
            
            throw new PatchException("An unexpected exception occured while applying patch to " +
                    "file '%s'", file.getAbsolutePath());
            
        } finally {
            
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex1) {
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex1) {
                }
            }
            
        }
        
        // "[P]" marks a patched file in the console output, alongside "[N]" for created files and
        // "[D]" for deleted ones.
        System.out.println("[P] "+path);
        
        return revertPatchSet;
    }

    @Override
    public String getPatchTypeId() {
        return PATCH_TYPE_ID;
    }

    @Override
    public InputStream getPatchStream() {
        try {
            return new FileInputStream(patchDataFile);
        } catch (FileNotFoundException ex) {
            throw new AddOnManagerException("Unable to access to patch data '%s'", patchDataFile, ex);
        }
    }

	@Override
	public byte[] getInternalRepresentation() {
		// Only this fixed label is returned; the patch bytes are not part of the representation.
		String representation = "Binary File Patch: ";
		return representation.getBytes();
	}
    
}
