package org.fennetra.addonmanager.core.patch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.util.io.ToByteArrayStreamConsumer;

/**
 * Patch Factory which analyzes files as plain text files and generate
 * unified diff as patch. Uses GNU diff program.
 *
 */
public class PlainOldPatchFactory implements PatchFactory {

    /** Logger for patch module */
    public static final Log logger = LogFactory.getLog("addonmanager.patch");

    /**
     * {@inheritDoc}
     *
     * Returns always "pop"
     */
    @Override
    public Set<String> getSupportedPatchTypeId() {
        // A new set is built on each call, so a caller that changes it does not affect later
        // calls.
        Set<String> supportedPatchTypeIds = new LinkedHashSet<String>();
        supportedPatchTypeIds.add(PlainOldPatch.PATCH_TYPE_ID);
        return supportedPatchTypeIds;
    }

    /**
     * {@inheritDoc}
     *
     * Returns <code>false</code> when the first 4096 bytes of the file contain a NUL byte
     * or when the file cannot be read, <code>true</code> otherwise.
     */
    @Override
    public boolean isFileTypeSupported(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // An empty file makes read return -1, so the loop never runs and the file counts as
            // text.
            byte[] buffer = new byte[4096];
            int read = in.read(buffer);
            for (int i = 0; i < read; i++) {
                if (buffer[i] == 0)
                    return false;
            }
            return true;
        } catch (Exception ex) {
            // A null file or an unreadable one ends up here, because the FileInputStream
            // constructor throws.
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    // ignore
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * Generates an unified diff between the two files with 6 lines of context.
     * The diff header is stripped so that the patch starts at the first hunk.
     */
    @Override
    public List<Patch> generatePatches(File oldFile, File newFile) {
        // Paths go to diff as separate arguments rather than through a shell, so spaces in them
        // need no quoting. -U6 asks for six unchanged lines around each change.
        ProcessBuilder processBuilder = new ProcessBuilder(
            "diff" + (AddOnManager.IS_WINDOWS_OS ? ".bat" : ""),
            "-U6",
            oldFile.getAbsolutePath(),
            newFile.getAbsolutePath()
        );
        // Forces the C locale so that diff's own messages, such as the "\ No newline at end of
        // file" marker, do not depend on the user's locale.
        processBuilder.environment().put("LC_ALL", "C");

        // launch process
        Process diffProcess = null;
        try {
            if (logger.isDebugEnabled())
                logger.debug("Starting diff process ...");
            diffProcess = processBuilder.start();
        } catch (IOException ex) {
            throw new AddOnManagerException("Unable to launch GNU diff process : %s", ex.getMessage(), ex);
        }

        // read process output
        if (logger.isDebugEnabled())
            logger.debug("Reading diff process output ...");
        // stderr is drained on its own thread while stdout is read here. Reading one pipe to its
        // end while the other fills up could block diff for good.
        ToByteArrayStreamConsumer stdErrConsumer = new ToByteArrayStreamConsumer(diffProcess.getErrorStream());
        Thread stdErrConsumerThread = new Thread(stdErrConsumer);
        stdErrConsumerThread.start();
        ToByteArrayStreamConsumer stdOutConsumer = new ToByteArrayStreamConsumer(diffProcess.getInputStream());
        // run() is called directly, so this blocks until diff closes stdout.
        stdOutConsumer.run();

        // wait for process termination
        if (logger.isDebugEnabled())
            logger.debug("Reading diff process exit code ...");
        // Stays 2 if the wait is interrupted. The process is then destroyed, and the default
        // branch below raises a PatchException.
        int diffResult = 2;
        try {
            diffResult = diffProcess.waitFor();
        } catch (InterruptedException intEx) {
            diffProcess.destroy();
        }
        try {
            // Waits for all stderr bytes before that buffer or its exception is read below.
            stdErrConsumerThread.join();
        } catch (InterruptedException intEx) {
            // ignore
        }

        // check if exception occurs during buffering
        if (stdOutConsumer.getException() != null)
            throw new PatchException("An unexpected exception occured during reading of diff stdout", stdOutConsumer.getException());
        if (stdErrConsumer.getException() != null)
            throw new PatchException("An unexpected exception occured during reading of diff stderr", stdErrConsumer.getException());

        // parse diff result
        List<Patch> patchList = new ArrayList<Patch>();
        // GNU diff exits with 0 for identical files, 1 when they differ and 2 on trouble.
        switch (diffResult) {
            case 0:
                // no changes between the two files
                break;
            case 1:
                // diff contains changes
                try {
                    // ISO-8859-1 maps every byte to one char and back, so the patch bytes come
                    // through unchanged whatever encoding the files use.
                    String diffOutput = new String(stdOutConsumer.getByteArray(), "ISO-8859-1");
                    // diff returns more information than an unified diff, strip them now
                    int offset = diffOutput.indexOf("@@");
                    // Drops the "---" and "+++" header lines. For example, output "--- a\n+++
                    // b\n@@ -1 +1 @@\n..." is kept only from "@@ -1 +1 @@".
                    if (offset < 0)
                        throw new IllegalStateException("Diff output not recognized");
                    patchList.add(new PlainOldPatch(this, diffOutput.substring(offset).getBytes("ISO-8859-1")));
                } catch (UnsupportedEncodingException e) {
                    // cannot happen, all JVM must support ISO-8859-1
                }
                break;
            default:
                // an error occured inside diff program
                throw new PatchException("Diff program returned an error code '%d', stdout='%s', stderr='%s'",
                    diffResult, new String(stdOutConsumer.getByteArray()), new String(stdErrConsumer.getByteArray()));
        }

        return patchList;
    }

    /**
     * {@inheritDoc}
     *
     * Generates an unified diff between the two files with <code>nb</code> lines of context.
     * The diff header is stripped so that the patch starts at the first hunk.
     */
	@Override
	public List<Patch> generatePatches(File oldFile, File newFile, String nb) {
        // Same steps as the six-line version above, except that the context size comes from nb.
        // For example, nb "3" gives "-U3".
        ProcessBuilder processBuilder = new ProcessBuilder(
            "diff" + (AddOnManager.IS_WINDOWS_OS ? ".bat" : ""),
            "-U" + nb,
            oldFile.getAbsolutePath(),
            newFile.getAbsolutePath()
        );
        processBuilder.environment().put("LC_ALL", "C");

        // launch process
        Process diffProcess = null;
        try {
            if (logger.isDebugEnabled())
                logger.debug("Starting diff process ...");
            diffProcess = processBuilder.start();
        } catch (IOException ex) {
            throw new AddOnManagerException("Unable to launch GNU diff process : %s", ex.getMessage(), ex);
        }

        // read process output
        if (logger.isDebugEnabled())
            logger.debug("Reading diff process output ...");
        ToByteArrayStreamConsumer stdErrConsumer = new ToByteArrayStreamConsumer(diffProcess.getErrorStream());
        Thread stdErrConsumerThread = new Thread(stdErrConsumer);
        stdErrConsumerThread.start();
        ToByteArrayStreamConsumer stdOutConsumer = new ToByteArrayStreamConsumer(diffProcess.getInputStream());
        stdOutConsumer.run();

        // wait for process termination
        if (logger.isDebugEnabled())
            logger.debug("Reading diff process exit code ...");
        int diffResult = 2;
        try {
            diffResult = diffProcess.waitFor();
        } catch (InterruptedException intEx) {
            diffProcess.destroy();
        }
        try {
            stdErrConsumerThread.join();
        } catch (InterruptedException intEx) {
            // ignore
        }

        // check if exception occurs during buffering
        if (stdOutConsumer.getException() != null)
            throw new PatchException("An unexpected exception occured during reading of diff stdout", stdOutConsumer.getException());
        if (stdErrConsumer.getException() != null)
            throw new PatchException("An unexpected exception occured during reading of diff stderr", stdErrConsumer.getException());

        // parse diff result
        List<Patch> patchList = new ArrayList<Patch>();
        switch (diffResult) {
            case 0:
                // no changes between the two files
                break;
            case 1:
                // diff contains changes
                try {
                    String diffOutput = new String(stdOutConsumer.getByteArray(), "ISO-8859-1");
                    // diff returns more information than an unified diff, strip them now
                    int offset = diffOutput.indexOf("@@");
                    if (offset < 0)
                        throw new IllegalStateException("Diff output not recognized");
                    patchList.add(new PlainOldPatch(this, diffOutput.substring(offset).getBytes("ISO-8859-1")));
                } catch (UnsupportedEncodingException e) {
                    // cannot happen, all JVM must support ISO-8859-1
                }
                break;
            default:
                // an error occured inside diff program
                throw new PatchException("Diff program returned an error code '%d', stdout='%s', stderr='%s'",
                    diffResult, new String(stdOutConsumer.getByteArray()), new String(stdErrConsumer.getByteArray()));
        }

        return patchList;
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public Patch parsePatch(String patchTypeId, InputStream in) {
        // The whole stream is buffered in memory. A read failure raises a PatchException instead
        // of producing a patch from partial data.
        ToByteArrayStreamConsumer consumer = new ToByteArrayStreamConsumer(in);
        consumer.run();
        if (consumer.getException() != null)
            throw new PatchException("An unexpected exception occured during reading patch data", consumer.getException());
        return new PlainOldPatch(this, consumer.getByteArray());
    }

	@Override
	public List<Patch> generatePatches(File oldFile, File newFile,
			boolean isRevert) {
		return generatePatches(oldFile, newFile);
	}

	@Override
	public List<Patch> generatePatches(File oldFile, File newFile, String nb,
			boolean isRevert) {
		return generatePatches(oldFile, newFile, nb);
	}

}
