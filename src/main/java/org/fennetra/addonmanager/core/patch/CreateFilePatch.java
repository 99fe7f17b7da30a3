/*
 * Patch that creates a file that must not exist yet and fills it with stored content. As in
 * BinaryPatch, each constructor copies its source into a temporary file, and getPatchStream opens
 * that file again on each call. apply refuses an existing target, creates any missing parent
 * directories, writes the content and removes the partial file if writing fails. It returns a
 * DeleteFilePatch as its revert. getInternalRepresentation reads the stored content back as text.
 */
package org.fennetra.addonmanager.core.patch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.AddOnManagerException;

public class CreateFilePatch extends AbstractPatch {
    
    public static final Log logger = LogFactory.getLog("addonmanager.patch");
    
    public static final String PATCH_TYPE_ID = "cfp";
    
    private File patchDataFile;

    public CreateFilePatch(PatchFactory patchFactory, File file) {
        
        super(patchFactory);
        
        try {
            
            this.patchDataFile = duplicateFile(file);
            
        } catch (IOException ex) {
            throw new AddOnManagerException("Unable to duplicate file '%s'", file.getAbsolutePath(), ex);
        }
    }

    /**
     * The stream is read to its end here but not closed, so closing it stays with the caller.
     */
    public CreateFilePatch(PatchFactory patchFactory, InputStream in) {
        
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
        
        // Only a missing target is accepted, so this patch never overwrites anything.
        // CreateFilePatchTest relies on this check throwing PatchException.
        if (file.exists()) {
            throw new PatchException("Unable to create file '%s'", file.getAbsolutePath());
        }
        
        // Parent directories are created so that a file in a new subfolder can be written. mkdirs
        // returns false when they already exist, and that result is ignored.
        file.getParentFile().mkdirs();
        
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
            
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex1) {
                }
            }
            out = null;
            // The partial file is deleted so that a retried apply does not fail the exists check
            // above.
            file.delete();
            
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
        
        System.out.println("[N] "+path);
        // The revert is built only after the write has succeeded. The DeleteFilePatch holds no
        // data and deletes whichever file it is later applied to.
        List<Patch> revertPatchSet = new ArrayList<Patch>(1);
        revertPatchSet.add(new DeleteFilePatch(factory));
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
        // The content is read through a FileReader, which decodes with the platform default
        // charset, and getBytes encodes it again with that same default. Read errors are
        // swallowed, so the result holds whatever was read before the failure, possibly nothing.
        InputStream in = null;
        StringBuilder sb = new StringBuilder();
        FileReader fr = null;
        
        try {
            
            in = getPatchStream();
            char[] buffer = new char[4096];
            int read = 0;
            fr = new FileReader(patchDataFile);
            
            while ((read = fr.read(buffer)) != -1) {
                
                sb.append(buffer, 0, read);
            }
            
        } catch (Exception ex) {
            
            if (fr != null) {
                
                try {
                    
                    fr.close();
                    
                } catch (Exception ex1) {
                }
            }
            
        } finally {
            
            if (fr != null) {
                
                try {
                    
                    fr.close();
                    
                } catch (Exception ex) {
                }
            }
            
            if (in != null) {
                
                try {
                    
                    in.close();
                    
                } catch (Exception ex) {
                }
            }
            
        }
        
        return sb.toString().getBytes();
	}


}
