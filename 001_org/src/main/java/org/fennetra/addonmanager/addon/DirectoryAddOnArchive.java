/*
 * Treats a directory on disk as an add-on archive: entry paths are file paths relative to the
 * directory, and reads and writes go straight to files under it. getContents walks the tree
 * breadth-first using a work list of directories. generateZipAddOnArchive does the same walk to
 * copy each file into a new zip file, skipping .svn and CVS folders, and returns a ZipAddOnArchive
 * over that zip. Reads, writes and deletes each resolve the given path against getLocation() and
 * share no state besides the logger.
 */
package org.fennetra.addonmanager.addon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fennetra.addonmanager.AddOnManagerException;

public class DirectoryAddOnArchive extends AbstractAddOnArchive {

    private static final Log logger = LogFactory.getLog("addonmanager.addon");

    public DirectoryAddOnArchive(File dir) {
        super(dir);
    }

    public Set<String> getContents() {
        List<File> dirs = new ArrayList<File>();
        dirs.add(getLocation());
        // Length of the root's absolute path plus one for the separator, so substring removes the
        // root and its slash: with root /data/a (7 chars) the count is 8, and /data/a/lib/x.jar
        // becomes lib/x.jar; names keep the platform separator.
        int prefixCount = getLocation().getAbsolutePath().length() + 1;
        Set<String> contents = new HashSet<String>();
        while (!dirs.isEmpty()) {
            // Each pass takes the first queued directory and appends its subdirectories to the
            // end, so the tree is walked level by level until the queue is empty; only regular
            // files are added, so empty directories never appear in the set.
            for (File file : dirs.remove(0).listFiles()) {
                if (file.isDirectory()) {
                    dirs.add(file);
                } else {
                    String path = file.getAbsolutePath().substring(prefixCount);
                    contents.add(path);
                }
            }
        }
        return contents;
    }

    /**
     * Returns null rather than throwing when the file cannot be opened, for instance when it is
     * missing or is a directory; the caller owns the returned stream and must close it.
     */
    protected InputStream doReadFile(String path) {
        File file = new File(getLocation(), path);
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("Reading file '" + file.getAbsolutePath() + "'");
            }
            return new FileInputStream(file);
        } catch (FileNotFoundException ex) {
            return null;
        }
    }

    public void writeFile(String path, InputStream in) {
        File destFile = new File(getLocation(), path);
        // Creates any missing parent directories so that a nested path such as lib/x.jar can be
        // written into an archive that lacks those folders.
        destFile.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("Writing file '" + destFile.getAbsolutePath() + "'");
            }
            // Opened without append, so an existing file is overwritten; the input stream is only
            // read here and is left open for the caller to close.
            out = new FileOutputStream(destFile, false);
            byte[] buffer = new byte[4096];
            int read = 0;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception ex) {
            // Removes the partly written file so that a failed copy leaves no truncated entry
            // behind.
            destFile.delete();
            throw new AddOnManagerException(
                    "An unexpected exception occured while writing file '%s' to add-on archive", path, ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                    // ignored exception
                }
            }
        }
    }

    public void deleteFile(String path) {
        File destFile = new File(getLocation(), path);
        if (!destFile.delete()) {
            throw new AddOnManagerException("Unable to delete file '%s' from add-on archive", destFile);
        }
    }

    public ZipAddOnArchive generateZipAddOnArchive(File destFile) {
        List<File> dirs = new ArrayList<File>();
        dirs.add(getLocation());
        // Entry names are built the same way as the names getContents returns, relative to the
        // root and using the platform separator.
        int prefixCount = getLocation().getAbsolutePath().length() + 1;
        ZipOutputStream zout = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("Writing file '" + destFile.getAbsolutePath() + "'");
            }
            zout = new ZipOutputStream(new FileOutputStream(destFile, false));
            while (!dirs.isEmpty()) {
                // The name check runs when a directory is dequeued, so a matched folder and
                // everything below it are dropped; the check also applies to the root itself.
                if (".svn".equals(dirs.get(0).getName()) || "CVS".equals(dirs.get(0).getName())) {
                    // filter out svn/cvs folders
                    dirs.remove(0);
                    continue;
                }
                for (File file : dirs.remove(0).listFiles()) {
                    if (file.isDirectory()) {
                        dirs.add(file);
                    } else {
                        String path = file.getAbsolutePath().substring(prefixCount);
                        ZipEntry entry = new ZipEntry(path);
                        // Keeps the file's modification time on the zip entry.
                        entry.setTime(file.lastModified());
                        FileInputStream in = null;
                        try {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Reading file '" + file.getAbsolutePath() + "'");
                            }
                            if (logger.isDebugEnabled()) {
                                logger.debug("Writing zip entry '" + entry.getName() + "'");
                            }
                            // The entry header is written before the source file is opened, so a
                            // file that can't be opened fails after its entry was started, and the
                            // exception aborts the whole zip.
                            zout.putNextEntry(entry);
                            in = new FileInputStream(file);
                            byte[] buffer = new byte[4096];
                            int read = 0;
                            while ((read = in.read(buffer)) != -1) {
                                zout.write(buffer, 0, read);
                            }
                        } catch (Exception ex) {
                            throw new AddOnManagerException("Fail to write zip entry '%s' to file '%s'", path,
                                    destFile.getAbsolutePath(), ex);
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (Exception ex) {
                                    // ignored exception
                                }
                            }
                        }
                    }
                }
            }
            // Closing writes the central directory: a failure there leaves an unreadable zip.
            zout.close();
            return new ZipAddOnArchive(destFile);
        } catch (AddOnManagerException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new AddOnManagerException("Fail to create zip archive '%s' from '%s'", destFile.getAbsolutePath(),
                    getLocation());
        } finally {
            // On success the stream is already closed; this closes it after a failure.
            if (zout != null) {
                try {
                    zout.close();
                } catch (Exception ex) {
                    // ignored exception
                }
            }
        }
    }

}
