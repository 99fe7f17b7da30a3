package org.fennetra.addonmanager.core.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.registry.RegisteredAddOn;
import org.fennetra.addonmanager.core.registry.Registry;

/**
 * Command to uninstall an add-on.
 *
 */
public class UninstallAddOnCommand extends Command {
    private List<String> addOnNames = new ArrayList<String>();
    /**
     * Boxed, but only set through primitive setters, so never null when tested.
     */
    private Boolean force = false; // init with default value false
    private Boolean reload = true; // init with default value true: only --no-reload turns it off

    /**
     * set the force option
     *
     * @param force true to revert the files patched by the add-on before uninstalling it
     */
    public void setForceRevert(boolean force) {
        this.force = force;
    }

    /**
     * set the reload option
     *
     * @param reload true to uninstall through {@link org.fennetra.addonmanager.core.registry.Registry#uninstallAddOns(String)}
     */
    public void setReload(boolean reload) {
        this.reload = reload;
    }

    /**
     * Set the names of the add-ons to uninstall
     *
     * @param addOnNames names of the add-ons to uninstall
     */
    public UninstallAddOnCommand(final String[] addOnNames) {
        this.addOnNames.addAll(Arrays.asList(addOnNames));
    }

    public UninstallAddOnCommand() {
    }

    /**
     * @param addOnName name of an add-on to uninstall
     */
    public void addAddon(final String addOnName) {
        this.addOnNames.add(addOnName);
    }

    /**
     * Calls {@link org.fennetra.addonmanager.core.registry.Registry#uninstallAddOn(String)} to uninstall the add-on.
     *
     * @see org.fennetra.addonmanager.core.Command#doExecute(org.fennetra.addonmanager.core.AddOnManager)
     */
    @Override
    protected Map<String, Object> doExecute(AddOnManager addOnManager) {
        addOnManager.executeCommand(new InitCommand());
        final Registry registry = addOnManager.getRegistry();
        RevertCommand com = new RevertCommand();
        StatusCommand status = new StatusCommand();
        // Changed files are computed once, before any add-on is handled. Later names in the array
        // are checked against the list as it stood before this call's reverts.
        List<String> l = status.getItems(addOnManager);
        List<String> ls = new ArrayList<String>();
        ls.addAll(l);

        for (String addOnName : addOnNames) {

            // With force, every changed file that a matching add-on holds a patch for is reverted
            // first, and only then is the add-on uninstalled.
            if (force){
                // find associated add-on patches to re-establish them to the last archive content before uninstalling
                // the add-on
                RegisteredAddOn addOn = registry.getLastAddOn();

                // The whole chain is walked without stopping at the first match, so every entry
                // with this artifact id is checked.
                while (addOn != null) {
                    if (addOn.getArtifactId().equals(addOnName)) {
                        for (int i = 0; i < ls.size();i++){
                            if (addOn.getArchive().existPatch(ls.get(i))) {
                                // The per-path step is called directly, bypassing PathSetCommand's
                                // path resolution. The revert flag stays false, so each path is
                                // reverted as a single file.
                                com.doExecute(addOnManager,ls.get(i));
                            }
                        }
                    }
                    addOn = addOn.getPreviousAddOn();
                }

                // then uninstall the add-on
                addOnManager.getRegistry().uninstallAddOn(addOnName);
            } else {
                // reload only applies without force. With force, uninstallAddOn is always used.
                if(reload){
                    addOnManager.getRegistry().uninstallAddOns(addOnName);
                } else {
                    addOnManager.getRegistry().uninstallAddOn(addOnName);
                }
            }
        }
        return new HashMap<String, Object>();

    }

}
