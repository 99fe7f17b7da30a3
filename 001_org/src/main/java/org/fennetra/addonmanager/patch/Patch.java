package org.fennetra.addonmanager.patch;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * This interface define the common methods to apply a patch to a files, wherever the patch format is.
 * 
 * <p>
 * {@link Patch} instance are normally only created by the factory so to be sure that every object of that kind was
 * correctly build.
 * </p>
 * 
 */
public interface Patch {

    /**
     * Apply the current patch if applicable on the specified file. If no base path is specified for the target, then we
     * consider that the file is directly the one targeted by the operation.
     * 
     * @param basePath
     * @param targetFile
     */
    List<Patch> apply(final String basePath, final File targetFile);

    /**
     * get the patch type id, normally from the factory
     * 
     * @return the patch type id
     */
    String getPatchTypeId();

    /**
     * Return the patch contents so they can be wrote into a stream or displayed.
     * 
     * @return the patch contents as stream
     */
    InputStream getPatchStream();
}
