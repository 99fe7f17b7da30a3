package org.fennetra.addonmanager.core.command;

import java.util.HashMap;
import java.util.Map;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.Command;

/**
 * Command to seal the add-on currently being edited.
 *
 */
public class SealCommand extends Command {
    private String version;
    private boolean httpPublish;
    private boolean svnPublish;
    private String commitMsg;
    private String passphrase;

    /**
     * A SealCommand to seal the Add-on currently edited, without publishing it.
     *
     * @param version Sealed version of the add-on.
     */
    public SealCommand(final String version) {
        this(version, null, null, false, false);
    }

    /**
     * A SealCommand to seal the Add-on currently editied. Its version will be set to version.
     *
     * @param version Sealed version of the add-on.
     * @param passphrase passphrase passed to the registry
     * @param commitMsg commit message
     * @param httpPublish true to publish over http
     * @param svnPublish true to publish to svn
     */
    public SealCommand(final String version, final String passphrase, final String commitMsg,
            final boolean httpPublish, final boolean svnPublish) {
        super();
        this.version = version;
        this.httpPublish = httpPublish;
        this.svnPublish = svnPublish;
        this.commitMsg = commitMsg;
        this.passphrase = passphrase;
    }

    /**
     * @return The new version of the add-on.
     */
    public String getVersion() {
        return this.version;
    }

    /**
     * Calls {@link org.fennetra.addonmanager.core.registry.Registry#sealCurrentlyEditedAddOn(String, String, String, boolean, boolean)}
     * to seal the add-on currently being edited.
     *
     * @see org.fennetra.addonmanager.core.Command#doExecute(org.fennetra.addonmanager.core.AddOnManager)
     */
    @Override
    protected Map<String, Object> doExecute(AddOnManager addOnManager) {
        // All five values are passed through unchanged. Unlike NewAddOnCommand and StatusCommand,
        // no InitCommand runs first and no value is checked here.
        addOnManager.getRegistry().sealCurrentlyEditedAddOn(this.version, this.passphrase, this.commitMsg, this.httpPublish, this.svnPublish);
        return new HashMap<String, Object>();
    }
}
