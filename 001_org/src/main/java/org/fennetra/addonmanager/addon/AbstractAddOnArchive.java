/*
 * Adds lookup and storage of patch files to an add-on archive whose subclass supplies raw file
 * access. Patch files are entries named <path>.<order>.<type>.patch. A lazily built index groups
 * them by target path and orders them by number. Every method that writes or deletes patch files
 * clears the index, so the next read rebuilds it from getContents. getPatchs reads and parses a
 * path's patches in order, and updatePatchs rewrites them numbered from 0.
 */
package org.fennetra.addonmanager.addon;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fennetra.addonmanager.AddOnManagerException;
import org.fennetra.addonmanager.patch.Patch;
import org.fennetra.addonmanager.patch.PatchService;

public abstract class AbstractAddOnArchive implements AddOnArchive
{
    /**
     * The groups are target path, order and type; e.g. conf/app.xml.2.diff.patch gives
     * conf/app.xml, 2 and diff. Because the first group is greedy, a.1.b.2.c.patch targets a.1.b.
     */
    private static final Pattern PATCH_FILE_PATTERN = Pattern.compile("(.*)\\.(\\d+)\\.([^.]+)\\.patch$");

    private File location;

    /**
     * Maps each target path to a map from order to full entry name; null means the index has not
     * been built yet or has been cleared.
     */
    private TreeMap<String, TreeMap<Integer, String>> patchIndex;

    public AbstractAddOnArchive(File location)
    {
        this.location = location;
    }

    public File getLocation()
    {
        return this.location;
    }

    public InputStream readFile(String path)
    {
        InputStream in = doReadFile(path);
        if (in == null) {
            // A null stream from the subclass means the entry is missing; it becomes an
            // AddOnManagerException naming the path.
            throw new AddOnManagerException("Unable to read file '%s' from add-on archive : file does not exist", path);
        } else {
            return in;
        }
    }

    protected abstract InputStream doReadFile(String path);

    private void buildPatchIndex()
    {
        patchIndex = new TreeMap<String, TreeMap<Integer, String>>();
        for (String fullpath : getContents()) {
            Matcher m = PATCH_FILE_PATTERN.matcher(fullpath);
            if (m.matches()) {
                // Group #1 = relative path
                String path = m.group(1);
                // Group #2 = patch order
                int patchOrder = Integer.parseInt(m.group(2));

                TreeMap<Integer, String> patchFiles = patchIndex.get(path);
                if (patchFiles == null) {
                    patchFiles = new TreeMap<Integer, String>();
                    patchIndex.put(path, patchFiles);

                }
                // Integer keys sort numerically, so order 10 comes after 2. Names with the same
                // path and order but different types share a key, and the one listed last replaces
                // the earlier.
                patchFiles.put(patchOrder, fullpath);
            }
        }

    }

    private Set<String> getPatchFiles(String path)
    {
        Set<String> patchFileSet = new LinkedHashSet<String>();

        if (patchIndex == null) {
            buildPatchIndex();
        }

        TreeMap<Integer, String> patchFiles = patchIndex.get(path);
        if (patchFiles != null) {
            for (String patchFile : patchFiles.values()) {
                patchFileSet.add(patchFile);
            }
        }

        return patchFileSet;
    }

    public boolean existPatch(String testPath)
    {
        for (String path : getPathsWithPatch()) {
            // The target paths of the patch entries, so another entry or a longer path never counts.
            if (path.equals(testPath)) {
                return true;
            }
        }

        return false;
    }

    public Set<String> getPathsWithPatch()
    {
        if (patchIndex == null) {
            buildPatchIndex();
        }

        // A copy of the keys in path order, so callers can change it without touching the index.
        return new LinkedHashSet<String>(patchIndex.keySet());
    }

    public List<Patch> getPatchs(String path)
    {
        if (patchIndex == null) {
            buildPatchIndex();
        }

        List<Patch> patchs = new ArrayList<Patch>();

        PatchService patchService = new PatchService(true);

        TreeMap<Integer, String> patchFiles = patchIndex.get(path);
        if (patchFiles != null) {
            for (String patchFile : patchFiles.values()) {
                // The stored name is matched again only to recover the type group.
                Matcher m = PATCH_FILE_PATTERN.matcher(patchFile);
                if (m.matches()) {
                    String patchType = m.group(3);

                    InputStream in = null;
                    try {
                        in = readFile(patchFile);
                        patchs.add(patchService.parsePatch(patchType, in));
                    } finally {
                        // The stream is closed even when parsing fails, and an error while closing
                        // is ignored so it cannot hide a parse error.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception ignoredException) {
                            }
                        }
                    }
                }
            }
        }

        return patchs;
    }

    public void updatePatchs(String path, List<Patch> patchSet, boolean keepLastPatch)
    {
        try {
            int i = 0;

            // Without keepLastPatch the path's existing patch files are deleted first. With it,
            // they are read before any write and appended after the given patches; this changes
            // the caller's list, so that list must be modifiable.
            if (!keepLastPatch) {
                removePatchs(path);
            } else {
                List<Patch> l = getPatchs(path);
                patchSet.addAll(l);
            }

            // Patches are numbered from 0 in list order; e.g. given [A, B] plus existing [C], the
            // files become path.0, path.1 and path.2, each carrying its own patch's type id.
            for (Patch patch : patchSet) {
                Formatter patchFileName = new Formatter();
                patchFileName.format("%s.%d.%s.patch", path, i, patch.getPatchTypeId());

                writeFile(patchFileName.toString(), patch.getPatchStream());

                ++i;
            }
        } finally {
            // Runs even when a write fails, so the next read rebuilds the index from the archive's
            // actual entries.
            patchIndex = null;
        }
    }

    public void updatePatchs(String path, List<Patch> patchSet)
    {
        updatePatchs(path, patchSet, false);
    }

    public void removePatchs(String path)
    {
        try {
            // Deletes every indexed patch file for the path; the finally clears the index even if
            // a delete fails.
            for (String existingPatchFile : getPatchFiles(path)) {
                deleteFile(existingPatchFile);
            }
        } finally {
            patchIndex = null;
        }
    }

}
