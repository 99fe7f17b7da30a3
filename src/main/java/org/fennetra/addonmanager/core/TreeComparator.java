/*
 * Sorts the items of an old and a new tree into removed, added and modified sets. compare() checks
 * each old item against the new tree, then each new item against the old one, comparing hashes
 * where both hold the item; membership follows TreeItem's own ordering and equality. The getters
 * and getImpactedPathSet only read what compare() filled in, so it must run first.
 */
package org.fennetra.addonmanager.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class TreeComparator {

	private final Tree oldTree;
	
	private final Tree newTree;
	
	/**
	 * Filled by compare() and never cleared, so a second call on the same instance adds to earlier
	 * results.
	 */
	private Set<TreeItem> removedTreeItems = new TreeSet<TreeItem>();

	private Set<TreeItem> addedTreeItems = new TreeSet<TreeItem>();

	private Set<TreeItem> modifiedTreeItems = new TreeSet<TreeItem>();
	
	public TreeComparator( Tree oldTree, Tree newTree ){
		this.oldTree = oldTree;
		this.newTree = newTree;
	}
	
	public void compare(){
		Set<TreeItem> oldTreeItems = oldTree.getItems();
		Set<TreeItem> newTreeItems = newTree.getItems();
		Map<TreeItem,TreeItem> treeItemsToCompare = new HashMap<TreeItem,TreeItem>();
		for( TreeItem oldTreeItem : oldTreeItems ){
			if( !newTreeItems.contains(oldTreeItem) ){
				removedTreeItems.add(oldTreeItem);
			}
			else {
				treeItemsToCompare.put(oldTreeItem, oldTreeItem);
			}
		}
		for( TreeItem newTreeItem : newTreeItems ){
			if( !oldTreeItems.contains(newTreeItem) ){
				addedTreeItems.add(newTreeItem);
			}
			else {
				// The map holds each shared old item as its own value, so the old copy and its old
				// hash can be found from the matching new item.
				TreeItem oldTreeItem = treeItemsToCompare.get(newTreeItem);
				// The old item's hash must be set or this throws NullPointerException; trees
				// filled by Tree.load() only get hashes after computeHash().
				if( !oldTreeItem.getHash().equals( newTreeItem.getHash() ) ){
					modifiedTreeItems.add(newTreeItem);
				}
			}
		}
	}
	
	public Set<TreeItem> getRemovedTreeItems(){
		return Collections.unmodifiableSet(removedTreeItems);
	}
	
	public Set<TreeItem> getAddedTreeItems(){
		return Collections.unmodifiableSet(addedTreeItems);
	}
	
	public Set<TreeItem> getModifiedTreeItems(){
		return Collections.unmodifiableSet(modifiedTreeItems);
	}
	
	public Set<String> getImpactedPathSet(){
		// A TreeSet, so the paths come out sorted and a path found in more than one set is kept
		// once.
		Set<String> pathSet = new TreeSet<String>();
		for( TreeItem treeItem : removedTreeItems ) {
			pathSet.add( treeItem.getPath());
		}
		for( TreeItem treeItem : addedTreeItems ) {
			pathSet.add( treeItem.getPath());
		}
		for( TreeItem treeItem : modifiedTreeItems ) {
			pathSet.add( treeItem.getPath());
		}
		return pathSet;
	}
	
}
