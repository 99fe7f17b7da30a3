/*
 * Exercises Repository through a real AddOnManager built on a mock OFBiz home: directory creation,
 * hashing, tree reading, and storing and reading back compressed objects. Invalid hashes are
 * checked on each entry point that calls checkHash, and a well-formed hash with no stored object
 * is checked for its null or false result. Test files are written into the mock home with the base
 * class helpers.
 */
package org.fennetra.addonmanager.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RepositoryTest extends AddOnManagerTestCase {
	
	private File ofbizHome;

	private AddOnManager addOnManager;

	private Repository repository;
	
	/**
	 * Each test gets a fresh manager, and the repository it uses is the one that manager created,
	 * so .addons and .addons/.db already exist.
	 */
	@Override
	protected void setUp() throws Exception {
	    super.setUp();
	    this.ofbizHome = getOfbizHomeMock();
	    this.addOnManager = new AddOnManager(this.ofbizHome.getAbsolutePath()); 
	    this.repository = addOnManager.getRepository();
	};

	@Override
	protected void tearDown() throws Exception {
		this.repository = null;
		this.addOnManager = null;
		this.ofbizHome = null;
	    super.tearDown();
	};

	public void testCreateRepositoryStructure(){
		String ofbizHome = getOfbizHomeMock().getAbsolutePath();
		new AddOnManager( ofbizHome );
		assertIsDirectory( new File( ofbizHome, ".addons" ) );
		assertIsDirectory( new File( ofbizHome, ".addons/.db" ) );
		// A second manager on the same home must find both directories present and skip mkdir
		// instead of failing.
		new AddOnManager( ofbizHome );
		assertIsDirectory( new File( ofbizHome, ".addons" ) );
		assertIsDirectory( new File( ofbizHome, ".addons/.db" ) );
	} 
	
	public void testComputeHash(){
		File testFile1 = new File( ofbizHome, "testFile1" );
		File testFile2 = new File( ofbizHome, "testFile2" );
		writeTestFile(testFile1, "Hello World !");
		writeTestFile(testFile2, "Hello World !");
		// Same bytes give the same digest regardless of file name.
		assertEquals( Repository.computeHash(testFile1), Repository.computeHash(testFile2) );
		repository.checkHash( Repository.computeHash(testFile1) );
		File testFile3 = new File( ofbizHome, "testFile3" );
		writeTestFile(testFile3, "");
		// An empty file still yields a 20-byte SHA-1 digest, hence 40 hex characters that pass
		// checkHash.
		repository.checkHash( Repository.computeHash(testFile3) );
	}
	
	public void testReadTree(){
		writeTestFile( addOnManager.getOfbizHomeRelativeFile(".addons/.db/base.tree"), "" );
		// No line of an empty file matches the tree line pattern, so readTree returns a tree with
		// zero items rather than null.
		Tree tree = repository.readTree( "base.tree" );
		assertNotNull(tree);
		assertEquals(0, tree.getItems().size());
	}
	
	public void testGetObjectReadStreamWithInvalidHash(){
		try {
			repository.getObjectReadStream(null);
			fail("Invalid hash should generate an AddOnManagerException");
		}
		catch( AddOnManagerException ex ) {
			; // nominal case, pass
		}
		try {
			repository.getObjectReadStream("test");
			fail("Invalid hash should generate an AddOnManagerException");
		}
		catch( AddOnManagerException ex ) {
			; // nominal case, pass
		}
		// Forty decimal digits match the hash pattern, so checkHash passes and the missing object
		// file makes the method return null.
		InputStream in = repository.getObjectReadStream("0123456789012345678901234567890123456789"); 
		assertNull(
			"InputStream returned by getObjectReadStream should be null for an unexisting hash",
			in
		);
	}
	
	public void testWriteObject() throws IOException {
		File testFile = new File( ofbizHome, "test.txt"); 
		writeTestFile( testFile, "Test Content" );
		String hash = Repository.computeHash( testFile);
		// storeObject closes this stream itself.
		repository.storeObject( hash, new FileInputStream(testFile) );
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(
			"writeObject should return true in nominal case",
			repository.writeObject( hash, out )
		);
		// Round trip: stored deflated, inflated again on read, so the bytes match the original
		// ASCII text.
		assertEquals( "Test Content", new String(out.toByteArray()) );
	}
	
	public void testWriteObjectWithInvalidHash() throws IOException {
		try {
			repository.writeObject(null,new ByteArrayOutputStream());
			fail("Invalid hash should generate an AddOnManagerException");
		}
		catch( AddOnManagerException ex ) {
			; // nominal case, pass
		}
		try {
			repository.writeObject("test",new ByteArrayOutputStream());
			fail("Invalid hash should generate an AddOnManagerException");
		}
		catch( AddOnManagerException ex ) {
			; // nominal case, pass
		}
		// getObjectReadStream returns null here, so nothing is written and the result is false.
		assertFalse(
			"writeObject should return false when there is no object in repository for the given hash",
			repository.writeObject("0123456789012345678901234567890123456789", new ByteArrayOutputStream())
		);
	}

	public void testGetObjectInTemporyFileWithInvalidHash(){
		try {
			repository.getObjectReadStream(null);
			fail("An AddonManagerException should have been throwed");
		}
		catch( AddOnManagerException ex ) {
			// nominal case, pass
		}
		catch( Exception ex ){
			// Any other exception type is rethrown so it fails the test instead of being silently
			// accepted.
			throw new RuntimeException("An AddonManagerException should have been throwed : "+ex.getClass(), ex );
		}
		try {
			repository.getObjectReadStream("");
			fail("An AddonManagerException should have been throwed");
		}		
		catch( AddOnManagerException ex ) {
			// nominal case, pass
		}
		catch( Exception ex ){
			throw new RuntimeException("An AddonManagerException should have been throwed : "+ex.getClass(), ex );
		}
		try {
			repository.getObjectReadStream("abcdef0123456789");
			fail("An AddonManagerException should have been throwed");
		}		
		catch( AddOnManagerException ex ) {
			// nominal case, pass
		}
		catch( Exception ex ){
			throw new RuntimeException("An AddonManagerException should have been throwed : "+ex.getClass(), ex );
		}
		try {
			// Thirty-six characters, none of them hex except e, so the length and alphabet checks
			// both reject it.
			repository.getObjectReadStream("testtesttesttesttesttesttesttesttest");
			fail("An AddonManagerException should have been throwed");
		}		
		catch( AddOnManagerException ex ) {
			// nominal case, pass
		}
		catch( Exception ex ){
			throw new RuntimeException("An AddonManagerException should have been throwed : "+ex.getClass(), ex );
		}
	}

	public void testGetObjectInTemporaryFile() throws IOException {
		File testFile = addOnManager.getOfbizHomeRelativeFile("test");
		writeTestFile( testFile , "test-content" );
		String hash = Repository.computeHash( testFile );
		FileInputStream in = new FileInputStream(testFile);
		repository.storeObject( hash, in );
		// The temp file is registered for deletion on JVM exit, but the test still deletes it at
		// the end.
		File tmpFile = repository.writeObjectToTemporaryFile( hash );
		assertNotNull( tmpFile );
		assertEquals( "test-content", readTestFile(tmpFile) );
		tmpFile.delete();
	}
	
	public void testGetObjectInTemporaryFileWithInvalidHash() {
		try {
			// Whatever fails inside, including temp file creation, the catch-all wraps it as
			// AddOnManagerException.
			repository.writeObjectToTemporaryFile(null);
			fail("Invalid hash should generate an AddOnManagerException");
		}
		catch( AddOnManagerException ex ) {
			; // nominal case, pass
		}
		try {
			repository.writeObjectToTemporaryFile("test");
			fail("Invalid hash should generate an AddOnManagerException");
		}
		catch( AddOnManagerException ex ) {
			; // nominal case, pass
		}
		// writeObject returns false, so the method returns null and its finally block deletes the
		// empty temp file.
		File tmpFile = repository.writeObjectToTemporaryFile("0123456789012345678901234567890123456789");
		assertNull( tmpFile );
	}	

}
