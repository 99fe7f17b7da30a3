/*
 * Base class for patches that keeps the factory which built a patch and offers static helpers to
 * copy a file or stream into a temporary file. duplicateFile goes through copyFile, and
 * copyStreamToTemporaryFile calls copyStreamToFile directly, which does the actual byte copy in
 * 4096-byte chunks. Both temporary-file helpers register the new file with
 * AddOnManager.deleteOnExit and delete it themselves if the copy throws. A caller therefore gets
 * back either a fully written file or the IOException.
 */
package org.fennetra.addonmanager.core.patch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.fennetra.addonmanager.core.AddOnManager;

public abstract class AbstractPatch implements Patch {

    /**
     * Subclasses pass this factory on to the revert patches they build in apply, so a revert patch
     * is tied to the same factory as the patch that produced it.
     */
    protected PatchFactory factory;

    public AbstractPatch(PatchFactory factory) {
        this.factory = factory;
    }

    /**
     * Duplicates the specified file into a temporary one. 
     * Deletion of the invalid temporary file (i.e. partially filed !) 
     * is performed before this method throws an exception.
     * @param f the file to duplicate.
     * @return the new file.
     * @throws IOException 
     */
    public static final File duplicateFile(File f) throws IOException {
        
        // The suffix is used as given, with no dot, so temporary names end in "adm" rather than
        // ".adm".
        File tmpFile = File.createTempFile("patch", "adm");
        AddOnManager.deleteOnExit(tmpFile);
        
        // success stays false if copyFile throws, so the finally block removes the half-written
        // temporary file before the exception propagates. Errors from delete are swallowed so that
        // the original IOException is the one the caller sees.
        boolean success = false;
        try {
            copyFile(f, tmpFile);
            success = true;
        } finally {
            if (!success) {
                try {
                    tmpFile.delete();
                } catch (Exception ex) {
                }
            }
        }
        
        return tmpFile;
    }

    public static final void copyFile(File srcFile, File destFile) throws IOException {

        FileInputStream in = null;
        
        try {
            
            in = new FileInputStream(srcFile);
            copyStreamToFile(in, destFile);
            
        } finally {
            
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
            
        }

    }
    
    public static final File copyStreamToTemporaryFile(InputStream in) throws IOException {
        
        File tmpFile = File.createTempFile("patch", ".adm");
        AddOnManager.deleteOnExit(tmpFile);
        
        boolean success = false;
        try {
        
            copyStreamToFile(in, tmpFile);
            success = true;
            
        } finally {
            
            if (!success) {
                try {
                    tmpFile.delete();
                } catch (Exception ex) {
                }
            }
        }
        
        return tmpFile;
    }

    public static final void copyStreamToFile(InputStream in, File destFile) throws IOException {
        
        FileOutputStream out = null;
            
        try {
            
            // Passing false truncates an existing destination instead of appending to it.
            out = new FileOutputStream(destFile, false);

            byte[] buffer = new byte[4096];
            int read = 0;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            
            // Closing inside the try lets a failure while flushing surface as an IOException. The
            // second close in finally then has no effect on an already closed FileOutputStream.
            out.close();
                
        } finally {
            
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                }
            }
        }

    }
    
}
