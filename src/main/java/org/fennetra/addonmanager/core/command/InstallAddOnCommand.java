package org.fennetra.addonmanager.core.command;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.AddonDependency;
import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.DependencyMgr;
import org.fennetra.addonmanager.core.addon.AddOn;
import org.fennetra.addonmanager.core.registry.RegisteredAddOn;
import org.fennetra.addonmanager.core.util.UtilXml;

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
     * A location that does not exist is taken as the name of an add-on of the repository set by
     * init: it is installed after its dependencies. A local add-on's own ivy.xml dependencies are
     * installed before it the same way.
     *
     * @see org.fennetra.addonmanager.core.Command#doExecute(org.fennetra.addonmanager.core.AddOnManager)
     */
    @Override
    protected Map<String, Object> doExecute(AddOnManager addOnManager) {
        // Makes sure the settings and base tree exist before anything is installed; without a URL
        // an existing Ivy settings file is kept.
        addOnManager.executeCommand(new InitCommand());
        File settings = addOnManager.getRepository().getFile(InitCommand.IVY_SETTINGS_FILE);
        String name = addOnLocation.getPath();
        try {
            // A missing path is not an error: it is read as an add-on name.
            if (!addOnLocation.exists()) {
                // "[package.]name": the package is the Ivy organisation
                installDependencies(addOnManager, new DependencyMgr(name, revision, settings, addOnManager),
                        name.substring(name.lastIndexOf('.') + 1));
                return new HashMap<String, Object>();
            }
            AddOn addOn = new AddOn(addOnLocation);
            // Dependencies are installed before the add-on itself.
            File ivyFile = getIvyFileWithDependencies(addOn);
            if (ivyFile != null) {
                // With a null target, every dependency already installed at the resolved revision
                // is skipped.
                installDependencies(addOnManager, new DependencyMgr(ivyFile, settings, addOnManager), null);
            }
            addOnManager.getRegistry().installAddOn(addOn, forcePatch);
        } catch (AddOnManagerException ex) {
            // Rethrown as is to keep its message; other exceptions are wrapped with the add-on
            // name.
            throw ex;
        } catch (Exception ex) {
            throw new AddOnManagerException("Unable to install add-on '%s': %s", name, ex.getMessage(), ex);
        }
        return new HashMap<String, Object>();
    }

    /**
     * Retrieves the add-ons Ivy resolves and installs them in order. The root of the resolution is
     * not retrieved and is skipped, and so is a dependency already installed at that revision.
     *
     * @param target artifact id of the requested add-on, null when only dependencies are installed
     */
    private void installDependencies(AddOnManager addOnManager, DependencyMgr dependencyMgr, String target)
            throws Exception {
        dependencyMgr.setIgnoreIvyTree(ignoreIvyTree);
        for (AddonDependency dependency : dependencyMgr.retreiveDependencies()) {
            boolean isTarget = dependency.getName().equals(target);
            RegisteredAddOn installed = addOnManager.getRegistry().getAddOn(dependency.getName());
            // No location marks the resolution root, which is not retrieved. The target is always
            // installed, even at a revision already installed.
            if (dependency.getLocation() == null
                    || (!isTarget && installed != null && dependency.getRevision().equals(installed.getVersion()))) {
                continue;
            }
            addOnManager.getRegistry().installAddOn(new AddOn(dependency.getLocation()),
                    isTarget ? forcePatch : forceDependencies);
        }
    }

    /**
     * @return a temporary copy of the add-on's ivy.xml, or null when it has none or it names no
     *         dependency
     */
    private File getIvyFileWithDependencies(AddOn addOn) throws Exception {
        if (!addOn.getArchive().getContents().contains("ivy.xml")) {
            return null;
        }
        // DependencyMgr takes a File and the archive may be a zip, so ivy.xml is copied out.
        File ivyFile = File.createTempFile("ivy", ".xml");
        AddOnManager.deleteOnExit(ivyFile);
        try (InputStream in = addOn.getArchive().readFile("ivy.xml")) {
            // REPLACE_EXISTING is needed because createTempFile has already created the file.
            Files.copy(in, ivyFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        try (InputStream in = Files.newInputStream(ivyFile.toPath())) {
            // An ivy.xml without dependency elements needs no resolution, so null keeps Ivy out of
            // it.
            if (UtilXml.readXmlDocument(in, false, "ivy.xml").getElementsByTagName("dependency").getLength() == 0) {
                return null;
            }
        }
        return ivyFile;
    }
}
