package org.fennetra.addonmanager.core;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * Class used to store file system tree
 * 
 * Each tree is rooted to a directory (see getRootDirectory() method). filenames given of TreeItems
 * are relative to the Tree root directory. getFile method can be used to translate relative file
 * to an absolute one.
 *
 */
public class Tree {
	
	private final Repository repository;
	
	private final File baseLocation;
	
	/**
	 * Items are keyed by relative path and kept sorted; putting the same path again replaces the
	 * earlier item.
	 */
	private final Map<String,TreeItem> items = new TreeMap<String,TreeItem>();
	
	/**
	 * Constructor
	 * 
	 * @param baseLocation the directory which is the root of the tree
	 */
	public Tree( Repository repository, File baseLocation ) {
		this.repository = repository;
		// The root must already exist as a directory; readTree passes the OFBiz home.
		if( baseLocation == null || !baseLocation.isDirectory() ){
			throw new IllegalArgumentException(
				"Invalid argument baseLocation : baseLocation is null or is not an existing directory"
			);
		}
		this.baseLocation = baseLocation;
	}
	
	public File getRootDirectory(){
		return baseLocation;
	}
	
	Repository getRepository(){
		return repository;
	}
	
	public TreeItem getTreeItem( String filename ){
		return items.get(filename);
	}
	
	public Set<TreeItem> getItems() {
		// The returned set is a fresh copy, so later changes to the tree do not show in it, though
		// the items themselves are shared. TreeSet requires TreeItem to be comparable.
		return Collections.unmodifiableSet( new TreeSet<TreeItem>(items.values()) );
	}

	void addItem(String filename, String hash, long lastModifiedDate ){
		items.put(
			filename, new TreeItem(this, filename, hash, lastModifiedDate)
		);
	}

	public void removeItem( String filename ){
		items.remove(filename);
	}
	
	/**
	 * Add or update an item in the tree for a given file name
	 * 
	 * @param filename filename to add or update
	 * @param computeHash if true the hash is computed immediately
	 * 
	 * @throws AddOnManagerException when item cannot be added in the tree
	 */
	public void addOrUpdateItem( String filename, boolean computeHash ) {
		TreeItem item = items.get(filename);
		if( item == null ){
			File file = new File( baseLocation, filename );
			if( !file.isFile() ){
				throw new AddOnManagerException(
					"Unable to add item '%s' to tree : path does not exist or is not a file",
					filename
				);
			}
			// A new item has no hash unless computeHash is true.
			item = new TreeItem( this, filename, file.lastModified() );
			if( computeHash ){
				item.setHash( item.computeHash() );
			}
			items.put( item.getPath(), item );
		}
		else {
			File file = item.getFile();
			if( file.isFile() ) {
				item.setLastModifiedDate( file.lastModified() );
				if( computeHash ){
					item.setHash( item.computeHash() );						
				}
			}
			else {
				// An item whose file has vanished is dropped silently instead of raising an error.
				items.remove(filename);
				// !
				// ! we should throw an exception here ?
				// ! 
			}
		}
	}
	
	public void addOrUpdateItem( TreeItem itemSrc ){
		// The copy is owned by this tree, so its file resolves against this tree's root and the
		// source item is left untouched.
		TreeItem itemDst = new TreeItem(
			this, itemSrc.getPath(), itemSrc.getHash(), 
			itemSrc.getLastModifiedDate()
		);
		items.put( itemDst.getPath(), itemDst );
	}
	
