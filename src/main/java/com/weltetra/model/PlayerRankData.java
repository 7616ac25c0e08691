package com.weltetra.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a player's rank ownership data.
 * Stores which ranks the player owns (with expiration timestamps) and which rank is currently active.
 *
 * <p>For temporary ranks:
 * - expires >= System.currentTimeMillis(): Rank is still valid
 * - expires < System.currentTimeMillis(): Rank expired, should be removed
 * - expires = 0: Permanent rank
 */
public class PlayerRankData {

    private final UUID playerUuid;
    /**
     * Values are epoch milliseconds, with 0 meaning permanent. ConcurrentHashMap rejects null keys
     * and values, so a null rank ID or expiration throws NullPointerException.
     */
    private final Map<String, Long> ownedRanks;  // rank ID -> expiration timestamp (0 = permanent)
    private String activeRankId;

    /**
     * Creates a new PlayerRankData for a player with no ranks.
     *
     * @param playerUuid the player's UUID
     */
    public PlayerRankData(@NotNull UUID playerUuid) {
        this.playerUuid = playerUuid;
        this.ownedRanks = new ConcurrentHashMap<>();
        this.activeRankId = null;
    }

    /**
     * Creates a new PlayerRankData with existing data.
     *
     * @param playerUuid the player's UUID
     * @param ownedRanks map of owned rank IDs to their expiration timestamps
     * @param activeRankId the currently active rank ID
     */
    public PlayerRankData(@NotNull UUID playerUuid, @NotNull Map<String, Long> ownedRanks, @Nullable String activeRankId) {
        this.playerUuid = playerUuid;
        // The caller's map is copied, so later changes to it are not seen here. A source map
        // holding a null key or value throws. The active ID is not checked against the owned
        // ranks, so it may name a rank that is not owned.
        this.ownedRanks = new ConcurrentHashMap<>(ownedRanks);
        this.activeRankId = activeRankId;
    }

    // ===== OWNERSHIP MANAGEMENT =====

    /**
     * Adds a rank to the player's owned ranks with an expiration timestamp.
     * If no rank is active yet, it becomes active automatically.
     *
     * @param rankId the rank ID to add
     * @param expiresAt expiration timestamp in milliseconds (0 = permanent)
     */
    public void addRank(@NotNull String rankId, long expiresAt) {
        // Re-adding an owned rank replaces its expiration and leaves the active rank unchanged.
        // For example, a one-day rank uses System.currentTimeMillis() + 86_400_000.
        ownedRanks.put(rankId, expiresAt);

        // Auto-activate if no rank is active yet
        if (activeRankId == null) {
            activeRankId = rankId;
        }
    }

    /**
     * Removes a rank from the player's owned ranks.
     * If the removed rank was active, switches to another owned rank if available.
     *
     * @param rankId the rank ID to remove
     */
    public void removeRank(@NotNull String rankId) {
        ownedRanks.remove(rankId);

        // If we removed the active rank, switch to another or null
        if (rankId.equals(activeRankId)) {
            // The fallback is whichever key the iterator yields first. ConcurrentHashMap keeps
            // neither weight nor insertion order, so no particular rank is chosen.
            activeRankId = ownedRanks.isEmpty() ? null : ownedRanks.keySet().iterator().next();
        }
    }

    /**
     * Checks if the player owns a specific rank (regardless of expiration).
     *
     * @param rankId the rank ID to check
     * @return true if player owns this rank
     */
    public boolean hasRank(@NotNull String rankId) {
        return ownedRanks.containsKey(rankId);
    }

    /**
     * Gets all owned rank IDs.
     *
     * @return a copy of the set of owned rank IDs
     */
    @NotNull
    public Set<String> getOwnedRankIds() {
        // This is a snapshot copy; later ownership changes do not show in it.
        return new HashSet<>(ownedRanks.keySet());
    }

