package org.fennetra.addonmanager.core.command;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.registry.RegisteredAddOn;

/**
 * Command to uninstall all add-ons.
 *
 */
public class UninstallAllAddOnsCommand extends Command {
    private boolean forceRevert = false;

    /**
     * set the force option
     *
     * @param forceRevert true to revert the changed files patched by an add-on before uninstalling
     */
    public void setForceRevert(boolean forceRevert) {
        this.forceRevert = forceRevert;
    }

    /**
     * Calls {@link org.fennetra.addonmanager.core.registry.Registry#uninstallAllAddOns()} to uninstall all the installed add-ons.
     *
     * @see org.fennetra.addonmanager.core.Command#doExecute(org.fennetra.addonmanager.core.AddOnManager)
     */
    @Override
    protected Map<String, Object> doExecute(AddOnManager addOnManager) {
        // Unlike UninstallAddOnCommand, no InitCommand runs first. With force, the changed files
        // that an add-on holds a patch for are reverted first, as UninstallAddOnCommand does.
        if (forceRevert) {
            final List<String> changedPaths = new StatusCommand().getItems(addOnManager);
            final RevertCommand revert = new RevertCommand();
            for (RegisteredAddOn addOn = addOnManager.getRegistry().getLastAddOn(); addOn != null; addOn = addOn.getPreviousAddOn()) {
                for (String path : changedPaths) {
                    if (addOn.getArchive().existPatch(path)) {
                        revert.doExecute(addOnManager, path);
                    }
                }
            }
        }
        addOnManager.getRegistry().uninstallAllAddOns();
        return new HashMap<String, Object>();
    }

}
