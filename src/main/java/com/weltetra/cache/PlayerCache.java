package com.weltetra.cache;

import com.weltetra.model.PlayerRankData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Thread-safe cache for player rank data.
 *
 * Uses ConcurrentHashMap for thread safety and provides
 * efficient storage and retrieval of player rank data.
 *
 * Performance:
 * - O(1) lookup by UUID
 * - Thread-safe operations
 */
public class PlayerCache {

    /**
     * Values are the PlayerRankData objects themselves, not copies. The map makes put, get and
     * remove thread-safe, but updateRank, updateActiveRank and cleanupExpired change those shared
     * objects in place.
     */
    private final Map<UUID, PlayerRankData> cache;

    /**
     * Creates a new player cache.
     */
    public PlayerCache() {
        this.cache = new ConcurrentHashMap<>();
    }

    /**
     * Caches a player's rank data.
     * Overwrites any existing data for that player.
     *
     * @param data the rank data to cache
     */
    public void cache(@NotNull PlayerRankData data) {
        // Keyed by the data's own UUID; a second call for the same player replaces the first
        // entry.
        cache.put(data.getPlayerUuid(), data);
    }

    /**
     * Caches a player's rank data unless data for that player is cached already.
     *
     * @param data the rank data to cache
     * @return the data now cached for that player
     */
    @NotNull
    public PlayerRankData cacheIfAbsent(@NotNull PlayerRankData data) {
        PlayerRankData cached = cache.putIfAbsent(data.getPlayerUuid(), data);
        return cached != null ? cached : data;
    }

    /**
     * Gets a player's cached rank data.
     *
     * @param uuid the player's UUID
     * @return the cached data, or null if not cached
     */
    @Nullable
    public PlayerRankData get(@NotNull UUID uuid) {
        return cache.get(uuid);
    }

    /**
     * Removes a player from the cache.
     *
     * @param uuid the player's UUID
     * @return the removed data, or null if not cached
     */
    @Nullable
    public PlayerRankData remove(@NotNull UUID uuid) {
        return cache.remove(uuid);
    }

    /**
     * Checks if a player's data is cached.
     *
     * @param uuid the player's UUID
     * @return true if cached, false otherwise
     */
    public boolean isCached(@NotNull UUID uuid) {
        return cache.containsKey(uuid);
    }

    /**
     * Clears all cached data.
     */
    public void clear() {
        cache.clear();
    }

    /**
     * Gets all cached player UUIDs.
     *
     * @return set of cached UUIDs
     */
    @NotNull
    public Set<UUID> getCachedPlayers() {
        // Copied so callers can iterate over or change the set without touching the cache; later
        // cache changes are not reflected in it.
        return new HashSet<>(cache.keySet());
    }

    /**
     * Gets the number of cached players.
     *
     * @return cache size
     */
    public int size() {
        return cache.size();
    }

    /**
     * Gets all cached rank data.
     * Returns a defensive copy for safe iteration.
     *
     * @return collection of cached rank data
     */
    @NotNull
    public Collection<PlayerRankData> getAllCached() {
        return new ArrayList<>(cache.values());
    }

    /**
     * Updates a player's rank data in cache.
     *
     * @param uuid the player's UUID
     * @param rankId the rank ID to add
     * @param expiration the expiration timestamp
     */
    public void updateRank(@NotNull UUID uuid, @NotNull String rankId, long expiration) {
        // Uncached players are skipped silently; nothing is stored for them.
        PlayerRankData data = cache.get(uuid);
        if (data != null) {
            data.addRank(rankId, expiration);
        }
    }

    /**
     * Updates a player's active rank.
     *
     * @param uuid the player's UUID
     * @param rankId the new active rank ID
     * @return true if updated, false if player not cached or doesn't have rank
     */
    public boolean updateActiveRank(@NotNull UUID uuid, @NotNull String rankId) {
        PlayerRankData data = cache.get(uuid);
        if (data != null) {
            return data.setActiveRank(rankId);
        }
        return false;
    }

    /**
     * Removes expired ranks from all cached players.
     *
     * @return total number of expired ranks removed
     */
    public int cleanupExpired() {
        int totalRemoved = 0;

        // Iterating ConcurrentHashMap values does not throw on concurrent changes. Players added
        // or removed meanwhile may or may not be visited.
        for (PlayerRankData data : cache.values()) {
            totalRemoved += data.removeExpiredRanks().size();
        }

        return totalRemoved;
    }
}
