// Stand-in of the Paper API for WelteTra.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** The contents of a plugin.yml. */
public final class PluginDescriptionFile {
    private final Map<?, ?> yaml;
    private final Map<String, Map<?, ?>> commands = new LinkedHashMap<>();
    private final Map<String, PermissionDefault> permissions = new LinkedHashMap<>();

    /** Reads a plugin.yml; throws IllegalArgumentException without a name and main. */
    public PluginDescriptionFile(Reader reader) {
        if (!(new Yaml(new SafeConstructor(new LoaderOptions())).load(reader) instanceof Map<?, ?> map)
                || map.get("name") == null || map.get("main") == null) {
            throw new IllegalArgumentException("plugin.yml needs a name and a main");
        }
        yaml = map;
        if (map.get("commands") instanceof Map<?, ?> all) {
            all.forEach((name, props) -> commands.put(name.toString(), props instanceof Map<?, ?> m ? m : Map.of()));
        }
        if (map.get("permissions") instanceof Map<?, ?> all) {
            all.forEach((name, props) -> {
                Object def = props instanceof Map<?, ?> m ? m.get("default") : null;
                PermissionDefault value = def == null ? null : PermissionDefault.getByName(def.toString());
                permissions.put(name.toString(), value == null ? PermissionDefault.OP : value);
            });
        }
    }

    /** The value as a list: a list's items, one text, or none. */
    public static List<String> list(Object value) {
        List<String> result = new ArrayList<>();
        if (value instanceof List<?> items) {
            items.forEach(item -> result.add(String.valueOf(item)));
        } else if (value != null) {
            result.add(value.toString());
        }
        return result;
    }

    /** The name. */
    public String getName() {
        return yaml.get("name").toString();
    }

    /** The version. */
    public String getVersion() {
        return Objects.toString(yaml.get("version"), "");
    }

    /** The main class. */
    public String getMain() {
        return yaml.get("main").toString();
    }

    /** The authors (author, then authors). */
    public List<String> getAuthors() {
        List<String> authors = list(yaml.get("author"));
        authors.addAll(list(yaml.get("authors")));
        return authors;
    }

    /** "name vversion". */
    public String getFullName() {
        return getName() + " v" + getVersion();
    }

    /** The commands with their properties (usage, aliases...). */
    public Map<String, Map<?, ?>> getCommands() {
        return commands;
    }

    /** The declared permissions with their defaults (op when not given). */
    public Map<String, PermissionDefault> getPermissions() {
        return permissions;
    }
}
