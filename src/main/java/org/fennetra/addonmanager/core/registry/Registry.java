package org.fennetra.addonmanager.core.registry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.Repository;
import org.fennetra.addonmanager.core.Tree;
import org.fennetra.addonmanager.core.TreeItem;
import org.fennetra.addonmanager.core.addon.AddOn;
import org.fennetra.addonmanager.core.patch.Patch;
import org.fennetra.addonmanager.core.patch.PatchException;
import org.fennetra.addonmanager.core.patch.PatchService;
import org.fennetra.addonmanager.core.util.UtilXml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The add-ons of an OFBiz home, in install order, and the trees of the home they lead to.
 * <p>
 * On disk: {@code .addons/add-ons.xml} lists the add-ons ({@code <add-ons><add-on location="..."/></add-ons>}),
 * {@code .addons/.db/base.tree} is the tree recorded by init; see {@link RegisteredAddOn} for the
 * data of each add-on.
 */
public class Registry {

    private static final Log logger = LogFactory.getLog("addonmanager.registry");

    private static final String ADDONS_FILE = "add-ons.xml";
    public static final String BASE_TREE = "base.tree";
    public static final String SETTINGS_FILE = "settings.properties";
    private static final String IVY_FILENAME = "ivy.xml";

    private final AddOnManager addOnManager;
    private Tree baseTree;
    private final List<RegisteredAddOn> addOns = new ArrayList<RegisteredAddOn>();

    public Registry(AddOnManager addOnManager) {
        this.addOnManager = addOnManager;
        // add-ons.xml is read as soon as the registry is built.
        load();
    }

    public AddOnManager getAddOnManager() {
        return addOnManager;
    }

    /**
     * Reads add-ons.xml again; a home with none has no add-on.
     */
    public void load() {
        // The list is cleared first, so a reload never keeps old entries. A missing file leaves it
        // empty.
        addOns.clear();
        File file = getRepository().getFile(ADDONS_FILE);
        if (!file.exists()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            NodeList elements = UtilXml.readXmlDocument(in, false, ADDONS_FILE).getDocumentElement()
                    .getElementsByTagName("add-on");
            RegisteredAddOn previous = null;
            for (int i = 0; i < elements.getLength(); i++) {
                // Each add-on is linked to the one read before it, so the document order is the
                // install order and sets each index.
                previous = new RegisteredAddOn(this, new File(((Element) elements.item(i)).getAttribute("location")), previous);
                addOns.add(previous);
            }
        } catch (AddOnManagerException ex) {
            // Rethrown as it is, so it is not wrapped a second time.
            throw ex;
        } catch (Exception ex) {
            throw new AddOnManagerException("Unable to read the add-on registry '%s'", file.getAbsolutePath(), ex);
        }
    }

    private void save() {
        Document doc = UtilXml.makeEmptyXmlDocument("add-ons");
        for (RegisteredAddOn addOn : addOns) {
            Element element = doc.createElement("add-on");
            element.setAttribute("location", addOn.getLocation().getAbsolutePath());
            doc.getDocumentElement().appendChild(element);
        }
        File file = getRepository().getFile(ADDONS_FILE);
        try (OutputStream out = new FileOutputStream(file)) {
            UtilXml.writeXmlDocument(out, doc);
        } catch (Exception ex) {
            throw new AddOnManagerException("Unable to write the add-on registry '%s'", file.getAbsolutePath(), ex);
        }
    }

    private Repository getRepository() {
        return addOnManager.getRepository();
    }

    /**
     * @return the latest add-on of that artifact id, or null
     */
    public RegisteredAddOn getAddOn(String artifactId) {
        // Walks from the last add-on back, so when artifact ids repeat, the latest one wins.
        for (RegisteredAddOn addOn = getLastAddOn(); addOn != null; addOn = addOn.getPreviousAddOn()) {
            if (addOn.getArtifactId().equals(artifactId)) {
                return addOn;
            }
        }
        return null;
    }

    /**
     * @return the last add-on installed or created, or null
     */
    public RegisteredAddOn getLastAddOn() {
        return addOns.isEmpty() ? null : addOns.get(addOns.size() - 1);
    }

    /**
     * @return the tree recorded by init, or null before init
     */
    public Tree getBaseTree() {
        // A null read is not cached, so it is tried again on the next call.
        if (baseTree == null) {
            baseTree = getRepository().readTree(BASE_TREE);
        }
        return baseTree;
    }

    /**
     * @return the tree of the home once every add-on is applied, or null before init
     */
    public Tree getLastTree() {
        RegisteredAddOn lastAddOn = getLastAddOn();
        return lastAddOn == null ? getBaseTree() : lastAddOn.getPostTree();
    }

