// Stand-in of the Paper API for WelteTra.
package org.bukkit;

/** A key "namespace:key" of lower-case letters, digits, '.', '_', '-' (and '/' in the key). */
public final class NamespacedKey {
    private final String namespace;
    private final String key;

    /** The key namespace:key; throws IllegalArgumentException on other characters. */
    public NamespacedKey(String namespace, String key) {
        if (!namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Invalid key " + namespace + ":" + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    /** The namespace. */
    public String getNamespace() {
        return namespace;
    }

    /** The key. */
    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey k && k.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
