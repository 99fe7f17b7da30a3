package org.fennetra.addonmanager.addon;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fennetra.addonmanager.AddOnManagerException;
import org.fennetra.addonmanager.patch.Patch;

/**
 * Pairs an add-on's archive with the descriptor read from its "add-on.xml". Identity getters read
 * the descriptor; patch lookups go to the archive.
 */
public class AddOn implements AddOnInterface {

    private static final Log logger = LogFactory.getLog("addonmanager.addon");

    // Files/directories constants
    private static final String ADDON_DESCRIPTOR_FILENAME = "add-on.xml";

    // Add-on version of root elements
    private static final String DEFAULT_VERSION = "SNAPSHOT";

    // Properties
    private AddOnArchive archive;
    private AddOnDescriptor addOnDescriptor;
    /**
     * Starts true, and only a directory location clears it, so zip-backed add-ons count as sealed.
     */
    private boolean sealed = true;

    /**
     * Creates an add-on from an existing folder or zip archive.
     *
     * @param location Directory or zip archive of the add-on.
     * @throws AddOnManagerException
     */
    public AddOn(File location) {
        // A path that is neither a directory nor a file, such as one that does not exist, ends in
        // the exception below.
        if (location.isDirectory()) {
            archive = new DirectoryAddOnArchive(location);
            sealed = false;
        } else if (location.isFile()) {
            archive = new ZipAddOnArchive(location);
        } else {
            throw new AddOnManagerException("Invalid add-on location '%s'", location);
        }

        // Read descriptor
        addOnDescriptor = new AddOnDescriptor(archive.readFile(ADDON_DESCRIPTOR_FILENAME));
    }

    /**
     * 
     * @return The add-on archive location.
     */
    @Override
    public File getLocation() {
        return archive.getLocation();
    }

    /**
     *
     * @return The artifact Id of the add-on.
     */
    @Override
    public String getArtifactId() {
        return addOnDescriptor.getArtifactId();
    }

    /**
      *
      * @return The name of the add-on.
      */
    @Override
    public String getName() {
        return addOnDescriptor.getName();
    }

    /**
      *
      * @return The description of the add-on.
      */
    @Override
    public String getDescription() {
        return addOnDescriptor.getDescription();
    }

    /**
     * Gets the version of the add-on.
     * 
     * @return The add-on version.
     */
    @Override
    public String getVersion() {
        return addOnDescriptor.getVersion();
    }

    /**
     * Determines if the add-on is sealed (i.e. in a archive/repository) or not (in directory).
     * 
     * @return true if the add-on is sealed, false otherwise.
     */
    @Override
    public boolean isSealed() {
        return sealed;
    }

    /**
     * Returns the add-on archive.
     * 
     * @return The archive.
     */
    @Override
    public AddOnArchive getArchive() {
        return archive;
    }

    // ----------- Patch management --------------------------------------------

    @Override
    public Set<String> getPathsToPatch() {
        return archive.getPathsWithPatch();
    }

    @Override
    public List<Patch> getPatchs(String path) {
        return archive.getPatchs(path);
    }

    // ---- Utils methods

    public static AddOn newAddOnFromScratch(File dir, String name) {

        // No name
        if (name == null || name.length() == 0)
            throw new AddOnManagerException("Unable to create an add-on with a null or empty name");

        // Check directory doesn't exist yet
        if (dir.exists())
            throw new AddOnManagerException("Unable to create add-on '%s' due to existing location '%s'", name, dir.getAbsolutePath());

        // Create root directory
        if (!dir.mkdir())
            throw new AddOnManagerException("Unable to create directory '%s' for add-on '%s'", dir.getAbsolutePath(), name);

        // Description
        File descriptorFile = new File(dir, ADDON_DESCRIPTOR_FILENAME);
        // Declared outside the try so the catch block can still close the stream if writing fails.
        FileOutputStream out = null;
        try {
            AddOnDescriptor descriptor = new AddOnDescriptor(name);
            // A new add-on always starts at "SNAPSHOT" and has no name element, so getName()
            // returns "".
            descriptor.setVersion(DEFAULT_VERSION);
            if (logger.isDebugEnabled())
                logger.debug("Writing file '" + descriptorFile.getAbsolutePath() + "'");
            out = new FileOutputStream(descriptorFile);
            descriptor.save(out);
            out.close();
        } catch (Exception ex) {
            // Cleaning
            descriptorFile.delete();
            // Runs after the descriptor is deleted because File.delete() only removes an empty
            // directory.
            dir.delete();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            // Throw exception
            if (ex instanceof AddOnManagerException)
                throw (AddOnManagerException) ex;

            // Any other failure is wrapped here, but AddOnManagerException is rethrown unchanged
            // just above. In both cases the new directory has already been removed.
            throw new AddOnManagerException("An unexpected exception occured while write descriptor '%s'", descriptorFile.getAbsolutePath(), ex);
        }

        // Create AddOn object
        AddOn addOn = new AddOn(dir);

        // Built from a directory, so the returned add-on is never sealed.
        return addOn;
    }

}
