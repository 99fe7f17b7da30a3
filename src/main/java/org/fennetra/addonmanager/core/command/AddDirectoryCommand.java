package org.fennetra.addonmanager.core.command;

import java.util.HashMap;
import java.util.Map;

import org.fennetra.addonmanager.core.AddOnManager;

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
        // Only paths that differ from the last tree are recorded, so unchanged files under the
        // directory stay out of the add-on.
        for (final String changedPath : getChangedPaths(addOnManager, path)) {
            addOnManager.getRegistry().addFile(changedPath, force, nb);
        }
        // No result values; the command works only through the registry.
        return new HashMap<String, Object>();
    }
}
