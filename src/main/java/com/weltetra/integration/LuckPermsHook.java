package com.weltetra.integration;

import com.weltetra.WelteTraPlugin;

import net.luckperms.api.LuckPerms;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ultimate Ranks Plugin - LuckPerms Integration
 * <p>
 * Handles integration with LuckPerms permission plugin,
 * including command dispatch and group lookups.
 */
public class LuckPermsHook {

    private final WelteTraPlugin plugin;
    private LuckPerms api;
    /**
     * This becomes true only once the service provider is found, and api is set at the same point.
     * All other methods act only when it is true.
     */
    private boolean hooked = false;

    public LuckPermsHook(@NotNull WelteTraPlugin plugin) {
        this.plugin = plugin;
        hook();
    }

    /**
     * Hooks into LuckPerms if available.
     */
    private void hook() {
        // The service is looked up only when a plugin named LuckPerms is loaded.
        if (Bukkit.getPluginManager().getPlugin("LuckPerms") == null) {
            plugin.getLogger().info("LuckPerms not found - using standalone permission system");
            return;
        }

        try {
            RegisteredServiceProvider<LuckPerms> provider = Bukkit.getServicesManager()
                    .getRegistration(LuckPerms.class);

            if (provider != null) {
                this.api = provider.getProvider();
                this.hooked = true;
                plugin.getLogger().info("Successfully hooked into LuckPerms v"
                        + api.getPluginMetadata().getVersion());
            } else {
                plugin.getLogger().warning("LuckPerms is installed but API not available");
            }
        } catch (Exception e) {
            // Any failure here leaves hooked false, so commands and group lookups become no-ops.
            plugin.getLogger().severe("Failed to hook into LuckPerms: " + e.getMessage());
        }
    }

    /**
     * Checks if LuckPerms is hooked.
     *
     * @return true if hooked
     */
    public boolean isHooked() {
        return hooked;
    }

    /**
     * Gets the LuckPerms API instance.
     *
     * @return LuckPerms API or null if not hooked
     */
    @Nullable
    public LuckPerms getApi() {
        return api;
    }

    /**
     * Executes a LuckPerms command.
     *
     * @param command Command to execute (without "lp" prefix)
     */
    public void executeCommand(@NotNull String command) {
        if (!hooked) {
            return;
        }

        // runTask runs the dispatch on the main server thread on a later tick. The command has not
        // run yet when this method returns.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // The "lp " prefix is added here, so callers pass the command without it.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "lp " + command);
        });
    }

    /**
     * Checks if a group exists.
     *
     * @param groupName Name of the group
     * @return true if exists
     */
    public boolean groupExists(@NotNull String groupName) {
        if (!hooked) {
            return false;
        }

        return api.getGroupManager().getGroup(groupName) != null;
    }

    /**
     * Creates a group if it doesn't exist.
     *
     * @param groupName Name of the group
     */
    public void createGroupIfNotExists(@NotNull String groupName) {
        if (!hooked || groupExists(groupName)) {
            return;
        }

        // The group is created on a later tick, so groupExists stays false until that task runs.
        executeCommand("creategroup " + groupName);
    }
}
