/*
 * Reads an existing zip file as an add-on archive: entry names are the contents and entries are
 * read as streams, while writing and deleting are refused with UnsupportedOperationException.
 * Listing opens and closes its own ZipFile on each call, whereas reading keeps one ZipFile open in
 * a field across calls.
 */
package org.fennetra.addonmanager.addon;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.fennetra.addonmanager.AddOnManagerException;

public class ZipAddOnArchive extends AbstractAddOnArchive {

    /**
     * Opened lazily by doReadFile and kept open, since the streams it hands out read from this
     * ZipFile; it is reset to null after a failure so that the next read reopens the file.
     */
    private ZipFile zipFile;

    public ZipAddOnArchive(File file) {
        super(file);
    }

    /**
     * Lists entry names. The finally block always closes the zip, its own and not the field, so every
     * call reopens the file and a stream returned by doReadFile stays readable.
     */
    public Set<String> getContents() {

        ZipFile zip = null;
        try {
            zip = new ZipFile(getLocation());
            Enumeration<? extends ZipEntry> entries = zip.entries();
            Set<String> contents = new HashSet<String>();
            while (entries.hasMoreElements()) {
                contents.add(entries.nextElement().getName());
            }
            return contents;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new AddOnManagerException(
                    "An unexpected exception occured while reading zip archive : %s" + getLocation().getPath(), ex
                            .getMessage(), ex);
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ex) {
                    // ignored error
                }
            }
        }

    }

    public InputStream doReadFile(String path) {

        try {
            if (zipFile == null) {
                zipFile = new ZipFile(getLocation());
            }
            // A path with no matching entry makes getEntry return null, and the failure this
            // causes is reported as AddOnManagerException.
            return zipFile.getInputStream(zipFile.getEntry(path));
        } catch (Exception ex) {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                }
                zipFile = null;
            }
            ex.printStackTrace();
            throw new AddOnManagerException(
                    "An unexpected exception occured while reading zip archive : %s" + getLocation().getPath(), ex
                            .getMessage(), ex);
        }
    }

    @Override
    public void writeFile(String path, InputStream in) {
        throw new UnsupportedOperationException("writeFile operation not yet supported on ZipAddOnArchive");
    }

    @Override
    public void deleteFile(String path) {
        throw new UnsupportedOperationException("deleteFile operation not yet supported on ZipAddOnArchive");
    }
    
}
