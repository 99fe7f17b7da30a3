package org.fennetra.addonmanager.core.command;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.Tree;
import org.fennetra.addonmanager.core.TreeComparator;

/**
 * Abstract command class for commands that act on a set of paths.
 *
 */
public abstract class PathSetCommand extends Command {
    /**
     * Insertion-ordered set: a duplicate path is kept once, and paths are processed in the order
     * they were first added.
     */
    protected Set<String> pathSet = new LinkedHashSet<String>();

    /**
     * @param path path of the file to add to this command
     */
    public void addPath(final String path) {
        this.pathSet.add(path);
    }

    /**
     * @return The set of paths
     */
    public Set<String> getPathSet() {
        // Read-only view, so paths can only be added through addPath.
        return Collections.unmodifiableSet(this.pathSet);
    }

    /**
     * Executes the command for all the paths.
     *
     * @see org.fennetra.addonmanager.core.Command#doExecute(org.fennetra.addonmanager.core.AddOnManager)
     */
    @Override
    protected Map<String, Object> doExecute(final AddOnManager addOnManager) {
        for (final String path : this.pathSet) {
            // Each path is resolved relative to the OFBiz home before the per-path step runs.
            // Per-path results are discarded and an empty map is returned.
            doExecute(addOnManager, addOnManager.resolvePathToOfbizHomeRelativePath(path));
        }
        return new HashMap<String, Object>();
    }

    /**
     * @param addOnManager the AddOnManager object
     * @param directory home-relative path of a directory, "" for the home
     * @return the paths under the directory added, modified or removed since the last tree
     */
    protected Set<String> getChangedPaths(final AddOnManager addOnManager, final String directory) {
        final Tree currentTree = addOnManager.getCurrentTree();
        currentTree.computeHash();
        final TreeComparator comparator = new TreeComparator(addOnManager.getRegistry().getLastTree(), currentTree);
        comparator.compare();
        final String prefix = directory.length() == 0 ? "" : directory + File.separator;
        final Set<String> changedPaths = new LinkedHashSet<String>();
        for (final String changedPath : comparator.getImpactedPathSet()) {
            if (changedPath.startsWith(prefix)) {
                changedPaths.add(changedPath);
            }
        }
        return changedPaths;
    }

    /**
     * Executes the command for one path.
     *
     * @param addOnManager the AddOnManager object
     * @param path to execute the command for
     * @return results map to return
     */
    protected abstract Map<String, Object> doExecute(final AddOnManager addOnManager, String path);

}
