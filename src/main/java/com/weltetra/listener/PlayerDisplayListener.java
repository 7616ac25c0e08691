/*
 * Keeps tab list and name tag displays in step with joins and quits. On join, the player's data is
 * loaded asynchronously and, once that finishes, both displays are updated on the main thread. On
 * quit, both entries are removed at once. A load failure is logged as a warning, and the displays
 * are then not updated.
 */
package com.weltetra.listener;

import com.weltetra.WelteTraPlugin;
import com.weltetra.manager.NameTagManager;
import com.weltetra.manager.PlayerDataManager;
import com.weltetra.manager.TabListManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Manages tab list and name tag displays for players.
 * Updates displays on player join and removes them on quit.
 */
public class PlayerDisplayListener implements Listener {
    private final WelteTraPlugin plugin;
    private final PlayerDataManager playerDataManager;
    private final TabListManager tabListManager;
    private final NameTagManager nameTagManager;

    public PlayerDisplayListener(@NotNull WelteTraPlugin plugin,
                                @NotNull PlayerDataManager playerDataManager,
                                @NotNull TabListManager tabListManager,
                                @NotNull NameTagManager nameTagManager) {
        this.plugin = plugin;
        this.playerDataManager = playerDataManager;
        this.tabListManager = tabListManager;
        this.nameTagManager = nameTagManager;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // The thenRun stage finishes as soon as the task is scheduled, so exceptionally catches
        // load failures, not errors thrown later by the display updates.
        playerDataManager.loadPlayerData(player.getUniqueId()).thenRun(() -> {
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                tabListManager.updatePlayer(player);
                nameTagManager.updatePlayer(player);
            });
        }).exceptionally(throwable -> {
            plugin.getLogger().warning("Failed to update display for " + player.getName() + ": " + throwable.getMessage());
            return null;
        });
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Quit runs at MONITOR, after other handlers, and calls nothing on the data manager.
        Player player = event.getPlayer();
        tabListManager.removePlayer(player);
        nameTagManager.removePlayer(player);
    }
}
