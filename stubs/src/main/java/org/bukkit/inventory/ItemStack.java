// Stand-in of the Paper API for WelteTra.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.Nullable;

/** An item with optional meta. */
public class ItemStack implements Cloneable {
    private final Material type;
    private ItemMeta meta;

    /** One item of the type. */
    public ItemStack(Material type) {
        this.type = type;
    }

    /** The type. */
    public Material getType() {
        return type;
    }

    /** A copy of the meta (new if none was set), or null for air. */
    public @Nullable ItemMeta getItemMeta() {
        return type.isAir() ? null : meta == null ? new ItemMeta() : meta.clone();
    }

    /** Stores a copy of the meta. */
    public boolean setItemMeta(@Nullable ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    /** True once meta was set. */
    public boolean hasItemMeta() {
        return meta != null;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type);
        copy.setItemMeta(meta);
        return copy;
    }
}