    /**
     * @param path a home-relative path
     * @return the file of the home at that path, or null when there is none
     */
    public File getCurrentFile(String path) {
        File file = addOnManager.getOfbizHomeRelativeFile(path);
        // An existing directory is returned as well. Callers check isFile themselves.
        return file.exists() ? file : null;
    }

    /**
     * Creates an empty add-on, in the repository or in the given directory, and makes it the edited
     * add-on.
     */
    public RegisteredAddOn createAddOn(String name, File location) {
        if (name == null || name.length() == 0) {
            throw new AddOnManagerException("Unable to create an add-on with a null or empty name");
        }
        // With no location, the add-on directory is the repository entry named after the add-on.
        File dir = location == null ? getRepository().getFile(name) : new File(location, name);
        AddOn.newAddOnFromScratch(dir, name);
        return register(dir);
    }

    private RegisteredAddOn register(File location) {
        // Appended as the last add-on, after the current last one, and add-ons.xml is saved at
        // once.
        RegisteredAddOn addOn = new RegisteredAddOn(this, location, getLastAddOn());
        addOns.add(addOn);
        save();
        return addOn;
    }

    /**
     * @return the add-on being edited, that is the last add-on that is not sealed, or null
     */
    public RegisteredAddOn getCurrentlyEditedAddOn() {
        for (RegisteredAddOn addOn = getLastAddOn(); addOn != null; addOn = addOn.getPreviousAddOn()) {
            if (!addOn.isSealed()) {
                return addOn;
            }
        }
        return null;
    }

    private RegisteredAddOn getEditedAddOnOrFail() {
        RegisteredAddOn addOn = getCurrentlyEditedAddOn();
        if (addOn == null) {
            throw new AddOnManagerException("No add-on is being edited: create one with new-addon first");
        }
        return addOn;
    }

    /**
     * Seals the edited add-on into a zip beside its directory.
     *
     * @return the zip
     */
    public File sealCurrentlyEditedAddOn(String version) {
        return sealCurrentlyEditedAddOn(version, null, null, false, false);
    }

    /**
     * Seals the edited add-on, then publishes it over HTTP and to SVN as asked.
     *
     * @return the zip
     */
    public File sealCurrentlyEditedAddOn(String version, String passphrase, String commitMsg, boolean httpPublish,
            boolean svnPublish) {
        RegisteredAddOn addOn = getEditedAddOnOrFail();
        File zip = addOn.seal(version, passphrase, commitMsg, this, httpPublish, svnPublish);
        save();
        logger.info("Add-on '" + addOn.getArtifactId() + "' sealed in " + zip.getAbsolutePath());
        return zip;
    }

    /**
     * Writes the version as the revision of the add-on's ivy.xml.
     */
    public void updateAddonIvyFile(AddOn addOn, String version) {
        try (InputStream in = addOn.getArchive().readFile(IVY_FILENAME)) {
            Document doc = UtilXml.readXmlDocument(in, false, IVY_FILENAME);
            ((Element) doc.getDocumentElement().getElementsByTagName("info").item(0)).setAttribute("revision", version);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            UtilXml.writeXmlDocument(out, doc);
            addOn.getArchive().writeFile(IVY_FILENAME, new ByteArrayInputStream(out.toByteArray()));
        } catch (Exception ex) {
            throw new AddOnManagerException("Unable to update the ivy.xml of add-on '%s'", addOn.getArtifactId(), ex);
        }
    }

    /**
     * @param location a sealed add-on or an add-on directory
     * @return a copy of the add-on's ivy.xml, alone in a new temporary directory (both deleted at exit)
     */
    public File getIvyFile(File location) {
        try (InputStream in = new AddOn(location).getArchive().readFile(IVY_FILENAME)) {
            // Each call makes a new temporary directory, so copies from separate calls do not
            // clash.
            File dir = Files.createTempDirectory("adm-ivy").toFile();
            File file = new File(dir, "ivy.tmp");
            AddOnManager.deleteOnExit(dir);
            AddOnManager.deleteOnExit(file);
            // the publisher renames the copy to ivy.xml beside it
            AddOnManager.deleteOnExit(new File(dir, IVY_FILENAME));
            Files.copy(in, file.toPath());
            return file;
        } catch (AddOnManagerException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new AddOnManagerException("Unable to copy the ivy.xml of add-on '%s'", location.getAbsolutePath(), ex);
        }
    }

    /**
     * Records the changes of a file of the home into the edited add-on.
     *
     * @param path home-relative path
     * @param force true to record a path already recorded again
     * @param nb the lines of context of text patches, "" for the default
     */
    public void addFile(String path, boolean force, String nb) {
        addFile(path, force, nb, false);
    }

