// Stand-in of the Paper API for WelteTra.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** An inventory as a player has it open. */
public class InventoryView {
    private final Inventory top;
    private final Player player;

    /** The view of top opened by player. */
    public InventoryView(Inventory top, Player player) {
        this.top = top;
        this.player = player;
    }

    /** The opened inventory. */
    public Inventory getTopInventory() {
        return top;
    }

    /** The player. */
    public Player getPlayer() {
        return player;
    }
}
