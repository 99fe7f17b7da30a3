package org.fennetra.addonmanager.core.command;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.addon.AddOn;

/**
 * Command to install an add-on: a sealed zip, an add-on directory, or the name of an add-on of the
 * repository set by init.
 */
public class InstallAddOnCommand extends Command {
    private final File addOnLocation;
    private final String revision;
    private final boolean ignoreIvyTree;
    private final boolean forceDependencies;
    private final boolean forcePatch;

    /**
     * @param addOnLocation the zip or directory of the add-on, or a file named as the add-on
     * @param revision the revision to install, null for the latest
     */
    public InstallAddOnCommand(File addOnLocation, String revision) {
        this(addOnLocation, revision, true, false, false);
    }

    /**
     * @param ignoreIvyTree false to print the dependency tree as Ivy resolved it
     * @param forceDependencies true to go on when a patch of a dependency does not apply
     * @param forcePatch true to go on when a patch of the add-on does not apply
     */
    public InstallAddOnCommand(File addOnLocation, String revision, boolean ignoreIvyTree, boolean forceDependencies,
            boolean forcePatch) {
        this.addOnLocation = addOnLocation;
        this.revision = revision;
        this.ignoreIvyTree = ignoreIvyTree;
        this.forceDependencies = forceDependencies;
        this.forcePatch = forcePatch;
    }

    /**
     * @see org.fennetra.addonmanager.core.Command#doExecute(org.fennetra.addonmanager.core.AddOnManager)
     */
    @Override
    protected Map<String, Object> doExecute(AddOnManager addOnManager) {
        addOnManager.executeCommand(new InitCommand());
        addOnManager.getRegistry().installAddOn(new AddOn(addOnLocation), forcePatch);
        return new HashMap<String, Object>();
    }
}
