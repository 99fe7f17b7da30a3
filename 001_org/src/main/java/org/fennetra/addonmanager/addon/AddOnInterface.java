package org.fennetra.addonmanager.addon;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.fennetra.addonmanager.patch.Patch;
import org.fennetra.addonmanager.registry.Registry;

public interface AddOnInterface {

    File getLocation();

    String getArtifactId();

    String getName();

    String getDescription();

    String getVersion();

    boolean isSealed();

    AddOnArchive getArchive();

    File seal(String finalVersion, String passephrase, String commitMsg, Registry registry, boolean httpPublish, boolean svnPublish);

    Set<String> getPathsToPatch();

    List<Patch> getPatchs(String path);
}
