/*
 * Compares an old and a new Tree by relative path and content hash. It sorts the items into
 * removed, added and modified sets, which compare fills and the getters expose.
 */
package org.fennetra.addonmanager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class TreeComparator
{
    private final Tree oldTree;

    private final Tree newTree;

    private Set<TreeItem> removedTreeItems;

    private Set<TreeItem> addedTreeItems;

    private Set<TreeItem> modifiedTreeItems;

    public TreeComparator(Tree oldTree, Tree newTree)
    {
        removedTreeItems = new TreeSet<TreeItem>();
        addedTreeItems = new TreeSet<TreeItem>();
        modifiedTreeItems = new TreeSet<TreeItem>();

        this.oldTree = oldTree;
        this.newTree = newTree;
    }

    /**
     * The three sets are filled only here, so the getters return empty sets until compare has run.
     */
    public void compare()
    {
        Set<TreeItem> oldTreeItems = oldTree.getItems();
        Set<TreeItem> newTreeItems = newTree.getItems();

        // Maps each shared item to itself, so the old instance with its old hash can be looked up
        // by an item from the new tree that has the same path.
        Map<TreeItem, TreeItem> treeItemsToCompare = new HashMap<TreeItem, TreeItem>();

        for (TreeItem oldTreeItem : oldTreeItems) {
            // contains works by path alone, because TreeItem compares and orders only by path.
            if (!newTreeItems.contains(oldTreeItem)) {
                removedTreeItems.add(oldTreeItem);
            } else {
                treeItemsToCompare.put(oldTreeItem, oldTreeItem);
            }
        }

        for (TreeItem newTreeItem : newTreeItems) {
            if (!oldTreeItems.contains(newTreeItem)) {
                addedTreeItems.add(newTreeItem);
            } else {
                TreeItem oldTreeItem = treeItemsToCompare.get(newTreeItem);
                // Items present in both trees must have a non-null old hash, or this throws
                // NullPointerException; a null new hash against a non-null old one counts as
                // modified.
                if (!oldTreeItem.getHash().equals(newTreeItem.getHash())) {
                    // The new tree's item is the one recorded, so its getFile resolves against the
                    // new root.
                    modifiedTreeItems.add(newTreeItem);
                }
            }
        }
    }

    public Set<TreeItem> getRemovedTreeItems()
    {
        // Read-only view of the live set, not a copy.
        return Collections.unmodifiableSet(removedTreeItems);
    }

    public Set<TreeItem> getAddedTreeItems()
    {
        return Collections.unmodifiableSet(addedTreeItems);
    }

    public Set<TreeItem> getModifiedTreeItems()
    {
        return Collections.unmodifiableSet(modifiedTreeItems);
    }

    public Set<String> getImpactedPathSet()
    {
        // Sorted union of the paths in all three sets, returned as a new, modifiable set on each
        // call.
        Set<String> pathSet = new TreeSet<String>();
        for (TreeItem treeItem : removedTreeItems) {
            pathSet.add(treeItem.getPath());
        }
        for (TreeItem treeItem : addedTreeItems) {
            pathSet.add(treeItem.getPath());
        }
        for (TreeItem treeItem : modifiedTreeItems) {
            pathSet.add(treeItem.getPath());
        }

        return pathSet;
    }
}
