package org.fennetra.addonmanager.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.fennetra.addonmanager.core.registry.Registry;

/**
 * The add-on manager of one OFBiz home: its repository, its registry and the commands run on it.
 */
public class AddOnManager {

    /**
     * True when the file separator is a backslash, as on Windows. Relative paths are then returned
     * with backslashes.
     */
    public static final boolean IS_WINDOWS_OS = File.separatorChar == '\\';

    /**
     * Resource listing the regular expressions of the home-relative paths left out of the trees,
     * one a line; blank lines and lines starting with "#" are skipped.
     */
    private static final String EXCLUDE_FILTERS_RESOURCE = "default-exclude-filters.txt";

    private static final String DEFAULT_PACKAGE = "org.ofbiz-extra";

    private final File ofbizLocation;
    private final Repository repository;
    private Registry registry;

    /**
     * The current directory is the OFBiz home.
     */
    public AddOnManager() {
        this(System.getProperty("user.dir"));
    }

    public AddOnManager(String ofbizHome) {
        // Made absolute so that resolved paths are compared against a full path.
        this.ofbizLocation = new File(ofbizHome).getAbsoluteFile();
        this.repository = new Repository(this);
    }

    public static void deleteOnExit(File file) {
        file.deleteOnExit();
    }

    public File getOfbizLocation() {
        return ofbizLocation;
    }

    public File getOfbizHomeRelativeFile(String path) {
        return new File(ofbizLocation, path);
    }

    public Repository getRepository() {
        return repository;
    }

    public Registry getRegistry() {
        // Created on first use rather than in the constructor.
        if (registry == null) {
            registry = new Registry(this);
        }
        return registry;
    }

    public Map<String, Object> executeCommand(Command command) {
        return command.doExecute(this);
    }

    /**
     * A new tree of the home's files, without their hashes and without the excluded paths.
     */
    public Tree getCurrentTree() {
        Tree tree = new Tree(repository, ofbizLocation);
        // The patterns are read again from the resource on every call.
        tree.load(getExcludePatterns());
        return tree;
    }

    private Set<Pattern> getExcludePatterns() {
        Set<Pattern> patterns = new HashSet<Pattern>();
        // If the resource is missing, getResourceAsStream returns null. The reader then fails, and
        // the catch turns that into an AddOnManagerException.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                AddOnManager.class.getClassLoader().getResourceAsStream(EXCLUDE_FILTERS_RESOURCE), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    // An invalid regular expression also ends in the exception below.
                    patterns.add(Pattern.compile(line));
                }
            }
        } catch (Exception ex) {
            throw new AddOnManagerException("Unable to read %s", EXCLUDE_FILTERS_RESOURCE, ex);
        }
        return patterns;
    }

    /**
     * @param path an absolute path, or one relative to the current directory
     * @return the path relative to the OFBiz home, with the separator the trees use
     */
    public String resolvePathToOfbizHomeRelativePath(String path) {
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(System.getProperty("user.dir"), path);
        }
        // URI paths use '/' and drop "." and ".." parts, so "a/../b" compares equal to "b". An
        // existing directory's path ends with '/', as in "/opt/ofbiz/".
        String home = ofbizLocation.toURI().normalize().getPath();
        String absolute = file.toURI().normalize().getPath();
        if (!absolute.startsWith(home)) {
            throw new AddOnManagerException("Path '%s' is not inside the OFBiz home '%s'", path, ofbizLocation);
        }
        // For example, with home /opt/ofbiz/, /opt/ofbiz/framework/base/ gives framework/base once
        // the slash is dropped below.
        String relative = absolute.substring(home.length());
        if (relative.endsWith("/")) {
            relative = relative.substring(0, relative.length() - 1);
        }
        // On Windows the result uses backslashes, for example framework\base.
        return IS_WINDOWS_OS ? relative.replace('/', '\\') : relative;
    }

    public String getVersion() {
        // Null when the jar manifest has no Implementation-Version or the class is not loaded from
        // a jar.
        return AddOnManager.class.getPackage().getImplementationVersion();
    }

    /**
     * @param log false to silence every logger, so that only the command's own output is printed
     */
    public void setLog(boolean log) {
        // True changes nothing and keeps the level already set.
        if (!log) {
            Logger.getRootLogger().setLevel(Level.OFF);
        }
    }

    /**
     * Directory where Ivy retrieves the add-ons it resolves.
     */
    public File getIvyRepositoryDir() {
        return repository.getFile("ivy");
    }

    /**
     * @return the package (Ivy organisation) of an add-on named without one
     */
    public String getDefautlPackage() {
        return DEFAULT_PACKAGE;
    }
}