    /**
     * @param acceptDom true to record XML files as DOM patches
     * @see #addFile(String, boolean, String)
     */
    public void addFile(String path, boolean force, String nb, boolean acceptDom) {
        RegisteredAddOn addOn = getEditedAddOnOrFail();
        if (!force && addOn.getPathsToPatch().contains(path)) {
            throw new AddOnManagerException("File '%s' is already added to add-on '%s': use -f to add it again", path,
                    addOn.getArtifactId());
        }
        // The original comes from the pre tree, so the patch always goes from the state before
        // this add-on to the current home. When forced, it replaces the patches recorded earlier.
        TreeItem item = addOn.getPreTree().getTreeItem(path);
        // A null original means this add-on creates the file. A null revised means it deletes it.
        File original = item == null ? null : getRepository().writeObjectToTemporaryFile(item.getHash());
        File revised = getCurrentFile(path);
        if (revised != null && !revised.isFile()) {
            throw new AddOnManagerException("'%s' is not a file", path);
        }
        if (original == null && revised == null) {
            throw new AddOnManagerException("File '%s' is neither in the home nor in the tree of add-on '%s'", path,
                    addOn.getArtifactId());
        }
        PatchService patchService = new PatchService(acceptDom);
        // An empty nb selects the six-line default, so an empty value never reaches the "-U"
        // option.
        List<Patch> patchs = "".equals(nb) ? patchService.generatePatchs(original, revised)
                : patchService.generatePatchs(original, revised, nb);
        // The revert patches run the other way, from the home back to the pre-tree content.
        List<Patch> revertPatchs = patchService.generatePatchs(revised, original, true);
        addOn.getArchive().updatePatchs(path, patchs);
        addOn.getRevertArchive().updatePatchs(path, revertPatchs);

        // The post tree follows the home: the path is dropped when the file is gone, otherwise it
        // is updated from the file.
        Tree postTree = addOn.getPostTree();
        if (revised == null) {
            postTree.removeItem(path);
        } else {
            postTree.addOrUpdateItem(path, true);
        }
        addOn.setPostTree(postTree);
        logger.info("File '" + path + "' added to add-on '" + addOn.getArtifactId() + "'");
    }

    /**
     * Drops the recorded changes of a file from the edited add-on; the file itself is untouched.
     */
    public void removeFile(String path) {
        RegisteredAddOn addOn = getEditedAddOnOrFail();
        addOn.getArchive().removePatchs(path);
        addOn.getRevertArchive().removePatchs(path);
        Tree postTree = addOn.getPostTree();
        // Without its patches, the path goes back to what the pre tree holds, or out of the post
        // tree if the pre tree does not have it.
        TreeItem item = addOn.getPreTree().getTreeItem(path);
        if (item == null) {
            postTree.removeItem(path);
        } else {
            postTree.addOrUpdateItem(item);
        }
        addOn.setPostTree(postTree);
    }

    /**
     * Applies every patch of the add-on to the home and registers it as the last add-on.
     *
     * @param addOn the sealed add-on or the add-on directory
     * @param forcePatch true to go on when a patch does not apply
     */
    public RegisteredAddOn installAddOn(AddOn addOn, boolean forcePatch) {
        // Cloned before register. Afterwards getLastTree would return the new add-on's tree
        // instead of the previous last tree.
        Tree postTree = (Tree) getLastTree().clone();
        RegisteredAddOn registered = register(addOn.getLocation());
        for (String path : addOn.getPathsToPatch()) {
            File file = addOnManager.getOfbizHomeRelativeFile(path);
            List<Patch> revertPatchs = new ArrayList<Patch>();
            for (Patch patch : addOn.getPatchs(path)) {
                try {
                    // Each patch's reverts are put in front, so the patch applied last is undone
                    // first. For example, patches A then B give reverts [revert of B, revert of
                    // A].
                    revertPatchs.addAll(0, patch.apply(path, file));
                } catch (PatchException ex) {
                    if (!forcePatch) {
                        // The reverts gathered so far are stored first, so that uninstall can undo
                        // the patches already applied before the add-on is dropped and the
                        // exception rethrown.
                        registered.getRevertArchive().updatePatchs(path, revertPatchs);
                        uninstall(registered);
                        save();
                        throw ex;
                    }
                    // With forcePatch, the failing patch is skipped and the remaining patches are
                    // still applied.
                    logger.warn(ex.getMessage());
                }
            }
            registered.getRevertArchive().updatePatchs(path, revertPatchs);
            // The post tree records the file as it is after patching, or drops the path if the
            // file no longer exists.
            if (file.isFile()) {
                postTree.addOrUpdateItem(path, true);
            } else {
                postTree.removeItem(path);
            }
        }
        registered.setPostTree(postTree);
        logger.info("Add-on '" + registered.getArtifactId() + "' installed");
        return registered;
    }

