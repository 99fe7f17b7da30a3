package org.fennetra.addonmanager.core.command;

import java.util.HashMap;
import java.util.Map;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.registry.Registry;

/**
 * Remove one file from the registry.
 *
 */
public class RemoveFileCommand extends PathSetCommand {

    /**
     * The file is not removed from filesystem, only from the registry.<br/>
     * {@link org.fennetra.addonmanager.core.registry.Registry#removeFile(String)} is used to remove the file from the
     * registry.
     *
     * @see org.fennetra.addonmanager.core.command.PathSetCommand#doExecute(org.fennetra.addonmanager.AddOnManager, java.lang.
     *      String)
     */
    @Override
    protected Map<String, Object> doExecute(final AddOnManager addOnManager, final String path) {
        final Registry registry = addOnManager.getRegistry();
        // Only the registry entry is dropped and the file on disk is left in place. The path has
        // already been resolved by PathSetCommand.doExecute.
        registry.removeFile(path);
        return new HashMap<String, Object>();
    }

}
