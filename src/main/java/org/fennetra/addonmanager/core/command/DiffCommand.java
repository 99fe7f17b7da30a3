package org.fennetra.addonmanager.core.command;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.TreeItem;
import org.fennetra.addonmanager.core.patch.Patch;
import org.fennetra.addonmanager.core.patch.PatchService;
import org.fennetra.addonmanager.core.registry.Registry;

/**
 * Command to print the changes of files since the last tree: for each path, the patches between
 * the content recorded in the last tree and the current file.
 */
public class DiffCommand extends PathSetCommand {
    /**
     * When true, each path is a directory and every changed file under it is diffed.
     */
    private boolean recursive = false;
    /**
     * When true, only the patches are printed, each under an "Index:" header, so that the output
     * applies with "patch -p0" in the OFBiz home.
     */
    private boolean index = false;
    /**
     * Lines of context of the text patches; "" for the default.
     */
    private String nb = "";

    /**
     * @param recursive true to diff the changed files of each directory recursively
     */
    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    /**
     * @param index true to print only the patches, under headers GNU patch reads
     */
    public void setIndex(boolean index) {
        this.index = index;
    }

    public void setNb(String nb) {
        this.nb = nb;
    }

    /**
     * Runs init first, so that there is a last tree to compare with.
     *
     * @see org.fennetra.addonmanager.core.command.PathSetCommand#doExecute(org.fennetra.addonmanager.core.AddOnManager)
     */
    @Override
    protected Map<String, Object> doExecute(final AddOnManager addOnManager) {
        // Init without a URL only creates what is missing, so an existing setup is left as it is.
        addOnManager.executeCommand(new InitCommand());
        return super.doExecute(addOnManager);
    }

    @Override
    protected Map<String, Object> doExecute(final AddOnManager addOnManager, final String path) {
        if (this.recursive) {
            for (final String changedPath : getChangedPaths(addOnManager, path)) {
                printDiff(addOnManager, changedPath);
            }
        } else {
            printDiff(addOnManager, path);
        }
        return new HashMap<String, Object>();
    }

    /**
     * Prints the patches of one file; nothing when it did not change.
     */
    private void printDiff(final AddOnManager addOnManager, final String path) {
        final Registry registry = addOnManager.getRegistry();
        final TreeItem item = registry.getLastTree().getTreeItem(path);
        // A path absent from the last tree has no original, which makes the diff a creation. The
        // stored object is copied to a temporary file so both sides are files.
        File original = item == null ? null : addOnManager.getRepository().writeObjectToTemporaryFile(item.getHash());
        // Null when the path is not in the home, which makes the diff a deletion.
        File revised = registry.getCurrentFile(path);
        if (original == null && revised == null) {
            throw new AddOnManagerException("File '%s' is neither in the home nor in the last tree", path);
        }
        try {
            if (this.index) {
                // GNU patch creates or empties a file from a text diff against an empty file; it
                // cannot read the create and delete patches.
                original = original == null ? emptyFile() : original;
                revised = revised == null ? emptyFile() : revised;
            }
            final PatchService patchService = new PatchService();
            // An empty nb keeps the default number of context lines.
            final List<Patch> patchs = "".equals(this.nb) ? patchService.generatePatchs(original, revised)
                    : patchService.generatePatchs(original, revised, this.nb);
            // An unchanged file prints nothing, not even its header.
            if (patchs.isEmpty()) {
                return;
            }
            if (this.index) {
                // For path "a/b.txt" this prints "Index: a/b.txt", "--- a/b.txt" and "+++
                // a/b.txt"; the same path on both sides makes patch -p0 change the file in place.
                System.out.printf("Index: %s%n--- %s%n+++ %s%n", path, path, path);
            } else {
                logger.info("Diff of '" + path + "'");
            }
            for (final Patch patch : patchs) {
                patch.getPatchStream().transferTo(System.out);
            }
            // Flushes so each file's diff is fully written before the next header or log line.
            System.out.flush();
        } catch (IOException ex) {
            throw new AddOnManagerException("Unable to print the diff of '%s'", path, ex);
        }
    }

    private static File emptyFile() throws IOException {
        // Every call makes a new file, removed when the program exits.
        final File file = File.createTempFile("empty", ".adm");
        AddOnManager.deleteOnExit(file);
        return file;
    }
}
