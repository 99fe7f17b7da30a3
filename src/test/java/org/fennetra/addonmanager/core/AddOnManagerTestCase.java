package org.fennetra.addonmanager.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * Base of the tests: scratch OFBiz homes and test files.
 */
public abstract class AddOnManagerTestCase extends TestCase {

    /**
     * @return a new, empty directory, deleted when the JVM exits
     */
    protected File getOfbizHomeMock() {
        try {
            File home = Files.createTempDirectory("ofbiz-home").toFile();
            // File.delete removes only an empty directory, so this home is gone at exit only if
            // nothing was left inside it.
            home.deleteOnExit();
            return home;
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Each call makes a new home, so two managers from here never share files or registry.
     */
    protected AddOnManager getNewAddOnManager() {
        return new AddOnManager(getOfbizHomeMock().getAbsolutePath());
    }

    /**
     * Writes the content as ISO-8859-1 bytes, so that "\0" gives a zero byte, creating the parent
     * directories.
     */
    protected void writeTestFile(File file, String content) {
        // A false result here also means the directories already existed; if they could not be
        // made, the write below fails instead.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file, false)) {
            out.write(content.getBytes("ISO-8859-1"));
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    protected void writeTestFile(File dir, String path, String content) {
        writeTestFile(new File(dir, path), content);
    }

    protected String readTestFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * @param path a path with "/" separators
     * @return the path with the separator the trees use on this system
     */
    protected String getOsCompatiblePath(String path) {
        // For example, "framework/entity/build.xml" becomes "framework\entity\build.xml" on
        // Windows and stays the same elsewhere.
        return path.replace('/', File.separatorChar);
    }

    protected void assertIsDirectory(File file) {
        assertTrue(file.getAbsolutePath() + " is not a directory", file.isDirectory());
    }

    /**
     * Fails when this process still holds a file under the directory open (where /proc/self/fd tells).
     */
    protected void assertNoOpenFile(File dir) {
        File[] fds = new File("/proc/self/fd").listFiles();
        // Where /proc is absent, listFiles gives null and the check passes without looking at
        // anything.
        for (File fd : fds == null ? new File[0] : fds) {
            try {
                // Each entry is a link to the opened file, and the canonical path resolves it so
                // it can be compared with the directory.
                assertFalse("still open: " + fd.getCanonicalPath(), fd.getCanonicalPath().startsWith(dir.getCanonicalPath()));
            } catch (IOException ex) {
                // closed meanwhile
            }
        }
    }

    /**
     * @return the directory of a new add-on with no patch
     */
    protected File makeEmptyAddOn(String artifactId) {
        return getNewAddOnManager().getRegistry().createAddOn(artifactId, null).getLocation();
    }
}
