/*
 * Binds a player's rank data and permissions to their session. On join, data loads asynchronously
 * and permissions are applied once it arrives; a failure in either step is logged as a warning. On
 * quit, permissions are removed and the player is unloaded from the data manager.
 */
package com.weltetra.listener;

import com.weltetra.WelteTraPlugin;
import com.weltetra.manager.PlayerDataManager;
import com.weltetra.permission.IPermissionHandler;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Loads a player's rank data and applies their rank permissions on join; removes them and saves
 * and unloads the data on quit.
 */
public class PlayerJoinListener implements Listener {
    private final WelteTraPlugin plugin;
    private final PlayerDataManager playerDataManager;
    private final IPermissionHandler permissionHandler;

    public PlayerJoinListener(@NotNull WelteTraPlugin plugin,
                              @NotNull PlayerDataManager playerDataManager,
                              @NotNull IPermissionHandler permissionHandler) {
        this.plugin = plugin;
        this.playerDataManager = playerDataManager;
        this.permissionHandler = permissionHandler;
    }

    /**
     * LOWEST runs before other handlers of this event, so loading starts as early as possible.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // The handler does not wait for the chain, so the player may be online briefly without
        // rank permissions.
        playerDataManager.loadPlayerData(player.getUniqueId())
                .thenCompose(data -> permissionHandler.applyPermissions(player, data))
                .exceptionally(throwable -> {
                    // For a failure in an earlier stage, throwable is usually a
                    // CompletionException, whose message includes the underlying exception's class
                    // and message.
                    plugin.getLogger().warning("Failed to load rank data for " + player.getName() + ": " + throwable.getMessage());
                    // The null is only the chain's result and is discarded.
                    return null;
                });
    }

    /**
     * MONITOR runs after every other handler of the quit event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        permissionHandler.removePermissions(player);
        playerDataManager.unloadPlayer(player.getUniqueId());
    }
}
