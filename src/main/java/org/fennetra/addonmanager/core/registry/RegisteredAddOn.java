package org.fennetra.addonmanager.core.registry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.fennetra.addonmanager.core.Tree;
import org.fennetra.addonmanager.core.addon.AddOn;
import org.fennetra.addonmanager.core.addon.AddOnArchive;
import org.fennetra.addonmanager.core.addon.DirectoryAddOnArchive;
import org.fennetra.addonmanager.core.patch.Patch;

/**
 * An add-on as the registry holds it: its place in the install order, the tree of the home once
 * it is applied (its post tree) and the patches that revert it.
 * <p>
 * The add-on at index i of the install order keeps its post tree as {@code .addons/.db/<i>.tree}
 * and its revert patches in the directory {@code .addons/revert/<i>}. Its pre tree is the post
 * tree of the add-on before it, or the base tree.
 */
public class RegisteredAddOn extends AddOn {

    private final Registry registry;
    private final RegisteredAddOn previousAddOn;
    private final int index;
    private Tree postTree;

    RegisteredAddOn(Registry registry, File location, RegisteredAddOn previousAddOn) {
        super(location);
        this.registry = registry;
        this.previousAddOn = previousAddOn;
        // The index is the position in the install order: 0 for the first add-on, then one more
        // than the previous. For example, the third add-on gets 2, with "2.tree" and "revert/2".
        // An index is reused once a later add-on takes the same place after an uninstall.
        this.index = previousAddOn == null ? 0 : previousAddOn.index + 1;
    }

    /**
     * @return the add-on installed or created just before this one, or null
     */
    public RegisteredAddOn getPreviousAddOn() {
        return previousAddOn;
    }

    /**
     * @return the tree of the home before this add-on
     */
    public Tree getPreTree() {
        // The chain links up: the pre tree of an add-on is the post tree of the one before it.
        return previousAddOn == null ? registry.getBaseTree() : previousAddOn.getPostTree();
    }

    /**
     * @return the tree of the home once this add-on is applied
     */
    public Tree getPostTree() {
        // Read once from the repository, then cached.
        if (postTree == null) {
            postTree = registry.getAddOnManager().getRepository().readTree(getTreeId());
        }
        // With no stored tree yet, for example right after register, the post tree starts from a
        // clone of the pre tree rather than the pre tree itself. It stays null when neither
        // exists, as before init.
        if (postTree == null && getPreTree() != null) {
            postTree = (Tree) getPreTree().clone();
        }
        return postTree;
    }

    /**
     * Stores the post tree, and the objects of its files, in the repository.
     */
    void setPostTree(Tree tree) {
        // The cache is updated before the write, so later reads see this tree without going back
        // to the repository.
        postTree = tree;
        registry.getAddOnManager().getRepository().writeTree(getTreeId(), tree);
    }

    /**
     * @param path the home-relative path
     * @return the patches that undo this add-on on the path, in the order to apply them
     */
    public List<Patch> getRevertPatchs(String path) {
        // Checks the directory directly, so looking up a path does not create it the way
        // getRevertArchive does.
        if (!getRevertLocation().isDirectory()) {
            return new ArrayList<Patch>();
        }
        return getRevertArchive().getPatchs(path);
    }

    AddOnArchive getRevertArchive() {
        // Creates the revert directory on demand, even when the archive is only read.
        getRevertLocation().mkdirs();
        return new DirectoryAddOnArchive(getRevertLocation());
    }

    File getRevertLocation() {
        return registry.getAddOnManager().getRepository().getFile("revert/" + index);
    }

    String getTreeId() {
        return index + ".tree";
    }
}
