package org.fennetra.addonmanager.core.command;

import java.util.HashMap;
import java.util.Map;

import org.fennetra.addonmanager.core.AddOnManager;

/**
 * Records the changes of files of the home into the add-on being edited.
 */
public class AddFileCommand extends PathSetCommand {
    private boolean force = false;
    /**
     * Off by default, so XML changes are not recorded as DOM patches unless asked.
     */
    private boolean acceptDom = false;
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

    /**
     * @param acceptDom true to record the changes of XML files as DOM patches
     */
    public void setAcceptDom(boolean acceptDom) {
        this.acceptDom = acceptDom;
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
        // Unlike AddDirectoryCommand, the path is passed as given, without being checked against
        // the last tree.
        addOnManager.getRegistry().addFile(path, force, nb, acceptDom);
        return new HashMap<String, Object>();
    }
}
