// Stand-in of the Paper API for WelteTra.
package org.bukkit.inventory;

/** Parts of an item tooltip that can be hidden. */
public enum ItemFlag {
    HIDE_ENCHANTS,
    HIDE_ATTRIBUTES,
    HIDE_UNBREAKABLE,
    HIDE_ADDITIONAL_TOOLTIP
}
