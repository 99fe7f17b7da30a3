package org.fennetra.addonmanager.core.command;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.fennetra.addonmanager.core.AddOnManager;
import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.Command;
import org.fennetra.addonmanager.core.Tree;
import org.fennetra.addonmanager.core.registry.Registry;
import org.fennetra.addonmanager.core.util.UtilXml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Command run before every other: records the base tree of the home once, and creates the files
 * adm needs under .addons.
 */
public class InitCommand extends Command {
    /**
     * The Ivy settings file, under .addons, that names the repository given with -r.
     */
    public static final String IVY_SETTINGS_FILE = "ivysettings.xml";

    private String branch;
    private String url;

    /**
     * @param branch the branch to get add-ons from
     */
    public void setBranch(String branch) {
        this.branch = branch;
    }

    /**
     * @param url the repository to get add-ons from
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * An existing base tree is kept, so running init again is harmless. With a URL, the Ivy
     * settings file is written (again): one URL resolver on the repository, laid out as
     * {@code <url>/<artifactId>/<revision>/ivy.xml} and {@code <artifactId>-<revision>.zip} beside it.
     *
     * @see org.fennetra.addonmanager.core.Command#doExecute(org.fennetra.addonmanager.core.AddOnManager)
     */
    @Override
    protected Map<String, Object> doExecute(AddOnManager addOnManager) {
        File settings = addOnManager.getRepository().getFile(Registry.SETTINGS_FILE);
        // The settings file is copied from the classpath only when absent, so local edits survive
        // another init.
        if (!settings.exists()) {
            // A missing resource gives a null stream; the copy then fails and is reported by the
            // exception below.
            try (InputStream in = InitCommand.class.getClassLoader().getResourceAsStream(Registry.SETTINGS_FILE)) {
                Files.copy(in, settings.toPath());
            } catch (Exception ex) {
                throw new AddOnManagerException("Unable to create settings file '%s'", settings.getAbsolutePath(), ex);
            }
        }
        // Only the first init records the base tree; later runs keep it, so it stays the home as
        // init first saw it.
        if (addOnManager.getRegistry().getBaseTree() == null) {
            Tree tree = addOnManager.getCurrentTree();
            // Hashes are computed before writing so the stored tree carries them.
            tree.computeHash();
            addOnManager.getRepository().writeTree(Registry.BASE_TREE, tree);
            logger.info("Base tree of " + tree.getItems().size() + " files recorded");
        }
        // Without a URL an existing Ivy settings file is left untouched.
        if (url != null) {
            writeIvySettings(addOnManager.getRepository().getFile(IVY_SETTINGS_FILE));
        }
        return new HashMap<String, Object>();
    }

    private void writeIvySettings(File file) {
        // One trailing slash is dropped so the patterns get no double slash, e.g. "x/addons/"
        // becomes "x/addons".
        String root = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        Document doc = UtilXml.makeEmptyXmlDocument("ivysettings");
        Element settings = doc.createElement("settings");
        // This must match the name given to the url resolver below.
        settings.setAttribute("defaultResolver", "addons");
        if (branch != null) {
            // Without a branch the attribute is left out.
            settings.setAttribute("defaultBranch", branch);
        }
        doc.getDocumentElement().appendChild(settings);
        // The cache stays in the home, so add-ons of another home or repository are never taken from it
        Element caches = doc.createElement("caches");
        caches.setAttribute("defaultCacheDir", "${ivy.settings.dir}/ivy-cache");
        doc.getDocumentElement().appendChild(caches);
        Element resolvers = doc.createElement("resolvers");
        Element resolver = doc.createElement("url");
        resolver.setAttribute("name", "addons");
        Element ivy = doc.createElement("ivy");
        ivy.setAttribute("pattern", root + "/[module]/[revision]/ivy.xml");
        resolver.appendChild(ivy);
        Element artifact = doc.createElement("artifact");
        // For module "foo" at revision "1.0" this gives "x/addons/foo/1.0/foo-1.0.zip", beside its
        // ivy.xml.
        artifact.setAttribute("pattern", root + "/[module]/[revision]/[artifact]-[revision].zip");
        resolver.appendChild(artifact);
        resolvers.appendChild(resolver);
        doc.getDocumentElement().appendChild(resolvers);
        // FileOutputStream truncates the file, so a new URL replaces the old settings entirely.
        try (OutputStream out = new FileOutputStream(file)) {
            UtilXml.writeXmlDocument(out, doc);
        } catch (Exception ex) {
            throw new AddOnManagerException("Unable to write Ivy settings file '%s'", file.getAbsolutePath(), ex);
        }
        logger.info("Add-ons repository " + root + (branch == null ? "" : ", branch " + branch) + " recorded in "
                + file.getAbsolutePath());
    }
}
