/*
 * Compares the registry's last tree with the current file-system tree, hashing the current tree
 * first, by way of a TreeComparator. doExecute runs an InitCommand, prints one line per removed
 * (D), added (A) or modified (M) path and returns those entries grouped in lists of maps. getItems
 * and getModifiedItems repeat the same comparison without init or printing and return plain path
 * lists. Each call recomputes the hashes and the comparison; the only state kept between calls is
 * the detail flag.
 */
package org.fennetra.addonmanager.core.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.Tree;
import org.fennetra.addonmanager.core.TreeComparator;
import org.fennetra.addonmanager.core.TreeItem;
import org.fennetra.addonmanager.core.registry.RegisteredAddOn;
import org.fennetra.addonmanager.core.registry.Registry;

/**
 * Command to display difference between the file system and the registry.<br/>
 *
 *
 */
public class StatusCommand extends Command {
    /**
     * When true, removed and modified paths are printed with the artifact ids of the add-ons
     * holding a patch for them, and are not recorded in the result lists.
     */
    Boolean detail = false;

    /**
     * flag to initialize the detail indicator
     *
     * @param detail true to print the add-ons holding a patch for each removed or modified file
     */
    public void setDetail(boolean detail) {
        this.detail = detail;
    }

    /**
     * Compares the last registered tree with the current tree of the file system.<br/>
     * At last the removed, added and modified files are printed.
     *
     * @see org.fennetra.addonmanager.core.Command#doExecute(org.fennetra.addonmanager.core.AddOnManager)
     */
    @Override
    protected Map<String, Object> doExecute(AddOnManager addOnManager) {

        // Runs before the registry is read, so the last tree compared below is the one left after
        // initialization.
        addOnManager.executeCommand(new InitCommand());

        final Registry registry = addOnManager.getRegistry();
        final Tree lastTree = addOnManager.getRegistry().getLastTree();
        Map<String, String> tempMap = null;
        final Tree currentTree = addOnManager.getCurrentTree();
        // The current tree is hashed before the comparator is built; getItems and getModifiedItems
        // repeat this step for the same reason.
        currentTree.computeHash();

        final TreeComparator comparator = new TreeComparator(lastTree, currentTree);
        comparator.compare();

        final List<Map<String, String>> removedPaths = new ArrayList<Map<String, String>>();
        final List<Map<String, String>> addedPaths = new ArrayList<Map<String, String>>();
        final List<Map<String, String>> modifiedPaths = new ArrayList<Map<String, String>>();

        Set<TreeItem> items = comparator.getRemovedTreeItems();
        for (TreeItem deletedItem : items) {
            // The walk starts at the last add-on and follows getPreviousAddOn, so ids print newest
            // first. For example, if A then B were installed and both patch the path, the line
            // reads "D path:B,A".
            RegisteredAddOn addOn = registry.getLastAddOn();
            tempMap = new HashMap<String, String>();
            if (this.detail) {
                System.out.print("D " + deletedItem.getPath() + ":");
                // The counter only separates the first id, printed without a comma, from the later
                // ones; it never goes past 1.
                int cpt = 0;
                while (addOn != null) {
                    if (addOn.getArchive().existPatch(deletedItem.getPath())) {
                        if (cpt == 0) {
                            System.out.print(addOn.getArtifactId());
                            ++cpt;
                        } else {
                            System.out.print("," + addOn.getArtifactId());
                        }
                    }
                    addOn = addOn.getPreviousAddOn();
                }
                System.out.println();
            } else {
                // Only this non-detail branch records the entry, so with detail on, the "removed"
                // list comes back empty.
                System.out.println("D " + deletedItem.getPath());
                tempMap.put("file", deletedItem.getPath());
                tempMap.put("status", "D");
                removedPaths.add(tempMap);
            }
        }

        // Added paths print the same way whatever the detail flag, and are always recorded,
        // because a new file has no patch owner to look up.
        items = comparator.getAddedTreeItems();
        for (TreeItem addedItem : items) {
            tempMap = new HashMap<String, String>();
            System.out.println("A " + addedItem.getPath());
            tempMap.put("file", addedItem.getPath());
            tempMap.put("status", "A");
            addedPaths.add(tempMap);
        }

        items = comparator.getModifiedTreeItems();
        for (TreeItem modifiedItem : items) {
            tempMap = new HashMap<String, String>();
            if (this.detail) {
                // As with removed paths, detail mode prints the patch owners and leaves the
                // "modified" list without this entry.
                System.out.print("M " + modifiedItem.getPath() + ":");
                RegisteredAddOn addOn = registry.getLastAddOn();
                int cpt = 0;
                while (addOn != null) {
                    if (addOn.getArchive().existPatch(modifiedItem.getPath())) {
                        if (cpt == 0) {
                            System.out.print(addOn.getArtifactId());
                            ++cpt;
                        } else {
                            System.out.print("," + addOn.getArtifactId());
                        }
                    }
                    addOn = addOn.getPreviousAddOn();
                }
                System.out.println();
            } else {
                System.out.println("M " + modifiedItem.getPath());
                tempMap.put("file", modifiedItem.getPath());
                tempMap.put("status", "M");
                modifiedPaths.add(tempMap);
            }
        }

        // Each list holds maps with a "file" key for the path and a "status" key set to "D", "A"
        // or "M".
        final Map<String, Object> result = new HashMap<String, Object>();
        result.put("modified", modifiedPaths);
        result.put("removed", removedPaths);
        result.put("added", addedPaths);
        return result;
    }


    /**
     * Computes the modifications made on the current filesystem and returns a list of all modified items paths
     * including both deleted & modified items
     *
     * @param addOnManager the AddOnManager object
     * @return a list of modified items paths
     */
    public List<String> getItems(AddOnManager addOnManager) {

        // No InitCommand and no output here. RevertCommand and the uninstall commands call this
        // method to find the changed paths, and they match those paths against add-on patches.
        final Tree lastTree = addOnManager.getRegistry().getLastTree();
        final Tree currentTree = addOnManager.getCurrentTree();
        currentTree.computeHash();

        final TreeComparator comparator = new TreeComparator(lastTree, currentTree);
        comparator.compare();

        List<String> temp = new ArrayList<String>();

        // Removed paths are listed before modified ones, and added paths are left out, so the list
        // holds only files that have a registered version to restore.
        Set<TreeItem> itemsR = comparator.getRemovedTreeItems();
        for (TreeItem deletedItem : itemsR) {
            temp.add(deletedItem.getPath());
        }

        Set<TreeItem> itemsM = comparator.getModifiedTreeItems();
        for (TreeItem modifiedItem : itemsM) {
            temp.add(modifiedItem.getPath());
        }

        return temp;
    }

    /**
     * Computes the modifications made on the current filesystem and returns a list of all modified items paths
     *
     * @param addOnManager the AddOnManager object
     * @return a list of modified items paths
     */
    public List<String> getModifiedItems(AddOnManager addOnManager) {

        // Same comparison as getItems, but only content-modified paths are returned; removed and
        // added paths are dropped.
        final Tree lastTree = addOnManager.getRegistry().getLastTree();
        final Tree currentTree = addOnManager.getCurrentTree();
        currentTree.computeHash();

        final TreeComparator comparator = new TreeComparator(lastTree, currentTree);
        comparator.compare();

        List<String> temp = new ArrayList<String>();

        Set<TreeItem> itemsM = comparator.getModifiedTreeItems();
        for (TreeItem modifiedItem : itemsM) {
            temp.add(modifiedItem.getPath());
        }

        return temp;
    }
}
