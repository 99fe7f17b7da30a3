/*
 * Read-only view of an add-on: its location, descriptor fields, sealed state, backing archive, and
 * the patch lists kept for each archive path.
 */
package org.fennetra.addonmanager.addon;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.fennetra.addonmanager.patch.Patch;

public interface AddOnInterface {

    File getLocation();

    String getArtifactId();

    String getName();

    String getDescription();

    String getVersion();

    boolean isSealed();

    AddOnArchive getArchive();

    Set<String> getPathsToPatch();

    List<Patch> getPatchs(String path);
}
