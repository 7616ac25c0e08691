// Stand-in of the Paper API for WelteTra.
package org.bukkit;

/** Item types (common ones). */
public enum Material {
    AIR,
    ARROW,
    BARRIER,
    BOOK,
    CHEST,
    DIAMOND,
    DIAMOND_BLOCK,
    DIAMOND_HELMET,
    EMERALD,
    EMERALD_BLOCK,
    GOLD_BLOCK,
    GOLD_INGOT,
    GOLDEN_HELMET,
    GRAY_DYE,
    GRAY_STAINED_GLASS_PANE,
    IRON_HELMET,
    IRON_INGOT,
    LEATHER_HELMET,
    LIME_DYE,
    NETHER_STAR,
    NETHERITE_HELMET,
    NETHERITE_INGOT,
    PAPER,
    PLAYER_HEAD,
    YELLOW_DYE;

    /** True for air. */
    public boolean isAir() {
        return this == AIR;
    }
}
