package org.fennetra.addonmanager.core.command;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.Tree;
import org.fennetra.addonmanager.core.TreeComparator;

/**
 * Records into the add-on being edited every file of a directory that is added, modified or
 * removed since the last tree.
 */
public class AddDirectoryCommand extends PathSetCommand {
    private boolean force = false;
    /**
     * Lines of context of the text patches; "" for the default.
     */
    private String nb = "";

    /**
     * @param force true to record again a file already recorded
     */
    public void setForce(boolean force) {
        this.force = force;
    }

    public void setNb(String nb) {
        this.nb = nb;
    }

    /**
     * @see org.fennetra.addonmanager.core.command.PathSetCommand#doExecute(org.fennetra.addonmanager.core.AddOnManager,
     *      java.lang.String)
     */
    @Override
    protected Map<String, Object> doExecute(final AddOnManager addOnManager, final String path) {
        final Tree currentTree = addOnManager.getCurrentTree();
        currentTree.computeHash();
        final TreeComparator comparator = new TreeComparator(addOnManager.getRegistry().getLastTree(), currentTree);
        comparator.compare();
        final String prefix = path.length() == 0 ? "" : path + File.separator;
        for (final String changedPath : comparator.getImpactedPathSet()) {
            if (changedPath.startsWith(prefix)) {
                addOnManager.getRegistry().addFile(changedPath, force, nb);
            }
        }
        return new HashMap<String, Object>();
    }
}
