// Stand-in of the Paper API for WelteTra.
package org.bukkit.inventory;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

import org.jetbrains.annotations.Nullable;

/** An inventory of slots; items are copied in. */
public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;

    /** An empty inventory of size slots (9 to 54, a multiple of 9). */
    public Inventory(@Nullable InventoryHolder holder, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Inventory size must be a multiple of 9 from 9 to 54, not " + size);
        }
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    /** The number of slots. */
    public int getSize() {
        return items.length;
    }

    /** The item in the slot, or null. */
    public @Nullable ItemStack getItem(int index) {
        return items[index];
    }

    /** Puts a copy of the item in the slot; null or air empties it. */
    public void setItem(int index, @Nullable ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    /** Empties every slot. */
    public void clear() {
        Arrays.fill(items, null);
    }

    /** The holder, or null. */
    public @Nullable InventoryHolder getHolder() {
        return holder;
    }

    /** The title (in Paper it is on the view). */
    public Component title() {
        return title;
    }
}
