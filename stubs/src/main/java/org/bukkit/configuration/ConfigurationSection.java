// Stand-in of the Paper API for WelteTra.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.jetbrains.annotations.Nullable;

/**
 * Values and sections under dot-separated paths. Getters without a default fall back to the
 * root's defaults; a default given to a getter wins over them.
 */
public class ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final FileConfiguration root;
    private final String path;

    /** A root; only {@link FileConfiguration} makes one. */
    protected ConfigurationSection() {
        root = (FileConfiguration) this;
        path = "";
    }

    private ConfigurationSection(ConfigurationSection parent, String key) {
        root = parent.root;
        path = parent.path.isEmpty() ? key : parent.path + "." + key;
    }

    /** The keys, with the paths inside sections too if deep; not the defaults'. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        synchronized (root) {
            map.forEach((key, value) -> {
                keys.add(key);
                if (deep && value instanceof ConfigurationSection section) {
                    section.getKeys(true).forEach(inner -> keys.add(key + "." + inner));
                }
            });
        }
        return keys;
    }

    /** True if the path has a value, here or in the defaults. */
    public boolean contains(String path) {
        return get(path) != null;
    }

    /** The value at the path, else the defaults' one, else null. */
    public @Nullable Object get(String path) {
        return get(path, getDefault(path));
    }

    /** The value at the path, else def. */
    public @Nullable Object get(String path, @Nullable Object def) {
        String[] keys = path.split("\\.", -1);
        synchronized (root) {
            ConfigurationSection section = this;
            for (int i = 0; i < keys.length - 1; i++) {
                if (!(section.map.get(keys[i]) instanceof ConfigurationSection child)) {
                    return def;
                }
                section = child;
            }
            Object value = section.map.get(keys[keys.length - 1]);
            return value == null ? def : value;
        }
    }

    private @Nullable Object getDefault(String relative) {
        FileConfiguration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(path.isEmpty() ? relative : path + "." + relative);
    }

    /** Sets the value at the path, making sections on the way; null removes it, a Map becomes a section. */
    public void set(String path, @Nullable Object value) {
        String[] keys = path.split("\\.", -1);
        String last = keys[keys.length - 1];
        synchronized (root) {
            ConfigurationSection section = this;
            for (int i = 0; i < keys.length - 1; i++) {
                Object child = section.map.get(keys[i]);
                if (!(child instanceof ConfigurationSection)) {
                    if (value == null) {
                        return;
                    }
                    child = new ConfigurationSection(section, keys[i]);
                    section.map.put(keys[i], child);
                }
                section = (ConfigurationSection) child;
            }
            if (value == null) {
                section.map.remove(last);
            } else if (value instanceof Map<?, ?> values) {
                ConfigurationSection child = new ConfigurationSection(section, last);
                section.map.put(last, child);
                values.forEach((key, inner) -> child.set(String.valueOf(key), inner));
            } else {
                section.map.put(last, value);
            }
        }
    }

    /** The section at the path (made here if only the defaults have it), or null. */
    public @Nullable ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value == null && getDefault(path) instanceof ConfigurationSection) {
            set(path, Map.of());
            value = get(path, null);
        }
        return value instanceof ConfigurationSection section ? section : null;
    }

    /** True if the path holds a section. */
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    /** The text at the path, else the default's, else null. */
    public @Nullable String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def == null ? null : def.toString());
    }

    /** The text (or number or boolean as text) at the path, else def. */
    public @Nullable String getString(String path, @Nullable String def) {
        Object value = get(path, def);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    /** The number at the path, else the default's, else 0. */
    public int getInt(String path) {
        return getInt(path, getDefault(path) instanceof Number n ? n.intValue() : 0);
    }

    /** The number at the path, else def. */
    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    /** The boolean at the path, else the default's, else false. */
    public boolean getBoolean(String path) {
        return getBoolean(path, getDefault(path) instanceof Boolean b && b);
    }

    /** The boolean at the path, else def. */
    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    /** The texts, numbers and booleans of the list at the path, as text; empty without a list. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean) {
                    result.add(item.toString());
                }
            }
        }
        return result;
    }
}
