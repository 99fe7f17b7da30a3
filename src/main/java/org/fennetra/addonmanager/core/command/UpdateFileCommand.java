package org.fennetra.addonmanager.core.command;

import java.util.HashMap;
import java.util.Map;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.registry.Registry;

/**
 * Remove then add a file to the registry. This allow to update the file in the registry.<br/>
 * It is useful to register a file that has been changed after the last "add" command but before the add-on is sealed.<br/>
 *
 */
public class UpdateFileCommand extends PathSetCommand {
    private boolean force = false;
    /**
     * Passed unchanged as the third argument of addFile. Defaults to the empty string.
     */
    private String nb = "";

    public void setNb(String nb) {
        this.nb = nb;
    }
    /**
     * set the force option
     *
     * @param force value passed to the registry when adding the file
     */
    public void setForce(boolean force) {
        this.force = force;
    }

    /**
     * get the force option
     *
     * @return the force option
     */
    public boolean useForce() {
        return force;
    }

    /**
     * The file is removed and added in the registry using
     * {@link org.fennetra.addonmanager.core.registry.Registry#removeFile(String)},
     * {@link org.fennetra.addonmanager.core.registry.Registry#addFile(String, boolean, String)}
     * successively.
     *
     * @see org.fennetra.addonmanager.core.command.PathSetCommand#doExecute(org.fennetra.addonmanager.AddOnManager,
     *java.lang.
     *String)
     */
    @Override
    protected Map<String, Object> doExecute(final AddOnManager addOnManager, final String path) {
        final Registry registry = addOnManager.getRegistry();
        // Removal happens before the add, using the current force and nb values. If addFile
        // throws, the path stays removed from the registry.
        registry.removeFile(path);
        registry.addFile(path, force, nb);
        return new HashMap<String, Object>();
    }
}
