/*
 * Mirrors a player's owned ranks onto LuckPerms as group memberships, writing each rank ID as a
 * node "group.<rankId>" on the LuckPerms user. Each operation first checks the hook and returns an
 * already-completed future when LuckPerms isn't hooked. Otherwise it runs its work through
 * CompletableFuture.runAsync on the default async pool, fetches the user from the user manager,
 * edits its nodes and saves the user. Only groups whose name RankManager recognises as a rank are
 * ever cleared, so unrelated groups stay. refreshPermissions simply reuses applyPermissions.
 */
package com.weltetra.permission;

import com.weltetra.WelteTraPlugin;
import com.weltetra.integration.LuckPermsHook;
import com.weltetra.manager.RankManager;
import com.weltetra.model.PlayerRankData;

import java.util.concurrent.CompletableFuture;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Permission handler that integrates with LuckPerms.
 * Manages player groups instead of direct permissions.
 */
public class LuckPermsPermissionHandler implements IPermissionHandler {

    private final WelteTraPlugin plugin;
    private final LuckPermsHook luckPermsHook;
    private final RankManager rankManager;

    public LuckPermsPermissionHandler(
            @NotNull WelteTraPlugin plugin,
            @NotNull LuckPermsHook luckPermsHook,
            @NotNull RankManager rankManager
    ) {
        this.plugin = plugin;
        this.luckPermsHook = luckPermsHook;
        this.rankManager = rankManager;
    }

    @Override
    @NotNull
    public CompletableFuture<Void> applyPermissions(@NotNull Player player, @NotNull PlayerRankData rankData) {
        // The hook check runs on the calling thread before anything is scheduled, so callers get a
        // future to chain on in both cases.
        if (!luckPermsHook.isHooked()) {
            return CompletableFuture.completedFuture(null);
        }

        return CompletableFuture.runAsync(() -> {
            LuckPerms api = luckPermsHook.getApi();
            User user = api.getUserManager().getUser(player.getUniqueId());

            // getUser only returns users LuckPerms already has loaded, so for a user not in its
            // cache the sync is skipped with a warning instead of loading the user.
            if (user == null) {
                plugin.getLogger().warning("LuckPerms user not loaded for " + player.getName());
                return;
            }

            // Clear old rank groups, keeping groups that are not ranks
            user.data().clear(node ->
                node.getKey().startsWith("group.") && rankManager.rankExists(node.getKey().substring(6))
            );

            // Add all owned ranks as groups
            for (String rankId : rankData.getOwnedRankIds()) {
                // The clear above this loop removed group nodes whose name after the six-character
                // "group." prefix (for example "vip" from "group.vip") is a known rank. Re-adding
                // each owned rank that still exists makes the user's rank groups match the owned
                // set, with IDs unknown to RankManager skipped. Every owned rank becomes a group,
                // not just the active one.
                if (rankManager.rankExists(rankId)) {
                    Node node = Node.builder("group." + rankId).build();
                    user.data().add(node);
                }
            }

            // Save user
            api.getUserManager().saveUser(user);

            plugin.getLogger().fine("Synced " + rankData.getOwnedRankIds().size() +
                    " ranks to LuckPerms for " + player.getName());
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Void> removePermissions(@NotNull Player player) {
        if (!luckPermsHook.isHooked()) {
            return CompletableFuture.completedFuture(null);
        }

        return CompletableFuture.runAsync(() -> {
            LuckPerms api = luckPermsHook.getApi();
            User user = api.getUserManager().getUser(player.getUniqueId());

            if (user != null) {
                // Clear all rank groups
                user.data().clear(node -> {
                    // This is the same filter applyPermissions uses: non-group nodes are kept, and
                    // substring(6) strips "group." so only groups named after an existing rank are
                    // cleared. Since nothing is re-added, the user ends with no rank groups.
                    String key = node.getKey();
                    if (!key.startsWith("group.")) {
                        return false;
                    }

                    // Only clear groups that correspond to ranks
                    String groupName = key.substring(6);
                    return rankManager.rankExists(groupName);
                });

                api.getUserManager().saveUser(user);
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Void> refreshPermissions(@NotNull Player player, @NotNull PlayerRankData rankData) {
        return applyPermissions(player, rankData);
    }

    @Override
    @NotNull
    public CompletableFuture<Void> addRankPermissions(@NotNull Player player, @NotNull String rankId) {
        if (!luckPermsHook.isHooked()) {
            return CompletableFuture.completedFuture(null);
        }

        return CompletableFuture.runAsync(() -> {
            LuckPerms api = luckPermsHook.getApi();
            User user = api.getUserManager().getUser(player.getUniqueId());

            // A user not loaded in LuckPerms is skipped without a log message, unlike in
            // applyPermissions.
            if (user != null) {
                Node node = Node.builder("group." + rankId).build();
                user.data().add(node);
                api.getUserManager().saveUser(user);
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Void> removeRankPermissions(@NotNull Player player, @NotNull String rankId) {
        if (!luckPermsHook.isHooked()) {
            return CompletableFuture.completedFuture(null);
        }

        return CompletableFuture.runAsync(() -> {
            LuckPerms api = luckPermsHook.getApi();
            User user = api.getUserManager().getUser(player.getUniqueId());

            if (user != null) {
                // The node is built exactly as in addRankPermissions, so it matches and removes
                // the node that method added.
                Node node = Node.builder("group." + rankId).build();
                user.data().remove(node);
                api.getUserManager().saveUser(user);
            }
        });
    }

    @Override
    @NotNull
    public String getHandlerName() {
        return "LuckPerms";
    }

    @Override
    public boolean isAvailable() {
        // Availability reflects the hook state at call time, which is the same check each
        // operation makes before scheduling work.
        return luckPermsHook.isHooked();
    }
}
