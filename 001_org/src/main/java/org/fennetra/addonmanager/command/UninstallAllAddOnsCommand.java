package org.fennetra.addonmanager.command;

import java.util.HashMap;
import java.util.Map;

import org.fennetra.addonmanager.AddOnManager;
import org.fennetra.addonmanager.Command;

/**
 * Command to uninstall all add-ons.
 *
 */
public class UninstallAllAddOnsCommand extends Command {

    /**
     * Calls {@link org.fennetra.addonmanager.registry.Registry#uninstallAllAddOns()} to uninstall all the installed add-ons.
     *
     * @see org.fennetra.addonmanager.Command#doExecute(org.fennetra.addonmanager.AddOnManager)
     */
    @Override
    protected Map<String, Object> doExecute(AddOnManager addOnManager) {
        // Unlike UninstallAddOnCommand, no InitCommand runs first and no files are reverted.
        addOnManager.getRegistry().uninstallAllAddOns();
        return new HashMap<String, Object>();
    }

}
