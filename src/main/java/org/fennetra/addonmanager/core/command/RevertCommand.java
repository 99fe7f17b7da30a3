package org.fennetra.addonmanager.core.command;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.Repository;
import org.fennetra.addonmanager.core.Tree;
import org.fennetra.addonmanager.core.TreeItem;
import org.fennetra.addonmanager.core.registry.Registry;

/**
 * Command to restore the file to the version in the repository.<br/>
 * It modifies the file if modified or the file is deleted if added.
 *
 */
public class RevertCommand extends PathSetCommand {
    /**
     * When true, each path is walked as a directory. Otherwise each path is reverted as a single
     * file.
     */
    private boolean recursive = false;

    /**
     * Path standing for every changed file of the home.
     */
    public static final String ALL = "all";

    /**
     * Sets the directory mode for the command.<br/>
     *
     * @param recursive
     *            true to revert the changed files of a directory recursively
     */
    public void setRecursive(final boolean recursive) {
        this.recursive = recursive;
    }

    /**
     * Differentiates the revert file case and the revert all files case.
     *
     * @see org.fennetra.addonmanager.core.command.PathSetCommand#doExecute(org.fennetra.addonmanager.AddOnManager, java.lang.
     *      String)
     */
    @Override
    protected Map<String, Object> doExecute(final AddOnManager addOnManager) {
        // "all" is not a path of the home, so it is not resolved against the current directory.
        if (this.pathSet.contains(ALL)) {
            return doExecute(addOnManager, ALL);
        }
        return super.doExecute(addOnManager);
    }

    @Override
    protected Map<String, Object> doExecute(final AddOnManager addOnManager, final String path) {
        // "all" (-all) reverts every changed file of the home.
        if (ALL.equals(path)) {
            doDirectoryRevert(addOnManager, "");
        } else if (this.recursive) {
            doDirectoryRevert(addOnManager, path);
        } else {
            doFileRevert(addOnManager, path);
        }
        return new HashMap<String, Object>();
    }

    /**
     * Revert the removed or modified files of a directory, recursively.
     *
     * @param addOnManager the AddOnManager object
     * @param path path of the directory
     */
    private void doDirectoryRevert(final AddOnManager addOnManager, final String path) {

        final StatusCommand status = new StatusCommand();
        // The changed-file list (removed and modified paths) is recomputed on every call.
        final List<String> l = status.getItems(addOnManager);
        final List<String> ls = new ArrayList<String>();
        ls.addAll(l);
        final String prefix = path.length() == 0 ? "" : path + File.separator;
        System.out.println(ls.toString());
        for (final String changedPath : ls) {
            // Every changed file under the directory is reverted, removed files included.
            if (changedPath.startsWith(prefix)) {
                this.doFileRevert(addOnManager, changedPath);
            }
        }
    }


    /**
     * Revert a single file.
     *
     * @param addOnManager the AddOnManager object
     * @param path path of the file
     */
    private void doFileRevert(final AddOnManager addOnManager, final String path) {
        final Repository repository = addOnManager.getRepository();
        final Registry registry = addOnManager.getRegistry();
        final File file = registry.getCurrentFile(path);
        try {
            final Tree lastTree = registry.getLastTree();
            final TreeItem item =  lastTree.getTreeItem(path);
            // No entry in the last registered tree means the file was added since then, so
            // reverting it means deleting it.
            if (item == null) {
                if (file.isFile() && file.delete()) {
                    System.out.println("D " + path);
                }
            } else {
                // With no current file, the content is rewritten at the path stored in the tree
                // item.
                if (file == null) {
                    final File f = new File (item.getFile().getPath());
                    // Content is written from the repository by hash, and the recorded
                    // modification date is restored only if the write reports success.
                    if (repository.writeObject(item.getHash(), new FileOutputStream(f))) {
                        f.setLastModified(item.getLastModifiedDate());
                        System.out.println("R " + path);
                    }
                } else if (repository.writeObject(item.getHash(), new FileOutputStream(file))) {
                    file.setLastModified(item.getLastModifiedDate());
                    System.out.println("R " + path);
                }
            }
        } catch (Exception e) {
            throw new AddOnManagerException("Unable to revert '%s'", path, e);
        }


    }
}
