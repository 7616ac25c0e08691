// Stand-in of the Paper API for WelteTra.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

/** An enchantment. */
public final class Enchantment {
    /** Unbreaking, levels 1 to 3. */
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking", 3);

    private final NamespacedKey key;
    private final int maxLevel;

    private Enchantment(String key, int maxLevel) {
        this.key = new NamespacedKey("minecraft", key);
        this.maxLevel = maxLevel;
    }

    /** The key. */
    public NamespacedKey getKey() {
        return key;
    }

    /** The highest ordinary level. */
    public int getMaxLevel() {
        return maxLevel;
    }
}
