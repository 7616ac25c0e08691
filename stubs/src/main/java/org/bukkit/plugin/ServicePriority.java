// Stand-in of the Paper API for WelteTra.
package org.bukkit.plugin;

/** Priority of a service provider. */
public enum ServicePriority {
    Lowest,
    Low,
    Normal,
    High,
    Highest
}
