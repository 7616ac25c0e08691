package com.weltetra.model;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Represents the different visual states a rank can be in within the GUI.
 *
 * <p>Ownership model: Unowned (locked) vs Owned.
 * Multiple ranks can be owned, but only one is active at a time.
 */
public enum RankState {

    /**
     * Active rank state - shown when this is the player's active rank.
     * Visually distinct with enchantment glow.
     */
    ACTIVE(
            "§a§l✓ CURRENTLY EQUIPPED",
            Material.LIME_DYE,
            true
    ),

    /**
     * Owned but not active - shown when player owns this rank but it's not active.
     */
    OWNED(
            "§e§l→ CLICK TO EQUIP",
            Material.YELLOW_DYE,
            false
    ),

    /**
     * Locked state - shown when the player does not own the rank.
     */
    LOCKED(
            "§c§l✗ LOCKED",
            Material.GRAY_DYE,
            false
    );

    private final String loreText;
    private final Material fallbackMaterial;
    private final boolean glowing;

    /**
     * Creates a rank state.
     *
     * @param loreText          text to show in the item lore
     * @param fallbackMaterial  fallback material for this state
     * @param glowing           whether the item should have enchantment glow
     */
    RankState(@NotNull String loreText, @NotNull Material fallbackMaterial, boolean glowing) {
        // Each constant's values are fixed at declaration. Only glowing is consumed by applyTo;
        // the enum just stores the other two.
        this.loreText = loreText;
        this.fallbackMaterial = fallbackMaterial;
        this.glowing = glowing;
    }

    /**
     * Gets the lore text for this state.
     *
     * @return the lore text
     */
    @NotNull
    public String getLoreText() {
        return loreText;
    }

    /**
     * Gets the fallback material for this state.
     *
     * @return the fallback material
     */
    @NotNull
    public Material getFallbackMaterial() {
        return fallbackMaterial;
    }

    /**
     * Checks if this state should display the glow effect.
     *
     * @return true if the item should have enchantment glow
     */
    public boolean isGlowing() {
        return glowing;
    }

    /**
     * Applies glow effect to the item if this state requires it.
     *
     * @param item the item to apply glow to
     */
    public void applyTo(@NotNull ItemStack item) {
        // Non-glowing states leave the item untouched and do not strip glow that is already
        // present.
        if (glowing) {
            ItemMeta meta = item.getItemMeta();
            // getItemMeta can return null, for example for air, in which case the item is left as
            // is.
            if (meta != null) {
                // Unbreaking 1 is added with the level restriction ignored, and HIDE_ENCHANTS
                // hides its tooltip line, so only the glint shows. Applying twice overwrites the
                // same enchant.
                meta.addEnchant(Enchantment.UNBREAKING, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                // getItemMeta returns a copy, so the meta must be written back for the change to
                // stick.
                item.setItemMeta(meta);
            }
        }
    }

    /**
     * Determines the rank state for a specific player and rank.
     *
     * @param rankId     the rank ID
     * @param playerData the player's rank data
     * @return the appropriate rank state
     */
    @NotNull
    public static RankState determine(@NotNull String rankId, @NotNull PlayerRankData playerData) {
        // Not owned = Locked
        if (!playerData.hasRank(rankId)) {
            // Ownership ignores expiry, so an expired rank that has not been purged shows as owned
            // or active.
            return LOCKED;
        }

        // Owned and active = Active, otherwise Owned
        if (playerData.isActive(rankId)) {
            return ACTIVE;
        }

        return OWNED;
    }
}
