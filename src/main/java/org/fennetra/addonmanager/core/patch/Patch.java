package org.fennetra.addonmanager.core.patch;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Interface definition for a patch.
 */
public interface Patch {
    /**
     * The patch type id is the serialized type of the patch.
     * It must be sufficient to allow a patch factory to retrieve the associated patch.
     *
     * @return the patch type id
     */
    public String getPatchTypeId();

    /**
     * Returns an InputStream on the internal raw patch data.
     *
     * @return an InputStream on the raw patch data
     */
    public InputStream getPatchStream();

    /**
     * Returns all the internal raw patch data.
     *
     * @return the internal raw patch data.
     */
    public byte[] getInternalRepresentation();

    /**
     * Applies this patch to the given file.
     *
     * @param path
     * @param file the file where this patch will be applied
     * @return the resulting patches
     */
    public List<Patch> apply(String path, File file);
}
