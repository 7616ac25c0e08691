/*
 * Grants rank permissions through one Bukkit PermissionAttachment per player, kept in a map by
 * UUID so later calls can find and replace it. Each operation is a CompletableFuture whose
 * executor passes the task to the Bukkit scheduler's runTask, so the work runs on the main server
 * thread on a later tick and the future completes after it. applyPermissions builds the attachment
 * from all owned ranks. addRankPermissions and removeRankPermissions edit that existing
 * attachment, so they only have an effect after applyPermissions has run for the player.
 * removePermissions and onPlayerQuit detach it and drop the map entry.
 */
package com.weltetra.permission;

import com.weltetra.WelteTraPlugin;
import com.weltetra.manager.RankManager;
import com.weltetra.model.PlayerRankData;
import com.weltetra.model.Rank;
import com.weltetra.util.PermissionCombiner;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;
import org.jetbrains.annotations.NotNull;

/**
 * Permission handler for standalone mode (without LuckPerms).
 * Manages permissions directly using Bukkit's PermissionAttachment system.
 */
public class StandalonePermissionHandler implements IPermissionHandler {

    private final WelteTraPlugin plugin;
    private final RankManager rankManager;
    /**
     * Holds at most one attachment per player, because applyPermissions removes the previous one
     * before storing a new one, so old attachments don't pile up on the player.
     */
    private final Map<UUID, PermissionAttachment> attachments = new ConcurrentHashMap<>();

    public StandalonePermissionHandler(
            @NotNull WelteTraPlugin plugin,
            @NotNull RankManager rankManager
    ) {
        this.plugin = plugin;
        this.rankManager = rankManager;
    }

    @Override
    @NotNull
    public CompletableFuture<Void> applyPermissions(@NotNull Player player, @NotNull PlayerRankData rankData) {
        return CompletableFuture.runAsync(() -> {
            // Remove existing attachment
            removeAttachment(player);

            // Get all permissions from owned ranks
            Set<Rank> ownedRanks = new HashSet<>();
            // Owned IDs that RankManager no longer resolves are skipped. Expiration isn't checked
            // here, so every ID that PlayerRankData currently lists is used.
            for (String rankId : rankData.getOwnedRankIds()) {
                Rank rank = rankManager.getRank(rankId);
                if (rank != null) {
                    ownedRanks.add(rank);
                }
            }

            // The attachment receives exactly the set returned by PermissionCombiner, each entry
            // set to true. The ranks' raw permission lists aren't applied directly here.
            Set<String> permissions = PermissionCombiner.combinePermissions(ownedRanks);

            // Create new attachment and set permissions
            PermissionAttachment attachment = player.addAttachment(plugin);
            for (String permission : permissions) {
                attachment.setPermission(permission, true);
            }

            attachments.put(player.getUniqueId(), attachment);

            plugin.getLogger().fine("Applied " + permissions.size() +
                    " permissions to " + player.getName() + " from " + ownedRanks.size() + " ranks");
        }, runnable -> plugin.getServer().getScheduler().runTask(plugin, runnable));
    }

    @Override
    @NotNull
    public CompletableFuture<Void> removePermissions(@NotNull Player player) {
        return CompletableFuture.runAsync(() -> {
            removeAttachment(player);
        }, runnable -> plugin.getServer().getScheduler().runTask(plugin, runnable));
    }

    @Override
    @NotNull
    public CompletableFuture<Void> refreshPermissions(@NotNull Player player, @NotNull PlayerRankData rankData) {
        return applyPermissions(player, rankData);
    }

    @Override
    @NotNull
    public CompletableFuture<Void> addRankPermissions(@NotNull Player player, @NotNull String rankId) {
        return CompletableFuture.runAsync(() -> {
            Rank rank = rankManager.getRank(rankId);
            if (rank == null) {
                plugin.getLogger().warning("Attempted to add permissions for non-existent rank: " + rankId);
                return;
            }

            // Without an attachment from an earlier applyPermissions call there is nothing to
            // extend, so the call logs a warning and changes nothing.
            PermissionAttachment attachment = attachments.get(player.getUniqueId());
            if (attachment == null) {
                plugin.getLogger().warning("No permission attachment found for " + player.getName());
                return;
            }

            for (String permission : rank.permissions()) {
                if (!permission.startsWith("-")) {  // Don't add negation permissions
                    attachment.setPermission(permission, true);
                }
            }
        }, runnable -> plugin.getServer().getScheduler().runTask(plugin, runnable));
    }

    @Override
    @NotNull
    public CompletableFuture<Void> removeRankPermissions(@NotNull Player player, @NotNull String rankId) {
        return CompletableFuture.runAsync(() -> {
            Rank rank = rankManager.getRank(rankId);
            if (rank == null) {
                return;
            }

            PermissionAttachment attachment = attachments.get(player.getUniqueId());
            if (attachment == null) {
                return;
            }

            // Permissions that the player's other owned ranks grant are kept.
            Set<Rank> otherRanks = new HashSet<>();
            // The cached data may or may not still list the rank being removed; the id comparison
            // below excludes it either way. A null cache leaves otherRanks empty, so nothing is
            // kept.
            PlayerRankData data = plugin.getPlayerDataManager().getCachedData(player.getUniqueId());
            for (String ownedId : data != null ? data.getOwnedRankIds() : Set.<String>of()) {
                Rank owned = rankManager.getRank(ownedId);
                if (owned != null && !owned.id().equals(rank.id())) {
                    otherRanks.add(owned);
                }
            }
            // Example: if the removed rank lists "a.x" and "b.y" and kept contains "b.y", only
            // "a.x" is unset, and another rank's grant of "b.y" survives.
            Set<String> kept = PermissionCombiner.combinePermissions(otherRanks);

            for (String permission : rank.permissions()) {
                // Every other listed string is unset, "-" entries included.
                if (!kept.contains(permission)) {
                    attachment.unsetPermission(permission);
                }
            }
        }, runnable -> plugin.getServer().getScheduler().runTask(plugin, runnable));
    }

    /**
     * Removes the permission attachment for a player.
     *
     * @param player the player
     */
    private void removeAttachment(@NotNull Player player) {
        // Taking the attachment out of the map first means a second call finds null and doesn't
        // try to detach the same attachment again.
        PermissionAttachment attachment = attachments.remove(player.getUniqueId());
        if (attachment != null) {
            player.removeAttachment(attachment);
        }
    }

    @Override
    @NotNull
    public String getHandlerName() {
        return "Standalone";
    }

    @Override
    public boolean isAvailable() {
        return true;  // Always available
    }

    /**
     * Called when a player quits to clean up attachments.
     *
     * @param player the quitting player
     */
    public void onPlayerQuit(@NotNull Player player) {
        // Dropping the entry on quit keeps the map from holding attachments for players who have
        // left. After a rejoin, applyPermissions must run again before add or remove calls have
        // any effect.
        removeAttachment(player);
    }
}
