package org.fennetra.addonmanager.core;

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
 * Class that manages the Add-on manager repository
 * 
 * The repository is stored into .addons directory at ofbiz root directory.
 * The structure of the repository is :
 * ofbiz_root/
 *  -> .addons/                         - Repository root
 *     -> .db/                          - Where objects are stored :
 *        -> 7/
 *           -> 887dc09161a7f030a6076ddfb95d202c8414c45
 *        ...
 *        -> a/
 *           -> 3783d2d5493154e6a6f499b8b4634f0161e95b
 *           -> 49fd30de9ab26c419439f718c619a2586f7534 
 *        ...
 *  
 * 
 */
public class Repository {
	
	private static final Log logger = LogFactory.getLog("addonmanager.repository");
	
	/**
	 * Name of the directory which is the root of the repository. 
	 */
	private static final String REPOSITORY_DIR = ".addons";

	/**
	 * Name of the sub-directory which contains object database
	 */
	private static final String DATABASE_DIR = ".db";
	
	/**
	 * Add-on manager repository root location directory 
	 */
	private File repositoryLocation;

	/**
	 * Add-on manager object database location file 
	 */
	private File databaseLocation;

	/**
	 * Constructor
	 * 
	 * @param addOnManager the add-on manager owning this repository
	 */
	public Repository(AddOnManager addOnManager) {
		// The repository is created as ".addons" directly under the OFBiz home, and readTree and
		// writeTree use its parent as the tree root. mkdir does not create parents, so the home
		// directory must already exist.
		this.repositoryLocation = addOnManager.getOfbizHomeRelativeFile(REPOSITORY_DIR);
		if (!repositoryLocation.isDirectory()) {
			if (!repositoryLocation.mkdir()) {
				throw new AddOnManagerException("Unable to create Add-on Repository directory");
			}
		}
		// ".db" can only be created after ".addons" exists. If both directories already exist,
		// nothing is created and no error is raised.
		this.databaseLocation = new File( repositoryLocation, DATABASE_DIR);
		if (!databaseLocation.isDirectory()) {
			if (!databaseLocation.mkdir()) {
				throw new AddOnManagerException("Unable to create database directory in Add-on Repository");
			}
		}		
	}
	
	/**
	 * Get a File which will located in repository (but not necessarily existing currently)
	 * 
	 * @param name the name of relative file
	 * @return the relative file
	 */
	public File getFile( String name ) {
		return new File( repositoryLocation, name );
	}
	
	/**
	 * Method to check if a given hash is valid
	 * 
	 * @param hash the hash to check
	 */
	public void checkHash( String hash ){
		// Only exactly 40 lowercase hex characters pass; uppercase hex, null and shorter strings
		// are rejected. Callers run this before substring(0,2), so a bad hash fails with
		// AddOnManagerException rather than StringIndexOutOfBoundsException.
		if( hash == null || !HASH_PATTERN.matcher(hash).matches() ){
			throw new AddOnManagerException("The given hash '%s' is not a valid sha-1 hash", hash);
		}
	}
	
	/**
	 * Method to compute hash for a file
	 * 
	 * @param file the file to compute hash
	 * @return the hash of the file
	 */
	public static String computeHash( File file ){
        MessageDigest messageDigest = null;
        try {
	        messageDigest = MessageDigest.getInstance( "SHA-1" );
        }
        catch ( NoSuchAlgorithmException ex ){
        	throw new AddOnManagerException("SHA-1 hash algorithm not available on your platform", ex);
        }
        DigestInputStream in = null;
        byte[] digest = null;
        try {
        	in = new DigestInputStream( new FileInputStream( file ), messageDigest );
        	byte[] buffer = new byte[ 4096 ];
        	while( in.read(buffer) != -1 );
        	digest = in.getMessageDigest().digest();
        }
        catch( Exception ex ){
        	throw new AddOnManagerException("An unexpected exception occured while computing hash of file '%s'", file.getAbsolutePath(), ex);
        }
        finally {
        	if( in != null ){
        		try { in.close(); } catch( Exception ex2 ){};
        	}
        }
        // A SHA-1 digest is 20 bytes, so this gives 40 hex characters, the length HASH_PATTERN
        // expects.
        char[] result = new char[ digest.length * 2 ];
        int pos = 0;
        for( byte digestByte : digest ){
        	// Java bytes are signed, so the mask is needed to avoid a negative index. For example,
        	// -89 becomes 167; 167 >> 4 = 10 gives 'a' and 167 & 0xf = 7 gives '7', so the output
        	// is "a7".
        	int unsigned = 0xff & digestByte;
	        result[pos++] = byteToHexChar[unsigned >> 4];
	        result[pos++] = byteToHexChar[unsigned & 0xf]; 
        }
        return new String( result );
	}
	
