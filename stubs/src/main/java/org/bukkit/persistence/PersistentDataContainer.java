// Stand-in of the Paper API for WelteTra.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.jetbrains.annotations.Nullable;

/** Values stored under keys through a {@link PersistentDataType}. */
public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    /** Stores the value under the key. */
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, value);
    }

    /** The value under the key, or null; throws IllegalArgumentException if it has another type. */
    public <P, C> @Nullable C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object stored = values.get(key);
        if (stored != null && !type.getComplexType().isInstance(stored)) {
            throw new IllegalArgumentException(key + " does not hold a " + type.getComplexType().getSimpleName());
        }
        return type.getComplexType().cast(stored);
    }

    /** True if nothing is stored. */
    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** Copies the values into other, over its own under the same keys if replace. */
    public void copyTo(PersistentDataContainer other, boolean replace) {
        values.forEach((key, value) -> {
            if (replace || !other.values.containsKey(key)) {
                other.values.put(key, value);
            }
        });
    }
}
