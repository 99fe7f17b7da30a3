package org.fennetra.addonmanager.core.addon;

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

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.patch.Patch;
import org.fennetra.addonmanager.core.patch.PatchService;

public abstract class AbstractAddOnArchive implements AddOnArchive {

    /**
     * Patch entries are named <target>.<order>.<type>.patch. For example "a/b.xml.2.xml.patch"
     * gives target "a/b.xml", order 2 and type "xml". Group 1 is greedy, but the dot-free type
     * group and the digit group anchor the split at the last dots.
     */
    private static final Pattern PATCH_FILE_PATTERN = Pattern.compile("(.*)\\.(\\d+)\\.([^.]+)\\.patch$");


    private File location;
    /**
     * Maps a target path to (order to archive entry), sorted both ways. Null means not built yet
     * or stale; every write sets it back to null.
     */
    private TreeMap<String,TreeMap<Integer, String>> patchIndex;
    
    public AbstractAddOnArchive(File location){
        this.location = location;
    }
    
    @Override
    public File getLocation() {
        return location;
    }

    /**
     * Return an input stream to read the content of a file in the add-on
     * 
     * @param path
     *            file name inside the add-on archive
     * @return InputStream of the file
     */
    @Override
    public InputStream readFile(String path) {
        InputStream in = doReadFile(path);
        if (in == null)
            throw new AddOnManagerException("Unable to read file '%s' from add-on archive : file does not exist", path);
        return in;
    }

    /**
     * Delegate method for file reading, to allow file check in one place.
     * @param path file to read
     * @return InputStream of the file, {@code null} if the file does not exist
     */
    protected abstract InputStream doReadFile(String path);


    /**
     * Separators are normalised to the current OS, as every public method does to its argument, so
     * lookups match regardless of how the archive stores names.
     */
    private void buildPatchIndex() {

        patchIndex = new TreeMap<String, TreeMap<Integer, String>>();
        for (String fullpath : getContents()) {

            Matcher m = PATCH_FILE_PATTERN.matcher(fullpath);
            if (m.matches()) {

                String path = m.group(1);
                if (!AddOnManager.IS_WINDOWS_OS){
                    path = path.replace("\\", "/");
                } else {
                    path = path.replace("/", "\\");
                }
                // A digit run too large for an int throws NumberFormatException.
                int patchOrder = Integer.parseInt(m.group(2));

                TreeMap<Integer, String> patchFiles = patchIndex.get(path);

                if (patchFiles == null) {
                    patchFiles = new TreeMap<Integer, String>();
                    patchIndex.put(path, patchFiles);
                }

                // Two entries with the same target and order keep only the last one listed.
                patchFiles.put(patchOrder, fullpath);
            }
        }
    }

    /**
     * Patch entries for a path in ascending order; an empty set, never null, when there are none.
     * The set is a fresh copy, so callers may delete entries while iterating.
     */
    private Set<String> getPatchFiles(String path) {
        
        if (!AddOnManager.IS_WINDOWS_OS){
            path = path.replace("\\", "/");
        } else {
            path = path.replace("/", "\\");
        }
        
        Set<String> patchFileSet = new LinkedHashSet<String>();

        if (patchIndex == null)
            buildPatchIndex();

        TreeMap<Integer, String> patchFiles = patchIndex.get(path);
        if (patchFiles != null) {
            for (String patchFile : patchFiles.values())
                patchFileSet.add(patchFile);

            return patchFileSet;
        }

        return patchFileSet;
    }


