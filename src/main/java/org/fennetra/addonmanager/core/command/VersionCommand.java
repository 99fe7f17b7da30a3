package org.fennetra.addonmanager.core.command;

import java.util.HashMap;
import java.util.Map;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.Command;

/**
 * Command to show the version of the add-on manager.
 *
 */
public class VersionCommand extends Command {

    /**
     * Display the version of the add-on manager.
     *
     * @see org.fennetra.addonmanager.core.Command#doExecute(org.fennetra.addonmanager.core.AddOnManager)
     */
    @Override
    protected Map<String, Object> doExecute(AddOnManager addOnManager) {
        // The version is both logged and returned under the "version" key.
        logger.info("version " + addOnManager.getVersion());
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("version", addOnManager.getVersion());
        return result;
    }
}
