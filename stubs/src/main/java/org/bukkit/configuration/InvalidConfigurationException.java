// Stand-in of the Paper API for WelteTra.
package org.bukkit.configuration;

/** Configuration text that cannot be read. */
public class InvalidConfigurationException extends Exception {
    /** The exception with its message and cause. */
    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
