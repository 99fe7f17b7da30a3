package org.fennetra.addonmanager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstraction of an Add-on Repository.
 * <p>
 * The following diagram presents the architecture of an Add-on Repository and the holding of objects
 * in a filesystem.
 * <pre>
 * +-+.. (a random directory)
 * +-+ OFBIZ_HOME
 *   +-+ .addons
 *     +-+.db (object database)
 *       +-+aa..xx (each object is stored into a subdirectory representing the first 2 characters of its identifier,
 *           its complete path and filename being related to the second part of its identifier)
 * </pre>
 * </p>
 */
public class Repository {

	private static final Log logger = LogFactory.getLog("addonmanager.repository");

	/**
	 * Pathname of the directory containing the Add-on Repository. <code>${OFBIZ_HOME}/<i>.addons</i></code>
	 */
	private static final String REPOSITORY_DIR = ".addons";

	/**
	 * Pathname of the directory containing the database of the Add-on Repository. <code>${OFBIZ_HOME}/.addons/<i>.db</i></code>
	 */
	private static final String DATABASE_DIR = ".db";

	/**
	 * Compiled version of the regular expression used in order to compare a given hash to the generic pattern
	 * corresponding to a 40 characters hexadecimal string.
	 */
	private static final Pattern HASH_PATTERN = Pattern.compile("^[0-9a-f]{40}$");

	/**
	 * Compiled version of the regular expression used in order to compare a given line (contained in a tree file)
	 * to the generic pattern corresponding to below format.
	 * <p>
	 * <code>[hash][space]+[last modified date][space]+[relative filename]</code>
	 * </p>
	 */
	private static final Pattern TREE_FILE_LINE_PATTERN = Pattern.compile("^([0-9a-f]{40})\\s+([0-9]+)\\s(.*)$");

	/**
	 * Map containing relations between hexadecimal and characters.
	 */
	private static char[] byteToHexChar = { '0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	/**
	 * The Add-on Repository location.
	 */
	private File repositoryLocation;

	/**
	 * The object database location.
	 */
	private File databaseLocation;

	/**
	 * Creates a repository object bound to the given Add-on Manager.
	 * @param addOnManager the Add-on Manager to which the newly created Repository object will be bound.
	 * @throws AddOnManagerException if the Add-on Repository cannot be initialized.
	 */
	public Repository(AddOnManager addOnManager) {
		// Create and check the Add-on Repository location.
		this.repositoryLocation = addOnManager.getOfbizHomeRelativeFile(Repository.REPOSITORY_DIR);
		// mkdir creates one level only, so the parent directory must already exist. An existing
		// directory is reused as is.
		if (!this.repositoryLocation.isDirectory() && !this.repositoryLocation.mkdir()) {
			throw new AddOnManagerException("Unable to create Add-on Repository directory");
		}
		// Create and check the object database location.
		this.databaseLocation = new File(this.repositoryLocation, Repository.DATABASE_DIR);
		// The object database lives inside the repository directory created just above.
		if (!this.databaseLocation.isDirectory() && !this.databaseLocation.mkdir()) {
			throw new AddOnManagerException("Unable to create database directory in Add-on Repository");
		}
	}

	/**
	 * Creates and returns a {@link File} object corresponding to the given <code>path</code> relative to the
	 * Add-on Repository.
	 * <p>
	 * This method does not perform any operation on the filesystem.
	 * </p>
	 * @param path the path relative to the Add-on Repository from which a corresponding {@link File} object will be created.
	 * @return the {@link File} object corresponding to the given <code>path</code>.
	 */
	public File getFile(String path) {
		return new File(this.repositoryLocation, path);
	}

	/**
	 * Checks if the given <code>hash</code> is an hexadecimal representation of 20 bytes.
	 * @param hash the hash to check.
	 */
	public void checkHash(String hash) {
		// Compare the given hash with the regular expression corresponding to an hexadecimal hash of 40 characters.
		if (hash == null || !Repository.HASH_PATTERN.matcher(hash).matches()) {
			// Only exactly 40 lowercase hex characters pass. Uppercase hex and null are rejected.
			throw new AddOnManagerException("The given hash '%s' is not a valid sha-1 hash", hash);
		}
	}

	/**
	 * Computes the SHA-1 hash of the given <code>file</code> and returns its representation as an hexadecimal string.
	 * <p>
	 * If there is an error during the file reading, then an {@link AddOnManagerException} will be thrown.
	 * </p>
	 * @param file the file for which a hash should be computed.
	 * @return the hexadecimal string representing the SHA-1 hash of the given <code>file</code>.
	 */
	public static String computeHash(File file) {
		MessageDigest messageDigest = null;

		// Get an instance of a SHA-1 digest.
		try {
			messageDigest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException ex) {
			throw new AddOnManagerException("SHA-1 hash algorithm not available on your platform", ex);
		}

		DigestInputStream in = null;
		byte[] digest = null;

		try {
			// Read the whole file through the digest stream to compute its hash.
			in = new DigestInputStream(new FileInputStream(file), messageDigest);
			byte[] buffer = new byte[4096];
			while (in.read(buffer) != -1);
			digest = in.getMessageDigest().digest();
		} catch (Exception ex) {
			throw new AddOnManagerException("An unexpected exception occured while computing hash of file '%s'",
					file.getAbsolutePath(), ex);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex2) {}
			}
		}

