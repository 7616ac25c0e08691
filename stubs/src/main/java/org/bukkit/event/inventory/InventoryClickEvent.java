// Stand-in of the Paper API for WelteTra.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/** A click on a slot of an open inventory. */
public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final int rawSlot;
    private final ClickType click;
    private final ItemStack current;
    private boolean cancelled;

    /** A click on rawSlot of the view; the current item is the one in that slot. */
    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.click = click;
        Inventory top = view.getTopInventory();
        current = rawSlot >= 0 && rawSlot < top.getSize() ? top.getItem(rawSlot) : null;
    }

    /** The open inventory. */
    public Inventory getInventory() {
        return view.getTopInventory();
    }

    /** Who clicked. */
    public Player getWhoClicked() {
        return view.getPlayer();
    }

    /** The item in the clicked slot, or null. */
    public @Nullable ItemStack getCurrentItem() {
        return current;
    }

    /** The slot in the view. */
    public int getRawSlot() {
        return rawSlot;
    }

    /** How it was clicked. */
    public ClickType getClick() {
        return click;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