	/**
	 * Read the tree from database
	 * 
	 * @param treeId
	 * 
	 * @return the Tree read, or null if the tree file does not exist
	 */
	public Tree readTree( String treeId ){
		File treeFile = new File( databaseLocation, treeId );
		if( !treeFile.exists() ){
			return null;
		}
		if( !treeFile.isFile() || !treeFile.canRead() ){
			throw new AddOnManagerException("Tree file %s is not a file or is not readable",
				treeFile.getAbsolutePath() );
		}
		BufferedReader reader = null;
		try {
			Tree tree = new Tree( this, repositoryLocation.getParentFile() );
			if (logger.isDebugEnabled()) {
				logger.debug("Reading tree '" + treeFile.getAbsolutePath() + "'");
			}
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(treeFile), "UTF-8"));
			String line = null;
			while( (line = reader.readLine()) != null ){
				Matcher matcher = TREE_FILE_LINE_PATTERN.matcher(line);
				// Lines that do not match are skipped silently, including the "#" header written
				// by writeTree. An empty file gives an empty tree, while a missing file gives
				// null.
				if( matcher.matches() ){
					String hash = matcher.group(1);
					// The \s+ before the date absorbs the %16d space padding. A digit run too long
					// for a long throws NumberFormatException, which the catch below wraps.
					long lastModifiedDate = Long.parseLong( matcher.group(2) );
					// The filename is everything after a single whitespace character, so it may
					// contain spaces.
					String filename = matcher.group(3);
					tree.addItem(filename, hash, lastModifiedDate);
				}
			}
			return tree;
		}
		catch( Exception ex ){
			throw new AddOnManagerException("An unexpected error occured while reading tree file %s",
					treeFile.getAbsolutePath(), ex );
		}
		finally {
			if( reader != null ){
				try { reader.close(); } catch( Exception ex2 ){};
			}
		}
	}

	/**
	 * Write the tree in repository and persist file in repository
	 * 
	 * @param treeId the id of the tree to write (e.g "base.tree", "framework.tree", ...)
	 * @param tree the tree to write
	 */
	public void writeTree( String treeId, Tree tree ){
		File treeFile = new File( databaseLocation, treeId);
		PrintStream out = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Writing tree '" + treeFile.getAbsolutePath() + "'");
			}
			out = new PrintStream( treeFile, "UTF-8" );
			// The header starts with "#" so that readTree's line pattern never matches it.
			out.printf("# %1$-38s %2$s %3$s%n", "Hash", "LastModifiedDate", "Filename");
			for (TreeItem item : tree.getItems()) {
				File file = new File( repositoryLocation.getParentFile(), item.getPath());
				// An object is stored only if the file still exists, but the line is written
				// either way. storeObject closes the stream and returns without rewriting when the
				// hash is already present.
				if( file.isFile() ) {
					storeObject( item.getHash(), new FileInputStream( file ) );
				}
				out.printf("%1$s %2$16d %3$s%n", item.getHash(), item.getLastModifiedDate(), item.getPath());
			}
			// PrintStream hides write errors: a failed write leaves a truncated tree file.
			if( out.checkError() ){
				throw new IOException("Unable to write tree file '" + treeFile.getAbsolutePath() + "'");
			}
		}
		catch( AddOnManagerException ex ){
			throw ex;
		}
		catch( Exception ex ){
			// The stream is closed and nulled before the partial tree file is deleted, so the file
			// is not held open during the delete and finally does not close it twice.
			if( out != null ){
				try { out.close(); } catch( Exception ex2 ){} out = null;
			}
			treeFile.delete();
			throw new AddOnManagerException("An unexpected error occured during tree writing", ex );
		}
		finally {
			if( out != null ){
				try { out.close(); } catch( Exception ex ){};
			}
		}
	}

	/**
	 * Delete a tree file if exists
	 * 
	 * @param treeId the id of the tree to delete
	 */
	public void deleteTree( String treeId ) {
		File treeFile = new File( databaseLocation, treeId );
		if( treeFile.isFile() ){
			if (logger.isDebugEnabled()) {
				logger.debug("Deleting tree '" + treeFile.getAbsolutePath() + "'" );
			}
			if( !treeFile.delete() ){
				throw new AddOnManagerException("Unable to delete tree file '%s'", treeFile.getAbsolutePath());
			}
		}
	}
	
	/**
	 * Store an object from a given InputStream. This method handle zlib compression
	 * of data. 
	 * 
	 * @param hash hash of the object to store
	 * @param in the stream to store (the stream is closed in any way)
	 * @return true if object has been stored, false if this object already existed in database
	 * 
	 * @throws IOException
	 */
	public boolean storeObject( String hash, InputStream in ) throws IOException {
        checkHash(hash);
        try {
		    // Objects are sharded by hash: the first two characters name the subdirectory and the
		    // remaining 38 name the file, so a hash starting "ab" goes under .db/ab/.
		    String prefix = hash.substring(0,2);
		    String subHash = hash.substring(2);		
		    File destDir = new File( databaseLocation, prefix );
		    if( !destDir.exists() ){
		    	// The mkdir result is not checked; if it fails, opening the file below throws
		    	// IOException.
		    	destDir.mkdir();	    
		    }
		    File destFile = new File( destDir, subHash );
		    // Storage is content addressed, so an existing file is taken as the same content. The
		    // stream is not read in that case, but the outer finally still closes it.
		    if( destFile.exists() ){
		    	return false;
		    }
	        byte[] buffer = new byte[4096];
	        int read = 0;		    
		    DeflaterOutputStream out = null;
		    try {
			    // The data is zlib-compressed with DeflaterOutputStream; getObjectReadStream must
			    // read it back with the matching InflaterInputStream.
			    out = new DeflaterOutputStream( new FileOutputStream( destFile, false ) );
			    while( (read=in.read( buffer )) != -1 ){
			        out.write( buffer, 0, read );
			    }
			    // Closing writes the last compressed block: a failure there leaves a truncated object
			    out.close();
		    }
		    catch( IOException ex ){
		    	// A partial object is removed so that a truncated file never sits under a valid
		    	// hash. Otherwise later storeObject calls would return false for it.
		    	if( out != null ){
		    		try { out.close(); } catch( Exception ex2 ){}
			    	out = null;	    		
		    	}
		    	destFile.delete();
		    	throw ex;
		    }
		    finally {
		    	if( out != null ){
		    		try { out.close(); } catch( Exception ex2 ){}
		    	}
		    }
	    }
        finally {
        	// The caller's stream is closed on every path inside the try. A hash rejected by
        	// checkHash throws before the try, so in that case the stream is not closed here.
        	if( in != null ){
        		try { in.close(); } catch( Exception ex2 ){}
        	}
        }
        return true;
	}

	/**
	 * Get an InputStream to read uncompressed data of an object in repository
	 * 
	 * @param hash the hash of the object to read
	 * 
	 * @return a InputStream or null if object with given hash does not exists
	 * in repository (the caller must close the InputStream in any case)
	 */
	public InputStream getObjectReadStream( String hash ){
        checkHash(hash);
	    String prefix = hash.substring(0,2);
	    String subHash = hash.substring(2);
	    File srcDir = new File( databaseLocation, prefix );
	    if( !databaseLocation.exists() ){
	        throw new IllegalStateException("repository has not yet been initialized");
	    }
	    InputStream in = null;
	    try {
	    	in = new FileInputStream( new File( srcDir, subHash )  );
	    }
	    catch( FileNotFoundException ex ){
	    	// A missing object gives null rather than an exception; writeObject and the tests rely
	    	// on this.
	    	return null;
	    }
	    // The caller owns the returned stream, and closing it also closes the underlying
	    // FileInputStream.
	    return new InflaterInputStream( in );
	}
	
	/**
	 * Write complete uncompressed content of an object in a given OutputStream.
	 * 
	 * @param hash the hash of the obejct to write 
	 * @param out the OutputStream where to write uncompressed object content (this stream
	 * is still open at the end of the method).
	 * 
	 * @return true if writing succeeded, false if there is no object matching given hash in
	 * repository
	 * 
	 * @throws IOException
	 */
	public boolean writeObject( String hash, OutputStream out ) throws IOException {
		InputStream in = null;
		try {
			byte[] buffer = new byte[4096];
			int read = 0;
			in = getObjectReadStream(hash);
			// null means there is no such object. out is never closed by this method.
			if( in == null ){
				return false;
			}
			while( (read=in.read(buffer)) != -1 ){
				out.write( buffer, 0, read );
			}
			return true;
		}
		finally {
			if( in != null ){
				try { in.close(); } catch( Exception ex ){}
			}
		}
	}
	
	/**
	 * Write an object to a temporary file. The temporary will be deleted automatically
	 * when JVM exit.
	 * 
	 * @param hash
	 * @return the temporary file with uncompressed content of the object, or null if it
	 * doesn't exists in repository
	 */
	public File writeObjectToTemporaryFile( String hash )
	{
		File tmpFile = null;
		OutputStream out = null;
		boolean successfullWrite = false;
		try {
			// The hash is used as the temp file prefix before any check. A null hash, or one
			// shorter than three characters, makes createTempFile throw, and the catch below wraps
			// that in AddOnManagerException.
			tmpFile = File.createTempFile(hash,".adm");
			AddOnManager.deleteOnExit(tmpFile);
			out = new FileOutputStream( tmpFile , false );
			successfullWrite = writeObject( hash, out );
			if( !successfullWrite ){
				return null;
			}
			return tmpFile;
		}
		catch( Exception ex ){
			throw new AddOnManagerException("An unexpected exception occured while writing object to a temporary file (%s)", hash, ex );
		}
		finally {
			if( out != null ){
				try { out.close(); } catch( Exception ex2 ){}
			}
			// The temp file is removed whenever the object was not written, including on
			// exceptions. A successful file is kept and deleted only at JVM exit.
			if( !successfullWrite && tmpFile != null ){
				tmpFile.delete();
			}
		}
	}
	
	/**
	 * Pattern to check on sha-1 hash format
	 */
	private static final Pattern HASH_PATTERN = Pattern.compile("^[0-9a-f]{40}$");

	/**
	 * Pattern used to parse tree file line
	 */
	private static final Pattern TREE_FILE_LINE_PATTERN = Pattern.compile("^([0-9a-f]{40})\\s+([0-9]+)\\s(.*)$");
	
	/**
	 * Map used to convert byte to char hex
	 */
	private static char[] byteToHexChar = new char[]{
		'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'
	};

	
}
