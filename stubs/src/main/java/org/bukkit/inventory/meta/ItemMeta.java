// Stand-in of the Paper API for WelteTra.
package org.bukkit.inventory.meta;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;
import org.jetbrains.annotations.Nullable;

/** An item's name, lore, model data, enchantments, flags and persistent data. */
public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private PersistentDataContainer data = new PersistentDataContainer();

    /** The display name, or null. */
    public @Nullable Component displayName() {
        return displayName;
    }

    /** Sets the display name; null removes it. */
    public void displayName(@Nullable Component displayName) {
        this.displayName = displayName;
    }

    /** The lore lines, or null. */
    public @Nullable List<Component> lore() {
        return lore;
    }

    /** Sets the lore lines; null removes them. */
    public void lore(@Nullable List<? extends Component> lore) {
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    /** Sets the custom model data; null removes it. */
    public void setCustomModelData(@Nullable Integer data) {
        customModelData = data;
    }

    /** True if enchanted. */
    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    /** Adds an enchantment; true if that changed the meta. */
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < 1 || level > ench.getMaxLevel())) {
            return false;
        }
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    /** Hides parts of the tooltip. */
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    /** The persistent data. */
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.noneOf(ItemFlag.class);
            copy.flags.addAll(flags);
            copy.data = new PersistentDataContainer();
            data.copyTo(copy.data, true);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
