// Stand-in of the Paper API for WelteTra.
package org.bukkit.event;

/** When a handler runs: LOWEST first, MONITOR last. */
public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
