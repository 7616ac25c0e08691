package com.weltetra.database;

import com.weltetra.model.PlayerRankData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Base database adapter interface
 */
public interface DatabaseAdapter {

    /**
     * Initialize database connection and tables
     */
    @NotNull
    CompletableFuture<Void> initialize();

    /**
     * Load player data
     */
    @NotNull
    CompletableFuture<PlayerRankData> loadPlayerData(@NotNull UUID uuid);

    /**
     * Save player data
     */
    @NotNull
    CompletableFuture<Void> savePlayerData(@NotNull PlayerRankData data);

    /**
     * Add rank to player
     */
    @NotNull
    CompletableFuture<Void> addPlayerRank(@NotNull UUID uuid, @NotNull String rankId, long expiration);

    /**
     * Remove rank from player
     */
    @NotNull
    CompletableFuture<Void> removePlayerRank(@NotNull UUID uuid, @NotNull String rankId);

    /**
     * Set active rank
     */
    @NotNull
    CompletableFuture<Void> setActiveRank(@NotNull UUID uuid, @NotNull String rankId);

    /**
     * Get active rank
     */
    @NotNull
    CompletableFuture<String> getActiveRank(@NotNull UUID uuid);

    /**
     * Clean up expired ranks
     */
    @NotNull
    CompletableFuture<Integer> cleanupExpiredRanks();

    /**
     * Get all players with a specific rank
     */
    @NotNull
    CompletableFuture<Map<UUID, Long>> getPlayersWithRank(@NotNull String rankId);

    /**
     * Close database connection
     */
    void close();

    /**
     * Check if database is connected
     */
    boolean isConnected();
}