    /**
     * Test if the add-on contains patches to be applied.
     * @param testPath path to match patches against
     * @return <code>true</code> if at least one patch is found
     */
    @Override
    public boolean existPatch(String testPath) {
        
        if (!AddOnManager.IS_WINDOWS_OS){
            testPath = testPath.replace("\\", "/");
        } else {
            testPath = testPath.replace("/", "\\");
        }

        // The target paths of the patch entries, normalised as testPath is, so another entry or
        // a longer path such as "a/bc.txt" for "a/b" never counts.
        for (String path : getPathsWithPatch()) {
            if (path.equals(testPath)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get the list of files and directories to which patches are applied.
     * @return set of paths
     */
    @Override
    public Set<String> getPathsWithPatch() {

        if (patchIndex == null)
            buildPatchIndex();

        // A copy, so callers cannot alter the index.
        return new LinkedHashSet<String>(patchIndex.keySet());
    }

    /**
     * Get the list of patches relative to a file or directory, sorted by apply order. 
     * @param path path, relative to the OFBiz Home, to get the patches from
     * @return A list of {@link Patch}, sorted by apply order
     */
    @Override
    public List<Patch> getPatchs(String path) {

        if (!AddOnManager.IS_WINDOWS_OS){
            path = path.replace("\\", "/");
        } else {
            path = path.replace("/", "\\");
        }
        
        if (patchIndex == null)
            buildPatchIndex();

        List<Patch> patchs = new ArrayList<Patch>();

        PatchService patchService = new PatchService(true);

        TreeMap<Integer, String> patchFiles = patchIndex.get(path);
        if (patchFiles != null) {
            for (String patchFile : patchFiles.values()) {
                Matcher m = PATCH_FILE_PATTERN.matcher(patchFile);
                if (m.matches()) {
                    // The type suffix from the entry name decides how the patch is parsed.
                    String patchType = m.group(3);

                    InputStream in = null;
                    try {
                        in = readFile(patchFile);
                        patchs.add(patchService.parsePatch(patchType, in));
                    } finally {
                        // Close failures are ignored so they cannot replace the parse result or
                        // its exception.
                        if (in != null)
                            try {
                                in.close();
                            } catch (Exception ex) {
                            }
                    }
                }
            }
            return patchs;
        }

        return patchs;
    }

    /**
     * Update patch set to the add-on.
     * 
     * @param path target path to update
     * @param patchSet patches to be written
     * @param keepLastPatch <code>true</code> to keep the existing patches of the path
     * @see #updatePatchs(String, List)
     */
    @Override
    public void updatePatchs(String path, List<Patch> patchSet, boolean keepLastPatch) {
        
        if (!AddOnManager.IS_WINDOWS_OS){
            path = path.replace("\\", "/");
        } else {
            path = path.replace("/", "\\");
        }
        
        try {

            int i = 0;

            // With keepLastPatch the existing patches are appended to the caller's list, which is
            // modified. Everything is then renumbered from 0, so the new patches take the lowest
            // orders and apply first.
            if (!keepLastPatch) {
                removePatchs(path);
            } else {
                patchSet.addAll(getPatchs(path));
            }

            for (Patch patch : patchSet) {
                Formatter patchFileName = new Formatter();
                // For example, path "a/b.xml", i = 1 and type "xml" give "a/b.xml.1.xml.patch".
                patchFileName.format("%s.%d.%s.patch", path, i, patch.getPatchTypeId());
                writeFile(patchFileName.toString(), patch.getPatchStream());
                i++;
            }

        } finally {
            // Cleared even on failure, so the next read rebuilds from what was actually written.
            patchIndex = null;
        }
    }

    /**
     * Update patch set to the add-on.
     * 
     * This method will overwrite the existing patch set, so you may prefer to
     * use {@link #updatePatchs(String, List, boolean)}.
     * 
     * @param path target path to update
     * @param patchSet patches to be written
     */
    @Override
    public void updatePatchs(String path, List<Patch> patchSet) {
        // Existing patches of the path are deleted first.
        updatePatchs( path, patchSet, false);
    }

    /**
     * Remove patchs
     * 
     * @param path file path relative to the add-on archive root
     */
    @Override
    public void removePatchs(String path) {

        
        if (!AddOnManager.IS_WINDOWS_OS){
            path = path.replace("\\", "/");
        } else {
            path = path.replace("/", "\\");
        }        

        try {
            for (String existingPatchFile : getPatchFiles(path)) {
                deleteFile(existingPatchFile);
            }

        } finally {
            patchIndex = null;
        }
    }


}
