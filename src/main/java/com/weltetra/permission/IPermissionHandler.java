package com.weltetra.permission;

import com.weltetra.model.PlayerRankData;

import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Interface for handling permission management.
 * Implementations can use LuckPerms, standalone mode, or other permission systems.
 */
public interface IPermissionHandler {

    /**
     * Applies all permissions for a player based on their rank data.
     *
     * @param player     the player
     * @param rankData   the player's rank data
     * @return a future that completes when permissions are applied
     */
    @NotNull
    CompletableFuture<Void> applyPermissions(@NotNull Player player, @NotNull PlayerRankData rankData);

    /**
     * Removes all rank-related permissions from a player.
     *
     * @param player the player
     * @return a future that completes when permissions are removed
     */
    @NotNull
    CompletableFuture<Void> removePermissions(@NotNull Player player);

    /**
     * Refreshes a player's permissions based on their current rank data.
     * This removes old permissions and applies new ones.
     *
     * @param player     the player
     * @param rankData   the player's current rank data
     * @return a future that completes when permissions are refreshed
     */
    @NotNull
    CompletableFuture<Void> refreshPermissions(@NotNull Player player, @NotNull PlayerRankData rankData);

    /**
     * Adds permissions for a specific rank.
     *
     * @param player   the player
     * @param rankId   the rank ID
     * @return a future that completes when permissions are added
     */
    @NotNull
    CompletableFuture<Void> addRankPermissions(@NotNull Player player, @NotNull String rankId);

    /**
     * Removes permissions for a specific rank.
     *
     * @param player   the player
     * @param rankId   the rank ID
     * @return a future that completes when permissions are removed
     */
    @NotNull
    CompletableFuture<Void> removeRankPermissions(@NotNull Player player, @NotNull String rankId);

    /**
     * Gets the name of this permission handler (e.g., "LuckPerms", "Standalone").
     *
     * @return handler name
     */
    @NotNull
    String getHandlerName();

    /**
     * Checks if this handler is available and ready to use.
     *
     * @return true if available
     */
    boolean isAvailable();
}
