/*
 * Tests Tree against a mock OFBiz home. Loading finds a single file with its path and modification
 * time and no hash, and computeHash returns a fixed digest of that file's contents. A file name
 * with leading and inner spaces survives loading, hashing, and a write and read through the
 * repository.
 */
package org.fennetra.addonmanager.core;

import java.io.File;
import java.util.HashSet;
import java.util.regex.Pattern;

public class TreeTest extends AddOnManagerTestCase {

    public void testTree() {

        File ofbizHome = getOfbizHomeMock();

        AddOnManager addonManager = new AddOnManager(ofbizHome.getAbsolutePath());

        Tree tree = new Tree(addonManager.getRepository(), ofbizHome);

        File testFile = new File(ofbizHome, "test.txt");
        writeTestFile(testFile, "Test File");

        // An empty pattern set excludes nothing. The count of one therefore depends on the mock
        // home holding only this file.
        tree.load(new HashSet<Pattern>());

        assertEquals(1, tree.getItems().size());

        TreeItem item = tree.getTreeItem("test.txt");
        assertNotNull(item);
        assertEquals("test.txt", item.getPath());
        assertEquals(testFile.lastModified(), item.getLastModifiedDate());
        // Loading records the path and date but no hash; the hash comes only from computeHash.
        assertNull(item.getHash());

        // Pins the digest of the "Test File" content, so any change to the hashing changes this
        // value.
        assertEquals("8378ce510c9bb1712053fea04659c84d4554c463", item.computeHash());
    }

    public void testSpacesInFilename(){
    	// create a file in the original OFBiz installation
    	AddOnManager addOnManager = new AddOnManager( getOfbizHomeMock().getAbsolutePath());
    	// The leading and inner spaces check that relative paths are neither trimmed nor split on
    	// whitespace.
    	File problematicFile = addOnManager.getOfbizHomeRelativeFile(" rc.ofbiz for.debian");

    	writeTestFile( problematicFile, "");
    	// create a new tree
    	Tree tree = new Tree( addOnManager.getRepository(), addOnManager.getOfbizLocation());
    	tree.load( new HashSet<Pattern>());
    	
    	tree.computeHash();
    	
    	System.out.println("## items");
    	for( TreeItem it : tree.getItems()){
    		System.out.println( "##" + it.getFile().getAbsoluteFile());
    	}

    	// check if the difficult filename is below it
    	assertTrue( tree.getTreeItem(" rc.ofbiz for.debian") != null);
    	
    	// ok that work, then write/load that tree and recheck.
    	addOnManager.getRepository().writeTree("test", tree);
    	// Reads the tree back under the same name "test" to check that the entry survives being
    	// written and read.
    	tree = addOnManager.getRepository().readTree("test");
    	assertTrue( tree.getTreeItem(" rc.ofbiz for.debian") != null);
    }
}
