package org.fennetra.addonmanager.core.command;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.registry.RegisteredAddOn;

/**
 * Command to print the files an add-on patches; those modified since the last tree are marked
 * with (M).
 */
public class ListAddonFilesCommand extends Command {
    private final String addonName;

    /**
     * @param addonName artifact id of the add-on
     */
    public ListAddonFilesCommand(final String addonName) {
        this.addonName = addonName;
    }

    /**
     * @see org.fennetra.addonmanager.core.Command#doExecute(org.fennetra.addonmanager.core.AddOnManager)
     */
    @Override
    protected Map<String, Object> doExecute(final AddOnManager addOnManager) {
        final RegisteredAddOn addOn = addOnManager.getRegistry().getAddOn(this.addonName);
        // Checked first so an unknown name gives a clear error.
        if (addOn == null) {
            throw new AddOnManagerException("Add-on '%s' is not installed", this.addonName);
        }
        // Computed once for the whole listing; a path is marked only when it matches one of these
        // strings exactly.
        final List<String> modified = new StatusCommand().getModifiedItems(addOnManager);
        for (final String path : addOn.getPathsToPatch()) {
            System.out.println(path + (modified.contains(path) ? " (M)" : ""));
        }
        return new HashMap<String, Object>();
    }
}
