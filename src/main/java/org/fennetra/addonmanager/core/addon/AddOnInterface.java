package org.fennetra.addonmanager.core.addon;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.fennetra.addonmanager.core.patch.Patch;
import org.fennetra.addonmanager.core.registry.Registry;

/**
 * An add-on as seen by the manager: where it lives, its descriptor fields, its archive, and the
 * patches it carries for each target path.
 */
public interface AddOnInterface {

	/**
	 * Returns the location of the addon.
	 * @return the location of the addon.
	 */
	File getLocation();

	/**
	 * Returns the ID of the repository artifact associated with this add-
	 * on.
	 * @return the ID of the repository artifact associated with this add-
	 * on.
	 */
	String getArtifactId();

	/**
	 * Returns the name of this code patch.
	 * @return the name of this code patch.
	 */
	String getName();

	/**
	 * Returns the description of this code patch.
	 * @return the description of this code patch.
	 */
	String getDescription();

	/**
	 * Returns the version of this code patch.
	 * @return the version of this code patch.
	 */
	String getVersion();

	/**
	 * False for an add-on created from a directory; seal() turns it true.
	 */
	boolean isSealed();

	/**
	 * Returns the archive containing the data for this add-on associated
	 * with this add-on.
	 * @return the archive containing the data for this add-on associated
	 * with this add-on.
	 */
	AddOnArchive getArchive();

	/**
	 * Freezes the add-on at the given version and returns the file it was written to; the tests
	 * expect a zip archive afterwards.
	 */
	File seal(String version, Registry registry);

	/**
	 * Seals the add-on like {@link #seal(String, Registry)}, and publishes it to the SVN
	 * repository and to the HTTP repository of the registry's settings as asked.
	 */
	File seal(String finalVersion, String passephrase, String commitMsg, Registry registry, boolean httpPublish, boolean svnPublish);
	
	/**
	 * Target paths that have at least one patch, without the ".N.xxx.patch" suffix, using the
	 * platform separator.
	 */
	Set<String> getPathsToPatch();
	/**
	 * Patches for one target path, ordered by their index in the file name.
	 */
	List<Patch> getPatchs(String name);	
}
