// Stand-in of the Paper API for WelteTra.
package org.bukkit.persistence;

/** A type of stored value; here every value is stored as it is. */
@FunctionalInterface
public interface PersistentDataType<P, C> {
    /** Text. */
    PersistentDataType<String, String> STRING = () -> String.class;

    /** The class of the values. */
    Class<C> getComplexType();
}
