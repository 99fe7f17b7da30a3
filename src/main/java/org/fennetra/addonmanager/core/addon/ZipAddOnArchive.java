/*
 * Reads an add-on packaged as a zip file. The archive is read-only: writeFile and deleteFile throw
 * UnsupportedOperationException.
 */
package org.fennetra.addonmanager.core.addon;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.fennetra.addonmanager.core.AddOnManagerException;

public class ZipAddOnArchive extends AbstractAddOnArchive {

	/**
	 * Opened lazily by doReadFile and reused by later reads. It is reset to null after a failed
	 * read, so the next call reopens the archive.
	 */
	private ZipFile zipFile;

	public ZipAddOnArchive(File file) {
		super(file);
	}

	@Override
	public Set<String> getContents() {
		ZipFile zip = null;
		try {
			// A ZipFile of its own, always closed in finally, so every listing reopens the archive
			// and a stream returned by doReadFile stays readable.
			zip = new ZipFile(getLocation());
			Enumeration<? extends ZipEntry> entries = zip.entries();
			Set<String> contents = new HashSet<String>();
			while (entries.hasMoreElements()) {
				// Entry names are returned as stored, so a zip made by DirectoryAddOnArchive lists
				// platform-separated file paths and no directory entries.
				contents.add(entries.nextElement().getName());
			}
			return contents;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new AddOnManagerException("An unexpected exception occured while reading zip archive : %s" + getLocation().getPath(), ex.getMessage(), ex);
		} finally {
			if (zip != null) {
				try { zip.close(); } catch (Exception ex) {}
			}
		}    	
	}

	@Override
	public InputStream doReadFile(String path) {
		try {
			if (zipFile == null) {
				zipFile = new ZipFile(getLocation());
			}
			// For a path with no entry, getEntry returns null and getInputStream rejects it. The
			// call then ends in AddOnManagerException instead of returning null as the directory
			// archive does.
			return zipFile.getInputStream(zipFile.getEntry(path));
		} catch (Exception ex) {
			if (zipFile != null) {
				try { zipFile.close(); } catch (Exception ex2) {}
				zipFile = null;
			}

			ex.printStackTrace();
			throw new AddOnManagerException("An unexpected exception occured while reading zip archive : %s" + getLocation().getPath(), ex.getMessage(), ex);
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
