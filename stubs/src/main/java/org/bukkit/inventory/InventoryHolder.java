// Stand-in of the Paper API for WelteTra.
package org.bukkit.inventory;

/** The owner of an inventory. */
public interface InventoryHolder {
    /** The inventory held. */
    Inventory getInventory();
}
