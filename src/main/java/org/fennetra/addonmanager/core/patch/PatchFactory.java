package org.fennetra.addonmanager.core.patch;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

public interface PatchFactory {
	
	/**
	 * @return All supported patch types
	 */
	Set<String> getSupportedPatchTypeId();
	
	/**
	 * Check if the patch factory supports a specific file type
	 */
	boolean isFileTypeSupported(File file);
	
	/**
	 * 
	 * @param orginalFile	The original of the file to change
	 * @param revisedFile	The file resulting from the patch
	 */
	List<Patch> generatePatches(File orginalFile, File revisedFile);
	
	List<Patch> generatePatches(File orginalFile, File revisedFile, boolean isRevert);
	
	List<Patch> generatePatches(File orginalFile, File revisedFile, String nb);
	
	List<Patch> generatePatches(File orginalFile, File revisedFile, String nb, boolean isRevert);
	
	/**
	 * Parse a patch
	 * @param patchTypeId		The patch type id
	 * @param inStream			The input stream containing the serialized patch
	 */
	Patch parsePatch(String patchTypeId, InputStream inStream);

}
