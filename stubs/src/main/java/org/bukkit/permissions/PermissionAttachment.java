// Stand-in of the Paper API for WelteTra.
package org.bukkit.permissions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.Plugin;

/** Permissions a plugin sets on a player. */
public class PermissionAttachment {
    private final Plugin plugin;
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();

    /** An empty attachment owned by the plugin. */
    public PermissionAttachment(Plugin plugin) {
        this.plugin = plugin;
    }

    /** The owning plugin. */
    public Plugin getPlugin() {
        return plugin;
    }

    /** Sets a permission. */
    public void setPermission(String name, boolean value) {
        permissions.put(name.toLowerCase(Locale.ROOT), value);
    }

    /** Unsets a permission. */
    public void unsetPermission(String name) {
        permissions.remove(name.toLowerCase(Locale.ROOT));
    }

    /** A copy of the permissions set. */
    public Map<String, Boolean> getPermissions() {
        return new HashMap<>(permissions);
    }
}
