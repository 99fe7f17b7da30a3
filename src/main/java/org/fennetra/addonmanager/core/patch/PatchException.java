/*
 * Marks patch failures as a subtype of AddOnManagerException, passing the message pattern and its
 * arguments straight to the parent constructor.
 */
package org.fennetra.addonmanager.core.patch;

import org.fennetra.addonmanager.core.AddOnManagerException;

/**
 * Patch exceptions
 */
public class PatchException extends AddOnManagerException {

    private static final long serialVersionUID = 7845131396231152734L;

    public PatchException(String message, Object... args) {
	super(message, args);
    }
    
}
