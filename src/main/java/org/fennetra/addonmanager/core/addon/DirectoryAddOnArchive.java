/*
 * Treats a plain directory tree as an add-on archive whose entry names are file paths relative to
 * the root. getContents and generateZipAddOnArchive both walk the tree breadth-first, using a list
 * as a queue, and strip the root's absolute path from each file, so names use the platform
 * separator. Reads, writes and deletes resolve the given relative path against the root.
 * generateZipAddOnArchive copies each file outside .svn and CVS directories into a new zip and
 * returns a ZipAddOnArchive on it.
 */
package org.fennetra.addonmanager.core.addon;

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
import org.fennetra.addonmanager.core.AddOnManagerException;

public class DirectoryAddOnArchive extends AbstractAddOnArchive {

	private static final Log logger = LogFactory.getLog("addonmanager.addon");

	public DirectoryAddOnArchive(File dir) {
		super(dir);
	}

	@Override
	public Set<String> getContents() {
		List<File> dirs = new ArrayList<File>();
		dirs.add(getLocation());
		// The root path length plus one for the separator. With root /tmp/a (6 characters) the
		// count is 7, so /tmp/a/framework/README.txt becomes framework/README.txt.
		int prefixCount = getLocation().getAbsolutePath().length() + 1;
		Set<String> contents = new HashSet<String>();
		// Directories go to the back of the queue and only regular files are recorded. An empty
		// tree therefore yields an empty set, and directories never appear as entries.
		while (!dirs.isEmpty()) {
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

	@Override
	protected InputStream doReadFile(String path) {
		FileInputStream in;
		File file = new File(getLocation(), path);
		try {
			if (logger.isDebugEnabled()) logger.debug("Reading file '" + file.getAbsolutePath() + "'");
			in = new FileInputStream(file);
		} catch (FileNotFoundException ex) {
			in = null;
			// An exception should be thrown ?
		}
		// An absent file gives null rather than an exception, and
		// DirectoryAddOnArchiveTest.testDoReadFile expects exactly that.
		return in;
	}

	@Override
	public void writeFile(String path, InputStream in) {
		File destFile = new File(getLocation(), path);
		// Parent directories are created first so that a nested path works on an empty root. The
		// file is then truncated rather than appended to.
		destFile.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			if (logger.isDebugEnabled()) logger.debug("Writing file '" + destFile.getAbsolutePath() + "'");
			out = new FileOutputStream(destFile, false);
			byte[] buffer = new byte[4096];
			int read = 0;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (Exception ex) {
			// A partly written file is removed before the error is wrapped. The input stream is
			// never closed here, so the caller keeps ownership of it.
			destFile.delete();
			throw new AddOnManagerException("An unexpected exception occured while writing file '%s' to add-on archive", path, ex);
		} finally {
			if (out != null) {
				try { out.close(); } catch (Exception ex) {}
			}
		}
	}

	@Override
	public void deleteFile(String path) {
		File destFile = new File(getLocation(), path);
		// delete also returns false for a file that does not exist, so that case raises
		// AddOnManagerException too.
		if (!destFile.delete()) {
			throw new AddOnManagerException("Unable to delete file '%s' from add-on archive", destFile);
		}	
	}
	
	public ZipAddOnArchive generateZipAddOnArchive(File destFile) {
		List<File> dirs = new ArrayList<File>();
		dirs.add(getLocation());
		int prefixCount = getLocation().getAbsolutePath().length() + 1;
		ZipOutputStream zout = null;
		try {
			if (logger.isDebugEnabled()) logger.debug("Writing file '" + destFile.getAbsolutePath() + "'");
			zout = new ZipOutputStream(new FileOutputStream(destFile, false));
			while (!dirs.isEmpty()) {
				// Version-control directories are dropped as they are dequeued, before they are
				// listed, so nothing beneath them reaches the zip.
				if (".svn".equals(dirs.get(0).getName()) || "CVS".equals(dirs.get(0).getName())) {
					dirs.remove(0);	// Ignore SVN or CVS directories
					continue;
				}
				for (File file : dirs.remove(0).listFiles()) {
					if (file.isDirectory()) {
						dirs.add(file);
					} else {
						String path = file.getAbsolutePath().substring(prefixCount);
						ZipEntry entry = new ZipEntry(path);
						// Each entry keeps the source file's modification time, not the time of
						// zipping.
						entry.setTime(file.lastModified());
						FileInputStream in = null;
						try {
							if (logger.isDebugEnabled()) logger.debug("Reading file '" + file.getAbsolutePath() + "'");
							if (logger.isDebugEnabled()) logger.debug("Writing zip entry '" + entry.getName() + "'");
							zout.putNextEntry(entry);
							in = new FileInputStream(file);
							byte[] buffer = new byte[4096];
							int read = 0;
							while ((read = in.read(buffer)) != -1) {
								zout.write(buffer, 0, read);
							}
						} catch (Exception ex) {
							throw new AddOnManagerException("Fail to write zip entry '%s' to file '%s'", path, destFile.getAbsolutePath(), ex);
						} finally {
							if (in != null) {
								try { in.close(); } catch (Exception ex) {}
							}
						}
					}
				}
			}
			// Closing writes the central directory: a failure there leaves an unreadable zip
			zout.close();
			return new ZipAddOnArchive(destFile);
		} catch (AddOnManagerException ex) {
			// Per-entry failures already name the entry and the zip, so they pass through
			// unchanged; only other exceptions are wrapped.
			throw ex;
		} catch (Exception ex) {
			throw new AddOnManagerException("Fail to create zip archive '%s' from '%s'", destFile.getAbsolutePath(), getLocation());
		} finally {
			if (zout != null) {
				try { zout.close(); } catch (Exception ex) {}
			}
		}
	}
}
