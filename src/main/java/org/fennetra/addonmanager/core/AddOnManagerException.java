package org.fennetra.addonmanager.core;

import java.util.Arrays;

/**
 * Unchecked exception of the add-on manager. The message is a java.util.Formatter format; a
 * Throwable given as the last argument is the cause and is not used by the format.
 */
public class AddOnManagerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AddOnManagerException(String message) {
        super(message);
    }

    public AddOnManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * A call with exactly a String and a Throwable picks the constructor above, so that message is
     * not formatted.
     */
    public AddOnManagerException(String format, Object... args) {
        super(String.format(format, formatArgs(args)), cause(args));
    }

    private static Throwable cause(Object[] args) {
        // Only the last argument is checked. A Throwable anywhere else is formatted like any other
        // value.
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }

    private static Object[] formatArgs(Object[] args) {
        // For example ("Unable to read %s", name, ex) formats with name alone and keeps ex as the
        // cause.
        return cause(args) == null ? args : Arrays.copyOf(args, args.length - 1);
    }
}