    /**
     * Gets the expiration timestamp for a specific rank.
     *
     * @param rankId the rank ID
     * @return expiration timestamp in milliseconds, or 0 if permanent, or null if not owned
     */
    @Nullable
    public Long getExpiration(@NotNull String rankId) {
        return ownedRanks.get(rankId);
    }

    /**
     * Checks if a rank is expired.
     *
     * @param rankId the rank ID to check
     * @return true if rank is not owned or expired, false if permanent or still valid
     */
    public boolean isRankExpired(@NotNull String rankId) {
        Long expiration = ownedRanks.get(rankId);
        if (expiration == null) {
            return true;  // Not owned = expired
        }
        if (expiration == 0) {
            return false;  // Permanent
        }
        // An expiration equal to the current time is still valid. With expiration 1000, now 1000
        // gives false and now 1001 gives true. Any nonzero past or negative value counts as
        // expired.
        return System.currentTimeMillis() > expiration;
    }

    /**
     * Removes all expired ranks from the player's owned ranks.
     * If the active rank was expired, switches to another rank if available.
     *
     * @return set of expired rank IDs that were removed
     */
    @NotNull
    public Set<String> removeExpiredRanks() {
        Set<String> removed = new HashSet<>();
        // A single instant is used so every entry is judged against the same time.
        long now = System.currentTimeMillis();

        // The predicate collects removed keys as a side effect, so the returned set matches
        // exactly what left the map.
        ownedRanks.entrySet().removeIf(entry -> {
            long expiration = entry.getValue();
            if (expiration != 0 && now > expiration) {
                removed.add(entry.getKey());
                return true;
            }
            return false;
        });

        // If active rank was removed, switch to another or null
        if (activeRankId != null && !ownedRanks.containsKey(activeRankId)) {
            // Same arbitrary fallback as removeRank; becomes null once nothing is owned.
            activeRankId = ownedRanks.isEmpty() ? null : ownedRanks.keySet().iterator().next();
        }

        return removed;
    }

    // ===== ACTIVE RANK MANAGEMENT =====

    /**
     * Gets the currently active rank ID.
     *
     * @return active rank ID, or null if no ranks owned
     */
    @Nullable
    public String getActiveRankId() {
        return activeRankId;
    }

    /**
     * Sets the active rank. The player must own the rank to activate it.
     *
     * @param rankId the rank ID to activate
     * @return true if successful, false if rank not owned
     */
    public boolean setActiveRank(@NotNull String rankId) {
        // Only ownership is checked, not expiry. An expired rank not yet purged can still be
        // activated.
        if (!ownedRanks.containsKey(rankId)) {
            return false;
        }
        this.activeRankId = rankId;
        return true;
    }

    /**
     * Checks if a specific rank is active.
     *
     * @param rankId the rank ID to check
     * @return true if this rank is active
     */
    public boolean isActive(@NotNull String rankId) {
        return rankId.equals(activeRankId);
    }

    // ===== UTILITY METHODS =====

    /**
     * Gets the player's UUID.
     *
     * @return player UUID
     */
    @NotNull
    public UUID getPlayerUuid() {
        return playerUuid;
    }

    /**
     * Gets a read-only view of the owned ranks map (rank ID -> expiration timestamp).
     *
     * @return unmodifiable map of owned ranks
     */
    @NotNull
    public Map<String, Long> getOwnedRanksMap() {
        // This is a live read-only view: it reflects later changes, but callers cannot write
        // through it.
        return Collections.unmodifiableMap(ownedRanks);
    }

    /**
     * Checks if the player owns any ranks.
     *
     * @return true if player owns at least one rank
     */
    public boolean hasAnyRanks() {
        return !ownedRanks.isEmpty();
    }

    @Override
    public String toString() {
        return "PlayerRankData{" +
                "uuid=" + playerUuid +
                ", ownedRanks=" + ownedRanks.size() +
                ", active='" + activeRankId + '\'' +
                '}';
    }
}
