package org.fennetra.addonmanager.core.command;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.Tree;
import org.fennetra.addonmanager.core.registry.Registry;

/**
 * Command run before every other: records the base tree of the home once, and creates the files
 * adm needs under .addons.
 */
public class InitCommand extends Command {
    private String branch;
    private String url;

    /**
     * @param branch the branch to get add-ons from
     */
    public void setBranch(String branch) {
        this.branch = branch;
    }

    /**
     * @param url the repository to get add-ons from
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * An existing base tree is kept, so running init again is harmless.
     *
     * @see org.fennetra.addonmanager.core.Command#doExecute(org.fennetra.addonmanager.core.AddOnManager)
     */
    @Override
    protected Map<String, Object> doExecute(AddOnManager addOnManager) {
        File settings = addOnManager.getRepository().getFile(Registry.SETTINGS_FILE);
        if (!settings.exists()) {
            try (InputStream in = InitCommand.class.getClassLoader().getResourceAsStream(Registry.SETTINGS_FILE)) {
                Files.copy(in, settings.toPath());
            } catch (Exception ex) {
                throw new AddOnManagerException("Unable to create settings file '%s'", settings.getAbsolutePath(), ex);
            }
        }
        if (addOnManager.getRegistry().getBaseTree() == null) {
            Tree tree = addOnManager.getCurrentTree();
            tree.computeHash();
            addOnManager.getRepository().writeTree(Registry.BASE_TREE, tree);
            logger.info("Base tree of " + tree.getItems().size() + " files recorded");
        }
        return new HashMap<String, Object>();
    }
}
