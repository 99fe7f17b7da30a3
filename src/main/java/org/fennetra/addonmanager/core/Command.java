package org.fennetra.addonmanager.core;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A command run by {@link AddOnManager#executeCommand(Command)}.
 */
public abstract class Command {

    /**
     * Each command instance gets its own logger field, but all of them log under the name
     * "addonmanager.command".
     */
    protected final Log logger = LogFactory.getLog("addonmanager.command");

    /**
     * Runs the command on the given manager.
     *
     * @param addOnManager the manager of the OFBiz home to act on
     * @return the results of the command, never null
     */
    protected abstract Map<String, Object> doExecute(AddOnManager addOnManager);
}
