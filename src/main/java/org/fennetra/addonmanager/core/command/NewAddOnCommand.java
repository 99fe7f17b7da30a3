package org.fennetra.addonmanager.core.command;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.registry.RegisteredAddOn;
import org.fennetra.addonmanager.core.registry.Registry;

/**
 * Command to create a new add-on.
 *
 */
public class NewAddOnCommand extends Command {
    private final String addOnName;
    private File addOnLocation;

    /**
     * @param addOnName Name of the add-on to create
     */
    public NewAddOnCommand(final String addOnName) {
        this(addOnName, null);
    }

    /**
     * @param addOnName Name of the add-on to create
     * @param addOnLocation file location of the add-on, may be null
     */
    public NewAddOnCommand(final String addOnName, final File addOnLocation) {
        // Null and empty names are rejected here, so doExecute can call equals on addOnName
        // without a null check.
        if ((addOnName == null) || (addOnName.length() == 0)) {
            throw new IllegalArgumentException("invalid add-on name : '" + addOnName + "'");
        }
        this.addOnName = addOnName;
        this.addOnLocation = addOnLocation;
    }

    /**
     * @return the add-on name
     */
    public String getAddOnName() {
        return this.addOnName;
    }

    /**
     * @return the file location of the add-on
     */
    public File getAddOnLocation() {
        return this.addOnLocation;
    }

    /**
     * Executes an {@link InitCommand} to make sure to be initialized. Then add the add-on to the
     * registry.
     *
     * @see org.fennetra.addonmanager.core.Command#doExecute(org.fennetra.addonmanager.core.AddOnManager)
     */
    @Override
    protected Map<String, Object> doExecute(final AddOnManager addOnManager) {
        final Registry registry = addOnManager.getRegistry();
        // Init runs before the currently edited add-on is read, so the lookup works on an
        // initialized registry.
        addOnManager.executeCommand(new InitCommand());
        final RegisteredAddOn addOn = registry.getCurrentlyEditedAddOn();

        // If the name matches the add-on already being edited, nothing is created. An empty result
        // map is returned in both cases.
        if ((addOn != null) && this.addOnName.equals(addOn.getArtifactId())) {
            //new Ad-on name matches the name of the currently edited add-on : do nothing
            return new HashMap<String, Object>();
        }
        registry.createAddOn(this.addOnName, this.addOnLocation);
        return new HashMap<String, Object>();
    }

}
