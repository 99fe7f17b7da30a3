/*
 * Contract for add-on storage: list, read, write and delete entries by path. It also handles
 * patches by target path, where a path's patch set can be read in apply order, replaced, extended
 * or removed.
 */
package org.fennetra.addonmanager.core.addon;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.fennetra.addonmanager.core.patch.Patch;

public interface AddOnArchive {

	File getLocation();
	
	Set<String> getContents();

	InputStream readFile(String path);

	void writeFile(String path, InputStream in);

	void deleteFile(String path);

	boolean existPatch(String testPath);

	Set<String> getPathsWithPatch();

	List<Patch> getPatchs(String path);

	void updatePatchs(String path, List<Patch> patchSet, boolean keepLastPatch);

	void updatePatchs(String path, List<Patch> patchSet);

	void removePatchs(String path);

}