		// Convert the results into an hexadecimal representation.
		char[] result = new char[digest.length * 2];
		int i = 0;
		for (byte b : digest) {
			int ub = 0xFF & b;
			// Masking with 0xFF stops sign extension. A byte of -1 gives 255 and "ff", and 0x3A
			// gives "3a". A 20-byte SHA-1 digest becomes 40 lowercase characters, the form
			// HASH_PATTERN accepts.
			result[i++] = Repository.byteToHexChar[ub >> 4];
			result[i++] = Repository.byteToHexChar[ub & 0x0F];
		}
		return new String(result);
	}

	/**
	 * Reads the tree file in the Add-on Repository corresponding to the given <code>treeId</code> and returns a {@link Tree} object.
	 * <p>
	 * If there is an error during the file reading, then an {@link AddOnManagerException} will be thrown.<br>
	 * If there is no tree file corresponding to the given <code>treeId</code>, then <code>null</code> will be returned.<br>
	 * The tree file will be closed in all cases.
	 * </p>
	 * @return the {@link Tree} object read from the tree file.
	 */
	public Tree readTree(String treeId) {
		// Check the existence of the tree file.
		File treeFile = new File(this.databaseLocation, treeId);
		// A missing tree file is not an error. The caller gets null.
		if (!treeFile.exists()) {
			return null;
		}
		// Check the file.
		if (!treeFile.isFile() || !treeFile.canRead()) {
			throw new AddOnManagerException("Tree file %s is not a file or is not readable", treeFile.getAbsolutePath());
		}
		// Read the tree file to create the corresponding Tree.
		BufferedReader reader = null;
		try {
			// Item paths are relative to the parent of the .addons directory.
			Tree tree = new Tree(this, this.repositoryLocation.getParentFile());
			if (logger.isDebugEnabled()) {
				logger.debug("Reading tree '" + treeFile.getAbsolutePath() + "'");
			}
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(treeFile), "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Lines that do not match, such as the "#" header writeTree writes, are skipped
				// without error. The \s+ after the hash absorbs the padding of the 16-wide date
				// column. A single whitespace precedes the filename, so a name starting with a
				// space is kept.
				Matcher matcher = Repository.TREE_FILE_LINE_PATTERN.matcher(line);
				if (matcher.matches()) {
					String hash = matcher.group(1);
					long lastModifiedDate = Long.parseLong(matcher.group(2));
					String filename = matcher.group(3);
					tree.addItem(filename, hash, lastModifiedDate);
				}
			}
			return tree;
		} catch (Exception ex) {
			throw new AddOnManagerException("An unexpected error occured while reading tree file %s",
					treeFile.getAbsolutePath(), ex);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ex) {}
			}
		}
	}

	/**
	 * Writes the {@link Tree} object to the tree file in the Add-on Repository corresponding to the given <code>treeId</code>.
	 * If there is no tree file corresponding to the given <code>treeId</code>, then a new tree file will be created.
	 * <p>
	 * If there is an error during the file reading or writing, then an {@link AddOnManagerException} will be thrown.<br>
	 * The tree file will be closed in all cases.
	 * </p>
	 * @param treeId the tree identifier.
	 * @param tree the {@link Tree} object to be written in the tree file.
	 */
	public void writeTree(String treeId, Tree tree) {
		// Open the corresponding tree file.
		File treeFile = new File(this.databaseLocation, treeId);
		PrintStream out = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Writing tree '" + treeFile.getAbsolutePath() + "'");
			}
			out = new PrintStream(treeFile, "UTF-8");
			// "# " plus a 38-wide left-justified label spans 40 characters, aligning the header
			// with the hash column.
			out.printf("# %1$-38s %2$s %3$s%n", "Hash", "LastModifiedDate", "Filename");
			for (TreeItem item : tree.getItems()) {
				// Before writing a tree item in the tree file, write the corresponding file object in the object database.
				// If the corresponding object already exists, then ignore the file content.
				File file = new File(this.repositoryLocation.getParentFile(), item.getPath());
				if (file.isFile()) {
					// The object is stored before its line is written, and storeObject closes the
					// file stream. An item whose file is missing or not a regular file is still
					// listed, but no object is stored for it.
					this.storeObject(item.getHash(), new FileInputStream(file));
				}
				// Write the tree item in the tree file.
				out.printf("%1$s %2$16d %3$s%n", item.getHash(), item.getLastModifiedDate(), item.getPath());
			}
			// PrintStream hides write errors: a failed write leaves a truncated tree file.
			if (out.checkError()) {
				throw new IOException("Unable to write tree file '" + treeFile.getAbsolutePath() + "'");
			}
		} catch (AddOnManagerException ex) {
			// AddOnManagerException passes through unchanged and the partly written tree file
			// stays. Any other failure closes and deletes the tree file before wrapping the error.
			throw ex;
		} catch (Exception ex) {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex2) {}
			}
			// Cleared so the finally block does not close the stream a second time.
			out = null;
			treeFile.delete();
			throw new AddOnManagerException("An unexpected error occured during tree writing", ex);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {}
			}
		}
	}

	/**
	 * Removes the tree file corresponding to the given <code>treeId</code>.
	 * If there is no tree file corresponding to the given <code>treeId</code>, then nothing is done.
	 * @throws AddOnManagerException if the tree file exists but cannot be deleted.
	 * @param treeId the tree identifier.
	 */
	public void deleteTree(String treeId) {
		// Generate the path of the hierarchical storage corresponding to the given tree identifier.
		File treeFile = new File(this.databaseLocation, treeId);
		// Check the directory.
		if (treeFile.isFile()) {
			// Delete the tree file.
			if (logger.isDebugEnabled()) {
				logger.debug("Deleting tree '" + treeFile.getAbsolutePath() + "'");
			}
			// Only a regular file is deleted. A missing path or a directory is left alone.
			if (!treeFile.delete()) {
				throw new AddOnManagerException("Unable to delete tree file '%s'", treeFile.getAbsolutePath());
			}
		}
	}

	/**
	 * Stores an object into the object database of the Add-on Repository. The object corresponds to the given <code>in</code>
	 * {@link InputStream} and will be associated to the given <code>hash</code>.<br>
	 * The hash will be used to locate the datastore where to store the object. This means that you <b>must</b> ensure that
	 * the object is matching the given <code>hash</code> and that its hash has been computed using the
	 * {@link Repository#computeHash(File)} method.
	 * <p>
	 * This method will do nothing if there is already an object associated to the given <code>hash</code>.
	 * </p>
	 * <p>
	 * <b>Warning:</b> the content of the given <code>in</code> {@link InputStream} will be stored in a compressed way in
	 * a file and the {@link InputStream} object will be closed at the end of the storage.<br>
	 * In case of an error, then the file will be deleted and the {@link InputStream} object will still be <b>closed</b>.<br>
	 * To sum up, whatever the situation, we guaranty to you that the {@link InputStream} will be closed at the end.
	 * </p>
	 * @param hash the object identifier. It must be the SHA-1 hash of the object that you want to stored.
	 * @param in an {@link InputStream} from which the object's content will be read.
	 * @return <code>true</code> if the given <code>in</code> was stored in the datastore.
	 * @throws IOException if an error occurs during the reading or the datastore writing.
	 * @throws AddOnManagerException if the given <code>hash</code> is not a valid SHA-1 hash.
	 */
	public boolean storeObject(String hash, InputStream in) throws IOException {
		// Check the given hash.
		this.checkHash(hash);
		try {
			// Compute the path of the datastore from the first 2 characters of the given hash and
			// compute the name of the file to use to store the content of the given InputStream from the remaining
			// characters of the given hash.
			String prefix = hash.substring(0, 2);
			String subHash = hash.substring(2);
			File destDir = new File(this.databaseLocation, prefix);

			if (!destDir.exists() && !destDir.mkdir()) {
				// Cannot create the corresponding subdirectory.
			}
			// An existing object is kept and false is returned without reading the stream. The
			// outer finally still closes the stream.
			File destFile = new File(destDir, subHash);

			// Check the existence of the destination file.
			if (destFile.exists()) {
				// Do nothing.
				return false;
			}

			// The destination file does not exist: create it and write the compressed given InputStream content to it.
			DeflaterOutputStream out = null;
			try {
				byte[] buffer = new byte[4096];
				int read = 0;
				// Content is stored deflate-compressed. getObjectReadStream inflates it on the way
				// out.
				out = new DeflaterOutputStream(new FileOutputStream(destFile, false));
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				// Closing writes the last compressed block: a failure there leaves a truncated object.
				out.close();
				return true;
			} catch (IOException ex) {
				if (out != null) {
					try {
						out.close();
					} catch (Exception ex2) {}
				}
				out = null;
				// A partly written object is removed, so a later store of the same hash does not
				// find it and skip the write.
				destFile.delete();
				throw ex;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception ex) {}
				}
			}
		} finally {
			// Closes the caller's stream after the store, whether it wrote, skipped or failed.
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex2) {}
			}
		}
	}

	/**
	 * Retrieves the content of the object associated to the given <code>hash</code> from the datastore and returns
	 * it as an {@link InputStream}.
	 * @param hash the identifier of the object to retrieve from datastore.
	 * @return an {@link InputStream} from which the object's content can be read, <code>null</code> if there is no
	 * object associated to the given <code>hash</code>.
	 * @throws IllegalStateException if the repository has not yet been initialized.
	 */
	public InputStream getObjectReadStream(String hash) {
		// Check the given hash.
		this.checkHash(hash);
		String prefix = hash.substring(0, 2);
		String subHash = hash.substring(2);
		File srcDir = new File(this.databaseLocation, prefix);
		// Check the database.
		if (!this.databaseLocation.exists()) {
			throw new IllegalStateException("repository has not yet been initialized");
		}
		// The returned stream inflates the stored content, and the caller must close it.
		InputStream in = null;
		try {
			// Open the source file.
			in = new FileInputStream(new File(srcDir, subHash));
		} catch (FileNotFoundException ex) {
			// No object is stored under this hash.
			return null;
		}
		// Returns a new InflaterInputStream to decompress the content of the input stream.
		return new InflaterInputStream(in);
	}

	/**
	 * Extracts the object associated to the given <code>hash</code> into an {@link OutputStream}.
	 * <p>
	 * Warning: closes the content of the object associated to the given <code>hash</code>.
	 * </p>
	 * @param hash the identifier of the object to extract.
	 * @param out the {@link OutputStream} where the object's content will be extracted.
	 * @return <code>true</code> if the object was extracted.
	 * @throws IOException if an error occured during the object content extraction.
	 * @throws AddOnManagerException if the given <code>hash</code> is not a valid SHA-1 hash.
	 */
	public boolean writeObject(String hash, OutputStream out) throws IOException {
		// Get an InputStream on the object to retrieve.
		InputStream in = null;
		try {
			byte[] buffer = new byte[4096];
			int read = 0;
			in = this.getObjectReadStream(hash);
			if (in == null) {
				return false;
			}
			// out is written but not closed here, because the caller owns it.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return true;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex2) {}
			}
		}
	}

	/**
	 * Extracts the object associated to the given <code>hash</code> as a new temporary file which will be automatically
	 * deleted, if possible, when the Java virtual machine is closing.
	 * <p>
	 * Warning: closes the content of the object associated to the given <code>hash</code>.
	 * </p>
	 * @param hash the identifier of the object to extract.
	 * @return the {@link File} object where the object's content has been extracted, <code>null</code> if there is no
	 * object associated to the given <code>hash</code>.
	 * @throws AddOnManagerException if an error occurs during the object content extraction.
	 */
	public File writeObjectToTemporaryFile(String hash) {
		File tmpFile = null;
		OutputStream out = null;
		boolean successfullWrite = false;
		try {
			// Create a temporary file which will be automatically deleted when the JVM is closing.
			tmpFile = File.createTempFile(hash, null);
			tmpFile.deleteOnExit();
			// Get an output stream on the temporary file.
			out = new FileOutputStream(tmpFile, false);
			successfullWrite = this.writeObject(hash, out);
			if (!successfullWrite) {
				return null;
			}
			return tmpFile;
		} catch (Exception ex) {
			throw new AddOnManagerException("An unexpected exception occured while writing object to a temporary file (%s)", hash, ex);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {}
			}
			// Covers both a missing object and a failed write. out is closed first, then the
			// temporary file is removed. The caller gets null or the exception.
			if (!successfullWrite && tmpFile != null) {
				tmpFile.delete();
			}
		}
	}

}