	/**
	 * Load the tree by querying the filesystem.
	 * 
	 * @param excludePatterns a set of regex pattern representing the list of files which must be excluded 
	 * during listing of file in order to build the tree 
	 * 
	 * After this method is called, the tree content is filled with all files which do not match
	 * given patterns, except previous items of the tree which will be lost.
	 * 
	 * The filename stored in TreeItem represent the relative path to tree root and uses "/" as
	 * directory separator, or "\" on Windows.
	 * 
	 * The hash of items is not computed during load operation in order to speed up load operation (on
	 * large trees reading file may be slow in comparison with file walk). The hash needs to be computed afterwards
	 * if needed (see computeHash method).
	 */
	public void load( final Set<Pattern> excludePatterns ){
		items.clear();
		// The +1 skips the separator after the root. For example, root "/home/ofbiz" has length
		// 11, so "/home/ofbiz/a/b.xml" becomes "a/b.xml".
		final int prefixLength = baseLocation.getAbsolutePath().length()+1;
		FileFilter defaultFilter = new FileFilter(){
        	@Override
        	public boolean accept( File child ){
    			String path = child.getAbsolutePath().substring(prefixLength);
    			// Separators are normalized so that exclude patterns and stored keys use one form
    			// per platform.
    			if( !AddOnManager.IS_WINDOWS_OS ){
    				path = path.replace("\\","/");
    			}
    			else {
    				path = path.replace("/","\\");
    			}
    			boolean accept = true;
    			for( Pattern p : excludePatterns ){
    				// matches() requires the whole relative path to match. Because the filter also
    				// applies to directories, excluding a directory prunes its whole subtree.
    				if( p.matcher(path).matches() ){
    					accept = false;
    					break;
    				}
    			}
    			return accept;
        	}
        };
		int visited = 0;
		Queue<File> remainingDirsToVisit = new LinkedList<File>();
		// The walk is breadth-first over a queue, so deep trees do not deepen the call stack.
		remainingDirsToVisit.add(baseLocation);
		while( !remainingDirsToVisit.isEmpty() ){
			File dirToVisit = remainingDirsToVisit.poll();
			File[] children = dirToVisit.listFiles(defaultFilter);
			// unreadable directories are skipped
			if( children == null ){
				continue;
			}
			for( File child : children ){
				visited++;
				if( child.isDirectory() ){
					remainingDirsToVisit.add( child );
				}
				else {
					String path = child.getAbsolutePath().substring(prefixLength);
					if( !AddOnManager.IS_WINDOWS_OS ){
						path = path.replace("\\","/");
					}
					else {
						path = path.replace("/","\\");
					}
					items.put(
						path,
						new TreeItem( this, path, child.lastModified() )
					);
				}
			}			
		}
	}
	
	/**
	 * Compute hash for each file of the tree
	 */
	public void computeHash(){
		// Hashes are computed on three threads. A failing item is printed and keeps its previous
		// hash.
		ExecutorService executor = Executors.newFixedThreadPool( 3 );
		final AtomicInteger done = new AtomicInteger();
		for( final TreeItem item : items.values() ){
			executor.execute(
				new Runnable(){
					@Override
					public void run(){
						try {
							item.setHash( item.computeHash() );
							done.incrementAndGet();
						}
						catch( Exception ex ){
							// nothing can be done to recover from this error,
							// the stack trace is printed to stderr
							ex.printStackTrace();
						}
					}
				}
			);
		}
		executor.shutdown();
		try {
			// This polls every 500 ms until all tasks finish. An interrupt, while tasks may still
			// be running, fails the computation.
			while( !executor.awaitTermination(500,TimeUnit.MILLISECONDS) ){
				// !!!
				// !!! here it would be possible to show progression bar
				// !!! printing "percentage done"
				// !!!
			}
		}
		catch( Exception ex ){
			Thread.currentThread().interrupt();
			throw new AddOnManagerException("Interrupted while computing the hashes", ex);
		}	
	}
	
	/**
	 * Clone this tree
	 */
	@Override
	public Object clone(){
		Tree clonedTree = new Tree( this.repository, this.baseLocation );
		for( TreeItem item : items.values() ){
			TreeItem clonedItem = new TreeItem(clonedTree, item.getPath(), item.getHash(), item.getLastModifiedDate() );
			clonedTree.items.put( clonedItem.getPath(), clonedItem );
		}
		return clonedTree;
	}
	
}
