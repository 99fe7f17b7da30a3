/*
 * Defines how an add-on's files and per-path patch lists are stored and read, so a directory or a
 * zip file can back an add-on. The add-on.xml descriptor is read through readFile.
 */
package org.fennetra.addonmanager.addon;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.fennetra.addonmanager.patch.Patch;

public interface AddOnArchive {

    File getLocation();

    Set<String> getContents();

    InputStream readFile(String path);

    void writeFile(String path, InputStream content);

    void deleteFile(String path);

    boolean existPatch(String path);

    Set<String> getPathsWithPatch();

    List<Patch> getPatchs(String path);

    void updatePatchs(String path, List<Patch> patchs, boolean save);

    void updatePatchs(String path, List<Patch> patchs);

    void removePatchs(String path);
}
