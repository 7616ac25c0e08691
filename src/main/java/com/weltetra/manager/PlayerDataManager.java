package com.weltetra.manager;

import com.weltetra.WelteTraPlugin;
import com.weltetra.cache.PlayerCache;
import com.weltetra.database.DatabaseAdapter;
import com.weltetra.model.PlayerRankData;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages player rank data with caching and async operations.
 */
public class PlayerDataManager {

    private final WelteTraPlugin plugin;
    private final DatabaseAdapter database;
    private final RankManager rankManager;
    private final PlayerCache cache;

    /**
     * Creates a new PlayerDataManager.
     *
     * @param plugin      The plugin instance
     * @param database    The database adapter
     * @param rankManager The rank manager
     */
    public PlayerDataManager(@NotNull WelteTraPlugin plugin,
                             @NotNull DatabaseAdapter database,
                             @NotNull RankManager rankManager) {
        this.plugin = plugin;
        this.database = database;
        this.rankManager = rankManager;
        this.cache = new PlayerCache();
    }

    /**
     * Loads player data from cache or database.
     *
     * @param uuid The player's UUID
     * @return A future with the player rank data
     */
    @NotNull
    public CompletableFuture<PlayerRankData> loadPlayerData(@NotNull UUID uuid) {
        // Check cache first
        PlayerRankData cached = cache.get(uuid);
        // A cache hit returns the cached instance without pruning expired ranks; only the database
        // path below calls removeExpiredRanks.
        if (cached != null) {
            return CompletableFuture.completedFuture(cached);
        }

        // Load from database
        return database.loadPlayerData(uuid).thenApply(data -> {
            // Remove expired ranks
            data.removeExpiredRanks();

            // Cache the data, unless a load that finished first cached it already; then that copy
            // is used, so close changes to an uncached player all land on the same object.
            data = cache.cacheIfAbsent(data);

            // This callback runs on whatever thread completes the database future. The object
            // cached here is the same one handed back to the caller.
            return data;
        });
    }

    /**
     * Gets player data from cache (synchronous).
     *
     * @param uuid The player's UUID
     * @return The player data, or null if not cached
     */
    @Nullable
    public PlayerRankData getCachedData(@NotNull UUID uuid) {
        return cache.get(uuid);
    }

    /**
     * Saves player data to database (async).
     *
     * @param data The player data to save
     * @return A future that completes when saved
     */
    @NotNull
    public CompletableFuture<Void> savePlayerData(@NotNull PlayerRankData data) {
        // The cache is updated before the write starts, so cached reads see the change even if the
        // database save later fails.
        cache.cache(data);
        return database.savePlayerData(data);
    }

    /**
     * Adds a rank to a player (async).
     *
     * @param uuid           The player's UUID
     * @param rankId         The rank ID to add
     * @param expirationDate The expiration timestamp
     * @return A future that completes when done
     */
    @NotNull
    public CompletableFuture<Void> addRank(@NotNull UUID uuid, @NotNull String rankId, long expirationDate) {
        // Mutates the instance returned by loadPlayerData, then saves it. A player not yet cached
        // is loaded and cached first.
        return loadPlayerData(uuid).thenCompose(data -> {
            data.addRank(rankId, expirationDate);
            return savePlayerData(data);
        });
    }

    /**
     * Removes a rank from a player (async).
     *
     * @param uuid   The player's UUID
     * @param rankId The rank ID to remove
     * @return A future that completes when done
     */
    @NotNull
    public CompletableFuture<Void> removeRank(@NotNull UUID uuid, @NotNull String rankId) {
        return loadPlayerData(uuid).thenCompose(data -> {
            data.removeRank(rankId);
            return savePlayerData(data);
        });
    }

    /**
     * Sets the active rank for a player (async).
     *
     * @param uuid   The player's UUID
     * @param rankId The rank ID to set as active
     * @return A future with true if successful
     */
    @NotNull
    public CompletableFuture<Boolean> setActiveRank(@NotNull UUID uuid, @NotNull String rankId) {
        return loadPlayerData(uuid).thenCompose(data -> {
            // When the data rejects the rank id, nothing is saved and the future completes with
            // false.
            boolean success = data.setActiveRank(rankId);
            if (success) {
                return savePlayerData(data).thenApply(v -> true);
            }
            return CompletableFuture.completedFuture(false);
        });
    }

    /**
     * Unloads player data from cache and saves to database.
     *
     * @param uuid The player's UUID
     * @return A future that completes when saved
     */
    @NotNull
    public CompletableFuture<Void> unloadPlayer(@NotNull UUID uuid) {
        // The entry leaves the cache before the save finishes, so a load in that window reads from
        // the database.
        PlayerRankData data = cache.remove(uuid);
        if (data != null) {
            return database.savePlayerData(data);
        }
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Cleans up expired ranks for all cached players and database.
     *
     * @return A future with the number of ranks removed
     */
    @NotNull
    public CompletableFuture<Integer> cleanupExpiredRanks() {
        // Clean cache
        int cacheRemoved = cache.cleanupExpired();

        // Clean database
        return database.cleanupExpiredRanks().thenApply(dbRemoved -> {
            // The cache count was taken synchronously before the database work started; the logged
            // total adds both counts.
            plugin.getLogger().info("Removed " + (cacheRemoved + dbRemoved) + " expired ranks");
            return cacheRemoved + dbRemoved;
        });
    }

    /**
     * Saves all cached data and clears the cache.
     *
     * @return A future that completes when all data is saved
     */
    @NotNull
    public CompletableFuture<Void> shutdown() {
        plugin.getLogger().info("Saving " + cache.size() + " cached players...");

        // Saves are started from a snapshot of the cached entries and run concurrently.
        CompletableFuture<?>[] futures = cache.getAllCached().stream()
                .map(database::savePlayerData)
                .toArray(CompletableFuture[]::new);

        // If any save fails, allOf completes exceptionally, this step is skipped and the cache
        // stays filled.
        return CompletableFuture.allOf(futures).thenRun(() -> {
            cache.clear();
            plugin.getLogger().info("All player data saved");
        });
    }

    /**
     * Gets the player cache.
     *
     * @return The cache
     */
    @NotNull
    public PlayerCache getCache() {
        return cache;
    }

    /**
     * Gets the database adapter.
     *
     * @return The database adapter
     */
    @NotNull
    public DatabaseAdapter getDatabase() {
        return database;
    }
}
