package org.fennetra.addonmanager.core.patch;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.fennetra.addonmanager.core.AddOnManagerException;

public class PatchService {
	
	private LinkedHashMap<String, PatchFactory> factories = new LinkedHashMap<String, PatchFactory>();
	
	/**
	 * Create new patch service and register all default factory
	 */
    public PatchService() {
    	this(false);
    }

    /**
     * Create new patch service and register all default (and acceptable by the vm) factory
     * 
     * @param acceptDom True if the DomPatchFactory should be registered
     */
	public PatchService(boolean acceptDom) {
		if (acceptDom) {
			registerSubPatchFactory(new DomPatchFactory());
		}
		registerSubPatchFactory(new PlainOldPatchFactory());
		registerSubPatchFactory(new BinaryPatchFactory());
	}
	
	protected void registerSubPatchFactory(PatchFactory factory) {
		for (String patchTypeId : factory.getSupportedPatchTypeId()) {
			if (!factories.containsKey(patchTypeId)) {
				factories.put(patchTypeId, factory);
			}
		}
	}
	
	/**
	 * See {@link PatchFactory#generatePatches(File, File)}
	 */
	public List<Patch> generatePatchs(File orginalFile, File revisedFile) {
		return generatePatchs(orginalFile, revisedFile, false);
	}
	
	/**
	 * See {@link PatchFactory#generatePatches(File, File, boolean)}
	 */
	public List<Patch> generatePatchs(File orginalFile, File revisedFile, boolean isRevert) {
		List<Patch> patchSet = null;
		
		if (revisedFile != null) {
			if (orginalFile != null) {
				for (PatchFactory subFactory : factories.values()) {
					if (subFactory.isFileTypeSupported(revisedFile)) {
						return subFactory.generatePatches(orginalFile, revisedFile, isRevert);
					}
				}
				throw new AddOnManagerException("Unsupported file type for file '%s'", revisedFile.getAbsolutePath());
			} else {
				// generate a fake patch for create file
				patchSet = new ArrayList<Patch>(1);
				patchSet.add(new CreateFilePatch(null, revisedFile));
			}
		} else {
			if (orginalFile != null) {
				// generate a fake patch for delete file
				patchSet = new ArrayList<Patch>(1);
				patchSet.add(new DeleteFilePatch(null));
			} else {
				throw new IllegalStateException("oldFile and newFile are null");
			}
		}
		
		return patchSet;
	}
	
	public List<Patch> generatePatchs(File orginalFile, File revisedFile, String nb) {
		return generatePatchs(orginalFile, revisedFile, nb, false);
	}
	
	/**
	 * See {@link PatchFactory#generatePatches(File, File, String, boolean)}
	 */
	public List<Patch> generatePatchs(File orginalFile, File revisedFile, String nb, boolean isRevert) {
		List<Patch> patchSet = null;
		
		if (revisedFile != null) {
			if (orginalFile != null) {
				for (PatchFactory subFactory : factories.values()) {
					if (subFactory.isFileTypeSupported(revisedFile)) {
						return subFactory.generatePatches(orginalFile, revisedFile, nb, isRevert);
					}
				}
				throw new AddOnManagerException("Unsupported file type for file '%s'", revisedFile.getAbsolutePath());
			} else {
				// generate a fake patch for create file
				patchSet = new ArrayList<Patch>(1);
				patchSet.add(new CreateFilePatch(null, revisedFile));
			}
		} else {
			if (orginalFile != null) {
				// generate a fake patch for delete file
				patchSet = new ArrayList<Patch>(1);
				patchSet.add(new DeleteFilePatch(null));
			} else {
				throw new IllegalStateException("oldFile and newFile are null");
			}
		}
		
		return patchSet;
	}
	
	/**
	 * @param patchTypeId The patch type id
	 * @param inStream	An inputStream containing the bytes of the patch
	 */
	public Patch parsePatch(String patchTypeId, InputStream inStream) 
	{
		Patch patch = null;
		
		if (CreateFilePatch.PATCH_TYPE_ID.equals(patchTypeId)) {
			patch = new CreateFilePatch(null, inStream);
		} else if (DeleteFilePatch.PATCH_TYPE_ID.equals(patchTypeId)) {
			patch = new DeleteFilePatch(null);
		} else {
			PatchFactory subFactory = factories.get(patchTypeId);
			if (subFactory == null) {
				throw new AddOnManagerException("Unsupported patch type '%s'", patchTypeId);
			}
			patch = subFactory.parsePatch(patchTypeId, inStream);
		}
		
		return patch;
	}
	
}
