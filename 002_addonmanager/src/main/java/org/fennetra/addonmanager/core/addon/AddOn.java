package org.fennetra.addonmanager.core.addon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fennetra.addonmanager.core.AddOnManagerException;
import org.fennetra.addonmanager.core.patch.Patch;
import org.fennetra.addonmanager.core.registry.Registry;

/**
 * A directory is an editable, unsealed add-on; a regular file is read as a zip and is sealed. Any
 * other location is rejected.
 */
public class AddOn implements AddOnInterface {
    
	private static final Log logger = LogFactory.getLog("addonmanager.addon");
    
    private static final String ADDON_DESCRIPTOR_FILENAME = "add-on.xml";
    private static final String IVY_FILENAME = "ivy.xml";
   
    private static final String DEFAULT_VERSION = "SNAPSHOT";

    private AddOnArchive archive;
    private AddOnDescriptor addOnDescriptor;
    private boolean sealed = true;
    
    public AddOn(File location) {

        if (location.isDirectory()) {
            archive = new DirectoryAddOnArchive(location);
            sealed = false;
        } else if (location.isFile()){
            archive = new ZipAddOnArchive(location);
        } else {
        	throw new AddOnManagerException( "Invalid add-on location '%s'", location);
        }
        
        // Read eagerly; readFile throws when add-on.xml is absent, so construction fails for such
        // a location.
        addOnDescriptor = new AddOnDescriptor(archive.readFile(ADDON_DESCRIPTOR_FILENAME));
    }
    
    /**
     * Get add-on location.
     *
     * @return the location
     */
    @Override
    public File getLocation() {
        return archive.getLocation();
    }

    /**
     * Get add-on artifact id.
     *
     * @return the artifact id
     */
    @Override
    public String getArtifactId() {
    	return addOnDescriptor.getArtifactId();
    }

    /**
     * Get add-on name.
     *
     * @return the name
     */
    @Override
    public String getName() {
        return addOnDescriptor.getName();
    }

    /**
     * Get add-on description.
     *
     * @return the description
     */
    @Override
    public String getDescription() {
    	return addOnDescriptor.getDescription();
    }

    /**
     * Get add-on version.
     *
     * @return the version
     */
    @Override
    public String getVersion() {
    	return addOnDescriptor.getVersion();
    }

    /**
     * Is add-on sealed.
     *
     * @return true, if the add-on is sealed, meaning that it cannot be modified
     */
    @Override
    public boolean isSealed() {
        return sealed;
    }
	
    /* (non-Javadoc)
	 * @see org.fennetra.addonmanager.core.addon.AddOnInterface#getArchive()
	 */
    @Override
	public AddOnArchive getArchive() {
        return archive;
    }
	
    /* (non-Javadoc)
	 * @see org.fennetra.addonmanager.core.addon.AddOnInterface#seal(java.lang.String, org.fennetra.addonmanager.core.registry.Registry)
	 */
    @Override
	public File seal(String finalVersion, Registry registry) {
        
        // Only directory add-ons reach the code below, which the DirectoryAddOnArchive cast relies
        // on.
        if (isSealed())
            throw new AddOnManagerException("Add-on '%s' is already sealed", getArtifactId());
            
        // generate the zip file name
        File destDir = getLocation().getParentFile();
        // For example, artifact "foo" and version "1.0" give "foo-1.0.zip", placed beside the
        // add-on directory.
        File destFile = new File(destDir, getArtifactId() + "-" + finalVersion + ".zip");

        // rename an already existing sealed archive of the same version
        if (destFile.exists()) {
        	try {
        		// The old zip is moved aside by appending the current millisecond count to its
        		// full path, e.g. "foo-1.0.zip12345".
        		destFile.renameTo(new File(destFile.getCanonicalPath().concat(Long.toString(System.currentTimeMillis()))));
           	}
        	catch(Exception e) {
    	     throw new AddOnManagerException("Found '%s' sealed version of add-on '%s' Rename Operation Failed", finalVersion, getArtifactId());
            }
        }
            
        // update the add-on descriptor with the finalVersion
        addOnDescriptor.setVersion(finalVersion);

        // The descriptor and ivy file are updated before the zip is generated, so the archive
        // carries finalVersion. The descriptor goes through memory because the archive accepts
        // only a stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        try {
			addOnDescriptor.save(out);
		} catch (Exception ex) {
            throw new AddOnManagerException("Fail to update add-on descriptor", ex);
		}
        
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());

        // rewrite the file on the archive
        archive.writeFile(ADDON_DESCRIPTOR_FILENAME, in);
        
        try {
        	in.close();
        }
        catch(Exception e) {
        	
        }
        
        // update the ivy descriptor with the new version
        registry.updateAddonIvyFile(this, finalVersion) ;
        
        // generate the zip archive
        archive = ((DirectoryAddOnArchive) archive).generateZipAddOnArchive(destFile);
        
        // update the add-on status
        sealed = true;
        
        // archive now refers to the new zip, so this returns the zip file rather than the
        // directory.
        return archive.getLocation();
    }
	
    /* (non-Javadoc)
	 * @see org.fennetra.addonmanager.core.addon.AddOnInterface#getPathsToPatch()
	 */
    @Override
	public Set<String> getPathsToPatch() {
        return archive.getPathsWithPatch();
    }
	
    /* (non-Javadoc)
	 * @see org.fennetra.addonmanager.core.addon.AddOnInterface#getPatchs(java.lang.String)
	 */
    @Override
	public List<Patch> getPatchs( String path) {
        return archive.getPatchs(path);
    }
    
    /**
     * The directory must not exist yet, and its parent must exist because mkdir creates one level
     * only. The method writes add-on.xml with version SNAPSHOT and a default ivy.xml, then opens
     * the result as an unsealed add-on.
     */
    public static AddOn newAddOnFromScratch(File dir, String name) {

        if (name == null || name.length() == 0)
            throw new AddOnManagerException("Unable to create an add-on with a null or empty name");

        if (dir.exists())
            throw new AddOnManagerException("Unable to create add-on '%s' due to existing location '%s'", name, dir.getAbsolutePath());

        if (!dir.mkdir())
            throw new AddOnManagerException("Unable to create directory '%s' for add-on '%s'", dir.getAbsolutePath(), name);

        File descriptorFile = new File(dir, ADDON_DESCRIPTOR_FILENAME);
        FileOutputStream out = null;
        FileOutputStream out1 = null;
        try {
			AddOnDescriptor descriptor = new AddOnDescriptor(name);
			descriptor.setVersion(DEFAULT_VERSION);
			
            if (logger.isDebugEnabled())
                logger.debug("Writing file '" + descriptorFile.getAbsolutePath() + "'");

         	// add-on.xml
            out = new FileOutputStream(descriptorFile);
            descriptor.save(out);
            
            // ivy.xml
            File ivyFile = new File(dir,IVY_FILENAME);
            out1 = new FileOutputStream(ivyFile);
            descriptor.createDefaultIvyFile(out1);

        } catch (Exception ex) {
            // immediately delete the descriptor and addon location to prevent a partial addon
            descriptorFile.delete();
            dir.delete();

            try {
                if( out != null){
                	out.close();
                }
            } catch (Exception e) {
            }

            // then, throw exception
            if (ex instanceof AddOnManagerException)
                throw (AddOnManagerException) ex;
            throw new AddOnManagerException(
                    "An unexpected exception occured while write descriptor '%s'",
                    descriptorFile.getAbsolutePath(), ex);
        }

        // create add-on from dir
        return new AddOn(dir);
  	}
}
