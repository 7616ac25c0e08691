/*
 * Removes one named rank from a player, whether online or offline, then refreshes an online
 * player. execute checks the arguments and the rank id synchronously, then chains
 * PlayerDataManager futures: removeRank, a confirmation to the sender, and for an online target a
 * reload of the stored data. The reloaded data is applied on the server thread to permissions, the
 * tab list and the name tag. Failures in the removal stage are reported to the sender and logged,
 * while failures in the refresh stage are only logged. tabComplete suggests rank ids for the
 * second argument.
 */
package com.weltetra.command.subcommands;

import com.weltetra.WelteTraPlugin;
import com.weltetra.manager.PlayerDataManager;
import com.weltetra.manager.RankManager;
import com.weltetra.model.Rank;
import com.weltetra.util.TextFormatter;

import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class RemoveSubCommand implements SubCommand {
    
    private final WelteTraPlugin plugin;
    private final RankManager rankManager;
    private final PlayerDataManager playerDataManager;
    
    public RemoveSubCommand(@NotNull WelteTraPlugin plugin, @NotNull RankManager rankManager, @NotNull PlayerDataManager playerDataManager) {
        this.plugin = plugin;
        this.rankManager = rankManager;
        this.playerDataManager = playerDataManager;
    }
    
    @Override
    public void execute(@NotNull CommandSender sender, @NotNull String[] args) {
        // Only the first two arguments are used, and any extras are ignored.
        if (args.length < 2) {
            sender.sendMessage(Component.text("Usage: /rank remove <player> <rank>")
                .color(NamedTextColor.RED));
            return;
        }
        
        String playerName = args[0];
        String rankId = args[1];
        
        // The rank is checked before any player lookup or storage call, so an unknown id ends with
        // just the error message.
        Rank rank = rankManager.getRank(rankId);
        if (rank == null) {
            sender.sendMessage(Component.text("Rank '" + rankId + "' does not exist!")
                .color(NamedTextColor.RED));
            return;
        }
        
        // The name resolves to an OfflinePlayer whether or not the player is online, and its UUID
        // keys the stored data. The id removed is rank.id() from the resolved rank, not the raw
        // argument.
        OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
        
        // Remove the rank from the player
        playerDataManager.removeRank(target.getUniqueId(), rank.id())
            .thenRun(() -> {
                // Send confirmation message to sender
                Component message = Component.text("Removed ")
                    .color(NamedTextColor.GREEN)
                    .append(TextFormatter.parse(rank.displayName()))
                    .append(Component.text(" from ", NamedTextColor.GREEN))
                    .append(Component.text(target.getName(), NamedTextColor.YELLOW));
                // Sent as soon as the removal completes, before the online refresh below and
                // independent of it.
                sender.sendMessage(message);
                
                // If player is online, refresh their display and permissions
                if (target.isOnline()) {
                    // Captured before the asynchronous reload so that the main-thread task acts on
                    // this Player object.
                    Player onlinePlayer = target.getPlayer();
                    
                    // Reload player data
                    playerDataManager.loadPlayerData(target.getUniqueId())
                        .thenAccept(updatedData -> {
                            // Run on the main thread
                            plugin.getServer().getScheduler().runTask(plugin, () -> {
                                // Refresh permissions
                                plugin.getPermissionHandler().refreshPermissions(onlinePlayer, updatedData);
                                
                                // Update display
                                if (plugin.getTabListManager() != null) {
                                    // The tab list and name tag managers may be absent, so each is
                                    // updated only when present.
                                    plugin.getTabListManager().updatePlayer(onlinePlayer);
                                }
                                if (plugin.getNameTagManager() != null) {
                                    plugin.getNameTagManager().updatePlayer(onlinePlayer);
                                }
                                
                                // Send notification to player
                                Component playerMessage = Component.text("Your ")
                                    .color(NamedTextColor.YELLOW)
                                    .append(TextFormatter.parse(rank.displayName()))
                                    .append(Component.text(" rank has been removed", NamedTextColor.YELLOW));
                                // The player is notified only after permissions and display have
                                // been refreshed in the same task.
                                onlinePlayer.sendMessage(playerMessage);
                                
                                // If player has no more ranks, inform them
                                if (!updatedData.hasAnyRanks()) {
                                    // Checked against the reloaded data, so it reflects the state
                                    // after removal. If the active rank id is null, or names a
                                    // rank the manager no longer knows, no follow-up message is
                                    // sent.
                                    onlinePlayer.sendMessage(Component.text("You no longer have any ranks!", NamedTextColor.RED));
                                } else if (updatedData.getActiveRankId() != null) {
                                    Rank newActiveRank = rankManager.getRank(updatedData.getActiveRankId());
                                    if (newActiveRank != null) {
                                        onlinePlayer.sendMessage(Component.text("Your active rank is now ")
                                            .color(NamedTextColor.GREEN)
                                            .append(TextFormatter.parse(newActiveRank.displayName())));
                                    }
                                }
                            });
                        })
                        .exceptionally(throwable -> {
                            // The refresh chain is not returned from the outer callback, so its
                            // failures stop here and never reach the sender-facing handler below.
                            plugin.getLogger().warning("Failed to refresh player display: " + throwable.getMessage());
                            return null;
                        });
                }
            })
            .exceptionally(throwable -> {
                // Catches a failed removeRank future and any exception thrown inside the outer
                // callback. Returning null completes the chain normally after the report.
                sender.sendMessage(Component.text("Failed to remove rank: " + throwable.getMessage())
                    .color(NamedTextColor.RED));
                plugin.getLogger().severe("Error in /rank remove: " + throwable.getMessage());
                throwable.printStackTrace();
                return null;
            });
    }
    
    @Override
    @NotNull
    public String getName() {
        return "remove";
    }
    
    @Override
    @NotNull
    public String getDescription() {
        return "Remove a rank from a player";
    }
    
    @Override
    @NotNull
    public String getUsage() {
        return "<player> <rank>";
    }
    
    @Override
    @NotNull
    public String getPermission() {
        return "weltetra.admin.remove";
    }
    
    @Override
    @NotNull
    public List<String> getAliases() {
        return List.of("take", "revoke");
    }
    
    @Override
    @NotNull
    public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String[] args) {
        // One argument means the player name is being typed. For the second argument, rank ids are
        // filtered by the typed prefix ignoring case and then sorted, so typing V matches vip.
        if (args.length == 1) {
            // Player names
            return null; // Let Bukkit handle player name completion
        } else if (args.length == 2) {
            // Rank IDs
            return rankManager.getRankIds().stream()
                .filter(id -> id.toLowerCase().startsWith(args[1].toLowerCase()))
                .sorted()
                .collect(Collectors.toList());
        }
        // A third or later argument gets no suggestions.
        return List.of();
    }
}