    /**
     * Uninstalls the latest add-on of that name, and those installed after it.
     */
    public void uninstallAddOn(String name) {
        uninstallFrom(name);
    }

    /**
     * Uninstalls the latest add-on of that name, then installs again those that were installed
     * after it.
     */
    public void uninstallAddOns(String name) {
        for (RegisteredAddOn addOn : uninstallFrom(name)) {
            // The later add-ons are reinstalled from their locations, in install order, without
            // forcePatch.
            installAddOn(new AddOn(addOn.getLocation()), false);
        }
    }

    /**
     * Uninstalls every add-on, latest first.
     */
    public void uninstallAllAddOns() {
        if (!addOns.isEmpty()) {
            // Checking from the first add-on covers every add-on before any of them is reverted.
            checkUnchanged(addOns.get(0));
        }
        while (!addOns.isEmpty()) {
            uninstall(getLastAddOn());
        }
        save();
    }

    /**
     * @return the add-ons installed after the uninstalled one, in install order
     */
    private List<RegisteredAddOn> uninstallFrom(String name) {
        RegisteredAddOn target = getAddOn(name);
        if (target == null) {
            throw new AddOnManagerException("Add-on '%s' is not installed", name);
        }
        checkUnchanged(target);
        List<RegisteredAddOn> after = new ArrayList<RegisteredAddOn>();
        // Later add-ons are uninstalled latest first. Adding each at index 0 leaves the list in
        // install order.
        while (getLastAddOn() != target) {
            after.add(0, getLastAddOn());
            uninstall(getLastAddOn());
        }
        uninstall(target);
        save();
        return after;
    }

    /**
     * Fails, before anything is reverted, when a file that the add-on or a later one patched is no
     * longer as the last tree holds it.
     */
    private void checkUnchanged(RegisteredAddOn first) {
        Tree lastTree = getLastTree();
        // Stops at the previous add-on of first, so first and every later add-on are checked. When
        // first is the first add-on, its previous is null and the loop runs to the start.
        for (RegisteredAddOn addOn = getLastAddOn(); addOn != first.getPreviousAddOn(); addOn = addOn.getPreviousAddOn()) {
            for (String path : addOn.getRevertArchive().getPathsWithPatch()) {
                TreeItem item = lastTree.getTreeItem(path);
                File file = getCurrentFile(path);
                // A path missing from the last tree must be missing from the home. A path in it
                // must exist, and its item must not report a change.
                if (item == null ? file != null : file == null || item.hasChanged()) {
                    throw new AddOnManagerException("File '%s' was changed since add-on '%s' was installed: revert it or use --force-revert",
                            path, addOn.getArtifactId());
                }
            }
        }
    }

    /**
     * Applies the revert patches of the last add-on and forgets it.
     */
    private void uninstall(RegisteredAddOn addOn) {
        for (String path : addOn.getRevertArchive().getPathsWithPatch()) {
            File file = addOnManager.getOfbizHomeRelativeFile(path);
            // The reverts are applied in their stored order, which undoes the last applied patch
            // first.
            for (Patch patch : addOn.getRevertPatchs(path)) {
                patch.apply(path, file);
            }
        }
        // add-ons.xml is not saved here. Callers save once they are done.
        addOns.remove(addOn);
        getRepository().deleteTree(addOn.getTreeId());
        deleteDirectory(addOn.getRevertLocation());
        logger.info("Add-on '" + addOn.getArtifactId() + "' uninstalled");
    }

    /**
     * Children are deleted first, because File.delete fails on a directory that is not empty.
     */
    private static void deleteDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        dir.delete();
    }

    private String getSetting(String key) {
        // The settings file is read again on every call. Without it, every key gives "".
        Properties settings = new Properties();
        File file = getRepository().getFile(SETTINGS_FILE);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                settings.load(in);
            } catch (Exception ex) {
                throw new AddOnManagerException("Unable to read settings '%s'", file.getAbsolutePath(), ex);
            }
        }
        return settings.getProperty(key, "");
    }

    public String getSvnRepositoryUrl() {
        return getSetting("svn.repository.url");
    }

    public String getSvnRepositoryUser() {
        return getSetting("svn.repository.user");
    }

    public String getSvnRepositoryPort() {
        return getSetting("svn.repository.port");
    }

    public String getSvnRepositoryPKPath() {
        return getSetting("svn.repository.pkpath");
    }

    public String getHttpRepositoryUrl() {
        return getSetting("http.repository.url");
    }

    public String getHttpRepositoryDir() {
        return getSetting("http.repository.dir");
    }

    public String getHttpRepositoryUser() {
        return getSetting("http.repository.user");
    }

    public String getHttpRepositoryPort() {
        return getSetting("http.repository.port");
    }

    public String getHttpRepositoryPKPath() {
        return getSetting("http.repository.pkpath");
    }
}
