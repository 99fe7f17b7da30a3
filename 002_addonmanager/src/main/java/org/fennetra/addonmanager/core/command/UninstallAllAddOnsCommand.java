package org.fennetra.addonmanager.core.command;

import java.util.HashMap;
import java.util.Map;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.Command;

/**
 * Command to uninstall all add-ons.
 *
 */
public class UninstallAllAddOnsCommand extends Command {

    /**
     * Calls {@link org.fennetra.addonmanager.core.registry.Registry#uninstallAllAddOns()} to uninstall all the installed add-ons.
     *
     * @see org.fennetra.addonmanager.core.Command#doExecute(org.fennetra.addonmanager.core.AddOnManager)
     */
    @Override
    protected Map<String, Object> doExecute(AddOnManager addOnManager) {
        // Unlike UninstallAddOnCommand, no InitCommand runs first and no files are reverted.
        addOnManager.getRegistry().uninstallAllAddOns();
        return new HashMap<String, Object>();
    }

}
