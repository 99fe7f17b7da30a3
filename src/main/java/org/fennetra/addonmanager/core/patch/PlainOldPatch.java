/*
 * Holds a plain-text patch as raw hunk bytes and applies it with the external GNU patch program.
 * apply copies the target file and writes a patch file whose Index, --- and +++ lines name that
 * copy, followed by the stored bytes. It then runs patch on the copy in the copy's directory. On
 * success it builds revert patches through the owning factory before copying the result over the
 * target. getPatchStream and toString read the stored bytes directly, while
 * getInternalRepresentation hands out a copy.
 */
package org.fennetra.addonmanager.core.patch;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fennetra.addonmanager.core.AddOnManager;

public class PlainOldPatch extends AbstractPatch {

	public static final Log logger = LogFactory.getLog("addonmanager.patch");
	
	/**
	 * Patch type identifier for plain old patch
	 */
	public static final String PATCH_TYPE_ID = "pop";
	
	private byte[] data;
	
	public PlainOldPatch(PlainOldPatchFactory factory, byte[] data) {
		super(factory);
		this.data = data;
	}
	
	@Override
	public byte[] getInternalRepresentation() {
		// Returns a copy, so callers cannot change the stored patch bytes.
		return Arrays.copyOf(data, data.length);
	}

	/**
	 * Applies the patch to a copy of the file with the external patch program
	 * and returns the patches reverting the change.
	 */
	@Override
	public List<Patch> apply(String path, File fileToPatch) {
		File tmpFileToPatch = null;
		File tmpPatchFile = null;
		FileOutputStream patchStream = null;
		try {
			if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder("Duplicating file to patch '").append(fileToPatch.getAbsolutePath()).append("' ...").toString());
            }
			
			tmpFileToPatch = duplicateFile(fileToPatch);

            tmpPatchFile = File.createTempFile("patch", "");
            AddOnManager.deleteOnExit(tmpPatchFile);
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder("Creating patch file '").append(tmpPatchFile
            			.getAbsolutePath()).toString());
            }

            // First generate the patch file
			patchStream = new FileOutputStream(tmpPatchFile, false);
			Formatter header = new Formatter();
			// The three header lines use the copy's bare file name, which matches the name passed
			// to patch with -p0 from the copy's directory.
			header.format("Index: %s%n", tmpFileToPatch.getName());
			header.format("--- %s%n", tmpFileToPatch.getName());
			header.format("+++ %s%n", tmpFileToPatch.getName());
			
			patchStream.write(header.toString().getBytes());
			patchStream.write(data);
            patchStream.close();
            
            Process patchProcess = null;
            try {
                // On Windows a patch.bat script is launched instead of patch. The output is merged
                // with the error stream so that one reader drains both, and LC_ALL=C is set below.
                ProcessBuilder patchProcessBuilder = new ProcessBuilder("patch"+(AddOnManager.IS_WINDOWS_OS ? ".bat" : ""), 
                		"-p0", "--posix", tmpFileToPatch.getName(), tmpPatchFile.getAbsolutePath());
            	
                patchProcessBuilder.directory(tmpFileToPatch.getParentFile());
                patchProcessBuilder.redirectErrorStream(true);
                // Set LC_ALL for the patch process
                patchProcessBuilder.environment().put("LC_ALL", "C");

                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("Starting patch process '").append(patchProcessBuilder
                            .toString()).append("' ...").toString());
                }
                patchProcess = patchProcessBuilder.start();
            } catch (Exception ex) {
                throw new PatchException("Unable to launch GNU patch program : %s", ex.getMessage(), ex);
            }

            // Read the patch process output and log it
            if (logger.isDebugEnabled()) {
                logger.debug("Reading patch process output ...");
            }
            // The output is read to its end before waitFor, so the process cannot block on a full
            // output pipe. The lines are joined without separators for the debug log.
            BufferedReader reader = new BufferedReader(new InputStreamReader(patchProcess.getInputStream()));
            StringBuilder patchProcessOutput = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
            	patchProcessOutput.append(line);
            }
            reader.close();
            logger.debug(patchProcessOutput.toString());

            // get the patch process exit code and analyse it
            if (logger.isDebugEnabled()) {
                logger.debug("Reading patch process exit code ...");
            }
            // Starts at 2 so that an interrupted wait, which destroys the process, falls through
            // to the failure branch.
            int patchExitCode = 2;
            try {
                patchExitCode = patchProcess.waitFor();
            } catch (InterruptedException ex) {
                patchProcess.destroy();
            }
            switch (patchExitCode) {
            case 0:
            	// Revert patches are built before the copy step, while fileToPatch still holds the
            	// unpatched content, and they go from the patched copy back to the original.
            	List<Patch> revertPatchs = factory.generatePatches(tmpFileToPatch, fileToPatch);
            	copyFile(tmpFileToPatch, fileToPatch);
                System.out.println(new StringBuilder("[P] ").append(path).toString());
                return revertPatchs;
            default:
            	throw new PatchException(new StringBuilder("Patch failed for File: ").append(path).toString());
            }
		} catch (IOException ex) {
            throw new PatchException(new StringBuilder("An unexpected exception occured during patch for file: ")
                    .append(path).append("  message was %s").toString(), ex.getMessage(), ex);
		} finally {
            // Each cleanup step swallows its own exception, such as a null reference when
            // duplicateFile or createTempFile failed earlier, so the remaining steps still run.
            try { patchStream.close(); } catch (Exception ex) { /* ignore */ }
            try { tmpFileToPatch.delete(); } catch (Exception ex) { /* ignore */ }
            try { tmpPatchFile.delete(); } catch (Exception ex) { /* ignore */ }
		}
	}
	
	@Override
	public String toString() {
		// Decodes the bytes with the platform default charset.
		return new String(data);
	}

	@Override
	public String getPatchTypeId() {
		return PATCH_TYPE_ID;
	}

	@Override
	public InputStream getPatchStream() {
		return new ByteArrayInputStream(data);
	}
}
